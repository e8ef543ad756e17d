/*
 * Runs one or more SQL statements held in a SqlRequest against its connection source and logs the
 * outcome. getType opens the connection lazily and moves the state to READY. execute then runs
 * each statement in turn, loading query rows into the result panel and logging update counts for
 * the rest, and ends in DONE or FAILED, notifying listeners of each state change. onFinish sets a
 * stop flag that execute checks before each statement. The request is rebuilt from XML through
 * setDependentNode or loadModel, and its table model is saved after every run and on dispose.
 */
package com.velbelix.opensphere.database;

import com.velbelix.opensphere.CancelledException;
import com.velbelix.opensphere.DummyProgramResourceAdapter;
import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.JNodePropertyDialog;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.xml.XMLSupplier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.dom4j.Element;

/**
 * processor for SQL statements that either execute an sql statement and display
 * its result or executes an update
 */
public class SQLProcessor extends DummyProgramResourceAdapter {

    protected SqlRequest statements;
    /**
     * Stays null in this class, so execute throws on any query statement until a subclass assigns
     * it; createComponent returns it as is.
     */
    protected JQueryResultPanel resultPanel;
    /**
     * Guards loadModel so the request is built from a parent element at most once.
     */
    private boolean loaded;
    /**
     * Set by onFinish and read before each statement in execute. getType clears it only when it
     * goes through the connect path.
     */
    private boolean stopRequested;

    public SQLProcessor() {
        super(strings[20], false);
        statements = new SqlRequest(350);
        icon = IconLoader.loadIcon(strings[19]);
    }

    /**
     * Parses the given text and calls refresh. If the dialog was then closed with Cancel,
     * construction itself fails with CancelledException.
     */
    public SQLProcessor(ConnectionSource connectionSource, String sql)
            throws Exception {
        this();
        statements.connectionSource = connectionSource;
        statements.parse(sql, false);
        refresh();
        if (dialog.wasClosedWith() == JOkCancelDialog.BUT_CANCEL) {
            throw new CancelledException(strings[17]);
        }
    }

    /**
     * Opens the connection if it is not yet ready and returns the resulting
     * state.
     */
    @Override
    public int getType() {
        // When already READY or PREPARED, this returns without reconnecting, notifying listeners
        // or clearing stopRequested.
        if (state == ExecutionStates.READY || state == ExecutionStates.PREPARED) {
            return state;
        }
        stopRequested = false;
        try {
            // Creates the connection source on first use and connects only when not already
            // connected, so repeated calls reuse an open connection.
            if (statements.connectionSource == null) {
                statements.createConnectionSource(true);
            }
            if (!statements.connectionSource.isConnected()) {
                statements.connectionSource.connect();
            }
            logInfo(strings[18] + statements.getTableModel().getDisplayName());
            state = ExecutionStates.READY;
        } catch (Exception e) {
            // A failure to create or connect leaves PREPARATION_FAILED, which makes execute refuse
            // to run.
            state = ExecutionStates.PREPARATION_FAILED;
            logException(e, false, true);
        }
        notifyListeners(ExecutionEvent.STATE_CHANGED);
        return state;
    }

    @Override
    public String getTypeName() {
        return strings[0];
    }

    @Override
    public JComponent createComponent() {
        return resultPanel;
    }

    @Override
    public String getLabel() {
        // Header text wraps statements.toText(true), followed by one line per statement with
        // substitution variables already replaced, so the label shows the SQL as it would run.
        StringBuilder sb = new StringBuilder(strings[23]
                + (statements.getSqlStatements().length > 1 ? "" : "")
                + strings[24] + strings[25]
                + statements.toText(true) + strings[22] + strings[26]);
        for (String sql : statements.getSqlStatements()) {
            sb.append(strings[27]);
            sb.append(RuntimeEnv.getInstance().replaceSubstitutionVars(sql));
        }
        return sb.toString();
    }

    public SqlRequest getStatements() {
        return statements;
    }

    public void setStatements(String statement) {
        try {
            // Parse errors are shown to the user in a dialog instead of being thrown to the
            // caller.
            statements.parse(statement, false);
        } catch (Exception e) {
            JOptionDialog.showException(strings[21], e);
        }
    }

