package com.velbelix.swing.control.action;

/**
 * Preset action: Goes to the last entry.
 */
@SuppressWarnings("serial")
public class ActionNavigateLast extends JLFAbstractAction {

	public ActionNavigateLast() {
		// LAST glyph with mnemonic 'L'. No key stroke is passed.
		init("Last", new GlyphIcon(GlyphIcon.LAST), "Last", "Goes to the last entry", 'L', null);
	}
}
