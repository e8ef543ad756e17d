/*
 * Renders table cells for an EntryTableModel. The value column shows the entry's own string form.
 * Unselected cells are painted white when editable, or in the parent's background when read-only,
 * so the two kinds stand apart.
 */
package com.velbelix.opensphere.editors.mapeditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Custom TableCellRenderer that sets the appropriate text
 * for values columns and sets the background color depending
 * on the editability of the cell
 * 
 */
public class EntryCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The cast requires the table to be backed by an EntryTableModel. getEntry returns null
        // for the trailing blank row, which then keeps the default text.
        EntryTableModel model = ((EntryTableModel) table.getModel());
        SettingValue entry = model.getEntry(row);
        JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (column == 2 && entry != null) {
            comp.setText(entry.valueAsString());
        }

        // Selected cells keep the selection colours set by the superclass.
        if (isSelected == false) {
            if (model.isCellEditable(row, column) == true) {
                comp.setBackground(Color.white);
            } else {
                comp.setBackground(table.getParent().getBackground());
            }
        }
        return comp;
    }
}
