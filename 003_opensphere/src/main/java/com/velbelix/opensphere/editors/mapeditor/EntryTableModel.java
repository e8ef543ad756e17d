/*
 * Base table model for the map editor's entry rows. It holds the column headers, the type names
 * under which a value may be edited, and an UndoManager that subclasses feed with edits.
 * Subclasses supply the rows through getEntry and the cell access methods. Column headers come
 * from a string table built once in a static block, and the constructor picks a three- or
 * four-column layout from it.
 */
package com.velbelix.opensphere.editors.mapeditor;

import javax.swing.table.AbstractTableModel;
import javax.swing.undo.UndoManager;

public abstract class EntryTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * Type names for which the value column may be edited; MapEditorModel also uses the first one
     * as the starting type of appended rows.
     */
    protected String[] allowedValues;

    /**
     * Three-column layout by default. The array is created per instance, so a subclass may replace
     * single headers without touching other models.
     */
    protected String[] columnNames = { labelTable[5], labelTable[2], labelTable[3] };

    protected UndoManager undoManager = new UndoManager();

    private static final String[] labels = new String[] {
            new String(""),
            new String(""),
            new String(""),
            new String(""),
            new String(""),
            new String(""),
            new String(""), };

    private static final String[] labelTable = new String[7];

    // decode the column labels
    static {
        // Each character is XORed with one of five keys, picked by its position modulo 5, and the
        // result is interned into labelTable at the same index.
        for (int dataTableIndex_ = 0; dataTableIndex_ < labels.length; dataTableIndex_++) {
            char[] plainChar_ = labels[dataTableIndex_].toCharArray();
            for (int indexBroker_ = 0; indexBroker_ < plainChar_.length; indexBroker_++) {
                char plainDatum_ = plainChar_[indexBroker_];
                switch (indexBroker_ % 5) {
                case 0:
                    plainChar_[indexBroker_] = (char) ((int) plainDatum_ ^ 0x3f);
                    break;
                case 1:
                    plainChar_[indexBroker_] = (char) ((int) plainDatum_ ^ 0x8);
                    break;
                case 2:
                    plainChar_[indexBroker_] = (char) ((int) plainDatum_ ^ 0x7e);
                    break;
                case 3:
                    plainChar_[indexBroker_] = (char) ((int) plainDatum_ ^ 0x43);
                    break;
                default:
                    plainChar_[indexBroker_] = (char) ((int) plainDatum_ ^ 0x29);
                    break;
                }

            }
            labelTable[dataTableIndex_] = new String(plainChar_).intern();
        }
    }

    public EntryTableModel(String[] allowedValues, boolean fourColumn) {
        super();
        this.allowedValues = allowedValues;

        // The four-column layout draws on a different set of header entries; hasFourColumns tests
        // the array length chosen here.
        if (fourColumn) {
            columnNames = new String[] { labelTable[4], labelTable[1], labelTable[6], labelTable[0] };
        }
    }

    public boolean hasFourColumns() {
        return columnNames.length == 4;
    }

    public void setAllowedValues(String[] allowed) {
        allowedValues = allowed;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return Object.class;
    }

    /**
     * Unlike getColumnClass, which reports Object for every column, this gives the runtime class
     * of the value currently in the cell.
     */
    public Class<?> getCellClass(int row, int column) {
        return getValueAt(row, column).getClass();
    }

    public abstract SettingValue getEntry(int row);

    /**
     * Exact, case-sensitive match against allowedValues; an empty array gives false.
     */
    public boolean isAllowed(String type) {
        for (String allowed : allowedValues) {
            if (type.equals(allowed)) {
                return true;
            }
        }
        return false;
    }

    public boolean canUndo() {
        return undoManager.canUndo();
    }

    public boolean canRedo() {
        return undoManager.canRedo();
    }

    /**
     * The guard avoids the CannotUndoException that UndoManager throws when nothing is left to
     * undo; redo is guarded the same way.
     */
    public void undo() {
        if (canUndo()) {
            undoManager.undo();
        }
    }

    public void redo() {
        if (canRedo()) {
            undoManager.redo();
        }
    }
}
