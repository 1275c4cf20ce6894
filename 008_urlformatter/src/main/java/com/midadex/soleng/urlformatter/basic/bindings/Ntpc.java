/*
 * Binds the "Ntpc" URL parameter to a UrlENEQuery by handing its raw value to setNtpc.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Ntpc class is a @link ParamBinding for the "Ntpc" URL parameter.
 *
 *
 */
public class Ntpc extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Ntpc" so this binding answers to that parameter.
     */
    public Ntpc() {
        setParamKey("Ntpc");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNtpc(param.getValue());
    }
}
