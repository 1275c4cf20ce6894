// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * The input of addScript.
 */
public class AddScriptType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private ScriptType script;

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
     * @return the script
     */
    public ScriptType getScript() {
        return script;
    }

    /**
     * @param script the script
     */
    public void setScript(ScriptType script) {
        this.script = script;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " script=" + script;
    }
}
