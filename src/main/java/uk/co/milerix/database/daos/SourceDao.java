/*
 * Reads and writes rows of the SOURCE table through the shared JDBC connection held in Config, and
 * keeps a map of Source objects keyed by ID as an in-process cache. Lookups by ID and the list
 * query fill the cache and return cached objects where present. Inserts and deletes keep the cache
 * in step, edits only refresh entries already cached, and GUID lookups bypass it. Overloads taking
 * a requireSyncCheck flag consult the AppController registered in Config before delegating, either
 * stamping the current sync-required state or writing a DELETE row through SyncDao. Each method
 * closes its statement in a finally block and rethrows any SQLException unchanged.
 */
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
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.SyncData;

/**
 * Callers obtain the shared object from getInstance, which creates it once and then returns the
 * same one, so every caller of getInstance sees the same cache.
 */
public class SourceDao {
    private final static Logger LOGGER = Logger.getLogger(SourceDao.class.getName());
    /**
     * Cache of Source objects by database ID: a ConcurrentHashMap with initial capacity 16, load
     * factor 0.75 and concurrency level 2. Readers are handed the cached objects themselves, so a
     * caller who changes a returned Source changes what later reads return, until editRecord
     * writes it or clearCache drops it.
     */
    private Map<Integer, Source> sources = new ConcurrentHashMap<Integer, Source>(16, 0.75f, 2);
    /**
     * Created lazily on the first call to getInstance and never reset afterwards.
     */
    private static SourceDao instance = null;
                
    // Queries
    private final static String getSourceById = "SELECT * FROM SOURCE WHERE ID = ?";          
    /**
     * Used by getRecordByGuid, which reads only the first matching row.
     */
    private final static String getSourceByGuid = "SELECT * FROM SOURCE WHERE GUID = ?";      
    private final static String getSources = "SELECT * FROM SOURCE";          
    /**
     * The parameter positions in saveRecord follow this column order, with GUID last at position
     * 12 and the ID left for the database to generate.
     */
    private final static String insertSource = "INSERT INTO SOURCE (REFERENCE_NUMBER, "
            + "ABBREVIATION, "
            + "TITLE, "
            + "TEXT, "
            + "AUTHOR, "
            + "PUBLICATION, "
            + "CREATED, "
            + "TIMESTAMP, "
            + "DELETED, "
            + "SYNC_REQUIRED, "
            + "UPDATE_SEQUENCE_NUMBER, "
            + "GUID)"
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Unlike insertSource, GUID sits at position 9 and the caller-supplied ID at 10, followed by
     * DELETED, SYNC_REQUIRED and UPDATE_SEQUENCE_NUMBER. saveRecordWithId binds in this order, so
     * reordering columns here means renumbering its setters.
     */
    private final static String insertSourceWithId = "INSERT INTO SOURCE (REFERENCE_NUMBER, "
            + "ABBREVIATION, "
            + "TITLE, "
            + "TEXT, "
            + "AUTHOR, "
            + "PUBLICATION, "
            + "CREATED, "
            + "TIMESTAMP, "
            + "GUID, "
            + "ID, "
            + "DELETED, "
            + "SYNC_REQUIRED, "
            + "UPDATE_SEQUENCE_NUMBER)"
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Rewrites every column of the row whose ID is bound at position 13, so any field left null on
     * the Source passed to editRecord is written as NULL.
     */
    private final static String updateSource = "UPDATE SOURCE SET REFERENCE_NUMBER = ?, "
            + "ABBREVIATION = ?, "
            + "TITLE = ?, "
            + "TEXT = ?, "
            + "AUTHOR = ?, "
            + "PUBLICATION = ?, "
            + "CREATED = ?, "
            + "TIMESTAMP = ?, "
            + "GUID = ?, "
            + "DELETED = ?, "
            + "SYNC_REQUIRED = ?, "
            + "UPDATE_SEQUENCE_NUMBER = ? "
            + "WHERE ID = ? ";
    private final static String deleteSource = "DELETE FROM SOURCE WHERE ID = ?";
    /**
     * Has no WHERE clause, so one execution resets the sequence number, sync flag and GUID on
     * every row of SOURCE.
     */
    private final static String unsetSourceSync = "UPDATE SOURCE SET UPDATE_SEQUENCE_NUMBER = ?, "
                + "SYNC_REQUIRED = ?,"
                + "GUID = ?";
        
