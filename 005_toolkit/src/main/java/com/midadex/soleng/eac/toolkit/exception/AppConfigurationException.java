package com.midadex.soleng.eac.toolkit.exception;

/**
 * The Class AppConfigurationException. Exception which indicates a configuration or runtime error for the application.
 */
public class AppConfigurationException extends Exception {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -1020596959695942924L;

	/**
	 * Instantiates a new app configuration exception.
	 */
	public AppConfigurationException() {
		// Leaves both message and cause null, so a log line shows only the class name.
		super();
	}

	/**
	 * Instantiates a new app configuration exception.
	 * 
	 * @param message
	 *            the message
	 */
	public AppConfigurationException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new app configuration exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public AppConfigurationException(Throwable cause) {
		// With only a cause, getMessage() returns the cause's toString(), or null when the cause
		// is null.
		super(cause);	
	}

	/**
	 * Instantiates a new app configuration exception.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public AppConfigurationException(String message, Throwable cause) {
		super(message, cause);	
	}

}
