/*
 * Preset Open File action with a folder glyph and the Ctrl+O accelerator.
 */
package com.velbelix.swing.control.action;

import javax.swing.KeyStroke;

/**
 * Preset action: Opens a file.
 */
@SuppressWarnings("serial")
public class ActionOpenFile extends JLFAbstractAction {

	public ActionOpenFile() {
		// Every argument is non-null, so init sets all six properties.
		init("Open File", new GlyphIcon(GlyphIcon.OPEN), "Open File", "Opens a file", 'O', KeyStroke.getKeyStroke("ctrl O"));
	}
}
