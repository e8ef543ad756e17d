/*
 * Configures the action in its constructor, passing init its texts, a plus glyph, 'A' and null.
 */
package com.velbelix.swing.control.action;

/**
 * Preset action: Adds a row.
 */
@SuppressWarnings("serial")
public class ActionAddRow extends JLFAbstractAction {

	public ActionAddRow() {
		init("Add Row", new GlyphIcon(GlyphIcon.PLUS), "Add Row", "Adds a row", 'A', null);
	}
}
