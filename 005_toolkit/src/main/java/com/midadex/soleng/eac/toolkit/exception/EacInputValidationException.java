package com.midadex.soleng.eac.toolkit.exception;

/**
 * Inputs from external users, such as commands from the command line, or data from a REST API, are not validated by the
 * EAC. Therefore when values are passed in externally, they should be checked against the EAC provisioning objects and
 * services to ensure the appropriate settings are configured.
 */
public class EacInputValidationException extends Exception {

	/**
	 * Instantiates a new EAC input validation exception.
	 */
	public EacInputValidationException() {
		// Leaves message and cause null, so a log line shows only the class name.
		super();
	}

	/**
	 * Instantiates a new EAC input validation exception.
	 * 
	 * @param message
	 *            the message
	 */
	public EacInputValidationException(String message) {
		super(message);
	}

	/**
	 * Instantiates a new EAC input validation exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public EacInputValidationException(Throwable cause) {
		// The message becomes the cause's toString(), or null for a null cause, so a validation
		// failure can be wrapped without restating it.
		super(cause);
	}

	/**
	 * Instantiates a new EAC input validation exception.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public EacInputValidationException(String message, Throwable cause) {
		// Keeps the cause, so the original failure's stack trace is printed under "Caused by".
		super(message, cause);
	}

}
