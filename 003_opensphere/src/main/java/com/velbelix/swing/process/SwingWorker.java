package com.velbelix.swing.process;

import javax.swing.SwingUtilities;

/**
 * Runs {@link #construct()} on a thread of its own and then {@link #finished()} on the event
 * dispatch thread. Subclasses override construct; {@link #start()} begins the work,
 * {@link #interrupt()} interrupts the worker thread and {@link #get()} waits for the result.
 */
public abstract class SwingWorker {

	private Object value;
	private Thread thread;

	/** The work to do off the event dispatch thread; its result is returned by {@link #get()}. */
	public abstract Object construct();

	/** Called on the event dispatch thread after construct has returned. */
	public void finished() {
	}

	protected synchronized Object getValue() {
		return value;
	}

	private synchronized void setValue(Object value) {
		this.value = value;
	}

	private synchronized Thread getThread() {
		return thread;
	}

	private synchronized void clearThread() {
		thread = null;
	}

	public SwingWorker() {
		final Runnable doFinished = new Runnable() {
			public void run() {
				finished();
			}
		};
		Runnable doConstruct = new Runnable() {
			public void run() {
				try {
					setValue(construct());
				} finally {
					clearThread();
				}
				SwingUtilities.invokeLater(doFinished);
			}
		};
		thread = new Thread(doConstruct, getClass().getName());
	}

	/** Starts the worker thread. */
	public void start() {
		Thread t = getThread();
		if (t != null)
			t.start();
	}

	/** Interrupts the worker thread if it is still running. */
	public void interrupt() {
		Thread t = getThread();
		if (t != null)
			t.interrupt();
		clearThread();
	}

	/** Waits for construct to end and returns its result, or null if the wait was interrupted. */
	public Object get() {
		while (true) {
			Thread t = getThread();
			if (t == null)
				return getValue();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}
}
