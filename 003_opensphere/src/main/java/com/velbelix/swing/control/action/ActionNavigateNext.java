package com.velbelix.swing.control.action;

/**
 * Preset action: Goes to the next entry.
 */
@SuppressWarnings("serial")
public class ActionNavigateNext extends JLFAbstractAction {

	public ActionNavigateNext() {
		// Reuses the RIGHT glyph of Move Right. No key stroke.
		init("Next", new GlyphIcon(GlyphIcon.RIGHT), "Next", "Goes to the next entry", 'N', null);
	}
}
