// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * The input of removeApplication.
 */
public class RemoveApplicationType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private boolean forceRemove;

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
     * @return whether to stop running parts first
     */
    public boolean isForceRemove() {
        return forceRemove;
    }

    /**
     * @param forceRemove whether to stop running parts first
     */
    public void setForceRemove(boolean forceRemove) {
        this.forceRemove = forceRemove;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " forceRemove=" + forceRemove;
    }
}
