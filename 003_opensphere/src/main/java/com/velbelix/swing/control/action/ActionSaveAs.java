package com.velbelix.swing.control.action;

/**
 * Preset action: Saves the document under another name.
 */
@SuppressWarnings("serial")
public class ActionSaveAs extends JLFAbstractAction {

	public ActionSaveAs() {
		// Mnemonic 'A' comes from "As". No key stroke, unlike Save's Ctrl+S.
		init("Save As", new GlyphIcon(GlyphIcon.SAVE_AS), "Save As", "Saves the document under another name", 'A', null);
	}
}
