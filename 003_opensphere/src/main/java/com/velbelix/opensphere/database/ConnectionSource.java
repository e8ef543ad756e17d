/*
 * Holds the settings for one JDBC connection and the connection itself once opened. connect closes
 * any previous connection, loads the type's driver, and opens a connection from the type's URL. It
 * also sets the schema when the type allows one. The static side keeps recently used settings,
 * without passwords, in the user's Preferences. remember puts a source first in that list and
 * open(boolean) offers the list again, followed by one blank source per database type.
 */
package com.velbelix.opensphere.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * The parameters of a JDBC connection (database type, user, database, password, schema) and the
 * connection once open. Connections that worked are remembered (without their password) and
 * offered again by {@link #open(boolean)}.
 */
public class ConnectionSource {

    private static final Logger LOG = Logger.getLogger(ConnectionSource.class.getName());
    private static final String PREF_KEY = "connections";
    /**
     * Separates the four fields of a remembered entry: type name, user, database and schema.
     */
    private static final String SEP = "\t";

    private final DatabaseType databaseType;
    private String user;
    private String database;
    private String password;
    private String schema;
    private boolean showPassword;
    private Connection connection;

    public ConnectionSource(DatabaseType databaseType) {
        this.databaseType = databaseType;
    }

    public DatabaseType getDatabaseType() {
        return databaseType;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public boolean isShowPassword() {
        return showPassword;
    }

    public void setShowPassword(boolean showPassword) {
        this.showPassword = showPassword;
    }

    /**
     * @return the class name of the JDBC driver
     */
    public String getDriver() {
        return databaseType.getDriver();
    }

    /**
     * Opens the connection (closing one that is open).
     */
    public void connect() throws SQLException {
        // Any previous connection is closed and dropped first, so one source never holds two
        // connections.
        close();
        try {
            // Loading the driver class by name. If the class is missing, the error becomes an
            // SQLException whose message is the driver class name.
            Class.forName(databaseType.getDriver());
        } catch (ClassNotFoundException e) {
            throw new SQLException(databaseType.getDriver(), e);
        }
        Properties properties = new Properties();
        // User and password are sent only when set, leaving a null value to the driver's defaults.
        if (user != null) {
            properties.setProperty("user", user);
        }
        if (password != null) {
            properties.setProperty("password", password);
        }
        connection = DriverManager.getConnection(databaseType.getUrl(database), properties);
        // The schema is applied only for a type that supports schemas and only when it is not
        // blank, and it is trimmed first.
        if (databaseType.supportsSchema() && schema != null && !schema.trim().isEmpty()) {
            connection.setSchema(schema.trim());
        }
    }

    /**
     * Opens the connection unless it is open.
     */
    public void open() throws SQLException {
        if (!isOpen()) {
            connect();
        }
    }

    public boolean isOpen() {
        try {
            // A failing isClosed check counts as not open, so open() then reconnects.
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean isConnected() {
        return isOpen();
    }

    public Connection getConnection() {
        return connection;
    }

    public void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                LOG.log(Level.WARNING, toString(), e);
            }
            // The field is cleared even when close failed, so isOpen turns false and the next
            // open() builds a new connection.
            connection = null;
        }
    }

    /**
     * Lets the user choose a remembered connection or a new one of a database type.
     *
     * @param prompt whether to ask the user (else the last remembered connection is taken)
     * @return the chosen connection source, not yet open, or null if none was chosen
     */
    public static ConnectionSource open(boolean prompt) {
        List<ConnectionSource> choices = remembered();
        if (!prompt) {
            // Without a prompt, the most recently remembered source is taken, or null when nothing
            // is remembered.
            return choices.isEmpty() ? null : choices.get(0);
        }
        // One fresh source per database type follows the remembered ones, so the list is never
        // empty. The preselected item is the most recent remembered source, or the first type if
        // nothing is remembered.
        for (DatabaseType type : DatabaseType.values()) {
            choices.add(new ConnectionSource(type));
        }
        Object choice = JOptionPane.showInputDialog(null, "Connection:", "Database connection",
                JOptionPane.QUESTION_MESSAGE, null, choices.toArray(), choices.get(0));
        // JOptionPane gives null when the dialog is cancelled. Each choice is labelled by its
        // toString, for example "PostgreSQL app@sales".
        return (ConnectionSource) choice;
    }

    /**
     * Remembers a connection's parameters, except its password, first in the list.
     */
    public static void remember(ConnectionSource source) {
        List<String> entries = new ArrayList<String>();
        String entry = source.toEntry();
        entries.add(entry);
        for (ConnectionSource known : remembered()) {
            // Earlier entries equal to the new one are skipped, so a connection appears only once.
            // The list is capped at ten, the new entry plus at most nine older ones, in order.
            if (!known.toEntry().equals(entry) && entries.size() < 10) {
                entries.add(known.toEntry());
            }
        }
        try {
            preferences().put(PREF_KEY, String.join("\n", entries));
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, entry, e);
        }
    }

    private static Preferences preferences() {
        return Preferences.userNodeForPackage(ConnectionSource.class);
    }

    private static List<ConnectionSource> remembered() {
        List<ConnectionSource> list = new ArrayList<ConnectionSource>();
        String stored;
        try {
            stored = preferences().get(PREF_KEY, "");
        } catch (RuntimeException e) {
            return list;
        }
        for (String line : stored.split("\n")) {
            // A limit of -1 keeps trailing empty fields. For example "MariaDB\tapp\tshop\t" still
            // splits into four parts with an empty schema.
            String[] parts = line.split(SEP, -1);
            // Lines without exactly four parts, or with an unknown type name, are skipped. Type
            // names match without regard to case.
            DatabaseType type = parts.length == 4 ? DatabaseType.forName(parts[0]) : null;
            if (type != null) {
                ConnectionSource source = new ConnectionSource(type);
                source.user = parts[1];
                source.database = parts[2];
                source.schema = parts[3];
                list.add(source);
            }
        }
        return list;
    }

    private String toEntry() {
        // A null user, database or schema is written as an empty field, and the password is never
        // stored. When read back, such a field comes back as an empty string rather than null.
        return databaseType.getName() + SEP + nz(user) + SEP + nz(database) + SEP + nz(schema);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String toString() {
        // A fresh source with no user and no database shows only its type name, as the per-type
        // entries in the chooser do.
        if (user == null && database == null) {
            return databaseType.getName();
        }
        return databaseType.getName() + " " + nz(user) + "@" + nz(database);
    }
}
