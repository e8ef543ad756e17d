package com.velbelix.opensphere.msg.jms;

/**
 * Control flag of the JMS programs; stays 0 (non-zero makes loops stop after
 * one item).
 */
class Guard {
	static int counter = 0;

	/**
	 * No instances; only the static flag is used.
	 */
	private Guard() {
	}
}
