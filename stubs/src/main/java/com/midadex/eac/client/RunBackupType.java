// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Archives a directory.
 */
public class RunBackupType extends RunUtilityType {

    private static final long serialVersionUID = 1L;

    private String hostID;
    private String dirName;
    private int numBackups;
    private BackupMethodType backupMethod;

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

    /**
     * @return the number of archives kept
     */
    public int getNumBackups() {
        return numBackups;
    }

    /**
     * @param numBackups the number of archives kept
     */
    public void setNumBackups(int numBackups) {
        this.numBackups = numBackups;
    }

    /**
     * @return move or copy
     */
    public BackupMethodType getBackupMethod() {
        return backupMethod;
    }

    /**
     * @param backupMethod move or copy
     */
    public void setBackupMethod(BackupMethodType backupMethod) {
        this.backupMethod = backupMethod;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " hostID=" + hostID + " dirName=" + dirName + " numBackups=" + numBackups + " backupMethod=" + backupMethod;
    }
}
