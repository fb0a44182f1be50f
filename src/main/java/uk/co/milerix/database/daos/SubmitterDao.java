/*
 * Reads and writes SUBMITTER rows through the shared Config.connection, mapping each row to a
 * Submitter, and records sync entries through SyncDao. One lazily created instance is handed out
 * by getInstance. Save, edit and delete each come in a plain form and in a form with a
 * requireSyncCheck flag. The flagged forms first consult the AppController held in
 * Config.controllers, either copying its sync-required state into the entity or queuing a DELETE
 * entry in SYNC_DATA, and then call the plain form. saveSyncData queues an INSERT entry for each
 * existing row, and clearSyncData resets the sync columns across the whole table.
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
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.entities.Submitter;
import uk.co.milerix.entities.SyncData;

/**
 * Holds no state apart from the singleton; each method prepares, runs and closes its own statement
 * on Config.connection, so all callers share that one connection.
 */
public class SubmitterDao {

    private static final Logger logger = Logger.getLogger(SubmitterDao.class.getName());
    /**
     * Stays null until the first getInstance call creates the object.
     */
    private static SubmitterDao instance = null;
    private static final String getSubmitters = "SELECT * FROM SUBMITTER";
    private static final String getSubmitterById = "SELECT * FROM SUBMITTER WHERE ID = ? ";
    private static final String getSubmitterByGuid = "SELECT * FROM SUBMITTER WHERE GUID = ? ";
    private static final String insertSubmitter = "INSERT INTO SUBMITTER (NAME, ADDRESS_ID, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, GUID)VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";
    private static final String updateSubmitter = "UPDATE SUBMITTER SET NAME = ?, ADDRESS_ID = ?, CREATED = ?, TIMESTAMP = ?, GUID = ?, DELETED = ?, SYNC_REQUIRED = ?, UPDATE_SEQUENCE_NUMBER = ? WHERE ID = ? ";
    private static final String deleteSubmitter = "DELETE FROM SUBMITTER WHERE ID = ?";
    /**
     * Has no WHERE clause, so it changes every row in SUBMITTER at once.
     */
    private static final String unsetSubmitterSync = "UPDATE SUBMITTER SET UPDATE_SEQUENCE_NUMBER = ?, SYNC_REQUIRED = ?,GUID = ?";

    /**
     * The null check and the assignment run inside a lock on the class, so concurrent first calls
     * still create only one instance.
     */
    public static SubmitterDao getInstance() {
        synchronized (SubmitterDao.class) {
            if (instance == null) {
                instance = new SubmitterDao();
            }
        }
        return instance;
    }

    /**
     * Returns every SUBMITTER row as a Submitter, in whatever order the database yields them, or
     * an empty list when the table is empty.
     */
    public List<Submitter> getRecords() throws SQLException {

        List<Submitter> listEntries = new ArrayList<Submitter>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getSubmitters);
            queryStatement.clearParameters();
            results = queryStatement.executeQuery();

