// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * A script definition.
 */
public class ScriptType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String scriptID;
    private String cmd;
    private String logFile;
    private String workingDir;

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
        ScriptType other = (ScriptType) o;
        return Values.same(scriptID, other.scriptID)
            && Values.same(cmd, other.cmd)
            && Values.same(logFile, other.logFile)
            && Values.same(workingDir, other.workingDir);
    }

    @Override
    public int hashCode() {
        return scriptID == null ? 0 : scriptID.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " scriptID=" + scriptID + " cmd=" + cmd + " logFile=" + logFile + " workingDir=" + workingDir;
    }
}
