// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Runs a shell command on a host.
 */
public class RunShellType extends RunUtilityType {

    private static final long serialVersionUID = 1L;

    private String cmd;
    private String hostID;
    private String workingDir;

    /**
     * @return the command
     */
    public String getCmd() {
        return cmd;
    }

    /**
     * @param cmd the command
     */
    public void setCmd(String cmd) {
        this.cmd = cmd;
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

    @Override
    public String toString() {
        return getClass().getSimpleName() + " cmd=" + cmd + " hostID=" + hostID + " workingDir=" + workingDir;
    }
}
