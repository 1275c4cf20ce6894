/*
 * Passes the "Do" URL parameter through to setDo when buildQuery resolves that key to this
 * binding.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

public class Do extends BasicQueryBuilder.ParamBinding {
  public Do() {
    // addParamBinding reads this key when registering, so it must be set before registration, and
    // the constructor ensures that.
    setParamKey("Do");
  }

  public void bind(UrlParam pParam, UrlState pUrlState, UrlENEQuery pQuery)
    throws UrlENEQueryParseException
  {
    pQuery.setDo(pParam.getValue());
  }
}
