// Stand-in for the FileNet Content Engine API: a named choice list of string values.
package com.filenet.api.admin;

import com.filenet.api.core.Connection;
import com.filenet.api.core.EngineObject;

import org.w3c.dom.Element;

public class ChoiceList extends EngineObject {
	public ChoiceList(Connection con, Element el) {
		super(con, el);
	}

	public com.filenet.api.collection.ChoiceList get_ChoiceValues() {
		com.filenet.api.collection.ChoiceList list = new com.filenet.api.collection.ChoiceList();
		for (Element v : children(el, "value"))
			list.add(new Choice(v.getTextContent()));
		return list;
	}
}
