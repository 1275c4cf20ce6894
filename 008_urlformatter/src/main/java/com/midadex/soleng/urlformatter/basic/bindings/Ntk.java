/*
 * Binds the "Ntk" URL parameter to a UrlENEQuery by handing its raw value to setNtk.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Ntk class is a @link ParamBinding for the "Ntk" URL parameter.
 *
 *
 */
public class Ntk extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Ntk" so this binding answers to that parameter.
     */
    public Ntk() {
        setParamKey("Ntk");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNtk(param.getValue());
    }
}
