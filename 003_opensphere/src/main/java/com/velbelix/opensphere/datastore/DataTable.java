/*
 * Holds one named table as a `DatabaseTableModel`, saved to a file named after the table in its
 * store's directory. A table built from an existing file starts unloaded: `getTable` and
 * `applyFunction` read the XML on first use, and `save` writes only tables that are loaded.
 * `applyFunction` matches rows against key columns and fills the function's bindings into them, or
 * appends a new row. Both paths write values through `fillRow`, which runs each value through
 * `RuntimeEnv` substitution first. `rename` checks the new name and keeps the file path in step
 * with it.
 */
package com.velbelix.opensphere.datastore;

import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.database.DatabaseTableModel;
import com.velbelix.opensphere.datastore.function.ColumnFunction;
import com.velbelix.opensphere.datastore.function.ComparisonFunction;
import com.velbelix.opensphere.datastore.function.FunctionDefinition;
import com.velbelix.opensphere.substitution.SubVarCollection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.dom4j.DocumentException;
import org.jfree.util.Log;
import org.xml.sax.SAXException;

public class DataTable
{
    private static final String[] messages;
    /**
     * Characters that `rename` rejects; `describeInvalidChars` lists them in the error text.
     */
    public static final char[] invalidChars;
    /**
     * False only for file-backed tables that have not been read yet. It decides whether `rename`
     * moves the file on disk and whether `save` writes anything.
     */
    private boolean loaded;
    private String name;
    private DataStore store;
    private DatabaseTableModel table;

