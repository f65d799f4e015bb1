// Stand-in for the FileNet Content Engine API: one string value of a choice list.
package com.filenet.api.admin;

public class Choice {
	private final String value;

	public Choice(String value) {
		this.value = value;
	}

	public String get_ChoiceStringValue() {
		return value;
	}
}
