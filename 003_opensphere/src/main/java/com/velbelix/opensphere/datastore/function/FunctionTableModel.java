/*
 * Swing table model with one column per COLUMN_NAMES entry, where each row is a whole
 * FunctionDefinition held in a list. Every mutator changes the list and then fires the matching
 * table event so attached views refresh. removeRow remembers the last removed row for
 * getLastRemoved, getRows hands out clones while toArray hands out the stored objects, and the
 * setRows overloads replace the contents in place.
 */
package com.velbelix.opensphere.datastore.function;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class FunctionTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	public static final String[] COLUMN_NAMES = new String[] { decode("") };

	/**
	 * May be null only after construction with a null list; addRow then creates a Vector and
	 * getRowCount reports 0.
	 */
	private List<FunctionDefinition> rows;
	private FunctionDefinition lastRemoved;

	public FunctionTableModel() {
		rows = new ArrayList<FunctionDefinition>();
	}

	public FunctionTableModel(final List<FunctionDefinition> rows) {
		// Keeps the caller's list itself, so outside changes to it reach the model without firing
		// any event.
		this.rows = rows;
	}

	public void moveRow(final int from, final int to) {
		// The target index applies after removal: with rows A, B, C, moveRow(0, 2) removes A
		// leaving B, C and inserts it at 2, giving B, C, A.
		rows.add(to, rows.remove(from));
		fireTableDataChanged();
	}

	public int addRow(final FunctionDefinition row) {
		if (rows == null) {
			rows = new Vector<FunctionDefinition>();
		}

		rows.add(row);
		// The new row is always appended, so the inserted range is the last index alone, which is
		// also returned.
		this.fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
		return rows.size() - 1;
	}

	/**
	 * Inserts <code>obj</code> into the row list at given <code>index</code>.
	 * 
	 * @throws IndexOutOfBoundsException
	 */
	public void insertRow(final FunctionDefinition obj, final int index) {
		rows.add(index, obj);
		fireTableRowsInserted(index, index);
	}

	/**
	 * Removes element at given <code>index</code> of the row list.
	 */
	public void removeRow(final int index) {
		// Replaced on every removal, so only the most recent row is kept; clear does not update
		// it.
		lastRemoved = rows.remove(index);
		fireTableRowsDeleted(index, index);
	}

	/**
	 * Removes <code>obj</code> from the row list.
	 */
	public void removeItem(final FunctionDefinition obj) {
		// indexOf gives -1 for a row not in the list, and removing index -1 throws
		// IndexOutOfBoundsException.
		removeRow(rows.indexOf(obj));
	}

	@Override
	public int getRowCount() {
		return rows == null ? 0 : rows.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(final int columnIndex) {
		return COLUMN_NAMES[columnIndex];
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return true;
	}

	@Override
	public FunctionDefinition getValueAt(final int rowIndex, final int columnIndex) {
		// The column index is ignored; every column of a row yields the same FunctionDefinition.
		return rows.get(rowIndex);
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		// Values of any other type are silently dropped and no event is fired.
		if (aValue instanceof FunctionDefinition) {
			rows.set(rowIndex, (FunctionDefinition) aValue);
			fireTableCellUpdated(rowIndex, columnIndex);
		}
	}

	public FunctionDefinition getRow(final int rowIndex) {
		return rows.get(rowIndex);
	}

	public FunctionDefinition getLastRemoved() {
		return lastRemoved;
	}

	/**
	 * @return copies of the rows
	 */
	public List<FunctionDefinition> getRows() {
		List<FunctionDefinition> items = new ArrayList<FunctionDefinition>();
		for (FunctionDefinition bc : rows) {
			items.add(bc.clone());
		}
		return items;
	}

	/**
	 * @return array of rows or null if no elements
	 */
	public FunctionDefinition[] toArray() {
		// Returns the stored objects, not clones, and null rather than an empty array when there
		// are no rows.
		return rows.size() == 0 ? null : rows.toArray(new FunctionDefinition[rows.size()]);
	}

	/**
	 * Sets the given <code>row</code> object at given <code>rowIndex</code>.
	 */
	public void setRow(final int rowIndex, final FunctionDefinition row) {
		rows.set(rowIndex, row);
		fireTableRowsUpdated(rowIndex, rowIndex);
	}

	/**
	 * Sets the given <code>rows</code> completely.
	 */
	public void setRows(final List<FunctionDefinition> rows) {
		// The existing list is emptied and refilled rather than replaced, so a list given to the
		// constructor stays the backing list.
		this.rows.clear();
		if (rows != null) {
			this.rows.addAll(rows);
		}
		fireTableDataChanged();
	}

	/**
	 * Sets the given <code>rows</code> completely.
	 */
	public void setRows(final FunctionDefinition[] rows) {
		this.rows.clear();
		for (int i = 0; rows != null && i < rows.length; i++) {
			this.rows.add(rows[i]);
		}
		fireTableDataChanged();
	}

	/**
	 * Removes all elements of the rows list
	 */
	public void clear() {
		// The size is read before clearing so the deletion event covers the old range, e.g. 3 rows
		// fire deletion of 0 to 2; with no rows nothing fires.
		int size = getRowCount();
		if (size > 0) {
			rows.clear();
			fireTableRowsDeleted(0, size - 1);
		}
	}

	// Restores an XOR-encoded string constant.
	private static String decode(final String text) {
		// Each character is XORed with a mask picked by its position modulo 5, giving index 5 the
		// mask 20.
		final char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 20;
				break;
			case 1:
				mask = 11;
				break;
			case 2:
				mask = 96;
				break;
			case 3:
				mask = 1;
				break;
			default:
				mask = 109;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}
}
