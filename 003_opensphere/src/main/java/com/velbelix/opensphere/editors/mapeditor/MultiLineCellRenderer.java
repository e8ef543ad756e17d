/*
 * Renders a cell as a read-only, borderless text field showing only the first line of the value,
 * with a marker appended when more lines follow. One JTextField is reused for every cell, so each
 * call resets its text and colours before returning it. After the text is set, the field is passed
 * to refreshHighlights on the SubVarMarkerChooser instance. It is then coloured: selection colours
 * when selected, otherwise white for editable cells or the parent background for read-only ones.
 */
package com.velbelix.opensphere.editors.mapeditor;

import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

public class MultiLineCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;
    /**
     * Shared by all cells, so any state set on it must be reset on each call.
     */
    private JTextField textEditor = new JTextField();
    private static final String truncationMarker;

    // decode the marker
    static {
        char[] markerChars = "".toCharArray();
        // Each character is XORed with a key picked by its position modulo 5, the same scheme as
        // the table label strings.
        for (int index = 0; index < markerChars.length; index++) {
            char markerChar = markerChars[index];
            switch (index % 5) {
            case 0:
                markerChars[index] = (char) ((int) markerChar ^ 0x30);
                break;
            case 1:
                markerChars[index] = (char) ((int) markerChar ^ 0xa);
                break;
            case 2:
                markerChars[index] = (char) ((int) markerChar ^ 0x10);
                break;
            case 3:
                markerChars[index] = (char) ((int) markerChar ^ 0x37);
                break;
            default:
                markerChars[index] = (char) ((int) markerChar ^ 0x27);
                break;
            }
        }
        truncationMarker = new String(markerChars).intern();
    }

    public MultiLineCellRenderer() {
        textEditor.setEditable(false);
        textEditor.setBorder(null);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value shows as empty text rather than the word null.
        if (value == null) {
            textEditor.setText("");
        } else {
            String valueString = "" + value;
            // Example: "a\nb" has its newline at index 1, so the field shows "a" followed by the
            // marker.
            int index = valueString.indexOf((int) '\n');

            // only the first line is shown, followed by the marker
            if (index != -1) {
                textEditor.setText(valueString.substring(0, index) + truncationMarker);
            } else {
                textEditor.setText("" + value);
            }
        }

        // Called after setText, so it works on the text of this cell.
        SubVarMarkerChooser.getInstance().refreshHighlights(textEditor);

        if (isSelected == true) {
            textEditor.setBackground(table.getSelectionBackground());
            textEditor.setForeground(table.getSelectionForeground());
            return textEditor;
        }

        if (table.getModel().isCellEditable(row, column) == true) {
            textEditor.setBackground(Color.white);
        } else {
            textEditor.setBackground(table.getParent().getBackground());
        }

        // The foreground is reset to black because the same field may have been given the
        // selection foreground for an earlier cell.
        textEditor.setForeground(Color.BLACK);
        return textEditor;
    }
}
