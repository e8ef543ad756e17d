package com.velbelix.swing.table;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Edits a byte[] cell as hexadecimal bytes ("0A FF 01"; spaces optional); the value is
 * taken only when the text is whole bytes of hex digits.
 */
public class ByteArrayEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 1L;

	private final JTable table;
	private final JTextField field = new JTextField();
	private byte[] value;

	public ByteArrayEditor(JTable table) {
		this.table = table;
		field.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
		field.addActionListener(e -> stopCellEditing());
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Anything but a byte array, null included, is edited as empty.
		this.value = value instanceof byte[] ? (byte[]) value : new byte[0];
		field.setText(ByteArrayRenderer.toHex(this.value));
		field.setFont(this.table.getFont());
		return field;
	}

	public Object getCellEditorValue() {
		return value;
	}

	@Override
	public boolean stopCellEditing() {
		byte[] parsed = parse(field.getText());
		if (parsed == null) {
			Toolkit.getDefaultToolkit().beep();
			// Invalid text keeps the editor open, and the last valid value stays.
			return false;
		}
		value = parsed;
		return super.stopCellEditing();
	}

	/** @return the bytes written in hex, or null if the text is not whole hex bytes */
	static byte[] parse(String text) {
		// Whitespace anywhere is dropped, so "0 A" reads as 0A; empty text gives an empty array.
		String hex = text.replaceAll("\\s+", "");
		if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]*"))
			return null;
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return data;
	}
}
