/*
 * Shows a one-line status message at the bottom of the window and takes new messages from any
 * thread. It passes each update to the Swing event thread.
 */
package com.velbelix.opensphere;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The status line at the bottom of the main window.
 */
public class StatusBar extends JLabel {
	private static final long serialVersionUID = 1L;

	public StatusBar() {
		super(" ");
		setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
	}

	public void setMessage(final String message) {
		Runnable r = new Runnable() {
			public void run() {
				// A null or empty message becomes a single space, the same text the constructor
				// starts with.
				setText(message == null || message.length() == 0 ? " " : message);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
