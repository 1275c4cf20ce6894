// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * The input of updateHost.
 */
public class UpdateHostType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private HostType host;
    private boolean forceUpdate;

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
     * @return the new host definition
     */
    public HostType getHost() {
        return host;
    }

    /**
     * @param host the new host definition
     */
    public void setHost(HostType host) {
        this.host = host;
    }

    /**
     * @return whether to update even if components run
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * @param forceUpdate whether to update even if components run
     */
    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " host=" + host + " forceUpdate=" + forceUpdate;
    }
}
