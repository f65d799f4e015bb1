// Stand-in for the FileNet Content Engine API: a document, named by its DocumentTitle and filed in
// folders by path.
package com.filenet.api.core;

import com.filenet.api.collection.FolderSet;

import org.w3c.dom.Element;

public class Document extends EngineObject {
	public Document(Connection con, Element el) {
		super(con, el);
	}

	@Override
	public String get_Name() {
		String title = value("string", "DocumentTitle");
		return title == null ? "" : title;
	}

	public FolderSet get_FoldersFiledIn() {
		FolderSet set = new FolderSet();
		for (Element f : children(el, "filedIn"))
			set.add(new Folder(con, find(scope(), "folder", "path", f.getTextContent())));
		return set;
	}
}
