/*
 * Preset Find action with a magnifier glyph, bound to Ctrl+F.
 */
package com.velbelix.swing.control.action;

import javax.swing.KeyStroke;

/**
 * Preset action: Finds a text.
 */
@SuppressWarnings("serial")
public class ActionFind extends JLFAbstractAction {

	public ActionFind() {
		// KeyStroke parses "ctrl F" into the accelerator.
		init("Find", new GlyphIcon(GlyphIcon.FIND), "Find", "Finds a text", 'F', KeyStroke.getKeyStroke("ctrl F"));
	}
}
