package com.velbelix.opensphere.msg.ui;

import java.util.Set;

/**
 * Makes message factories known to the message file readers and choosers
 * (see {@link ClassAvailability#registerFactories(Object, Set)}).
 */
public class MsgFactoryRegistry {

	/**
	 * Holds only the static register method, so it is never instantiated.
	 */
	private MsgFactoryRegistry() {
	}

	public static void register(String homeDir, Set<?> factories) {
		ClassAvailability.registerFactories(homeDir, factories);
	}
}
