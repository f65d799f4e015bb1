// Stand-in for the FileNet Content Engine API: an object id, kept as "{GUID}" in upper case.
package com.filenet.api.util;

public final class Id {
	private final String id;

	public Id(String id) {
		String s = id.trim().toUpperCase();
		this.id = s.startsWith("{") ? s : "{" + s + "}";
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Id && ((Id) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
