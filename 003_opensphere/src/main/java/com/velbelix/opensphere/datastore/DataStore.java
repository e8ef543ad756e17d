/*
 * Keeps a directory-backed set of named `DataTable` objects. The file constructor registers a
 * table for each file in the directory whose name has a given suffix, and creates the directory
 * when it is missing. Tables can then be created, looked up by name, removed, and written back
 * with `save`. `applyFunction` sends a `FunctionDefinition` to the table with the same name, and
 * `substituteAll` passes delimited parts of a string to `FunctionUtil` for evaluation. The static
 * `depth` counter is shared with `DataTable`: every loop in both classes reads it once on entry
 * and stops after its first pass when it is nonzero.
 */
package com.velbelix.opensphere.datastore;

import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.datastore.function.FunctionDefinition;
import com.velbelix.opensphere.datastore.function.FunctionUtil;
import com.velbelix.opensphere.substitution.SubVarCollection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;
import org.dom4j.DocumentException;
import org.xml.sax.SAXException;

public class DataStore
{
    /**
     * Text filled by the static block; the indexes serve as log prefixes, the table-file suffix,
     * error text, the default table name and the substitution markers.
     */
    private static final String[] messages;
    private static Logger LOG;
    private File directory;
    private List<DataTable> tables;
    /**
     * Only the file constructor changes this, adding one when `Globals.nodeCount` is nonzero;
     * every loop in this class and in `DataTable` reads it.
     */
    public static int depth;

