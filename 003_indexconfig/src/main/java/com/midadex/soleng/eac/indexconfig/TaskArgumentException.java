package com.midadex.soleng.eac.indexconfig;

/**
 * Thrown when the options given to a task cannot be parsed or contradict each other. The command
 * prints the task's usage and exits with an error.
 */
public class TaskArgumentException extends Exception {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across compatible changes to
     * the class.
     */
    private static final long serialVersionUID = -3158329716418370253L;

    /**
     * @param message the text shown to the user above the task's usage
     */
    public TaskArgumentException(final String message) {
        super(message);
    }

    /**
     * @param message the text shown to the user above the task's usage
     * @param cause the parse error that led to it
     */
    public TaskArgumentException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
