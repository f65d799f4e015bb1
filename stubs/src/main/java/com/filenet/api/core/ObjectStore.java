// Stand-in for the FileNet Content Engine API: an object store of the XML file store.
package com.filenet.api.core;

import com.filenet.api.admin.ChoiceList;
import com.filenet.api.collection.ChoiceListSet;
import com.filenet.api.collection.SubscriptionSet;
import com.filenet.api.events.Subscription;

import org.w3c.dom.Element;

public class ObjectStore extends EngineObject {
	public ObjectStore(Connection con, Element el) {
		super(con, el);
	}

	public String get_DisplayName() {
		return el.getAttribute("displayName");
	}

	public ChoiceListSet get_ChoiceLists() {
		ChoiceListSet set = new ChoiceListSet();
		for (Element e : children(el, "choiceList"))
			set.add(new ChoiceList(con, e));
		return set;
	}

	/**
	 * Each one is wrapped as a plain Subscription, unlike FileNet, which returns each in its own
	 * class, such as ClassSubscription.
	 */
	public SubscriptionSet get_Subscriptions() {
		SubscriptionSet set = new SubscriptionSet();
		for (Element e : children(el, "subscription"))
			set.add(new Subscription(con, e));
		return set;
	}
}
