// Stand-in for the XACML policy runtime: a action match; only its attribute value is kept.
package com.ibm.sec.authz.xacml.policy;

public class ActionMatch {
	private final AttributeValue attributeValue;

	public ActionMatch(AttributeValue attributeValue) {
		this.attributeValue = attributeValue;
	}

	public AttributeValue getAttributeValue() {
		return attributeValue;
	}
}
