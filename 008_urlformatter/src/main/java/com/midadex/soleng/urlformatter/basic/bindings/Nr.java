/*
 * Binds the "Nr" URL parameter to a UrlENEQuery by handing its raw value to setNr.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nr class is a @link ParamBinding for the "Nr" URL parameter.
 *
 *
 */
public class Nr extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nr" so this binding answers to that parameter.
     */
    public Nr() {
        setParamKey("Nr");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNr(param.getValue());
    }
}
