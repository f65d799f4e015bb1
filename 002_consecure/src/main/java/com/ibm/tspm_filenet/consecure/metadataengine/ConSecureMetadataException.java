package com.ibm.tspm_filenet.consecure.metadataengine;

/**
 * Checked exception for a metadata document or model file that can't be fetched or read.
 */
public class ConSecureMetadataException extends Exception {

	public ConSecureMetadataException(String message, Throwable cause) {
		super(message, cause);
	}
}
