package com.velbelix.opensphere.database;

import java.awt.Font;

import javax.swing.JTextArea;

/**
 * Shows the columns of the selected result row, one "name: value" line each.
 */
public class ResultDetailView extends JTextArea {

    private static final long serialVersionUID = 1L;

    public ResultDetailView() {
        setEditable(false);
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
    }

    /**
     * @param details pairs of column name and value
     */
    public void setDetails(String[][] details) {
        StringBuilder sb = new StringBuilder();
        for (String[] detail : details) {
            // A pair without a value, or with a null one, prints an empty value: {"id"} gives "id:
            // ".
            sb.append(detail[0]).append(": ").append(detail.length > 1 && detail[1] != null ? detail[1] : "").append('\n');
        }
        setText(sb.toString());
        // Scrolls back to the first line after each new text.
        setCaretPosition(0);
    }
}
