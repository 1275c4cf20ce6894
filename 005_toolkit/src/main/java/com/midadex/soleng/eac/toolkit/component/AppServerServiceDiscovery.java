package com.midadex.soleng.eac.toolkit.component;

import com.midadex.soleng.eac.toolkit.base.EacElement;
import com.midadex.soleng.eac.toolkit.util.http.Credentials;

/**
 * The service discovery endpoint through which registered assemblers are updated: the host and
 * port of its service discovery admin, whether it is reached over https, and the credentials for
 * the call.
 */
public class AppServerServiceDiscovery extends EacElement {

    private String hostName;

    /**
     * Stays 0 if never set. No range check is made here.
     */
    private int port;

    private Credentials adminCredentials;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @return the credentials for the admin call, or null if none are needed
     */
    public Credentials getAdminCredentials() {
        return adminCredentials;
    }

    /**
     * Null is stored as given. See getAdminCredentials for what null means.
     */
    public void setAdminCredentials(Credentials adminCredentials) {
        this.adminCredentials = adminCredentials;
    }
}
