// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Names a component of an application.
 */
public class FullyQualifiedComponentIDType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private String componentID;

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
     * @return the component ID
     */
    public String getComponentID() {
        return componentID;
    }

    /**
     * @param componentID the component ID
     */
    public void setComponentID(String componentID) {
        this.componentID = componentID;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " componentID=" + componentID;
    }
}
