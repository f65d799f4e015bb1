// Stand-in for the XACML policy runtime: one action of a target and its matches.
package com.ibm.sec.authz.xacml.policy;

import java.util.List;

public class Action {
	private final List<ActionMatch> matches;

	public Action(List<ActionMatch> matches) {
		this.matches = matches;
	}

	public List<ActionMatch> getMatches() {
		return matches;
	}
}
