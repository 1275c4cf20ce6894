/*
 * Routes URL parameter "Dn" to setDn, as one entry in the default binding array a new
 * BasicQueryBuilder loads.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

public class Dn extends BasicQueryBuilder.ParamBinding {
  public Dn() {
    setParamKey("Dn");
  }

  public void bind(UrlParam pParam, UrlState pUrlState, UrlENEQuery pQuery)
    throws UrlENEQueryParseException
  {
    // A parameter written as "Dn" with no '=' is parsed with a null value, which is passed on
    // here.
    pQuery.setDn(pParam.getValue());
  }
}
