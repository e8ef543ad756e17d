/*
 * One name/value pair of a program, written as a parameter element whose name and value attributes
 * come from the two public fields. It has no text, CDATA or child elements, so those methods
 * return null.
 */
package com.velbelix.opensphere;

import com.velbelix.xml.XMLSupplier;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A named value of a program, saved as one element of the program's element.
 */
public class Parameter implements XMLSupplier, Serializable {
	private static final long serialVersionUID = 1L;

	static final String TAG = "parameter";
	static final String ATT_NAME = "name";
	static final String ATT_VALUE = "value";

	public String name;
	public String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getTagName() {
		return TAG;
	}

	/**
	 * A new map is built on each call, so the next write sees the current field values.
	 */
	public Map<String, String> getAttributes() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(ATT_NAME, name);
		map.put(ATT_VALUE, value);
		return map;
	}

	public String getText() {
		return null;
	}

	public String getCData() {
		return null;
	}

	public XMLSupplier[] getDependents() {
		return null;
	}
}
