// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Names a host of an application.
 */
public class FullyQualifiedHostIDType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private String hostID;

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
     * @return the host ID
     */
    public String getHostID() {
        return hostID;
    }

    /**
     * @param hostID the host ID
     */
    public void setHostID(String hostID) {
        this.hostID = hostID;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " hostID=" + hostID;
    }
}
