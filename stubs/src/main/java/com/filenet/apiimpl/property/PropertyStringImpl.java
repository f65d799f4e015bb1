// Stand-in for the FileNet Content Engine API: a property holding a string (callers tell property kinds
// apart by class name).
package com.filenet.apiimpl.property;

import com.filenet.api.property.Property;

public class PropertyStringImpl extends Property {
	public PropertyStringImpl(String name, Object value) {
		super(name, value);
	}
}
