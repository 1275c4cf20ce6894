package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

public class N extends BasicQueryBuilder.ParamBinding {
  public N() {
    setParamKey("N");
  }

  /**
   * Calls setN on the pQuery object, with the String contained in pParam. If the value parameter
   * is missing, or is an empty string, sets N=0.
   */
  public void bind(UrlParam pParam, UrlState pUrlState, UrlENEQuery pQuery)
    throws UrlENEQueryParseException
  {
    String value = pParam.getValue();
    // A bare "N" in the URL parses to a null value, so both "N" and "N=" are bound as "0".
    if (null == value || "".equals(value)) {
      // explicitly set an N=0 value
      value = "0";
    }
    pQuery.setN(value);
  }
}
