package com.velbelix.swing.control.action;

/**
 * Preset action: Moves the selected entry to the left.
 */
@SuppressWarnings("serial")
public class ActionMoveLeft extends JLFAbstractAction {

	public ActionMoveLeft() {
		// The LEFT glyph is shared with Navigate Previous. No key stroke.
		init("Move Left", new GlyphIcon(GlyphIcon.LEFT), "Move Left", "Moves the selected entry to the left", 'L', null);
	}
}
