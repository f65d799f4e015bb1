// Stand-in for the XACML policy runtime: a subject match; only its attribute value is kept.
package com.ibm.sec.authz.xacml.policy;

public class SubjectMatch {
	private final AttributeValue attributeValue;

	public SubjectMatch(AttributeValue attributeValue) {
		this.attributeValue = attributeValue;
	}

	public AttributeValue getAttributeValue() {
		return attributeValue;
	}
}
