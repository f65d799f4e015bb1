/*
 * A checked exception that wraps content engine runtime errors. Callers must declare or catch it,
 * and its four constructors mirror those of Exception.
 */
package com.ibm.tspm_filenet.consecure.enforcer;

public class ConSecureFilenetEngineRuntimeException extends Exception {

	public ConSecureFilenetEngineRuntimeException() {
		super();
	}

	public ConSecureFilenetEngineRuntimeException(String message) {
		super(message);
	}

	public ConSecureFilenetEngineRuntimeException(Throwable cause) {
		super(cause);
	}

	public ConSecureFilenetEngineRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
