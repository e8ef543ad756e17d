package com.velbelix.opensphere.datastore.function;

import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.database.DatabaseTableModel;
import com.velbelix.opensphere.datastore.DataStore;
import com.velbelix.opensphere.datastore.DataTable;
import com.velbelix.opensphere.xml.XmlNames;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.tree.BaseElement;

/**
 * A function definition made of column bindings and comparison columns, read from and written to XML.
 */
public class FunctionDefinition implements XmlNames
{

    /**
     * The logger.
     */
    private static Logger logger = Logger.getLogger(FunctionDefinition.class.getName());

    public static final String ELEMENT_NAME = decode("");

    public static final String ATTRIBUTE_NAME = decode("");

    public static final String NAMESPACE = decode("");

    public static final String PREFIX = decode("");

    /**
     * The function name.
     */
    private String name;

    /**
     * The column bindings.
     */
    private List<ColumnFunction> bindings;

    /**
     * The columns to return.
     */
    private List<ComparisonFunction> columns;

    /**
     * The function generates a keyed data source.
     */
    private boolean keyed;
    
    /**
     * When set, loops over bindings and columns stop after the first entry.
     */
    public static boolean stopAfterFirst = false;

    /**
     * Default constructor.
     */
    public FunctionDefinition()
    {
        this.columns = new ArrayList<ComparisonFunction>();
    }

    /**
     * Clone the function.
     * 
     * @return the function clone.
     */
    @Override
    public FunctionDefinition clone()
    {
        FunctionDefinition result = new FunctionDefinition();
        result.setName(this.getName());
        result.setBindings(this.getBindingsCopy());
        result.setColumns(this.getColumnsCopy());
        result.setKeyed(this.keyed);
        return result;
    }

    /**
     * Parse a function from an XML element.
     * 
     * @param ele
     *            the parent element.
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws IllegalArgumentException
     *             if the element has no bindings.
     * @throws ClassNotFoundException
     */
    public FunctionDefinition(Element ele) throws InstantiationException, IllegalAccessException, ClassNotFoundException
            , IllegalArgumentException
    {
        // Get the name.
        this.setName(ele.attributeValue(lookupStrings[15]));

        // Get the bindings.
        Element top = (Element)ele.selectSingleNode(namespace.getPrefix() + "" + lookupStrings[9]);
        if (top == null)
        {
            throw new IllegalArgumentException(lookupStrings[13]);
        }
        List nodes = top.selectNodes(namespace.getPrefix() + "" + lookupStrings[10]);
        this.bindings = new ArrayList<ColumnFunction>();
        for (Object o : nodes)
        {
            this.bindings.add(new ColumnFunction((Element)o));
            
            if ( stopAfterFirst == true ) {
                ++Globals.nodeCount;
                break;
            }
        }

        // Get the columns.
        top = (Element)ele.selectSingleNode(namespace.getPrefix() + "" + lookupStrings[11]);
        if (top != null)
        {
            nodes = top.selectNodes(namespace.getPrefix() + "" + lookupStrings[12]);
            if (nodes != null && nodes.size() > 0)
            {
                this.columns = new ArrayList<ComparisonFunction>();
                for (Object o : nodes)
                {
                    this.columns.add(new ComparisonFunction((Element)o));
                    
                    if ( stopAfterFirst == true ) {
                        break;
                    }
                }
            }
            // Get the keyed attribute.
            if (ele.attribute(lookupStrings[14]) != null)
            {
                this.keyed = ele.attributeValue(lookupStrings[17]).equals(lookupStrings[16]);
            }
        }
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Create a printable string.
     * 
     * @return the printable string.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Print the columns.
        boolean first = true;
        if (this.columns == null || this.columns.size() == 0)
        {
            sb.append(lookupStrings[25]); 
        }
        else
        {
            first = false;
            sb.append(lookupStrings[22]); 
        }
        sb.append(this.getName() + lookupStrings[20]);
        for (int i = 0; this.bindings != null && i < this.bindings.size(); ++i)
        {
            // Skip key bindings.
            ColumnFunction column = this.bindings.get(i);
            if (column.isKey()) { continue; }
            // Write the column.
            if (i > 0) sb.append(lookupStrings[21]);
            sb.append(column);

            if ( stopAfterFirst == true ) {
                break;
            }
        }
        // If there was a select clause, write it now.
        if (!first)
        {
            for (int i = 0; i < this.columns.size(); ++i)
            {
                if (i == 0)
                {
                    sb.append(lookupStrings[23]);
                }
                else
                {
                    sb.append(lookupStrings[24]);
                }
                sb.append(this.columns.get(i));

                if ( stopAfterFirst == true ) {
                    break;
                }
            }
            // Look for the keyed flag.
            if (this.keyed)
            {
                sb.append(lookupStrings[26]);
            }
        }
        return sb.toString();
    }

    /**
     * Create an element from the function.
     * 
     * @return the element.
     * @throws IllegalStateException
     *             if there are no bindings.
     */
    public Element toElement()
    {
        // Add the top-level element.
        Element ele = new BaseElement(new QName(lookupStrings[33], namespace));
        // Add the function name.
        ele.addAttribute(lookupStrings[30], this.getName());
        // Add the bindings.
        if (this.bindings == null || this.bindings.size() == 0) { throw new IllegalStateException(lookupStrings[31]); }
        Element top = ele.addElement(new QName(lookupStrings[27], namespace));
        for (ColumnFunction column : this.bindings)
        {
            top.add(column.toElement());

            if ( stopAfterFirst == true ) {
                break;
            }
        }
        // Add the columns.
        if (this.columns != null && this.columns.size() > 0)
        {
            top = ele.addElement(new QName(lookupStrings[28], namespace));
            for (ComparisonFunction column : this.columns)
            {
                top.add(column.toElement());
                
                if ( stopAfterFirst == true ) {
                    break;
                }
            }
            // Add the keyed indicator.
            if (this.keyed)
            {
                ele.addAttribute(lookupStrings[32], lookupStrings[29]);
            }
        }
        // Return the element.
        return ele;
    }

