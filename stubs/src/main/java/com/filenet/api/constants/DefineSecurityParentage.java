// Stand-in for the FileNet Content Engine API: whether filing makes the folder a security parent.
package com.filenet.api.constants;

public enum DefineSecurityParentage {
	DO_NOT_DEFINE_SECURITY_PARENTAGE
}
