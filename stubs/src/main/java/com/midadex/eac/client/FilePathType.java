// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * An entry of a directory listing.
 */
public class FilePathType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private boolean directory;

    /**
     * @return the full path
     */
    public String getPath() {
        return path;
    }

    /**
     * @param path the full path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return whether it is a directory
     */
    public boolean isDirectory() {
        return directory;
    }

    /**
     * @param directory whether it is a directory
     */
    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " path=" + path + " directory=" + directory;
    }
}
