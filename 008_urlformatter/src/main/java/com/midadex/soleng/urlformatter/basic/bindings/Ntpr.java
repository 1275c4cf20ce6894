/*
 * Binds the "Ntpr" URL parameter to a UrlENEQuery by handing its raw value to setNtpr.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Ntpr class is a @link ParamBinding for the "Ntpr" URL parameter.
 *
 *
 */
public class Ntpr extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Ntpr" so this binding answers to that parameter.
     */
    public Ntpr() {
        setParamKey("Ntpr");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNtpr(param.getValue());
    }
}
