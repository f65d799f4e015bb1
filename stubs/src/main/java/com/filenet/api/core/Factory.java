// Stand-in for the FileNet Content Engine API: fetches objects from the connection's XML store and
// makes new ones, which join the store when saved.
package com.filenet.api.core;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.SubscribedEventList;
import com.filenet.api.constants.GuidConstants;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.property.PropertyFilter;
import com.filenet.api.util.Id;
import com.filenet.api.util.UserContext;

import java.util.UUID;
import java.util.function.BiFunction;

import javax.security.auth.Subject;

import org.w3c.dom.Element;

public class Factory {
	private static <T extends EngineObject> T create(com.filenet.api.core.ObjectStore os, String tag, String cls,
			BiFunction<com.filenet.api.core.Connection, Element, T> make) {
		Element e = os.el.getOwnerDocument().createElement(tag);
		e.setAttribute("id", "{" + UUID.randomUUID().toString().toUpperCase() + "}");
		e.setAttribute("class", cls);
		T o = make.apply(os.con, e);
		o.home = os.el;
		return o;
	}

	public static class Connection {
		/**
		 * The URL is ignored: the store comes from the filenet.store system property, unlike
		 * FileNet, which connects to the given URI.
		 */
		public static com.filenet.api.core.Connection getConnection(String url) {
			return new com.filenet.api.core.Connection(System.getProperty("filenet.store"));
		}
	}

	public static class Domain {
		// Needs the thread's current subject to name a store user with that password.
		public static com.filenet.api.core.Domain fetchInstance(com.filenet.api.core.Connection con, String name, PropertyFilter filter) {
			Subject s = UserContext.get().getSubject();
			String[] c = s == null ? null : (String[]) s.getPrivateCredentials().iterator().next();
			if (c == null || EngineObject.children(con.root, "user").stream().noneMatch(
					u -> u.getAttribute("name").equalsIgnoreCase(c[0]) && u.getAttribute("password").equals(c[1])))
				throw new EngineRuntimeException("E_NOT_AUTHENTICATED: wrong user name or password");
			if (name != null && !name.equals(con.root.getAttribute("name")))
				throw new EngineRuntimeException("E_OBJECT_NOT_FOUND: domain " + name);
			return new com.filenet.api.core.Domain(con, con.root);
		}
	}

	public static class EntireNetwork {
		public static com.filenet.api.core.EntireNetwork fetchInstance(com.filenet.api.core.Connection con, PropertyFilter filter) {
			return new com.filenet.api.core.EntireNetwork(con, con.root);
		}
	}

	public static class Folder {
		public static com.filenet.api.core.Folder fetchInstance(com.filenet.api.core.ObjectStore os, String path, PropertyFilter filter) {
			com.filenet.api.core.Folder f = new com.filenet.api.core.Folder(os.con, EngineObject.find(os.el, "folder", "path", path));
			f.filter = filter;
			return f;
		}

		/**
		 * This looks the folder up at once and throws if the path is not found, unlike FileNet's
		 * getInstance, which makes no round trip and fails only on later use.
		 */
		public static com.filenet.api.core.Folder getInstance(com.filenet.api.core.ObjectStore os, String cls, String path) {
			return fetchInstance(os, path, null);
		}
	}

	public static class Document {
		public static com.filenet.api.core.Document fetchInstance(com.filenet.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			com.filenet.api.core.Document d = new com.filenet.api.core.Document(os.con, EngineObject.find(os.el, "document", "id", id.toString()));
			d.filter = filter;
			return d;
		}

		public static com.filenet.api.core.Document fetchInstance(com.filenet.api.core.ObjectStore os, String id, PropertyFilter filter) {
			return fetchInstance(os, new Id(id), filter);
		}
	}

	public static class CodeModule {
		public static com.filenet.api.admin.CodeModule createInstance(com.filenet.api.core.ObjectStore os, String cls) {
			return create(os, "document", cls, com.filenet.api.admin.CodeModule::new);
		}
	}

	public static class EventAction {
		public static com.filenet.api.events.EventAction createInstance(com.filenet.api.core.ObjectStore os, String cls) {
			return create(os, "eventAction", cls == null ? "EventAction" : cls, com.filenet.api.events.EventAction::new);
		}
	}

	public static class ClassSubscription {
		public static com.filenet.api.events.ClassSubscription createInstance(com.filenet.api.core.ObjectStore os, String cls) {
			return create(os, "subscription", cls == null ? "ClassSubscription" : cls, com.filenet.api.events.ClassSubscription::new);
		}
	}

	public static class SubscribedEvent {
		public static com.filenet.api.events.SubscribedEvent createInstance() {
			return new com.filenet.api.events.SubscribedEvent();
		}

		public static SubscribedEventList createList() {
			return new SubscribedEventList();
		}
	}

	public static class ContentTransfer {
		public static com.filenet.api.core.ContentTransfer createInstance() {
			return new com.filenet.api.core.ContentTransfer();
		}

		public static ContentElementList createList() {
			return new ContentElementList();
		}
	}

	public static class ClassDefinition {
		/**
		 * The store and filter are ignored and any name succeeds, unlike FileNet, where fetching
		 * an unknown class throws.
		 */
		public static com.filenet.api.admin.ClassDefinition fetchInstance(com.filenet.api.core.ObjectStore os, String name, PropertyFilter filter) {
			return new com.filenet.api.admin.ClassDefinition(name);
		}
	}

	public static class DocumentClassDefinition {
		public static com.filenet.api.admin.DocumentClassDefinition fetchInstance(com.filenet.api.core.ObjectStore os, String name, PropertyFilter filter) {
			return new com.filenet.api.admin.DocumentClassDefinition(name);
		}
	}

	public static class EventClassDefinition {
		// Known event classes are named; any other id stands for itself.
		public static com.filenet.api.admin.EventClassDefinition getInstance(com.filenet.api.core.ObjectStore os, Id id) {
			return new com.filenet.api.admin.EventClassDefinition(id.equals(GuidConstants.Class_UpdateEvent) ? "UpdateEvent"
					: id.equals(GuidConstants.Class_CreationEvent) ? "CreationEvent"
					: id.equals(GuidConstants.Class_DeletionEvent) ? "DeletionEvent" : id.toString());
		}
	}

	public static class AccessPermission {
		public static com.filenet.api.security.AccessPermission createInstance() {
			return new com.filenet.api.security.AccessPermission(0);
		}
	}
}
