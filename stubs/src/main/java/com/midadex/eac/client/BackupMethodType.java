// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * How a backup archives its directory.
 */
public enum BackupMethodType {
    /** Rename the directory to the archive. */
    Move,
    /** Copy the directory to the archive. */
    Copy
}
