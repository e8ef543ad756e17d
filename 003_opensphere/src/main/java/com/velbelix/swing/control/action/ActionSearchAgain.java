package com.velbelix.swing.control.action;

import javax.swing.KeyStroke;

/**
 * Preset action: Finds the next occurrence of the text.
 */
@SuppressWarnings("serial")
public class ActionSearchAgain extends JLFAbstractAction {

	public ActionSearchAgain() {
		// F3 with no modifier is passed as key stroke. Find uses Ctrl+F.
		init("Search Again", new GlyphIcon(GlyphIcon.FIND_AGAIN), "Search Again", "Finds the next occurrence of the text", 'A', KeyStroke.getKeyStroke("F3"));
	}
}
