package com.velbelix.opensphere.editors.mapeditor;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows the "blank value" flag of an entry as a check box, enabled where it can be changed.
 */
public class ColumnRenderer extends JCheckBox implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    public ColumnRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorderPainted(false);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // A null or non-Boolean value shows as unchecked.
        setSelected(Boolean.TRUE.equals(value));
        // Asks the model, so the box is drawn disabled in every cell the model does not let the
        // user change.
        setEnabled(table.getModel().isCellEditable(row, column));
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return this;
    }
}
