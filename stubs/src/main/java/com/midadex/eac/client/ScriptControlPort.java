// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Reports the state of scripts.
 */
public interface ScriptControlPort {

    /** @return the script's status */
    StatusType getScriptStatus(FullyQualifiedScriptIDType id) throws EACFault;
}
