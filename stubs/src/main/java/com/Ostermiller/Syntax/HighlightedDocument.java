/*
 * Stand-in for the Ostermiller Syntax highlighting library's HighlightedDocument (not served by any
 * registry). Written from its callers (JSQLPanel, JScriptEditor), which only create it and hand it to a
 * JTextPane: a plain styled document without syntax colouring.
 */
package com.Ostermiller.Syntax;

import javax.swing.text.DefaultStyledDocument;

public class HighlightedDocument extends DefaultStyledDocument {

	private static final long serialVersionUID = 1L;

	public HighlightedDocument() {
		super();
	}
}