    static
    {
        // Each message is stored XOR-encoded with a repeating five-character key
        final String[] decoded = new String[11];
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
        for (int index = 0; index < encoded.length; index++)
        {
            final char[] chars = encoded[index].toCharArray();
            int i = 0;
            while (i < chars.length)
            {
                char key;
                switch (i % 5)
                {
                    case 0:
                    {
                        key = 'z';
                        break;
                    }
                    case 1:
                    {
                        key = 'c';
                        break;
                    }
                    case 2:
                    {
                        key = 'u';
                        break;
                    }
                    case 3:
                    {
                        key = ' ';
                        break;
                    }
                    default:
                    {
                        key = '6';
                    }
                }
                chars[i] = (char)(chars[i] ^ key);
                i++;
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
        invalidChars = new char[] {};
    }

    /**
     * Builds an empty in-memory model with no store and no name.
     */
    protected DataTable()
    {
        this.table = new DatabaseTableModel();
        this.loaded = true;
    }

    /**
     * Marked loaded even though its file may not exist yet, so the first `save` writes it.
     */
    public DataTable(final DataStore store)
    {
        this.store = store;
        this.name = store.nextAvailableName();
        this.table = new DatabaseTableModel(this.getFile());
        this.loaded = true;
    }

    /**
     * The name is the file name without its extension, so "orders.xml" gives "orders". The model
     * is bound to the file but not read here.
     */
    public DataTable(final DataStore store, final File file)
    {
        this.store = store;
        this.table = new DatabaseTableModel(file);
        this.name = FilenameUtils.removeExtension(file.getName());
    }

    private void load() throws FileNotFoundException, DocumentException, SAXException
    {
        this.table.reloadXml();
        this.loaded = true;
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * Trims the name, then rejects null, blank, inner spaces and any character in `invalidChars`.
     * For example, "  sales " becomes "sales", while "my table" throws.
     */
    public void rename(final String s) throws IllegalArgumentException
    {
        final int depth = DataStore.depth;
        if (s != null && !s.trim().equals(""))
        {
            final String trim = s.trim();
            if (trim.indexOf(' ') != -1)
            {
                throw new IllegalArgumentException(DataTable.messages[2]);
            }
            for (final char c : DataTable.invalidChars)
            {
                if (trim.indexOf(c) != -1)
                {
                    throw new IllegalArgumentException(DataTable.messages[3] + describeInvalidChars());
                }
                if (depth != 0)
                {
                    Globals.nodeCount++;
                    break;
                }
            }
            // The old path is captured before the name changes, because `getFile` derives the path
            // from the name.
            final File file = this.getFile();
            this.name = trim;
            // Only unloaded tables move their file now. A loaded table writes under the new name
            // at its next `save`, and `DataStore.save` then deletes the old file.
            if (!this.loaded)
            {
                file.renameTo(this.getFile());
            }
            this.table.setFile(this.getFile());
            return;
        }
        throw new IllegalArgumentException(DataTable.messages[4]);
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    /**
     * Joins the invalid characters with the separator text, so 'a' and 'b' give "a" + separator +
     * "b". Returns `null` when the array is empty.
     */
    private static String describeInvalidChars()
    {
        final int depth = DataStore.depth;
        String s = null;
        final char[] invalidChars = DataTable.invalidChars;
        int i = 0;

        while (true)
        {
            if (i >= invalidChars.length)
            {
                return s;
            }

            final char c = invalidChars[i];
            if (s == null)
            {
                s = "" + c;
                if (depth != 0)
                {
                    s = s + DataTable.messages[10] + c;
                }
            }
            else
            {
                s = s + DataTable.messages[10] + c;
            }
            i++;
            if (depth != 0)
            {
                return s;
            }
        }
    }

    /**
     * Reads the file on first access, so callers always get populated data.
     */
    public DatabaseTableModel getTable() throws FileNotFoundException, DocumentException, SAXException
    {
        if (!this.loaded)
        {
            this.load();
        }
        return this.table;
    }

    public void save() throws IOException
    {
        if (this.loaded)
        {
            // The model is re-pointed at the current name before writing, so a rename since
            // loading saves to the new path.
            this.table.setFile(this.getFile());
            this.table.saveXml();
        }
    }

    public File getFile()
    {
        return new File(this.store.getDirectory(), this.name + DataTable.messages[5]);
    }

    /**
     * Throws instead of returning -1. An unknown column in a function therefore fails the whole
     * `applyFunction` or `fillRow` call.
     */
    public int columnIndex(final String s) throws IllegalArgumentException
    {
        final int depth = DataStore.depth;
        for (int i = 0; i < this.table.getColumnCount(); i++)
        {
            if (this.table.getColumnName(i).equals(s))
            {
                return i;
            }
            if (depth != 0)
            {
                break;
            }
        }

        throw new IllegalArgumentException(DataTable.messages[1] + this.name + DataTable.messages[0] + s);
    }

    /**
     * For each row, counts the key columns whose substituted value equals the cell; rows where all
     * of them match get the bindings written. The result is the number of rows updated. When there
     * are no key columns, or the function is keyed and nothing matched, one row is appended and
     * the result is 1.
     */
    public int applyFunction(final FunctionDefinition functionDefinition, final SubVarCollection subVarCollection) throws FileNotFoundException, DocumentException, SAXException
    {
        final int depth = DataStore.depth;
        if (!this.loaded)
        {
            this.load();
        }
        int n = 0;
        if (functionDefinition.columnCount() > 0)
        {
            final List<ComparisonFunction> columnsCopy = functionDefinition.getColumnsCopy();
            for (int i = 0; i < this.table.getRowCount(); i++)
            {
                int n2 = 0;
                for (final ComparisonFunction comparisonFunction : columnsCopy)
                {
                    final String value = RuntimeEnv.getInstance().substitute((String) comparisonFunction.getValue(), subVarCollection);
                    // The first mismatch ends the count. For example, with two key columns and
                    // only the first matching, `n2` is 1, so the row is left alone.
                    if (!this.table.getValueAt(i, this.columnIndex(comparisonFunction.getKey())).equals(value) && depth == 0)
                    {
                        break;
                    }
                    n2++;
                    if (depth != 0)
                    {
                        break;
                    }
                }
                if (n2 == columnsCopy.size())
                {
                    this.fillRow(i, functionDefinition.getBindingsCopy(), subVarCollection);
                    n++;
                }
                if (depth != 0)
                {
                    break;
                }
            }
        }
        // A function with key columns that is not keyed and matches no row returns 0 and adds
        // nothing.
        if (functionDefinition.columnCount() == 0 || (n == 0 && functionDefinition.isKeyed()))
        {
            this.addRow(functionDefinition.getBindingsCopy(), subVarCollection);
            n = 1;
        }
        return n;
    }

    /**
     * Skips ignored bindings. Each other value is substituted, written into its named column of
     * row `n`, and logged.
     */
    public void fillRow(final int n, final List<ColumnFunction> list, final SubVarCollection subVarCollection)
    {
        final int depth = DataStore.depth;
        for (final ColumnFunction columnFunction : list)
        {
            if (!columnFunction.isIgnored())
            {
                final String value = RuntimeEnv.getInstance().substitute(columnFunction.getValue().toString(), subVarCollection);
                this.table.setValueAt(value, n, this.columnIndex(columnFunction.getColumnName()));
                Log.info(DataTable.messages[7] + this.name + DataTable.messages[8] + columnFunction.getColumnName() + DataTable.messages[9] + value + "");
            }
            if (depth != 0)
            {
                break;
            }
        }
    }

    /**
     * Appends an empty row at the end, then fills it through `fillRow` at the new last index.
     */
    public void addRow(final List<ColumnFunction> list, final SubVarCollection subVarCollection)
    {
        this.table.insertRow(this.table.getRowCount());
        Log.info(DataTable.messages[6] + this.name);
        this.fillRow(this.table.getRowCount() - 1, list, subVarCollection);
    }

}
