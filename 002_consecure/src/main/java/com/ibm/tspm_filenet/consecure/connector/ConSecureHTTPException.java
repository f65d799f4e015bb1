package com.ibm.tspm_filenet.consecure.connector;

public class ConSecureHTTPException extends Exception {

	/**
	 * Constructs an <code>ConSecureHTTPException</code> with no detail message.
	 */
	public ConSecureHTTPException() {
		super();
	}

	/**
	 * Constructs an <code>ConSecureHTTPException</code> with the specified
	 * detail message and cause.
	 * 
	 * @param message
	 *            the detail message
	 * @param cause
	 *            the cause
	 */
	public ConSecureHTTPException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs an <code>ConSecureHTTPException</code> with the specified
	 * detail message.
	 * 
	 * @param message
	 *            the detail message
	 */
	public ConSecureHTTPException(String message) {
		super(message);
	}

	/**
	 * Constructs an <code>ConSecureHTTPException</code> with the specified
	 * cause.
	 * 
	 * @param cause
	 *            the cause
	 */
	public ConSecureHTTPException(Throwable cause) {
		super(cause);
	}

}
