/*
 * Preset action for closing a document window, bound to Ctrl+F4 and drawn as a cross.
 */
package com.velbelix.swing.control.action;

import javax.swing.KeyStroke;

/**
 * Preset action: Closes the document window.
 */
@SuppressWarnings("serial")
public class ActionMDIClose extends JLFAbstractAction {

	public ActionMDIClose() {
		// It shares the CROSS glyph with the Remove action.
		init("Close Document", new GlyphIcon(GlyphIcon.CROSS), "Close Document", "Closes the document window", 'C', KeyStroke.getKeyStroke("ctrl F4"));
	}
}
