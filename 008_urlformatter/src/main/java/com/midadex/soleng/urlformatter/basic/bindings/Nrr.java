/*
 * Binds the "Nrr" URL parameter to a UrlENEQuery by handing its raw value to setNrr.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nrr class is a @link ParamBinding for the "Nrr" URL parameter.
 *
 *
 */
public class Nrr extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nrr" so this binding answers to that parameter.
     */
    public Nrr() {
        setParamKey("Nrr");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNrr(param.getValue());
    }
}
