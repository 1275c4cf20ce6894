// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Names a script of an application.
 */
public class FullyQualifiedScriptIDType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private String scriptID;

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
     * @return the script ID
     */
    public String getScriptID() {
        return scriptID;
    }

    /**
     * @param scriptID the script ID
     */
    public void setScriptID(String scriptID) {
        this.scriptID = scriptID;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " scriptID=" + scriptID;
    }
}
