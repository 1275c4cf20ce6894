/*
 * Binds the "Ns" URL parameter to a UrlENEQuery by handing its raw value to setNs.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Ns class is a @link ParamBinding for the "Ns" URL parameter.
 *
 *
 */
public class Ns extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Ns" so this binding answers to that parameter.
     */
    public Ns() {
        setParamKey("Ns");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNs(param.getValue());
    }
}
