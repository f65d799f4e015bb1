/*
 * Holds one property's name with its new and old values as plain strings, so a property change
 * event can carry it when serialized. toString prints all three for logging.
 */
package com.ibm.filenet.consecure.eventhandler;

import java.io.Serializable;

/**
 * One changed property; the values are comma-separated where the property holds a list.
 */
public class ConSecureProperty implements Serializable {

	/**
	 * Fixed at 1, so both ends of the serialized event must keep a compatible field layout for
	 * deserialization to succeed.
	 */
	private static final long serialVersionUID = 1L;

	private String propertyName;
	private String currentValue;
	private String previousValue;

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}

	public String getPreviousValue() {
		return previousValue;
	}

	public void setPreviousValue(String previousValue) {
		this.previousValue = previousValue;
	}

	public String toString() {
		return "Property Name : " + propertyName + " Current Value : " + currentValue
				+ " Previous Value : " + previousValue;
	}
}
