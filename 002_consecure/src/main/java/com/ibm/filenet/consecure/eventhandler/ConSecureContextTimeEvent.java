package com.ibm.filenet.consecure.eventhandler;

/**
 * The time of a context-time rule has come.
 */
public class ConSecureContextTimeEvent extends ConSecureEventObject {

	private static final long serialVersionUID = 1L;

	private String ruleID;

	public String getRuleID() {
		return ruleID;
	}

	public void setRuleID(String ruleID) {
		this.ruleID = ruleID;
	}
}
