package com.velbelix.swing.control;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * A tool bar that also binds the accelerator key of each action added to it, so the key works
 * anywhere in the window that holds the tool bar.
 */
@SuppressWarnings("serial")
public class JAcceleratorToolBar extends JToolBar {

	public JAcceleratorToolBar() {
		setFloatable(false);
	}

	@Override
	public JButton add(Action a) {
		JButton button = super.add(a);
		// The button takes no focus, so clicking it leaves focus where the user was working.
		button.setFocusable(false);
		KeyStroke key = (KeyStroke) a.getValue(Action.ACCELERATOR_KEY);
		if (key != null) {
			// Bound window-wide, with the action object itself as the key in both maps.
			getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, a);
			getActionMap().put(a, a);
		}
		return button;
	}
}
