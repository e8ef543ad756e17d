package com.velbelix.swing;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A dialog listing properties in a two-column table (name, value) with the given number of rows,
 * which the subclass fills through {@link #getPropertyTable()}.
 */
@SuppressWarnings("serial")
public class JPropertyDialog extends JOkCancelDialog {

	private final JTable propertyTable;

	public JPropertyDialog(String title, int rows) {
		super(title);
		// The row count is fixed here. Users cannot edit cells, but code can still set values
		// through the model.
		propertyTable = new JTable(new DefaultTableModel(new Object[] { "Property", "Value" }, rows) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		getCustomPanel().add(new JScrollPane(propertyTable), BorderLayout.CENTER);
	}

	public JTable getPropertyTable() {
		return propertyTable;
	}
}
