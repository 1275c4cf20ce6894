// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * The input of addHost.
 */
public class AddHostType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private HostType host;

    /**
     * @return the application ID
     */
    public String getApplicationID() {
        return applicationID;
    }

    /**
     * @param applicationID the application ID
     */
    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    /**
     * @return the host to add
     */
    public HostType getHost() {
        return host;
    }

    /**
     * @param host the host to add
     */
    public void setHost(HostType host) {
        this.host = host;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " host=" + host;
    }
}
