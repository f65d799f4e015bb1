// Stand-in for the FileNet Content Engine API: an event class, known by its name.
package com.filenet.api.admin;

public class EventClassDefinition extends ClassDefinition {
	public EventClassDefinition(String name) {
		super(name);
	}
}
