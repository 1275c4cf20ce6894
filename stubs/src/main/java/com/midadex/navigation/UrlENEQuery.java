// Stands in for the MDEX presentation API: a query built from URL parameters.
package com.midadex.navigation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;

/**
 * A query built from URL query parameters (N, Ne, No, Nao, Nu, R, A, Au, An, D, Dn, Di and the
 * others). Each parameter goes to its own setter, which gets the decoded value; a later value of
 * a parameter replaces an earlier one. Unknown parameters are ignored. The decoded value of every
 * known parameter is also kept as given, see {@link #getUrlParam(String)}.
 */
public class UrlENEQuery extends ENEQuery {

  private static final long serialVersionUID = 1L;

  private final LinkedHashMap<String, String> mUrlParams = new LinkedHashMap<String, String>();

  /**
   * Parses an encoded query string such as {@code N=1+2&Nu=P_Family}.
   *
   * @param queryString the still-encoded query string; null or empty gives an empty query
   * @param encoding the character encoding of the escaped characters
   * @throws UrlENEQueryParseException when the encoding is unknown or a parameter is malformed
   */
  public UrlENEQuery(String queryString, String encoding) throws UrlENEQueryParseException {
    if (queryString == null || queryString.length() == 0) {
      return;
    }
    for (String pair : queryString.split("&")) {
      if (pair.length() == 0) {
        continue;
      }
      int eq = pair.indexOf('=');
      String key = decode(eq < 0 ? pair : pair.substring(0, eq), encoding);
      String value = eq < 0 ? null : decode(pair.substring(eq + 1), encoding);
      setParam(key, value);
    }
  }

  /**
   * @param key a URL parameter name
   * @return the decoded value last given for it, or null
   */
  public String getUrlParam(String key) {
    return mUrlParams.get(key);
  }

  private void setParam(String key, String value) throws UrlENEQueryParseException {
    switch (key) {
      case "A": setA(value); break;
      case "Af": setAf(value); break;
      case "An": setAn(value); break;
      case "Ar": setAr(value); break;
      case "Au": setAu(value); break;
      case "D": setD(value); break;
      case "Df": setDf(value); break;
      case "Di": setDi(value); break;
      case "Dk": setDk(value); break;
      case "Dn": setDn(value); break;
      case "Do": setDo(value); break;
      case "Dp": setDp(value); break;
      case "Dr": setDr(value); break;
      case "Drs": setDrs(value); break;
      case "Dx": setDx(value); break;
      case "N": setN(value); break;
      case "Na": setNa(value); break;
      case "Nao": setNao(value); break;
      case "Ne": setNe(value); break;
      case "Nf": setNf(value); break;
      case "Nk": setNk(value); break;
      case "Nmpt": setNmpt(value); break;
      case "Nmrf": setNmrf(value); break;
      case "No": setNo(value); break;
      case "Np": setNp(value); break;
      case "Nr": setNr(value); break;
      case "Nrc": setNrc(value); break;
      case "Nrk": setNrk(value); break;
      case "Nrr": setNrr(value); break;
      case "Nrs": setNrs(value); break;
      case "Nrt": setNrt(value); break;
      case "Ns": setNs(value); break;
      case "Nso": setNso(value); break;
      case "Ntk": setNtk(value); break;
      case "Ntpc": setNtpc(value); break;
      case "Ntpr": setNtpr(value); break;
      case "Ntt": setNtt(value); break;
      case "Ntx": setNtx(value); break;
      case "Nty": setNty(value); break;
      case "Nu": setNu(value); break;
      case "R": setR(value); break;
      default: break;
    }
  }

