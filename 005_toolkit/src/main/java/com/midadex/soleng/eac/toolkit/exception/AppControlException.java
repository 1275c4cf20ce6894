/*
 * Checked exception with no state of its own; each constructor hands its arguments unchanged to
 * Exception, so callers must catch or declare it.
 */
package com.midadex.soleng.eac.toolkit.exception;

public class AppControlException extends Exception {

	private static final long serialVersionUID = 8485207145741092978L;

	public AppControlException() {
		super();
	}

	/**
	 * @param message
	 */
	public AppControlException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public AppControlException(Throwable cause) {
		// Exception's cause constructor also takes the message from cause.toString(), or null when
		// the cause is null.
		super(cause);	
	}

	/**
	 * @param message
	 * @param cause
	 */
	public AppControlException(String message, Throwable cause) {
		super(message, cause);
	}

}
