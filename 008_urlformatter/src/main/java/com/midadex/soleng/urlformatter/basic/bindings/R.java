package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The R class is a @link ParamBinding for the "R" URL parameter.
 * 
 * 
 */
public class R extends BasicQueryBuilder.ParamBinding {

    public R() {
        setParamKey("R");
    }

    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setR(param.getValue());
    }
}
