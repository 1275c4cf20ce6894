// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Starts and stops components and reports their state.
 */
public interface ComponentControlPort {

    /** Starts a component. */
    void startComponent(FullyQualifiedComponentIDType id) throws EACFault;

    /** Stops a component. */
    void stopComponent(FullyQualifiedComponentIDType id) throws EACFault;

    /** @return the component's status */
    StatusType getComponentStatus(FullyQualifiedComponentIDType id) throws EACFault;
}
