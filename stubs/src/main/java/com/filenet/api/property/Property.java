// Stand-in for the FileNet Content Engine API: a named property value; object-valued properties
// are of this class, strings, string lists and ids of the subclasses in apiimpl.property.
package com.filenet.api.property;

import com.filenet.api.collection.StringList;
import com.filenet.api.util.Id;

public class Property {
	private final String name;
	private final Object value;

	public Property(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getPropertyName() {
		return name;
	}

	public String getStringValue() {
		return (String) value;
	}

	public StringList getStringListValue() {
		return (StringList) value;
	}

	public Id getIdValue() {
		return (Id) value;
	}

	public Object getObjectValue() {
		return value;
	}
}
