/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers.
 */
package com.tibco.tibrv;

/** Receives the messages of a {@link TibrvListener}, on its queue's dispatcher thread. */
public interface TibrvMsgCallback {

	void onMsg(TibrvListener listener, TibrvMsg msg);
}
