/*
 * Binds the "Np" URL parameter to a UrlENEQuery by handing its raw value to setNp.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Np class is a @link ParamBinding for the "Np" URL parameter.
 *
 *
 */
public class Np extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Np" so this binding answers to that parameter.
     */
    public Np() {
        setParamKey("Np");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNp(param.getValue());
    }
}
