// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Puts back the newest archive of a directory.
 */
public class RunRollbackType extends RunUtilityType {

    private static final long serialVersionUID = 1L;

    private String hostID;
    private String dirName;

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
     * @return the directory
     */
    public String getDirName() {
        return dirName;
    }

    /**
     * @param dirName the directory
     */
    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " hostID=" + hostID + " dirName=" + dirName;
    }
}
