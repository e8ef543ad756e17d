package com.velbelix.swing.control.action;

/**
 * Preset action: Removes the selected entry.
 */
@SuppressWarnings("serial")
public class ActionRemove extends JLFAbstractAction {

	public ActionRemove() {
		// Shares the CROSS glyph with Close. Remove Row uses MINUS instead.
		init("Remove", new GlyphIcon(GlyphIcon.CROSS), "Remove", "Removes the selected entry", 'R', null);
	}
}
