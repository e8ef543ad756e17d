/*
 * Set up in the constructor: init gets the texts, the collapse glyph, null and 'C', the same
 * character ActionClose passes.
 */
package com.velbelix.swing.control.action;

/**
 * Preset action: Collapses all nodes.
 */
@SuppressWarnings("serial")
public class ActionCollapseAll extends JLFAbstractAction {

	public ActionCollapseAll() {
		init("Collapse All", new GlyphIcon(GlyphIcon.COLLAPSE), "Collapse All", "Collapses all nodes", 'C', null);
	}
}
