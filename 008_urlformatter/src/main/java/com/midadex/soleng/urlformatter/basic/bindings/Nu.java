/*
 * Binds the "Nu" URL parameter to a UrlENEQuery by handing its raw value to setNu.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Nu class is a @link ParamBinding for the "Nu" URL parameter.
 *
 *
 */
public class Nu extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Nu" so this binding answers to that parameter.
     */
    public Nu() {
        setParamKey("Nu");
    }

    /**
     * The value passes through unchanged, null included; any UrlENEQueryParseException reaches the
     * caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        query.setNu(param.getValue());
    }
}
