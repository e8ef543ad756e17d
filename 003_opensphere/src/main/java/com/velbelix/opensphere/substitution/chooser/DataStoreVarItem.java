/*
 * Menu item labelled with one column of a data store table; getInsertText wraps the FunctionUtil
 * reference for that table and column in the current substitution markers.
 */
package com.velbelix.opensphere.substitution.chooser;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.datastore.DataTable;
import com.velbelix.opensphere.datastore.function.FunctionUtil;
import com.velbelix.opensphere.substitution.SubVarSettings;
import com.velbelix.opensphere.substitution.SubstitutionContext;

import javax.swing.JMenuItem;

/**
 * A menu item offering a column of a data store table.
 */
public class DataStoreVarItem extends JMenuItem {

    private static final long serialVersionUID = 1L;

    private final DataTable table;
    private final String column;

    public DataStoreVarItem(DataTable table, String column, SubstitutionContext context) {
        super(column);
        this.table = table;
        this.column = column;
    }

    /**
     * @return the marked data store reference, e.g. <code>${@table.column}</code>
     */
    public String getInsertText() {
        // Markers are read from the global settings on each call, so the inserted text follows any
        // later change made through setMarkers.
        SubVarSettings settings = RuntimeEnv.getInstance().getSubVarSettings();
        return settings.getMarkerStart() + FunctionUtil.reference(table.getName(), column) + settings.getMarkerEnd();
    }

    @Override
    public String toString() {
        return column;
    }
}
