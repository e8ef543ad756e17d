/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers.
 */
package com.tibco.tibrv;

/**
 * Listens on a subject (with the wildcards '*' for one element and '>' for all further elements) of a
 * transport's bus; each message is put on the queue and passed to the callback by the queue's dispatcher.
 */
public class TibrvListener {

	private final TibrvQueue queue;
	private final TibrvMsgCallback callback;
	private final TibrvTransport transport;
	private final String subject;
	private volatile boolean valid = true;

	public TibrvListener(TibrvQueue queue, TibrvMsgCallback callback, TibrvTransport transport, String subject,
			Object closure) throws TibrvException {
		if (queue == null || callback == null || transport == null) {
			throw new TibrvException("queue, callback and transport are required");
		}
		if (subject == null || !TibrvBus.isValidSubject(subject, true)) {
			throw new TibrvException("invalid subject: " + subject);
		}
		// The closure is dropped here, unlike Rendezvous, which keeps it for getClosure.
		this.queue = queue;
		this.callback = callback;
		this.transport = transport;
		this.subject = subject;
		transport.getBus().addListener(this);
	}

	void deliver(TibrvMsg msg) {
		if (valid) {
			queue.post(this, msg);
		}
	}

	public TibrvMsgCallback getCallback() {
		return callback;
	}

	public String getSubject() {
		return subject;
	}

	public boolean isValid() {
		return valid;
	}

	public void destroy() {
		valid = false;
		transport.getBus().removeListener(this);
	}
}
