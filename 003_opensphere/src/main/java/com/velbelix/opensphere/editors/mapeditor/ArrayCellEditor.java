/*
 * Edits an array-valued table cell by listing its elements in a separate array editor dialog, and
 * builds a new array from the dialog's rows when editing stops. The dialog is created once per
 * editor and reused. While it is open, the cell itself keeps showing the renderer's component.
 */
package com.velbelix.opensphere.editors.mapeditor;

import java.awt.Component;
import java.lang.reflect.Array;
import java.util.LinkedList;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Edits an array entry in a {@link JArrayEditorDialog}, one row per element.
 */
public class ArrayCellEditor extends AbstractCellEditor implements TableCellEditor {

    private static final long serialVersionUID = 1L;

    private final JTable table;
    private final EntryCellRenderer renderer;
    private JArrayEditorDialog dialog;
    private String arrayType;
    private Object value;

    public ArrayCellEditor(JTable table, EntryCellRenderer renderer) {
        this.table = table;
        this.renderer = renderer;
    }

    @Override
    public Component getTableCellEditorComponent(JTable t, Object cellValue, boolean isSelected, int row, int column) {
        value = cellValue;
        SettingValue entry = t.getModel() instanceof EntryTableModel ? ((EntryTableModel) t.getModel()).getEntry(row) : null;
        // The entry's declared type is preferred over the value's own type, so a null or empty
        // cell still knows its array type.
        arrayType = entry != null ? entry.getTypeName() : SettingValue.typeNameOf(cellValue);
        String elementType = elementTypeOf(arrayType);
        if (dialog == null) {
            dialog = new JArrayEditorDialog(table, this);
        }
        dialog.setValue(elementType);
        LinkedList<SettingValue> rows = new LinkedList<SettingValue>();
        // A null or non-array cell yields no rows; each element becomes a row named by its index:
        // 0, 1 and so on.
        for (int i = 0; cellValue != null && cellValue.getClass().isArray() && i < Array.getLength(cellValue); i++) {
            rows.add(new SettingValue(elementType, String.valueOf(i), Array.get(cellValue, i), false));
        }
        dialog.mapPane.setRows(rows);
        dialog.pack();
        dialog.setLocationRelativeTo(t);
        // Showing the dialog is deferred so the table finishes starting the edit before the dialog
        // takes focus.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog.setVisible(true);
                dialog.mapPane.focusFirstRow();
            }
        });
        return renderer.getTableCellRendererComponent(t, cellValue, true, true, row, column);
    }

    /**
     * @return the array built from the dialog's rows
     */
    @Override
    public Object getCellEditorValue() {
        if (dialog == null || arrayType == null) {
            // Before any edit has started there is no array type, so the value last given is
            // returned unchanged.
            return value;
        }
        Object defaultValue = SettingValue.defaultValueOf(arrayType);
        LinkedList<SettingValue> rows = dialog.mapPane.getRows();
        // The component type comes from the default value of the array type; Array.set unwraps
        // wrapper values when that component type is primitive.
        Object array = Array.newInstance(defaultValue.getClass().getComponentType(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            Array.set(array, i, rows.get(i).getValue());
        }
        value = array;
        return array;
    }

    private static String elementTypeOf(String arrayType) {
        // E.g. int[] gives int, and String[] gives String, which is mapped to the setting type
        // name for strings.
        String element = arrayType.endsWith("[]") ? arrayType.substring(0, arrayType.length() - 2) : arrayType;
        return element.equals(String.class.getSimpleName()) ? SettingValue.stringTypeName : element;
    }
}
