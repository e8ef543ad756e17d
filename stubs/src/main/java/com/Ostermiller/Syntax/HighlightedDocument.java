package com.Ostermiller.Syntax;

import javax.swing.text.DefaultStyledDocument;

/**
 * Stand-in for the syntax-highlighting document of the Ostermiller Syntax library, which no
 * package registry serves: a plain styled document that shows its text without highlighting.
 * Its callers only create it as the document of a text pane.
 */
public class HighlightedDocument extends DefaultStyledDocument {

    private static final long serialVersionUID = 1L;

    public HighlightedDocument() {
        super();
    }
}
