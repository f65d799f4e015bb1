// Stand-in for the XACML policy runtime: a policy set, its target and its nested policy sets and policies in document order.
package com.ibm.sec.authz.xacml.policy;

import java.util.List;

public class PolicySet {
	private final Target target;
	private final List<Object> evaluationTargets;

	public PolicySet(Target target, List<Object> evaluationTargets) {
		this.target = target;
		this.evaluationTargets = evaluationTargets;
	}

	public Target getTarget() {
		return target;
	}

	public List<Object> getEvaluationTargets() {
		return evaluationTargets;
	}
}
