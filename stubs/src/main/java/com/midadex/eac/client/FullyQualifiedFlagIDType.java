// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Names a flag of an application.
 */
public class FullyQualifiedFlagIDType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private String flagID;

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
     * @return the flag ID
     */
    public String getFlagID() {
        return flagID;
    }

    /**
     * @param flagID the flag ID
     */
    public void setFlagID(String flagID) {
        this.flagID = flagID;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " flagID=" + flagID;
    }
}
