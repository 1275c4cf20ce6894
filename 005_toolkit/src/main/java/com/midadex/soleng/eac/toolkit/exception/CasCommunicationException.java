/*
 * Checked exception whose four constructors only delegate to Exception, so callers must catch or
 * declare it.
 */
package com.midadex.soleng.eac.toolkit.exception;

public class CasCommunicationException extends Exception {

	private static final long serialVersionUID = -2758140305167569346L;

	public CasCommunicationException() {
		super();
	}

	/**
	 * @param message
	 */
	public CasCommunicationException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public CasCommunicationException(Throwable cause) {
		// The message becomes cause.toString(), or null when no cause is given.
		super(cause);	
	}

	/**
	 * @param message
	 * @param cause
	 */
	public CasCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}

}
