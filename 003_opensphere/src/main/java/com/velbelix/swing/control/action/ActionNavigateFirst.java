package com.velbelix.swing.control.action;

/**
 * Preset action: Goes to the first entry.
 */
@SuppressWarnings("serial")
public class ActionNavigateFirst extends JLFAbstractAction {

	public ActionNavigateFirst() {
		// FIRST glyph with mnemonic 'F'. No key stroke is passed.
		init("First", new GlyphIcon(GlyphIcon.FIRST), "First", "Goes to the first entry", 'F', null);
	}
}
