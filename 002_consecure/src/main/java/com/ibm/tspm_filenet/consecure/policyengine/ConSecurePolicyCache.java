/*
 * Holds one top-level XACML PolicySet and flattens it into ConSecureEnforcePolicy entries for an
 * incoming event. The top-level set's evaluation targets are read as child PolicySets, and lookUp
 * walks each child set, its Policy objects and their rules. Each entry combines the child set's
 * subject and resource values with the rule's effect, resources and first action, plus its
 * condition in batch mode. The private helpers each flatten one part of the policy tree into a
 * list of strings or a map. setPolicySet must be given a non-null set before lookUp, and isEmpty
 * tells whether that has happened.
 */
package com.ibm.tspm_filenet.consecure.policyengine;

import com.ibm.sec.authz.xacml.policy.Action;
import com.ibm.sec.authz.xacml.policy.ActionMatch;
import com.ibm.sec.authz.xacml.policy.Apply;
import com.ibm.sec.authz.xacml.policy.AttributeDesignator;
import com.ibm.sec.authz.xacml.policy.AttributeValue;
import com.ibm.sec.authz.xacml.policy.Condition;
import com.ibm.sec.authz.xacml.policy.Policy;
import com.ibm.sec.authz.xacml.policy.PolicySet;
import com.ibm.sec.authz.xacml.policy.Resource;
import com.ibm.sec.authz.xacml.policy.ResourceMatch;
import com.ibm.sec.authz.xacml.policy.Rule;
import com.ibm.sec.authz.xacml.policy.Subject;
import com.ibm.sec.authz.xacml.policy.SubjectMatch;
import com.ibm.tspm_filenet.consecure.enforcer.ConSecureEnforcePolicy;
import com.ibm.tspm_filenet.consecure.logger.ConSecureLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Cache Policy providers. The information from the PolicySets are converted
 * into set of three Strings namely [Role], [Resource], [Action]
 * 
 */
public class ConSecurePolicyCache {

	/**
	 * The top-level set; it stays null until setPolicySet stores one, which is the state isEmpty
	 * reports.
	 */
	private PolicySet policySet = null;

	/**
	 * Return the PolicySet list.
	 * 
	 * @return
	 */
	public PolicySet getPolicySet() {
		return policySet;
	}

	/**
	 * Set the value of PolicySet.
	 * 
	 * @param policySet
	 */
	public void setPolicySet(PolicySet policySet) {
		this.policySet = policySet;
		// The argument must be non-null, since its target count is read right after it is stored.
		ConSecureLogger.debug(ConSecurePolicyCache.class.getName(),
				"There are " + policySet.getEvaluationTargets().size()
						+ " PolicySets in Cache");
	}

