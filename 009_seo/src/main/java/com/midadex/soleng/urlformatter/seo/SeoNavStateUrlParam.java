package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.MutableDimLocationList;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.support.NavStateUrlParamImpl;

/** An SEO nav state URL param. */
class SeoNavStateUrlParam extends NavStateUrlParamImpl implements SeoUrlParam {

    private boolean mIsPathParam;
    /**
     * Never null: the default encoder URL-encodes, and the setter rejects null.
     */
    private UrlParamEncoder mUrlParamEncoder = new UrlParamEncoder();

    /** Constructs an SEO nav state URL param. */
    public SeoNavStateUrlParam(UrlState pUrlState, String pKey) {
        super(pUrlState, pKey);
    }

    /**
     * Clones this parameter.
     * Clones the dimension location list.
     */
    public Object clone() {
        SeoNavStateUrlParam clone = new SeoNavStateUrlParam(getUrlState(), getKey());
        // The list is copied, so changing the clone's nav state leaves this parameter unchanged.
        clone.setDimLocationList(new MutableDimLocationList(getDimLocationList()));
        clone.mIsPathParam = mIsPathParam;
        // The encoder is shared, not copied; both parameters use the same instance.
        clone.mUrlParamEncoder = mUrlParamEncoder;
        return clone;
    }

    // override and implement UrlParam interface

    /** Returns an encoded string representation of this SEO nav state URL param. */
    public String getEncodedValue() throws UrlFormatException {

        return mUrlParamEncoder.encodeValue(getUrlState(), this);
    }

    // implement SeoUrlParam interface

    /** Returns true if this parameter should be included in the path of the URL. */
    public boolean getIsPathParam() {
        return mIsPathParam;
    }

    /** If true parameter is included in path. */
    public void setIsPathParam(boolean pIsPathParam) {
        mIsPathParam = pIsPathParam;
    }

    /** Returns the URL param encoder. */
    public UrlParamEncoder getUrlParamEncoder() {
        return mUrlParamEncoder;
    }

    /**
     * Sets the URL param encoder.
     * <br/><br/>
     * Throws an IllegalArgumentException if pUrlParamEncoder is null.
     */
    public void setUrlParamEncoder(UrlParamEncoder pUrlParamEncoder) {
        if (null == pUrlParamEncoder) {
            throw new IllegalArgumentException("pUrlParamEncoder cannot be null");
        }
        mUrlParamEncoder = pUrlParamEncoder;
    }
}
