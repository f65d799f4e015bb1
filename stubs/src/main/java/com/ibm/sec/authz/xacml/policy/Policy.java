// Stand-in for the XACML policy runtime: a policy and its rules.
package com.ibm.sec.authz.xacml.policy;

import java.util.List;

public class Policy {
	private final List<Rule> rules;

	public Policy(List<Rule> rules) {
		this.rules = rules;
	}

	public List<Rule> getRules() {
		return rules;
	}
}