	/**
	 * Extract information from the Policies.
	 * 
	 * @param eventXPath
	 *            Event XPath for Incoming Event
	 * @return ArrayList having Policy Information
	 */
	public ArrayList lookUp(String eventXPath) {
		// Walks set, policy, rule. In batch mode every rule is selected; otherwise a rule is
		// selected when one of its resource strings contains eventXPath. A selected rule gives one
		// entry, which holds all of its resources, however many of them match.
		ArrayList enforcePolicyList = new ArrayList();
		// Each evaluation target is cast to PolicySet, so the top-level set is expected to hold
		// only nested sets, not bare policies.
		Iterator policySetIter = this.policySet.getEvaluationTargets()
				.iterator();

		while (policySetIter.hasNext()) {
			PolicySet policySet = (PolicySet) policySetIter.next();
			Iterator policyIter = getPolicyList(policySet).iterator();

			while (policyIter.hasNext()) {
				Policy policy = (Policy) policyIter.next();
				Iterator ruleIter = getRuleList(policy).iterator();

				while (ruleIter.hasNext()) {
					Rule rule = (Rule) ruleIter.next();
					ArrayList ruleResourceList = getResourceList(rule);
					// Rules with no resource values skip this loop and are selected only in batch
					// mode, in the else branch below.
					if (ruleResourceList.size() > 0) {
						Iterator iter = ruleResourceList.iterator();
						while (iter.hasNext()) {
							String resourceString = (String) iter.next();

							// BatchMode Processing
							if (eventXPath
									.equalsIgnoreCase("BatchMode")) {

								// The BatchMode test ignores case and does not depend on
								// resourceString, so with the break each rule yields one entry on
								// the loop's first pass.
								ConSecureEnforcePolicy enforcePolicy = new ConSecureEnforcePolicy();
								enforcePolicy.setRoleList(getRoleList(policySet));
								enforcePolicy.setEffect(getRuleEffect(rule));
								enforcePolicy.setRuleResources(getResourceList(rule));
								enforcePolicy.setGlobalResources(getResourceList(policySet));
								// Only the first action value is used, so every selected rule
								// needs at least one action match, or get(0) throws
								// IndexOutOfBoundsException.
								enforcePolicy.setAction((String) getAction(rule).get(0));
								
								// Batch entries also carry the rule's condition as
								// attribute-to-value pairs with an added ruleid key. getCondition
								// returns null when the condition has no function, and then no
								// ruleid is added.
								HashMap contextInfo = getCondition(rule);
								if (contextInfo != null) {
									contextInfo.put("ruleid", getRuleID(rule));
								}
								enforcePolicy.setContextinfo(contextInfo);
								
								ConSecureLogger.debug(ConSecurePolicyCache.class.getName(),
										"Selected Policy Information : "
												+ enforcePolicy);
								enforcePolicyList.add(enforcePolicy);
								break;
								// Match the Rule Resorces with the incoming
								// Event
							} else if (resourceString.contains(eventXPath)) {
								// contains is a case-sensitive substring test, e.g. eventXPath
								// "/Folder" selects a rule resource "/Folder/Doc". Entries built
								// here get no context info.
								ConSecureEnforcePolicy enforcePolicy = new ConSecureEnforcePolicy();
								enforcePolicy.setRoleList(getRoleList(policySet));
								enforcePolicy.setEffect(getRuleEffect(rule));
								enforcePolicy
										.setRuleResources(getResourceList(rule));
								enforcePolicy
										.setGlobalResources(getResourceList(policySet));
								enforcePolicy
										.setAction((String) getAction(rule)
												.get(0));
								ConSecureLogger.debug(ConSecurePolicyCache.class.getName(),
										"Selected Policy Information : "
												+ enforcePolicy);
								enforcePolicyList.add(enforcePolicy);
								// Stopping at the first matching resource keeps a rule from being
								// added twice.
								break;
							}
						}
					} else {
						// A rule without resources counts only in batch mode; its entry is built
						// the same way as in the batch branch above.
						if (eventXPath.equalsIgnoreCase("BatchMode")){
							ConSecureEnforcePolicy enforcePolicy = new ConSecureEnforcePolicy();
							enforcePolicy.setRoleList(getRoleList(policySet));
							enforcePolicy.setEffect(getRuleEffect(rule));
							enforcePolicy
									.setRuleResources(getResourceList(rule));
							enforcePolicy
									.setGlobalResources(getResourceList(policySet));
							enforcePolicy.setAction((String) getAction(rule)
									.get(0));
							
							HashMap contextInfo = getCondition(rule);
							if (contextInfo != null) {
								contextInfo.put("ruleid", getRuleID(rule));
							}
							enforcePolicy.setContextinfo(contextInfo);
							
							ConSecureLogger.debug(ConSecurePolicyCache.class.getName(),
									"Selected Policy Information : "
											+ enforcePolicy);
							enforcePolicyList.add(enforcePolicy);
						}

					}
				}// End of RulesIterator Loop

			}// End of policyIter

		}// End of policySet Iterator

		return enforcePolicyList;
	}

	private String getRuleID(Rule rule) {
    	return rule.getIdentifier().toString();
    }

	/**
	 * Get PolicySet Resources.
	 * 
	 * @param policySetObject
	 * @return
	 */
	private ArrayList getResourceList(PolicySet policySetObject) {
		ArrayList resourceList = new ArrayList();
		// Collects every match value from every Resource in the set's target, in order.
		Iterator iter = policySetObject.getTarget().getResources().iterator();

		while (iter.hasNext()) {
			Resource res = (Resource) iter.next();
			Iterator resourceMatchIterator = res.getMatches().iterator();
			while (resourceMatchIterator.hasNext()) {
				ResourceMatch resourceMatch = (ResourceMatch) resourceMatchIterator
						.next();
				resourceList.add(resourceMatch.getAttributeValue().getValue()
						.toString());
			}
		}
		return resourceList;
	}

	/**
	 * Get Rule Resources.
	 * 
	 * @param rule
	 * @return
	 */
	private ArrayList getResourceList(Rule rule) {
		ArrayList resourceRulelist = new ArrayList();
		// Only the first Resource of the rule's target is read, and further Resource elements are
		// ignored. The list is empty when the target has none.
		if (rule.getTarget().getResources().size() != 0) {
			Resource resource = (Resource) rule.getTarget().getResources()
					.get(0);
			Iterator<ResourceMatch> resourceMatchIterator = resource
					.getMatches().iterator();
			while (resourceMatchIterator.hasNext()) {
				ResourceMatch resourceMatch = resourceMatchIterator.next();
				resourceRulelist.add(resourceMatch.getAttributeValue()
						.getValue().toString());
			}
		}
		return resourceRulelist;
	}

	/**
	 * Get Role List.
	 * 
	 * @param policySetObject
	 * @return
	 */
	private ArrayList getRoleList(PolicySet policySetObject) {
		ArrayList roleList = new ArrayList();
		// The subject match values of the set's target become the role list handed to each entry.
		Iterator subjectIterator = policySetObject.getTarget().getSubjects()
				.iterator();

		while (subjectIterator.hasNext()) {
			Subject subject = (Subject) subjectIterator.next();
			Iterator subjectMatchIterator = subject.getMatches().iterator();
			while (subjectMatchIterator.hasNext()) {
				SubjectMatch subjectMatch = (SubjectMatch) subjectMatchIterator
						.next();
				roleList.add(subjectMatch.getAttributeValue().getValue()
						.toString());
			}
		}
		return roleList;
	}

