// Stand-in for the FileNet Content Engine API: a class, known by its name.
package com.filenet.api.admin;

public class ClassDefinition {
	private final String name;

	public ClassDefinition(String name) {
		this.name = name;
	}

	public String get_Name() {
		return name;
	}
}
