package com.velbelix.opensphere.datastore.function;

import com.velbelix.opensphere.database.DatabaseTableModel;
import com.velbelix.opensphere.datastore.DataStore;
import com.velbelix.opensphere.datastore.DataTable;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Evaluates data store references: <code>@table.column</code> is the column's value in the first
 * row of the table, <code>@table.column[key=value]</code> its value in the first row whose column
 * <code>key</code> holds <code>value</code>.
 */
public class FunctionUtil {

    private static final Logger LOG = Logger.getLogger(FunctionUtil.class.getName());

    private static final Pattern REFERENCE = Pattern.compile("@([^.\\s\\[\\]]+)\\.([^\\s\\[\\]]+)(?:\\[([^=\\]]+)=([^\\]]*)\\])?");

    private final DataStore store;

    public FunctionUtil(DataStore store) {
        this.store = store;
    }

    /**
     * @return the reference of a column, as {@link #evaluate} reads it
     */
    public static String reference(String table, String column) {
        return "@" + table + "." + column;
    }

    /**
     * @return whether the text holds a data store reference
     */
    public static boolean isValid(String text) {
        return text != null && REFERENCE.matcher(text).find();
    }

    /**
     * @return the value the reference in the text names, or the text unchanged if it holds none
     *         or names no table, column or row
     */
    public String evaluate(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = REFERENCE.matcher(text);
        // Only the first reference counts, and its value replaces the whole text, not just the
        // reference.
        if (!m.find()) {
            return text;
        }
        DataTable table = store.findTable(m.group(1));
        if (table == null) {
            return text;
        }
        try {
            DatabaseTableModel model = table.getTable();
            int column = table.columnIndex(m.group(2));
            // The key name is trimmed; the compared value is not.
            int keyColumn = m.group(3) == null ? -1 : table.columnIndex(m.group(3).trim());
            for (int row = 0; row < model.getRowCount(); row++) {
                // Compared with equals, so only a String cell holding exactly that text matches.
                if (keyColumn < 0 || m.group(4).equals(model.getValueAt(row, keyColumn))) {
                    // A non-String cell throws ClassCastException, which is logged and leaves the
                    // text unchanged.
                    return (String) model.getValueAt(row, column);
                }
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, text, e);
        }
        // An empty table or no matching row returns the text as given.
        return text;
    }
}
