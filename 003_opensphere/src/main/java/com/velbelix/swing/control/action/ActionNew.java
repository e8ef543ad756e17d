/*
 * Preset New action with a page glyph and the Ctrl+N accelerator.
 */
package com.velbelix.swing.control.action;

import javax.swing.KeyStroke;

/**
 * Preset action: Creates a new document.
 */
@SuppressWarnings("serial")
public class ActionNew extends JLFAbstractAction {

	public ActionNew() {
		// Every argument is non-null, so init sets all six properties.
		init("New", new GlyphIcon(GlyphIcon.NEW), "New", "Creates a new document", 'N', KeyStroke.getKeyStroke("ctrl N"));
	}
}
