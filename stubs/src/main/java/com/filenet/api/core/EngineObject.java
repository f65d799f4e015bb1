// Stand-in for the FileNet Content Engine API: base of the stand-in's objects, each a view of one
// element of its connection's XML store.
package com.filenet.api.core;

import com.filenet.api.collection.AccessPermissionList;
import com.filenet.api.collection.StringList;
import com.filenet.api.constants.AccessType;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.property.Properties;
import com.filenet.api.property.Property;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.security.AccessPermission;
import com.filenet.api.util.Id;
import com.filenet.apiimpl.core.ClassDescriptionImpl;
import com.filenet.apiimpl.property.PropertyIdImpl;
import com.filenet.apiimpl.property.PropertyStringImpl;
import com.filenet.apiimpl.property.PropertyStringListImpl;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EngineObject {
	protected final Connection con;
	protected final Element el;
	// the object store element that a new object joins when saved
	Element home;
	PropertyFilter filter;
	private AccessPermissionList permissions;
	private boolean deleted;

	protected EngineObject(Connection con, Element el) {
		this.con = con;
		this.el = el;
	}

	protected static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || n.getNodeName().equals(tag)))
				list.add((Element) n);
		return list;
	}

	// The child of the given tag (any tag for null) whose attribute matches, ignoring case.
	protected static Element find(Element parent, String tag, String attr, String value) {
		for (Element e : children(parent, tag))
			if (e.getAttribute(attr).equalsIgnoreCase(value))
				return e;
		throw new EngineRuntimeException("E_OBJECT_NOT_FOUND: " + (tag == null ? "object" : tag) + " " + value);
	}

	protected static Element add(Element parent, String tag, String text) {
		Element e = parent.getOwnerDocument().createElement(tag);
		e.setTextContent(text);
		parent.appendChild(e);
		return e;
	}

	protected Element scope() {
		return home != null ? home : (Element) el.getParentNode();
	}

	protected String value(String tag, String name) {
		for (Element e : children(el, tag))
			if (e.getAttribute("name").equals(name))
				return e.getTextContent();
		return null;
	}

	protected void setValue(String tag, String name, String text) {
		for (Element e : children(el, tag))
			if (e.getAttribute("name").equals(name)) {
				e.setTextContent(text);
				return;
			}
		add(el, tag, text).setAttribute("name", name);
	}

	// The object of this store that the named reference points to.
	protected Element ref(String name) {
		return find(scope(), null, "id", value("ref", name));
	}

	public String get_Name() {
		return el.getAttribute("name");
	}

	public Id get_Id() {
		return new Id(el.getAttribute("id"));
	}

	/**
	 * This stub only keeps the filter and fetches nothing; getProperties reads the store element
	 * when called, whereas FileNet fetches the values from the server here.
	 */
	public void fetchProperties(PropertyFilter filter) {
		this.filter = filter;
	}

	public void fetchProperties(String[] names) {
		filter = new PropertyFilter();
		filter.addIncludeProperty(0, null, null, String.join(" ", names));
	}

	public Properties getProperties() {
		List<Property> list = new ArrayList<>();
		list.add(new PropertyIdImpl("Id", get_Id()));
		list.add(new PropertyStringImpl("Name", get_Name()));
		if (this instanceof Folder) {
			list.add(new PropertyStringImpl("PathName", ((Folder) this).get_PathName()));
			list.add(new PropertyStringImpl("FolderName", ((Folder) this).get_FolderName()));
		}
		for (Element e : children(el, null)) {
			if (e.getNodeName().equals("string"))
				list.add(new PropertyStringImpl(e.getAttribute("name"), e.getTextContent()));
			else if (e.getNodeName().equals("list")) {
				StringList values = new StringList();
				for (Element v : children(e, "value"))
					values.add(v.getTextContent());
				list.add(new PropertyStringListImpl(e.getAttribute("name"), values));
			}
		}
		list.add(new Property("ClassDescription", new ClassDescriptionImpl(con, el)));
		if (this instanceof Folder)
			list.add(new Property("ContainedDocuments", ((Folder) this).get_ContainedDocuments()));
		return new Properties(list, filter, (name, text) -> setValue("string", name, text));
	}

	public AccessPermissionList get_Permissions() {
		if (permissions == null) {
			permissions = new AccessPermissionList();
			for (Element e : children(el, "permission")) {
				AccessPermission p = new AccessPermission(Integer.parseInt(e.getAttribute("source")));
				p.set_GranteeName(e.getAttribute("grantee"));
				p.set_AccessType(e.getAttribute("type").equals("2") ? AccessType.DENY : AccessType.ALLOW);
				p.set_AccessMask(Integer.valueOf(e.getAttribute("mask")));
				p.set_InheritableDepth(Integer.valueOf(e.getAttribute("depth")));
				permissions.add(p);
			}
		}
		return permissions;
	}

	public void set_Permissions(AccessPermissionList permissions) {
		this.permissions = permissions;
	}

	public void delete() {
		deleted = true;
	}

	/**
	 * The refresh mode is ignored here, so nothing is re-read after a save, unlike FileNet, where
	 * RefreshMode.REFRESH brings back the saved property values.
	 */
	public void save(RefreshMode mode) {
		if (deleted) {
			if (el.getParentNode() != null)
				el.getParentNode().removeChild(el);
		} else {
			if (el.getParentNode() == null)
				home.appendChild(el);
			if (permissions != null) {
				for (Element e : children(el, "permission"))
					el.removeChild(e);
				for (AccessPermission p : permissions) {
					Element e = add(el, "permission", null);
					e.setAttribute("grantee", p.get_GranteeName());
					e.setAttribute("type", "" + p.get_AccessType().getValue());
					e.setAttribute("mask", "" + p.get_AccessMask());
					e.setAttribute("depth", "" + p.get_InheritableDepth());
					e.setAttribute("source", "" + p.get_PermissionSource().getValue());
				}
			}
		}
		con.write();
	}
}
