package com.velbelix.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Static dialogs: an error dialog showing a message with the exception's stack trace, a plain
 * message, and a chooser that lets the user pick one object of a list.
 */
public class JOptionDialog {

	private JOptionDialog() {
	}

	public static void showException(String title, Throwable t) {
		showException(null, title, null, t);
	}

	public static void showException(Component parent, String title, Throwable t) {
		showException(parent, title, null, t);
	}

	public static void showException(String title, String message, Throwable t) {
		showException(null, title, message, t);
	}

	/**
	 * Shows the message (or, without one, the exception's own message) above the stack trace.
	 * Without a display the text goes to System.err.
	 */
	public static void showException(final Component parent, final String title, String message, Throwable t) {
		StringWriter sw = new StringWriter();
		if (t != null)
			t.printStackTrace(new PrintWriter(sw));
		// Empty when t is null. The trace area is then left out.
		final String trace = sw.toString();
		if (message == null && t != null)
			message = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
		final String msg = message == null ? "" : message;

		// No dialog can be built without a display, so everything goes to the error stream
		// instead.
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(title + ": " + msg);
			System.err.print(trace);
			return;
		}
		// Waits for the dialog, so from any thread the call returns only after the user closes it.
		runOnEdt(new Runnable() {
			public void run() {
				JPanel panel = new JPanel(new BorderLayout(0, 8));
				JTextArea taMsg = new JTextArea(msg);
				taMsg.setEditable(false);
				taMsg.setOpaque(false);
				taMsg.setLineWrap(true);
				taMsg.setWrapStyleWord(true);
				taMsg.setColumns(50);
				panel.add(taMsg, BorderLayout.NORTH);
				if (trace.length() > 0) {
					JTextArea taTrace = new JTextArea(trace);
					taTrace.setEditable(false);
					// Keeps the scroll pane at the top of the trace rather than its end.
					taTrace.setCaretPosition(0);
					JScrollPane sp = new JScrollPane(taTrace);
					sp.setPreferredSize(new Dimension(600, 250));
					panel.add(sp, BorderLayout.CENTER);
				}
				JOptionPane.showMessageDialog(parent, panel, title, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	public static void showMessage(final String title, final String message) {
		if (GraphicsEnvironment.isHeadless()) {
			System.out.println(title + ": " + message);
			return;
		}
		runOnEdt(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

	/**
	 * Lets the user choose one of the items from a list of the given size. A double click chooses
	 * at once.
	 *
	 * @return the chosen item, or null when the dialog was cancelled or nothing was selected
	 */
	public static Object showObjectChooser(Component parent, String title, Object[] items, int width, int height) {
		final JList<Object> list = new JList<Object>(items);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The title-only constructor makes a modal dialog, so setVisible(true) below blocks until
		// it is closed.
		final JOkCancelDialog dialog = new JOkCancelDialog(title);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click counts only with a selection. It goes through the OK path so
				// wasClosedWith() reports OK.
				if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0)
					dialog.butOkActionPerformed(null);
			}
		});
		dialog.getCustomPanel().add(new JScrollPane(list), BorderLayout.CENTER);
		dialog.setSize(width, height);
		if (parent != null)
			dialog.setLocationRelativeTo(parent);
		else
			dialog.centerDialog();
		dialog.setVisible(true);
		// Disposing leaves the list's selection intact, so it can still be read below.
		dialog.dispose();
		// Cancel, Escape and the close box all give null.
		if (dialog.wasClosedWith() != JOkCancelDialog.BUT_OK)
			return null;
		return list.getSelectedValue();
	}

	private static void runOnEdt(Runnable r) {
		// invokeAndWait must not be called on the event thread, so the task runs directly there.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e) {
			// Restores the interrupt flag. The dialog may not have been shown.
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			// Failures inside the task are printed, never passed on to the caller.
			e.getCause().printStackTrace();
		}
	}
}
