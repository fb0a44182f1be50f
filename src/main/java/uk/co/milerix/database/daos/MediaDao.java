/*
 * Maps MEDIA rows, and the MEDIA_LINK rows that attach media to other records, onto Media objects
 * through the shared Config.connection. One lazily created instance keeps a map of MEDIA rows by
 * ID. List and ID lookups fill the map, saves add to it, edits replace entries already present and
 * deletes evict them, while GUID and link lookups bypass it. Many writes have an overload taking
 * requireSyncCheck that consults the AppController from Config.controllers. That overload either
 * copies its sync flag onto the Media or, for deletes, queues DELETE entries through SyncDao
 * before removing rows. Date fields are derived through the shared DateHandler singleton.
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
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.SyncData;
import uk.co.milerix.utils.DateHandler;

/**
 * Reads build Media objects from result columns by name, and writes bind Media fields by position.
 * Each call prepares its own statement and closes it in a finally block.
 */
public class MediaDao {

    private static final Logger logger = Logger.getLogger(MediaDao.class.getName());

    /**
     * Cache of Media built from MEDIA rows, keyed by MEDIA.ID, with initial capacity 16, load
     * factor 0.75 and concurrency level 2. It holds the very objects handed to callers and passed
     * into saves, so later changes a caller makes to such an object are seen by the next cached
     * lookup. Rows changed in the database by other means keep their cached values until
     * clearCache empties the map.
     */
    private Map<Integer, Media> medias = new ConcurrentHashMap<Integer, Media>(16, 0.75f, 2);

    /**
     * Set once by getInstance and then shared, together with its cache, by every caller.
     */
    private static MediaDao instance = null;

    private static final String getMedia = "SELECT * FROM MEDIA";
    private static final String getMediaLinks = "SELECT * FROM MEDIA_LINK";
    /**
     * Any non-zero STATUS matches here; zero is the only value excluded.
     */
    private static final String getIncompleteMedia = "SELECT * FROM MEDIA WHERE status != 0";
    /**
     * FORMAT is compared upper-cased, so 'jpg', 'Jpg' and 'JPG' all match; only these four
     * extensions are returned.
     */
    private static final String getImageMedia = "SELECT * FROM MEDIA WHERE (UPPER(FORMAT) = 'JPG' OR UPPER(FORMAT) = 'PNG' OR UPPER(FORMAT) = 'JPEG' OR UPPER(FORMAT) = 'GIF') ";
    private static final String getMediaById = "SELECT * FROM MEDIA WHERE ID = ?";
    private static final String getMediaLinkByGuid = "SELECT * FROM MEDIA_LINK WHERE GUID = ?";
    private static final String getMediaLinkById = "SELECT * FROM MEDIA_LINK WHERE ID = ?";
    private static final String getMediaByGuid = "SELECT * FROM MEDIA WHERE GUID = ?";
    /**
     * ID is left out so the database assigns it. saveRecord binds the thirteen parameters by
     * position in exactly this column order, so a change here must be mirrored in its setter
     * indexes.
     */
    private static final String insertMedia = "INSERT INTO MEDIA (ADDRESS, FORMAT, TITLE, STRING_DATE, RECOGNISED_DATE, DETAILS, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, GUID, STATUS) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
    /**
     * Same columns as insertMedia plus ID, but ordered differently: GUID, ID and STATUS come
     * before DELETED. saveRecordWithId binds positions 9 to 14 to match this order, not
     * insertMedia's.
     */
    private static final String insertMediaWithId = "INSERT INTO MEDIA (ADDRESS, FORMAT, TITLE, STRING_DATE, RECOGNISED_DATE, DETAILS, CREATED, TIMESTAMP, GUID, ID, STATUS, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
    /**
     * ID is the fourteenth and last parameter. Every other column is overwritten from the Media,
     * so a partly filled Media replaces the stored values.
     */
    private static final String updateMedia = "UPDATE MEDIA SET ADDRESS = ?, FORMAT = ?, TITLE = ?, STRING_DATE = ?, RECOGNISED_DATE = ?, DETAILS = ?, CREATED = ?, TIMESTAMP = ?, STATUS = ?, GUID = ?, DELETED = ?, SYNC_REQUIRED = ?, UPDATE_SEQUENCE_NUMBER = ? WHERE ID = ? ";
    private static final String deleteMedia = "DELETE FROM MEDIA WHERE ID = ?";
    private static final String insertMediaLink = "INSERT INTO MEDIA_LINK (MEDIA_ID, LINK_ID, LINK_TYPE, IS_DEFAULT, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, GUID)" +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
    /**
     * The column list holds no ID, so saveLinkRecordWithId still gets the link row's ID from the
     * generated key. It differs from insertMediaLink only in placing GUID seventh.
     */
    private static final String insertMediaLinkWithId = "INSERT INTO MEDIA_LINK (MEDIA_ID, LINK_ID, LINK_TYPE, IS_DEFAULT, CREATED, TIMESTAMP, GUID, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER)" +
            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
    private static final String updateMediaLink = "UPDATE MEDIA_LINK SET MEDIA_ID = ?, LINK_ID = ?, LINK_TYPE = ?, IS_DEFAULT = ?, CREATED = ?, TIMESTAMP = ?, GUID = ?, DELETED = ?, SYNC_REQUIRED = ?, UPDATE_SEQUENCE_NUMBER = ? WHERE ID = ? ";
    private static final String deleteMediaLink = "DELETE FROM MEDIA_LINK WHERE ID = ?";
    /**
     * Joins each MEDIA row to its MEDIA_LINK rows for one linked record. The link's own ID is
     * aliased TABLELINK_ID so it does not clash with A.ID. TIMESTAMP, CREATED, DELETED, the sync
     * fields and GUID come from link row B, not from the media row. Rows with the larger
     * IS_DEFAULT value come first.
     */
    private static final String getMediaByTypeId = "SELECT A.ID, A.ADDRESS, A.FORMAT, A.TITLE, A.STRING_DATE, A.RECOGNISED_DATE, A.DETAILS, A.STATUS, B.LINK_ID, B.LINK_TYPE, B.IS_DEFAULT, B.ID AS TABLELINK_ID, B.DELETED, B.SYNC_REQUIRED, B. UPDATE_SEQUENCE_NUMBER, B.GUID, B.TIMESTAMP, B.CREATED FROM MEDIA A INNER JOIN MEDIA_LINK B ON A.ID = B.MEDIA_ID WHERE B.LINK_TYPE = ? AND B.LINK_ID = ? ORDER BY B.IS_DEFAULT DESC";
    private static final String getMediaLinksByMediaId = "SELECT * FROM MEDIA_LINK WHERE MEDIA_ID = ? ";
    /**
     * Touches every link row for the given LINK_TYPE and LINK_ID, not one link, so all media of
     * that record receive the same IS_DEFAULT and SYNC_REQUIRED values.
     */
    private static final String updateMediaDefaultStatus = "UPDATE MEDIA_LINK SET IS_DEFAULT = ?, SYNC_REQUIRED = ? WHERE LINK_TYPE = ? AND LINK_ID = ? ";
    /**
     * Removes all links of one record at once, whatever media they point to.
     */
    private static final String deleteMediaByTypeId = "DELETE FROM MEDIA_LINK WHERE LINK_TYPE = ? AND LINK_ID = ?";
    /**
     * Removes all links pointing at one media row, whatever records they attach it to.
     */
    private static final String deleteMediaByMediaId = "DELETE FROM MEDIA_LINK WHERE MEDIA_ID = ?";
    /**
     * No WHERE clause, so the update applies to every MEDIA row.
     */
    private static final String unsetMediaSync = "UPDATE MEDIA SET UPDATE_SEQUENCE_NUMBER = ?, SYNC_REQUIRED = ?,GUID = ?";
    /**
     * Likewise applies to every MEDIA_LINK row.
     */
    private static final String unsetMediaLinkSync = "UPDATE MEDIA_LINK SET UPDATE_SEQUENCE_NUMBER = ?, SYNC_REQUIRED = ?,GUID = ?";

