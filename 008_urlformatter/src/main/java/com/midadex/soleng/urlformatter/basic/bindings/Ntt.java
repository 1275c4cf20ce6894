/*
 * Binds the "Ntt" URL parameter to a UrlENEQuery by handing its value to setNtt.
 */
package com.midadex.soleng.urlformatter.basic.bindings;

import com.midadex.navigation.UrlENEQuery;
import com.midadex.navigation.UrlENEQueryParseException;
import com.midadex.soleng.urlformatter.UrlParam;
import com.midadex.soleng.urlformatter.UrlState;
import com.midadex.soleng.urlformatter.basic.BasicQueryBuilder;

/**
 * The Ntt class is a @link ParamBinding for the "Ntt" URL parameter.
 *
 *
 */
public class Ntt extends BasicQueryBuilder.ParamBinding {

    /**
     * Sets the inherited parameter key to "Ntt" so this binding answers to that parameter.
     */
    public Ntt() {
        setParamKey("Ntt");
    }

    /**
     * Any UrlENEQueryParseException from setNtt reaches the caller.
     */
    public void bind(UrlParam param, UrlState state, UrlENEQuery query)
        throws UrlENEQueryParseException {
        String value = param.getValue();
        // A null value becomes an empty string, so setNtt never receives null; any other value,
        // empty included, passes as is.
        if (null == value) value = "";
        query.setNtt(value);
    }
}
