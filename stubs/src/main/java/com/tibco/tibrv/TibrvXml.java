/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers.
 */
package com.tibco.tibrv;

import java.util.Arrays;

/** The data of an XML field (type 47): the document's bytes. */
public class TibrvXml {

	private final byte[] bytes;

	public TibrvXml(byte[] bytes) {
		this.bytes = bytes == null ? new byte[0] : bytes.clone();
	}

	public byte[] getBytes() {
		return bytes.clone();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TibrvXml && Arrays.equals(bytes, ((TibrvXml) o).bytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public String toString() {
		return new String(bytes);
	}
}
