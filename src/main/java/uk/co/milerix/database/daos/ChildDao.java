/*
 * Maps rows of the CHILD table to Child entities and back through JDBC, using the one static
 * connection held by Config for every statement. Reads build each Child from a full row, then copy
 * the deletion, sync and GUID fields in through setters. Inserts fill in missing timestamps first,
 * then either take a database-generated ID or write the caller's ID. The overloads taking
 * requireSyncCheck consult the AppController registered in Config: saves and edits copy its
 * sync-required flag onto the child, while deletes, when the active tree is linked, read the
 * affected rows and record a DELETE SyncData entry for each through SyncDao before removing them.
 * saveSyncData and clearSyncData act on the whole table at once.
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
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.SyncData;

/**
 * Obtained through getInstance. Every field shown is static, so the instance carries no state of
 * its own and all work goes through Config.connection.
 */
public class ChildDao {

    private static final Logger logger = Logger.getLogger(ChildDao.class.getName());

    /**
     * Created lazily by getInstance on first use and then shared by every caller.
     */
    private static ChildDao instance = null;
    // Prepared Statements
    private static final String  getChildren = "SELECT * FROM CHILD";
    /**
     * An individual can match several rows, so getRecordsByIndiId reads all of them.
     */
    private static final String  getChildByIndiId = "SELECT * FROM CHILD WHERE INDI_ID = ?";
    /**
     * Used by getRecordByGuid, which keeps only the first matching row.
     */
    private static final String  getChildByGuid = "SELECT * FROM CHILD WHERE GUID = ?";
    /**
     * Used by getRecordById, and through it by the sync path of deleteRecordById.
     */
    private static final String  getChildById = "SELECT * FROM CHILD WHERE ID = ?";
    /**
     * Used by getRecordsByFamilyId, and through it by the sync path of deleteFamilyChildrenRecord.
     */
    private static final String  getChildrenByFamilyId = "SELECT * FROM CHILD WHERE FAMILY_ID = ?";
    /**
     * Leaves out ID so the database assigns it, and saveRecord then reads the generated key back.
     * The nine parameter positions must stay in step with the setter indices in saveRecord.
     */
    private static final String  insertChild = "INSERT INTO CHILD (FAMILY_ID, INDI_ID, PEDIGREE, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, GUID)" +
                                               "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * The column order differs from insertChild: GUID is sixth and ID is seventh, and
     * saveRecordWithId binds its parameters in exactly this order.
     */
    private static final String  insertChildWithId = "INSERT INTO CHILD (FAMILY_ID, INDI_ID, PEDIGREE, CREATED, TIMESTAMP, GUID, ID, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER)" +
                                                     "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Removes every child row of one family in a single statement.
     */
    private static final String  deleteFamilyChildren = "DELETE FROM CHILD WHERE FAMILY_ID = ?";
    /**
     * Removes every child row that belongs to the given individual.
     */
    private static final String  deleteChildrenByIndiId = "DELETE FROM CHILD WHERE INDI_ID = ?";
    /**
     * Removes at most the rows carrying this one ID.
     */
    private static final String  deleteChildrenById = "DELETE FROM CHILD WHERE ID = ?";
    /**
     * ID is the tenth and last parameter, bound for the WHERE clause. Every other column is
     * overwritten, so the Child passed in must carry all of its current values, not just the
     * changed ones.
     */
    private static final String  updateChild = "UPDATE CHILD SET FAMILY_ID = ?,  INDI_ID = ?,  PEDIGREE = ?,  CREATED = ?,  TIMESTAMP = ?,  GUID = ?,  DELETED = ?,  SYNC_REQUIRED = ?,  UPDATE_SEQUENCE_NUMBER = ?"+
                                               " WHERE ID = ?";
    /**
     * Has no WHERE clause, so each execution rewrites these three columns on every CHILD row.
     */
    private static final String  unsetChildSync = "UPDATE CHILD SET UPDATE_SEQUENCE_NUMBER = ?, SYNC_REQUIRED = ?," +
                                                  "GUID = ?";

    /**
     * Returns a Singleton instance of ChildDao
     *
     * @return ChildDao instance
     */
    public static ChildDao getInstance() {
        // Locking on the class object for every call makes the null check and the creation one
        // step, so two threads calling at the same time cannot both create an instance.
        synchronized (ChildDao.class) {
            if (instance == null)
                instance=new ChildDao();
        }
        return instance;
    }

