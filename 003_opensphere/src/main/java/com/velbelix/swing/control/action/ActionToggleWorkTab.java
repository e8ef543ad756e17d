package com.velbelix.swing.control.action;

/**
 * Preset action: Shows or hides the work pane.
 */
@SuppressWarnings("serial")
public class ActionToggleWorkTab extends JLFAbstractAction {

	public ActionToggleWorkTab() {
		// No accelerator is set; the mnemonic 'W' is stored as its key code.
		init("Toggle Work Pane", new GlyphIcon(GlyphIcon.TOGGLE_PANE), "Toggle Work Pane", "Shows or hides the work pane", 'W', null);
	}
}
