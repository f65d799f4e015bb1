// Stand-in for the XACML policy runtime: a function application; its arguments are Apply, AttributeValue and AttributeDesignator objects in document order.
package com.ibm.sec.authz.xacml.policy;

import java.util.ArrayList;

public class Apply {
	private final String functionURI;
	private final ArrayList<Object> arguments;

	public Apply(String functionURI, ArrayList<Object> arguments) {
		this.functionURI = functionURI;
		this.arguments = arguments;
	}

	public String getFunctionURI() {
		return functionURI;
	}

	public ArrayList<Object> getArguments() {
		return arguments;
	}
}
