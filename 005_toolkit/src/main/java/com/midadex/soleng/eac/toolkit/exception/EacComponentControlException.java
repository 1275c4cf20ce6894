/*
 * Checked exception that only delegates to Exception; when Host restarts components after a host
 * update, this exception from one start is logged as a warning and the remaining components still
 * start.
 */
package com.midadex.soleng.eac.toolkit.exception;

public class EacComponentControlException extends Exception {

	private static final long serialVersionUID = 8485207145741092978L;

	public EacComponentControlException() {
		super();
	}

	/**
	 * @param message
	 */
	public EacComponentControlException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public EacComponentControlException(Throwable cause) {
		// The message defaults to cause.toString(), or null for a null cause.
		super(cause);	
	}

	/**
	 * @param message
	 * @param cause
	 */
	public EacComponentControlException(String message, Throwable cause) {
		super(message, cause);
	}

}
