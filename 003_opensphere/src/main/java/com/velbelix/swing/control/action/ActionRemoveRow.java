package com.velbelix.swing.control.action;

/**
 * Preset action: Removes the selected row.
 */
@SuppressWarnings("serial")
public class ActionRemoveRow extends JLFAbstractAction {

	public ActionRemoveRow() {
		// The MINUS glyph pairs with the PLUS of Add Row. No key stroke.
		init("Remove Row", new GlyphIcon(GlyphIcon.MINUS), "Remove Row", "Removes the selected row", 'R', null);
	}
}
