/*
 * Binds the "Nmrf" URL parameter to a UrlENEQuery by handing its raw value to setNmrf.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nmrf class is a @link ParamBinding for the "Nmrf" URL parameter.
 *
 *
 */
public class Nmrf extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nmrf" so this binding answers to that parameter.
     */
    public Nmrf() {
        setParamKey("Nmrf");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNmrf(param.getValue());
    }

}
