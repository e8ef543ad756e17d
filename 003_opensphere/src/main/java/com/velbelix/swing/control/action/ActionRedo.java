package com.velbelix.swing.control.action;

import javax.swing.KeyStroke;

/**
 * Preset action: Redoes the last undone change.
 */
@SuppressWarnings("serial")
public class ActionRedo extends JLFAbstractAction {

	public ActionRedo() {
		// Ctrl+Y is passed as key stroke, with mnemonic 'R'.
		init("Redo", new GlyphIcon(GlyphIcon.REDO), "Redo", "Redoes the last undone change", 'R', KeyStroke.getKeyStroke("ctrl Y"));
	}
}
