package com.velbelix.xml;

import java.util.Map;

/**
 * An object that can be written out as one XML element by {@link XMLWriter}: its tag name,
 * attributes, text or CDATA content and the dependent objects written as child elements. Any of
 * the content methods may return null.
 */
public interface XMLSupplier {

	String getTagName();

	/**
	 * Raw map: XMLWriter writes the toString of each key and value and skips entries where either
	 * is null.
	 */
	@SuppressWarnings("rawtypes")
	Map getAttributes();

	String getText();

	String getCData();

	/**
	 * Null entries in the array are skipped.
	 */
	XMLSupplier[] getDependents();
}
