// Stand-in for the XACML policy runtime: a resource match; only its attribute value is kept.
package com.ibm.sec.authz.xacml.policy;

public class ResourceMatch {
	private final AttributeValue attributeValue;

	public ResourceMatch(AttributeValue attributeValue) {
		this.attributeValue = attributeValue;
	}

	public AttributeValue getAttributeValue() {
		return attributeValue;
	}
}
