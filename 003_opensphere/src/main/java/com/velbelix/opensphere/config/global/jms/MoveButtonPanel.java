package com.velbelix.opensphere.config.global.jms;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Two buttons one above the other (move right/left, move up/down) between
 * or beside the property tables.
 */
public class MoveButtonPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public MoveButtonPanel(Action first, Action second) {
		super(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		// A fixed column and a relative row put the second button below the first.
		c.gridx = 0;
		c.insets = new Insets(2, 4, 2, 4);
		JButton b1 = new JButton(first);
		JButton b2 = new JButton(second);
		// An action with an icon shows only the icon; one without an icon keeps its name as text.
		if (first.getValue(Action.SMALL_ICON) != null)
			b1.setText(null);
		if (second.getValue(Action.SMALL_ICON) != null)
			b2.setText(null);
		add(b1, c);
		add(b2, c);
	}
}
