// Stand-in for the FileNet Content Engine API: how a realm search matches the text.
package com.filenet.api.constants;

public enum PrincipalSearchType {
	EXACT
}
