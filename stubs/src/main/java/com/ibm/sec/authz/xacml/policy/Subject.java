// Stand-in for the XACML policy runtime: one subject of a target and its matches.
package com.ibm.sec.authz.xacml.policy;

import java.util.List;

public class Subject {
	private final List<SubjectMatch> matches;

	public Subject(List<SubjectMatch> matches) {
		this.matches = matches;
	}

	public List<SubjectMatch> getMatches() {
		return matches;
	}
}
