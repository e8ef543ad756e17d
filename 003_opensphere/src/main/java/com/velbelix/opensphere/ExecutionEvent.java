package com.velbelix.opensphere;

import java.util.EventObject;

/**
 * Event sent by an executable to its {@link StateListener}s. Type 10 means the execution state changed.
 */
public class ExecutionEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The only type code defined here; the constructor accepts any int without checking it.
	 */
	public static final int STATE_CHANGED = 10;

	private final int type;

	public ExecutionEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
