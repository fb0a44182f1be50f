/*
 * Reads and writes the REPOSITORY and REPOSITORY_LINK tables over the shared Config.connection,
 * turning rows into Repository and RepositoryLink objects and back. Repository objects are also
 * held in an id-keyed map: getRecordById, getRecords and both repository save methods fill it,
 * editRecord refreshes an entry already present, deleteRecord drops one, and link objects never
 * enter it. Most writes come in pairs. The overload taking requireSyncCheck consults the
 * AppController in Config.controllers, then either copies its sync flag onto the entity or, when
 * the active tree is linked, saves DELETE SyncData rows through SyncDao before calling the plain
 * SQL method.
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
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.RepositoryLink;
import uk.co.milerix.entities.SyncData;

/**
 * One instance is handed out by getInstance. Every method issues its SQL on the static
 * Config.connection and rethrows any SQLException unchanged after closing the statement it opened.
 */
public class RepositoryDao {
    private static final Logger logger   = Logger.getLogger(RepositoryDao.class.getName());
    
    /**
     * Maps repository ID to the very Repository object handed to callers. A caller that changes a
     * returned object therefore changes what later getRecordById and getRecords calls return, even
     * before the change is written back. Rows changed by SQL that does not go through this map,
     * such as clearSyncData, are not reflected here. The constructor arguments give the default
     * capacity and load factor with a concurrency hint of two.
     */
    private Map<Integer, Repository> repositories   = new ConcurrentHashMap<>(16, 0.75F, 2); // keeps all records in a cache for fast referencing
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RepositoryDao                              instance = null;

    /**
     * Although it selects from REPOSITORY_LINK, this feeds getRecordsBySourceId, which reads
     * REPOSITORY_ID from each link row and resolves the repository separately.
     */
    private static final String getRepositoryBySourceId         = "SELECT * FROM REPOSITORY_LINK WHERE SOURCE_ID = ?";
    private static final String getRepositoryLinksByRepositoryId = "SELECT * FROM REPOSITORY_LINK WHERE REPOSITORY_ID = ?";
    private static final String getRepositoryByGuid             = "SELECT * FROM REPOSITORY WHERE GUID = ?";
    private static final String getRepositoryLinkByGuid         = "SELECT * FROM REPOSITORY_LINK WHERE GUID = ?";
    private static final String getRepositoryById               = "SELECT * FROM REPOSITORY WHERE ID = ?";
    private static final String getRepositoryLinkById           = "SELECT * FROM REPOSITORY_LINK WHERE ID = ?";
    private static final String getRepositories                 = "SELECT * FROM REPOSITORY";
    private static final String getAllRepositoryLinks           = "SELECT * FROM REPOSITORY_LINK";
    /**
     * Matches on both columns, so every link row for the pair is returned, duplicates included.
     */
    private static final String getRepositoryLinks              = "SELECT * FROM REPOSITORY_LINK WHERE REPOSITORY_ID = ? AND SOURCE_ID = ?";
    /**
     * Parameter order differs from insertRepositoryWithId, which puts GUID fifth and ID sixth
     * ahead of the delete and sync columns. The setter indexes in saveRecord and saveRecordWithId
     * each follow their own statement, so edit each method together with its statement.
     */
    private static final String insertRepository                = "INSERT INTO REPOSITORY (NAME, ADDRESS_ID, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, GUID) VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";
    private static final String insertRepositoryLink            = "INSERT INTO REPOSITORY_LINK (REPOSITORY_ID, SOURCE_ID, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, GUID) VALUES (?, ?, ?, ?, ?, ?, ?, ?) ";
    private static final String insertRepositoryWithId          = "INSERT INTO REPOSITORY (NAME, ADDRESS_ID, CREATED, TIMESTAMP, GUID, ID, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
    /**
     * Unlike the repository variant, ID is the last parameter, so saveLinkRecordWithId sets it at
     * index 9.
     */
    private static final String insertRepositoryLinkWithId      = "INSERT INTO REPOSITORY_LINK (REPOSITORY_ID, SOURCE_ID, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, GUID, ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
    /**
     * Both update statements overwrite every column except ID, including CREATED and GUID, with
     * whatever the passed object holds.
     */
    private static final String updateRepository                = "UPDATE REPOSITORY SET NAME = ?, ADDRESS_ID = ?, CREATED = ?, TIMESTAMP = ?, GUID = ?, DELETED = ?, SYNC_REQUIRED = ?, UPDATE_SEQUENCE_NUMBER = ? WHERE ID = ? ";
    private static final String updateRepositoryLink            = "UPDATE REPOSITORY_LINK SET REPOSITORY_ID = ?, SOURCE_ID = ?, CREATED = ?, TIMESTAMP = ?, GUID = ?, DELETED = ?, SYNC_REQUIRED = ?, UPDATE_SEQUENCE_NUMBER = ? WHERE ID = ? ";
    private static final String deleteRepository                = "DELETE FROM REPOSITORY WHERE ID = ?";
    private static final String deleteRepositoryLinkById        = "DELETE FROM REPOSITORY_LINK WHERE ID = ?";
    private static final String deleteRepositoryLinkByRepositoryId = "DELETE FROM REPOSITORY_LINK WHERE REPOSITORY_ID = ?";
    private static final String deleteRepositoryLink            = "DELETE FROM REPOSITORY_LINK WHERE REPOSITORY_ID = ? AND SOURCE_ID = ?";
    /**
     * The two unset statements have no WHERE clause, so clearSyncData resets every row of each
     * table.
     */
    private static final String unsetRepositorySync             = "UPDATE REPOSITORY SET UPDATE_SEQUENCE_NUMBER = ?, SYNC_REQUIRED = ?,GUID = ?";
    private static final String unsetRepositoryLinkSync         = "UPDATE REPOSITORY_LINK SET UPDATE_SEQUENCE_NUMBER = ?, SYNC_REQUIRED = ?,GUID = ?";
    
