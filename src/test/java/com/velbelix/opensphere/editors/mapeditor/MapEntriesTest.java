/*
 * Checks that the map editor's table model turns cells typed as text into SettingValue entries
 * whose values have the chosen Java types, that undo reverts the last edit, and that every value
 * survives a round trip through valueAsString into a new SettingValue.
 */
package com.velbelix.opensphere.editors.mapeditor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedList;

import org.junit.jupiter.api.Test;

class MapEntriesTest {

    /** Typed entries as the map editor's table takes them, with an edit undone. */
    static LinkedList<SettingValue> editedEntries() {
        // The model is offered the simple type names as its type choices.
        MapEditorModel model = new MapEditorModel(SettingValue.simpleTypeNames.toArray(new String[0]), true);
        String[][] rows = { { SettingValue.intTypeName, "count", "42" }, { SettingValue.booleanTypeName, "on", "false" },
                { SettingValue.doubleTypeName, "rate", "2.5" }, { SettingValue.charTypeName, "c", "x" },
                { SettingValue.stringTypeName, "text", "hello" } };
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < 3; col++) {
                // Each row is filled in column order: type, then name, then value.
                model.setValueAt(rows[row][col], row, col);
            }
        }
        // The count is edited from "42" to "7" and the edit is undone, so the expected array holds
        // 42 again.
        model.setValueAt("7", 0, 2);
        model.undo();
        return model.getEntries();
    }

    @Test
    void typedEntriesReadBackEqualAndEditsUndo() {
        LinkedList<SettingValue> entries = editedEntries();
        assertArrayEquals(new Object[] { 42, false, 2.5, 'x', "hello" },
                entries.stream().map(SettingValue::getValue).toArray());
        for (SettingValue entry : entries) {
            // Each entry is rebuilt from its type name, its name and its value as a string; the
            // rebuilt value must equal the original, and the entry's name labels any failure.
            SettingValue read = new SettingValue(entry.getTypeName(), entry.getName(), entry.valueAsString(), false);
            assertEquals(entry.getValue(), read.getValue(), entry.getName());
        }
    }
}
