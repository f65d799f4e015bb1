// Stand-in for the FileNet Content Engine API: a subscription to the events of one class; the
// events are recorded by event class name.
package com.filenet.api.events;

import com.filenet.api.admin.ClassDefinition;
import com.filenet.api.collection.SubscribedEventList;
import com.filenet.api.core.Connection;

import org.w3c.dom.Element;

public class ClassSubscription extends Subscription {
	public ClassSubscription(Connection con, Element el) {
		super(con, el);
	}

	public void set_SubscriptionTarget(ClassDefinition target) {
		setValue("string", "SubscriptionTarget", target.get_Name());
	}

	public void set_IncludeSubclassesRequested(Boolean include) {
		setValue("string", "IncludeSubclassesRequested", "" + include);
	}

	public void set_IsSynchronous(Boolean synchronous) {
		setValue("string", "IsSynchronous", "" + synchronous);
	}

	public void set_EventAction(EventAction action) {
		setValue("ref", "EventAction", action.get_Id().toString());
	}

	public void set_DisplayName(String name) {
		el.setAttribute("name", name);
	}

	/**
	 * Each call appends another SubscribedEvents list instead of replacing the value, as setting a
	 * FileNet property would.
	 */
	public void set_SubscribedEvents(SubscribedEventList events) {
		Element list = add(el, "list", null);
		list.setAttribute("name", "SubscribedEvents");
		for (SubscribedEvent e : events)
			add(list, "value", e.eventClass.get_Name());
	}
}
