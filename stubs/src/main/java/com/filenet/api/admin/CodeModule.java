// Stand-in for the FileNet Content Engine API: a code module, a document holding the event
// handler's code (only its content type and size are kept).
package com.filenet.api.admin;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.core.Connection;
import com.filenet.api.core.ContentTransfer;
import com.filenet.api.core.Document;

import org.w3c.dom.Element;

public class CodeModule extends Document {
	public CodeModule(Connection con, Element el) {
		super(con, el);
	}

	public void set_ContentElements(ContentElementList contents) {
		for (ContentTransfer ct : contents) {
			Element c = add(el, "content", null);
			c.setAttribute("type", ct.get_ContentType());
			c.setAttribute("size", "" + ct.get_ContentSize());
		}
	}

	public void checkin(AutoClassify autoClassify, CheckinType type) {
	}
}
