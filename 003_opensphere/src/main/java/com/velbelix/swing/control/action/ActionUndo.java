/*
 * Preset Undo action with a curved-arrow glyph and the Ctrl+Z accelerator.
 */
package com.velbelix.swing.control.action;

import javax.swing.KeyStroke;

/**
 * Preset action: Undoes the last change.
 */
@SuppressWarnings("serial")
public class ActionUndo extends JLFAbstractAction {

	public ActionUndo() {
		// ActionRedo pairs with it, using Ctrl+Y and the mirrored glyph.
		init("Undo", new GlyphIcon(GlyphIcon.UNDO), "Undo", "Undoes the last change", 'U', KeyStroke.getKeyStroke("ctrl Z"));
	}
}
