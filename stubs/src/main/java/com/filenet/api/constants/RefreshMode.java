// Stand-in for the FileNet Content Engine API: whether a save refreshes the object.
package com.filenet.api.constants;

public enum RefreshMode {
	REFRESH, NO_REFRESH
}
