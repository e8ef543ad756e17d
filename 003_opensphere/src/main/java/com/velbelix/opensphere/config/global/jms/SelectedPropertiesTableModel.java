/*
 * Table model over the PropertyList of the selected factory, showing name and value columns. Rows
 * move in and out as PropertyEntry objects. Each is converted to a Property when inserted, and a
 * new entry is rebuilt from the Property when removed, so rows can pass back and forth with
 * another table. Only values can be edited.
 */
package com.velbelix.opensphere.config.global.jms;

import com.velbelix.opensphere.msg.jms.Property;
import com.velbelix.opensphere.msg.jms.PropertyEntry;
import com.velbelix.opensphere.msg.jms.PropertyList;

import javax.swing.table.AbstractTableModel;

/**
 * The properties chosen for a connection factory or JNDI context, with
 * their values (editable).
 */
public class SelectedPropertiesTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	/** the properties shown, null when no factory is selected */
	PropertyList properties;

	public void setProperties(PropertyList properties) {
		this.properties = properties;
		fireTableDataChanged();
	}

	public void clear() {
		properties = null;
		fireTableDataChanged();
	}

	public void addEntry(PropertyEntry entry) {
		// Appends by inserting at index getRowCount().
		insertEntry(getRowCount(), entry);
	}

	public void insertEntry(int row, PropertyEntry entry) {
		// Needs a list set through setProperties. After clear() the list is null and any insert
		// fails.
		properties.add(row, entry.toProperty());
		fireTableRowsInserted(row, row);
	}

	public PropertyEntry removeEntry(int row) {
		Property p = properties.remove(row);
		fireTableRowsDeleted(row, row);
		// The returned entry carries the removed property's name, type and current value, so
		// moving it back keeps any value that was typed.
		return new PropertyEntry(p.getName(), p.getType(), p.getValue());
	}

	public int getRowCount() {
		// With no factory selected the table shows zero rows instead of failing.
		return properties == null ? 0 : properties.size();
	}

	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Property" : "Value";
	}

	public Object getValueAt(int row, int column) {
		Property p = properties.get(row);
		return column == 0 ? p.getName() : p.getValue();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Column 0 is the property name and stays fixed, while column 1 holds the editable value.
		return column == 1;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column == 1) {
			// A null cell value is stored as an empty string, and other values are stored through
			// their toString text.
			properties.get(row).setStringValue(value == null ? "" : value.toString());
			fireTableCellUpdated(row, column);
		}
	}
}