  /**
   * Sets the spec of an aggregate record to return (URL parameter A).
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setA(String value) throws UrlENEQueryParseException {
    setAggrERecSpec(emptyToNull(value));
    keep("A", value);
  }

  /**
   * Sets the URL parameter Af, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setAf(String value) throws UrlENEQueryParseException {
    keep("Af", value);
  }

  /**
   * Sets the navigation state of the aggregate record (URL parameter An).
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setAn(String value) throws UrlENEQueryParseException {
    setAggrERecNavDescriptors(parseIds("An", value));
    keep("An", value);
  }

  /**
   * Sets the URL parameter Ar, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setAr(String value) throws UrlENEQueryParseException {
    keep("Ar", value);
  }

  /**
   * Sets the rollup key of the aggregate record (URL parameter Au).
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setAu(String value) throws UrlENEQueryParseException {
    setAggrERecRollupKey(emptyToNull(value));
    keep("Au", value);
  }

  /**
   * Sets the dimension search terms (URL parameter D).
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setD(String value) throws UrlENEQueryParseException {
    setDimSearchTerms(value);
    keep("D", value);
  }

  /**
   * Sets the URL parameter Df, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setDf(String value) throws UrlENEQueryParseException {
    keep("Df", value);
  }

  /**
   * Sets the only dimension to search (URL parameter Di).
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setDi(String value) throws UrlENEQueryParseException {
    setDimSearchDimension(parseLong("Di", value, -1));
    keep("Di", value);
  }

  /**
   * Sets the URL parameter Dk, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setDk(String value) throws UrlENEQueryParseException {
    keep("Dk", value);
  }

  /**
   * Sets the navigation state of the dimension search (URL parameter Dn).
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setDn(String value) throws UrlENEQueryParseException {
    setDimSearchNavDescriptors(parseIds("Dn", value));
    keep("Dn", value);
  }

  /**
   * Sets the URL parameter Do, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setDo(String value) throws UrlENEQueryParseException {
    keep("Do", value);
  }

  /**
   * Sets the URL parameter Dp, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setDp(String value) throws UrlENEQueryParseException {
    keep("Dp", value);
  }

  /**
   * Sets the URL parameter Dr, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setDr(String value) throws UrlENEQueryParseException {
    keep("Dr", value);
  }

  /**
   * Sets the URL parameter Drs, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setDrs(String value) throws UrlENEQueryParseException {
    keep("Drs", value);
  }

  /**
   * Sets the URL parameter Dx, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setDx(String value) throws UrlENEQueryParseException {
    keep("Dx", value);
  }

  /**
   * Sets the navigation state: selected value ids separated by spaces (0 is the root) (URL parameter N).
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setN(String value) throws UrlENEQueryParseException {
    setNavDescriptors(parseIds("N", value));
    keep("N", value);
  }

  /**
   * Sets the URL parameter Na, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNa(String value) throws UrlENEQueryParseException {
    keep("Na", value);
  }

  /**
   * Sets the offset of the first aggregate record (URL parameter Nao).
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNao(String value) throws UrlENEQueryParseException {
    setNavAggrERecsOffset(parseLong("Nao", value, 0));
    keep("Nao", value);
  }

  /**
   * Sets the value ids whose refinements are exposed (URL parameter Ne).
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNe(String value) throws UrlENEQueryParseException {
    setNavExposedRefinements(parseIds("Ne", value));
    keep("Ne", value);
  }

  /**
   * Sets the URL parameter Nf, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNf(String value) throws UrlENEQueryParseException {
    keep("Nf", value);
  }

  /**
   * Sets the URL parameter Nk, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNk(String value) throws UrlENEQueryParseException {
    keep("Nk", value);
  }

  /**
   * Sets the URL parameter Nmpt, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNmpt(String value) throws UrlENEQueryParseException {
    keep("Nmpt", value);
  }

  /**
   * Sets the URL parameter Nmrf, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNmrf(String value) throws UrlENEQueryParseException {
    keep("Nmrf", value);
  }

  /**
   * Sets the offset of the first record (URL parameter No).
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNo(String value) throws UrlENEQueryParseException {
    setNavERecsOffset(parseLong("No", value, 0));
    keep("No", value);
  }

  /**
   * Sets the URL parameter Np, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNp(String value) throws UrlENEQueryParseException {
    keep("Np", value);
  }

  /**
   * Sets the URL parameter Nr, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNr(String value) throws UrlENEQueryParseException {
    keep("Nr", value);
  }

  /**
   * Sets the URL parameter Nrc, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNrc(String value) throws UrlENEQueryParseException {
    keep("Nrc", value);
  }

  /**
   * Sets the URL parameter Nrk, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNrk(String value) throws UrlENEQueryParseException {
    keep("Nrk", value);
  }

  /**
   * Sets the URL parameter Nrr, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNrr(String value) throws UrlENEQueryParseException {
    keep("Nrr", value);
  }

  /**
   * Sets the URL parameter Nrs, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNrs(String value) throws UrlENEQueryParseException {
    keep("Nrs", value);
  }

  /**
   * Sets the URL parameter Nrt, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNrt(String value) throws UrlENEQueryParseException {
    keep("Nrt", value);
  }

  /**
   * Sets the URL parameter Ns, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNs(String value) throws UrlENEQueryParseException {
    keep("Ns", value);
  }

  /**
   * Sets the URL parameter Nso, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNso(String value) throws UrlENEQueryParseException {
    keep("Nso", value);
  }

  /**
   * Sets the URL parameter Ntk, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNtk(String value) throws UrlENEQueryParseException {
    keep("Ntk", value);
  }

  /**
   * Sets the URL parameter Ntpc, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNtpc(String value) throws UrlENEQueryParseException {
    keep("Ntpc", value);
  }

  /**
   * Sets the URL parameter Ntpr, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNtpr(String value) throws UrlENEQueryParseException {
    keep("Ntpr", value);
  }

  /**
   * Sets the URL parameter Ntt, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNtt(String value) throws UrlENEQueryParseException {
    keep("Ntt", value);
  }

  /**
   * Sets the URL parameter Ntx, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNtx(String value) throws UrlENEQueryParseException {
    keep("Ntx", value);
  }

  /**
   * Sets the URL parameter Nty, kept as given.
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNty(String value) throws UrlENEQueryParseException {
    keep("Nty", value);
  }

  /**
   * Sets the rollup key (URL parameter Nu).
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setNu(String value) throws UrlENEQueryParseException {
    setNavRollupKey(emptyToNull(value));
    keep("Nu", value);
  }

  /**
   * Sets the spec of a record to return (URL parameter R).
   *
   * @param value the decoded value; null clears it
   * @throws UrlENEQueryParseException when the value is malformed
   */
  public void setR(String value) throws UrlENEQueryParseException {
    setERecSpec(emptyToNull(value));
    keep("R", value);
  }

  private void keep(String key, String value) {
    if (value == null) {
      mUrlParams.remove(key);
    } else {
      mUrlParams.put(key, value);
    }
  }

  private static String emptyToNull(String value) {
    return value == null || value.length() == 0 ? null : value;
  }

  private static DimValIdList parseIds(String key, String value) throws UrlENEQueryParseException {
    if (value == null) {
      return null;
    }
    try {
      return new DimValIdList(value);
    } catch (NumberFormatException e) {
      throw new UrlENEQueryParseException("Invalid value for " + key + ": " + value, e);
    }
  }

  private static long parseLong(String key, String value, long whenNull)
      throws UrlENEQueryParseException {
    if (value == null || value.trim().length() == 0) {
      return whenNull;
    }
    try {
      return Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      throw new UrlENEQueryParseException("Invalid value for " + key + ": " + value, e);
    }
  }

  private static String decode(String s, String encoding) throws UrlENEQueryParseException {
    try {
      return URLDecoder.decode(s, encoding);
    } catch (UnsupportedEncodingException e) {
      throw new UrlENEQueryParseException("Unsupported encoding: " + encoding, e);
    } catch (IllegalArgumentException e) {
      throw new UrlENEQueryParseException("Malformed query string: " + s, e);
    }
  }
}
