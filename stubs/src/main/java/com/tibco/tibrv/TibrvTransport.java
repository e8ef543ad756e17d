/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers.
 */
package com.tibco.tibrv;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Sends messages on a bus; base of the Rendezvous daemon and certified transports. */
public abstract class TibrvTransport {

	private static final AtomicLong inboxCount = new AtomicLong();

	private volatile boolean destroyed;

	abstract TibrvBus getBus();

	/** Sends the message to the listeners of its send subject. */
	public void send(TibrvMsg msg) throws TibrvException {
		if (destroyed) {
			throw new TibrvException("transport destroyed");
		}
		if (msg == null || msg.getSendSubject() == null) {
			throw new TibrvException("message without send subject");
		}
		if (!TibrvBus.isValidSubject(msg.getSendSubject(), false)) {
			throw new TibrvException("send subject has wildcards: " + msg.getSendSubject());
		}
		getBus().publish(msg);
	}

	/** Sends a reply to the reply subject of the request. */
	public void sendReply(TibrvMsg reply, TibrvMsg request) throws TibrvException {
		if (request == null || request.getReplySubject() == null) {
			throw new TibrvException("request without reply subject");
		}
		reply.setSendSubject(request.getReplySubject());
		send(reply);
	}

	/** Sends the request and waits up to the timeout in seconds for its reply; null if none came. */
	public TibrvMsg sendRequest(TibrvMsg request, double timeout) throws TibrvException {
		final LinkedBlockingQueue<TibrvMsg> replies = new LinkedBlockingQueue<TibrvMsg>();
		TibrvQueue queue = new TibrvQueue();
		TibrvListener inbox = new TibrvListener(queue, new TibrvMsgCallback() {
			@Override
			public void onMsg(TibrvListener listener, TibrvMsg msg) {
				replies.offer(msg);
			}
		}, this, createInbox(), null);
		TibrvDispatcher dispatcher = new TibrvDispatcher(queue);
		try {
			request.setReplySubject(inbox.getSubject());
			send(request);
			return replies.poll((long) (timeout * 1000), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new TibrvException("request interrupted", e);
		} finally {
			inbox.destroy();
			dispatcher.destroy();
			queue.destroy();
		}
	}

	/** Releases the transport: it sends no more. */
	public void destroy() {
		destroyed = true;
	}

	/** A subject unique to this program, for replies. */
	public String createInbox() throws TibrvException {
		return "_INBOX." + ProcessHandle.current().pid() + "." + inboxCount.incrementAndGet();
	}
}
