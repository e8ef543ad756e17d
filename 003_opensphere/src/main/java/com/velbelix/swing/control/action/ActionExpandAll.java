/*
 * Preset Expand All action with a boxed-plus glyph and no accelerator.
 */
package com.velbelix.swing.control.action;

/**
 * Preset action: Expands all nodes.
 */
@SuppressWarnings("serial")
public class ActionExpandAll extends JLFAbstractAction {

	public ActionExpandAll() {
		// Passing null leaves the accelerator key unset.
		init("Expand All", new GlyphIcon(GlyphIcon.EXPAND), "Expand All", "Expands all nodes", 'E', null);
	}
}
