package com.ibm.filenet.consecure.eventhandler;

import java.util.HashMap;

/**
 * Properties of an object changed: property name to its ConSecureProperty.
 */
public class ConSecurePropertyChangeEvent extends ConSecureEventObject {

	private static final long serialVersionUID = 1L;

	private HashMap<String, ConSecureProperty> map = new HashMap<String, ConSecureProperty>();

	public HashMap<String, ConSecureProperty> getMap() {
		return map;
	}

	public void setMap(HashMap<String, ConSecureProperty> map) {
		this.map = map;
	}
}
