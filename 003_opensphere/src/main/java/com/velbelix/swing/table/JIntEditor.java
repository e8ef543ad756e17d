package com.velbelix.swing.table;

/**
 * A text field for a whole number (byte, short, int, long): only an optional minus sign
 * and digits can be typed. For use in a DefaultCellEditor.
 */
public class JIntEditor extends FilteredTextField {
	private static final long serialVersionUID = 1L;

	public JIntEditor() {
		// Empty text and a lone minus pass, so a negative number can be begun.
		super("-?[0-9]*");
	}
}
