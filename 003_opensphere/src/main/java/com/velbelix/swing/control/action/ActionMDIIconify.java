package com.velbelix.swing.control.action;

/**
 * Preset action: Minimizes the document window.
 */
@SuppressWarnings("serial")
public class ActionMDIIconify extends JLFAbstractAction {

	public ActionMDIIconify() {
		// Mnemonic 'n' comes from "Minimize". No key stroke is passed.
		init("Minimize", new GlyphIcon(GlyphIcon.ICONIFY), "Minimize", "Minimizes the document window", 'n', null);
	}
}
