package com.midadex.soleng.urlformatter.seo;

import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.support.UrlParamImpl;

/**
 * Base implementation of a per-URL parameter, to be extended by
 * more specific URL parameter classes.
 */
class SeoBaseUrlParam extends UrlParamImpl implements SeoUrlParam {
  /** Holds the configuration options for this URL parameter. */
  private UrlParamEncoder  mUrlParamEncoder = new UrlParamEncoder();

  /** Indicates if an encoded parameter appears in the URL path. */
  private boolean          mIsPathParam;

  /**
   * Constructs a new SeoBaseUrlParam.
   *
   * @param pUrlState    the UrlState containing this URL parameter
   * @param pKey         the URL parameter key
   * @param pValue       the URL parameter value
   */
  public SeoBaseUrlParam(UrlState pUrlState, String pKey, String pValue) {
    // The path flag is not passed on here, so mIsPathParam stays false until setIsPathParam is
    // called.
    super(pUrlState, pKey, pValue);
  }

  /**
   * Constructs a new SeoBaseUrlParam.
   *
   * @param pUrlState    the UrlState containing this URL parameter
   * @param pKey         the URL parameter key
   * @param pValue       the URL parameter value
   * @param pDecode      true if pKey and pValue are URL-decoded
   */
  public SeoBaseUrlParam(UrlState pUrlState, String pKey, String pValue,
      boolean pDecode) throws UrlFormatException {
    // The flag goes only to the superclass; this class's own mIsPathParam stays false, and that
    // field is what getIsPathParam returns.
    super(pUrlState, pKey, pValue, pDecode);
  }

  /**
   * Returns a clone of this object.
   */
  public Object clone() {
    // Uses the three-argument constructor, which cannot throw UrlFormatException, so clone needs
    // no checked exception.
    SeoBaseUrlParam copy = new SeoBaseUrlParam(getUrlState(),
        getKey(), getValue());
    copy.mIsPathParam = mIsPathParam;
    // The copy shares one encoder instance with the original.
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
    // A key-only param has no value to encode: null makes the formatter write the bare key.
    // Otherwise the encoder, not this class, decides the output format.
    return null == getValue() ? null : mUrlParamEncoder.encodeValue(getUrlState(), this);
  }

  /**
   * Gets a flag indicating if this URL parameter is a path parameter. This
   * method will be invoked by <code>UrlFormatter</code> to determine the
   * placement of the URL parameter.
   *
   * @return <code>true</code> if this is meant to be a URL path parameter;
   *         <code>false</code> if this is meant to be a query string parameter
   */
  public boolean getIsPathParam() {
    return mIsPathParam;
  }

  /**
   * Sets a flag indicating if this URL parameter is a path parameter.
   *
   * @param pPathParam  <code>true</code> if this a URL path parameter;
   *                    <code>false</code> if this is a query string parameter
   */
  public void setIsPathParam(boolean pPathParam) {
    mIsPathParam = pPathParam;
  }

  /**
   * Returns the <code>UrlParamEncoder</code> used to convert this URL
   * parameter to a String that will be "registered" by the <code>UrlState</code>
   * associated with this URL parameter.
   */
  public UrlParamEncoder getUrlParamEncoder() {
    return mUrlParamEncoder;
  }

  /**
   * Sets the <code>UrlParamEncoder</code> for this object.  The encoder
   * converts this URL parameter to a String that will be "registered" by the
   * <code>UrlState</code> associated with this URL parameter.
   *
   * @param pUrlParamEncoder  UrlParamEncoder to use
   * @throws IllegalArgumentException if the supplied encoder is {@code null}
   */
  public void setUrlParamEncoder(UrlParamEncoder pUrlParamEncoder) {
    // Refusing null keeps getEncodedValue free of null checks.
    if (null == pUrlParamEncoder)
      throw new IllegalArgumentException("pUrlParamEncoder cannot be null");
    mUrlParamEncoder = pUrlParamEncoder;
  }
}
