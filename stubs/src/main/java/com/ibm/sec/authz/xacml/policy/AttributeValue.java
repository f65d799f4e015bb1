// Stand-in for the XACML policy runtime: an attribute value; its value is the element text.
package com.ibm.sec.authz.xacml.policy;

public class AttributeValue {
	private final String value;

	public AttributeValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
