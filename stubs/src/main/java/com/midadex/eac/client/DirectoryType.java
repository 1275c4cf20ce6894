// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * A named directory.
 */
public class DirectoryType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String dirID;
    private String dir;

    /**
     * @return the directory ID
     */
    public String getDirID() {
        return dirID;
    }

    /**
     * @param dirID the directory ID
     */
    public void setDirID(String dirID) {
        this.dirID = dirID;
    }

    /**
     * @return the path
     */
    public String getDir() {
        return dir;
    }

    /**
     * @param dir the path
     */
    public void setDir(String dir) {
        this.dir = dir;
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
        DirectoryType other = (DirectoryType) o;
        return Values.same(dirID, other.dirID)
            && Values.same(dir, other.dir);
    }

    @Override
    public int hashCode() {
        return dirID == null ? 0 : dirID.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " dirID=" + dirID + " dir=" + dir;
    }
}
