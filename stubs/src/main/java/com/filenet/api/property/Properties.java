// Stand-in for the FileNet Content Engine API: the fetched properties of an object.
package com.filenet.api.property;

import com.filenet.api.exception.EngineRuntimeException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class Properties {
	private final List<Property> properties = new ArrayList<>();
	private final BiConsumer<String, String> put;

	public Properties(List<Property> all, PropertyFilter filter, BiConsumer<String, String> put) {
		for (Property p : all)
			if (filter == null || (filter.included.isEmpty() || filter.included.contains(p.getPropertyName()))
					&& !filter.excluded.contains(p.getPropertyName()))
				properties.add(p);
		this.put = put;
	}

	public Property[] toArray() {
		return properties.toArray(new Property[0]);
	}

	public int size() {
		return properties.size();
	}

	public String getStringValue(String name) {
		for (Property p : properties)
			if (p.getPropertyName().equals(name))
				return p.getStringValue();
		throw new EngineRuntimeException("E_PROPERTY_NOT_FETCHED: " + name);
	}

	/**
	 * The stub hands the name and value to the constructor's callback and leaves this list
	 * unchanged, unlike FileNet, where getStringValue reads back a put value.
	 */
	public void putValue(String name, String value) {
		put.accept(name, value);
	}
}
