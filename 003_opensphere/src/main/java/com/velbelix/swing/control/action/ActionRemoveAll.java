/*
 * Preset Remove All action, drawn as a boxed cross, with no accelerator.
 */
package com.velbelix.swing.control.action;

/**
 * Preset action: Removes all rows.
 */
@SuppressWarnings("serial")
public class ActionRemoveAll extends JLFAbstractAction {

	public ActionRemoveAll() {
		// The lower-case 'l' becomes the mnemonic key L.
		init("Remove All", new GlyphIcon(GlyphIcon.CLEAR), "Remove All", "Removes all rows", 'l', null);
	}
}
