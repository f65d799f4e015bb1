// Stand-in for the FileNet Content Engine API: the class description of an object, which names
// the object's class.
package com.filenet.apiimpl.core;

import com.filenet.api.core.Connection;
import com.filenet.api.core.EngineObject;

import org.w3c.dom.Element;

public class ClassDescriptionImpl extends EngineObject {
	public ClassDescriptionImpl(Connection con, Element el) {
		super(con, el);
	}

	@Override
	public String get_Name() {
		return el.getAttribute("class");
	}
}
