package com.midadex.soleng.eac.toolkit.component;

import com.midadex.soleng.eac.toolkit.base.EacElement;
import com.midadex.soleng.eac.toolkit.util.http.Credentials;

/**
 * One web application on an application server. Its admin URL is the app server's address
 * followed by the context path and "/admin"; sslEnabled selects https, and the admin credentials,
 * if set, authenticate the call.
 */
public class WebAppComponent extends EacElement {

    /**
     * Null until set. No default path is supplied.
     */
    private String contextPath;

    private Credentials adminCredentials;

    /**
     * @return the context path, starting with "/", for example "/assembler"
     */
    public String getContextPath() {
        return contextPath;
    }

    public void setContextPath(String contextPath) {
        // Stored as given. Nothing here adds or checks the leading "/" that the getter describes,
        // and null is accepted.
        this.contextPath = contextPath;
    }

    /**
     * @return the credentials for the admin call, or null if none are needed
     */
    public Credentials getAdminCredentials() {
        return adminCredentials;
    }

    public void setAdminCredentials(Credentials adminCredentials) {
        this.adminCredentials = adminCredentials;
    }
}
