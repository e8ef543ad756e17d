/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers.
 */
package com.tibco.tibrv;

/** Opens the Rendezvous machinery of this program. */
public final class Tibrv {

	private static boolean valid;

	private Tibrv() {
	}

	/** Opens the machinery; the implementation argument is accepted as given. */
	public static synchronized void open(int implementation) throws TibrvException {
		// Loads nothing and never throws, unlike Rendezvous.
		valid = true;
	}

	public static synchronized boolean isValid() {
		return valid;
	}
}
