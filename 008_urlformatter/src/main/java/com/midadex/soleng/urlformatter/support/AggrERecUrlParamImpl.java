package com.midadex.soleng.urlformatter.support;

import com.midadex.navigation.AggrERec;
import com.midadex.soleng.urlformatter.AggrERecUrlParam;
import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Interface of implementation for <code>MidadexUrlParam</code> specific
 * to parameters that have <code>AggrERec</code> values.<p>
 */
public class AggrERecUrlParamImpl extends UrlParamImpl
                                  implements AggrERecUrlParam {

  /**
   * The <code>AggrERec</code> value
   */
  private final AggrERec mAggrERec;

  /**
   * Creates a <code>AggrERecUrlParamImpl</code>.
   * @param pUrlState the <code>UrlState</code> to which this parameter
   *                      belongs.
   * @param pKey the parameter key.
   * @param pAggrERec the <code>AggrERec</code> value.
   */
  public AggrERecUrlParamImpl(UrlState pUrlState,
                              String pKey,
                              AggrERec pAggrERec)  {
    // The superclass gets a null string value because the value is derived from the record spec on
    // each call, never from the stored string.
    super(pUrlState, pKey, null);
    if (null == pAggrERec) {
      throw new IllegalArgumentException("pAggrERec cannot be null");
    }
    mAggrERec = pAggrERec;
  }

  /**
   * @inheritDoc
   */
  public AggrERec getAggrERec() {
    return mAggrERec;
  }

  /**
   * @inheritDoc
   */
  @Override
  public String getValue() {
    // Overrides the null superclass value; the spec is read from the record each time.
    return mAggrERec.getSpec();
  }

  /**
   * @inheritDoc
   */
  @Override
  public String getEncodedValue() throws UrlFormatException {
    try {
      // Encoded with the UrlState encoding, so the result changes if that encoding changes.
      return URLEncoder.encode( mAggrERec.getSpec(),
                                getUrlState().getEncoding());
    } catch (UnsupportedEncodingException e)  {
      // An unsupported encoding name surfaces as UrlFormatException, not
      // UnsupportedEncodingException.
      throw new UrlFormatException(e);
    }
  }

  /**
   * @inheritDoc
   */
  @Override
  public Object clone() {
    // The clone shares the same AggrERec object; only the parameter wrapper is new.
    return new AggrERecUrlParamImpl( this.getUrlState(),
                                     this.getKey(),
                                     mAggrERec);
  }
}
