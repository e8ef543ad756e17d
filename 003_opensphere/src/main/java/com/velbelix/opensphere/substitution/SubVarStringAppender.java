/*
 * Models a growing text variable: each read returns the current text and then appends the suffix,
 * so successive reads get longer. The starting text comes from the constructor or setValue, and
 * both turn null into an empty string. The suffix comes from an XML attribute, a copy or
 * setSuffix, and getAttributes adds it to the attribute map.
 */
package com.velbelix.opensphere.substitution;

import java.util.Map;

import org.dom4j.Element;

public class SubVarStringAppender extends SubVariable<SubVarStringAppender> {

	/**
	 * Null after the name-only constructors until setSuffix runs.
	 */
	private String suffix;

	private final static String[] decodedStrings = new String[] { decode(""), decode("") };
	
	public SubVarStringAppender(final String name) {
		super(name);
	}

	public SubVarStringAppender(final String name, final String value) {
		super(name, value == null ? "" : value );
	}

	public SubVarStringAppender(final Element xml) {
		super(xml);
		suffix = xml.attributeValue(decodedStrings[1]);
	}

	public SubVarStringAppender(final SubVarStringAppender other) {
		super(other);
		suffix = other.suffix;
	}

	// stored strings are masked with a repeating five-char XOR key
	private static String decode(final String encoded) {
		final int[] key = { 46, 62, 29, 121, 75 };
		final char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			chars[index] = (char) (chars[index] ^ key[index % 5]);
		}
		return new String(chars).intern();
	}
	
	@Override
	public void setValue(final String value) {
		this.value = value == null ? "" : value;
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

	@Override
	public SubVarType getType() {
		return SubVarType.StringAppender;
	}

	@Override
	public boolean isAccumulating() {
		return true;
	}

	@Override
	public boolean isVolatile() {
		return true;
	}

	@Override
	public String getValue() {
		final String newValue = resolved == null ? value : resolved;
		// Example: with value "a" and suffix "-", the first read returns "a" and leaves "a-", and
		// the second returns "a-" and leaves "a--".
		resolved = newValue;
		// advance
		resolved += suffix;
		return newValue;
	}

	@Override
	public boolean isPersistent() {
		return true;
	}

	@Override
	public Map<String, String> getAttributes() {
		final Map<String, String> attributes = super.getAttributes();
		attributes.put(decodedStrings[0], suffix);
		return attributes;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(final String suffix) {
		this.suffix = suffix;
	}
}
