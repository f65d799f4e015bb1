package com.ibm.filenet.consecure.eventhandler;

/**
 * A folder or document was created, deleted or renamed.
 */
public class ConSecureMetaDataChangeEvent extends ConSecureEventObject {

	private static final long serialVersionUID = 1L;
}
