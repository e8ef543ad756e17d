package com.velbelix.swing.control.action;

/**
 * Preset action: Copies the selected row.
 */
@SuppressWarnings("serial")
public class ActionCopyRow extends JLFAbstractAction {

	public ActionCopyRow() {
		// Mnemonic 'C' with the COPY glyph. No key stroke is passed.
		init("Copy Row", new GlyphIcon(GlyphIcon.COPY), "Copy Row", "Copies the selected row", 'C', null);
	}
}
