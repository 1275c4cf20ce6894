// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Gives a port for the SynchronizationService of the EAC central server.
 */
public class SynchronizationService {

    /**
     * @return a port whose calls go to the endpoint address in its request context
     */
    public SynchronizationPort getSynchronizationService() {
        return EacPorts.create(SynchronizationPort.class, "SynchronizationService");
    }
}
