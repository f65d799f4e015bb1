/*
 * Checked exception that getFileNetPaths throws, wrapping XPath, parser, XML or unexpected
 * failures with the original cause attached.
 */
package com.ibm.tspm_filenet.consecure.enforcer;

public class ConSecureTranslatorException extends Exception {

	public ConSecureTranslatorException() {
	}

	public ConSecureTranslatorException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConSecureTranslatorException(String message) {
		super(message);
	}

	public ConSecureTranslatorException(Throwable cause) {
		super(cause);
	}

}
