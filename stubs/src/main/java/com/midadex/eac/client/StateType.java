// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * The state of a component, script or utility run.
 */
public enum StateType {
    /** Being started; not yet ready. */
    Starting,
    /** Running. */
    Running,
    /** Not running (a batch run that finished well ends here). */
    NotRunning,
    /** The last run failed. */
    Failed
}
