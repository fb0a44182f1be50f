package uk.co.milerix.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.sqlite.SQLiteConfig;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.utils.NetworkUtils;

public class Database {

    private static final Logger logger = Logger.getLogger(Database.class.getName());
    public static String DRIVER = "org.sqlite.JDBC";
    public static String URL = "jdbc:sqlite:";
    public static String databaseLocation = "";
    private final Properties connectionProps;
    private Connection dbConnection = null;
    private boolean isConnected = false;
    /**
     * Schema version written to user_version after a successful upgrade from version 1.
     */
    private static final int version = 2;
    public final String activityLock = "";

    public Database() {
        connectionProps = new Properties();
        // Driver failure is only logged and reported, so the object is still built and the failure
        // shows up later when connect fails.
        loadDatabaseDriver(DRIVER);
    }

    public void setDatabase(String projectPath) {
        databaseLocation = projectPath;
    }

    private void loadDatabaseDriver(String driverName) {
        try {
            Class.forName(driverName);
        } catch (ClassNotFoundException ex) {
            logger.log(Level.SEVERE, "failed to load db driver", ex);
            NetworkUtils.reportError(ex, false);
        }
    }

    public boolean connect() {
        String dbUrl = getDatabaseUrl();
        try {
            SQLiteConfig config = new SQLiteConfig();
            config.enableCaseSensitiveLike(true);
            config.setDefaultCacheSize(4000);
            // Any existing connection reference is replaced without being closed.
            dbConnection = DriverManager.getConnection(dbUrl, config.toProperties());
            autoCommitTrue();
            // The upgrade runs before isConnected is set, so the version check uses the new
            // connection while the object still reports itself as disconnected.
            upgrade();
            isConnected = true;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "failed to connect db", ex);
            isConnected = false;
        }
        return isConnected;
    }

    private int getDatabaseVersion() {
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        // Defaults to 0, so a failed query is treated the same as an unversioned database.
        int version = 0;
        try {
            String query = "PRAGMA user_version";
            queryStatement = dbConnection.prepareStatement(query);
            results = queryStatement.executeQuery();
            while (results.next()) {
                version = results.getInt("user_version");
            }
            queryStatement.close();
            results.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Failed to get db version", ex);
            NetworkUtils.reportError(ex, false);
        }
        return version;
    }

    private void updateDatabaseVersion(int version) {
        PreparedStatement queryStatement = null;
        try {
            Statement sta = dbConnection.createStatement();
            sta.execute("PRAGMA user_version = " + version);
            sta.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Failed to upgrade database version", ex);
            NetworkUtils.reportError(ex, false);
        }
    }

    private void upgrade() {
        final int v = getDatabaseVersion();
        // For example, a stored version of 1 leads to upgrade1to2, and only a true result writes 2
        // back; any other version is left as it is.
        if ((v == 1) && upgrade1to2()) {
            updateDatabaseVersion(version);
        }
    }

    public String getSettingsVersion() {
        // Reconnects on every call, replacing the current connection before the version is read.
        connect();
        final int v = getDatabaseVersion();
        String Sversion = "0";
        // Returns "0" unless the schema version is at least 3; otherwise the VERSION of the last
        // SETTINGS row read is returned.
        if (v >= 3) {
            try {
                String query = "SELECT * FROM SETTINGS";
                PreparedStatement queryStatement = dbConnection.prepareStatement(query);
                ResultSet results = queryStatement.executeQuery();
                while (results.next()) {
                    Sversion = results.getString("VERSION");
                }
                queryStatement.close();
                results.close();
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "Failed to get db version", ex);
                NetworkUtils.reportError(ex, false);
            }
        }
        return Sversion;
    }

    private boolean upgrade1to2() {
        boolean isUpgraded = false;
        return isUpgraded;
    }

    public void disconnect() {
        if (isConnected) {
            try {
                dbConnection.close();
            } catch (SQLException ex) {
                logger.log(Level.WARNING, "Failed to disconnect", ex);
            } finally {
                dbConnection = null;
                isConnected = false;
            }
        }
    }

    public boolean isDatabaseConnected() {
        return isConnected;
    }

    public Connection getConnection() {
        return dbConnection;
    }

    public void commit() {
        try {
            // Locks on the shared instance in Config.db rather than on this object, so commits
            // from different Database objects are serialised together.
            synchronized (Config.db.activityLock) {
                dbConnection.commit();
            }
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "Failed to commit", ex);
            NetworkUtils.reportError(ex, false);
            // A failed commit is rolled back, and a failed rollback is only logged.
            try {
                dbConnection.rollback();
            } catch (SQLException e) {
                logger.log(Level.SEVERE, "Failed to rollback", e);
            }
        }
    }

    public void autoCommitTrue() {
        try {
            synchronized (Config.db.activityLock) {
                dbConnection.setAutoCommit(true);
            }
        } catch (SQLException e) {
        }
    }

    public String getDatabaseLocation() {
        if (databaseLocation.isEmpty()) {
            return "";
        } else {
            return databaseLocation;
        }
    }

    public String getDatabaseUrl() {
        // For example, a location of "/data/app.db" gives "jdbc:sqlite:/data/app.db".
        return URL + getDatabaseLocation();
    }

}
