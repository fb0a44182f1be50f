/*
 * Stores and reads SYNC_DATA entries through the shared Config.connection; each entry names an
 * action, a table, a row ID and a GUID. Entries are added with saveRecord, which SubmitterDao
 * calls on deletes and in saveSyncData. getRecords reads them back in ascending ID order, and they
 * can be removed one at a time or all at once. A single lazily created instance is returned by
 * getInstance, which locks on the class so concurrent first calls create only one.
 */
package uk.co.milerix.database.daos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.entities.SyncData;

public class SyncDao {

    private static final Logger logger = Logger.getLogger(SyncDao.class.getName());
    private static SyncDao instance = null;
    /**
     * Ascending ID order returns entries in the order the database assigned their keys.
     */
    private static final String getSyncData = "SELECT * FROM SYNC_DATA ORDER BY id ASC";
    private static final String deleteSyncDataById = "DELETE FROM SYNC_DATA WHERE ID = ?";
    private static final String deleteAllSyncData = "DELETE FROM SYNC_DATA";
    /**
     * ID is not in the column list, so the database generates it and saveRecord reads it back.
     */
    private static final String insertSyncData = "INSERT INTO SYNC_DATA (ACTION, TABLE_NAME, ROW_ID, GUID, CREATED)VALUES (?, ?, ?, ?, ?) ";

    public static SyncDao getInstance() {
        synchronized (SyncDao.class) {
            if (instance == null) {
                instance = new SyncDao();
            }
        }
        return instance;
    }

    /**
     * Maps every SYNC_DATA row to a SyncData with the lowest ID first, or returns an empty list
     * when the table is empty.
     */
    public List<SyncData> getRecords() throws SQLException {

        List<SyncData> listEntries = new ArrayList<SyncData>();
        Statement queryStatement = null;
        ResultSet results = null;

        try {
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getSyncData);

            while (results.next()) {
                int id = results.getInt("ID");
                String action = results.getString("ACTION");
                String tableName = results.getString("TABLE_NAME");
                int rowId = results.getInt("ROW_ID");
                Timestamp created = results.getTimestamp("CREATED");
                String guid = results.getString("GUID");

                SyncData syncData = new SyncData(id, action, tableName, rowId, created, guid);

                listEntries.add(syncData);
            }

        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null)
                queryStatement.close();
            if (results != null)
                results.close();
        }

        return listEntries;
    }

    /**
     * Inserts one entry and returns its generated ID, which is also set on the entity, or returns
     * -1 if the driver returns no key. A missing created time is first filled with the current
     * time.
     */
    public int saveRecord(SyncData syncData) throws SQLException {

        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());

            if (syncData.getCreated() == null)
                syncData.setCreated(now);

            queryStatement = Config.connection.prepareStatement(insertSyncData, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setString(1, syncData.getAction());
            queryStatement.setString(2, syncData.getTableName());
            queryStatement.setInt(3, syncData.getRowId());
            queryStatement.setString(4, syncData.getGuid());
            queryStatement.setTimestamp(5, syncData.getCreated());
            queryStatement.executeUpdate();

            results = queryStatement.getGeneratedKeys();

            if (results.next()) {
                id = results.getInt(1);
                syncData.setId(id);
            }

        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null)
                queryStatement.close();
            if (results != null)
                results.close();
        }

        return id;

    }

    /**
     * Returns true once the statement runs, even when no entry has this ID.
     */
    public boolean deleteRecord(int id) throws SQLException {

        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteSyncDataById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            isDeleted = true;

        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null)
                queryStatement.close();
        }

        return isDeleted;
    }

    /**
     * Deletes by the entity's ID, so the entity must carry the ID assigned by saveRecord or read
     * by getRecords.
     */
    public boolean deleteRecord(SyncData syncData) throws SQLException {

        return deleteRecord(syncData.getId());
    }

    /**
     * Empties the whole SYNC_DATA table with one statement and returns true once it runs,
     * including when the table was already empty.
     */
    public boolean deleteAllRecords() throws SQLException {

        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteAllSyncData);
            queryStatement.clearParameters();
            queryStatement.executeUpdate();
            isDeleted = true;

        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null)
                queryStatement.close();
        }

        return isDeleted;
    }

}
