// Stand-in for the XACML policy runtime: one resource of a target and its matches.
package com.ibm.sec.authz.xacml.policy;

import java.util.List;

public class Resource {
	private final List<ResourceMatch> matches;

	public Resource(List<ResourceMatch> matches) {
		this.matches = matches;
	}

	public List<ResourceMatch> getMatches() {
		return matches;
	}
}
