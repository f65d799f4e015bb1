// Stand-in for the XACML policy runtime: a rule effect, Permit or Deny.
package com.ibm.sec.authz.xacml.policy;

public class Effect {
	private final String name;

	public Effect(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
