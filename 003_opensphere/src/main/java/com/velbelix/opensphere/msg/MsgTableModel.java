package com.velbelix.opensphere.msg;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Table model of a list of messages: one row per message.
 */
public abstract class MsgTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	protected List<GenericMessage> messages;

	/** the first row holds the reference message of a comparison and cannot be moved. */
	protected boolean firstRowLocked;

	public MsgTableModel() {
		this(null);
	}

	public MsgTableModel(List<GenericMessage> msgs) {
		// The model keeps its own list, so later changes to the caller's list do not reach the
		// table.
		messages = new ArrayList<GenericMessage>();
		if (msgs != null)
			messages.addAll(msgs);
	}

	@Override
	public int getRowCount() {
		return messages.size();
	}

	/** preferred width of a column, 0 for the default. */
	public int getColumnWidth(int column) {
		return 0;
	}

	/** renderer of the cells, null for the table's default. */
	public DefaultTableCellRenderer getCellRenderer() {
		return null;
	}

	/** editor of the cells, null for the table's default. */
	public TableCellEditor getCellEditor() {
		return null;
	}

	/** whether the list holds the expected messages of a subscriber. */
	protected boolean expectedMode;

	public void setExpectedMode(boolean expected) {
		expectedMode = expected;
		fireTableDataChanged();
	}

	public void setCompareActive(boolean active) {
		// Only the flag is stored here; the data change makes the views redraw with it.
		firstRowLocked = active;
		fireTableDataChanged();
	}

	public List<GenericMessage> getRows() {
		// A copy: changing it leaves the rows unchanged.
		return new ArrayList<GenericMessage>(messages);
	}

	public void setRows(List<GenericMessage> rows) {
		messages.clear();
		if (rows != null)
			messages.addAll(rows);
		fireTableDataChanged();
	}

	public GenericMessage getRow(int row) {
		return messages.get(row);
	}

	/** index of the message in the list, -1 if absent. */
	public int getRowIndex(GenericMessage message) {
		for (int i = 0; i < messages.size(); i++) {
			// Compares by identity, so of two equal messages the exact instance is found.
			if (messages.get(i) == message)
				return i;
		}
		return -1;
	}

	public void insertRow(int row, GenericMessage message) {
		messages.add(row, message);
		fireTableRowsInserted(row, row);
	}

	/** moves the message at row <code>from</code> to row <code>to</code>. */
	public void moveRow(int from, int to) {
		// The target index applies after the removal: moving row 0 to 2 in [a, b, c, d] gives [b,
		// c, a, d].
		GenericMessage m = messages.remove(from);
		messages.add(to, m);
		// Every row between the two positions shifts, so the whole table is reported as changed.
		fireTableDataChanged();
	}

	public void removeRow(int row) {
		messages.remove(row);
		fireTableRowsDeleted(row, row);
	}

	/** removes all rows, returns how many were removed. */
	public int clearRows() {
		int n = messages.size();
		messages.clear();
		fireTableDataChanged();
		return n;
	}
}
