// Stand-in for the FileNet Content Engine API: how filing treats a taken name.
package com.filenet.api.constants;

public enum AutoUniqueName {
	AUTO_UNIQUE
}
