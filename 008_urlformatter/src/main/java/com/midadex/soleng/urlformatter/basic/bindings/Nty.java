/*
 * Binds the "Nty" URL parameter to a UrlENEQuery by handing its raw value to setNty.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nty class is a @link ParamBinding for the "Nty" URL parameter.
 *
 *
 */
public class Nty extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nty" so this binding answers to that parameter.
     */
    public Nty() {
        setParamKey("Nty");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNty(param.getValue());
    }
}
