package com.velbelix.swing.control.action;

/**
 * Preset action: Moves the selected entry down.
 */
@SuppressWarnings("serial")
public class ActionMoveDown extends JLFAbstractAction {

	public ActionMoveDown() {
		// DOWN glyph, mnemonic 'D'. No key stroke is passed.
		init("Move Down", new GlyphIcon(GlyphIcon.DOWN), "Move Down", "Moves the selected entry down", 'D', null);
	}
}
