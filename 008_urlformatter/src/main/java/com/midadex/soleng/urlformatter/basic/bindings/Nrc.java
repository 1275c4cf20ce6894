/*
 * Binds the "Nrc" URL parameter to a UrlENEQuery by handing its raw value to setNrc.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nrc class is a @link ParamBinding for the "Nrc" URL parameter.
 *
 *
 */
public class Nrc extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nrc" so this binding answers to that parameter.
     */
    public Nrc() {
        setParamKey("Nrc");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNrc(param.getValue());
    }
}
