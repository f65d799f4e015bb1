// Stand-in for the FileNet Content Engine API: a property holding a string list (callers tell property kinds
// apart by class name).
package com.filenet.apiimpl.property;

import com.filenet.api.property.Property;

public class PropertyStringListImpl extends Property {
	public PropertyStringListImpl(String name, Object value) {
		super(name, value);
	}
}
