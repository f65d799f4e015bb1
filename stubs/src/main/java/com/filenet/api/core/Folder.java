// Stand-in for the FileNet Content Engine API: a folder of an object store, known by its path.
package com.filenet.api.core;

import com.filenet.api.collection.DocumentSet;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.DefineSecurityParentage;

import org.w3c.dom.Element;

public class Folder extends EngineObject {
	public Folder(Connection con, Element el) {
		super(con, el);
	}

	private static String parentPath(String path) {
		int i = path.lastIndexOf('/');
		return path.equals("/") ? null : i == 0 ? "/" : path.substring(0, i);
	}

	public String get_PathName() {
		return el.getAttribute("path");
	}

	public String get_FolderName() {
		return get_PathName().substring(get_PathName().lastIndexOf('/') + 1);
	}

	@Override
	public String get_Name() {
		return get_FolderName();
	}

	public Folder get_Parent() {
		String path = parentPath(get_PathName());
		return path == null ? null : new Folder(con, find(scope(), "folder", "path", path));
	}

	public FolderSet get_SubFolders() {
		FolderSet set = new FolderSet();
		for (Element e : children(scope(), "folder"))
			if (get_PathName().equalsIgnoreCase(parentPath(e.getAttribute("path"))))
				set.add(new Folder(con, e));
		return set;
	}

	public DocumentSet get_ContainedDocuments() {
		DocumentSet set = new DocumentSet();
		for (Element e : children(scope(), "document"))
			for (Element f : children(e, "filedIn"))
				if (f.getTextContent().equalsIgnoreCase(get_PathName()))
					set.add(new Document(con, e));
		return set;
	}

	/**
	 * The unique-name mode, containment name and security parentage are ignored, unlike FileNet,
	 * which uses them for the filing; only the folder path is recorded.
	 */
	public DynamicReferentialContainmentRelationship file(EngineObject containee, AutoUniqueName unique, String name, DefineSecurityParentage parentage) {
		return new DynamicReferentialContainmentRelationship(this, containee);
	}
}
