/*
 * Binds the "Nrt" URL parameter to a UrlENEQuery by handing its raw value to setNrt.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nrt class is a @link ParamBinding for the "Nrt" URL parameter.
 *
 *
 */
public class Nrt extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nrt" so this binding answers to that parameter.
     */
    public Nrt() {
        setParamKey("Nrt");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNrt(param.getValue());
    }
}
