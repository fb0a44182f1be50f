package uk.co.milerix.database.daos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.SyncData;

public class FamilyDao
{
    private final static Logger logger = Logger.getLogger(FamilyDao.class.getName());
    private Map<Integer,Family> families = new ConcurrentHashMap<>(16,0.75f,2);
    private static FamilyDao instance = null;

    public static FamilyDao getInstance()
    {
        synchronized (FamilyDao.class)
        {
            if(instance == null)
            {
                instance = new FamilyDao();
            }
        }
        
        return instance;
    }

    /**
     * Saves record to database and also adds 
     * to in memory cache once inserted.
     * Returns invalid id if insert fails, otherwise
     * returns the insert record's auto generated id.
     * @param family Record to be inserted.
     * @return Invalid id if insert fails, otherwise inserted record's auto generated id.
     * @throws java.sql.SQLException
     */
    public int saveRecord(Family family) throws SQLException
    {
        int id = -1;

        final String insertFamily = "INSERT INTO FAMILY (SPOUSE1, SPOUSE2, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, GUID)VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        Timestamp now =  new Timestamp(System.currentTimeMillis());

        if(family.getTimestamp() == null)
        {
            family.setTimestamp(now);
        }

        if(family.getCreated() == null)
        {
            family.setCreated(now);
        }

        if(family.getDeleted() == null)
        {
            family.setDeleted(new Timestamp(0));
        }

        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try
        {
            queryStatement = Config.connection.prepareStatement(insertFamily,Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1,family.getSpouse1());
            queryStatement.setInt(2,family.getSpouse2());
            queryStatement.setTimestamp(3,family.getCreated());
            queryStatement.setTimestamp(4,family.getTimestamp());
            queryStatement.setTimestamp(5,family.getDeleted());
            queryStatement.setShort(6,family.getSyncRequired());
            queryStatement.setInt(7,family.getUpdateSequenceNumber());
            queryStatement.setString(8, family.getGuid());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if(results.next())
            {
                id = results.getInt(1);
                family.setId(id);
                families.put(id,family);
            }
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        finally
        {
            if(queryStatement != null)
            {
                queryStatement.close();
            }

            if(results != null)
            {
                results.close();
            }
        }

        return id;
    }

    /**
     * Saves record to database and also adds
     * to in memory cache once inserted.
     * Returns invalid id if insert fails, otherwise
     * returns the insert record's auto generated id.
     * @param family Record to be inserted.
     * @param requireSyncCheck True if sync is to be checked on insert, otherwise false.
     * @return Invalid id if insert fails, otherwise inserted record's auto generated id.
     * @throws java.sql.SQLException
     */
    public int saveRecord(Family family, boolean requireSyncCheck) throws SQLException
    {
        int id = -1;

        if(requireSyncCheck)
        {
            AppController appController = (AppController)Config.controllers.get("AppController");
            family.setSyncRequired(appController.isSyncRequired());
        }

        id = saveRecord(family);

        return id;
    }

    /**
     * Saves record to database and also adds
     * to in memory cache once inserted.
     * Returns invalid id if insert fails, otherwise
     * returns the insert record's id.
     * GUID field requires populating.
     * @param family Record to be inserted.
     * @return Invalid id if insert fails, otherwise inserted record's id.
     * @throws java.sql.SQLException
     */
    public int saveRecordWithId(Family family) throws SQLException
    {
        int id = -1;

        final String insertFamily = "INSERT INTO FAMILY (SPOUSE1, SPOUSE2, CREATED, TIMESTAMP, GUID, ID, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER)VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

        Timestamp now =  new Timestamp(System.currentTimeMillis());

        if(family.getTimestamp() == null)
        {
            family.setTimestamp(now);
        }

        if(family.getCreated() == null)
        {
            family.setCreated(now);
        }

        if(family.getDeleted() == null)
        {
            family.setDeleted(new Timestamp(0));
        }

        PreparedStatement queryStatement = null;

        try
        {
            queryStatement = Config.connection.prepareStatement(insertFamily);
            queryStatement.clearParameters();
            queryStatement.setInt(1,family.getSpouse1());
            queryStatement.setInt(2,family.getSpouse2());
            queryStatement.setTimestamp(3,family.getCreated());
            queryStatement.setTimestamp(4,family.getTimestamp());
            queryStatement.setString(5,family.getGuid());
            queryStatement.setInt(6,family.getId());
            queryStatement.setTimestamp(7,family.getDeleted());
            queryStatement.setShort(8, family.getSyncRequired());
            queryStatement.setInt(9,family.getUpdateSequenceNumber());
            queryStatement.executeUpdate();
            id = family.getId();
            families.put(id,family);
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        finally
        {
            if(queryStatement != null)
            {
                queryStatement.close();
            }
        }

        return id;
    }

    /**
     * Retrieves record from in memory cache
     * if it exists, otherwise record will
     * be retrieved from the database, and
     * the in memory cache will be populated
     * with it.
     * Returns null if record is not found.
     * @param id Record to be retrieved.
     * @return Retrieved record, otherwise null if not found.
     * @throws java.sql.SQLException
     */
    public Family getRecordById(int id) throws SQLException
    {
        if(families.containsKey(id))
        {
            return families.get(id);
        }

        final String getFamily = "SELECT * FROM FAMILY  WHERE ID = ?";

        Family family = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;

        try
        {
            queryStatement = Config.connection.prepareStatement(getFamily);
            queryStatement.clearParameters();
            queryStatement.setInt(1,id);
            result = queryStatement.executeQuery();

            if(result.next())
            {
                int spouse1 = result.getInt("SPOUSE1");
                int spouse2 = result.getInt("SPOUSE2");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = result.getString("GUID");

                family = new Family(id,spouse1,spouse2,timestamp,created);
                family.setDeleted(deleted);
                family.setSyncRequired(syncRequired);
                family.setUpdateSequenceNumber(updateSequenceNumber);
                family.setGuid(guid);

                families.put(id,family);
            }
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        finally
        {
            if(queryStatement != null)
            {
                queryStatement.close();
            }

            if(result != null)
            {
                result.close();
            }
        }

        return family;
    }

    /**
     * Retrieves record from the database and
     * returns the in memory cached instance if
     * one exists, otherwise the in memory cache
     * will be populated with it.
     * Returns null if record is not found.
     * @param guid Record to be retrieved.
     * @return Retrieved record, otherwise null if not found.
     * @throws java.sql.SQLException
     */
    public Family getRecordByGuid( String guid) throws SQLException
    {
        Family family = null;

        final String getFamilyByGuid = "SELECT * FROM FAMILY  WHERE GUID = ?";

        PreparedStatement queryStatement = null;
        ResultSet result = null;

        try
        {
            queryStatement = Config.connection.prepareStatement(getFamilyByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();
            
            if(!result.next())
            {
                return family;
            }
            int id = result.getInt("ID");
            
            //don't want to inflate cache with
            //duplicate entries
            if(!families.containsKey(id))
            {                
                int spouse1 = result.getInt("SPOUSE1");
                int spouse2 = result.getInt("SPOUSE2");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");

                family = new Family(id,spouse1,spouse2,timestamp,created);
                family.setDeleted(deleted);
                family.setSyncRequired(syncRequired);
                family.setUpdateSequenceNumber(updateSequenceNumber);
                family.setGuid(guid);

                families.put(id,family);                
                return family;
            }
            else
            {
                return families.get(id);
            }            
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        finally
        {
            if(queryStatement != null)
            {
                queryStatement.close();
            }

            if(result != null)
            {
                result.close();
            }
        }        
    }

    /**
     * Retrieves records from in memory cache
     * if they exists, otherwise records will
     * be retrieved from the database, and
     * the in memory cache will be populated
     * with them.
     * Returns empty list if records are not found.
     * @param indiId Individual whose spouse id records to be retrieved.
     * @return List of records found, otherwise empty.
     * @throws java.sql.SQLException
     */
    public List<Family> getRecordsBySpouseId(int indiId) throws SQLException
    {
        List<Family> listEntries = new ArrayList<>();

        final String getFamilyBySpouse = "SELECT * FROM FAMILY WHERE (SPOUSE1 = ? OR SPOUSE2 = ?)";
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try
        {
            queryStatement = Config.connection.prepareStatement(getFamilyBySpouse);
            queryStatement.clearParameters();

            queryStatement.setInt(1,indiId);
            queryStatement.setInt(2,indiId);
            results = queryStatement.executeQuery();
            
            while(results.next())
            {
                int id = results.getInt("ID");
                
                //don't want to inflate cache with
                //duplicate entries
                if(!families.containsKey(id))
                {                    
                    int spouse1 = results.getInt("SPOUSE1");
                    int spouse2 = results.getInt("SPOUSE2");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");

                    Family family = new Family(id,spouse1,spouse2,timestamp,created);
                    family.setDeleted(deleted);
                    family.setSyncRequired(syncRequired);
                    family.setUpdateSequenceNumber(updateSequenceNumber);
                    family.setGuid(guid);

                    listEntries.add(family);
                    families.put(id,family);
                }
                else
                {
                    listEntries.add(families.get(id));
                }
            }
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        finally
        {
            if(queryStatement != null)
            {
                queryStatement.close();
            }

            if(results != null)
            {
                results.close();
            }
        }

        return listEntries;
    }

    /**
     * Retrieves records from in memory cache
     * if they exists, otherwise records will
     * be retrieved from the database, and
     * the in memory cache will be populated
     * with them.
     * Returns empty list if records are not found.
     * @return List of records found, otherwise empty.
     * @throws java.sql.SQLException
     */
    public List<Family> getRecords() throws SQLException
    {
        List<Family> listEntries = new ArrayList<>();

        final String getAllFamily = "SELECT * FROM FAMILY ORDER BY ID";
        PreparedStatement queryStatement = null;
        ResultSet results = null;

        try
        {
            queryStatement = Config.connection.prepareStatement(getAllFamily);
            queryStatement.clearParameters();
            results = queryStatement.executeQuery();
            
            while(results.next())
            {
                int id = results.getInt("ID");
                
                //don't want to inflate cache with
                //duplicate entries
                if(!families.containsKey(id))
                {                    
                    int spouse1 = results.getInt("SPOUSE1");
                    int spouse2 = results.getInt("SPOUSE2");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");

                    Family family = new Family(id,spouse1,spouse2,timestamp,created);
                    family.setDeleted(deleted);
                    family.setSyncRequired(syncRequired);
                    family.setUpdateSequenceNumber(updateSequenceNumber);
                    family.setGuid(guid);

                    listEntries.add(family);
                    families.put(id,family);
                }
                else
                {
                    listEntries.add(families.get(id));
                }
            }
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        finally
        {
            if(queryStatement != null)
            {
                queryStatement.close();
            }

            if(results != null)
            {
                results.close();
            }
        }

        return listEntries;
    }

    /**
     * Updates record in database and updates
     * record in memory cache if it exists.
     * Returns true if edit succeeds, otherwise
     * returns false.
     * @param family Record to be edited.
     * @return True if edit succeeded, otherwise false.
     * @throws java.sql.SQLException
     */
    public boolean editRecord(Family family)throws SQLException
    {
        boolean isEdited = false;

       final String updateFamily = "UPDATE FAMILY  SET SPOUSE1 = ?,  SPOUSE2 = ?,  TIMESTAMP = ?,  CREATED = ?,  GUID = ?,  DELETED = ?," +
            "  SYNC_REQUIRED = ?,  UPDATE_SEQUENCE_NUMBER = ? WHERE ID = ?";

        if(family.getDeleted() == null)
        {
            family.setDeleted(new Timestamp(0));
        }

        PreparedStatement stmt = null;

        try
        {
            stmt = Config.connection.prepareStatement(updateFamily);
            stmt.clearParameters();
            stmt.setInt(1,family.getSpouse1());
            stmt.setInt(2,family.getSpouse2());
            stmt.setTimestamp(3,family.getTimestamp());
            stmt.setTimestamp(4,family.getCreated());
            stmt.setString(5,family.getGuid());
            stmt.setTimestamp(6,family.getDeleted());
            stmt.setShort(7,family.getSyncRequired());
            stmt.setInt(8,family.getUpdateSequenceNumber());
            stmt.setInt(9,family.getId());
            stmt.executeUpdate();
            isEdited = true;

            if(families.containsKey(family.getId()))
            {
                families.remove(family.getId());
                families.put(family.getId(),family);
            }
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        finally
        {
            if(stmt != null)
            {
                stmt.close();
            }
        }

        return isEdited;
    }

    /**
     * Updates record in database and updates
     * record in memory cache if it exists.
     * Returns true if edit succeeds, otherwise
     * returns false.
     * @param family Record to be edited.
     * @param requireSyncCheck True if sync is to be checked on edit, otherwise false.
     * @return True if edit succeeded, otherwise false.
     * @throws java.sql.SQLException
     */
    public boolean editRecord(Family family, boolean requireSyncCheck) throws SQLException
    {
        boolean isEdited = false;

        if(requireSyncCheck)
        {
            AppController appController = (AppController)Config.controllers.get("AppController");
            family.setSyncRequired(appController.isSyncRequired());
        }

        isEdited = editRecord(family);

        return isEdited;
    }

    /**
     * Deletes record in database and also
     * removes it from in memory cache if it
     * exists. Returns true if delete succeeds,
     * otherwise returns false.
     * @param id Record to be deleted.
     * @return True if delete succeeded, otherwise false.
     * @throws java.sql.SQLException
     */
    public boolean deleteRecordById(int id)throws SQLException
    {
        boolean isDeleted = false;

        final String deleteFamily = "DELETE FROM FAMILY WHERE ID = ?";
        PreparedStatement queryStatement = null;

        try
        {
            queryStatement = Config.connection.prepareStatement(deleteFamily);
            queryStatement.clearParameters();
            queryStatement.setInt(1,id);
            queryStatement.executeUpdate();
            isDeleted = true;

            families.remove(id);
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        finally
        {
            if(queryStatement != null)
            {
                queryStatement.close();
            }
        }

        return isDeleted;
    }

    /**
     * Deletes record in database and also
     * removes it from in memory cache if it
     * exists. Returns true if delete succeeds,
     * otherwise returns false.
     * @param id Record to be deleted.
     * @param requireSyncCheck True if sync is to be checked on delete, otherwise false.
     * @return True if delete succeeded, otherwise false.
     * @throws java.sql.SQLException
     */
    public boolean deleteRecordById(int id, boolean requireSyncCheck) throws SQLException
    {
        boolean deleted = false;

        if(requireSyncCheck)
        {
            AppController appController = (AppController)Config.controllers.get("AppController");

            if(appController.isActiveTreeLinked())
            {
                Family family = getRecordById(id);
                
                if(family != null)
                {
                    SyncData syncData = new SyncData("DELETE","FAMILY",id,family.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }

        deleted = deleteRecordById(id);

        return deleted;
    }

    /**
     * Clears in memory cache of all records,
     * this will force records to be retrieved
     * from database when next read.
     */
    public void clearCache()
    {
        families.clear();
    }

    /**
     * Save all treeview records to sync data for sync.
     * Returns true if sync succeeds, otherwise returns false.
     * @return True if sync succeeded, otherwise false.
     * @throws java.sql.SQLException
     *
     */
    public boolean saveSyncData() throws SQLException
    {
        Statement queryStatement = null;
        ResultSet results = null;
        boolean saved = false;

        String getAllFamily = "SELECT * FROM FAMILY ORDER BY ID";

        try
        {
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getAllFamily);

            while(results.next())
            {
                int id = results.getInt("ID");
                String guid = results.getString("GUID");

                SyncData syncData = new SyncData("INSERT","FAMILY",id,guid);
                SyncDao.getInstance().saveRecord(syncData);
            }

            saved = true;
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        finally
        {
            if(queryStatement != null)
            {
                queryStatement.close();
            }

            if(results != null)
            {
                results.close();
            }
        }

        return saved;
    }

    /**
     * Clears sync meta data for all treeview records.
     * @throws java.sql.SQLException
     */
    public void clearSyncData() throws SQLException
    {
        final String unsetFamilySync = "UPDATE FAMILY SET UPDATE_SEQUENCE_NUMBER = ?, SYNC_REQUIRED = ?," +
            "GUID = ?";

        PreparedStatement stmt = null;

        try
        {
            stmt = Config.connection.prepareStatement(unsetFamilySync);
            stmt.clearParameters();
            stmt.setInt(1,0);
            stmt.setInt(2,0);
            stmt.setString(3,"");
            stmt.executeUpdate();
        }
        catch(SQLException ex)
        {
            throw ex;
        }
        finally
        {
            if(stmt != null)
            {
                stmt.close();
            }
        }
    }
}
