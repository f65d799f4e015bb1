// Stand-in for the FileNet Content Engine API: the filing of an object in a folder, made when saved.
package com.filenet.api.core;

import com.filenet.api.constants.RefreshMode;

public class DynamicReferentialContainmentRelationship {
	private final Folder folder;
	private final EngineObject containee;

	DynamicReferentialContainmentRelationship(Folder folder, EngineObject containee) {
		this.folder = folder;
		this.containee = containee;
	}

	public void save(RefreshMode mode) {
		EngineObject.add(containee.el, "filedIn", folder.get_PathName());
		containee.save(mode);
	}
}
