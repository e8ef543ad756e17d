package com.velbelix.swing.control.action;

import javax.swing.Icon;

/**
 * Toggles a window between maximized and normal size. It shows {@link #ICON_MAXIMIZE} while the
 * window is normal and {@link #ICON_RESTORE_DOWN} while it is maximized; the listener asks
 * {@link #getCurrentIcon()} which of the two to do.
 */
@SuppressWarnings("serial")
public class ActionMaximizeRestore extends JLFAbstractAction {

	/**
	 * The icons are shared constants, so getCurrentIcon() can be compared with them by identity.
	 */
	public static final Icon ICON_MAXIMIZE = new GlyphIcon(GlyphIcon.MAXIMIZE);
	public static final Icon ICON_RESTORE_DOWN = new GlyphIcon(GlyphIcon.RESTORE);

	public ActionMaximizeRestore() {
		setShowMaximize();
	}

	public void setShowMaximize() {
		init("Maximize", ICON_MAXIMIZE, "Maximize", "Maximizes the window", 'x', null);
	}

	/**
	 * Switches state by calling init again with the other texts and icon.
	 */
	public void setShowRestoreDown() {
		init("Restore Down", ICON_RESTORE_DOWN, "Restore Down", "Restores the window to its former size", 'R', null);
	}

	/**
	 * Compare the result with == against ICON_MAXIMIZE or ICON_RESTORE_DOWN.
	 */
	public Icon getCurrentIcon() {
		return (Icon) getValue(SMALL_ICON);
	}
}
