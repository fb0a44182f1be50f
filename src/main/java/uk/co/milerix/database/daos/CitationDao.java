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
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.SyncData;

/**
 * CitationDao.java
 *
 * @description
 * Manages the loading, saving, and updating of Citation data, including the type and ID of each
 * citation's parent record.
 *
 */
public class CitationDao {

    private static final Logger logger = Logger.getLogger(CitationDao.class.getName());
    private Map<Integer, Citation> citations = new ConcurrentHashMap<Integer, Citation>(16, 0.75f, 2);
    private static CitationDao instance = null;
    private static final String getCitations = "SELECT * FROM CITATION";
    private static final String getCitationsByTypeId = "SELECT * FROM CITATION WHERE CITATION_TYPE = ? AND LINK_ID = ?";
    private static final String getCitationsBySourceId = "SELECT * FROM CITATION WHERE SOURCE_ID = ?";
    private static final String getCitationByGuid = "SELECT * FROM CITATION WHERE GUID = ?";
    private static final String getCitationById = "SELECT * FROM CITATION WHERE ID = ?";
    private static final String insertCitation = "INSERT INTO CITATION (SOURCE_ID, PAGE, TEXT, QUALITY, CITATION_TYPE, LINK_ID, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, GUID)VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String insertCitationWithId = "INSERT INTO CITATION (SOURCE_ID, PAGE, TEXT, QUALITY, CITATION_TYPE, LINK_ID, CREATED, TIMESTAMP, GUID, ID, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER)VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String updateCitation = "UPDATE CITATION SET SOURCE_ID = ?, PAGE = ?, TEXT = ?, QUALITY = ?, CITATION_TYPE = ?, LINK_ID = ?, CREATED = ?, TIMESTAMP = ?, GUID = ?, DELETED = ?, SYNC_REQUIRED = ?, UPDATE_SEQUENCE_NUMBER = ? WHERE ID = ? ";
    private static final String deleteCitation = "DELETE FROM CITATION WHERE ID = ?";
    private static final String deleteCitationsByTypeId = "DELETE FROM CITATION WHERE CITATION_TYPE = ? AND LINK_ID = ?";
    private static final String deleteCitationsBySourceId = "DELETE FROM CITATION WHERE SOURCE_ID = ?";
    private static final String unsetCitationSync = "UPDATE CITATION SET UPDATE_SEQUENCE_NUMBER = ?, SYNC_REQUIRED = ?,GUID = ?";

    /**
     * Returns an instance of CitationDao
     *
     * @return Instance of CitationDao
     */
    public static CitationDao getInstance() {
        synchronized (CitationDao.class) {
            if (instance == null) {
                instance = new CitationDao();
            }
        }
        return instance;
    }

