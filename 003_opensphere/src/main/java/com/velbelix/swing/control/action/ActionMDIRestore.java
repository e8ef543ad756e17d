package com.velbelix.swing.control.action;

/**
 * Preset action: Restores the document window.
 */
@SuppressWarnings("serial")
public class ActionMDIRestore extends JLFAbstractAction {

	public ActionMDIRestore() {
		// Uses the RESTORE glyph, as ActionMaximizeRestore's Restore Down state does.
		init("Restore", new GlyphIcon(GlyphIcon.RESTORE), "Restore", "Restores the document window", 'R', null);
	}
}
