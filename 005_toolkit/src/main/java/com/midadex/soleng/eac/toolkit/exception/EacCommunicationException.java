/*
 * Checked exception that only delegates to Exception; Host wraps the EACFault from its add, update
 * and remove host calls in it, keeping the fault as the cause.
 */
package com.midadex.soleng.eac.toolkit.exception;

public class EacCommunicationException extends Exception {

	private static final long serialVersionUID = -8920710571767384956L;

	public EacCommunicationException() {
		super();
	}

	/**
	 * @param message
	 */
	public EacCommunicationException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public EacCommunicationException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public EacCommunicationException(String message, Throwable cause) {
		// Both are kept: getMessage returns this message, not the cause's text, and getCause
		// returns the wrapped fault.
		super(message, cause);
	}

}
