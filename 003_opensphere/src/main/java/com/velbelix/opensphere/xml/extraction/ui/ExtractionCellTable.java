/*
 * A JTable that chains cell edits: when an edit in column 2 ends with a type different from the
 * stored one (and not the entry messages[1]), column 3 opens for editing at once, and a button
 * editor's action runs as soon as its cell starts editing. The shared static
 * JValueDefPanel.fallThrough decides whether an extra stop or focus request follows, and any
 * exception is shown in a dialog.
 */
package com.velbelix.opensphere.xml.extraction.ui;

import com.velbelix.opensphere.xml.extraction.ExtractionNode;
import com.velbelix.swing.JOptionDialog;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;

public class ExtractionCellTable extends JTable {

    @Override
    public void editingStopped(ChangeEvent e) {
        try {
            if (editingColumn == 2) {
                // Both indexes are copied because super.editingStopped removes the editor and
                // resets the fields to -1.
                int editingRow = this.editingRow;
                int editingColumn = this.editingColumn;
                // The old type is read before super.editingStopped writes the editor's value into
                // the model.
                String oldtype = ((ExtractionNode) dataModel.getValueAt(editingRow, editingColumn)).getType();
                String newType = (String) ((JComboBox) editorComp).getSelectedItem();

                super.editingStopped(e);

                if (!newType.equals(messages[1]) && !oldtype.equals(newType)) {
                    editCellAt(editingRow, 3);
                }

                // When fallThrough is set, the column-3 edit just opened is ended too.
                if (JValueDefPanel.fallThrough) {
                    super.editingStopped(e);
                }
            } else {
                super.editingStopped(e);
            }
        } catch (Exception ex) {
            JOptionDialog.showException(messages[0], ex);
        }
    }

    @Override
    public boolean editCellAt(int row, int column) {
        boolean rc = super.editCellAt(row, column);
        if (editorComp instanceof JButton) {
            JButton editor = (JButton) editorComp;
            // The action is fired with a null event, so starting the edit acts like a click.
            editor.getAction().actionPerformed(null);
            if (JValueDefPanel.fallThrough) {
                editorComp.requestFocus();
            }
        } else if (editorComp != null) {
            editorComp.requestFocus();
        }
        return rc;
    }

    private static final long serialVersionUID = 1L;
    private static final String[] messages;
    static {
        // Each entry is decoded once, when the class loads.
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        messages = decoded;
    }

    // XORs each character with a repeating five-value key
    private static String decode(String body) {
        char[] ca = body.toCharArray();
        for (int i = 0; i < ca.length; i++) {
            ca[i] ^= (i % 5 == 0 ? 'p' //
                    : i % 5 == 1 ? '"' //
                            : i % 5 == 2 ? 'e' //
                                    : i % 5 == 3 ? 25 //
                                            : 'i');
        }
        // Interning makes equal decoded texts share one instance.
        return new String(ca).intern();
    }
}
