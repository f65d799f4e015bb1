/*
 * Checked exception carrying only an optional message and cause through four constructors; it adds
 * no state or behavior.
 */
package com.ibm.tspm_filenet.consecure.enforcer;

public class ConSecureUserNotExistException  extends Exception{

	public ConSecureUserNotExistException() {
	}

	public ConSecureUserNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConSecureUserNotExistException(String message) {
		super(message);
	}

	public ConSecureUserNotExistException(Throwable cause) {
		super(cause);
	}

}
