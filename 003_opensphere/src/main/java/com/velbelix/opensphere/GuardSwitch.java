package com.velbelix.opensphere;

/**
 * Switch read by the messaging programs; behaviour changes only when it is non-zero. Nothing sets it.
 */
public final class GuardSwitch {

	/**
	 * Public, static and mutable; any class may read or change it without synchronization.
	 */
	public static int value = 0;

	private GuardSwitch() {
	}
}
