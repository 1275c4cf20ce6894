package com.midadex.soleng.urlformatter.support;

import com.midadex.navigation.ERec;
import com.midadex.soleng.urlformatter.ERecUrlParam;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Interface of implementation for <code>MidadexUrlParam</code> specific
 * to parameters that have <code>ERec</code> values.<p>
 */
public class ERecUrlParamImpl
        extends UrlParamImpl
        implements ERecUrlParam  {

  /**
   * The <code>ERec</code> value
   */
  private final ERec mERec;


  /**
   * Creates a <code>ERecUrlParamImpl</code>.
   * @param pUrlState the <code>UrlState</code> to which this parameter
   *                      belongs.
   * @param pKey the parameter key.
   * @param pERec the <code>ERec</code> value.
   */
  public ERecUrlParamImpl(UrlState pUrlState,
                          String pKey,
                          ERec pERec)  {
    // The string value passed up is null; getValue and getEncodedValue derive it from the record
    // spec instead.
    super(pUrlState, pKey, null);
    if (null == pERec) {
      throw new IllegalArgumentException("pERec cannot be null");
    }
    mERec = pERec;
  }


  /**
   * @inheritDoc
   */
  public ERec getERec() {
    return mERec;
  }

  /**
   * @inheritDoc
   */
  @Override
  public String getValue() {
    return mERec.getSpec();
  }

  /**
   * @inheritDoc
   */
  @Override
  public String getEncodedValue() throws UrlFormatException {
    try {
      // Percent-encodes the spec in the UrlState encoding; an unknown encoding becomes
      // UrlFormatException.
      return URLEncoder.encode( mERec.getSpec(),
                                getUrlState().getEncoding());
    } catch (UnsupportedEncodingException e)  {
      throw new UrlFormatException(e);
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public Object clone() {
    // The clone holds the same ERec object as this parameter.
    return new ERecUrlParamImpl(getUrlState(), getKey(), mERec);
  }
}
