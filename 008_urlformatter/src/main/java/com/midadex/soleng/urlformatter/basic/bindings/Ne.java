/*
 * Binds the "Ne" URL parameter to a UrlENEQuery by handing its raw value to setNe.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Ne class is a @link ParamBinding for the "Ne" URL parameter.
 *
 *
 */
public class Ne extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Ne" so this binding answers to that parameter.
     */
    public Ne() {
        setParamKey("Ne");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNe(param.getValue());
    }

}