    /**
     * Returns a single instance of this class
    */
    public static SourceDao getInstance(){
        // this is thread safe
        synchronized(SourceDao.class){
            // The null check and the assignment both run under the class lock, so concurrent first
            // calls cannot create two instances.
            if (instance == null){
                instance = new SourceDao();
            }
        }
        return instance;
    }
    
    /**
     * Return source by it's fulltree source ID
     * @param id
     * @return Source object, or null if not found
     * @throws java.sql.SQLException
    */
    public Source getRecordById(int id) throws SQLException  {
        // A cache hit returns the stored object without touching the database, even if the row has
        // since been changed or deleted by code that does not go through this class.
        if (sources.containsKey(id)){
            return sources.get(id);
        } else {
            Source source = null;
            PreparedStatement queryStatement = null;
            ResultSet result = null;
            // select
            try {                 
                // A new statement is prepared for each lookup and closed in the finally block.
                queryStatement = Config.connection.prepareStatement(getSourceById);
                queryStatement.clearParameters();
                queryStatement.setInt(1, id);
                result = queryStatement.executeQuery();               
                // When no row matches, source stays null and nothing is cached, so a later call
                // for the same ID queries the database again.
                if (result.next()){
                   
                    String referenceNumber = result.getString("REFERENCE_NUMBER");
                    String abbreviation = result.getString("ABBREVIATION");
                    String title = result.getString("TITLE");
                    String text = result.getString("TEXT");
                    String author = result.getString("AUTHOR");
                    String publication = result.getString("PUBLICATION");
                    Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                    Timestamp created = result.getTimestamp("CREATED");
                    Timestamp deleted = result.getTimestamp("DELETED");
                    // getShort yields 0 when the column is SQL NULL, so a missing flag is read as
                    // 0 before autoboxing.
                    Short syncRequired = result.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = result.getString("GUID");

                    // The constructor takes the core fields; the deleted time, sync flag, sequence
                    // number and GUID are applied through setters afterwards.
                    source = new Source(id, referenceNumber, abbreviation, title, text, 
                                author, publication, timestamp, created);
                    source.setDeleted(deleted);
                    source.setSyncRequired(syncRequired);
                    source.setUpdateSequenceNumber(updateSequenceNumber);
                    source.setGuid(guid);
                    
                    // add to the sources map
                    sources.put(id, source);
                }
            } catch (SQLException ex) {                    
                throw ex;
            } finally {
                // housekeeping
                if (queryStatement != null) {
                    // Both resources are released whether the query succeeded or threw.
                    queryStatement.close();
                }
                if (result != null) {
                    result.close();
                } 

            }
            // Null here means no row with this ID was found.
            return source;           
        }
    }
    
