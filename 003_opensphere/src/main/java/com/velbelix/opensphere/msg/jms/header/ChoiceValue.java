package com.velbelix.opensphere.msg.jms.header;

/**
 * Cell class of a header whose value is chosen from a list (the priority).
 */
public final class ChoiceValue {
	/**
	 * Used only as a cell class for choosing the renderer and editor; it is never instantiated.
	 */
	private ChoiceValue() {
	}
}
