// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * The input of addComponent.
 */
public class AddComponentType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private ComponentType component;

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
     * @return the component
     */
    public ComponentType getComponent() {
        return component;
    }

    /**
     * @param component the component
     */
    public void setComponent(ComponentType component) {
        this.component = component;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " component=" + component;
    }
}
