// Stand-in for the FileNet Content Engine API: the order of realm search results.
package com.filenet.api.constants;

public enum PrincipalSearchSortType {
	NONE
}
