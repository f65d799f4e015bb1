// Stand-in for the FileNet Content Engine API: which name a realm search matches.
package com.filenet.api.constants;

public enum PrincipalSearchAttribute {
	DISPLAY_NAME
}
