package com.velbelix.opensphere.database;

import com.velbelix.xml.XMLSupplier;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * A rowset: the rows of a query on a database, the query written in the definition or read from
 * a file. Each column of a row becomes a substitution variable of its name.
 */
public class RowsetDefinition implements XMLSupplier {

    static final String TAG = "rowset";
    private static final String ATTR_FILE = "queryFile";
    private static final String ATTR_COLUMNS = "columns";

    /**
     * The default request has status 100, which limits checked parses to queries.
     */
    private SqlRequest request = new SqlRequest(100);
    private String queryFile;
    private String[] columnNames;

    public RowsetDefinition() {
    }

    public RowsetDefinition(Element element) throws SQLException {
        // Accepts the rowset element itself or a parent holding it; with neither, the defaults
        // stay.
        Element e = TAG.equals(element.getName()) ? element : element.element(TAG);
        if (e == null) {
            return;
        }
        queryFile = e.attributeValue(ATTR_FILE);
        String columns = e.attributeValue(ATTR_COLUMNS);
        // Names are split on commas with no trimming: "a, b" yields "a" and " b".
        columnNames = (columns == null || columns.isEmpty()) ? null : columns.split(",");
        Element requestElement = e.element(SqlRequest.TAG);
        // Without a request element, the default status-100 request stays.
        if (requestElement != null) {
            request = new SqlRequest(requestElement);
        }
    }

    public SqlRequest getRequest() {
        return request;
    }

    public boolean isQueryFromFile() {
        return queryFile != null && !queryFile.isEmpty();
    }

    public String getQueryFile() {
        return queryFile;
    }

    public void setQueryFile(String queryFile) {
        this.queryFile = queryFile;
    }

    /**
     * @return the query as it is run: the file's text, or the request's SQL
     */
    public String getQuery() throws IOException {
        if (isQueryFromFile()) {
            // The file's whole text, read as UTF-8 and trimmed, is the query; the request's SQL is
            // then not used.
            return new String(Files.readAllBytes(new File(queryFile).toPath()), StandardCharsets.UTF_8).trim();
        }
        String[] statements = request.getSqlStatements();
        // Only the first parsed statement runs; when parsing found none, the raw text is used.
        return statements.length > 0 ? statements[0] : request.getText();
    }

    /**
     * @return the columns of the rows, as the last run found them, or null
     */
    public String[] getColumnNames() {
        return columnNames;
    }

    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
    }

    /**
     * @return the names of the variables each row sets: its column names
     */
    public String[] getVariableNames() {
        return getColumnNames();
    }

    public String getDescription() {
        String where = request.toText(false);
        String what = isQueryFromFile() ? queryFile : request.getText();
        // Whitespace runs collapse to one space, so a multi-line query shows on one line, e.g.
        // "conn: SELECT a FROM t".
        return (where.isEmpty() ? "" : where + ": ") + (what == null ? "" : what.replaceAll("\\s+", " "));
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public Map<String, String> getAttributes() {
        Map<String, String> attributes = new HashMap<String, String>();
        if (queryFile != null) {
            attributes.put(ATTR_FILE, queryFile);
        }
        if (columnNames != null) {
            // Joined with commas, the form the constructor splits.
            attributes.put(ATTR_COLUMNS, String.join(",", columnNames));
        }
        return attributes;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public String getCData() {
        return null;
    }

    @Override
    public XMLSupplier[] getDependents() {
        return new XMLSupplier[] { request };
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
