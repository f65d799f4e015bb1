package com.ibm.filenet.consecure.eventhandler;

/**
 * Enforces, re-schedules or revokes the whole policy cache at once.
 */
public class ConSecureBatchModeEnforceEvent extends ConSecureEventObject {

	private static final long serialVersionUID = 1L;
}
