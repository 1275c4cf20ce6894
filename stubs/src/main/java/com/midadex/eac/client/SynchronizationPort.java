// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Flags shared by all clients of an application (used as locks).
 */
public interface SynchronizationPort {

    /** @return the flags set for the application */
    String[] listFlags(String applicationID) throws EACFault;

    /** @return true if the flag was newly set, false if it was already set */
    boolean setFlag(FullyQualifiedFlagIDType flag) throws EACFault;

    /** Removes a flag. */
    void removeFlag(FullyQualifiedFlagIDType flag) throws EACFault;
}
