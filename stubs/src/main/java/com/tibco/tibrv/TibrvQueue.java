/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers.
 */
package com.tibco.tibrv;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Holds the messages received by its listeners until a dispatcher hands them to their callbacks. */
public class TibrvQueue {

	static final class Event {
		final TibrvListener listener;
		final TibrvMsg msg;

		Event(TibrvListener listener, TibrvMsg msg) {
			this.listener = listener;
			this.msg = msg;
		}
	}

	private final LinkedBlockingQueue<Event> events = new LinkedBlockingQueue<Event>();
	private volatile boolean valid = true;

	public TibrvQueue() throws TibrvException {
	}

	void post(TibrvListener listener, TibrvMsg msg) {
		if (valid) {
			events.add(new Event(listener, msg));
		}
	}

	/** Hands the next message to its callback, waiting up to the timeout in seconds (negative: forever). */
	public boolean timedDispatch(double timeout) throws TibrvException, InterruptedException {
		if (!valid) {
			throw new TibrvException("queue destroyed");
		}
		Event event = timeout < 0 ? events.take() : events.poll((long) (timeout * 1000), TimeUnit.MILLISECONDS);
		if (event == null || !valid) {
			return false;
		}
		if (event.listener.isValid()) {
			event.listener.getCallback().onMsg(event.listener, event.msg);
		}
		return true;
	}

	public boolean isValid() {
		return valid;
	}

	public void destroy() {
		valid = false;
		events.clear();
	}
}
