// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Gives a port for the ScriptControlService of the EAC central server.
 */
public class ScriptControlService {

    /**
     * @return a port whose calls go to the endpoint address in its request context
     */
    public ScriptControlPort getScriptControlService() {
        return EacPorts.create(ScriptControlPort.class, "ScriptControlService");
    }
}
