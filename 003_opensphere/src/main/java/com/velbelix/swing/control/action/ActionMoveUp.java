package com.velbelix.swing.control.action;

/**
 * Preset action: Moves the selected entry up.
 */
@SuppressWarnings("serial")
public class ActionMoveUp extends JLFAbstractAction {

	public ActionMoveUp() {
		// UP glyph, mnemonic 'U'. No key stroke is passed.
		init("Move Up", new GlyphIcon(GlyphIcon.UP), "Move Up", "Moves the selected entry up", 'U', null);
	}
}
