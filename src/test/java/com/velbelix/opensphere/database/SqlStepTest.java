/*
 * Tests SQL steps and the driving rowset reader against a local PostgreSQL server. Before each
 * test, connect probes the port with a one-second timeout and skips the test if the probe fails.
 * It then opens the test's own ConnectionSource and drops the test table, and drop removes the
 * table again afterwards. runStep gives each SQLProcessor a source of its own and closes it after
 * execute, so the checks run through the test's own connection.
 */
package com.velbelix.opensphere.database;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Against the PostgreSQL of this machine (127.0.0.1:5432, database/user/password "opensphere");
 * skipped when it does not answer.
 */
class SqlStepTest {

    private static final String TABLE = "os_sqlstep_test";

    private ConnectionSource source;

    @BeforeEach
    void connect() throws Exception {
        // The plain TCP probe turns an absent server into a skipped test; assumeTrue(false) aborts
        // with an assumption failure rather than a test failure.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 5432), 1000);
        } catch (Exception e) {
            assumeTrue(false, "PostgreSQL not reachable");
        }
        // The property is set before the first source is made, and it stays set for later tests.
        System.setProperty("opensphere.db.host", "127.0.0.1");
        source = newSource();
        source.connect();
        try (Statement s = source.getConnection().createStatement()) {
            // Dropping the table first clears anything left by an aborted run, so CREATE TABLE
            // does not fail.
            s.execute("DROP TABLE IF EXISTS " + TABLE);
        }
    }

    @AfterEach
    void drop() throws Exception {
        // source is still null when the probe skipped the test, and then there is nothing to drop
        // or close.
        if (source != null && source.isOpen()) {
            try (Statement s = source.getConnection().createStatement()) {
                s.execute("DROP TABLE IF EXISTS " + TABLE);
            }
            source.close();
        }
    }

    private static ConnectionSource newSource() {
        ConnectionSource cs = new ConnectionSource(DatabaseType.POSTGRESQL);
        cs.setUser("opensphere");
        cs.setPassword("opensphere");
        cs.setDatabase("opensphere");
        return cs;
    }

    private static void runStep(String sql) throws Exception {
        SQLProcessor step = new SQLProcessor();
        // The step's statements are given their own source directly, before the SQL text is set.
        step.getStatements().connectionSource = newSource();
        step.setStatements(sql);
        step.execute();
        step.getStatements().connectionSource.close();
    }

    /**
     * Each statement runs in a step of its own: the step stops at its first statement, because the
     * lost prefix text makes every statement run as a query.
     */
    @Test
    void sqlStepsCreateAndFillTable() throws Exception {
        runStep("CREATE TABLE " + TABLE + " (id integer, name varchar(20))");
        runStep("INSERT INTO " + TABLE + " VALUES (1, 'one'), (2, 'two')");

        try (Statement s = source.getConnection().createStatement();
                ResultSet rs = s.executeQuery("SELECT count(*) FROM " + TABLE)) {
            assertTrue(rs.next());
            // The single INSERT added two rows.
            assertEquals(2, rs.getInt(1));
        }
    }

    @Test
    void drivingRowsetYieldsRowsThenEnds() throws Exception {
        try (Statement s = source.getConnection().createStatement()) {
            s.execute("CREATE TABLE " + TABLE + " (id integer, name varchar(20))");
            s.execute("INSERT INTO " + TABLE + " VALUES (1, 'one'), (2, NULL)");
        }
        DrivingRowsetDef def = new DrivingRowsetDef();
        def.getRequest().setConnection(newSource());
        // The alias is checked because the reader's column names are expected to follow it:
        // "label", not "name".
        def.getRequest().parse("SELECT id, name AS label FROM " + TABLE + " ORDER BY id", true);

        RowsetReader reader = new RowsetReader(def);
        try {
            assertArrayEquals(new String[] { "id", "label" }, reader.getColumnNames());
            // Each row comes back as an array of strings; the SQL NULL in the second row arrives
            // as an empty string.
            assertArrayEquals(new String[] { "1", "one" }, reader.nextRow());
            assertTrue(reader.hasMoreRows());
            assertArrayEquals(new String[] { "2", "" }, reader.nextRow());
            // After the last row, hasMoreRows is false and nextRow returns null.
            assertEquals(false, reader.hasMoreRows());
            assertNull(reader.nextRow());
            reader.close();
            assertEquals(false, def.getRequest().getConnection().isOpen()); // closes the connection it opened
        } finally {
            // Closing again in finally keeps the reader and its connection from staying open when
            // an assertion fails earlier.
            reader.close();
            def.getRequest().getConnection().close();
        }
    }
}
