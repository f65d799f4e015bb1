package com.ibm.filenet.consecure.eventhandler;

import java.io.Serializable;

/**
 * An event that FileNet's event handler serializes to the connector servlet, or that the adapter
 * raises itself: the event's name and the class, name, path and id of the object it concerns.
 */
public class ConSecureEventObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String eventName;
	private String className;
	private String name;
	private String path;
	private String id;
	private final long creationTime = System.nanoTime();

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public String toString() {
		return "Event Name : " + eventName + " Class Name : " + className + " Name : " + name
				+ " Path : " + path + " Id : " + id;
	}
}
