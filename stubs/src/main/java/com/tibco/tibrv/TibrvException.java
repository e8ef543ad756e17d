/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers. Messages are delivered within the
 * program and, through a loopback relay, between programs on this machine (see TibrvRvdTransport).
 */
package com.tibco.tibrv;

/** Error raised by the Rendezvous stand-in. */
public class TibrvException extends Exception {

	private static final long serialVersionUID = 1L;

	public TibrvException(String message) {
		super(message);
	}

	public TibrvException(String message, Throwable cause) {
		super(message, cause);
	}
}
