package com.midadex.soleng.eac.toolkit.exception;

/**
 * The Class CasControlException. Exception which indicates a failed attempt to control a CAS component.
 */
public class CasControlException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -2758140305167569346L;

	/**
	 * Instantiates a new cas control exception.
	 */
	public CasControlException() {
		// Message and cause both stay null.
		super();
	}

	/**
	 * Instantiates a new cas control exception.
	 * 
	 * @param message
	 *            the message
	 */
	public CasControlException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new cas control exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public CasControlException(Throwable cause) {
		// With only a cause, the message becomes the cause's toString(), or null for a null cause.
		super(cause);
	}

	/**
	 * Instantiates a new cas control exception.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public CasControlException(String message, Throwable cause) {
		super(message, cause);
	}

}
