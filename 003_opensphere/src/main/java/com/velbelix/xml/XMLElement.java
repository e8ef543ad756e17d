package com.velbelix.xml;

import java.util.Map;

/**
 * An element of a tag with attributes only: no text, no CDATA section, no child elements.
 */
public class XMLElement implements XMLSupplier {

	private final String tagName;
	private final Map<String, String> attributes;

	/**
	 * The map is kept as given, not copied. Its iteration order is the order XMLWriter writes the
	 * attributes.
	 */
	public XMLElement(String tagName, Map<String, String> attributes) {
		this.tagName = tagName;
		this.attributes = attributes;
	}

	public String getTagName() {
		return tagName;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	/**
	 * With null text, CDATA and dependents, XMLWriter writes this as a self-closed tag, <tag
	 * a="v"/>.
	 */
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