    /**
     * The whole check-and-create runs under the class lock, so two threads cannot each build an
     * instance with its own cache.
     */
    public static MediaDao getInstance() {
        synchronized (MediaDao.class) {
            if (instance == null) {
                instance = new MediaDao();
            }
        }
        return instance;
    }

    /**
     * Get all media
     *
     * @return a list of media
     * @throws SQLException database error
     */
    public List<Media> getRecords() throws java.sql.SQLException {
        // Returns every MEDIA row in query order. For an ID already in the cache, the cached
        // object is added and that row's columns are ignored. Other rows are built, cached and
        // added.
        List<Media> listEntries = new ArrayList<Media>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getMedia);
            queryStatement.clearParameters();
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if (!medias.containsKey(id)) {
                    String address = results.getString("ADDRESS");
                    String format = results.getString("FORMAT");
                    String title = results.getString("TITLE");
                    String stringDate = results.getString("STRING_DATE");
                    // getShort returns 0 for SQL NULL, so a null RECOGNISED_DATE counts as
                    // unrecognised in the check below; getInt likewise turns a null sequence
                    // number into 0.
                    Short recognisedDate = results.getShort("RECOGNISED_DATE");
                    String details = results.getString("DETAILS");
                    java.sql.Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    java.sql.Timestamp created = results.getTimestamp("CREATED");
                    java.sql.Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Short status = results.getShort("STATUS");
                    // The nine-argument constructor takes the core columns; deleted, sync flag,
                    // sequence number, GUID and status are set on the object afterwards.
                    final Media media = new Media(id, address, format, title, stringDate, recognisedDate, details, timestamp, created);
                    media.setDeleted(deleted);
                    media.setSyncRequired(syncRequired);
                    media.setUpdateSequenceNumber(updateSequenceNumber);
                    media.setGuid(guid);
                    media.setStatus(status);
                    // Only a RECOGNISED_DATE of 1 fills the formatted date, year, month and day;
                    // for any other value those fields are left unset here.
                    if (recognisedDate == 1) {
                        // getYear, getMonth and getDay take no argument, so they read state left
                        // on the shared DateHandler by the getFormattedDate call just before them;
                        // keep them directly after it.
                        media.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                        media.setYear(DateHandler.getInstance().getYear());
                        media.setMonth(DateHandler.getInstance().getMonth());
                        media.setDay(DateHandler.getInstance().getDay());
                    }
                    listEntries.add(media);
                    // Cached after building, so later reads of this ID through any list method or
                    // getRecordById return this same object.
                    medias.put(id, media);
                } else {
                    listEntries.add(medias.get(id));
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
        // Empty when MEDIA has no rows; never null.
        return listEntries;
    }

