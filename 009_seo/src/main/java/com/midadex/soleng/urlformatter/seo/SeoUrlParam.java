package com.midadex.soleng.urlformatter.seo;

/**
 * An SEO URL parameter.
 * Allows one to specify whether the parameter should go in the path section or the query section of the URL.
 */
public interface SeoUrlParam {
    
    /** Returns true if the parameter should go in the path section of the URL. */
    boolean getIsPathParam();

    /** Returns the URL parameter encoder for this parameter. */
    UrlParamEncoder getUrlParamEncoder();
}
