package com.velbelix.opensphere.msg.jms.header;

/**
 * Cell class of a header holding a time (the message timestamp).
 */
public final class TimestampValue {
	/**
	 * Used only as a cell class for choosing the renderer and editor; it is never instantiated.
	 */
	private TimestampValue() {
	}
}
