/*
 * Concrete entry model backed by a linked list of SettingValue rows, with one extra blank row at
 * the end of the table where typing creates a new entry. Structural changes go through
 * insertEntry, removeRow and appendRow, which fire table events and renumber rows when numbering
 * is on. When asked, they also push an EntryUndoableEdit to the shared UndoManager, and those
 * edits replay through the same methods with recording turned off. Column 0 is the type name, 1
 * the name, 2 the value and, in the four-column layout, 3 the blank-value flag.
 */
package com.velbelix.opensphere.editors.mapeditor;

import java.util.LinkedList;

public class MapEditorModel extends EntryTableModel {
    private static final long serialVersionUID = 1L;

    private LinkedList<SettingValue> entries = new LinkedList<SettingValue>();

    /**
     * When true, names are replaced by row indices and column 1 becomes read-only.
     */
    private boolean numbered;

    private static final String[] labels = new String[] {
            new String(""),
            new String(""),
            new String(""),
            new String(""),
            new String(""), };

    /**
     * Filled by the static block below. It supplies the column 1 header in both modes and the text
     * placed around the toString output.
     */
    private static final String[] uiLabels = new String[5];

    // decode the labels
    static {
        // Same scheme as in EntryTableModel but with its own five keys: each character is XORed
        // with the key for its position modulo 5.
        for (int rowProcessedIndex_ = 0; rowProcessedIndex_ < labels.length; rowProcessedIndex_++) {
            char[] inputDataChar_ = labels[rowProcessedIndex_].toCharArray();
            for (int indexBrokerRowProcessedIndex_ = 0; indexBrokerRowProcessedIndex_ < inputDataChar_.length; indexBrokerRowProcessedIndex_++) {
                char inputDatumBrokerRowProcessedIndex_ = inputDataChar_[indexBrokerRowProcessedIndex_];
                switch (indexBrokerRowProcessedIndex_ % 5) {
                case 0:
                    inputDataChar_[indexBrokerRowProcessedIndex_] = (char) ((int) inputDatumBrokerRowProcessedIndex_ ^ 0x44);
                    break;
                case 1:
                    inputDataChar_[indexBrokerRowProcessedIndex_] = (char) ((int) inputDatumBrokerRowProcessedIndex_ ^ 0x5f);
                    break;
                case 2:
                    inputDataChar_[indexBrokerRowProcessedIndex_] = (char) ((int) inputDatumBrokerRowProcessedIndex_ ^ 0x7c);
                    break;
                case 3:
                    inputDataChar_[indexBrokerRowProcessedIndex_] = (char) ((int) inputDatumBrokerRowProcessedIndex_ ^ 0x15);
                    break;
                default:
                    inputDataChar_[indexBrokerRowProcessedIndex_] = (char) ((int) inputDatumBrokerRowProcessedIndex_ ^ 0x7c);
                    break;
                }

            }
            uiLabels[rowProcessedIndex_] = new String(inputDataChar_).intern();
        }
    }

    public MapEditorModel(String[] allowedValues, boolean showBooleans) {
        // showBooleans selects the four-column layout, which adds the blank-value column.
        super(allowedValues, showBooleans);
    }

    public void setNumbered(boolean numbered) {
        this.numbered = numbered;
        if (this.numbered) {
            columnNames[1] = uiLabels[3];
            renumberRows();
        } else {
            columnNames[1] = uiLabels[4];
        }
        // Only the header of column 1 has changed; the structure event makes the table rebuild its
        // columns so the new header shows.
        fireTableStructureChanged();
    }

