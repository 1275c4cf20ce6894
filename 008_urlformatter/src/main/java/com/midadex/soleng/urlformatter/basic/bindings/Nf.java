/*
 * Binds the "Nf" URL parameter to a UrlENEQuery by handing its raw value to setNf.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nf class is a @link ParamBinding for the "Nf" URL parameter.
 *
 *
 */
public class Nf extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nf" so this binding answers to that parameter.
     */
    public Nf() {
        setParamKey("Nf");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNf(param.getValue());
    }

}
