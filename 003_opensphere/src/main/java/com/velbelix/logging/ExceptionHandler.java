package com.velbelix.logging;

import java.awt.GraphicsEnvironment;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.velbelix.swing.JOptionDialog;

/**
 * Catches what a standalone start-up and its threads throw: {@link #register(StartingPoint)}
 * installs this handler for uncaught exceptions of all threads and then runs the starting point.
 * Each exception is logged and, if wished, shown in an error dialog.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	/** The start-up code of a standalone program. */
	public interface StartingPoint {
		void start() throws Exception;
	}

	private static final Logger log = Logger.getLogger(ExceptionHandler.class.getName());

	private final boolean showDialog;

	/**
	 * @param showDialog whether each exception is also shown in an error dialog
	 */
	public ExceptionHandler(boolean showDialog) {
		this.showDialog = showDialog;
	}

	/** Installs the handler for all threads and runs the starting point, handling what it throws. */
	public void register(StartingPoint startingPoint) {
		// Installed before start so threads the starting point creates are already covered.
		Thread.setDefaultUncaughtExceptionHandler(this);
		try {
			startingPoint.start();
		} catch (Throwable t) {
			// What start throws is caught here, on the calling thread, and never reaches the
			// default handler.
			handle(Thread.currentThread(), t);
		}
	}

	public void uncaughtException(Thread thread, Throwable t) {
		handle(thread, t);
	}

	private void handle(Thread thread, Throwable t) {
		log.log(Level.SEVERE, "Uncaught exception in thread " + thread.getName(), t);
		// In a headless environment no dialog is attempted; only the log entry is written.
		if (showDialog && !GraphicsEnvironment.isHeadless()) {
			try {
				JOptionDialog.showException(t.getClass().getName(), t);
			} catch (Throwable t2) {
				log.log(Level.SEVERE, "Cannot show the exception", t2);
			}
		}
	}
}
