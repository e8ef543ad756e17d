/*
 * Runs a rowset's query on its connection and hands out the rows as string arrays, keeping one row
 * fetched ahead so hasMoreRows can answer without touching the result set. The constructor
 * executes the query, records the column labels on the definition and fetches the first row;
 * nextRow returns that row and fetches the next. close releases the result set and statement, and
 * closes the connection only when this reader opened it.
 */
package com.velbelix.opensphere.database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Reads the rows of a {@link RowsetDefinition} one at a time. The query runs as the user wrote it.
 */
public class RowsetReader {

    private final ConnectionSource source;
    private Statement statement;
    private ResultSet resultSet;
    private final String[] columnNames;
    private String[] next;
    private final boolean opened;

    public RowsetReader(RowsetDefinition definition) throws Exception {
        SqlRequest request = definition.getRequest();
        if (request.getConnection() == null) {
            throw new SQLException("The rowset has no database connection");
        }
        source = request.getConnection();
        // Remembered so that close leaves open a connection that was already open before the
        // reader.
        opened = !source.isOpen();
        try {
            source.open();
            statement = source.getConnection().createStatement();
            resultSet = statement.executeQuery(definition.getQuery());
            ResultSetMetaData meta = resultSet.getMetaData();
            columnNames = new String[meta.getColumnCount()];
            for (int i = 0; i < columnNames.length; i++) {
                columnNames[i] = meta.getColumnLabel(i + 1);
            }
            definition.setColumnNames(columnNames);
            next = fetch();
        } catch (Exception e) {
            // Any failure after opening releases what was acquired, including a connection this
            // reader opened, before rethrowing.
            close();
            throw e;
        }
    }

    private String[] fetch() throws SQLException {
        if (resultSet == null || !resultSet.next()) {
            return null;
        }
        String[] row = new String[columnNames.length];
        for (int i = 0; i < row.length; i++) {
            String value = resultSet.getString(i + 1);
            // SQL NULL becomes an empty string, so rows never hold null entries.
            row[i] = value == null ? "" : value;
        }
        return row;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    /**
     * @return the next row's values, or null after the last row
     */
    public String[] nextRow() throws SQLException {
        String[] row = next;
        // Once the end is reached, no further call reaches the result set.
        next = row == null ? null : fetch();
        return row;
    }

    public boolean hasMoreRows() {
        return next != null;
    }

    public void close() {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            // closing anyway
        }
        resultSet = null;
        statement = null;
        next = null;
        if (opened) {
            source.close();
        }
    }
}
