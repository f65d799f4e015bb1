package com.ibm.filenet.consecure.eventhandler;

import java.util.HashMap;

/**
 * Properties of an object changed: property name to its ConSecureProperty.
 */
public class ConSecurePropertyChangeEvent extends ConSecureEventObject {

	private static final long serialVersionUID = 1L;

	private HashMap map = new HashMap();

	public HashMap getMap() {
		return map;
	}

	public void setMap(HashMap map) {
		this.map = map;
	}
}
