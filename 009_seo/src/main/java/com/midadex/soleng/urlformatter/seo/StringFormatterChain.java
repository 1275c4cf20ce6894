package com.midadex.soleng.urlformatter.seo;

import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

/** A StringFormatter chain. */
public class StringFormatterChain implements StringFormatter {

    // bean properties, and getters & setters

    private StringFormatter[] mStringFormatters = null;

    /** Returns the chain of StringFormatters to use when formatting a string. */
    public StringFormatter[] getStringFormatters() {
        return mStringFormatters;
    }

    /** Sets the chain of StringFormatters to use when formatting a string. */
    public void setStringFormatters(StringFormatter[] pStringFormatters) {
        mStringFormatters = pStringFormatters;
    }

    // implement StringFormatter interface

    /** Processes pInputString through the chain of StringFormatters. */
    public String format(UrlState pUrlState, String pInputString) throws UrlFormatException {

        // check for null or empty string
        if (null == pInputString || pInputString.length() == 0) {
            // Null or empty input skips every formatter in the chain, even one that could produce
            // text.
            return pInputString;
        }

        // if no filters specified, return input string
        if (null == mStringFormatters || mStringFormatters.length == 0) {
            return pInputString;
        }

        // apply filters
        String resultString = pInputString;
        for (int i = 0; i < mStringFormatters.length; i++) {
            StringFormatter stringFormatter = mStringFormatters[i];
            // Each formatter receives the previous one's output, so order matters. Upper-casing
            // then URL-encoding "a b" gives "A+B".
            resultString = stringFormatter.format(pUrlState, resultString);
        }

        return resultString;
    }
}
