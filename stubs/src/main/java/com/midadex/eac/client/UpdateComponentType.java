// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * The input of updateComponent.
 */
public class UpdateComponentType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private ComponentType component;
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
     * @return the new definition
     */
    public ComponentType getComponent() {
        return component;
    }

    /**
     * @param component the new definition
     */
    public void setComponent(ComponentType component) {
        this.component = component;
    }

    /**
     * @return whether to update a running component
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * @param forceUpdate whether to update a running component
     */
    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " component=" + component + " forceUpdate=" + forceUpdate;
    }
}
