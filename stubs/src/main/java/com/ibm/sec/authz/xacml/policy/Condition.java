// Stand-in for the XACML policy runtime: a rule condition; its function is null where the rule has none.
package com.ibm.sec.authz.xacml.policy;

public class Condition {
	private final Apply function;

	public Condition(Apply function) {
		this.function = function;
	}

	public Apply getFunction() {
		return function;
	}
}
