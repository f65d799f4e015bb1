// Stand-in for the XACML policy runtime: a target's subjects, resources and actions (empty lists where absent).
package com.ibm.sec.authz.xacml.policy;

import java.util.List;

public class Target {
	private final List<Subject> subjects;
	private final List<Resource> resources;
	private final List<Action> actions;

	public Target(List<Subject> subjects, List<Resource> resources, List<Action> actions) {
		this.subjects = subjects;
		this.resources = resources;
		this.actions = actions;
	}

	public List<Subject> getSubjects() {
		return subjects;
	}

	public List<Resource> getResources() {
		return resources;
	}

	public List<Action> getActions() {
		return actions;
	}
}
