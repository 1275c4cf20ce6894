package com.midadex.soleng.urlformatter.seo;

import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Encodes and decodes SEO URL parameters.
 */
public class UrlParamEncoder {

    // bean properties, and getters & setters

    private String mParamKey = null;

    /** Returns the key associated with a URL parameter encoder. */
    public String getParamKey() {
        return mParamKey;
    }

    /** Sets the key associated with a URL parameter encoder. */
    public void setParamKey(String pParamKey) {
        mParamKey = pParamKey;
    }

    /**
     * Gets a URL parameter's string representation.
     * By default, this method URL-encodes the result of calling
     * {@link UrlParam#getValue()} on pUrlParam, using the URL state's encoding.
     */
    public String encodeValue(UrlState pUrlState, UrlParam pUrlParam) throws UrlFormatException {
        try {
            // Spaces become '+' and '-' is left as is, so a value containing the path key-value
            // separator still splits at the first '-' when parsed.
            return URLEncoder.encode(pUrlParam.getValue(), pUrlState.getEncoding());
        } catch (UnsupportedEncodingException ex) {
            throw new UrlFormatException(ex);
        }
    }

    /**
     * Gets a URL parameter's string value.
     * By default, this method URL-decodes pStringValue, using the URL state's encoding.
     */
    public String decodeValue(UrlState pUrlState, String pStringValue) throws UrlFormatException {
        try {
            // '+' decodes to a space. A malformed '%' escape throws IllegalArgumentException,
            // which is not wrapped in UrlFormatException.
            return URLDecoder.decode(pStringValue, pUrlState.getEncoding());
        } catch (UnsupportedEncodingException ex) {
            throw new UrlFormatException(ex);
        }

    }
}