            while (results.next()) {
                int id = results.getInt("ID");
                String name = results.getString("NAME");
                int addressId = results.getInt("ADDRESS_ID");
                Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                Timestamp created = results.getTimestamp("CREATED");
                Timestamp deleted = results.getTimestamp("DELETED");
                // Under JDBC, getShort and getInt return 0 for a SQL NULL, so a missing flag,
                // address or sequence number reads as 0.
                Short syncRequired = results.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = results.getString("GUID");

                // Only id, name, address, timestamp and created go through the constructor; the
                // remaining columns are set on the object afterwards.
                Submitter submitter = new Submitter(id, name, addressId, timestamp, created);
                submitter.setDeleted(deleted);
                submitter.setSyncRequired(syncRequired);
                submitter.setUpdateSequenceNumber(updateSequenceNumber);
                submitter.setGuid(guid);

                listEntries.add(submitter);
            }

        } catch (SQLException ex) {
            throw ex;
        } finally {
            // Runs even when the query throws, because the catch block only rethrows, so the
            // statement and result set are always closed.
            if (queryStatement != null)
                queryStatement.close();
            if (results != null)
                results.close();
        }

        return listEntries;
    }

    /**
     * Returns null when no row has this ID; the id argument is reused for the entity instead of
     * reading the ID column.
     */
    public Submitter getRecordById(int id) throws SQLException {
        Submitter submitter = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getSubmitterById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            result = queryStatement.executeQuery();

            if (result.next()) {
                String name = result.getString("NAME");
                int addressId = result.getInt("ADDRESS_ID");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = result.getString("GUID");

                submitter = new Submitter(id, name, addressId, timestamp, created);
                submitter.setDeleted(deleted);
                submitter.setSyncRequired(syncRequired);
                submitter.setUpdateSequenceNumber(updateSequenceNumber);
                submitter.setGuid(guid);
            }

        } catch (SQLException ex) {

            throw ex;

        } finally {
            if (queryStatement != null)
                queryStatement.close();
            if (result != null)
                result.close();
        }

        return submitter;
    }

    /**
     * Returns null when no row matches; if several rows share the GUID, only the first one the
     * database returns is mapped.
     */
    public Submitter getRecordByGuid(String guid) throws SQLException {
        Submitter submitter = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getSubmitterByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();

            if (result.next()) {

                int id = result.getInt("ID");
                String name = result.getString("NAME");
                int addressId = result.getInt("ADDRESS_ID");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");

                submitter = new Submitter(id, name, addressId, timestamp, created);
                submitter.setDeleted(deleted);
                submitter.setSyncRequired(syncRequired);
                submitter.setUpdateSequenceNumber(updateSequenceNumber);
                // The GUID comes from the argument rather than being read back from the row.
                submitter.setGuid(guid);
            }

        } catch (SQLException ex) {

            throw ex;

        } finally {
            if (queryStatement != null)
                queryStatement.close();
            if (result != null)
                result.close();
        }

        return submitter;
    }

    /**
     * Inserts the submitter and returns the generated ID, which is also stored on the entity, or
     * returns -1 if the driver yields no key. The entity itself is modified before the insert.
     */
    public int saveRecord(Submitter submitter) throws SQLException {

        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            // A single 'now' value fills both a missing timestamp and a missing created time, so a
            // new record gets identical values in the two columns.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (submitter.getTimestamp() == null)
                submitter.setTimestamp(now);

            if (submitter.getCreated() == null)
                submitter.setCreated(now);

            // A missing deleted time becomes the epoch instant (0 ms) rather than null, so the
            // DELETED column is always bound to a value.
            if (submitter.getDeleted() == null)
                submitter.setDeleted(new Timestamp(0));

            // RETURN_GENERATED_KEYS is required for getGeneratedKeys below to hand back the new
            // ID.
            queryStatement = Config.connection.prepareStatement(insertSubmitter, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            // Parameter indexes follow the column list in insertSubmitter, where CREATED comes
            // before TIMESTAMP and GUID is last.
            queryStatement.setString(1, submitter.getName());
            queryStatement.setInt(2, submitter.getAddressId());
            queryStatement.setTimestamp(3, submitter.getCreated());
            queryStatement.setTimestamp(4, submitter.getTimestamp());
            queryStatement.setTimestamp(5, submitter.getDeleted());
            queryStatement.setShort(6, submitter.getSyncRequired());
            queryStatement.setInt(7, submitter.getUpdateSequenceNumber());
            queryStatement.setString(8, submitter.getGuid());
            queryStatement.executeUpdate();

            results = queryStatement.getGeneratedKeys();

            // Only the first generated key is read, which belongs to the single inserted row.
            if (results.next()) {
                id = results.getInt(1);
                submitter.setId(id);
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
     * With the flag set, the entity's sync-required value is overwritten with the one from the
     * controller registered under "AppController" before the plain insert runs. Without the flag,
     * the entity's own value is stored.
     */
    public int saveRecord(Submitter submitter, boolean requireSyncCheck) throws SQLException {

        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            submitter.setSyncRequired(appController.isSyncRequired());
        }

        return saveRecord(submitter);
    }

    /**
     * Updates every column of the row whose ID matches the entity and returns true once the
     * statement runs, even if no row matched. Unlike saveRecord, it does not fill in a missing
     * timestamp or created time.
     */
    public boolean editRecord(Submitter submitter) throws SQLException {

        boolean isUpdated = false;
        PreparedStatement stmt = null;

        try {

            if (submitter.getDeleted() == null)
                submitter.setDeleted(new Timestamp(0));

            stmt = Config.connection.prepareStatement(updateSubmitter);
            stmt.clearParameters();
            stmt.setString(1, submitter.getName());
            stmt.setInt(2, submitter.getAddressId());
            stmt.setTimestamp(3, submitter.getCreated());
            stmt.setTimestamp(4, submitter.getTimestamp());
            // In updateSubmitter, GUID is the fifth placeholder and comes ahead of DELETED, unlike
            // the insert order; index 9 binds the WHERE ID.
            stmt.setString(5, submitter.getGuid());
            stmt.setTimestamp(6, submitter.getDeleted());
            stmt.setShort(7, submitter.getSyncRequired());
            stmt.setInt(8, submitter.getUpdateSequenceNumber());
            stmt.setInt(9, submitter.getId());
            stmt.executeUpdate();
            isUpdated = true;

        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (stmt != null)
                stmt.close();
        }

        return isUpdated;
    }

    /**
     * Applies the same sync-required override as the flagged saveRecord, then runs the plain
     * update.
     */
    public boolean editRecord(Submitter submitter, boolean requireSyncCheck) throws SQLException {

        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            submitter.setSyncRequired(appController.isSyncRequired());
        }

        return editRecord(submitter);
    }

    /**
     * Deletes by the entity's ID and queues no sync entry.
     */
    public boolean deleteRecord(Submitter submitter) throws SQLException {

        return deleteRecord(submitter.getId());
    }

    /**
     * When the flag is set and the active tree is linked, queues a DELETE entry in SYNC_DATA
     * carrying the row's ID and GUID before the row is removed.
     */
    public boolean deleteRecord(Submitter submitter, boolean requireSyncCheck) throws SQLException {

        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked() && (submitter != null)) {
                SyncData syncData = new SyncData("DELETE", "SUBMITTER", submitter.getId(), submitter.getGuid());
                SyncDao syncDao = SyncDao.getInstance();
                syncDao.saveRecord(syncData);
            }
        }

        return deleteRecord(submitter.getId());
    }

    /**
     * Returns true once the statement runs, whether or not a row with this ID existed.
     */
    public boolean deleteRecord(int id) throws SQLException {

        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteSubmitter);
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
     * Reads the row before deleting it, because its GUID is needed for the sync entry and cannot
     * be looked up once the row is gone. If no row exists, nothing is queued and the delete still
     * runs.
     */
    public boolean deleteRecord(int id, boolean requireSyncCheck) throws SQLException {

        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                Submitter submitter = getRecordById(id);
                if (submitter != null) {
                    SyncData syncData = new SyncData("DELETE", "SUBMITTER", id, submitter.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }

        return deleteRecord(id);
    }

    /**
     * Queues one INSERT entry in SYNC_DATA for each existing submitter, using SyncDao's own
     * statements while this result set is still open. If any insert throws, the entries already
     * queued remain and the exception propagates. A return of true means every row was queued,
     * which includes the case of an empty table.
     */
    public boolean saveSyncData() throws SQLException {
        Statement queryStatement = null;
        ResultSet results = null;

        boolean saved = false;

        try {

            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery("SELECT * FROM SUBMITTER");

            while (results.next()) {
                int id = results.getInt("ID");
                String guid = results.getString("GUID");

                SyncData syncData = new SyncData("INSERT", "SUBMITTER", id, guid);
                SyncDao.getInstance().saveRecord(syncData);
            }

            saved = true;

        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null)
                queryStatement.close();
            if (results != null)
                results.close();
        }

        return saved;
    }

    /**
     * Sets UPDATE_SEQUENCE_NUMBER and SYNC_REQUIRED to 0 and GUID to an empty string on every
     * submitter row.
     */
    public void clearSyncData() throws SQLException {
        PreparedStatement stmt = null;

        try {
            stmt = Config.connection.prepareStatement(unsetSubmitterSync);
            stmt.clearParameters();
            stmt.setInt(1, 0);
            stmt.setInt(2, 0);
            stmt.setString(3, "");
            stmt.executeUpdate();
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (stmt != null)
                stmt.close();
        }
    }

}