    @Override
    public void execute() {
        // getType may connect here. Any result other than READY aborts with a log entry and a
        // re-enabled dialog, leaving state and listeners as getType set them.
        if (getType() != ExecutionStates.READY) {
            logSevere(strings[4]);
            if (dialog != null) {
                dialog.setEnabled(true);
            }
            return;
        }

        state = ExecutionStates.RUNNING;
        notifyListeners(ExecutionEvent.STATE_CHANGED);
        try {
            final String[] sqls = statements.getSqlStatements();
            logInfo(strings[16] + (sqls.length == 1 ? "" : "")
                    + strings[9]);
            // One connection serves every statement in the run; each statement and result set is
            // closed in the finally below before the next one starts.
            Connection connection = statements.connectionSource.getConnection();
            for (int i = 0; i < sqls.length; i++) {
                String sql = null;
                PreparedStatement stmt = null;
                ResultSet resultSet = null;
                try {
                    // Substitution variables are replaced per statement at run time, so each run
                    // sees their current values.
                    sql = RuntimeEnv.getInstance().replaceSubstitutionVars(
                            sqls[i]);
                    // The check runs before each statement, so onFinish never interrupts one
                    // already running. With three statements and a stop during the second, the
                    // second finishes, the third throws here, and the run ends FAILED.
                    if (stopRequested) {
                        throw new Exception(strings[10]);
                    }
                    logInfo("");
                    logInfo(strings[7] + sql);
                    stmt = connection.prepareStatement(sql);
                    // Statements whose upper-cased text starts with strings[3] run as queries and
                    // load their rows into the result panel. Everything else goes through execute,
                    // and only a positive update count is logged, worded by whether it is exactly
                    // 1.
                    if (sql.toUpperCase().startsWith(strings[3])) {
                        resultSet = stmt.executeQuery();
                        if (resultPanel == null) {
                            throw new Exception(strings[11]);
                        }
                        resultPanel.getResultModel().loadResultSet(resultSet);
                        logInfo(resultPanel.getResultModel().getRowCount()
                                + strings[8]);
                    } else {
                        stmt.execute();
                        int updateCount = stmt.getUpdateCount();
                        if (updateCount > 0) {
                            logInfo(updateCount
                                    + (updateCount == 1 ? strings[15]
                                            : strings[5]) + strings[14]);
                        }
                    }
                } finally {
                    if (resultSet != null) {
                        resultSet.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                }
            }
            // Reached only when every statement succeeded.
            statements.getTableModel().reloadXml();

            logInfo("");
            if (statements.getSqlStatements().length == 1) {
                logInfo(strings[13]);
            } else {
                logInfo(statements.getSqlStatements().length + strings[6]);
            }
            state = ExecutionStates.DONE;
        } catch (Throwable e) {
            logException(e, false, false);
            logInfo(strings[12]);

            // Converting the table model to XML here only brings any XML error into the log; the
            // string itself is discarded.
            try {
                statements.getTableModel().toXmlString();
            } catch (Exception xmlError) {
                logSevere(strings[2]);
                logSevere(xmlError.getMessage());
            }
            state = ExecutionStates.FAILED;
        } finally {
            // Runs on success and failure alike, so every run that passed the READY check
            // re-enables the dialog and saves the table model.
            if (dialog != null) {
                dialog.setEnabled(true);
            }
            statements.getTableModel().saveXml();
        }
        // Listeners hear once more after the state reaches DONE or FAILED.
        notifyListeners(ExecutionEvent.STATE_CHANGED);
    }

    @Override
    public XMLSupplier[] getDependents() {
        // The request is the only dependent, so the array always has exactly one element.
        List<XMLSupplier> nodes = new ArrayList<>();
        nodes.add(statements);
        return nodes.toArray(new XMLSupplier[nodes.size()]);
    }

    @Override
    public void setDependentNode(Element node) throws Throwable {
        // An element with this name replaces the whole request. Others go to the superclass, and
        // if it throws an Exception the parent element is loaded instead; other Throwables
        // propagate.
        if (node.getName().equals(strings[1])) {
            statements = new SqlRequest(node);
            return;
        }
        try {
            super.setDependentNode(node);
        } catch (Exception e) {
            loadModel(node.getParent());
        }
    }

    private void loadModel(Element node) throws SQLException {
        // Later calls do nothing, even when a different element is passed in.
        if (!loaded) {
            statements = new SqlRequest(node);
            loaded = true;
        }
    }

    public void setSqlType(String sType) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, and nothing
        // catches it here.
        statements.setType(Integer.parseInt(sType));
    }

    @Override
    public void dispose() {
        // Saves only when a table model exists.
        if (statements.getTableModel() != null) {
            statements.getTableModel().saveXml();
        }
    }

    @Override
    public void onFinish() {
        // Takes effect only at execute's next per-statement check.
        stopRequested = true;
    }

    @Override
    public void updateState() {
        // The property dialog is built and centred once, then reused and shown on each call.
        if (dialog == null) {
            dialog = new JSQLProcPropertyDialog(this);
            dialog.centerDialog();
        }
        dialog.setVisible(true);
    }

    @Override
    public JNodePropertyDialog getDialog() {
        return dialog;
    }

    private static final String[] strings;

    // decodes the string table
    static {
        String[] encrypted = {
                // 0
                "",
                // 1
                "",
                // 2
                "",
                // 3
                "",
                // 4
                "",
                // 5
                "",
                // 6
                "",
                // 7
                "",
                // 8
                "",
                // 9
                "",
                // 10
                "",
                // 11
                "",
                // 12
                "",
                // 13
                "",
                // 14
                "",
                // 15
                "",
                // 16
                "",
                // 17
                "",
                // 18
                "",
                // 19
                "",
                // 20
                "",
                // 21
                "",
                // 22
                "",
                // 23
                "",
                // 24
                "",
                // 25
                "",
                // 26
                "",
                // 27
                ""};
        String[] decrypted = new String[encrypted.length];
        // Uses the same position-cycled XOR as the other tables, with its own five masks: index 3
        // gives 3 % 5 = 3, which is mask 63, and index 5 wraps to 65. Each result is interned.
        for (int strKey = 0; strKey < encrypted.length; strKey++) {
            int key = 0;
        	String decStr = "";
            for (char encChar : encrypted[strKey].toCharArray()) {
                key = key % 5;
                int bitMask;
                switch (key) {
                case 0:
                    bitMask = 65;
                    break;
                case 1:
                    bitMask = 20;
                    break;
                case 2:
                    bitMask = 5;
                    break;
                case 3:
                    bitMask = 63;
                    break;
                default:
                    bitMask = 16;
                    break;
                }
                key++;
                decStr += (char) (encChar ^ bitMask);
            }
            decrypted[strKey] = decStr.intern();
        }
        strings = decrypted;
    }

}
