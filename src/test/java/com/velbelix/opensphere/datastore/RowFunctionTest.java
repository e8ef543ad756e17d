/*
 * Checks three parts of the data store: a keyed row function that updates a matching row or
 * appends a new one, renaming a table whose file was never opened, and loading table data from XML
 * and from pipe-separated text. Each test builds its own model or its own store in a new temporary
 * directory, so the tests share no state.
 */
package com.velbelix.opensphere.datastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.velbelix.opensphere.database.DatabaseTableModel;
import com.velbelix.opensphere.datastore.function.ColumnFunction;
import com.velbelix.opensphere.datastore.function.ComparisonFunction;
import com.velbelix.opensphere.datastore.function.FunctionDefinition;
import com.velbelix.opensphere.substitution.SubVarCollection;
import com.velbelix.opensphere.xml.comparison.function.CFEqual;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

class RowFunctionTest {

    @Test
    void updatesMatchingRowAndAppendsWhereNoneMatches() throws Exception {
        DataStore store = new DataStore(new File(Files.createTempDirectory("store").toFile(), "datastore"));
        DataTable table = store.createTable();
        table.rename("people");
        DatabaseTableModel model = table.getTable();
        model.setColumnNames(new String[] { "id", "name" });
        // One row with id "1" and name "old": the row that the first call of the function must
        // find and update.
        model.insertRow(0);
        model.setValueAt("1", 0, 0);
        model.setValueAt("old", 0, 1);

        FunctionDefinition function = new FunctionDefinition();
        function.setName("people");
        // Each binding fills a column from a substitution variable, so ${id} and ${name} take
        // their values from the SubVarCollection passed to applyFunction.
        function.setBindings(Arrays.asList(new ColumnFunction("id", "${id}", false), new ColumnFunction("name", "${name}", false)));
        // A row matches when its id column equals ${id}; with keyed set, a match is updated and no
        // match adds a row.
        function.setColumns(Collections.singletonList(new ComparisonFunction("id", new CFEqual(), "${id}")));
        function.setKeyed(true);

        // The first call has id "1", which matches row 0, so its name changes; the second has id
        // "3", which matches no row, so a row is appended. Each call returns 1.
        int updated = store.applyFunction(function, new SubVarCollection(new String[] { "id", "name" }, new String[] { "1", "new" }));
        int appended = store.applyFunction(function, new SubVarCollection(new String[] { "id", "name" }, new String[] { "3", "three" }));

        assertEquals(1, updated);
        assertEquals(1, appended);
        // Two rows: the updated row and the appended row. The id "1" row was not added a second
        // time.
        assertEquals(2, model.getRowCount());
        assertEquals("new", model.getValueAt(0, 1));
        assertEquals("3", model.getValueAt(1, 0));
        assertEquals("three", model.getValueAt(1, 1));
    }

    @Test
    void tableRenamedBeforeItWasOpenedKeepsItsFileWhenTheStoreIsSaved() throws Exception {
        File directory = new File(Files.createTempDirectory("store").toFile(), "datastore");
        directory.mkdirs();
        // The table's file exists on disk before the store is built, so the table is found by name
        // without ever having been loaded.
        Files.write(new File(directory, "people").toPath(), "rows".getBytes());
        DataStore store = new DataStore(directory);
        store.findTable("people").rename("staff");
        store.save();

        // After save, the file has moved: the old name is gone and the new name holds the same
        // bytes "rows".
        assertFalse(new File(directory, "people").exists());
        assertEquals("rows", new String(Files.readAllBytes(new File(directory, "staff").toPath())));
    }

    @Test
    void tableDataLoadsFromXmlRowsOfOtherWidthsAndFromPipeSeparatedText() throws Exception {
        DatabaseTableModel model = new DatabaseTableModel();
        // The first row has only an id and the second has an id and a name; both load, giving two
        // rows.
        model.loadXml(DocumentHelper.parseText("<table><row><id>1</id></row><row><id>2</id><name>b</name></row></table>"));
        assertEquals(2, model.getRowCount());
        assertEquals("2", model.getValueAt(1, 0));

        File text = File.createTempFile("table", ".txt");
        Files.write(text.toPath(), "id|name\n1|ann\n".getBytes());
        model.loadText(text, 1, "|", null);
        // The first text line becomes the column names, so row 0 now holds the first data line,
        // "1|ann".
        assertEquals("name", model.getColumnName(1));
        assertEquals("ann", model.getValueAt(0, 1));
    }
}
