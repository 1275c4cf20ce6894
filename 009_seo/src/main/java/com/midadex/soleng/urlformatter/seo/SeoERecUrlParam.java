package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.ERec;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.support.ERecUrlParamImpl;

/**
 * Default implementation of a per-record URL parameter that holds an ERec.
 */
class SeoERecUrlParam extends ERecUrlParamImpl implements SeoUrlParam {
  /** Holds the configuration options for this URL parameter. */
  private UrlParamEncoder mUrlParamEncoder = new UrlParamEncoder();

  /** Indicates if an encoded parameter appears in the URL path. */
  private boolean         mIsPathParam;

  /**
   * Construct a new ERecUrlParam with a dimension value.
   *
   * @param pUrlState     the UrlState containing the parameter
   * @param pKey          the URL parameter key
   * @param pERec         the value of the URL parameter as a ERec object
   */
  public SeoERecUrlParam(UrlState pUrlState, String pKey, ERec pERec) {
    // The path flag defaults to false; callers must call setIsPathParam to place this parameter in
    // the path.
    super(pUrlState, pKey, pERec);
  }

  /** Returns a copy of this object. */
  public Object clone() {
    SeoERecUrlParam copy = new SeoERecUrlParam(getUrlState(),
        getKey(), getERec());
    // Copies the flag and shares the encoder, as the other SEO parameter classes do.
    copy.mIsPathParam = mIsPathParam;
    copy.mUrlParamEncoder = mUrlParamEncoder;
    return copy;
  }

  /**
   * Encodes the value of the URL parameter to a format suitable for browser
   * display.
   *
   * @throws UrlFormatException
   */
  public String getEncodedValue() throws UrlFormatException {
    return mUrlParamEncoder.encodeValue(getUrlState(), this);
  }

  /**
   * Gets a flag indicating if this URL parameter is a path parameter.
   *
   * This method will be invoked by UrlFormatter to determine the placement of
   * the URL parameter.
   * @return {@code true} if this is meant to be a URL path parameter;
   *         {@code false} if this is meant to be a query string parameter
   */
  public boolean getIsPathParam() {
    return mIsPathParam;
  }

  /**
   * Sets a flag indicating if this URL parameter is a path parameter.
   *
   * @param pPathParam    {@code true} if this a URL path parameter; {@code false}
   *                      if this is a query string parameter
   */
  public void setIsPathParam(boolean pPathParam) {
    mIsPathParam = pPathParam;
  }

  public UrlParamEncoder getUrlParamEncoder() {
    return mUrlParamEncoder;
  }

  public void setUrlParamEncoder(UrlParamEncoder pUrlParamEncoder) {
    // Null is rejected so encoding never meets a missing encoder.
    if (null == pUrlParamEncoder)
      throw new IllegalArgumentException("pUrlParamEncoder cannot be null");
    mUrlParamEncoder = pUrlParamEncoder;
  }
}
