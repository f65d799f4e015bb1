// Stand-in for the FileNet Content Engine API: the store's domain, the root element of the store.
package com.filenet.api.core;

import com.filenet.api.collection.ObjectStoreSet;

import org.w3c.dom.Element;

public class Domain extends EngineObject {
	public Domain(Connection con, Element el) {
		super(con, el);
	}

	public ObjectStoreSet get_ObjectStores() {
		ObjectStoreSet set = new ObjectStoreSet();
		for (Element e : children(el, "objectStore"))
			set.add(new ObjectStore(con, e));
		return set;
	}
}