	/**
	 * Get Policies.
	 * 
	 * @param policySetObject
	 * @return
	 */
	private ArrayList getPolicyList(PolicySet policySetObject) {
		ArrayList policyList = new ArrayList();
		Iterator policyIterator = policySetObject.getEvaluationTargets()
				.iterator();

		while (policyIterator.hasNext()) {
			Object object = policyIterator.next();
			// Nested PolicySets among the evaluation targets are skipped; only Policy objects are
			// returned.
			if (object instanceof Policy) {
				Policy policy = (Policy) object;
				policyList.add(policy);
			}
		}
		return policyList;
	}

	/**
	 * Get Rule List.
	 * 
	 * @param policy
	 * @return
	 */
	private ArrayList getRuleList(Policy policy) {
		ArrayList ruleList = new ArrayList();
		Iterator rulesIterator = policy.getRules().iterator();

		while (rulesIterator.hasNext()) {
			Rule rule = (Rule) rulesIterator.next();
			ruleList.add(rule);
		}
		return ruleList;
	}

	/**
	 * Get Rule Effect.
	 * 
	 * @param rule
	 * @return
	 */
	private String getRuleEffect(Rule rule) {
		return rule.getEffect().getName();
	}

	/**
	 * Extract Action information.
	 * 
	 * @param rule
	 * @return
	 */
	private ArrayList getAction(Rule rule) {

		ArrayList actionList = new ArrayList();
		Iterator actionIterator = rule.getTarget().getActions().iterator();
		while (actionIterator.hasNext()) {
			Action action = (Action) actionIterator.next();
			Iterator actionMatchIterator = action.getMatches().iterator();
			while (actionMatchIterator.hasNext()) {
				ActionMatch actionMatch = (ActionMatch) actionMatchIterator
						.next();
				actionList.add(actionMatch.getAttributeValue().getValue()
						.toString());
			}
		}
		return actionList;
	}

	/**
	 * Extract Rule COndition.
	 * 
	 * @param rule
	 * @return
	 */
	private HashMap getCondition(Rule rule) {
		HashMap conditionMap = null;
		Condition condition = rule.getCondition();
		// The condition's function is taken as an Apply whose arguments are themselves Applies,
		// one per comparison. Each comparison becomes one map entry.
		Apply apply = (Apply) condition.getFunction();

		if (apply != null) {
			conditionMap = new HashMap();

			Iterator applyIterator = apply.getArguments().iterator();

			while (applyIterator.hasNext()) {

				ArrayList<String> arguments = new ArrayList<String>(2);

				// This is for each condition.
				Apply conditionApply = (Apply) applyIterator.next();

				ArrayList argumentsList = (ArrayList) conditionApply.getArguments();

				for (int argumentsIndex = 0; argumentsIndex < argumentsList
						.size(); argumentsIndex++) {

					// Operands are told apart by class name. An exact AttributeValue gives its
					// value. A class name containing AttributeDesignator gives the attribute id.
					// Anything else is taken as an Apply wrapping a designator, and its first
					// argument supplies the id.
					if (argumentsList
							.get(argumentsIndex)
							.getClass()
							.getCanonicalName()
							.equals("com.ibm.sec.authz.xacml.policy.AttributeValue")) {
						AttributeValue attributeValue = (AttributeValue) argumentsList
								.get(argumentsIndex);
						arguments.add(attributeValue.getValue().toString());
					} else {
						AttributeDesignator attributeDesignator;
						if (argumentsList
								.get(argumentsIndex)
								.getClass()
								.getCanonicalName()
								.contains("AttributeDesignator")) {
							attributeDesignator = (AttributeDesignator) argumentsList
									.get(argumentsIndex);
						} else {
							Apply wrappingApply = (Apply) argumentsList
									.get(argumentsIndex);
							attributeDesignator = (AttributeDesignator) wrappingApply
									.getArguments().iterator().next();
						}
						arguments.add(attributeDesignator.getAttributeId()
								.toString());
					}
				}

				String lhs;
				String rhs;
				// Keeps the attribute id as the key. For a function URI ending in -is-in the value
				// comes first, so the two are swapped: arguments ["9", "hour"] give hour -> 9, and
				// a plain comparison with ["hour", "9"] gives the same. Each comparison needs at
				// least two operands; any extra ones are ignored.
				if (conditionApply.getFunctionURI().toString().endsWith("-is-in")) {
					lhs = arguments.get(1);
					rhs = arguments.get(0);
				} else {
					lhs = arguments.get(0);
					rhs = arguments.get(1);
				}
				

				// When two comparisons share a key, only the last one's value is kept.
				conditionMap.put(lhs, rhs);

			}
		}
		return conditionMap;
	}

	public boolean isEmpty() {
		if(this.policySet == null){
			return true;
		}
		return false;
	}
}
