// Stand-in for the XACML policy runtime: any of the Subject/Resource/Action/EnvironmentAttributeDesignator elements.
package com.ibm.sec.authz.xacml.policy;

public class AttributeDesignator {
	private final String attributeId;

	public AttributeDesignator(String attributeId) {
		this.attributeId = attributeId;
	}

	public String getAttributeId() {
		return attributeId;
	}
}
