package com.velbelix.swing.table;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a cell as a combo box holding the cell's value, for cells edited with a combo box.
 */
public class ComboTableCellRenderer extends JComboBox<Object> implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	public ComboTableCellRenderer() {
		setBorder(null);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		removeAllItems();
		if (value != null)
			addItem(value);
		setSelectedItem(value);
		setFont(table.getFont());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setEnabled(table.isCellEditable(row, column));
		return this;
	}
}
