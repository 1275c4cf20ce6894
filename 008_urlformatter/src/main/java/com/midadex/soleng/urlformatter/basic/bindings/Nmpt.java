/*
 * Binds the "Nmpt" URL parameter to a UrlENEQuery by handing its raw value to setNmpt.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nmpt class is a @link ParamBinding for the "Nmpt" URL parameter.
 *
 *
 */
public class Nmpt extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nmpt" so this binding answers to that parameter.
     */
    public Nmpt() {
        setParamKey("Nmpt");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNmpt(param.getValue());
    }

}
