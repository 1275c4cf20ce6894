package com.midadex.soleng.urlformatter.seo;

import com.midadex.soleng.urlformatter.UrlState;

/** Converts the input string to all upper case. */
public class UpperCaseStringFormatter implements StringFormatter {

    // implement StringFormatter interface

    /** Transforms pInputString to all upper case. */
    public String format(UrlState pUrlState, String pInputString) {
        // Uses the default locale's case rules; null input throws NullPointerException.
        return pInputString.toUpperCase();
    }
}
