package com.midadex.soleng.urlformatter.seo;

import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

/** Transforms an input string in some way, returns the resulting output string. */
public interface StringFormatter {

    /**
     * Transforms pInputString and returns the resulting output string.
     *
     * @throws UrlFormatException if an error occurred processing the string.
     */
    public String format(UrlState pUrlState, String pInputString) throws UrlFormatException;
}
