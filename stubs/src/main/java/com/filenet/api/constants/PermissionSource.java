// Stand-in for the FileNet Content Engine API: where an access entry comes from; 0 is a direct
// entry, other values are kept as the store holds them.
package com.filenet.api.constants;

public final class PermissionSource {
	private final int value;

	public PermissionSource(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
