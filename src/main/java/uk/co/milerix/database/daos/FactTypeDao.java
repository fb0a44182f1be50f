/*
 * Provides database access for FACT_TYPE rows over the shared JDBC connection held in
 * Config.connection, through one lazily created instance. Every lookup reads the row's ten columns
 * into a FactType, filling six through the constructor and the rest through setters, and returns
 * null or an empty list when nothing matches. The insert, update and delete methods each come in a
 * plain form and a form taking requireSyncCheck, which first consults the AppController registered
 * in Config.controllers and then delegates to the plain form. saveSyncData and clearSyncData work
 * on many rows at once, queueing SyncData entries through SyncDao or resetting the sync columns.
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
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.SyncData;

public class FactTypeDao {
    private static final Logger logger = Logger.getLogger(FactTypeDao.class.getName());
    /**
     * Holds the single instance handed out by getInstance; it stays null until the first call.
     */
    private static FactTypeDao instance = null;
    /**
     * The nine placeholders are bound by saveRecord in this exact column order, and ID is left for
     * the database to generate.
     */
    private static final String insertFactType = "INSERT INTO FACT_TYPE (GEDCOM_TAG, FTYPE, SENTENCE, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, GUID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Unlike insertFactType, GUID and ID come before DELETED here, so saveRecordWithId binds its
     * ten parameters in this order and not in the order of the other statements.
     */
    private static final String insertFactTypeWithId = "INSERT INTO FACT_TYPE (GEDCOM_TAG, FTYPE, SENTENCE, CREATED, TIMESTAMP, GUID, ID, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String getFactType = "SELECT * FROM FACT_TYPE WHERE ID = ?";
    private static final String deleteFactTypeById = "DELETE FROM FACT_TYPE WHERE ID = ?";
    private static final String getFactTypeByGuid = "SELECT * FROM FACT_TYPE WHERE GUID = ?";
    private static final String getFactTypeByGedcomTag = "SELECT * FROM FACT_TYPE WHERE GEDCOM_TAG = ?";
    /**
     * LIMIT 1 means getDetailsByFactType sees at most one row even when several rows share the
     * same FTYPE.
     */
    private static final String checkFactTypeByFType = "SELECT * FROM FACT_TYPE WHERE FTYPE = ? LIMIT 1";
    /**
     * Ordering by LOWER(FTYPE) sorts case-insensitively, so "birth" and "Burial" sort as if both
     * were lower case.
     */
    private static final String getAllFactTypes = "SELECT * FROM FACT_TYPE ORDER BY LOWER(FTYPE)";
    /**
     * Selects only rows whose ID is greater than 41; saveSyncData queues an INSERT entry for each
     * row it returns.
     */
    private static final String getAllCustomFactTypes = "SELECT * FROM FACT_TYPE WHERE ID > 41";
    /**
     * TIMESTAMP is set before CREATED in this statement, so editRecord binds parameter 4 to the
     * timestamp and 5 to the created time; ID is the tenth and last parameter.
     */
    private static final String updateFactType = "UPDATE FACT_TYPE SET GEDCOM_TAG = ?, "
            + " FTYPE = ?, "
            + " SENTENCE = ?, "
            + " TIMESTAMP = ?, "
            + " CREATED = ?, "
            + " GUID = ?, "
            + " DELETED = ?, "
            + " SYNC_REQUIRED = ?, "
            + " UPDATE_SEQUENCE_NUMBER = ? WHERE ID = ?";
    /**
     * Has no WHERE clause, so clearSyncData applies these three values to every row in FACT_TYPE.
     */
    private static final String unsetFactTypeSync = "UPDATE FACT_TYPE SET UPDATE_SEQUENCE_NUMBER = ?, SYNC_REQUIRED = ?,GUID = ?";

    /**
     * The null check and the creation happen inside a lock on the class, so concurrent first calls
     * create only one FactTypeDao.
     */
    public static FactTypeDao getInstance() {
        synchronized (FactTypeDao.class) {
            if (instance == null) {
                instance = new FactTypeDao();
            }
        }
        return instance;
    }

    /**
     * Looks up by primary key and returns null when no row has that ID. A SQL NULL in
     * SYNC_REQUIRED or UPDATE_SEQUENCE_NUMBER comes back as 0 from getShort and getInt.
     */
    public FactType getRecordById(int id) throws SQLException {
        FactType factType = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getFactType);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            result = queryStatement.executeQuery();
            if (result.next()) {
                String gedcomTag = result.getString("GEDCOM_TAG");
                String ftype = result.getString("FTYPE");
                String sentence = result.getString("SENTENCE");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = result.getString("GUID");
                // The constructor takes only six of the ten columns; the other four are applied
                // through the setters below.
                factType = new FactType(id, gedcomTag, ftype, sentence, created, timestamp);
                factType.setDeleted(deleted);
                factType.setSyncRequired(syncRequired);
                factType.setUpdateSequenceNumber(updateSequenceNumber);
                factType.setGuid(guid);	            
            }
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            // The finally block closes both JDBC objects on success and on failure, so the
            // SQLException rethrown above still leaves no open statement.
            if (queryStatement != null) {
                queryStatement.close();
            }
	        if (result != null) {
	            result.close();
	        }
        }
        return factType;
    }

    /**
     * Returns the first row whose GUID equals the argument, or null when none does.
     */
    public FactType getRecordByGuid(String guid) throws SQLException {
        FactType factType = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getFactTypeByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int id = result.getInt("ID");
                String gedcomTag = result.getString("GEDCOM_TAG");
                String ftype = result.getString("FTYPE");
                String sentence = result.getString("SENTENCE");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                factType = new FactType(id, gedcomTag, ftype, sentence, created, timestamp);
                factType.setDeleted(deleted);
                factType.setSyncRequired(syncRequired);
                factType.setUpdateSequenceNumber(updateSequenceNumber);
                // Stores the guid that was passed in instead of reading the GUID column; the two
                // are equal because the WHERE clause matched on it.
                factType.setGuid(guid);	            
            }
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            if (queryStatement != null) {
                queryStatement.close();
            }
	        if (result != null) {
	            result.close();
	        }
        }
        return factType;
    }

    /**
     * Returns only the first row carrying this GEDCOM tag; there is no ORDER BY, so if several
     * rows share the tag the database decides which one comes back. addResiFactType relies on the
     * null result to decide whether to insert.
     */
    public FactType getRecordByGedcomTag(String gedcomTag) throws SQLException {
        FactType factType = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getFactTypeByGedcomTag);
            queryStatement.clearParameters();
            queryStatement.setString(1, gedcomTag);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int id = result.getInt("ID");
                String guid = result.getString("GUID");
                String ftype = result.getString("FTYPE");
                String sentence = result.getString("SENTENCE");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                factType = new FactType(id, gedcomTag, ftype, sentence, created, timestamp);
                factType.setDeleted(deleted);
                factType.setSyncRequired(syncRequired);
                factType.setUpdateSequenceNumber(updateSequenceNumber);
                factType.setGuid(guid);	            
            }
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            if (queryStatement != null) {
                queryStatement.close();
            }
	        if (result != null) {
	            result.close();
	        }
        }
        return factType;
    }

    /**
     * Builds one FactType for every row, sorted by FTYPE ignoring case; an empty table yields an
     * empty list, never null.
     */
    public List<FactType> getFactTypeRecords() throws SQLException {
        List<FactType> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getAllFactTypes);
            queryStatement.clearParameters();
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                String gedcomTag = results.getString("GEDCOM_TAG");
                String ftype = results.getString("FTYPE");
                String sentence = results.getString("SENTENCE");
                Timestamp created = results.getTimestamp("CREATED");
                Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                Timestamp deleted = results.getTimestamp("DELETED");
                Short syncRequired = results.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = results.getString("GUID");
                FactType factType = new FactType(id, gedcomTag, ftype, sentence, created, timestamp);
                factType.setDeleted(deleted);
                factType.setSyncRequired(syncRequired);
                factType.setUpdateSequenceNumber(updateSequenceNumber);
                factType.setGuid(guid);
                listEntries.add(factType);
            }
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            if (queryStatement != null) { 
                queryStatement.close();
            }
            if (results != null) {
                results.close();
            }
        }
        return listEntries;    
    }

    /**
     * Matches FTYPE exactly, with case as given, and returns null when there is no match. Because
     * of LIMIT 1, duplicates beyond the first row are never read.
     */
    public FactType getDetailsByFactType(String ftype) throws SQLException {
        FactType factType = null;
        PreparedStatement stmt = null;
        ResultSet result = null;
        try {
            stmt = Config.connection.prepareStatement(checkFactTypeByFType);
            stmt.clearParameters();
            stmt.setString(1, ftype);
            result = stmt.executeQuery();
            if (result.next()) {
                int id = result.getInt("ID");
                String gedcomTag = result.getString("GEDCOM_TAG");
                String sentence = result.getString("SENTENCE");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = result.getString("GUID");
                factType = new FactType(id, gedcomTag, ftype, sentence, created, timestamp);
                factType.setDeleted(deleted);
                factType.setSyncRequired(syncRequired);
                factType.setUpdateSequenceNumber(updateSequenceNumber);
                factType.setGuid(guid);	
            }
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            if (stmt != null) {
                stmt.close();
            }
            if (result != null) {
                result.close();
            }
        }
        return factType;
    }

    /**
     * Inserts a new row and returns the key the database generated for it, or -1 if the driver
     * returns no generated key.
     */
    public int saveRecord(FactType factType) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            // A single "now" value is used for both fields, so a record missing both gets equal
            // CREATED and TIMESTAMP values.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (factType.getTimestamp() == null) {
                factType.setTimestamp(now);
            }
            if (factType.getCreated() == null) {
                factType.setCreated(now);
            }
            // A null deletion time is replaced by a Timestamp at epoch zero, so the DELETED column
            // is always written with a non-null value. These defaults are written back into the
            // caller's FactType.
            if (factType.getDeleted() == null) {
                factType.setDeleted(new Timestamp(0));
            }     
            // RETURN_GENERATED_KEYS is required for getGeneratedKeys below to return the new ID.
            queryStatement = Config.connection.prepareStatement(insertFactType, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setString(1, factType.getGedcomTag());
            queryStatement.setString(2, factType.getFtype());
            queryStatement.setString(3, factType.getSentence());
            queryStatement.setTimestamp(4, factType.getCreated());
            queryStatement.setTimestamp(5, factType.getTimestamp());
            queryStatement.setTimestamp(6, factType.getDeleted());
            queryStatement.setShort(7, factType.getSyncRequired());
            queryStatement.setInt(8, factType.getUpdateSequenceNumber());
            queryStatement.setString(9, factType.getGuid());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
            }
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            if (queryStatement != null) { 
                queryStatement.close();
            }
            if (results != null) {
                results.close();
            }
        }
        return id;
    }

    /**
     * When requireSyncCheck is true, the SYNC_REQUIRED value the caller set is overwritten with
     * AppController.isSyncRequired() before the insert; when false, the record is saved exactly as
     * given.
     */
    public int saveRecord(FactType factType, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController = (AppController)Config.controllers.get("AppController");
            factType.setSyncRequired(appController.isSyncRequired());
        }
        return saveRecord(factType);
    }

    /**
     * Inserts a RESI "Residence" fact type only when no row with that GEDCOM tag exists, so
     * calling it again adds no duplicate row.
     */
    public void addResiFactType() throws SQLException {
        FactType resiFactType = getRecordByGedcomTag("RESI");
        if (resiFactType == null) {
            FactType factType = new FactType();
            short syncRequired = 0;
            // All three timestamps are set to epoch zero instead of the current time, which also
            // stops saveRecord from filling in "now".
            Timestamp epoch = new Timestamp(0);            
            factType.setGedcomTag("RESI");
            factType.setFtype("Residence");
            factType.setSentence("resided");
            factType.setCreated(epoch);  
            factType.setTimestamp(epoch);               
            factType.setDeleted(epoch);    
            factType.setSyncRequired(syncRequired);
            factType.setUpdateSequenceNumber(0);
            factType.setGuid(null);
            // Goes through the one-argument saveRecord, so the AppController sync check is not
            // applied and SYNC_REQUIRED stays 0.
            saveRecord(factType);
        }
    }	

    /**
     * Inserts using the ID already set on factType instead of a generated one, and returns that
     * same ID once executeUpdate succeeds. If the ID is already taken, the database's error
     * surfaces as the SQLException.
     */
    public int saveRecordWithId(FactType factType) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (factType.getTimestamp() == null) {
                factType.setTimestamp(now);
            }
            if (factType.getCreated() == null) {
                factType.setCreated(now);
            }
            if (factType.getDeleted() == null) {
                factType.setDeleted(new Timestamp(0));
            }      
            // No generated keys are requested here because the ID is supplied as parameter 7.
            queryStatement = Config.connection.prepareStatement(insertFactTypeWithId);
            queryStatement.clearParameters();
            queryStatement.setString(1, factType.getGedcomTag());
            queryStatement.setString(2, factType.getFtype());
            queryStatement.setString(3, factType.getSentence());
            queryStatement.setTimestamp(4, factType.getCreated());
            queryStatement.setTimestamp(5, factType.getTimestamp());
            queryStatement.setString(6, factType.getGuid());
            queryStatement.setInt(7, factType.getId());
            queryStatement.setTimestamp(8, factType.getDeleted());
            queryStatement.setShort(9, factType.getSyncRequired());
            queryStatement.setInt(10, factType.getUpdateSequenceNumber());
            queryStatement.executeUpdate();
            id = factType.getId();
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            if (queryStatement != null) { 
                queryStatement.close();
            }
        }
        return id;
    }

    /**
     * Returns true whenever executeUpdate does not throw, including when no row has the given ID
     * and nothing changes.
     */
    public boolean editRecord(FactType factType) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {
            // Only DELETED gets a default here; unlike the insert paths, null CREATED or TIMESTAMP
            // values are passed to the update as they are.
            if (factType.getDeleted() == null) {
                factType.setDeleted(new Timestamp(0));
            }     
            stmt = Config.connection.prepareStatement(updateFactType);
            stmt.clearParameters();
            stmt.setString(1, factType.getGedcomTag());
            stmt.setString(2, factType.getFtype());
            stmt.setString(3, factType.getSentence());
            stmt.setTimestamp(4, factType.getTimestamp());
            stmt.setTimestamp(5, factType.getCreated());
            stmt.setString(6, factType.getGuid());
            stmt.setTimestamp(7, factType.getDeleted());
            stmt.setShort(8, factType.getSyncRequired());
            stmt.setInt(9, factType.getUpdateSequenceNumber());
            stmt.setInt(10, factType.getId());
            stmt.executeUpdate();
            isUpdated = true;
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        return isUpdated;
    }

    /**
     * Works the same way as the saveRecord overload: with requireSyncCheck true,
     * AppController.isSyncRequired() replaces the record's SYNC_REQUIRED value before the update.
     */
    public boolean editRecord(FactType factType, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController = (AppController)Config.controllers.get("AppController");
            factType.setSyncRequired(appController.isSyncRequired());
        }
        return editRecord(factType);
    }

    /**
     * Returns true whenever the DELETE runs without an exception, whether or not a row with that
     * ID existed.
     */
    public boolean deleteRecordById(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteFactTypeById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            isDeleted = true;
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            if (queryStatement != null) { 
                queryStatement.close();
            }
        }
        return isDeleted;
    }

    /**
     * With requireSyncCheck true and an active tree that is linked, a DELETE SyncData entry
     * carrying the row's GUID is queued before the row is removed.
     */
    public boolean deleteRecordById(int id, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController = (AppController)Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                // The record must be read before the delete below, because its GUID is gone once
                // the row is removed.
                FactType factType = getRecordById(id);
                // When no row has this ID, no sync entry is queued, but the delete below is still
                // attempted.
                if (factType != null) {
                    SyncData syncData = new SyncData("DELETE", "FACT_TYPE", id, factType.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
        // The delete runs in every case, whether or not a sync entry was queued.
        return deleteRecordById(id);
    }

    /**
     * Queues an INSERT SyncData entry for each row the ID > 41 query returns, one SyncDao save per
     * row. Returns true once every row has been queued; a failure partway through throws, and
     * entries already saved stay saved.
     */
    public boolean saveSyncData() throws SQLException {
        Statement queryStatement = null;
        ResultSet results = null;
        boolean saved = false;
        try {
            // A plain Statement is enough here because the query has no parameters.
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getAllCustomFactTypes);
            while (results.next()) {
                int id = results.getInt("ID");
                String guid = results.getString("GUID");
                SyncData syncData = new SyncData("INSERT", "FACT_TYPE", id, guid);
                SyncDao.getInstance().saveRecord(syncData);
            }
            saved = true;
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            if (queryStatement != null) { 
                queryStatement.close();
            }
            if (results != null) {
                results.close();
            }
        }
        return saved;
    }
        
    /**
     * Resets UPDATE_SEQUENCE_NUMBER and SYNC_REQUIRED to 0 and GUID to an empty string on every
     * row in the table.
     */
    public void clearSyncData() throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = Config.connection.prepareStatement(unsetFactTypeSync);
            stmt.clearParameters();
            // Parameter order follows unsetFactTypeSync: update sequence number first, then the
            // sync flag, then the GUID.
            stmt.setInt(1, 0);
            stmt.setInt(2, 0);
            stmt.setString(3,"");
            stmt.executeUpdate();
        }
        catch (SQLException ex) {
            throw ex;
        }
        finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }        
}
