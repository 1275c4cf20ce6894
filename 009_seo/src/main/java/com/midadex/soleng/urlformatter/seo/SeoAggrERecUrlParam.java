package com.midadex.soleng.urlformatter.seo;

import com.midadex.navigation.AggrERec;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.support.AggrERecUrlParamImpl;

/**
 * Default implementation of a per-record URL parameter that holds an AggrERec.
 */
class SeoAggrERecUrlParam extends AggrERecUrlParamImpl
    implements SeoUrlParam {
  /** Holds the configuration options for this URL parameter. */
  private UrlParamEncoder mUrlParamEncoder = new UrlParamEncoder();

  /** Indicates if an encoded parameter appears in the URL path. */
  private boolean         mIsPathParam;

  /**
   * Construct a new AggrERecUrlParam with a dimension value.
   *
   * @param pUrlState     the UrlState containing the parameter
   * @param pKey          the URL parameter key
   * @param pAggrERec     the value of the URL parameter as an AggrERec object
   */
  public SeoAggrERecUrlParam(UrlState pUrlState, String pKey,
      AggrERec pAggrERec) {
    super(pUrlState, pKey, pAggrERec);
  }

  /** Returns a copy of this object. */
  public Object clone() {
    // Builds the copy through the constructor so the superclass state comes from the same
    // UrlState, key and record.
    SeoAggrERecUrlParam copy = new SeoAggrERecUrlParam(getUrlState(),
        getKey(), getAggrERec());
    copy.mIsPathParam = mIsPathParam;
    // The encoder is shared with the copy, not duplicated, so changes to its configuration reach
    // both objects.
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
    // The encoder receives this whole parameter, not only its value, so subclasses can check the
    // parameter type.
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
    // Null is rejected so that getEncodedValue never has to check for a missing encoder.
    if (null == pUrlParamEncoder)
      throw new IllegalArgumentException("pUrlParamEncoder cannot be null");
    mUrlParamEncoder = pUrlParamEncoder;
  }
}
