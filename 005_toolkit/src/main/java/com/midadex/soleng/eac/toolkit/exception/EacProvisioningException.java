package com.midadex.soleng.eac.toolkit.exception;

/**
 * The Class EacProvisioningException. General case exception which can indicate a problem with provisioning for EAC
 * components. In most cases this will mean that the EAC definitions are out of sync, or in an invalid state.
 */
public class EacProvisioningException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -1881845060779793140L;

	/**
	 * Instantiates a new eac provisioning exception.
	 */
	public EacProvisioningException() {
		// Leaves message and cause null, so a log line shows only the class name.
		super();
	}

	/**
	 * Instantiates a new eac provisioning exception.
	 * 
	 * @param message
	 *            the message
	 */
	public EacProvisioningException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new eac provisioning exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public EacProvisioningException(Throwable cause) {
		// The message becomes the cause's toString(), or null for a null cause, so wrapping keeps
		// the underlying text.
		super(cause);	
	}

	/**
	 * Instantiates a new eac provisioning exception.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public EacProvisioningException(String message, Throwable cause) {
		// Keeps the cause, so the original failure's stack trace is printed under "Caused by".
		super(message, cause);	
	}

}
