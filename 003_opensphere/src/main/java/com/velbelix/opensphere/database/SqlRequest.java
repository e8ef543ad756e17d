package com.velbelix.opensphere.database;

import com.velbelix.database.DataBase;
import com.velbelix.xml.XMLSupplier;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.dom4j.Element;

/**
 * The SQL of a step or viewer: the connection, the text the user wrote and its statements. The
 * status tells which statements are allowed (100 a query, up to 400 any statement).
 */
public class SqlRequest implements XMLSupplier {

    private static final Logger LOG = Logger.getLogger(SqlRequest.class.getName());

    static final String TAG = "sqlRequest";
    private static final String ATTR_STATUS = "status";
    private static final String ATTR_TYPE = "databaseType";
    private static final String ATTR_USER = "user";
    private static final String ATTR_DATABASE = "database";
    private static final String ATTR_PASSWORD = "password";
    private static final String ATTR_SCHEMA = "schema";

    public ConnectionSource connectionSource;
    public int status;
    public String sqlText = "";
    public String[] statements = new String[0];

    private final ResultModel tableModel = new ResultModel();

    public SqlRequest(int status) {
        this.status = status;
    }

    /**
     * Reads a request from its element, or from the element of its tag under the given one.
     */
    public SqlRequest(Element element) throws SQLException {
        // Accepts the request element itself or a parent holding it; with neither, status stays 0
        // and there is no connection.
        Element e = TAG.equals(element.getName()) ? element : element.element(TAG);
        if (e == null) {
            return;
        }
        String s = e.attributeValue(ATTR_STATUS);
        if (s != null) {
            // A non-numeric status throws NumberFormatException.
            status = Integer.parseInt(s);
        }
        // A missing type reaches forName as the text "null"; if forName finds no type, no
        // connection is built.
        DatabaseType type = DatabaseType.forName(String.valueOf(e.attributeValue(ATTR_TYPE)));
        if (type != null) {
            connectionSource = new ConnectionSource(type);
            connectionSource.setUser(e.attributeValue(ATTR_USER));
            connectionSource.setDatabase(e.attributeValue(ATTR_DATABASE));
            connectionSource.setPassword(e.attributeValue(ATTR_PASSWORD));
            connectionSource.setSchema(e.attributeValue(ATTR_SCHEMA));
        }
        // The saved text is parsed unchecked, so a stored non-query still loads with status 100.
        parse(e.getText(), false);
    }

    /**
     * Takes a text as the request's SQL and splits it into its statements.
     *
     * @param check whether each statement must be allowed by the status (a query for 100)
     */
    public void parse(String sql, boolean check) throws SQLException {
        // Only a checked parse with status 100 passes SELECT and WITH as the allowed kinds;
        // otherwise no restriction is passed.
        String[] allowed = (check && status == 100) ? new String[] { "SELECT", "WITH" } : null;
        // Without a connection no driver is passed to the parser.
        statements = DataBase.parseStatements(sql, allowed, connectionSource == null ? null : connectionSource.getDriver(), false, -1);
        // Stored only after parsing succeeded, so a rejected text leaves the previous SQL and
        // statements in place.
        sqlText = sql == null ? "" : sql;
    }

    /**
     * Lets the user choose the connection.
     */
    public void createConnectionSource(boolean prompt) throws SQLException {
        // Null means the user chose none; the current connection is then kept and an SQLException
        // thrown.
        ConnectionSource source = ConnectionSource.open(prompt);
        if (source == null) {
            throw new SQLException("No database connection chosen");
        }
        connectionSource = source;
    }

    public ConnectionSource getConnection() {
        return connectionSource;
    }

    public void setConnection(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }

    /**
     * @return the SQL as the user wrote it (also the element's text)
     */
    @Override
    public String getText() {
        return sqlText;
    }

    public String[] getSqlStatements() {
        return statements;
    }

    /**
     * @return the connection the request runs on, as a line of text or HTML
     */
    public String toText(boolean html) {
        String text = connectionSource == null ? "" : connectionSource.toString();
        // Replaces & first, so the entities added for < and > are not escaped again.
        return html ? text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") : text;
    }

    public void setType(int status) {
        this.status = status;
    }

    public ResultModel getTableModel() {
        return tableModel;
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public Map<String, String> getAttributes() {
        Map<String, String> attributes = new HashMap<String, String>();
        // Status is always written; connection attributes only with a connection, and null values
        // are left out.
        attributes.put(ATTR_STATUS, String.valueOf(status));
        if (connectionSource != null) {
            attributes.put(ATTR_TYPE, connectionSource.getDatabaseType().getName());
            put(attributes, ATTR_USER, connectionSource.getUser());
            put(attributes, ATTR_DATABASE, connectionSource.getDatabase());
            put(attributes, ATTR_PASSWORD, connectionSource.getPassword());
            put(attributes, ATTR_SCHEMA, connectionSource.getSchema());
        }
        return attributes;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    @Override
    public String getCData() {
        return null;
    }

    @Override
    public XMLSupplier[] getDependents() {
        // No child elements: the SQL travels as the element's text.
        return null;
    }

    /**
     * The table a request's rows are kept in, saved to its file (if it has one) after a run.
     */
    public class ResultModel extends DatabaseTableModel {

        private static final long serialVersionUID = 1L;

        public String getDisplayName() {
            return toText(false);
        }

        @Override
        public void saveXml() {
            // Without a file there is nothing to save to.
            if (getFile() == null) {
                return;
            }
            try {
                // A failed save is logged with the file path and not thrown to the caller.
                super.saveXml();
            } catch (IOException e) {
                LOG.log(Level.WARNING, getFilePath(), e);
            }
        }
    }
}
