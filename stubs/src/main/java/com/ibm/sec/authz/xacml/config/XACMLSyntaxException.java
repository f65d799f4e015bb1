// Stand-in for the XACML policy runtime: thrown for a policy document that cannot be read.
package com.ibm.sec.authz.xacml.config;

public class XACMLSyntaxException extends Exception {
	public XACMLSyntaxException(String message, Throwable cause) {
		super(message, cause);
	}
}
