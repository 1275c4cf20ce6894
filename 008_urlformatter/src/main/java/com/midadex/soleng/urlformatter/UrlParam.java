package com.midadex.soleng.urlformatter;

/**
 * One key/value parameter of a {@link UrlState}. The parameter is encoded with the encoding of its
 * state.
 */
public interface UrlParam {

  /**
   * Returns the state that owns this parameter and supplies its encoding.
   *
   * @return the owning state
   */
  UrlState getUrlState();

  /**
   * Returns the (decoded) key of this parameter.
   *
   * @return the key, never null
   */
  String getKey();

  /**
   * Returns the decoded value of this parameter.
   *
   * @return the value; null for a key-only parameter
   */
  String getValue();

  /**
   * Returns the key URL-encoded with the state's encoding.
   *
   * @return the encoded key
   * @throws UrlFormatException if the encoding is not supported
   */
  String getEncodedKey() throws UrlFormatException;

  /**
   * Returns the value encoded for use in a URL.
   *
   * @return the encoded value; null if the parameter has no value, in which case the formatter
   *         writes the bare key
   * @throws UrlFormatException if the value cannot be encoded
   */
  String getEncodedValue() throws UrlFormatException;

  /**
   * Returns a deep copy of this parameter, of the same type.
   *
   * @return the copy
   */
  Object clone();
}
