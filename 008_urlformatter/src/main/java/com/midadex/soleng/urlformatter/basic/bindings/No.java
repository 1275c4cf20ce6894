/*
 * Binds the "No" URL parameter to a UrlENEQuery by handing its raw value to setNo.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The No class is a @link ParamBinding for the "No" URL parameter.
 *
 *
 */
public class No extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "No" so this binding answers to that parameter.
     */
    public No() {
        setParamKey("No");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNo(param.getValue());
    }
}
