package com.velbelix.swing.control.action;

/**
 * Preset action: Moves the selected entry to the right.
 */
@SuppressWarnings("serial")
public class ActionMoveRight extends JLFAbstractAction {

	public ActionMoveRight() {
		// The RIGHT glyph is shared with Navigate Next. No key stroke.
		init("Move Right", new GlyphIcon(GlyphIcon.RIGHT), "Move Right", "Moves the selected entry to the right", 'R', null);
	}
}
