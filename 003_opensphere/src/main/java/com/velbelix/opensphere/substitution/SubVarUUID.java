/*
 * Models a variable that yields a fresh random UUID on every read and ignores any stored value. It
 * reports itself as volatile and not reusable, while still cacheable.
 */
package com.velbelix.opensphere.substitution;

import java.util.UUID;

import org.dom4j.Element;

public class SubVarUUID extends SubVariable<SubVarUUID> {

	private final static String defaultValue = decode("");

	/**
	 * Passes the class's default string to the single-string super constructor, the same one the
	 * name constructor uses.
	 */
	public SubVarUUID() {
		super(defaultValue);
	}

	public SubVarUUID(final String name) {
		super(name);
	}

	public SubVarUUID(final SubVarUUID other) {
		super(other);
	}

	public SubVarUUID(final Element xml) {
		super(xml);
	}

	// stored strings are masked with a repeating five-char XOR key
	private static String decode(final String encoded) {
		final int[] key = { 37, 35, 58, 76, 23 };
		final char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			chars[index] = (char) (chars[index] ^ key[index % 5]);
		}
		return new String(chars).intern();
	}

	@Override
	public boolean isReusable() {
		return false;
	}

	@Override
	public boolean isCacheable() {
		return true;
	}

	@Override
	public SubVarType getType() {
		return SubVarType.UUID;
	}

	@Override
	public boolean isVolatile() {
		return true;
	}

	@Override
	public String getValue() {
		// Produces a type 4 random UUID in the standard 36-character hyphenated form.
		return UUID.randomUUID().toString();
	}
}
