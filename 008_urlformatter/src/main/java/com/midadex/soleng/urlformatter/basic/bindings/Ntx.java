/*
 * Binds the "Ntx" URL parameter to a UrlENEQuery by handing its raw value to setNtx.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Ntx class is a @link ParamBinding for the "Ntx" URL parameter.
 *
 *
 */
public class Ntx extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Ntx" so this binding answers to that parameter.
     */
    public Ntx() {
        setParamKey("Ntx");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    @Override
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNtx(param.getValue());
    }
}
