/*
 * Copies the decoded value of URL parameter "A" into the query through setA, as one of the default
 * bindings a new BasicQueryBuilder installs.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

public class A extends BasicQueryBuilder.ParamBinding {
  public A() {
    setParamKey("A");
  }

  public void bind(UrlParam pParam, UrlState pUrlState, UrlENEQuery pQuery)
    throws UrlENEQueryParseException
  {
    // The value is passed unchanged; parseQueryString stores null as the value when the field had
    // no '='.
    pQuery.setA(pParam.getValue());
  }
}
