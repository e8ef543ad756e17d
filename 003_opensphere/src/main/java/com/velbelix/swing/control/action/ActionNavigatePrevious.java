package com.velbelix.swing.control.action;

/**
 * Preset action: Goes to the previous entry.
 */
@SuppressWarnings("serial")
public class ActionNavigatePrevious extends JLFAbstractAction {

	public ActionNavigatePrevious() {
		// Reuses the LEFT glyph of Move Left. No key stroke.
		init("Previous", new GlyphIcon(GlyphIcon.LEFT), "Previous", "Goes to the previous entry", 'P', null);
	}
}
