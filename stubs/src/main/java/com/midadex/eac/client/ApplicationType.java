// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * An application definition: its hosts, components and scripts.
 */
public class ApplicationType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private ComponentType[] components;
    private HostType[] hosts;
    private ScriptType[] scripts;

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
     * @return the components
     */
    public ComponentType[] getComponents() {
        return components == null ? new ComponentType[0] : components;
    }

    /**
     * @param components the components
     */
    public void setComponents(ComponentType[] components) {
        this.components = components;
    }

    /**
     * @return the hosts
     */
    public HostType[] getHosts() {
        return hosts == null ? new HostType[0] : hosts;
    }

    /**
     * @param hosts the hosts
     */
    public void setHosts(HostType[] hosts) {
        this.hosts = hosts;
    }

    /**
     * @return the scripts
     */
    public ScriptType[] getScripts() {
        return scripts == null ? new ScriptType[0] : scripts;
    }

    /**
     * @param scripts the scripts
     */
    public void setScripts(ScriptType[] scripts) {
        this.scripts = scripts;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " components=" + java.util.Arrays.toString(components) + " hosts=" + java.util.Arrays.toString(hosts) + " scripts=" + java.util.Arrays.toString(scripts);
    }
}
