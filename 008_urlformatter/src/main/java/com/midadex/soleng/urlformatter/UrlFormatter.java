package com.midadex.soleng.urlformatter;

import com.midadex.navigation.AggrERec;
import com.midadex.navigation.ERec;

import javax.servlet.http.HttpServletRequest;

/**
 * Parses requests into {@link UrlState}s, formats states back into URLs, and creates the
 * parameters that its states hold. A state holds only parameters made by its own formatter.
 */
public interface UrlFormatter {

  /**
   * Parses the parameters of a request into a new {@link UrlState}.
   *
   * @param pRequest the request
   * @return the parsed state
   * @throws UrlFormatException if the request is malformed or its encoding is not supported
   */
  UrlState parseRequest(HttpServletRequest pRequest) throws UrlFormatException;

  /**
   * Formats a state into a URL.
   *
   * @param pUrlState the state to format
   * @return the URL
   * @throws UrlFormatException if a parameter cannot be encoded
   */
  String formatUrl(UrlState pUrlState) throws UrlFormatException;

  /**
   * Creates a plain parameter for the given state.
   *
   * @param pUrlState the owning state
   * @param pKey the key
   * @param pValue the value; may be null
   * @return the new parameter
   */
  UrlParam createUrlParam(UrlState pUrlState, String pKey, String pValue);

  /**
   * Creates a record parameter, stored under {@link #getERecParamKey()}.
   *
   * @param pUrlState the owning state
   * @param pERec the record
   * @return the new parameter
   */
  ERecUrlParam createERecUrlParam(UrlState pUrlState, ERec pERec);

  /**
   * Creates an aggregate record parameter, stored under {@link #getAggrERecParamKey()}.
   *
   * @param pUrlState the owning state
   * @param pAggrERec the aggregate record
   * @return the new parameter
   */
  AggrERecUrlParam createAggrERecUrlParam(UrlState pUrlState, AggrERec pAggrERec);

  /**
   * Creates an empty navigation state parameter, stored under {@link #getNavStateParamKey()}.
   *
   * @param pUrlState the owning state
   * @return the new parameter
   */
  NavStateUrlParam createNavStateUrlParam(UrlState pUrlState);

  /**
   * Returns the key of the navigation state parameter ("N" by default).
   *
   * @return the key
   */
  String getNavStateParamKey();

  /**
   * Returns the key of the record parameter ("R" by default).
   *
   * @return the key
   */
  String getERecParamKey();

  /**
   * Returns the key of the aggregate record parameter ("A" by default).
   *
   * @return the key
   */
  String getAggrERecParamKey();

  /**
   * Returns the encoding used by states that are given none.
   *
   * @return the default encoding
   */
  String getDefaultEncoding();
}
