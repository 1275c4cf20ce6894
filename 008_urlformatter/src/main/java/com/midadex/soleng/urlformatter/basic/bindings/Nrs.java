/*
 * Binds the "Nrs" URL parameter to a UrlENEQuery by handing its raw value to setNrs.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nrs class is a @link ParamBinding for the "Nrs" URL parameter.
 *
 *
 */
public class Nrs extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nrs" so this binding answers to that parameter.
     */
    public Nrs() {
        setParamKey("Nrs");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNrs(param.getValue());
    }
}