    /**
     * Returns a Child based on the passed guid.
     *
     * @param guid - tree record guid
     * @return Child, or null if none is found
     *
     * @throws SQLException
     */
    public Child getRecordByGuid(String guid) throws SQLException {

        // Stays null when no row matches, and that null is what the caller receives.
        Child child = null;
        PreparedStatement queryStatement = null;
        ResultSet result=null;
        try {
            // A new statement is prepared on each call from the shared connection and closed in
            // finally, so nothing carries over between calls.
            queryStatement =  Config.connection.prepareStatement(getChildByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();
            // Only the first row is read; any further rows with the same GUID are ignored.
            if(result.next()) {
                int id =  result.getInt("ID");
                int familyId = result.getInt("FAMILY_ID");
                int indiId = result.getInt("INDI_ID");
                String pedigree = result.getString("PEDIGREE");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                // JDBC getShort returns 0 for a SQL NULL, so an empty SYNC_REQUIRED reads as 0
                // rather than null. In the same way getInt gives 0 for a NULL
                // UPDATE_SEQUENCE_NUMBER.
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                // The constructor takes only the core columns. Deletion, sync and GUID state are
                // set afterwards, and every read method in this class builds a Child the same way.
                child = new Child(id, familyId, indiId,  pedigree, timestamp, created);
                child.setDeleted(deleted);
                child.setSyncRequired(syncRequired);
                child.setUpdateSequenceNumber(updateSequenceNumber);
                // Sets the GUID from the argument, which matched the row, rather than reading the
                // column.
                child.setGuid(guid);
            }
        } catch (SQLException ex) {
            // The exception is rethrown unchanged, after finally has closed the statement and
            // result set.
            throw ex;
        } finally {
            if(queryStatement != null) queryStatement.close();
            if(result != null) result.close();
        }
        return child;
    }

    /**
     * Returns a Child based on the passed record id.
     *
     * @param id - record id
     * @return Child, or null if none is found
     *
     * @throws SQLException
     */
    public Child getRecordById(int id) throws SQLException {

        // Stays null when no row has this ID.
        Child child = null;
        PreparedStatement queryStatement = null;
        ResultSet result=null;
        try {
            queryStatement =  Config.connection.prepareStatement(getChildById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            result = queryStatement.executeQuery();
            if(result.next()) {
                int familyId = result.getInt("FAMILY_ID");
                int indiId = result.getInt("INDI_ID");
                String pedigree = result.getString("PEDIGREE");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                String guid = result.getString("GUID");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                // Reuses the argument as the record ID, since the row was matched on it.
                child = new Child(id, familyId, indiId,  pedigree, timestamp, created);
                child.setDeleted(deleted);
                child.setSyncRequired(syncRequired);
                child.setUpdateSequenceNumber(updateSequenceNumber);
                child.setGuid(guid);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement != null) queryStatement.close();
            if(result != null) result.close();
        }
        return child;
    }

    /**
     *
     * Returns a list of Child records based on the passed Individual Id
     *
     * @param indiId - Individual Id
     * @return List
     *
     * @throws SQLException
     */
    public List<Child> getRecordsByIndiId(int indiId) throws SQLException {

        // Returned empty, never null, when no row matches.
        List<Child> listEntries =  new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results=null;
        try {
            queryStatement =  Config.connection.prepareStatement(getChildByIndiId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, indiId);
            results = queryStatement.executeQuery();
            // Every matching row becomes one Child, added in the order the driver returns them.
            while(results.next()) {
                int id =  results.getInt("ID");
                int familyId = results.getInt("FAMILY_ID");
                String pedigree = results.getString("PEDIGREE");
                Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                Timestamp created = results.getTimestamp("CREATED");
                Timestamp deleted = results.getTimestamp("DELETED");
                Short syncRequired = results.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = results.getString("GUID");
                // indiId comes from the argument, not from the row.
                Child child = new Child(id, familyId, indiId,  pedigree, timestamp, created);
                child.setDeleted(deleted);
                child.setSyncRequired(syncRequired);
                child.setUpdateSequenceNumber(updateSequenceNumber);
                child.setGuid(guid);
                listEntries.add(child);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement != null) queryStatement.close();
            if(results != null) results.close();
        }
        return listEntries;
    }

    /**
     * Returns a List of Children based on the passed family id.
     *
     * @param familyId - family id
     * @return List
     *
     * @throws SQLException
     */
    public List<Child> getRecordsByFamilyId(int familyId) throws SQLException {

        // Returned empty, never null, when the family has no children.
        ArrayList<Child> listEntries =  new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results=null;
        try {
            queryStatement =  Config.connection.prepareStatement(getChildrenByFamilyId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, familyId);
            results = queryStatement.executeQuery();
            while(results.next()) {
                int id =  results.getInt("ID");
                int indiId = results.getInt("INDI_ID");
                String pedigree = results.getString("PEDIGREE");
                Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                Timestamp created = results.getTimestamp("CREATED");
                Timestamp deleted =  results.getTimestamp("DELETED");
                Short syncRequired = results.getShort("SYNC_REQUIRED");
                int updateSequenceNumber =  results.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = results.getString("GUID");
                // familyId comes from the argument, not from the row.
                Child child= new Child(id, familyId, indiId,  pedigree, timestamp, created);
                child.setDeleted(deleted);
                child.setSyncRequired(syncRequired);
                child.setUpdateSequenceNumber(updateSequenceNumber);
                child.setGuid(guid);
                listEntries.add(child);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement != null) queryStatement.close();
            if(results != null) results.close();
        }
        return listEntries;
    }

    /***
     * Saves a Child record to the database, returns with the saved id allocated
     * by the database.
     *
     * @param child - child
     * @return record id
     *
     * @throws SQLException
     */
    public int saveRecord(Child child) throws SQLException {
        // Stays -1 and is returned as -1 if the driver yields no generated key.
        int id=-1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            // One instant serves both defaults, so a child missing both CREATED and TIMESTAMP gets
            // identical values in the two columns.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            // These defaults are written onto the passed child itself, so the caller's object
            // changes even if the insert later fails.
            if (child.getTimestamp() == null) child.setTimestamp(now);
            if (child.getCreated() == null) child.setCreated(now);
            // A missing deletion time becomes Timestamp(0), zero milliseconds after the epoch, so
            // DELETED is never bound as null on this path.
            if (child.getDeleted() == null) child.setDeleted(new Timestamp(0));
            // RETURN_GENERATED_KEYS is required for getGeneratedKeys below to yield the new ID.
            queryStatement =  Config.connection.prepareStatement(insertChild, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, child.getFamilyId());
            queryStatement.setInt(2, child.getIndiId());
            queryStatement.setString(3, child.getPedigree());
            queryStatement.setTimestamp(4, child.getCreated());
            queryStatement.setTimestamp(5, child.getTimestamp());
            queryStatement.setTimestamp(6, child.getDeleted());
            queryStatement.setShort(7, child.getSyncRequired());
            queryStatement.setInt(8, child.getUpdateSequenceNumber());
            queryStatement.setString(9, child.getGuid());
            queryStatement.executeUpdate();
            results =  queryStatement.getGeneratedKeys();
            if (results.next()) {
                // The new key is stored back into the child so the caller's object carries the ID
                // the database assigned.
                id = results.getInt(1);
                child.setId(id);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement != null) queryStatement.close();
            if(results != null) results.close();
        }
        return id;
    }

    /**
     *
     * @param child - Child
     * @param requireSyncCheck - boolean
     * @return record id
     *
     * @throws SQLException
     */
    public int saveRecord(Child child,  boolean requireSyncCheck) throws SQLException {
        // When the flag is set, the child's sync-required value is replaced with the application's
        // current setting before the plain insert runs. When it is false, the child's own value is
        // kept.
        if (requireSyncCheck) {
            // The controller is looked up by name in Config.controllers, and the cast expects that
            // entry to be an AppController.
            AppController appController = (AppController) Config.controllers.get("AppController");
            child.setSyncRequired(appController.isSyncRequired());
        }
        return saveRecord(child);
    }

    /**
     * Saves a Child record to the database using the id from the passed record..
     *
     * @param child - child
     * @return record id
     *
     * @throws SQLException
     */
    public int saveRecordWithId(Child child) throws SQLException {

        int id=-1;
        PreparedStatement queryStatement = null;
        try {
            // Applies the same timestamp and deletion defaults as saveRecord, and they also change
            // the passed child.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (child.getTimestamp() == null) {
                child.setTimestamp(now);
            }
            if (child.getCreated() == null) {
                child.setCreated(now);
            }
            if (child.getDeleted() == null) {
                child.setDeleted(new Timestamp(0));
            }
            // Generated keys are not requested here, because the ID is taken from the child.
            queryStatement =  Config.connection.prepareStatement(insertChildWithId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, child.getFamilyId());
            queryStatement.setInt(2, child.getIndiId());
            queryStatement.setString(3, child.getPedigree());
            queryStatement.setTimestamp(4, child.getCreated());
            queryStatement.setTimestamp(5, child.getTimestamp());
            queryStatement.setString(6, child.getGuid());
            queryStatement.setInt(7, child.getId());
            queryStatement.setTimestamp(8, child.getDeleted());
            queryStatement.setShort(9, child.getSyncRequired());
            queryStatement.setInt(10, child.getUpdateSequenceNumber());
            queryStatement.executeUpdate();
            // Returns the caller's own ID, whereas saveRecord returns the key the database
            // assigned.
            id = child.getId();
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement != null) queryStatement.close();
        }
        return id;
    }

    /**
     * Updates a Child record in the database.
     *
     * @param child - child
     * @return true when the update was executed
     *
     * @throws SQLException
     */
    public boolean editRecord(Child child) throws SQLException {

        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {
            // Only DELETED is given a default here. CREATED and TIMESTAMP are bound exactly as the
            // child holds them, so a null in either is stored as SQL NULL, unlike on the insert
            // paths.
            if (child.getDeleted() == null) {
                child.setDeleted(new Timestamp(0));
            }
            stmt =  Config.connection.prepareStatement(updateChild);
            stmt.clearParameters();
            stmt.setInt(1, child.getFamilyId());
            stmt.setInt(2, child.getIndiId());
            stmt.setString(3, child.getPedigree());
            stmt.setTimestamp(4, child.getCreated());
            stmt.setTimestamp(5, child.getTimestamp());
            stmt.setString(6, child.getGuid());
            stmt.setTimestamp(7, child.getDeleted());
            stmt.setShort(8, child.getSyncRequired());
            stmt.setInt(9, child.getUpdateSequenceNumber());
            // The child's ID selects the row to update.
            stmt.setInt(10, child.getId());
            stmt.executeUpdate();
            // Becomes true whenever the statement runs without error, even if no row has this ID
            // and nothing changes.
            isUpdated=true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if(stmt != null) stmt.close();
        }
        return isUpdated;
    }

    /**
     * Updates a Child record to the database.
     *
     * @param child - child
     * @param requireSyncCheck - boolean
     * @return true when the update was executed
     *
     * @throws SQLException
     */
    public boolean editRecord(Child child, boolean requireSyncCheck) throws SQLException {
        // With the flag set, the application's current sync-required value overwrites the child's
        // before the update. Otherwise the child's own value is written.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            child.setSyncRequired(appController.isSyncRequired());
        }
        return editRecord(child);
    }

    /**
     * Deletes a Child record to the database based on the family id passed.
     *
     * @param id - family id
     * @return result bool
     *
     * @throws SQLException
     */
    public boolean deleteFamilyChildrenRecord(int id) throws SQLException {

        // Returned as true whenever the delete runs, even if the family had no children.
        boolean isDeleted=false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement =  Config.connection.prepareStatement(deleteFamilyChildren);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            isDeleted=true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement != null) queryStatement.close();
        }
        return isDeleted;
    }

    /**
     * Deletes a Child record to the database based on the family id passed.
     *
     * @param id - family id
     * @param requireSyncCheck - boolean
     * @return result bool
     *
     * @throws SQLException
     */
    public boolean deleteFamilyChildrenRecord(int id, boolean requireSyncCheck) throws SQLException {
        // With the flag set and the active tree linked, each child of the family is read and
        // logged as a DELETE sync entry first. This has to come before the delete, because
        // afterwards the IDs and GUIDs can no longer be read.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                List<Child> children = getRecordsByFamilyId(id);
                for (Child child : children) {
                    SyncData syncData = new SyncData("DELETE", "CHILD", child.getId(), child.getGuid());
                    // Entries are saved one at a time. If a save throws, the method stops before
                    // any row is deleted, and entries saved earlier remain.
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteFamilyChildrenRecord(id);
    }

    /**
     * Deletes a Child record to the database based on the indi id passed.
     *
     * @param id - indi id
     * @return result bool
     *
     * @throws SQLException
     */
    public boolean deleteRecordsByIndiId(int id) throws SQLException {

        // Returned as true whenever the delete runs, whether or not any rows matched.
        boolean isDeleted=false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement =  Config.connection.prepareStatement(deleteChildrenByIndiId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            isDeleted=true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement != null) queryStatement.close();
        }
        return isDeleted;
    }

    /**
     * Deletes a Child record to the database based on the indi id passed.
     *
     * @param id -indi id
     * @param requireSyncCheck - boolean
     * @return result bool
     */
    public boolean deleteRecordsByIndiId(int id, boolean requireSyncCheck) throws SQLException {
        // Follows the same order as the family version: log one DELETE sync entry per matching
        // row, then delete them all.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                // Reads every row of the individual, across all families, so each one gets its own
                // sync entry.
                List<Child> children = getRecordsByIndiId(id);
                for (Child child : children) {
                    SyncData syncData = new SyncData("DELETE", "CHILD", child.getId(), child.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecordsByIndiId(id);
    }

    /**
     * Deletes a Child record to the database based on the passed id.
     *
     * @param id - id
     * @return result bool
     *
     * @throws SQLException
     */
    public boolean deleteRecordById(int id) throws SQLException {

        // Returned as true whenever the delete runs, even if no row had this ID.
        boolean isDeleted=false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteChildrenById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            isDeleted=true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement != null) queryStatement.close();
        }
        return isDeleted;
    }

    /**
     * Deletes a Child record to the database based on the passed id.
     *
     * @param id - id
     * @param requireSyncCheck - boolean
     * @return result bool
     */
    public boolean deleteRecordById(int id,  boolean requireSyncCheck) throws SQLException {

        // The sync entry is written only when the flag is set and the active tree is linked. The
        // row is read first so its GUID can go into the entry.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                Child child = getRecordById(id);
                // When no row has this ID, no sync entry is written, but the delete below still
                // runs and affects nothing.
                if (child != null) {
                    SyncData syncData = new SyncData("DELETE", "CHILD", id, child.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
       return deleteRecordById(id);
    }

    /**
     * Stores an insert sync entry for every existing Child record.
     *
     * @return result of the operation
     *
     * @throws SQLException
     */
    public boolean saveSyncData() throws SQLException {

        // A plain Statement is enough here, because the query takes no parameters.
        Statement queryStatement = null;
        ResultSet results = null;
        boolean saved=false;
        try {
            queryStatement =  Config.connection.createStatement();
            results = queryStatement.executeQuery(getChildren);
            // Each existing row gets one INSERT sync entry holding its ID and GUID, saved one by
            // one through SyncDao.
            while (results.next()) {
                int id =  results.getInt("ID");
                String guid = results.getString("GUID");
                SyncData syncData = new SyncData("INSERT", "CHILD", id, guid);
                SyncDao.getInstance().saveRecord(syncData);
            }
            // Set only after every row has been handled. A failure throws instead of returning
            // false, so in practice the method returns only true.
            saved=true;
        } catch (SQLException ex) {
           throw ex;
        } finally {
            if(queryStatement != null) queryStatement.close();
            if(results != null) results.close();
        }
        return saved;
    }

    /**
     * Clears all sync related data from the Child table.
     *
     * @throws SQLException
     */
    public void clearSyncData() throws SQLException {

        PreparedStatement stmt = null;
        try {
            // Resets the sync fields across the whole table in one statement.
            stmt =  Config.connection.prepareStatement(unsetChildSync);
            stmt.clearParameters();
            // UPDATE_SEQUENCE_NUMBER and SYNC_REQUIRED become 0, and GUID is set to an empty
            // string, on every row at once.
            stmt.setInt(1, 0);
            stmt.setInt(2, 0);
            stmt.setString(3, "");
            stmt.executeUpdate();
        } catch (SQLException ex) {
           throw ex;
        } finally {
            if(stmt != null) stmt.close();
        }
    }

}
