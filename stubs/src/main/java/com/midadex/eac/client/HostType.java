// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * A host definition.
 */
public class HostType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String hostID;
    private String hostname;
    private int port;
    private boolean sslEnabled;
    private PropertyType[] properties;
    private DirectoryType[] directories;

    /**
     * @return the host ID
     */
    public String getHostID() {
        return hostID;
    }

    /**
     * @param hostID the host ID
     */
    public void setHostID(String hostID) {
        this.hostID = hostID;
    }

    /**
     * @return the host name
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * @param hostname the host name
     */
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /**
     * @return the agent port
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port the agent port
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @return whether the agent talks SSL
     */
    public boolean isSSLEnabled() {
        return sslEnabled;
    }

    /**
     * @param sslEnabled whether the agent talks SSL
     */
    public void setSSLEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    /**
     * @return the host properties
     */
    public PropertyType[] getProperties() {
        return properties == null ? new PropertyType[0] : properties;
    }

    /**
     * @param properties the host properties
     */
    public void setProperties(PropertyType[] properties) {
        this.properties = properties;
    }

    /**
     * @return the host directories
     */
    public DirectoryType[] getDirectories() {
        return directories == null ? new DirectoryType[0] : directories;
    }

    /**
     * @param directories the host directories
     */
    public void setDirectories(DirectoryType[] directories) {
        this.directories = directories;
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
        HostType other = (HostType) o;
        return Values.same(hostID, other.hostID)
            && Values.same(hostname, other.hostname)
            && port == other.port
            && sslEnabled == other.sslEnabled
            && Values.sameItems(properties, other.properties)
            && Values.sameItems(directories, other.directories);
    }

    @Override
    public int hashCode() {
        return hostID == null ? 0 : hostID.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " hostID=" + hostID + " hostname=" + hostname + " port=" + port + " sslEnabled=" + sslEnabled + " properties=" + java.util.Arrays.toString(properties) + " directories=" + java.util.Arrays.toString(directories);
    }
}
