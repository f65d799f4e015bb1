// Stand-in for the XACML policy runtime: a rule (RuleId, effect, target, condition).
package com.ibm.sec.authz.xacml.policy;

public class Rule {
	private final String identifier;
	private final Effect effect;
	private final Target target;
	private final Condition condition;

	public Rule(String identifier, Effect effect, Target target, Condition condition) {
		this.identifier = identifier;
		this.effect = effect;
		this.target = target;
		this.condition = condition;
	}

	public String getIdentifier() {
		return identifier;
	}

	public Effect getEffect() {
		return effect;
	}

	public Target getTarget() {
		return target;
	}

	public Condition getCondition() {
		return condition;
	}
}
