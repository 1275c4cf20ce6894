/*
 * Binds parameter "Dp" to setDp on the query, called by buildQuery for each parameter whose key
 * equals "Dp".
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

public class Dp extends BasicQueryBuilder.ParamBinding {
  public Dp() {
    setParamKey("Dp");
  }

  public void bind(UrlParam pParam, UrlState pUrlState, UrlENEQuery pQuery)
    throws UrlENEQueryParseException
  {
    // The value reaches setDp without trimming or any default substitution.
    pQuery.setDp(pParam.getValue());
  }
}