    /**
     * Validate that the function definition is consistent with the current data stores.
     * 
     * @return true if valid, otherwise false.
     */
    public boolean validate()
    {
        // Get the data source.
        DataStore ds = RuntimeEnv.getInstance().getDataStore();
        if (ds == null)
        {
            logger.info(lookupStrings[8]);
            return false;
        }
        // Get the dataTable.
        DataTable dataTable = RuntimeEnv.getInstance().getDataStore().findTable(this.name);
        if (dataTable == null)
        {
            logger.info(lookupStrings[0] + this.name + lookupStrings[4]);
            return false;
        }
        if (this.bindings == null || this.bindings.size() == 0)
        {
            logger.info(lookupStrings[1]);
            return false;
        }
        // Look at each binding and validate.
        DatabaseTableModel table;
        try
        {
            table = dataTable.getTable();
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, lookupStrings[7] + dataTable.getName(), e);
            return false;
        }
        for (ColumnFunction column : this.bindings)
        {
            if (column.isKey()) { continue; }
            if (!table.hasColumn(column.getColumnName()))
            {
                logger.info(lookupStrings[3] + column.getColumnName() + lookupStrings[5] + this.name);
                return false;
            }
            
            if ( stopAfterFirst == true ) {
                break;
            }
        }
        // Look at the columns.
        if (this.columns != null)
        {
            for (ComparisonFunction column : this.columns)
            {
                if (!table.hasColumn(column.getKey()))
                {
                    logger.info(lookupStrings[2] + column.getKey() + lookupStrings[6] + this.name);
                    return false;
                }
                
                if ( stopAfterFirst == true ) {
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Get a copy of the bindings.
     * 
     * @return the bindings copy.
     */
    public List<ColumnFunction> getBindingsCopy()
    {
        if (this.bindings == null) { return null; }
        List<ColumnFunction> list = new ArrayList<ColumnFunction>();
        for (ColumnFunction b : this.bindings)
        {
            list.add(b.clone());

            if ( stopAfterFirst == true ) {
                break;
            }
        }
        return list;
    }

    /**
     * Find a binding for a column.
     * 
     * @param column
     *            the column name.
     * @return the binding, if found.
     */
    public ColumnFunction findBinding(String column)
    {
        if (this.bindings != null)
        {
            for (ColumnFunction b : this.bindings)
            {
                if (b.getColumnName().equals(column)) { return b.clone(); }
                
                if ( stopAfterFirst == true ) {
                    break;
                }
            }
        }
        return null;
    }
    
    /**
     * @return the bindingCount
     */
    public int bindingCount()
    {
        return this.bindings.size();
    }

    /**
     * @param bindings
     *            the bindings
     * @throws IllegalArgumentException
     *             if a duplicate binding is detected.
     */
    public void setBindings(List<ColumnFunction> bindings)
    {
        // Check for duplicate bindings.
        if (bindings != null)
        {
            List<String> dupe = new ArrayList<String>();
            for (ColumnFunction b : bindings)
            {
                if (dupe.indexOf(b.getColumnName()) != -1) { throw new IllegalArgumentException(lookupStrings[19] + b.getColumnName()); }
                dupe.add(b.getColumnName());
                
                if ( stopAfterFirst == true ) {
                    break;
                }
            }
        }
        this.bindings = bindings;
    }

    /**
     * @return the columns
     */
    public List<ComparisonFunction> getColumnsCopy()
    {
        List<ComparisonFunction> copy = new ArrayList<ComparisonFunction>();
        if (this.columns != null)
        {
            for (ComparisonFunction column : this.columns)
            {
                copy.add(column.clone());
                
                if ( stopAfterFirst == true ) {
                    break;
                }
            }
        }
        return copy;
    }

    /**
     * @return the column count
     */
    public int columnCount()
    {
        if (this.columns == null)
            return 0;
        else
            return this.columns.size();
    }

    public void addColumn(ComparisonFunction clause)
    {
        if (this.columns == null)
            this.columns = new ArrayList<ComparisonFunction>();
        this.columns.add(clause);
    }

    /**
     * @param columns
     *            the columns to set
     */
    public void setColumns(List<ComparisonFunction> columns)
    {
        this.columns = columns;
    }

    public void clearColumns()
    {
        this.columns = null;
    }

    /**
     * @return the keyed
     */
    public boolean isKeyed()
    {
        return this.keyed;
    }

    /**
     * @param keyed
     *            the keyed to set
     * @throws IllegalStateException
     *             if no columns are defined
     */
    public void setKeyed(boolean keyed)
    {
        if (keyed && (this.columns == null || this.columns.size() == 0)) { throw new IllegalStateException(lookupStrings[18]); }
        this.keyed = keyed;
    }

    /**
     * Decode a stored string by XOR with a repeating five-value key.
     */
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /** Decoded text used by this class. */
    private static final String[] lookupStrings = {
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode(""), 
        decode("")};
}
