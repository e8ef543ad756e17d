/*
 * List renderer that paints a pale pink background on every unselected item whose value matches
 * none of the reserved names given at construction. Matching items and selected items keep the
 * default look.
 */
package com.velbelix.opensphere.editors.mapeditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class ListCellHighlighter extends DefaultListCellRenderer {
    private static final long serialVersionUID = 1L;
    private static Color highlightColor = new Color(255, 150, 150);// pale pink
    private String[] reservedNames = null;

    ListCellHighlighter(String[] reservedNames) {
        this.reservedNames = reservedNames;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (isSelected != true && !isReserved(value)) {
            result.setBackground(highlightColor);
        }
        return result;
    }

    /**
     * True on the first name equal to the value under the value's own equals method; false when
     * none match.
     */
    boolean isReserved(Object value) {
        for (String name : reservedNames) {
            if (value.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