    /**
     * Return source by it's GUID
     * @param guid
     * @return Source object, or null if not found
     * @throws java.sql.SQLException
    */
    public Source getRecordByGuid(String guid) throws SQLException  {
        // Unlike getRecordById, this lookup neither reads nor fills the cache, so it always
        // queries and returns a new Source, even when the same row is cached under its ID.
        Source source = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        // select
        try {                 
            queryStatement = Config.connection.prepareStatement(getSourceByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();               
            if (result.next()){

                int id = result.getInt("ID");
                String referenceNumber = result.getString("REFERENCE_NUMBER");
                String abbreviation = result.getString("ABBREVIATION");
                String title = result.getString("TITLE");
                String text = result.getString("TEXT");
                String author = result.getString("AUTHOR");
                String publication = result.getString("PUBLICATION");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                
                source = new Source(id, referenceNumber, abbreviation, title, text, 
                            author, publication, timestamp, created);
                source.setDeleted(deleted);
                source.setSyncRequired(syncRequired);
                source.setUpdateSequenceNumber(updateSequenceNumber);
                // The GUID set here is the argument value, not the GUID column read back from the
                // row.
                source.setGuid(guid);
            }
        } catch (SQLException ex) {                    
            throw ex;
        } finally {
            // housekeeping
            if (queryStatement != null) {
                queryStatement.close();
            }
            if (result != null) {
                result.close();
            } 

        }
        return source;           
        }
    
    /**
     * Return list of sources
     * @return List of objects
     * @throws java.sql.SQLException
    */
    public List<Source> getRecords() throws SQLException  {
        // Entries keep the order in which the query returns rows; the query gives no ORDER BY.
        List<Source> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        // select
        try {                 
            queryStatement = Config.connection.prepareStatement(getSources);
            results = queryStatement.executeQuery();

            // Create a Source entry in our Source ArrayList for each result in the database result set.
            while (results.next()) {
                // For rows already cached, only ID is read and the cached object is returned.
                // Database changes made outside this class to those rows are therefore not seen
                // until clearCache.
                int id = results.getInt("ID");
                // only build it if it hasn't been cached yet
                if (!sources.containsKey(id)){                    
                    
                    String referenceNumber = results.getString("REFERENCE_NUMBER");
                    String abbreviation = results.getString("ABBREVIATION");
                    String title = results.getString("TITLE");
                    String text = results.getString("TEXT");
                    String author = results.getString("AUTHOR");
                    String publication = results.getString("PUBLICATION");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");

                    Source source = new Source(id, referenceNumber, abbreviation, title, text, 
                                author, publication, timestamp, created);
                    source.setDeleted(deleted);
                    source.setSyncRequired(syncRequired);
                    source.setUpdateSequenceNumber(updateSequenceNumber);
                    source.setGuid(guid);

                    // Newly built objects are cached, so later getRecordById calls for them are
                    // served from memory.
                    sources.put(id, source);
                    listEntries.add(source);
                } else {
                    // add the cached item
                    listEntries.add(sources.get(id));
                }
            }
        } catch (SQLException ex) {                    
            throw ex;
        } finally {
            // housekeeping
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
     * Insert source
     * @param source
     * @return Key
     * @throws java.sql.SQLException
    */
    public int saveRecord(Source source) throws SQLException {
        // Stays -1 if the driver returns no generated key; that value is then returned and nothing
        // is cached.
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            // One timestamp serves both defaults, so a new record with neither value set gets
            // equal created and modified times.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            
            if (source.getTimestamp() == null){
                source.setTimestamp(now);
            }
            if (source.getCreated() == null){
                source.setCreated(now);
            }
            if (source.getDeleted() == null){
                // A zero-millisecond timestamp is stored instead of NULL for DELETED.
                // saveRecordWithId and editRecord apply the same default.
                Timestamp deleted = new Timestamp(0);
                source.setDeleted(deleted);
            }
            // RETURN_GENERATED_KEYS asks the driver to expose the ID the database assigns, which
            // is read back below.
            queryStatement = Config.connection.prepareStatement(insertSource, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setString(1, source.getReferenceNumber());
            queryStatement.setString(2, source.getAbbreviation());
            queryStatement.setString(3, source.getTitle());
            queryStatement.setString(4, source.getText());
            queryStatement.setString(5, source.getAuthor());
            queryStatement.setString(6, source.getPublication());
            queryStatement.setTimestamp(7, source.getCreated());
            queryStatement.setTimestamp(8, source.getTimestamp());
            queryStatement.setTimestamp(9, source.getDeleted());
            queryStatement.setShort(10, source.getSyncRequired()); 
            queryStatement.setInt(11, source.getUpdateSequenceNumber());
            queryStatement.setString(12, source.getGuid());
            queryStatement.executeUpdate();
            
            // get the last id and add to the source object
            results = queryStatement.getGeneratedKeys();
            // Only the first generated-key row is read, matching the single-row insert.
            if (results.next()){
                // The first column of the key row is taken as the new ID. The caller's object is
                // updated in place and then cached.
                id = results.getInt(1);
                // set id  
                source.setId(id);
                // add to the sources map
                sources.put(id, source);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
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
     * Insert source
     * @param source
     * @param requireSyncCheck
     * @return Key
     * @throws java.sql.SQLException
    */
    public int saveRecord(Source source, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck){
            // Looks up the controller registered under the name AppController in Config and casts
            // it. The flag it reports at this moment is stored on the record before the insert.
            AppController appController = (AppController)Config.controllers.get("AppController");
            // insert require Sync status at time of insert
            source.setSyncRequired(appController.isSyncRequired());
        }     
        // Delegates to the plain insert, which does the defaulting, the binding and the caching.
        return saveRecord(source);
    }
    
    /**
     * Insert source with primary key
     * @param source
     * @return Key
     * @throws java.sql.SQLException
    */
    public int saveRecordWithId(Source source) throws SQLException {
        // The ID must already be set on source. It is bound as is and also returned, so the result
        // is the caller's own ID, not a database-generated key.
        int id = -1;
        PreparedStatement queryStatement = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            
            if (source.getTimestamp() == null){
                source.setTimestamp(now);
            }
            if (source.getCreated() == null){
                source.setCreated(now);
            }
            if (source.getDeleted() == null){
                Timestamp deleted = new Timestamp(0);
                source.setDeleted(deleted);
            }
            queryStatement = Config.connection.prepareStatement(insertSourceWithId);
            queryStatement.clearParameters();
            queryStatement.setString(1, source.getReferenceNumber());
            queryStatement.setString(2, source.getAbbreviation());
            queryStatement.setString(3, source.getTitle());
            queryStatement.setString(4, source.getText());
            queryStatement.setString(5, source.getAuthor());
            queryStatement.setString(6, source.getPublication());
            queryStatement.setTimestamp(7, source.getCreated());
            queryStatement.setTimestamp(8, source.getTimestamp());
            queryStatement.setString(9, source.getGuid());
            // Position 10 is the ID in insertSourceWithId, while in insertSource position 10 is
            // the sync flag.
            queryStatement.setInt(10, source.getId()); 
            queryStatement.setTimestamp(11, source.getDeleted());
            queryStatement.setShort(12, source.getSyncRequired()); 
            queryStatement.setInt(13, source.getUpdateSequenceNumber());
            queryStatement.executeUpdate();
            
            // the key is the id already set on the source object
            id = source.getId();      
            // add to the sources map
            sources.put(id, source);
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) {
                queryStatement.close();
            }
        }
        return id;
    }
    
    /**
     * Edit source object
     * @param source
     * @return true if success
     * @throws java.sql.SQLException
    */
    public boolean editRecord(Source source) throws SQLException {
        // Reports true once executeUpdate returns, even if no row had the given ID, because the
        // update count is not checked.
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {
            // Only DELETED is defaulted here; the created and modified timestamps are written
            // exactly as held, including null.
            if (source.getDeleted() == null){
                Timestamp deleted = new Timestamp(0);
                source.setDeleted(deleted);
            }
            stmt = Config.connection.prepareStatement(updateSource);
            stmt.clearParameters();
            stmt.setString(1, source.getReferenceNumber());
            stmt.setString(2, source.getAbbreviation());
            stmt.setString(3, source.getTitle());
            stmt.setString(4, source.getText());
            stmt.setString(5, source.getAuthor());
            stmt.setString(6, source.getPublication());
            stmt.setTimestamp(7, source.getCreated());
            stmt.setTimestamp(8, source.getTimestamp());
            stmt.setString(9, source.getGuid());            
            stmt.setTimestamp(10, source.getDeleted());
            stmt.setShort(11, source.getSyncRequired());
            stmt.setInt(12, source.getUpdateSequenceNumber());
            stmt.setInt(13, source.getId());            
            stmt.executeUpdate();
            isUpdated = true;
            // must update the data in cache
            if (sources.containsKey(source.getId())){
                // The cached entry is replaced only when the ID is already cached. An uncached
                // record stays out of the cache and is loaded fresh on its next read.
                sources.remove(source.getId());
                sources.put(source.getId(), source);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            // housekeeping
            if (stmt != null) {
                stmt.close();
            }
        }
        return isUpdated;
    }
    
    /**
     * Edit source object
     * @param source
     * @param requireSyncCheck
     * @return boolean
     * @throws java.sql.SQLException
    */
    public boolean editRecord(Source source, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck){
            // As in the insert overload, the current AppController sync flag overwrites the
            // record's own flag before the full update.
            AppController appController = (AppController)Config.controllers.get("AppController");
            // insert current "Require Sync" status at time of edit
            source.setSyncRequired(appController.isSyncRequired()); 
        }        
        return editRecord(source);
    }
    
    /**
     * Delete source object
     * @param source
     * @return true if success
     * @throws java.sql.SQLException
    */
    public boolean deleteRecord(Source source) throws SQLException {
        // Removes the row and its cache entry by ID, with no sync bookkeeping.
        return deleteRecord(source.getId());
    }
    
    /**
     * Delete source object
     * @param source
     * @param requireSyncCheck
     * @return boolean
     * @throws java.sql.SQLException
    */
    public boolean deleteRecord(Source source, boolean requireSyncCheck) throws SQLException { 
        if (requireSyncCheck){
            AppController appController = (AppController)Config.controllers.get("AppController");
            // A DELETE entry naming the SOURCE table, the ID and the GUID is written through
            // SyncDao only when the check is requested and the active tree is linked. It is saved
            // before the row is removed, so an exception from SyncDao stops the delete.
            if (appController.isActiveTreeLinked()){
                if (source != null){
                    SyncData syncData = new SyncData("DELETE", "SOURCE", source.getId(), source.getGuid());                            
                    SyncDao syncDao = SyncDao.getInstance();                                                            
                    syncDao.saveRecord(syncData);    
                }            
            }  
        }                
        return deleteRecord(source.getId());
    }
    
    /**
     * Delete source object by source id
     * @param id
     * @return true if success
     * @throws java.sql.SQLException
    */
    public boolean deleteRecord(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {                 
            queryStatement = Config.connection.prepareStatement(deleteSource);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            // As with editRecord, success is reported whatever the number of rows removed, and the
            // cache entry is dropped either way.
            isDeleted = true;
            sources.remove(id);
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) {
                queryStatement.close();
            }
        }
        return isDeleted;
    }
    
    /**
     * Delete source object by source id
     * @param id
     * @param requireSyncCheck
     * @return boolean
     * @throws java.sql.SQLException
    */
    public boolean deleteRecord(int id, boolean requireSyncCheck) throws SQLException { 
        if (requireSyncCheck){
            AppController appController = (AppController)Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()){
                // The record is fetched first, from the cache or the database, to get its GUID for
                // the sync entry. If no row exists, no sync entry is written, but the delete still
                // runs.
                Source source = getRecordById(id);
                if (source != null){
                    SyncData syncData = new SyncData("DELETE", "SOURCE", id, source.getGuid());                            
                    SyncDao syncDao = SyncDao.getInstance();                                                            
                    syncDao.saveRecord(syncData);    
                }            
            }
        }                
        return deleteRecord(id);
    }
    
    /**
     * Clear Sources cache
    */
    public void clearCache(){
        // Only the in-memory map is emptied; later reads rebuild entries from the database.
        sources.clear();
    }
    
    /**
     * Save all source data for current sources library to the sync table
     * @return true if successful
     * @throws SQLException
    */
    public boolean saveSyncData() throws SQLException {
        // Walks every SOURCE row with a plain Statement and records one INSERT sync entry per row
        // through SyncDao, using only ID and GUID. The cache is neither consulted nor changed.
        Statement queryStatement = null;       
        ResultSet results = null;
        boolean saved = false;
        try{
            queryStatement = Config.connection.createStatement(); 
            results = queryStatement.executeQuery(getSources);
            while (results.next()){
                int id = results.getInt("ID");
                String guid = results.getString("GUID");
                SyncData syncData = new SyncData("INSERT", "SOURCE",id, guid);
                SyncDao.getInstance().saveRecord(syncData);

            }
            // Reached only when every row has been written. An SQLException from the query or from
            // SyncDao propagates before this point, and entries already saved are not undone here.
            saved = true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null){
                queryStatement.close();
            }
            if (results != null) {
                results.close();
            }
        }
        return saved;
    }
    
    /**
     * Clear Sync data
     * @throws SQLException
    */
    public void clearSyncData() throws SQLException{
        PreparedStatement stmt = null;
        try {
            stmt = Config.connection.prepareStatement(unsetSourceSync);
            stmt.clearParameters();
            // Positions follow unsetSourceSync: 1 is UPDATE_SEQUENCE_NUMBER, 2 is SYNC_REQUIRED
            // and 3 is GUID. The cached Source objects are not updated to match.
            stmt.setInt(1, 0);
            stmt.setInt(2, 0);
            stmt.setString(3, "");
            stmt.executeUpdate();
        } catch (SQLException ex) {
            throw ex;
        } finally {
            // housekeeping
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
