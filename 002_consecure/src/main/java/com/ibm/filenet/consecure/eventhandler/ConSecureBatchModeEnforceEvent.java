package com.ibm.filenet.consecure.eventhandler;

import java.util.ArrayList;

/**
 * Enforces, re-schedules or revokes the whole policy cache at once.
 */
public class ConSecureBatchModeEnforceEvent extends ConSecureEventObject {

	private static final long serialVersionUID = 1L;

	/** The policies a revoke takes away, read when it is queued, before a new upload replaces them. */
	private transient ArrayList enforcePolicyList;

	public ArrayList getEnforcePolicyList() {
		return enforcePolicyList;
	}

	public void setEnforcePolicyList(ArrayList enforcePolicyList) {
		this.enforcePolicyList = enforcePolicyList;
	}
}
