package com.midadex.soleng.urlformatter.support;

import com.midadex.soleng.urlformatter.UrlFormatException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Generic implementation for the <code>UrlParam</code> interface.
 * Subclasses should override <code>clone()</code>.
 */
public class UrlParamImpl implements UrlParam {

  /**
   * Associated <code>UrlState</code>.
   */
  private final UrlState mUrlState;

  /**
   * Key component of the parameter
   */
  private final String mKey;

  /**
   * Value component of the parameter.  May be null.
   */
  private final String mValue;

  /**
   * Creates an <code>UrlParam</code>.  <code>pKey</code> and
   * <code>pUrlState</code> cannot be null.  <code>pValue</code>
   * may be null.
   * @param pUrlState The value assigned to <code>mUrlState.</code> Cannot be null.
   * @param pKey The value assigned to <code>mKey.</code> Cannot be null.
   * @param pValue The value assigned to <code>mValue.</code> May be null.
   */
  public UrlParamImpl(UrlState pUrlState,
                      String   pKey,
                      String   pValue) {
    // Both UrlState and key are required since encoding and output depend on them; the value may
    // be null.
    if (null == pUrlState) {
      throw new IllegalArgumentException("pUrlState cannot be null");
    }

    if (null == pKey) {
      throw new IllegalArgumentException("pKey cannot be null");
    }

    mUrlState = pUrlState;
    mKey = pKey;
    mValue = pValue;
  }  

  /**
   * Creates an <code>UrlParam</code>.  <code>pKey</code> and
   * <code>pUrlState</code> cannot be null.  <code>pValue</code>
   * may be null.  If <code>pDecode</code> is <code>true</code>,
   * <code>pKey</code> and <code>pValue</code> are decoded.
   * @param pUrlState The value assigned to <code>mUrlState.</code> Cannot be null.
   * @param pKey The value assigned to <code>mKey.</code> Cannot be null.
   * @param pValue The value assigned to <code>mValue.</code> May be null.
   * @param pDecode True if pKey and pValue are decoded
   * @throws UrlFormatException if the encoding of the <code>UrlState</code>
   *         is not supported
   */
  public UrlParamImpl(UrlState  pUrlState,
                      String    pKey,
                      String    pValue,
                      boolean   pDecode)
          throws UrlFormatException {
    if (null == pUrlState) {
      throw new IllegalArgumentException("pUrlState cannot be null");
    }

    if (null == pKey) {
      throw new IllegalArgumentException("pKey cannot be null");
    }

    mUrlState = pUrlState;
    // When decoding, key and value are decoded with the UrlState encoding, so "a+b" becomes "a b".
    if (pDecode) {
      try {
        // decode pKey and pValue
        String  lEncoding = mUrlState.getEncoding();
        mKey = URLDecoder.decode(pKey, lEncoding);
        // A null value stays null rather than being decoded.
        mValue = null == pValue ? null : URLDecoder.decode(pValue, lEncoding);
      } catch (UnsupportedEncodingException e) {
        // An unsupported encoding name is reported as UrlFormatException.
        throw new UrlFormatException(e);
      }
    } else {
      mKey = pKey;
      mValue = pValue;
    }
  }

  /**
   * @inheritDoc
   */
  public UrlState getUrlState()  {
    return mUrlState;
  }

  /**
   * @inheritDoc
   */
  public String getKey()  {
    return mKey;
  }

  /**
   * @inheritDoc
   */
  public String getValue() {
    return mValue;
  }

  /**
   * @inheritDoc
   */
  public String getEncodedKey() throws UrlFormatException {
    try {
      return URLEncoder.encode(mKey, mUrlState.getEncoding());
    } catch (UnsupportedEncodingException e)  {
      throw new UrlFormatException(e);
    }
  }

  /**
   * @inheritDoc
   */
  public String getEncodedValue() throws UrlFormatException {
    try {
      // A null value yields a null encoded value, so the caller can write the key without a value.
      return null == mValue
              ? null
              : URLEncoder.encode(mValue, mUrlState.getEncoding());
    } catch (UnsupportedEncodingException e)  {
      throw new UrlFormatException(e);
    }
  }

  /**
   * @inheritDoc
   */
  public Object clone() {
    // Subclasses override this because this copy would lose their typed value and keep only the
    // string.
    return new UrlParamImpl(mUrlState, mKey, mValue);
  }
}
