package com.velbelix.swing.process;

import javax.swing.SwingUtilities;

/**
 * Runs {@link #construct()} on a thread of its own and then {@link #finished()} on the event
 * dispatch thread. Subclasses override construct; {@link #start()} begins the work,
 * {@link #interrupt()} interrupts the worker thread.
 */
public abstract class SwingWorker {

	private Thread thread;

	/** The work to do off the event dispatch thread. */
	public abstract Object construct();

	/** Called on the event dispatch thread after construct has returned. */
	public void finished() {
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
					// If construct throws, the thread is still cleared, but finished is not
					// called.
					construct();
				} finally {
					// From here on, start and interrupt do nothing.
					clearThread();
				}
				SwingUtilities.invokeLater(doFinished);
			}
		};
		// Created here, but run only by start; after construct has ended or after interrupt, start
		// does nothing.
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
}
