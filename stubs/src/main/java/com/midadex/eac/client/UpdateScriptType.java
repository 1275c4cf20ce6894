// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * The input of updateScript.
 */
public class UpdateScriptType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private ScriptType script;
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
    public ScriptType getScript() {
        return script;
    }

    /**
     * @param script the new definition
     */
    public void setScript(ScriptType script) {
        this.script = script;
    }

    /**
     * @return whether to update a running script
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * @param forceUpdate whether to update a running script
     */
    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " script=" + script + " forceUpdate=" + forceUpdate;
    }
}
