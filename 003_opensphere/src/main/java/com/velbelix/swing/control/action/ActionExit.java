/*
 * Preset Exit action carrying its glyph, mnemonic and the Ctrl+Q accelerator.
 */
package com.velbelix.swing.control.action;

import javax.swing.KeyStroke;

/**
 * Preset action: Exits the program.
 */
@SuppressWarnings("serial")
public class ActionExit extends JLFAbstractAction {

	public ActionExit() {
		// The lower-case 'x' is stored upper-cased as the mnemonic key.
		init("Exit", new GlyphIcon(GlyphIcon.EXIT), "Exit", "Exits the program", 'x', KeyStroke.getKeyStroke("ctrl Q"));
	}
}
