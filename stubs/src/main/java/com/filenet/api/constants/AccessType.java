// Stand-in for the FileNet Content Engine API: whether an access entry allows or denies.
package com.filenet.api.constants;

public enum AccessType {
	ALLOW(1), DENY(2);

	private final int value;

	AccessType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
