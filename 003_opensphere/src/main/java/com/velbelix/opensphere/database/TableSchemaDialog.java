/*
 * Lets the user pick a database connection, lists its tables and views, and on OK turns the
 * selected table's columns into a skeleton XML document. chooseConnection keeps the connected
 * source, and the OK handler reads column metadata over that same connection, so a table can only
 * be accepted after a successful connect. The connection stays open after the dialog closes until
 * release is called.
 */
package com.velbelix.opensphere.database;

import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Chooses a table of a database; on OK {@link #schema} holds a document with one row whose
 * elements are the table's columns, as {@link DatabaseTableModel#loadXml} reads it.
 */
public class TableSchemaDialog extends JOkCancelDialog {

    private static final long serialVersionUID = 1L;

    /** the chosen table's columns, set when the dialog closes with OK */
    public Document schema;

    /**
     * Set when a connect succeeds; while it is null, OK does nothing.
     */
    private ConnectionSource source;
    private final JLabel connectionLabel = new JLabel(" ");
    private final DefaultListModel tableModel = new DefaultListModel();
    private final JList tableList = new JList(tableModel);

    public TableSchemaDialog() {
        super("Table schema", true);
        JButton connectButton = new JButton("Connection...");
        connectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseConnection();
            }
        });
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(connectButton);
        top.add(connectionLabel);
        tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JPanel panel = getCustomPanel();
        panel.setLayout(new BorderLayout());
        panel.add(top, BorderLayout.NORTH);
        panel.add(new JScrollPane(tableList), BorderLayout.CENTER);
    }

    private void chooseConnection() {
        ConnectionSource chosen = ConnectionSource.open(true);
        if (chosen == null) {
            return;
        }
        // A connection without a user name is first completed in a connect panel; cancelling it,
        // or a panel that builds no connection, leaves the current connection and list untouched.
        if (chosen.getUser() == null || chosen.getUser().isEmpty()) {
            JDBCConnectPanel panel = new JDBCConnectPanel(chosen);
            if (javax.swing.JOptionPane.showConfirmDialog(this, panel, chosen.toString(),
                    javax.swing.JOptionPane.OK_CANCEL_OPTION) != javax.swing.JOptionPane.OK_OPTION) {
                return;
            }
            chosen = panel.buildConnection();
            if (chosen == null) {
                return;
            }
        }
        // The previous connection is closed and the list emptied before connecting, so a failed
        // connect leaves an empty list.
        release();
        tableModel.clear();
        try {
            chosen.connect();
            source = chosen;
            connectionLabel.setText(chosen.toString());
            DatabaseMetaData meta = chosen.getConnection().getMetaData();
            // A null catalog and the pattern "%" list every table and view name in the chosen
            // schema, or in all schemas when schemaPattern gives null.
            ResultSet tables = meta.getTables(null, schemaPattern(chosen), "%", new String[] { "TABLE", "VIEW" });
            try {
                while (tables.next()) {
                    tableModel.addElement(tables.getString("TABLE_NAME"));
                }
            } finally {
                tables.close();
            }
        } catch (SQLException e) {
            JOptionDialog.showException(this, chosen.toString(), e);
        }
    }

    /**
     * Returns the trimmed schema name when the database type supports schemas and one is set, e.g.
     * " sales " gives "sales"; otherwise null, which JDBC metadata calls take as not narrowing by
     * schema.
     */
    private static String schemaPattern(ConnectionSource source) {
        String s = source.getSchema();
        return (source.getDatabaseType().supportsSchema() && s != null && !s.trim().isEmpty()) ? s.trim() : null;
    }

    @Override
    protected void butOkActionPerformed(ActionEvent evt) {
        String table = (String) tableList.getSelectedValue();
        // Without a connection or a selected table, OK is ignored and the dialog stays open.
        if (source == null || table == null) {
            return;
        }
        try {
            Document doc = DocumentHelper.createDocument();
            // For a table orders with columns id and total, this builds an orders element holding
            // one row element, which holds empty id and total elements.
            Element row = doc.addElement(table).addElement("row");
            ResultSet columns = source.getConnection().getMetaData().getColumns(null, schemaPattern(source), table, "%");
            try {
                while (columns.next()) {
                    row.addElement(columns.getString("COLUMN_NAME"));
                }
            } finally {
                columns.close();
            }
            schema = doc;
        } catch (Exception e) {
            // On a metadata failure the error is shown, schema keeps its earlier value and the
            // dialog stays open.
            JOptionDialog.showException(this, table, e);
            return;
        }
        super.butOkActionPerformed(evt);
    }

    /**
     * Closes the connection the dialog opened.
     */
    public void release() {
        if (source != null) {
            source.close();
        }
    }
}
