package com.velbelix.swing.control;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A small square icon button of fixed size, as used in tool bars.
 */
@SuppressWarnings("serial")
public class JToolBarButton extends JButton {

	/**
	 * Public and not final, so a change affects only buttons created afterwards.
	 */
	public static int BUT_WIDTH = 24;
	public static int BUT_HEIGHT = 24;

	public JToolBarButton(Icon icon) {
		super(icon);
		setMargin(new Insets(1, 1, 1, 1));
		setFocusPainted(false);
		// The same size is set as preferred, minimum and maximum, so layouts cannot stretch the
		// button.
		Dimension size = new Dimension(BUT_WIDTH, BUT_HEIGHT);
		setPreferredSize(size);
		setMinimumSize(size);
		setMaximumSize(size);
	}
}