    /**
     * Get all records which have incomplete information
     *
     * @return a list of media whose status is not zero
     * @throws SQLException database error
     */
    public List<Media> getIncompleteRecords() throws java.sql.SQLException {
        // Uses the same mapping and cache reuse as getRecords, restricted to rows with non-zero
        // STATUS. A cached object is returned as is, so its status field may differ from the row
        // that matched.
        List<Media> listEntries = new ArrayList<Media>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getIncompleteMedia);
            queryStatement.clearParameters();
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if (!medias.containsKey(id)) {
                    String address = results.getString("ADDRESS");
                    String format = results.getString("FORMAT");
                    String title = results.getString("TITLE");
                    String stringDate = results.getString("STRING_DATE");
                    Short recognisedDate = results.getShort("RECOGNISED_DATE");
                    String details = results.getString("DETAILS");
                    java.sql.Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    java.sql.Timestamp created = results.getTimestamp("CREATED");
                    java.sql.Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Short status = results.getShort("STATUS");
                    final Media media = new Media(id, address, format, title, stringDate, recognisedDate, details, timestamp, created);
                    media.setDeleted(deleted);
                    media.setSyncRequired(syncRequired);
                    media.setUpdateSequenceNumber(updateSequenceNumber);
                    media.setGuid(guid);
                    media.setStatus(status);
                    if (recognisedDate == 1) {
                        media.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                        media.setYear(DateHandler.getInstance().getYear());
                        media.setMonth(DateHandler.getInstance().getMonth());
                        media.setDay(DateHandler.getInstance().getDay());
                    }
                    listEntries.add(media);
                    // Caching here means a later getRecords returns this object for the same ID
                    // instead of rebuilding it from the row.
                    medias.put(id, media);
                } else {
                    listEntries.add(medias.get(id));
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
     * Get images
     *
     * @return a list of media
     * @throws SQLException database error
     */
    public List<Media> getImageRecords() throws java.sql.SQLException {
        // Returns JPG, JPEG, PNG and GIF rows in any letter case, reusing cached objects the same
        // way as getRecords.
        List<Media> listEntries = new ArrayList<Media>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getImageMedia);
            queryStatement.clearParameters();
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if (!medias.containsKey(id)) {
                    String address = results.getString("ADDRESS");
                    String format = results.getString("FORMAT");
                    String title = results.getString("TITLE");
                    String stringDate = results.getString("STRING_DATE");
                    Short recognisedDate = results.getShort("RECOGNISED_DATE");
                    String details = results.getString("DETAILS");
                    java.sql.Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    java.sql.Timestamp created = results.getTimestamp("CREATED");
                    java.sql.Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Short status = results.getShort("STATUS");
                    final Media media = new Media(id, address, format, title, stringDate, recognisedDate, details, timestamp, created);
                    media.setDeleted(deleted);
                    media.setSyncRequired(syncRequired);
                    media.setUpdateSequenceNumber(updateSequenceNumber);
                    media.setGuid(guid);
                    media.setStatus(status);
                    if (recognisedDate == 1) {
                        media.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                        media.setYear(DateHandler.getInstance().getYear());
                        media.setMonth(DateHandler.getInstance().getMonth());
                        media.setDay(DateHandler.getInstance().getDay());
                    }
                    listEntries.add(media);
                    medias.put(id, media);
                } else {
                    listEntries.add(medias.get(id));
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
     * Find a specific media entry via its id
     *
     * @param id the id
     * @return the media or null
     * @throws SQLException database error
     */
    public Media getRecordById(int id) throws java.sql.SQLException {
        // A cache hit returns without touching the database, so the object reflects the cached
        // state rather than the current row.
        if (medias.containsKey(id)) {
            return medias.get(id);
        }
        // Stays null if no row has this ID. A miss is not cached, so each later call for that ID
        // queries again.
        Media media = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getMediaById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            result = queryStatement.executeQuery();
            // Only the first matching row is read.
            if (result.next()) {
                String address = result.getString("ADDRESS");
                String format = result.getString("FORMAT");
                String title = result.getString("TITLE");
                String stringDate = result.getString("STRING_DATE");
                Short recognisedDate = result.getShort("RECOGNISED_DATE");
                String details = result.getString("DETAILS");
                java.sql.Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                java.sql.Timestamp created = result.getTimestamp("CREATED");
                java.sql.Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = result.getString("GUID");
                Short status = result.getShort("STATUS");
                // The id argument, not the ID column, goes into the new object.
                media = new Media(id, address, format, title, stringDate, recognisedDate, details, timestamp, created);
                media.setDeleted(deleted);
                media.setSyncRequired(syncRequired);
                media.setUpdateSequenceNumber(updateSequenceNumber);
                media.setGuid(guid);
                media.setStatus(status);
                if (recognisedDate == 1) {
                    media.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                    media.setYear(DateHandler.getInstance().getYear());
                    media.setMonth(DateHandler.getInstance().getMonth());
                    media.setDay(DateHandler.getInstance().getDay());
                }
                medias.put(id, media);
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
        return media;
    }

    /**
     * Get a record via its GUID
     *
     * @param guid GUID associated with media
     * @return media record
     * @throws SQLException database error
     */
    public Media getRecordByGuid(String guid) throws java.sql.SQLException {
        // Queries by GUID every time, neither reading nor filling the cache. The result is
        // therefore a new object even when the same ID is cached, or null if nothing matches.
        Media media = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getMediaByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();
            // If several rows share the GUID, only the first one returned is used.
            if (result.next()) {
                int id = result.getInt("ID");
                String address = result.getString("ADDRESS");
                String format = result.getString("FORMAT");
                String title = result.getString("TITLE");
                String stringDate = result.getString("STRING_DATE");
                Short recognisedDate = result.getShort("RECOGNISED_DATE");
                String details = result.getString("DETAILS");
                java.sql.Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                java.sql.Timestamp created = result.getTimestamp("CREATED");
                java.sql.Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                Short status = result.getShort("STATUS");
                media = new Media(id, address, format, title, stringDate, recognisedDate, details, timestamp, created);
                media.setDeleted(deleted);
                media.setSyncRequired(syncRequired);
                media.setUpdateSequenceNumber(updateSequenceNumber);
                // The guid argument is stored rather than the GUID column read back.
                media.setGuid(guid);
                media.setStatus(status);
                if (recognisedDate == 1) {
                    media.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                    media.setYear(DateHandler.getInstance().getYear());
                    media.setMonth(DateHandler.getInstance().getMonth());
                    media.setDay(DateHandler.getInstance().getDay());
                }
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
        return media;
    }

    /**
     * Get Linkrecord by GUID
     *
     * @param guid GUID associated with media
     * @return media record
     * @throws SQLException database error
     */
    public Media getLinkRecordByGuid(String guid) throws java.sql.SQLException {
        // Reads one MEDIA_LINK row by its GUID into a Media carrying only link data. The row ID
        // becomes the link table id and MEDIA_ID becomes the media id, while address, title,
        // format and date fields stay unset. Returns null if nothing matches.
        Media media = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getMediaLinkByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int tableLinkId = result.getInt("ID");
                int id = result.getInt("MEDIA_ID");
                String linkType = result.getString("LINK_TYPE");
                int linkId = result.getInt("LINK_ID");
                short isDefault = result.getShort("IS_DEFAULT");
                java.sql.Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                java.sql.Timestamp created = result.getTimestamp("CREATED");
                java.sql.Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                media = new Media();
                media.setLinkTableId(tableLinkId);
                media.setId(id);
                media.setLinkType(linkType);
                media.setLinkId(linkId);
                media.setDefault(isDefault);
                media.setTimestamp(timestamp);
                media.setCreated(created);
                media.setDeleted(deleted);
                media.setSyncRequired(syncRequired);
                media.setUpdateSequenceNumber(updateSequenceNumber);
                media.setGuid(guid);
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
        return media;
    }

    /**
     * Get Linkrecord by its table link id
     *
     * @param tableLinkId table link id
     * @return media record
     * @throws SQLException database error
     */
    public Media getLinkRecordById(int tableLinkId) throws java.sql.SQLException {
        // Same link-only mapping as getLinkRecordByGuid, keyed by the MEDIA_LINK ID. The
        // tableLinkId argument is stored as the link table id.
        Media media = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getMediaLinkById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, tableLinkId);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int id = result.getInt("MEDIA_ID");
                String linkType = result.getString("LINK_TYPE");
                int linkId = result.getInt("LINK_ID");
                short isDefault = result.getShort("IS_DEFAULT");
                java.sql.Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                java.sql.Timestamp created = result.getTimestamp("CREATED");
                java.sql.Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                // This is the link row's own GUID, which deleteLinkRecordByTypeId and
                // deleteLinkRecordById use to queue DELETE entries.
                String guid = result.getString("GUID");
                media = new Media();
                media.setLinkTableId(tableLinkId);
                media.setId(id);
                media.setLinkType(linkType);
                media.setLinkId(linkId);
                media.setDefault(isDefault);
                media.setTimestamp(timestamp);
                media.setCreated(created);
                media.setDeleted(deleted);
                media.setSyncRequired(syncRequired);
                media.setUpdateSequenceNumber(updateSequenceNumber);
                media.setGuid(guid);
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
        return media;
    }

    /**
     * Get all media referenced to particular type
     *
     * @param linkType type of link
     * @param linkId   id of link
     * @return a list of media
     * @throws SQLException database error
     */
    public List<Media> getLinkRecordsByTypeId(String linkType, int linkId) throws java.sql.SQLException {
        // Builds fresh objects for every link of one record, default first, without reading or
        // filling the cache. Each object mixes media and link columns, so its GUID, timestamps and
        // sync fields belong to the link row. Returns an empty list when the record has no media.
        ArrayList<Media> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getMediaByTypeId);
            queryStatement.clearParameters();
            queryStatement.setString(1, linkType);
            queryStatement.setInt(2, linkId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                String address = results.getString("ADDRESS");
                String format = results.getString("FORMAT");
                String title = results.getString("TITLE");
                String stringDate = results.getString("STRING_DATE");
                Short recognisedDate = results.getShort("RECOGNISED_DATE");
                String details = results.getString("DETAILS");
                Short status = results.getShort("STATUS");
                java.sql.Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                java.sql.Timestamp created = results.getTimestamp("CREATED");
                java.sql.Timestamp deleted = results.getTimestamp("DELETED");
                Short syncRequired = results.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = results.getString("GUID");
                short isDefault = results.getShort("IS_DEFAULT");
                // TABLELINK_ID is the alias the join gives the link's own ID, kept apart from the
                // media ID column.
                int tableLinkId = results.getInt("TABLELINK_ID");
                // The thirteen-argument constructor fills both media and link fields, taking the
                // linkType and linkId arguments rather than the returned LINK_TYPE and LINK_ID
                // columns.
                final Media media = new Media(id, address, format, title, stringDate, recognisedDate, details, tableLinkId, linkId, linkType, isDefault, timestamp, created);
                media.setDeleted(deleted);
                media.setSyncRequired(syncRequired);
                media.setUpdateSequenceNumber(updateSequenceNumber);
                media.setGuid(guid);
                media.setStatus(status);
                if (recognisedDate == 1) {
                    media.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                    media.setYear(DateHandler.getInstance().getYear());
                    media.setMonth(DateHandler.getInstance().getMonth());
                    media.setDay(DateHandler.getInstance().getDay());
                }
                listEntries.add(media);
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
     * Get Links which reference media
     *
     * @param id id for media
     * @return a list of media with id
     * @throws SQLException
     */
    public List<Media> getLinkRecordsByMediaId(int id) throws java.sql.SQLException {
        // Lists every MEDIA_LINK row for one media id as link-only Media objects carrying that id
        // plus each link's id, type, default flag, row ID and GUID. Address, title and dates are
        // not loaded, and the cache is not touched.
        ArrayList<Media> listEntries = new ArrayList<Media>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getMediaLinksByMediaId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            results = queryStatement.executeQuery();
            while (results.next()) {
                java.sql.Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                java.sql.Timestamp created = results.getTimestamp("CREATED");
                java.sql.Timestamp deleted = results.getTimestamp("DELETED");
                Short syncRequired = results.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = results.getString("GUID");
                int linkId = results.getInt("LINK_ID");
                String linkType = results.getString("LINK_TYPE");
                short isDefault = results.getShort("IS_DEFAULT");
                int tableLinkId = results.getInt("ID");
                final Media media = new Media(id);
                media.setLinkId(linkId);
                media.setLinkType(linkType);
                media.setDefault(isDefault);
                media.setLinkTableId(tableLinkId);
                media.setCreated(created);
                media.setTimestamp(timestamp);
                media.setDeleted(deleted);
                media.setSyncRequired(syncRequired);
                media.setUpdateSequenceNumber(updateSequenceNumber);
                media.setGuid(guid);
                listEntries.add(media);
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
     * Delete media link references based on link type and id
     *
     * @param linkType type of link
     * @param linkId   id of link
     * @return true on success otherwise false
     * @throws SQLException database error
     */
    public boolean deleteLinkRecordByTypeId(String linkType, int linkId) throws java.sql.SQLException {
        // Removes every link of one record in one statement. Returns true whenever executeUpdate
        // completes, even if no rows matched; failures surface as SQLException, never as false.
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteMediaByTypeId);
            queryStatement.clearParameters();
            queryStatement.setString(1, linkType);
            queryStatement.setInt(2, linkId);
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
     * Delete record via type and id
     *
     * @param linkType         link type of record
     * @param linkId           id
     * @param requireSyncCheck whether to check for synchronisation requirements
     * @return whether record was deleted
     * @throws SQLException
     */
    public boolean deleteLinkRecordByTypeId(String linkType, int linkId, boolean requireSyncCheck) throws SQLException {
        // When the active tree is linked, a DELETE entry is queued for each link before the rows
        // go, since the GUIDs can only be read while the rows exist. With requireSyncCheck false,
        // or no linked tree, this method only deletes.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                final SyncDao syncDao = SyncDao.getInstance();
                List<Media> medias = getLinkRecordsByTypeId(linkType, linkId);
                for (Media media : medias) {
                    // Each link is re-read by its row ID to get its GUID. A link no longer found
                    // returns null and is skipped rather than queued.
                    Media tempMedia = getLinkRecordById(media.getLinkTableId());
                    if (tempMedia == null) continue;
                    // The entry is keyed by the link row ID from getLinkTableId, not by the media
                    // ID.
                    SyncData syncData = new SyncData("DELETE", "MEDIA_LINK", media.getLinkTableId(), tempMedia.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        // The actual deletion runs in the two-argument overload after all sync entries are saved.
        return deleteLinkRecordByTypeId(linkType, linkId);
    }

    /**
     * Delete media link references based on media id
     *
     * @param id id of media
     * @return true on success otherwise false
     * @throws SQLException database error
     */
    public boolean deleteLinkRecordByMediaId(int id) throws java.sql.SQLException {
        // Removes every link pointing at one media id. It returns true on any normal completion,
        // including when no link existed, which lets deleteRecord go on to remove the media row.
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteMediaByMediaId);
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

    /**
     * Delete record via id and sync required
     *
     * @param id               id of media
     * @param requireSyncCheck is synchronisation required
     * @return whether record was deleted
     * @throws SQLException
     */
    public boolean deleteLinkRecordByMediaId(int id, boolean requireSyncCheck) throws SQLException {
        // Unlike the type-and-id variant, GUIDs come straight from getLinkRecordsByMediaId without
        // re-reading each link. Entries are queued only when the active tree is linked.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                final SyncDao syncDao = SyncDao.getInstance();
                List<Media> medias = getLinkRecordsByMediaId(id);
                for (Media media : medias) {
                    SyncData syncData = new SyncData("DELETE", "MEDIA_LINK", media.getLinkTableId(), media.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        // deleteRecord(int) always calls this overload with requireSyncCheck true, so removing
        // media also queues its link deletions.
        return deleteLinkRecordByMediaId(id);
    }

    /**
     * Saves a media entry
     *
     * @param media media to save
     * @return id of newly inserted record
     * @throws SQLException database error
     */
    public int saveRecord(Media media) throws SQLException {
        // Stays -1 if the driver returns no generated key; the Media then keeps its old ID and is
        // not cached.
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        // Normalises the date before the insert. parse loads the string into the shared
        // DateHandler, whose fact date replaces the Media's string and whose recognised flag is
        // stored alongside it. Derived date fields are set only when that flag is 1.
        DateHandler.getInstance().parse(media.getStringDate());
        media.setStringDate(DateHandler.getInstance().getFactDate());
        media.setRecognisedDate(DateHandler.getInstance().getIsRecognised());
        if (DateHandler.getInstance().getIsRecognised() == 1) {
            media.setFormattedDate(DateHandler.getInstance().getFormattedDate(DateHandler.getInstance().getFactDate()));
            media.setYear(DateHandler.getInstance().getYear());
            media.setMonth(DateHandler.getInstance().getMonth());
            media.setDay(DateHandler.getInstance().getDay());
        }
        try {
            // One instant fills both missing timestamps, so a new Media with neither set gets
            // identical TIMESTAMP and CREATED values. Values already present are kept.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (media.getTimestamp() == null) {
                media.setTimestamp(now);
            }
            if (media.getCreated() == null) {
                media.setCreated(now);
            }
            // A null DELETED becomes the epoch instant, Timestamp(0), so the column always
            // receives a non-null value.
            if (media.getDeleted() == null) {
                media.setDeleted(new Timestamp(0));
            }
            // RETURN_GENERATED_KEYS asks the driver for the key the database assigns, since
            // insertMedia leaves ID out.
            queryStatement = Config.connection.prepareStatement(insertMedia, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setString(1, media.getAddress());
            queryStatement.setString(2, media.getFormat());
            queryStatement.setString(3, media.getTitle());
            queryStatement.setString(4, media.getStringDate());
            queryStatement.setShort(5, media.getRecognisedDate());
            queryStatement.setString(6, media.getDetails());
            queryStatement.setTimestamp(7, media.getCreated());
            queryStatement.setTimestamp(8, media.getTimestamp());
            queryStatement.setTimestamp(9, media.getDeleted());
            // The sync flag bound here is whatever the Media holds; saveRecord(media, true) first
            // overwrites it from AppController.isSyncRequired().
            queryStatement.setShort(10, media.getSyncRequired());
            queryStatement.setInt(11, media.getUpdateSequenceNumber());
            queryStatement.setString(12, media.getGuid());
            queryStatement.setShort(13, media.getStatus());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                // Example: if the database assigns 57, the Media gets ID 57 and is cached under
                // 57, so getRecordById(57) returns this same object without a query.
                id = results.getInt(1);
                media.setId(id);
                medias.put(id, media);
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
     * Save record and set sync required
     *
     * @param media            media to store
     * @param requireSyncCheck whether synchronisation required
     * @return id of newly inserted record
     * @throws SQLException
     */
    public int saveRecord(Media media, boolean requireSyncCheck) throws SQLException {
        // With requireSyncCheck true, the Media's own sync flag is replaced by the AppController's
        // current value; with false, it is saved unchanged.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            media.setSyncRequired(appController.isSyncRequired());
        }
        return saveRecord(media);
    }

    /**
     * Saves a media entry with set id
     *
     * @param media media to save
     * @return id of newly inserted record
     * @throws SQLException database error
     */
    public int saveRecordWithId(Media media) throws SQLException {
        // Inserts using the ID already on the Media and returns that ID. Unlike saveRecord, it
        // does not parse the date string, so STRING_DATE and RECOGNISED_DATE are stored exactly as
        // held.
        int id = -1;
        PreparedStatement queryStatement = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (media.getTimestamp() == null) {
                media.setTimestamp(now);
            }
            if (media.getCreated() == null) {
                media.setCreated(now);
            }
            if (media.getDeleted() == null) {
                media.setDeleted(new Timestamp(0));
            }
            queryStatement = Config.connection.prepareStatement(insertMediaWithId);
            queryStatement.clearParameters();
            queryStatement.setString(1, media.getAddress());
            queryStatement.setString(2, media.getFormat());
            queryStatement.setString(3, media.getTitle());
            queryStatement.setString(4, media.getStringDate());
            queryStatement.setShort(5, media.getRecognisedDate());
            queryStatement.setString(6, media.getDetails());
            queryStatement.setTimestamp(7, media.getCreated());
            queryStatement.setTimestamp(8, media.getTimestamp());
            queryStatement.setString(9, media.getGuid());
            // The caller's ID is bound tenth, between GUID and STATUS, following
            // insertMediaWithId's column order.
            queryStatement.setInt(10, media.getId());
            queryStatement.setShort(11, media.getStatus());
            queryStatement.setTimestamp(12, media.getDeleted());
            queryStatement.setShort(13, media.getSyncRequired());
            queryStatement.setInt(14, media.getUpdateSequenceNumber());
            queryStatement.executeUpdate();
            id = media.getId();
            // Cached under the caller's ID, replacing any entry already held for that ID.
            medias.put(id, media);
            // Derived date fields are filled after the insert and caching, from the stored string.
            // The cached entry is the same object, so it sees them too.
            if (media.getRecognisedDate() == 1) {
                media.setFormattedDate(DateHandler.getInstance().getFormattedDate(media.getStringDate()));
                media.setYear(DateHandler.getInstance().getYear());
                media.setMonth(DateHandler.getInstance().getMonth());
                media.setDay(DateHandler.getInstance().getDay());
            }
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
     * Edit an individual media entry
     *
     * @param media media to edit
     * @return true on success otherwise false
     * @throws SQLException database error
     */
    public boolean editRecord(Media media) throws java.sql.SQLException {
        // Reparses the date before the update like saveRecord. However, it sets the formatted
        // date, year, month and day whatever the recognised flag, so an unrecognised date still
        // overwrites them with what DateHandler returns.
        boolean isUpdated = false;
        DateHandler.getInstance().parse(media.getStringDate());
        media.setStringDate(DateHandler.getInstance().getFactDate());
        media.setRecognisedDate(DateHandler.getInstance().getIsRecognised());
        media.setFormattedDate(DateHandler.getInstance().getFormattedDate(media.getStringDate()));
        media.setYear(DateHandler.getInstance().getYear());
        media.setMonth(DateHandler.getInstance().getMonth());
        media.setDay(DateHandler.getInstance().getDay());
        PreparedStatement stmt = null;
        try {
            // Only DELETED is defaulted here; a null TIMESTAMP or CREATED is written as given,
            // unlike in the inserts.
            if (media.getDeleted() == null) {
                media.setDeleted(new Timestamp(0));
            }
            stmt = Config.connection.prepareStatement(updateMedia);
            stmt.clearParameters();
            stmt.setString(1, media.getAddress());
            stmt.setString(2, media.getFormat());
            stmt.setString(3, media.getTitle());
            stmt.setString(4, media.getStringDate());
            stmt.setShort(5, media.getRecognisedDate());
            stmt.setString(6, media.getDetails());
            stmt.setTimestamp(7, media.getCreated());
            stmt.setTimestamp(8, media.getTimestamp());
            stmt.setShort(9, media.getStatus());
            stmt.setString(10, media.getGuid());
            stmt.setTimestamp(11, media.getDeleted());
            stmt.setShort(12, media.getSyncRequired());
            stmt.setInt(13, media.getUpdateSequenceNumber());
            stmt.setInt(14, media.getId());
            stmt.executeUpdate();
            isUpdated = true;
            // The cache is refreshed only for an ID it already holds, by swapping in the passed
            // object. An uncached Media stays uncached after the update.
            if (medias.containsKey(media.getId())) {
                medias.remove(media.getId());
                medias.put(media.getId(), media);
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        return isUpdated;
    }

    /**
     * Edit an individual media entry
     *
     * @param media media to edit
     * @return true on success otherwise false
     * @throws SQLException database error
     */
    public boolean editRecordWithoutParsingDate(Media media) throws java.sql.SQLException {
        // Writes STRING_DATE and RECOGNISED_DATE exactly as held on the Media, with no parse, so
        // whatever string it carries is stored unchanged.
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {
            if (media.getDeleted() == null) {
                media.setDeleted(new Timestamp(0));
            }
            stmt = Config.connection.prepareStatement(updateMedia);
            stmt.clearParameters();
            stmt.setString(1, media.getAddress());
            stmt.setString(2, media.getFormat());
            stmt.setString(3, media.getTitle());
            stmt.setString(4, media.getStringDate());
            stmt.setShort(5, media.getRecognisedDate());
            stmt.setString(6, media.getDetails());
            stmt.setTimestamp(7, media.getCreated());
            stmt.setTimestamp(8, media.getTimestamp());
            stmt.setShort(9, media.getStatus());
            stmt.setString(10, media.getGuid());
            stmt.setTimestamp(11, media.getDeleted());
            stmt.setShort(12, media.getSyncRequired());
            stmt.setInt(13, media.getUpdateSequenceNumber());
            stmt.setInt(14, media.getId());
            stmt.executeUpdate();
            isUpdated = true;
            if (medias.containsKey(media.getId())) {
                medias.remove(media.getId());
                medias.put(media.getId(), media);
            }
            // After the update, derived fields are refreshed from the stored string, but only for
            // a recognised date of 1.
            if (media.getRecognisedDate() == 1) {
                media.setFormattedDate(DateHandler.getInstance().getFormattedDate(media.getStringDate()));
                media.setYear(DateHandler.getInstance().getYear());
                media.setMonth(DateHandler.getInstance().getMonth());
                media.setDay(DateHandler.getInstance().getDay());
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        return isUpdated;
    }

    /**
     * Edit an individual media entry and set sync required
     *
     * @param media            media to edit
     * @param requireSyncCheck whether synchronisation required
     * @return true on success otherwise false
     * @throws SQLException database error
     */
    public boolean editRecordWithoutParsingDate(Media media, boolean requireSyncCheck) throws SQLException {
        // Same sync-flag rule as saveRecord(media, true): the AppController value replaces the
        // Media's flag only when requireSyncCheck is true.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            media.setSyncRequired(appController.isSyncRequired());
        }
        return editRecordWithoutParsingDate(media);
    }

    /**
     * Edit record passing whether synchronisation required
     *
     * @param media            media to edit
     * @param requireSyncCheck whether needs sync
     * @return whether edited successfully
     * @throws SQLException
     */
    public boolean editRecord(Media media, boolean requireSyncCheck) throws SQLException {
        // The flag is set before delegating, so the parsing editRecord writes the AppController's
        // value.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            media.setSyncRequired(appController.isSyncRequired());
        }
        return editRecord(media);
    }

    /**
     * Remove a media entry
     *
     * @param media media to delete
     * @return true on success otherwise false if entry does not exist or isn't removed
     * @throws SQLException database error
     */
    public boolean deleteRecord(Media media) throws SQLException {
        // Delegates by ID without queuing a sync entry for the media row itself, although
        // deleteRecord(int) still deletes the links with their sync check on.
        return deleteRecord(media.getId());
    }

    /**
     * Delete record and store whether sync required
     *
     * @param media            media to delete
     * @param requireSyncCheck whether to check for synchronisation requirements
     * @return whether record was deleted
     * @throws SQLException
     */
    public boolean deleteRecord(Media media, boolean requireSyncCheck) throws SQLException {
        // The MEDIA DELETE entry is queued under the Media's ID and GUID before deleteRecord(int)
        // runs. That call may then queue MEDIA_LINK entries for the links, so the media entry
        // comes first in SyncDao.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                if (media != null) {
                    SyncData syncData = new SyncData("DELETE", "MEDIA", media.getId(), media.getGuid());
                    final SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecord(media.getId());
    }

    /**
     * Remove a media entry via it's ID
     *
     * @param id id of entry
     * @return true on success otherwise false if entry does not exist or isn't removed
     * @throws SQLException database error
     */
    public boolean deleteRecord(int id) throws SQLException {
        // deleteLinkRecordByMediaId(id, true) either returns true or throws, so the MEDIA delete
        // runs whenever the link deletion completes.
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            //first delete any references that exist to media
            if (deleteLinkRecordByMediaId(id, true)) {
                queryStatement = Config.connection.prepareStatement(deleteMedia);
                queryStatement.clearParameters();
                queryStatement.setInt(1, id);
                queryStatement.executeUpdate();
                // Evicts the cached object, so getRecordById no longer returns the deleted media.
                if (medias.containsKey(id)) {
                    medias.remove(id);
                }
                // True even when no MEDIA row had this ID, since the update count is not checked.
                isDeleted = true;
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

    /**
     * Delete record and set isSyncRequired
     *
     * @param id               id of record to delete
     * @param requireSyncCheck whether to check for synchronisation requirements
     * @return whether delete was successful
     * @throws SQLException
     */
    public boolean deleteRecord(int id, boolean requireSyncCheck) throws SQLException {
        // The row is looked up, through the cache when present, only to get its GUID for the MEDIA
        // DELETE entry. An unknown ID queues nothing but still goes on to deleteRecord.
        // getRecordById may cache the row, which deleteRecord then evicts.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                Media media = getRecordById(id);
                if (media != null) {
                    SyncData syncData = new SyncData("DELETE", "MEDIA", id, media.getGuid());
                    final SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecord(id);
    }

    /**
     * Stores details of how media is associated with other records
     *
     * @param media media to associate
     * @return id of newly inserted record
     * @throws SQLException database error
     */
    public int saveLinkRecord(Media media) throws SQLException {
        // Inserts one MEDIA_LINK row, where the Media's ID is the media being linked and the
        // generated key becomes its link table id. Returns -1 if no key comes back. The media
        // cache is not touched.
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            // Same defaults as saveRecord: one shared instant for missing TIMESTAMP and CREATED,
            // and the epoch for a missing DELETED.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (media.getTimestamp() == null) {
                media.setTimestamp(now);
            }
            if (media.getCreated() == null) {
                media.setCreated(now);
            }
            if (media.getDeleted() == null) {
                media.setDeleted(new Timestamp(0));
            }
            queryStatement = Config.connection.prepareStatement(insertMediaLink, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, media.getId());
            queryStatement.setInt(2, media.getLinkId());
            queryStatement.setString(3, media.getLinkType());
            // The IS_DEFAULT value set here affects only this new row; editLinkRecordDefaultStatus
            // is what sets it across all links of a record.
            queryStatement.setShort(4, media.getDefault());
            queryStatement.setTimestamp(5, media.getCreated());
            queryStatement.setTimestamp(6, media.getTimestamp());
            queryStatement.setTimestamp(7, media.getDeleted());
            queryStatement.setShort(8, media.getSyncRequired());
            queryStatement.setInt(9, media.getUpdateSequenceNumber());
            queryStatement.setString(10, media.getGuid());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
                media.setLinkTableId(id);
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
     * Save media link and set whether sync required or not
     *
     * @param media            media to save
     * @param requireSyncCheck whether to check for synchronisation requirements
     * @return id of newly inserted record
     * @throws SQLException
     */
    public int saveLinkRecord(Media media, boolean requireSyncCheck) throws SQLException {
        // Copies AppController.isSyncRequired() onto the Media before the insert when
        // requireSyncCheck is true.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            media.setSyncRequired(appController.isSyncRequired());
        }
        return saveLinkRecord(media);
    }

    /**
     * Stores details of how media is associated with other records, setting media link id
     *
     * @param media media to associate
     * @return id of newly inserted record
     * @throws SQLException database error
     */
    public int saveLinkRecordWithId(Media media) throws SQLException {
        // Parameters follow insertMediaLinkWithId's column order, so positions 7 to 10 differ from
        // saveLinkRecord's. The row ID still comes from the generated key.
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (media.getTimestamp() == null) {
                media.setTimestamp(now);
            }
            if (media.getCreated() == null) {
                media.setCreated(now);
            }
            if (media.getDeleted() == null) {
                media.setDeleted(new Timestamp(0));
            }
            queryStatement = Config.connection.prepareStatement(insertMediaLinkWithId, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, media.getId());
            queryStatement.setInt(2, media.getLinkId());
            queryStatement.setString(3, media.getLinkType());
            queryStatement.setShort(4, media.getDefault());
            queryStatement.setTimestamp(5, media.getCreated());
            queryStatement.setTimestamp(6, media.getTimestamp());
            queryStatement.setString(7, media.getGuid());
            queryStatement.setTimestamp(8, media.getDeleted());
            queryStatement.setShort(9, media.getSyncRequired());
            queryStatement.setInt(10, media.getUpdateSequenceNumber());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
                media.setLinkTableId(id);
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
     * Editing a record which links media
     *
     * @param media media to link to record
     * @return true on success otherwise false
     * @throws SQLException database error
     */
    public boolean editLinkRecord(Media media) throws java.sql.SQLException {
        // Updates the MEDIA_LINK row whose ID equals getLinkTableId, overwriting all its columns.
        // The Media must therefore carry the link table id from a link lookup or saveLinkRecord.
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {
            // Only DELETED is defaulted before the update.
            if (media.getDeleted() == null) {
                media.setDeleted(new Timestamp(0));
            }
            stmt = Config.connection.prepareStatement(updateMediaLink);
            stmt.clearParameters();
            stmt.setInt(1, media.getId());
            stmt.setInt(2, media.getLinkId());
            stmt.setString(3, media.getLinkType());
            stmt.setShort(4, media.getDefault());
            stmt.setTimestamp(5, media.getCreated());
            stmt.setTimestamp(6, media.getTimestamp());
            stmt.setString(7, media.getGuid());
            stmt.setTimestamp(8, media.getDeleted());
            stmt.setShort(9, media.getSyncRequired());
            stmt.setInt(10, media.getUpdateSequenceNumber());
            // The link row is located by its own ID, bound last.
            stmt.setInt(11, media.getLinkTableId());
            stmt.executeUpdate();
            isUpdated = true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        return isUpdated;
    }

    /**
     * Edit linked media record and set whether requires sync
     *
     * @param media            media to edit
     * @param requireSyncCheck whether needs sync
     * @return whether edited successfully
     * @throws SQLException
     */
    public boolean editLinkRecord(Media media, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            // Same sync-flag rule as the other requireSyncCheck overloads that save or edit.
            media.setSyncRequired(appController.isSyncRequired());
        }
        return editLinkRecord(media);
    }

    /**
     * Editing a record setting whether it is a default entry
     *
     * @param media          media to link to record
     * @param status         is default entry
     * @param isSyncRequired is synchronisation required
     * @return true on success otherwise false
     * @throws SQLException database error
     */
    public boolean editLinkRecordDefaultStatus(Media media, short status, short isSyncRequired) throws java.sql.SQLException {
        // Sets IS_DEFAULT and SYNC_REQUIRED on every link row sharing the Media's link type and
        // link id, not only this Media's link. Example: with three media linked to one record,
        // status 0 sets all three to 0. Returns true whenever the statement completes, whatever
        // the row count.
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {
            stmt = Config.connection.prepareStatement(updateMediaDefaultStatus);
            stmt.clearParameters();
            stmt.setShort(1, status);
            stmt.setShort(2, isSyncRequired);
            stmt.setString(3, media.getLinkType());
            stmt.setInt(4, media.getLinkId());
            stmt.executeUpdate();
            isUpdated = true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
        return isUpdated;
    }

    /**
     * Delete record on its id
     *
     * @param id id of record to delete
     * @return whether record was deleted successfully
     * @throws SQLException
     */
    public boolean deleteLinkRecordById(int id) throws SQLException {
        // Deletes one MEDIA_LINK row by its own ID; returns true on any normal completion, even if
        // the ID did not exist.
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteMediaLink);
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

    /**
     * Delete record on its id
     *
     * @param id               id of record to delete
     * @param requireSyncCheck whether to check for synchronisation requirements
     * @return whether record was deleted successfully
     * @throws SQLException
     */
    public boolean deleteLinkRecordById(int id, boolean requireSyncCheck) throws SQLException {
        // Queues a MEDIA_LINK DELETE with the row's GUID before deleting it, but only when the
        // tree is linked and the row is found.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                Media media = getLinkRecordById(id);
                if (media != null) {
                    SyncData syncData = new SyncData("DELETE", "MEDIA_LINK", id, media.getGuid());
                    final SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteLinkRecordById(id);
    }

    /**
     * Clear cache
     */
    public void clearCache() {
        // Drops every cached Media, so the next lookups rebuild objects from the current rows;
        // objects already handed out keep their state.
        medias.clear();
    }

    /**
     * Save synchronisation data
     *
     * @return whether data was saved
     * @throws SQLException
     */
    public boolean saveSyncData() throws SQLException {
        // Queues an INSERT sync entry for every MEDIA row and then every MEDIA_LINK row, each
        // keyed by row ID and GUID. It reads the tables with plain Statements, since neither query
        // takes parameters. Returns true after both passes or throws on the first failure.
        Statement queryStatement = null;
        ResultSet results = null;
        boolean saved = false;
        try {
            queryStatement = Config.connection.createStatement();
            // getMedia selects all columns, though only ID and GUID are read here.
            results = queryStatement.executeQuery(getMedia);
            while (results.next()) {
                final int id = results.getInt("ID");
                final String guid = results.getString("GUID");
                final SyncData syncData = new SyncData("INSERT", "MEDIA", id, guid);
                SyncDao.getInstance().saveRecord(syncData);
            }
            saved = true;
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
        if (!saved) {
            return saved;
        }
        // The second pass reuses the same variables; the finally block above has already closed
        // the first statement and result set.
        try {
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getMediaLinks);
            while (results.next()) {
                final int id = results.getInt("ID");
                final String guid = results.getString("GUID");
                // Link entries are keyed by the MEDIA_LINK row ID, not by the media ID.
                final SyncData syncData = new SyncData("INSERT", "MEDIA_LINK", id, guid);
                SyncDao.getInstance().saveRecord(syncData);
            }
            saved = true;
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
        return saved;
    }

    /**
     * Clear synchronisation data
     *
     * @throws SQLException
     */
    public void clearSyncData() throws SQLException {
        // Resets UPDATE_SEQUENCE_NUMBER and SYNC_REQUIRED to 0 and overwrites GUID on every row of
        // both tables, since neither update has a WHERE clause.
        PreparedStatement stmt = null;
        try {
            stmt = Config.connection.prepareStatement(unsetMediaSync);
            stmt.clearParameters();
            stmt.setInt(1, 0);
            stmt.setInt(2, 0);
            stmt.setString(3, "");
            stmt.executeUpdate();
            // Closed here because the variable is reassigned next. The finally block only closes
            // the statement the variable holds at that point, which is the first one if its update
            // throws.
            stmt.close();
            stmt = Config.connection.prepareStatement(unsetMediaLinkSync);
            stmt.clearParameters();
            stmt.setInt(1, 0);
            stmt.setInt(2, 0);
            stmt.setString(3, "");
            stmt.executeUpdate();
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }
}
