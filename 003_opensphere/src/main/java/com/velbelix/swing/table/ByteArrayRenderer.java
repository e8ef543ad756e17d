/*
 * Turns byte[] cell values into spaced upper-case hex before the default label rendering; other
 * values pass through unchanged. ByteArrayEditor uses toHex to fill its text field.
 */
package com.velbelix.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a byte[] cell as hexadecimal bytes separated by spaces.
 */
public class ByteArrayRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The superclass configures this label with the converted text, colours and focus border.
		super.getTableCellRendererComponent(table, value instanceof byte[] ? toHex((byte[]) value) : value,
				isSelected, hasFocus, row, column);
		return this;
	}

	/** "0A FF 01" for {10, -1, 1} */
	static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++) {
			if (i > 0)
				sb.append(' ');
			// The mask keeps four bits after the sign-extending shift: -1 gives 15 for both
			// halves, printed as FF.
			sb.append(Character.toUpperCase(Character.forDigit((data[i] >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(data[i] & 0xF, 16)));
		}
		return sb.toString();
	}
}
