// Stand-in for Forge's Java adapter API: the checked exception an adapter throws to stop a run.
package com.midadex.edf.adapter;

/**
 * Signals that an adapter could not be configured or could not do its work.
 */
public class AdapterException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public AdapterException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause the underlying error
     */
    public AdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}
