/*
 * One reversible change to a MapEditorModel row, kept by the model's UndoManager. The kind selects
 * which model call reverses or replays the change. Each of those calls passes false for the undo
 * flag, so replaying an edit never records a new one. Insert, remove and update edits hold an
 * entry built from the row; move edits hold only the index the entry ended up at.
 */
package com.velbelix.opensphere.editors.mapeditor;

import javax.swing.undo.AbstractUndoableEdit;

public class EntryUndoableEdit extends AbstractUndoableEdit {
    private static final long serialVersionUID = 1L;

    public static final int REMOVE = 0;

    public static final int INSERT = 1;

    public static final int MOVE_UP = 2;

    public static final int MOVE_DOWN = 3;

    public static final int UPDATE = 4;

    protected MapEditorModel model;

    int kind;

    int row;

    /**
     * Stays null for move edits made with the three-argument constructor.
     */
    SettingValue entry;

    public EntryUndoableEdit(MapEditorModel model, int kind, int row, SettingValue entry) {
        super();
        this.model = model;
        this.kind = kind;
        this.row = row;
        // A new SettingValue object is built from the argument, so the edit does not hold the same
        // object as the row.
        this.entry = new SettingValue(entry);
    }

    public EntryUndoableEdit(MapEditorModel model, int kind, int row) {
        super();
        this.model = model;
        this.kind = kind;
        this.row = row;
    }

    @Override
    public void undo() {
        // The superclass call updates the undone state and throws if this edit cannot be undone
        // now.
        super.undo();
        switch (kind) {
        case INSERT:
            model.removeRow(row, false);
            break;
        case REMOVE:
            model.insertEntry(entry, row, false);
            break;
        // row is the position after the move, so moving the entry back down from there restores
        // the old order. For example, an entry moved up from 3 to 2 is stored with row 2.
        case MOVE_UP:
            model.moveRowDown(row, false);
            break;
        case MOVE_DOWN:
            model.moveRowUp(row, false);
            break;
        case UPDATE:
            // swap the stored entry with the one currently in the row
            SettingValue e = model.getEntry(row);
            model.removeRow(row, false);
            model.insertEntry(entry, row, false);
            // Keeping the displaced entry lets redo swap the two back the other way.
            entry = e;
        }
    }

    @Override
    public void redo() {
        super.redo();
        switch (kind) {
        case INSERT:
            model.insertEntry(entry, row, false);
            break;
        case REMOVE:
            model.removeRow(row, false);
            break;
        case MOVE_UP:
            // Replays the move from the original position: with row 2 stored, the entry at 3 moves
            // up to 2 again.
            model.moveRowUp(row + 1, false);
            break;
        case MOVE_DOWN:
            model.moveRowDown(row - 1, false);
            break;
        case UPDATE:
            SettingValue e = model.getEntry(row);
            model.removeRow(row, false);
            model.insertEntry(entry, row, false);
            entry = e;
        }

    }

}