    /**
     * Returns a list of Citation by citation type and linked ID
     *
     * @param type String representing the citation type
     * @param linkId Integer ID of the citation's parent record
     * @return List of Citation objects
     * @throws SQLException Standard SQLException
     */
    public List<Citation> getRecordsByTypeId(String type, int linkId)  throws SQLException {
        List<Citation> listEntries = new ArrayList<Citation>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getCitationsByTypeId);
            queryStatement.clearParameters();
            queryStatement.setString(1, type);
            queryStatement.setInt(2, linkId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if(!citations.containsKey(id)) {
                    int sourceId = results.getInt("SOURCE_ID");
                    String page = results.getString("PAGE");
                    String text = results.getString("TEXT");
                    String quality = results.getString("QUALITY");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Citation citation = new Citation(id, sourceId, page, text, quality, type, linkId, timestamp, created);
                    citation.setDeleted(deleted);
                    citation.setSyncRequired(syncRequired);
                    citation.setUpdateSequenceNumber(updateSequenceNumber);
                    citation.setGuid(guid);
                    listEntries.add(citation);
                } else {
                    listEntries.add(citations.get(id));
                }
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) queryStatement.close();
            if (results != null) results.close();
        }
        return listEntries;
    }

    /**
     * Returns a list of Citation by owning source ID
     *
     * @param sourceId Integer ID of source
     * @return List of Citations owned by the source
     * @throws SQLException Standard SQLException
     */
    public List<Citation> getRecordsBySourceId(int sourceId) throws SQLException {
        List<Citation> listEntries = new ArrayList<Citation>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getCitationsBySourceId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, sourceId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if(!citations.containsKey(id)) {
                    String page = results.getString("PAGE");
                    String text = results.getString("TEXT");
                    String quality = results.getString("QUALITY");
                    String type = results.getString("CITATION_TYPE");
                    int linkId = results.getInt("LINK_ID");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Citation citation = new Citation(id, sourceId, page, text, quality, type, linkId, timestamp, created);
                    citation.setDeleted(deleted);
                    citation.setSyncRequired(syncRequired);
                    citation.setUpdateSequenceNumber(updateSequenceNumber);
                    citation.setGuid(guid);
                    listEntries.add(citation);
                } else {
                    listEntries.add(citations.get(id));
                }
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) queryStatement.close();
            if (results != null) results.close();
        }
        return listEntries;
    }

    /**
     * Returns a single Citation by GUID
     *
     * @param guid String GUID of Citation
     * @return Citation corresponding to the GUID, null otherwise
     * @throws SQLException Standard SQLException
     */
    public Citation getRecordByGuid(String guid) throws SQLException {
        Citation citation = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getCitationByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int id = result.getInt("ID");
                int sourceId = result.getInt("SOURCE_ID");
                String page = result.getString("PAGE");
                String text = result.getString("TEXT");
                String quality = result.getString("QUALITY");
                String type = result.getString("CITATION_TYPE");
                int linkId = result.getInt("LINK_ID");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                citation = new Citation(id, sourceId, page, text, quality, type, linkId, timestamp, created);
                citation.setDeleted(deleted);
                citation.setSyncRequired(syncRequired);
                citation.setUpdateSequenceNumber(updateSequenceNumber);
                citation.setGuid(guid);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) queryStatement.close();
            if (result != null) result.close();
        }
        return citation;
    }

    /**
     * Returns a single Citation by ID
     *
     * @param id Integer ID of Citation
     * @return Citation corresponding to ID, null otherwise
     * @throws SQLException Standard SQLException
     */
    public Citation getRecordById(int id) throws SQLException {
        if(citations.containsKey(id)) {
            return citations.get(id);
        }
        Citation citation = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getCitationById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int sourceId = result.getInt("SOURCE_ID");
                String page = result.getString("PAGE");
                String text = result.getString("TEXT");
                String quality = result.getString("QUALITY");
                String type = result.getString("CITATION_TYPE");
                int linkId = result.getInt("LINK_ID");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = result.getString("GUID");
                citation = new Citation(id, sourceId, page, text, quality, type, linkId, timestamp, created);
                citation.setDeleted(deleted);
                citation.setSyncRequired(syncRequired);
                citation.setUpdateSequenceNumber(updateSequenceNumber);
                citation.setGuid(guid);
                citations.put(id,  citation);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) queryStatement.close();
            if (result != null) result.close();
        }
        return citation;
    }

    /**
     * Saves a new Citation to the database
     *
     * @param citation Citation object representing the citation to be saved
     * @return Integer ID of the saved Citation
     * @throws SQLException Standard SQLException
     */
    public int saveRecord(Citation citation) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if(citation.getTimestamp() == null) {
                citation.setTimestamp(now);
            }
            if(citation.getCreated() == null) {
                citation.setCreated(now);
            }
            if(citation.getDeleted() == null) {
                citation.setDeleted(new Timestamp(0));
            }
            queryStatement = Config.connection.prepareStatement(insertCitation, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, citation.getSourceId());
            queryStatement.setString(2, citation.getPage());
            queryStatement.setString(3, citation.getText());
            queryStatement.setString(4, citation.getQuality());
            queryStatement.setString(5, citation.getCitationType());
            queryStatement.setInt(6, citation.getLinkId());
            queryStatement.setTimestamp(7, citation.getCreated());
            queryStatement.setTimestamp(8, citation.getTimestamp());
            queryStatement.setTimestamp(9, citation.getDeleted());
            queryStatement.setShort(10, citation.getSyncRequired());
            queryStatement.setInt(11, citation.getUpdateSequenceNumber());
            queryStatement.setString(12, citation.getGuid());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
                citation.setId(id);
                citations.put(id, citation);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) queryStatement.close();
            if (results != null) results.close();
        }
        return id;
    }

    /**
     * Saves a new Citation to the database and updates the synchronized flag
     *
     * @param citation Citation object containing the new citation
     * @param requireSyncCheck Boolean flag whether to record the modification for a linked tree
     * @return Integer ID of the saved Citation
     * @throws SQLException Standard SQLException
     */
    public int saveRecord(Citation citation, boolean requireSyncCheck) throws SQLException {
        if(requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            citation.setSyncRequired(appController.isSyncRequired());
        }
        return saveRecord(citation);
    }

    /**
     * Saves a new Citation to the database without generating an ID
     *
     * @param citation Citation object the citation to be saved
     * @return Integer ID of the saved Citation
     * @throws SQLException Standard SQLException
     */
    public int saveRecordWithId(Citation citation) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if(citation.getTimestamp() == null) {
                citation.setTimestamp(now);
            }
            if(citation.getCreated() == null) {
                citation.setCreated(now);
            }
            if(citation.getDeleted() == null) {
                citation.setDeleted(new Timestamp(0));
            }
            queryStatement = Config.connection.prepareStatement(insertCitationWithId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, citation.getSourceId());
            queryStatement.setString(2, citation.getPage());
            queryStatement.setString(3, citation.getText());
            queryStatement.setString(4, citation.getQuality());
            queryStatement.setString(5, citation.getCitationType());
            queryStatement.setInt(6, citation.getLinkId());
            queryStatement.setTimestamp(7, citation.getCreated());
            queryStatement.setTimestamp(8, citation.getTimestamp());
            queryStatement.setString(9, citation.getGuid());
            queryStatement.setInt(10, citation.getId());
            queryStatement.setTimestamp(11, citation.getDeleted());
            queryStatement.setShort(12, citation.getSyncRequired());
            queryStatement.setInt(13, citation.getUpdateSequenceNumber());
            queryStatement.executeUpdate();
            queryStatement.close();
            id = citation.getId();
            citations.put(id, citation);
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) queryStatement.close();
        }
        return id;
    }

    /**
     * Updates an existing Citation
     *
     * @param citation Citation object to be updated
     * @return Boolean updated flag, true if saved, false otherwise
     * @throws SQLException Standard SQLException
     */
    public boolean editRecord(Citation citation) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {
            if(citation.getDeleted() == null) {
                citation.setDeleted(new Timestamp(0));
            }
            stmt = Config.connection.prepareStatement(updateCitation);
            stmt.clearParameters();
            stmt.setInt(1, citation.getSourceId());
            stmt.setString(2, citation.getPage());
            stmt.setString(3, citation.getText());
            stmt.setString(4, citation.getQuality());
            stmt.setString(5, citation.getCitationType());
            stmt.setInt(6, citation.getLinkId());
            stmt.setTimestamp(7, citation.getCreated());
            stmt.setTimestamp(8, citation.getTimestamp());
            stmt.setString(9, citation.getGuid());
            stmt.setTimestamp(10, citation.getDeleted());
            stmt.setShort(11, citation.getSyncRequired());
            stmt.setInt(12, citation.getUpdateSequenceNumber());
            stmt.setInt(13, citation.getId());
            stmt.executeUpdate();
            isUpdated = true;
            if(citations.containsKey(citation.getId())) {
                citations.remove(citation.getId());
                citations.put(citation.getId(), citation);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (stmt != null) stmt.close();
        }
        return isUpdated;
    }

    /**
     * Updates an existing Citation
     *
     * @param citation Citation object to be updated
     * @param requireSyncCheck Boolean flag whether to flag this citation as updated for its linked tree
     * @return Boolean updated flag, true if saved, false otherwise
     * @throws SQLException Standard SQLException
     */
    public boolean editRecord(Citation citation, boolean requireSyncCheck) throws SQLException {
        if(requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            citation.setSyncRequired(appController.isSyncRequired());
        }
        return editRecord(citation);
    }

    /**
     * Removes an existing Citation
     *
     * @param citation Citation object to be deleted
     * @return Boolean deleted flag, true if successful, false otherwise
     * @throws SQLException Standard SQLException
     */
    public boolean deleteRecord(Citation citation) throws SQLException {
        return deleteRecord(citation.getId());
    }

    /**
     * Removes an existing Citation and flags the change to its linked tree
     *
     * @param citation Citation object to be deleted
     * @param requireSyncCheck Boolean flag whether to record the modification for a linked tree
     * @return Boolean deleted flag, true if successful, false otherwise
     * @throws SQLException Standard SQLException
     */
    public boolean deleteRecord(Citation citation, boolean requireSyncCheck) throws SQLException {
        if(requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked() && citation != null) {
                SyncData syncData = new SyncData("DELETE", "CITATION", citation.getId(), citation.getGuid());
                SyncDao syncDao = SyncDao.getInstance();
                syncDao.saveRecord(syncData);
            }
        }
        return deleteRecord(citation.getId());
    }

    /**
     * Removes an existing Citation by ID
     *
     * @param id Integer ID of Citation to be deleted
     * @return Boolean deleted flag, true if successful, false otherwise
     * @throws SQLException Standard SQLException
     */
    public boolean deleteRecord(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteCitation);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            isDeleted = true;
            citations.remove(id);
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) queryStatement.close();
        }
        return isDeleted;
    }

    /**
     * Removes an existing Citation by ID and updates the sync flag
     *
     * @param id Integer ID of Citation to be deleted
     * @param requireSyncCheck Boolean flag whether to record the modification for a linked tree
     * @return Boolean deleted flag, true if successful, false otherwise
     * @throws SQLException Standard SQLException
     */
    public boolean deleteRecord(int id, boolean requireSyncCheck) throws SQLException {
        if(requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                Citation citation = getRecordById(id);
                if (citation != null) {
                    SyncData syncData = new SyncData("DELETE", "CITATION", id, citation.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecord(id);
    }

    /**
     * Removes an existing Citation by linked ID and type
     *
     * @param type String representing the type of parent
     * @param linkId Integer ID of the parent record
     * @return Boolean deleted flag, true if successful, false otherwise
     * @throws SQLException Standard SQLException
     */
    public boolean deleteRecordsByTypeId(String type, int linkId) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            List<Citation> cs = getRecordsByTypeId(type, linkId);
            for(Citation c : cs) {
                if(citations.containsKey(c.getId())) {
                    citations.remove(c.getId());
                }
            }
            queryStatement = Config.connection.prepareStatement(deleteCitationsByTypeId);
            queryStatement.clearParameters();
            queryStatement.setString(1, type);
            queryStatement.setInt(2, linkId);
            queryStatement.executeUpdate();
            isDeleted = true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) queryStatement.close();
        }
        return isDeleted;
    }

    /**
     * Removes an existing Citation by linked ID and type and updates the sync flag
     *
     * @param type String representing the type of parent
     * @param linkId Integer ID of the parent record
     * @param requireSyncCheck Boolean flag whether to record the modification for a linked tree
     * @return Boolean deleted flag, true if successful, false otherwise
     * @throws SQLException Standard SQLException
     */
    public boolean deleteRecordsByTypeId(String type, int linkId, boolean requireSyncCheck) throws SQLException {
        if(requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                List<Citation> citations = getRecordsByTypeId(type, linkId);
                for(Citation citation : citations) {
                    SyncData syncData = new SyncData("DELETE", "CITATION", citation.getId(), citation.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecordsByTypeId(type, linkId);
    }

    /**
     * Removes any Citations for a source
     *
     * @param sourceId Integer ID of the source
     * @return Boolean deleted flag, true if successful, false otherwise
     * @throws SQLException Standard SQLException
     */
    public boolean deleteRecordsBySourceId(int sourceId) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            List<Citation> cs = getRecordsBySourceId(sourceId);
            for(Citation c : cs) {
                if(citations.containsKey(c.getId())) {
                    citations.remove(c.getId());
                }
            }
            queryStatement = Config.connection.prepareStatement(deleteCitationsBySourceId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, sourceId);
            queryStatement.executeUpdate();
            isDeleted = true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) queryStatement.close();
        }
        return isDeleted;
    }

    /**
     * Removes any Citations for a source and updates the sync flag
     *
     * @param sourceId Integer ID of the source
     * @param requireSyncCheck Boolean flag whether to record the modification for a linked tree
     * @return Boolean deleted flag, true if successful, false otherwise
     * @throws SQLException Standard SQLException
     */
    public boolean deleteRecordsBySourceId(int sourceId, boolean requireSyncCheck) throws SQLException {
        if(requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                List<Citation> citations = getRecordsBySourceId(sourceId);
                for(Citation citation : citations) {
                    SyncData syncData = new SyncData("DELETE", "CITATION", citation.getId(), citation.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecordsBySourceId(sourceId);
    }

    /**
     * Clears the Citation cache in the application
     */
    public void clearCache() {
        citations.clear();
    }

    /**
     * Saves all citations to the synchronization table
     *
     * @return Boolean saved flag, true if saved, false otherwise
     * @throws SQLException Standard SQLException
     */
    public boolean saveSyncData() throws SQLException {
        Statement queryStatement = null;
        ResultSet results = null;
        boolean saved = false;
        try {
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getCitations);
            while (results.next()) {
                int id = results.getInt("ID");
                String guid = results.getString("GUID");
                SyncData syncData = new SyncData("INSERT", "CITATION", id, guid);
                SyncDao.getInstance().saveRecord(syncData);
            }
            saved = true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) queryStatement.close();
            if (results != null) results.close();
        }
        return saved;
    }

    /**
     * Unsets synchronization of all citation records
     *
     * @throws SQLException Standard SQLException
     */
    public void clearSyncData() throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = Config.connection.prepareStatement(unsetCitationSync);
            stmt.clearParameters();
            stmt.setInt(1, 0);
            stmt.setInt(2, 0);
            stmt.setString(3, "");
            stmt.executeUpdate();
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (stmt != null) stmt.close();
        }
    }

}
