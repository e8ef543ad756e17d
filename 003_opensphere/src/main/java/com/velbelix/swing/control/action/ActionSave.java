/*
 * Preset Save action with a disk glyph and the Ctrl+S accelerator.
 */
package com.velbelix.swing.control.action;

import javax.swing.KeyStroke;

/**
 * Preset action: Saves the document.
 */
@SuppressWarnings("serial")
public class ActionSave extends JLFAbstractAction {

	public ActionSave() {
		// SAVE_AS shares this glyph and adds one line at its foot.
		init("Save", new GlyphIcon(GlyphIcon.SAVE), "Save", "Saves the document", 'S', KeyStroke.getKeyStroke("ctrl S"));
	}
}
