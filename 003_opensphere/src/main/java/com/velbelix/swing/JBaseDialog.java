package com.velbelix.swing;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JDialog;

/**
 * Base of the library's dialogs: a JDialog that can center itself on the screen, fill the usable
 * screen area, and pull itself back inside the screen bounds.
 */
@SuppressWarnings("serial")
public class JBaseDialog extends JDialog {

	public JBaseDialog(String title, boolean modal) {
		this((Frame) null, title, modal);
	}

	public JBaseDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public JBaseDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/**
	 * The part of the screen not covered by task bars.
	 */
	protected Rectangle getScreenArea() {
		GraphicsConfiguration gc = getGraphicsConfiguration();
		// Falls back to the default screen when the dialog has no graphics configuration yet.
		if (gc == null)
			gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		Rectangle bounds = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		// A 1920x1080 screen with a 40-pixel task bar at the bottom gives (0, 0, 1920, 1040).
		return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
				bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
	}

	/**
	 * Places the dialog in the middle of the screen.
	 */
	public void centerDialog() {
		Rectangle screen = getScreenArea();
		Dimension size = getSize();
		// A dialog larger than the screen keeps its top-left corner at the screen's corner.
		setLocation(screen.x + Math.max(0, (screen.width - size.width) / 2),
				screen.y + Math.max(0, (screen.height - size.height) / 2));
	}

	/**
	 * Makes the dialog cover the usable screen area.
	 */
	public void maximize() {
		setBounds(getScreenArea());
	}

	public void setInsideScreen() {
		setInsideScreen(0);
	}

	/**
	 * Shrinks and moves the dialog so that it lies inside the screen, keeping the given margin to
	 * each screen edge.
	 */
	public void setInsideScreen(int margin) {
		Rectangle screen = getScreenArea();
		// A negative grow shrinks each side: margin 10 turns (0, 0, 1920, 1040) into (10, 10,
		// 1900, 1020).
		screen.grow(-margin, -margin);
		Rectangle r = getBounds();
		// Size is cut first so that the position clamp below always has room.
		r.width = Math.min(r.width, screen.width);
		r.height = Math.min(r.height, screen.height);
		// Pulled left until the right edge fits, but never past the left edge.
		r.x = Math.max(screen.x, Math.min(r.x, screen.x + screen.width - r.width));
		r.y = Math.max(screen.y, Math.min(r.y, screen.y + screen.height - r.height));
		setBounds(r);
	}
}
