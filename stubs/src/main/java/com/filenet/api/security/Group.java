// Stand-in for the FileNet Content Engine API: a store group; its name is the grantee name.
package com.filenet.api.security;

import com.filenet.api.core.Connection;
import com.filenet.api.core.EngineObject;

import org.w3c.dom.Element;

public class Group extends EngineObject {
	public Group(Connection con, Element el) {
		super(con, el);
	}
}
