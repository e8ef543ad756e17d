package com.velbelix.swing.table;

/**
 * A text field for a single character. For use in a DefaultCellEditor.
 */
public class JCharEditor extends FilteredTextField {
	private static final long serialVersionUID = 1L;

	public JCharEditor() {
		// (?s) lets a line break count as the character; empty text is allowed.
		super("(?s).?");
	}
}
