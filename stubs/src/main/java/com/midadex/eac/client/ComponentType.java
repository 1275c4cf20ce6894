// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * A component definition; subclasses name the kind of component.
 */
public class ComponentType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String componentID;
    private String hostID;
    private String logFile;
    private String workingDir;
    private PropertyType[] properties;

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

    /**
     * @return the ID of the host it runs on
     */
    public String getHostID() {
        return hostID;
    }

    /**
     * @param hostID the ID of the host it runs on
     */
    public void setHostID(String hostID) {
        this.hostID = hostID;
    }

    /**
     * @return the log file
     */
    public String getLogFile() {
        return logFile;
    }

    /**
     * @param logFile the log file
     */
    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    /**
     * @return the working directory
     */
    public String getWorkingDir() {
        return workingDir;
    }

    /**
     * @param workingDir the working directory
     */
    public void setWorkingDir(String workingDir) {
        this.workingDir = workingDir;
    }

    /**
     * @return the component properties
     */
    public PropertyType[] getProperties() {
        return properties == null ? new PropertyType[0] : properties;
    }

    /**
     * @param properties the component properties
     */
    public void setProperties(PropertyType[] properties) {
        this.properties = properties;
    }

    /**
     * Compares by value; property and directory arrays in any order.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        ComponentType other = (ComponentType) o;
        return Values.same(componentID, other.componentID)
            && Values.same(hostID, other.hostID)
            && Values.same(logFile, other.logFile)
            && Values.same(workingDir, other.workingDir)
            && Values.sameItems(properties, other.properties);
    }

    @Override
    public int hashCode() {
        return componentID == null ? 0 : componentID.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " componentID=" + componentID + " hostID=" + hostID + " logFile=" + logFile + " workingDir=" + workingDir + " properties=" + java.util.Arrays.toString(properties);
    }
}