    /**
     * The null check and the creation happen while holding the class lock, so concurrent first
     * calls create only one instance.
     */
    public static RepositoryDao getInstance() {
        synchronized (RepositoryDao.class) {
            if (instance == null) {
                instance = new RepositoryDao();
            }
        }
        return instance;
    }

    /**
     * Given a sourceId returns all repositories linked to that source 
     *
     * @param sourceId
     * @return
     * @throws SQLException
     */
    public List<Repository> getRecordsBySourceId(int sourceId)
            throws SQLException {
        // Each link row for the source becomes a repository through getRecordById. That call
        // either serves the cached object or runs a second query on the same connection while this
        // result set is still open, caching what it loads. Link rows whose REPOSITORY_ID has no
        // REPOSITORY row are skipped. Example: link rows (repository 3, source 7), (5, 7) and (3,
        // 7) give the list repository 3, repository 5, repository 3, and both entries for 3 are
        // the same object.
        List<Repository> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getRepositoryBySourceId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, sourceId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("REPOSITORY_ID");
                Repository repository = this.getRecordById(id);
                if(repository!=null) {
                    listEntries.add(repository);
                }
            }
        } catch (SQLException ex) {
            // Rethrown unchanged; the finally block still closes the statement on the way out.
            throw ex;
        } finally {
            // Under JDBC, closing the statement also closes its result set, and closing an already
            // closed result set has no effect, so the second close adds nothing.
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
     * Given repositoryId and sourceId fetches all the links for that repository to that source
     * 
     * @param repositoryId
     * @param sourceId
     * @return
     * @throws SQLException 
     */
    public List<RepositoryLink> getLinkRecords(int repositoryId, int sourceId)
            throws SQLException {
        // Repository and source ids on each link come from the arguments rather than the row; the
        // WHERE clause makes them equal. Zero or many rows can match, giving an empty or
        // multi-element list.
        List<RepositoryLink> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getRepositoryLinks);
            queryStatement.clearParameters();
            queryStatement.setInt(1, repositoryId);
            queryStatement.setInt(2, sourceId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                Timestamp created = results.getTimestamp("CREATED");
                Timestamp deleted = results.getTimestamp("DELETED");
                // getShort and getInt return 0 for SQL NULL, so a null SYNC_REQUIRED or
                // UPDATE_SEQUENCE_NUMBER arrives as 0 rather than null, while getTimestamp and
                // getString do return null.
                Short syncRequired = results.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = results.getString("GUID");
                RepositoryLink repositoryLink = new RepositoryLink(id, repositoryId, sourceId, timestamp, created);
                repositoryLink.setDeleted(deleted);
                repositoryLink.setSyncRequired(syncRequired);
                repositoryLink.setUpdateSequenceNumber(updateSequenceNumber);
                repositoryLink.setGuid(guid);
                listEntries.add(repositoryLink);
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
        return listEntries;      
    }
    
     /**
     * Given repositoryId fetches all the links for that repository
     * 
     * @param repositoryId
     * @return
     * @throws SQLException 
     */
    public List<RepositoryLink> getLinkRecordsByRepositoryId(int repositoryId)
            throws SQLException {
        // Uses the same mapping as getLinkRecords but reads SOURCE_ID from each row.
        // deleteLinkRecordByRepositoryId uses it to learn the id and GUID of every link before
        // deleting them.
        List<RepositoryLink> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getRepositoryLinksByRepositoryId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, repositoryId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                int sourceId = results.getInt("SOURCE_ID");
                Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                Timestamp created = results.getTimestamp("CREATED");
                Timestamp deleted = results.getTimestamp("DELETED");
                Short syncRequired = results.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = results.getString("GUID");
                RepositoryLink repositoryLink = new RepositoryLink(id, repositoryId, sourceId, timestamp, created);
                repositoryLink.setDeleted(deleted);
                repositoryLink.setSyncRequired(syncRequired);
                repositoryLink.setUpdateSequenceNumber(updateSequenceNumber);
                repositoryLink.setGuid(guid);
                listEntries.add(repositoryLink);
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
        return listEntries;      
    }
    
    /**
     * Gets all the repositories in the database
     * 
     * @return
     * @throws SQLException 
     */
    public List<Repository> getRecords()
         throws SQLException {
        // Lists every REPOSITORY row in result order, but returns the cached object for any id
        // already in the map instead of the row's current values. Example: with id 4 cached and
        // rows 4 and 9 in the table, the list holds the cached 4 and a new object for 9, which is
        // then cached too. Cached ids whose row is gone are not listed, since only result rows are
        // walked.
        List<Repository> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getRepositories);
            queryStatement.clearParameters();
            results = queryStatement.executeQuery();            
            while (results.next()) {
                int id = results.getInt("ID");
                if(!repositories.containsKey(id)) {
                    int addressId = results.getInt("ADDRESS_ID");
                    String name = results.getString("NAME");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Repository repository = new Repository(id, name, addressId, timestamp, created);
                    repository.setDeleted(deleted);
                    repository.setSyncRequired(syncRequired);
                    repository.setUpdateSequenceNumber(updateSequenceNumber);
                    repository.setGuid(guid);
                    listEntries.add(repository);
                    repositories.put(id, repository);
                } else {
                    listEntries.add(repositories.get(id));
                }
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
        return listEntries;
    }
    
    /**
     * Given guid fetches the repository with the matching guid
     * 
     * @param guid
     * @return
     * @throws SQLException 
     */
    public Repository getRecordByGuid(String guid)
            throws SQLException {
        
        // Bypasses the cache in both directions. Each call builds a new object that is not stored,
        // so it is a different instance from any cached Repository with the same id. Only the
        // first matching row is used, no match returns null, and the GUID is copied from the
        // argument.
        Repository repository = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getRepositoryByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();        
            if (result.next()) {
                int id = result.getInt("ID");
                int addressId = result.getInt("ADDRESS_ID");
                String name = result.getString("NAME");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                repository = new Repository(id, name, addressId, timestamp, created);
                repository.setDeleted(deleted);
                repository.setSyncRequired(syncRequired);
                repository.setUpdateSequenceNumber(updateSequenceNumber);
                repository.setGuid(guid);
            }
        } catch (SQLException ex) {
           throw ex;
	} finally {
            if (queryStatement != null) {
                queryStatement.close();
            }
            if (result != null) {
                result.close();
            }
        }
        return repository;
    }
    
    /**
     * Given id gets the repository with the matching id
     * 
     * @param id
     * @return
     * @throws SQLException 
     */
    public Repository getRecordById(int id)
            throws SQLException {
        
        // A cache hit returns without touching the database, even if the row has since been
        // changed by SQL outside this map. A missing id is not remembered, so repeated misses
        // query each time and return null.
        if(repositories.containsKey(id)) {
            return repositories.get(id);
        }
        
        Repository repository = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getRepositoryById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            result = queryStatement.executeQuery();        
            if (result.next()) {
                int addressId = result.getInt("ADDRESS_ID");
                String name = result.getString("NAME");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                String guid = result.getString("GUID");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                repository = new Repository(id, name, addressId, timestamp, created);
                repository.setDeleted(deleted);
                repository.setSyncRequired(syncRequired);
                repository.setUpdateSequenceNumber(updateSequenceNumber);
                repository.setGuid(guid);
                // Only found rows are cached, under the id that was asked for.
                repositories.put(id, repository);
            }
        } catch (SQLException ex) {
           throw ex;
	} finally {
            if (queryStatement != null) {
                queryStatement.close();
            }
            if (result != null) {
                result.close();
            }
        }
        return repository;
    }
    
    /** 
     * Given link id fetches the link with the matching id
     * 
     * @param id
     * @return
     * @throws SQLException 
     */
    public RepositoryLink getLinkRecordById(int id)
            throws SQLException {
        
        // Links are never cached, so every call queries and returns a new object, or null when no
        // row has this id.
        RepositoryLink repositoryLink = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getRepositoryLinkById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            result = queryStatement.executeQuery();   
            if (result.next()) {
                int repositoryId = result.getInt("REPOSITORY_ID");
                int sourceId = result.getInt("SOURCE_ID");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                String guid = result.getString("GUID");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                repositoryLink = new RepositoryLink(id, repositoryId, sourceId, timestamp, created);
                repositoryLink.setDeleted(deleted);
                repositoryLink.setSyncRequired(syncRequired);
                repositoryLink.setUpdateSequenceNumber(updateSequenceNumber);
                repositoryLink.setGuid(guid);
            }
        } catch (SQLException ex) {
           throw ex;
	} finally {
            if (queryStatement != null) {
                queryStatement.close();
            }
            if (result != null) {
                result.close();
            }
        }
        return repositoryLink;
    }
    
    public RepositoryLink getLinkRecordByGuid(String guid)
            throws SQLException {
        
        // Same as getLinkRecordById but keyed by GUID. Only the first match is used, and the GUID
        // is taken from the argument.
        RepositoryLink repositoryLink = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getRepositoryLinkByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();   
            if (result.next()) {
                int id = result.getInt("ID");
                int repositoryId = result.getInt("REPOSITORY_ID");
                int sourceId = result.getInt("SOURCE_ID");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                repositoryLink = new RepositoryLink(id, repositoryId, sourceId, timestamp, created);
                repositoryLink.setDeleted(deleted);
                repositoryLink.setSyncRequired(syncRequired);
                repositoryLink.setUpdateSequenceNumber(updateSequenceNumber);
                repositoryLink.setGuid(guid);
            }
        } catch (SQLException ex) {
           throw ex;
	} finally {
            if (queryStatement != null) {
                queryStatement.close();
            }
            if (result != null) {
                result.close();
            }
        }
        return repositoryLink;
    }
    
    public int saveRecord(Repository repository)
            throws SQLException {
        // Stays -1 when the driver returns no generated key; the object then keeps its old id and
        // is not cached.
        int id = -1;
        PreparedStatement queryStatement = null;
	ResultSet results = null;
        try {
            // Missing TIMESTAMP and CREATED get the same current time, and a missing DELETED gets
            // the epoch timestamp, so this method writes none of these three columns as null. The
            // defaults are set on the caller's object itself.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if(repository.getTimestamp()==null) repository.setTimestamp(now);
            if(repository.getCreated()==null) repository.setCreated(now);
            if(repository.getDeleted()==null) repository.setDeleted(new Timestamp(0));
            queryStatement = Config.connection.prepareStatement(insertRepository, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setString(1, repository.getName());
            queryStatement.setInt(2, repository.getAddressId());
            queryStatement.setTimestamp(3, repository.getCreated());
            queryStatement.setTimestamp(4, repository.getTimestamp());
            queryStatement.setTimestamp(5, repository.getDeleted());
            queryStatement.setShort(6, repository.getSyncRequired());
            queryStatement.setInt(7, repository.getUpdateSequenceNumber());
            queryStatement.setString(8, repository.getGuid());
            queryStatement.executeUpdate();
            // The first column of the generated keys becomes the new ID. It is assigned to the
            // object, which is then cached under it.
            results = queryStatement.getGeneratedKeys();
            if(results.next()) {
                id = results.getInt(1);
                repository.setId(id);
                repositories.put(id, repository);
            }
        } catch(SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement!=null) {
                queryStatement.close();
            }
            if(results!=null) {
                results.close();
            }
	}
        return id;
    }
    
    /**
     * Sets the sync flag from the app controller before saving when requested
     */
    public int saveRecord(Repository repository, boolean requireSyncCheck) 
            throws SQLException {
        
        // Overwrites syncRequired with the controller's current value before delegating; with
        // false, the object's existing value is saved as is.
        if(requireSyncCheck) {
            AppController appController = (AppController)Config.controllers.get("AppController");
            repository.setSyncRequired(appController.isSyncRequired());
        }
        return saveRecord(repository);
	
    }
    
    public int saveRecordWithId(Repository repository)
            throws SQLException {
        // Inserts with the caller's ID instead of a generated one. The returned id is simply
        // repository.getId(), and the object replaces any cached entry for that id.
        int id = -1;
        PreparedStatement queryStatement = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if(repository.getTimestamp()==null) repository.setTimestamp(now);
            if(repository.getCreated()==null) repository.setCreated(now);
            if(repository.getDeleted()==null) repository.setDeleted(new Timestamp(0));
            queryStatement = Config.connection.prepareStatement(insertRepositoryWithId);
            queryStatement.clearParameters();
            queryStatement.setString(1, repository.getName());
            queryStatement.setInt(2, repository.getAddressId());
            queryStatement.setTimestamp(3, repository.getCreated());
            queryStatement.setTimestamp(4, repository.getTimestamp());
            queryStatement.setString(5, repository.getGuid());
            queryStatement.setInt(6, repository.getId());
            queryStatement.setTimestamp(7, repository.getDeleted());
            queryStatement.setShort(8, repository.getSyncRequired());
            queryStatement.setInt(9, repository.getUpdateSequenceNumber());
            queryStatement.executeUpdate();
            id = repository.getId();
            repositories.put(id, repository);
        } catch(SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement!=null) {
                queryStatement.close();
            }
	}
        return id;
    }
    
    /**
     * Inserts a link the way saveRecord inserts a repository, with the same defaults and
     * generated-key handling, but the link is not cached. Returns -1 when no key comes back.
     */
    public int saveLinkRecord(RepositoryLink repositoryLink)
            throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
	ResultSet results = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if(repositoryLink.getTimestamp()==null) repositoryLink.setTimestamp(now);
            if(repositoryLink.getCreated()==null) repositoryLink.setCreated(now);
            if(repositoryLink.getDeleted()==null) repositoryLink.setDeleted(new Timestamp(0));
            queryStatement = Config.connection.prepareStatement(insertRepositoryLink, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, repositoryLink.getRepositoryId());
            queryStatement.setInt(2, repositoryLink.getSourceId());
            queryStatement.setTimestamp(3, repositoryLink.getCreated());
            queryStatement.setTimestamp(4, repositoryLink.getTimestamp());
            queryStatement.setTimestamp(5, repositoryLink.getDeleted());
            queryStatement.setShort(6, repositoryLink.getSyncRequired());
            queryStatement.setInt(7, repositoryLink.getUpdateSequenceNumber());
            queryStatement.setString(8, repositoryLink.getGuid());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if(results.next()) {
                id = results.getInt(1);
                repositoryLink.setId(id);
            }
        } catch(SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement!=null) {
                queryStatement.close();
            }
            if(results!=null) {
                results.close();
            }
	}
        return id;
    }
    
    /**
     * Sets the sync flag from the app controller before saving when requested
     */
    public int saveLinkRecord(RepositoryLink repositoryLink, boolean requireSyncCheck) 
            throws SQLException {
        
        // As in the repository overload, the controller's sync flag replaces the link's own before
        // the insert.
        if(requireSyncCheck) {
            AppController appController = (AppController)Config.controllers.get("AppController");
            repositoryLink.setSyncRequired(appController.isSyncRequired());
        }
        return saveLinkRecord(repositoryLink);
	
    }
    
    public int saveLinkRecordWithId(RepositoryLink repositoryLink)
            throws SQLException {
        // Inserts the link with its own ID and returns that id; nothing is cached.
        int id = -1;
        PreparedStatement queryStatement = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if(repositoryLink.getTimestamp()==null) repositoryLink.setTimestamp(now);
            if(repositoryLink.getCreated()==null) repositoryLink.setCreated(now);
            if(repositoryLink.getDeleted()==null) repositoryLink.setDeleted(new Timestamp(0));
            queryStatement = Config.connection.prepareStatement(insertRepositoryLinkWithId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, repositoryLink.getRepositoryId());
            queryStatement.setInt(2, repositoryLink.getSourceId());
            queryStatement.setTimestamp(3, repositoryLink.getCreated());
            queryStatement.setTimestamp(4, repositoryLink.getTimestamp());
            queryStatement.setTimestamp(5, repositoryLink.getDeleted());
            queryStatement.setShort(6, repositoryLink.getSyncRequired());
            queryStatement.setInt(7, repositoryLink.getUpdateSequenceNumber());
            queryStatement.setString(8, repositoryLink.getGuid());
            queryStatement.setInt(9, repositoryLink.getId());
            queryStatement.executeUpdate();
            id = repositoryLink.getId();
        } catch(SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement!=null) {
                queryStatement.close();
            }
	}
        return id;
    }
    
    /**
     * Updates the repository by id and refreshes its cached copy
     * 
     * @param repository
     * @return
     * @throws SQLException 
     */
    public boolean editRecord(Repository repository)
            throws SQLException {
        // Only DELETED gets a default here; TIMESTAMP and CREATED are written exactly as the
        // object holds them.
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {
            if(repository.getDeleted()==null) repository.setDeleted(new Timestamp(0));
            stmt = Config.connection.prepareStatement(updateRepository);
            stmt.clearParameters();
            stmt.setString(1, repository.getName());
            stmt.setInt(2, repository.getAddressId());
            stmt.setTimestamp(3, repository.getCreated());
            stmt.setTimestamp(4, repository.getTimestamp());
            stmt.setString(5, repository.getGuid());
            stmt.setTimestamp(6, repository.getDeleted());
            stmt.setShort(7, repository.getSyncRequired());
            stmt.setInt(8, repository.getUpdateSequenceNumber());
            stmt.setInt(9, repository.getId());
            stmt.executeUpdate();
            // Set whenever executeUpdate returns, without checking the update count, so an id that
            // matches no row still yields true.
            isUpdated = true;
            // Only an id already cached is refreshed. Remove followed by put leaves the map
            // pointing at the passed object, and an uncached id stays uncached.
            if(repositories.containsKey(repository.getId())) {
                repositories.remove(repository.getId());
                repositories.put(repository.getId(), repository);
            }
        } catch(SQLException ex) {
            throw ex;
        } finally {
            if(stmt!=null) {
                stmt.close();
            }
	}
        return isUpdated;        
    }
    
    /**
     * Sets the sync flag from the app controller before updating when requested
     */
    public boolean editRecord(Repository repository, boolean requireSyncCheck) 
            throws SQLException {
        
        if(requireSyncCheck) {
            AppController appController = (AppController)Config.controllers.get("AppController");
            repository.setSyncRequired(appController.isSyncRequired());
        }
        return editRecord(repository);
	
    }
    
    /**
     * Works like editRecord for a link row: DELETED is defaulted, every other column is written
     * from the object, the result is true unless an exception is thrown, and no cache is involved.
     */
    public boolean editLinkRecord(RepositoryLink repositoryLink)
            throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {
            if(repositoryLink.getDeleted()==null) repositoryLink.setDeleted(new Timestamp(0));
            stmt = Config.connection.prepareStatement(updateRepositoryLink);
            stmt.clearParameters();
            stmt.setInt(1, repositoryLink.getRepositoryId());
            stmt.setInt(2, repositoryLink.getSourceId());
            stmt.setTimestamp(3, repositoryLink.getCreated());
            stmt.setTimestamp(4, repositoryLink.getTimestamp());
            stmt.setString(5, repositoryLink.getGuid());
            stmt.setTimestamp(6, repositoryLink.getDeleted());
            stmt.setShort(7, repositoryLink.getSyncRequired());
            stmt.setInt(8, repositoryLink.getUpdateSequenceNumber());
            stmt.setInt(9, repositoryLink.getId());
            stmt.executeUpdate();
            isUpdated = true;
        } catch(SQLException ex) {
            throw ex;
        } finally {
            if(stmt!=null) {
                stmt.close();
            }
	}
        return isUpdated;        
    }
    
    public boolean editLinkRecord(RepositoryLink repositoryLink, boolean requireSyncCheck) 
            throws SQLException {
        
        if(requireSyncCheck) {
            AppController appController = (AppController)Config.controllers.get("AppController");
            repositoryLink.setSyncRequired(appController.isSyncRequired());
        }
        return editLinkRecord(repositoryLink);
	
    }
    
    public boolean deleteRecord(Repository repository)
            throws SQLException {
        // No sync row is written for the repository itself on this path. deleteRecord(int) still
        // records link deletions, because it passes true when removing links.
        return deleteRecord(repository.getId());
    }
    
    /**
     * Records the delete in the sync table when the active tree is linked
     */
    public boolean deleteRecord(Repository repository, boolean requireSyncCheck)
            throws SQLException {
        // The repository's DELETE sync row is saved first. deleteRecord(int) then records one sync
        // row per link, deletes the links and finally deletes the repository row, so every sync
        // row is written before any delete statement runs.
        if(requireSyncCheck) {
            AppController appController = (AppController)Config.controllers.get("AppController");
            if(appController.isActiveTreeLinked() && repository!=null) {
                SyncData syncData = new SyncData("DELETE", "REPOSITORY", repository.getId(), repository.getGuid());
                SyncDao syncDao = SyncDao.getInstance();
                syncDao.saveRecord(syncData);
            }
        }
        return deleteRecord(repository.getId());
    }
    
    public boolean deleteRecord(int id)
            throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        // Links are removed before the repository so that no REPOSITORY_LINK row is left with this
        // REPOSITORY_ID. Passing true records their sync rows when the active tree is linked, even
        // if the caller asked for no sync check. That call returns true unless it throws, so the
        // repository delete always follows a successful link removal.
        try {
            // delete any record links first
            if(deleteLinkRecordByRepositoryId(id, true)) {
                queryStatement = Config.connection.prepareStatement(deleteRepository);
                queryStatement.clearParameters();
                queryStatement.setInt(1, id);
                queryStatement.executeUpdate();
                isDeleted = true;
                // The cache entry is dropped only after the row delete succeeds; for an uncached
                // id this does nothing.
                repositories.remove(id);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) {
                queryStatement.close();
            }
        }
        return isDeleted;
    }
    
    public boolean deleteRecord(int id, boolean requireSyncCheck)
            throws SQLException {
        // The repository is looked up before deletion because its GUID is needed for the sync row.
        // getRecordById may load and cache it, and deleteRecord(int) then removes that entry. If
        // no row exists, no repository sync row is written, but the delete still runs.
        if(requireSyncCheck) {
            AppController appController = (AppController)Config.controllers.get("AppController");
            if(appController.isActiveTreeLinked()) {
                Repository repository = this.getRecordById(id);
                if(repository!=null) {
                    SyncData syncData = new SyncData("DELETE", "REPOSITORY", id, repository.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecord(id);
    }
    
    public boolean deleteLinkRecord(int id)
            throws SQLException {
        // Returns true whenever the statement runs without error, whether or not a row had this
        // id.
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteRepositoryLinkById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            isDeleted = true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) {
                queryStatement.close();
            }
        }
        return isDeleted;
    }
    
    public boolean deleteLinkRecordById(int id, boolean requireSyncCheck)
            throws SQLException {
        // The link is read before it is deleted because its GUID is no longer available
        // afterwards; a missing id writes no sync row.
        if(requireSyncCheck) {
            AppController appController = (AppController)Config.controllers.get("AppController");
            if(appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                RepositoryLink repositoryLink = this.getLinkRecordById(id);
                if(repositoryLink!=null) {
                    SyncData syncData = new SyncData("DELETE", "REPOSITORY_LINK", repositoryLink.getId(), repositoryLink.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteLinkRecord(id);
    }
    
    /**
     * Removes every link matching both ids, so duplicate pairs all go; returns true unless an
     * exception is thrown.
     */
    public boolean deleteLinkRecord(int repositoryId, int sourceId)
            throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteRepositoryLink);
            queryStatement.clearParameters();
            queryStatement.setInt(1, repositoryId);
            queryStatement.setInt(2, sourceId);
            queryStatement.executeUpdate();
            isDeleted = true;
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
     * Overloaded to store the delete in the SyncData table
     * 
     * @param repositoryId
     * @param sourceId
     * @param requireSyncCheck
     * @return
     * @throws SQLException 
     */
    public boolean deleteLinkRecord(int repositoryId, int sourceId, boolean requireSyncCheck)
            throws SQLException {
        // Writes one DELETE sync row per link matching the pair, before the single delete that
        // removes them all; no match writes nothing.
        if(requireSyncCheck) {
            AppController appController = (AppController)Config.controllers.get("AppController");
            if(appController.isActiveTreeLinked()) {
                List<RepositoryLink> repositoryLinks = this.getLinkRecords(repositoryId, sourceId);
                if(!repositoryLinks.isEmpty()) {
                    for(RepositoryLink link : repositoryLinks) {
                        SyncData syncData = new SyncData("DELETE", "REPOSITORY_LINK", link.getId(), link.getGuid());
                        SyncDao syncDao = SyncDao.getInstance();
                        syncDao.saveRecord(syncData);
                    }
                }
            }
        }
        return deleteLinkRecord(repositoryId, sourceId);
    }
    
    /**
     * Removes every link of the repository; deleteRecord(int) reaches this through the overload
     * below.
     */
    public boolean deleteLinkRecordByRepositoryId(int id)
            throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteRepositoryLinkByRepositoryId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            isDeleted = true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) {
                queryStatement.close();
            }
        }
        return isDeleted;
    }
    
    public boolean deleteLinkRecordByRepositoryId(int id, boolean requireSyncCheck)
            throws SQLException {
        // Each link's id and GUID are collected before the bulk delete, giving one DELETE sync row
        // per link.
        if(requireSyncCheck) {
            AppController appController = (AppController)Config.controllers.get("AppController");
            if(appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                List<RepositoryLink> repositoryLinks = this.getLinkRecordsByRepositoryId(id);
                for(RepositoryLink repositoryLink : repositoryLinks) {
                    SyncData syncData = new SyncData("DELETE", "REPOSITORY_LINK", repositoryLink.getId(), repositoryLink.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteLinkRecordByRepositoryId(id);
    }
    
    /*
    Clears cached repositories
    */
    public void clearCache() {
        // After clearing, id lookups reload from the database and build new objects, so objects
        // returned earlier are no longer shared with later lookups.
        repositories.clear();
    }
    
    /**
     * Saves all the repositories and repository links into the SYNC table
     * 
     * @return
     * @throws SQLException 
     */
    public boolean saveSyncData()
            throws SQLException {
        // Queues an INSERT sync row for every repository and then for every link, reading id and
        // GUID straight from the tables rather than the cache. Example: two repositories and three
        // links produce five rows, with the two REPOSITORY rows first. Each SyncDao.saveRecord
        // call runs while the current result set is still open on the same connection.
        Statement queryStatement = null;
        ResultSet results = null;
        boolean saved = false;
        try {
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getRepositories);
            while(results.next()) {
                int id = results.getInt("ID");
                String guid = results.getString("GUID");
                SyncData syncData = new SyncData("INSERT", "REPOSITORY", id, guid);
                SyncDao.getInstance().saveRecord(syncData);
            }
            saved = true;
        } catch(SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement!=null) {
                queryStatement.close();
            }
            if(results!=null) {
                results.close();
            }
        }
        // Any SQLException has already propagated, so reaching this point means the repository
        // pass finished and saved is true. The second pass reassigns the closed variables to new
        // objects.
        if(!saved) return saved;
        
        try {
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getAllRepositoryLinks);
            while(results.next()) {
                int id = results.getInt("ID");
                String guid = results.getString("GUID");
                SyncData syncData = new SyncData("INSERT", "REPOSITORY_LINK", id, guid);
                SyncDao.getInstance().saveRecord(syncData);
            }
            saved = true;
        } catch(SQLException ex) {
            throw ex;
        } finally {
            if(queryStatement!=null) {
                queryStatement.close();
            }
            if(results!=null) {
                results.close();
            }
        }
        // Returns true unless an exception was thrown; a failure in the link pass leaves the
        // repository sync rows already saved.
        return saved;
    }
    
    /**
     * Unsets the sync fields of all repositories and repository links
     * 
     * @throws SQLException 
     */
    public void clearSyncData()
            throws SQLException {
        // Sets UPDATE_SEQUENCE_NUMBER and SYNC_REQUIRED to 0 and GUID to an empty string on every
        // repository row, then on every link row; the link update runs only if the repository
        // update succeeds. Cached Repository objects are not touched, so they keep their earlier
        // GUID and sync values until clearCache or a reload.
        PreparedStatement stmt = null;
        try {
            stmt = Config.connection.prepareStatement(unsetRepositorySync);
            stmt.clearParameters();
            stmt.setInt(1, 0);
            stmt.setInt(2, 0);
            stmt.setString(3, "");
            stmt.executeUpdate();
            
            stmt = Config.connection.prepareStatement(unsetRepositoryLinkSync);
            stmt.clearParameters();
            stmt.setInt(1, 0);
            stmt.setInt(2, 0);
            stmt.setString(3, "");
            stmt.executeUpdate();
        }
        catch(SQLException ex) {
            throw ex;
        } finally {
            if(stmt!=null) {
                stmt.close();
            }
	}
    }
}
