package com.velbelix.opensphere.database;

/**
 * A kind of database server this program connects to, with its JDBC driver. The server's host
 * and port come from the system properties <code>opensphere.db.host</code> and
 * <code>opensphere.db.port</code> (default: this machine and the type's usual port), unless the
 * database is given as <code>host[:port]/name</code>.
 */
public class DatabaseType {

    public static final DatabaseType POSTGRESQL = new DatabaseType("PostgreSQL", "org.postgresql.Driver", "jdbc:postgresql://", 5432, true);
    public static final DatabaseType MARIADB = new DatabaseType("MariaDB", "org.mariadb.jdbc.Driver", "jdbc:mariadb://", 3306, false);

    /**
     * values and forName read only this array, so a new type must be listed here.
     */
    private static final DatabaseType[] TYPES = { POSTGRESQL, MARIADB };

    private final String name;
    private final String driver;
    private final String urlPrefix;
    private final int defaultPort;
    private final boolean schema;

    private DatabaseType(String name, String driver, String urlPrefix, int defaultPort, boolean schema) {
        this.name = name;
        this.driver = driver;
        this.urlPrefix = urlPrefix;
        this.defaultPort = defaultPort;
        this.schema = schema;
    }

    public static DatabaseType[] values() {
        // Returns a copy, so callers cannot change the array.
        return TYPES.clone();
    }

    /**
     * @return the type of that name, or null
     */
    public static DatabaseType forName(String name) {
        for (DatabaseType type : TYPES) {
            // Matching ignores case; a null name matches nothing and returns null.
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public boolean supportsSchema() {
        return schema;
    }

    /**
     * @return the class name of the JDBC driver
     */
    public String getDriver() {
        return driver;
    }

    /**
     * @return the JDBC URL of a database: a full JDBC URL, <code>host[:port]/name</code> or a name
     */
    public String getUrl(String database) {
        String db = database == null ? "" : database.trim();
        // A full JDBC URL is used as given, even one for another type's driver.
        if (db.startsWith("jdbc:")) {
            return db;
        }
        if (db.contains("/")) {
            return urlPrefix + db;
        }
        String host = System.getProperty("opensphere.db.host", "localhost");
        String port = System.getProperty("opensphere.db.port", String.valueOf(defaultPort));
        return urlPrefix + host + ":" + port + "/" + db;
    }

    @Override
    public String toString() {
        return name;
    }
}
