// Stand-in for the FileNet Content Engine API: a property holding an id (callers tell property kinds
// apart by class name).
package com.filenet.apiimpl.property;

import com.filenet.api.property.Property;

public class PropertyIdImpl extends Property {
	public PropertyIdImpl(String name, Object value) {
		super(name, value);
	}
}
