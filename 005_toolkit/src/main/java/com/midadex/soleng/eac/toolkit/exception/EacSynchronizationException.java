package com.midadex.soleng.eac.toolkit.exception;

/**
 * The Class EacSynchronizationException. Exception which indicates that a problem occurred synchronizing EAC
 * provisioning with actual environments.
 */
public class EacSynchronizationException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 8485207145741092978L;

	/**
	 * Instantiates a new eac synchronization exception.
	 */
	public EacSynchronizationException() {
		// Leaves message and cause null, so a log line shows only the class name.
		super();
	}

	/**
	 * Instantiates a new eac synchronization exception.
	 * 
	 * @param message
	 *            the message
	 */
	public EacSynchronizationException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new eac synchronization exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public EacSynchronizationException(Throwable cause) {
		// The message becomes the cause's toString(), or null for a null cause, so wrapping keeps
		// the underlying text.
		super(cause);	
	}

	/**
	 * Instantiates a new eac synchronization exception.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public EacSynchronizationException(String message, Throwable cause) {
		// Keeps the cause, so the original failure's stack trace is printed under "Caused by".
		super(message, cause);
	}

}
