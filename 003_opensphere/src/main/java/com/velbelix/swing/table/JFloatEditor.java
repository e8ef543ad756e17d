package com.velbelix.swing.table;

/**
 * A text field for a floating point number (float, double): sign, digits, one decimal
 * point and an exponent can be typed. For use in a DefaultCellEditor.
 */
public class JFloatEditor extends FilteredTextField {
	private static final long serialVersionUID = 1L;

	public JFloatEditor() {
		// Partial forms such as "-", "." and "1e-" pass, so they can be typed through.
		super("[-+]?[0-9]*\\.?[0-9]*([eE][-+]?[0-9]*)?");
	}
}
