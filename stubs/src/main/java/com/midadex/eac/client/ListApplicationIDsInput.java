// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * The (empty) input of listApplicationIDs.
 */
public class ListApplicationIDsInput implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
