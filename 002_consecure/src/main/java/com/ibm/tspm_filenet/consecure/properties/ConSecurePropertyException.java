package com.ibm.tspm_filenet.consecure.properties;

/**
 * Checked exception; ConSecurePropertyFile throws it when the named file is not found or can't
 * be read.
 */
public class ConSecurePropertyException extends Exception{
	public ConSecurePropertyException() {	}
	
	public ConSecurePropertyException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConSecurePropertyException(String message) {
		super(message);
	}

	public ConSecurePropertyException(Throwable cause) {
		super(cause);
	}
}