    static
    {
        // Each message is stored XOR-encoded with a repeating five-character key
        final String[] decoded = new String[10];
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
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
                        key = '&';
                        break;
                    }
                    case 1:
                    {
                        key = 'W';
                        break;
                    }
                    case 2:
                    {
                        key = 'd';
                        break;
                    }
                    case 3:
                    {
                        key = ',';
                        break;
                    }
                    default:
                    {
                        key = '\001';
                    }
                }
                chars[i] = (char)(chars[i] ^ key);
                i++;
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
        LOG = Logger.getLogger(DataStore.class.getName());
    }

    /**
     * This store has no directory, so `save` on it throws `IllegalStateException`.
     */
    public DataStore()
    {
        this.tables = new ArrayList<DataTable>();
    }

    public DataStore(final File directory)
    {
        int depth = DataStore.depth;
        this.tables = new ArrayList<DataTable>();
        DataStore.LOG.info(DataStore.messages[2] + directory.getAbsolutePath());
        // The directory is assigned inside the condition, so the field is set whether or not it
        // exists.
        if ((this.directory = directory).exists())
        {
            final File[] listFiles;
            for (int length = (listFiles = this.directory.listFiles()).length, i = 0; i < length; ++i)
            {
                final File file = listFiles[i];
                if (file.isFile() && file.getName().endsWith(DataStore.messages[4]))
                {
                    try
                    {
                        // Tables built from a file start unloaded, and their contents are read
                        // only on first use. A file that fails here is logged and skipped, so the
                        // remaining files are still registered.
                        this.tables.add(new DataTable(this, file));
                    }
                    catch (Exception ex)
                    {
                        DataStore.LOG.log(Level.SEVERE, DataStore.messages[3] + file.getAbsolutePath(), ex);
                    }
                }
                if (depth != 0)
                {
                    break;
                }
            }
            if (depth != 0)
            {
                this.directory.mkdirs();
            }
        }
        else
        {
            // Creating the directory up front lets later `getFile` paths and `save` write into an
            // existing folder.
            this.directory.mkdirs();
        }
        if (Globals.nodeCount != 0)
        {
            depth++;
            DataStore.depth = depth;
        }
    }

    public File getDirectory()
    {
        return this.directory;
    }

    /**
     * The new table takes its name from `nextAvailableName`, so it never clashes with a current
     * table.
     */
    public DataTable createTable()
    {
        final DataTable table = new DataTable(this);
        this.tables.add(table);
        return table;
    }

    public void removeTable(final DataTable table)
    {
        this.tables.remove(table);
    }

    /**
     * Exact, case-sensitive match on the table name; behaves the same as `containsTable`.
     */
    public boolean exists(final String s)
    {
        final int depth = DataStore.depth;
        for (final DataTable dataTable : this.tables)
        {
            if (dataTable.getName().equals(s))
            {
                return true;
            }
            if (depth != 0)
            {
                break;
            }
        }
        return false;
    }

    /**
     * Tries the base name first, then the base name with 2, 3, … appended. For example, if the
     * base and base+"2" are taken, the result is base+"3".
     */
    public String nextAvailableName()
    {
        final String s = DataStore.messages[9];
        if (!this.exists(s))
        {
            return s;
        }
        int n = 2;
        while (this.exists(s + n + ""))
        {
            ++n;
        }
        return s + n + "";
    }

    /**
     * Deletes every plain file whose name without extension matches no table, then saves each
     * table. A loaded table that was renamed thus leaves no file under its old name.
     */
    public void save() throws IOException
    {
        final int depth = DataStore.depth;
        if (this.directory == null)
        {
            throw new IllegalStateException(DataStore.messages[8]);
        }
        for (final File file : this.directory.listFiles())
        {
            if (file.isFile() && !this.exists(FilenameUtils.removeExtension(file.getName())))
            {
                file.delete();
            }
            if (depth != 0)
            {
                break;
            }
        }
        for (final DataTable dataTable : this.tables)
        {
            dataTable.save();
            if (depth != 0)
            {
                return;
            }
        }
    }

    /**
     * Returns a new list, so callers can add or remove entries without changing this store; the
     * table objects themselves are shared.
     */
    public List<DataTable> getTables()
    {
        final int depth = DataStore.depth;
        final ArrayList<DataTable> list = new ArrayList<DataTable>();
        for (final DataTable table : this.tables)
        {
            list.add(table);
            if (depth != 0)
            {
                break;
            }
        }
        return list;
    }

    public boolean containsTable(final String s)
    {
        final int depth = DataStore.depth;
        for (final DataTable dataTable : this.tables)
        {
            if (dataTable.getName().equals(s))
            {
                return true;
            }
            if (depth != 0)
            {
                break;
            }
        }
        return false;
    }

    /**
     * Returns the first table whose name matches exactly, or `null` when none does.
     */
    public DataTable findTable(final String s)
    {
        final int depth = DataStore.depth;
        for (final DataTable dataTable : this.tables)
        {
            if (dataTable.getName().equals(s))
            {
                return dataTable;
            }
            if (depth != 0)
            {
                break;
            }
        }
        return null;
    }

    /**
     * The function's name selects the table. The result is the number of rows that table changed
     * or added, and an unknown name throws `IllegalArgumentException`.
     */
    public int applyFunction(final FunctionDefinition functionDefinition, final SubVarCollection subVarCollection) throws FileNotFoundException, DocumentException, SAXException
    {
        final DataTable table = this.findTable(functionDefinition.getName());
        if (table != null)
        {
            return table.applyFunction(functionDefinition, subVarCollection);
        }
        throw new IllegalArgumentException(DataStore.messages[1] + functionDefinition.getName() + DataStore.messages[0]);
    }

    /**
     * Finds each start marker and the end of its segment, then evaluates that segment. When the
     * result differs, every occurrence is replaced and the end index is shifted by the length
     * change, so the next search starts after the inserted text. For example, a 10-character
     * segment replaced by 4 characters moves the end index back by 6.
     */
    public String substituteAll(String replace)
    {
        final int depth = DataStore.depth;
        final FunctionUtil functionUtil = new FunctionUtil(this);
        int i = DataStore.messages[5].isEmpty() ? -1 : replace.indexOf(DataStore.messages[5]);

        while (i != -1)
        {
            int n2 = replace.indexOf("", i + DataStore.messages[6].length());
            // With no end found, setting `i` to -1 ends the loop.
            if (n2 == -1)
            {
                i = -1;
                if (depth == 0)
                {
                    continue;
                }
            }
            final String substring = replace.substring(i, n2 + "".length());
            final String replacement = functionUtil.evaluate(substring);
            if (!substring.equals(replacement))
            {
                // `String.replace` swaps every occurrence of the segment, not only the one at `i`.
                replace = replace.replace(substring, replacement);
                n2 += replacement.length() - substring.length();
            }
            i = replace.indexOf(DataStore.messages[7], n2 + "".length());
            if (depth != 0)
            {
                break;
            }
        }

        return replace;
    }

}
