// Stand-in for the FileNet Content Engine API: one event class of a subscription.
package com.filenet.api.events;

import com.filenet.api.admin.EventClassDefinition;

public class SubscribedEvent {
	EventClassDefinition eventClass;

	public void set_EventClass(EventClassDefinition eventClass) {
		this.eventClass = eventClass;
	}
}
