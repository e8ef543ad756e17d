/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers.
 */
package com.tibco.tibrv;

import java.lang.reflect.Array;

/** One field of a {@link TibrvMsg}: name, numeric id, type code and data. */
public class TibrvMsgField {

	public String name;
	public int id;
	public short type;
	public Object data;
	/** number of elements when the data is an array, else 1. */
	public int count;

	public TibrvMsgField() {
		this(null, null, (short) 0, 0);
	}

	public TibrvMsgField(String name, Object data, short type) {
		this(name, data, type, 0);
	}

	public TibrvMsgField(String name, Object data, short type, int id) {
		this.name = name;
		this.data = data;
		this.type = type;
		this.id = id;
		this.count = data != null && data.getClass().isArray() ? Array.getLength(data) : 1;
	}

	@Override
	public String toString() {
		return name + "=" + TibrvMsg.format(data);
	}
}
