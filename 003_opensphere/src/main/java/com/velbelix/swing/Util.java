package com.velbelix.swing;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;

import javax.swing.JDialog;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Swing helpers.
 */
public class Util {

	private Util() {
	}

	/** The dialog the component lies in (the component itself if it is one), or null. */
	public static JDialog getDialog(Component c) {
		if (c instanceof JDialog)
			return (JDialog) c;
		// Null when the component is not inside any JDialog.
		return (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, c);
	}

	/**
	 * Shows or removes the wait cursor over the window of the component. While busy, the window's
	 * glass pane is shown, so it takes the mouse clicks.
	 */
	public static void setBusy(Component c, boolean busy) {
		Component root = c == null ? null : SwingUtilities.getRoot(c);
		if (root instanceof RootPaneContainer) {
			Component glassPane = ((RootPaneContainer) root).getGlassPane();
			glassPane.setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
			// A glass pane with no mouse listener lets clicks pass to the components below. One
			// empty listener, added once, makes it take them.
			if (busy && glassPane.getMouseListeners().length == 0)
				glassPane.addMouseListener(new MouseAdapter() {
				});
			glassPane.setVisible(busy);
		} else if (root != null) {
			root.setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
		}
	}
}
