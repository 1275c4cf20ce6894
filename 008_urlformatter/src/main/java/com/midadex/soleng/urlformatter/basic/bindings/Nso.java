/*
 * Binds the "Nso" URL parameter to a UrlENEQuery by handing its raw value to setNso.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nso class is a @link ParamBinding for the "Nso" URL parameter.
 * 
 * 
 */
public class Nso extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nso" so this binding answers to that parameter.
     */
    public Nso() {
        setParamKey("Nso");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNso(param.getValue());
    }
}
