// Stand-in for the FileNet Content Engine API: an event action, the handler class run by
// subscriptions and the code module holding it.
package com.filenet.api.events;

import com.filenet.api.admin.CodeModule;
import com.filenet.api.core.Connection;
import com.filenet.api.core.EngineObject;

import org.w3c.dom.Element;

public class EventAction extends EngineObject {
	public EventAction(Connection con, Element el) {
		super(con, el);
	}

	public void set_ProgId(String progId) {
		setValue("string", "ProgId", progId);
	}

	public void set_DisplayName(String name) {
		el.setAttribute("name", name);
	}

	public void set_CodeModule(CodeModule module) {
		setValue("ref", "CodeModule", module.get_Id().toString());
	}

	public CodeModule get_CodeModule() {
		return new CodeModule(con, ref("CodeModule"));
	}
}
