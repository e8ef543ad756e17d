/*
 * Configures the action in its constructor, passing init its texts, a cross glyph, 'C' and null.
 */
package com.velbelix.swing.control.action;

/**
 * Preset action: Closes the window.
 */
@SuppressWarnings("serial")
public class ActionClose extends JLFAbstractAction {

	public ActionClose() {
		init("Close", new GlyphIcon(GlyphIcon.CROSS), "Close", "Closes the window", 'C', null);
	}
}
