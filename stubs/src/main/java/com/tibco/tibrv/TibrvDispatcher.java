/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers.
 */
package com.tibco.tibrv;

/** A thread that hands the messages of a queue to their listeners' callbacks until destroyed. */
public class TibrvDispatcher extends Thread {

	private final TibrvQueue queue;
	private volatile boolean valid = true;

	public TibrvDispatcher(TibrvQueue queue) {
		super("TibrvDispatcher");
		this.queue = queue;
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		while (valid && queue.isValid()) {
			try {
				queue.timedDispatch(0.2);
			} catch (InterruptedException e) {
				break;
			} catch (TibrvException e) {
				break;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public void destroy() {
		valid = false;
		interrupt();
	}
}
