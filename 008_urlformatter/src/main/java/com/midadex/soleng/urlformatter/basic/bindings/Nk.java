/*
 * Binds the "Nk" URL parameter to a UrlENEQuery by handing its raw value to setNk.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nk class is a @link ParamBinding for the "Nk" URL parameter.
 *
 *
 */
public class Nk extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nk" so this binding answers to that parameter.
     */
    public Nk() {
        setParamKey("Nk");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNk(param.getValue());
    }
}
