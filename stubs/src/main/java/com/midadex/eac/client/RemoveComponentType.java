// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * The input of removeComponent.
 */
public class RemoveComponentType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private FullyQualifiedComponentIDType component;
    private boolean forceRemove;

    /**
     * @return the component
     */
    public FullyQualifiedComponentIDType getComponent() {
        return component;
    }

    /**
     * @param component the component
     */
    public void setComponent(FullyQualifiedComponentIDType component) {
        this.component = component;
    }

    /**
     * @return whether to stop it first
     */
    public boolean isForceRemove() {
        return forceRemove;
    }

    /**
     * @param forceRemove whether to stop it first
     */
    public void setForceRemove(boolean forceRemove) {
        this.forceRemove = forceRemove;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " component=" + component + " forceRemove=" + forceRemove;
    }
}
