/*
 * Binds the "Nao" URL parameter to a UrlENEQuery by handing its raw value to setNao.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nao class is a @link ParamBinding for the "Nao" URL parameter.
 *
 *
 */
public class Nao extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nao" so this binding answers to that parameter.
     */
    public Nao() {
        setParamKey("Nao");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNao(param.getValue());
    }

}
