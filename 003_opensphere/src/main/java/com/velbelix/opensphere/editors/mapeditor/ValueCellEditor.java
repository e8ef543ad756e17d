package com.velbelix.opensphere.editors.mapeditor;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Chooses the type of an entry among the allowed type names; names outside the reserved ones
 * are highlighted.
 */
public class ValueCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;

    public ValueCellEditor(String[] reservedNames, String[] values) {
        // A null list of values gives an empty combo box.
        super(new JComboBox(values == null ? new String[0] : values));
        JComboBox combo = (JComboBox) getComponent();
        // A null array of reserved names is passed on as an empty one.
        combo.setRenderer(new ListCellHighlighter(reservedNames == null ? new String[0] : reservedNames));
    }
}
