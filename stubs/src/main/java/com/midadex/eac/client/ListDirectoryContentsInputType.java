// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * The input of listDirectoryContents.
 */
public class ListDirectoryContentsInputType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private String filePattern;
    private String hostID;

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
     * @return the directory to list
     */
    public String getFilePattern() {
        return filePattern;
    }

    /**
     * @param filePattern the directory to list
     */
    public void setFilePattern(String filePattern) {
        this.filePattern = filePattern;
    }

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

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " filePattern=" + filePattern + " hostID=" + hostID;
    }
}
