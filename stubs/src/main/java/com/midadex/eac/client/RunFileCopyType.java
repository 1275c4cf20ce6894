// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Copies files between hosts.
 */
public class RunFileCopyType extends RunUtilityType {

    private static final long serialVersionUID = 1L;

    private String fromHostID;
    private String toHostID;
    private String sourcePath;
    private String destinationPath;
    private boolean recursive;

    /**
     * @return the source host
     */
    public String getFromHostID() {
        return fromHostID;
    }

    /**
     * @param fromHostID the source host
     */
    public void setFromHostID(String fromHostID) {
        this.fromHostID = fromHostID;
    }

    /**
     * @return the destination host
     */
    public String getToHostID() {
        return toHostID;
    }

    /**
     * @param toHostID the destination host
     */
    public void setToHostID(String toHostID) {
        this.toHostID = toHostID;
    }

    /**
     * @return the source path
     */
    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * @param sourcePath the source path
     */
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * @return the destination directory
     */
    public String getDestinationPath() {
        return destinationPath;
    }

    /**
     * @param destinationPath the destination directory
     */
    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    /**
     * @return whether to copy directories
     */
    public boolean isRecursive() {
        return recursive;
    }

    /**
     * @param recursive whether to copy directories
     */
    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " fromHostID=" + fromHostID + " toHostID=" + toHostID + " sourcePath=" + sourcePath + " destinationPath=" + destinationPath + " recursive=" + recursive;
    }
}
