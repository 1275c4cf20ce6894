// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * The input of removeHost.
 */
public class RemoveHostType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private FullyQualifiedHostIDType host;
    private boolean forceRemove;

    /**
     * @return the host to remove
     */
    public FullyQualifiedHostIDType getHost() {
        return host;
    }

    /**
     * @param host the host to remove
     */
    public void setHost(FullyQualifiedHostIDType host) {
        this.host = host;
    }

    /**
     * @return whether to remove its components too
     */
    public boolean isForceRemove() {
        return forceRemove;
    }

    /**
     * @param forceRemove whether to remove its components too
     */
    public void setForceRemove(boolean forceRemove) {
        this.forceRemove = forceRemove;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " host=" + host + " forceRemove=" + forceRemove;
    }
}