    /**
     * Names become the row index as text, so entries at 0, 1 and 2 get "0", "1" and "2". Does
     * nothing when numbering is off, and each event refreshes only the name cell.
     */
    public void renumberRows() {
        if (numbered == true) {
            for (int row = 0; entries != null && row < entries.size(); ++row) {
                entries.get(row).setName("" + row);
                fireTableCellUpdated(row, 1);
            }
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The last table row has no entry behind it and reads as empty text: with 3 entries the
        // row count is 4, and row 3 gives "". A column outside 0 to 3 gives null.
        if (row + 1 >= getRowCount()) {
            return "";
        }
        SettingValue entry = entries.get(row);
        switch (column) {
        case 0:
            return entry.getTypeName();
        case 1:
            return entry.getName();
        case 2:
            return entry.getValue();
        case 3:
            return entry.isBlankValue();
        }
        return null;
    }

    @Override
    public int getRowCount() {
        // Always one row more than there are entries, for the blank input row; a null list still
        // leaves that one row.
        if (entries == null) {
            return 1;
        } else
            return entries.size() + 1;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == 0) {
            // The type is editable only for simple-type entries. On the blank row it is editable
            // only when more than one allowed type exists to choose from.
            return row < entries.size() ? entries.get(row).isSimpleType() : allowedValues.length > 1;
        } else if (column == 1) {
            return numbered == false;
        } else if (column == 3) {
            if (row >= entries.size()) {
                return false;
            }

            SettingValue entry = entries.get(row);
            return (entry.isSimpleType() && !entry.getTypeName().equals(SettingValue.stringTypeName));
        } else {
            // The value column follows isAllowed for the entry's type; the blank row always
            // accepts a value.
            return row < entries.size() ? isAllowed(entries.get(row).getTypeName()) : true;
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        setCellValue(value, row, column, true);
    }

    /**
     * An edit to the blank row first appends a real entry without recording it, then sets the
     * value. On an existing row the UPDATE edit is recorded before the change, so it holds the old
     * state. On a new row the INSERT edit is recorded after the change, so redo brings back the
     * entry with the typed value.
     */
    public void setCellValue(Object value, int row, int column, boolean addUndoItem) {
        boolean forcedNewRow = false;

        SettingValue entry;
        if (row + 1 >= getRowCount()) {
            entry = appendRow(false);
            forcedNewRow = true;
        } else {
            entry = entries.get(row);
        }

        if (addUndoItem && !forcedNewRow) {
            undoManager.addEdit(new EntryUndoableEdit(this, EntryUndoableEdit.UPDATE, row, entry));
        }

        switch (column) {
        case 0:
            entry.setTypeName((String) value);
            break;
        case 1:
            entry.setName((String) value);
            break;
        case 2:
            entry.setValue(value);
            break;
        case 3:
            entry.setBlankValue(((Boolean) value).booleanValue());
        default:
            break;
        }
        if (addUndoItem && forcedNewRow) {
            // The new entry is the last one in the list, so its index is the size minus one.
            undoManager.addEdit(new EntryUndoableEdit(this, EntryUndoableEdit.INSERT, entries.size() - 1, entry));
        }

        // Changes to columns 0 and 3 refresh the whole row; a type change, for instance, decides
        // whether columns 2 and 3 are editable.
        if (column == 0 || column == 3) {
            fireTableRowsUpdated(row, row);
        } else {
            fireTableCellUpdated(row, column);
        }
    }

    public SettingValue addRow() {
        return appendRow(true);
    }

    /**
     * The new entry starts with the first allowed type, but takes the type of the current last
     * entry when that entry is simple. getLast throws on an empty list, which just leaves last
     * null.
     */
    public SettingValue appendRow(boolean addUndoItem) {
        SettingValue entry = new SettingValue(allowedValues[0]);
        SettingValue last = null;
        try {
            last = entries.getLast();
        } catch (Throwable ignore) {
        }
        // a new row takes the simple type of the row above it
        if (last != null && last.isSimpleType()) {
            entry.setTypeName(last.getTypeName());
        }
        entries.addLast(entry);
        if (addUndoItem) {
            // After addLast the row count is the entry count plus one, so minus two is the new
            // entry's index: one entry gives a count of 2 and index 0.
            undoManager.addEdit(new EntryUndoableEdit(this, EntryUndoableEdit.INSERT, getRowCount() - 2, entry));
        }
        fireTableRowsInserted(entries.size() - 1, entries.size() - 1);
        renumberRows();
        return entry;
    }

    public SettingValue insertRow(int row, String type) {
        return insertRow(row, type, true);
    }

    /**
     * A row below zero or past the end is treated as the end, so -1 appends.
     */
    public SettingValue insertRow(int row, String type, boolean addUndoItem) {
        SettingValue entry = new SettingValue(type);
        if (row < 0 || row >= entries.size()) {
            row = entries.size();
        }
        entries.add(row, entry);
        if (addUndoItem) {
            undoManager.addEdit(new EntryUndoableEdit(this, EntryUndoableEdit.INSERT, row, entry));
        }
        fireTableRowsInserted(row, row);
        renumberRows();
        return entry;
    }

    public SettingValue insertEntry(SettingValue entry, int row) {
        return insertEntry(entry, row, true);
    }

    /**
     * Same clamping as insertRow; undoing a removal uses this to put the entry back at its old
     * index.
     */
    public SettingValue insertEntry(SettingValue entry, int row, boolean addUndoItem) {
        if (row < 0 || row >= entries.size()) {
            row = entries.size();
        }
        entries.add(row, entry);
        if (addUndoItem) {
            undoManager.addEdit(new EntryUndoableEdit(this, EntryUndoableEdit.INSERT, row, entry));
        }
        fireTableRowsInserted(row, row);
        renumberRows();
        return entry;
    }

    public void removeRow(int row) {
        removeRow(row, true);
    }

    /**
     * Out-of-range rows are ignored and nothing is recorded. The REMOVE edit is built before the
     * entry is taken out.
     */
    public void removeRow(int row, boolean addUndoItem) {
        if (row >= 0 && row < entries.size()) {
            if (addUndoItem) {
                undoManager.addEdit(new EntryUndoableEdit(this, EntryUndoableEdit.REMOVE, row, getEntry(row)));
            }
            entries.remove(row);
            fireTableRowsDeleted(row, row);
            renumberRows();

        }
    }

    @Override
    public SettingValue getEntry(int row) {
        if (row < 0 || row >= entries.size()) {
            return null;
        }
        return entries.get(row);
    }

    public void moveRowUp(int row) {
        moveRowUp(row, true);
    }

    /**
     * The entry is taken out and put back one place higher; the inner calls record nothing, and
     * the single MOVE_UP edit stores the new index. Row 0 and rows past the end are ignored.
     */
    public void moveRowUp(int row, boolean addUndoItem) {
        if (row > 0 && row < entries.size()) {
            SettingValue entry = getEntry(row);
            removeRow(row, false);
            --row;
            insertEntry(entry, row, false);
            if (addUndoItem) {
                undoManager.addEdit(new EntryUndoableEdit(this, EntryUndoableEdit.MOVE_UP, row));
            }
            // The data-changed event makes the table reload all rows after the separate delete and
            // insert events.
            fireTableDataChanged();
            renumberRows();
        }
    }

    public void moveRowDown(int row) {
        moveRowDown(row, true);
    }

    /**
     * Mirror of moveRowUp: the last entry cannot move down, and the MOVE_DOWN edit stores the
     * index the entry moved to.
     */
    public void moveRowDown(int row, boolean addUndoItem) {
        if (row >= 0 && row < entries.size() - 1) {
            SettingValue entry = getEntry(row);
            removeRow(row, false);
            ++row;
            insertEntry(entry, row, false);
            if (addUndoItem) {
                undoManager.addEdit(new EntryUndoableEdit(this, EntryUndoableEdit.MOVE_DOWN, row));
            }
            fireTableDataChanged();
            renumberRows();
        }
    }

    /**
     * Returns the model's own list, so changes made through it fire no table events and record no
     * undo edits.
     */
    public LinkedList<SettingValue> getEntries() {
        return entries;
    }

    /**
     * Replaces the list without firing a table event; the names are renumbered only when numbering
     * is on.
     */
    public void setEntries(LinkedList<SettingValue> entries) {
        this.entries = entries;
        renumberRows();
    }

    @Override
    public String toString() {
        // The output is the opening label, then for each entry a prefix label, the entry's own
        // text and a newline, then the closing label.
        StringBuilder buffer = new StringBuilder(uiLabels[2]);

        for (SettingValue entry : entries) {
            buffer.append(uiLabels[1] + entry.toString() + "\n");
        }

        buffer.append(uiLabels[0]);
        return buffer.toString();
    }
}
