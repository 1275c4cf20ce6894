/*
 * URL-encodes the whole input string with the URL state's character encoding, so it can be one
 * step in a StringFormatterChain.
 */
package com.midadex.soleng.urlformatter.seo;

import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** URL-encodes the string. */
public class UrlEncodedStringFormatter implements StringFormatter {

    // implement StringFormatter interface

    /** Url-encodes pInputString and returns the encoded string. */
    public String format(UrlState pUrlState, String pInputString) throws UrlFormatException {

        try {
            // Form-style encoding, e.g. "a b/c" in UTF-8 becomes "a+b%2Fc".
            return URLEncoder.encode(pInputString, pUrlState.getEncoding());
        } catch (UnsupportedEncodingException ex) {
            // An unsupported encoding name is rethrown as the UrlFormatException that format
            // declares.
            throw new UrlFormatException(ex);
        }
    }
}
