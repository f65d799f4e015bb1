// Stand-in for the FileNet Content Engine API: a subscription of an object store, named by its
// display name.
package com.filenet.api.events;

import com.filenet.api.core.Connection;
import com.filenet.api.core.EngineObject;

import org.w3c.dom.Element;

public class Subscription extends EngineObject {
	public Subscription(Connection con, Element el) {
		super(con, el);
	}

	public EventAction get_EventAction() {
		return new EventAction(con, ref("EventAction"));
	}
}
