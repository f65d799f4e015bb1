// Stand-in for the FileNet Content Engine API: a store user; its name is the grantee name.
package com.filenet.api.security;

import com.filenet.api.core.Connection;
import com.filenet.api.core.EngineObject;

import org.w3c.dom.Element;

public class User extends EngineObject {
	public User(Connection con, Element el) {
		super(con, el);
	}
}
