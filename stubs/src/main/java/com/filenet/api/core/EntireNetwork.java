// Stand-in for the FileNet Content Engine API: the network, whose realm is the store's users and
// groups.
package com.filenet.api.core;

import com.filenet.api.security.Realm;

import org.w3c.dom.Element;

public class EntireNetwork extends EngineObject {
	public EntireNetwork(Connection con, Element el) {
		super(con, el);
	}

	public Realm get_MyRealm() {
		return new Realm(con, el);
	}
}
