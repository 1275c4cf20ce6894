/*
 * Binds the "Nrk" URL parameter to a UrlENEQuery by handing its raw value to setNrk.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nrk class is a @link ParamBinding for the "Nrk" URL parameter.
 *
 *
 */
public class Nrk extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nrk" so this binding answers to that parameter.
     */
    public Nrk() {
        setParamKey("Nrk");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNrk(param.getValue());
    }
}
