// Stand-in for the FileNet Content Engine API: the realm, searched by exact display name among the
// store's users and groups.
package com.filenet.api.security;

import com.filenet.api.collection.GroupSet;
import com.filenet.api.collection.UserSet;
import com.filenet.api.constants.PrincipalSearchAttribute;
import com.filenet.api.constants.PrincipalSearchSortType;
import com.filenet.api.constants.PrincipalSearchType;
import com.filenet.api.core.Connection;
import com.filenet.api.core.EngineObject;
import com.filenet.api.property.PropertyFilter;

import java.util.List;

import org.w3c.dom.Element;

public class Realm extends EngineObject {
	public Realm(Connection con, Element el) {
		super(con, el);
	}

	/**
	 * Only an exact display name matches; findUsers and findGroups ignore the search type,
	 * attribute, sort, page size and filter, unlike FileNet's other search types such as prefix
	 * matching.
	 */
	private List<Element> search(String tag, String text) {
		List<Element> found = children(el, tag);
		found.removeIf(e -> !e.getAttribute("displayName").equals(text));
		return found;
	}

	public UserSet findUsers(String text, PrincipalSearchType type, PrincipalSearchAttribute attribute,
			PrincipalSearchSortType sort, Integer pageSize, PropertyFilter filter) {
		UserSet set = new UserSet();
		for (Element e : search("user", text))
			set.add(new User(con, e));
		return set;
	}

	public GroupSet findGroups(String text, PrincipalSearchType type, PrincipalSearchAttribute attribute,
			PrincipalSearchSortType sort, Integer pageSize, PropertyFilter filter) {
		GroupSet set = new GroupSet();
		for (Element e : search("group", text))
			set.add(new Group(con, e));
		return set;
	}
}
