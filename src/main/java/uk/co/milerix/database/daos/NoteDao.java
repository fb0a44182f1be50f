/*
 * Stores notes in the NOTE table through the shared JDBC connection in Config.connection, and
 * keeps an in-memory cache of Note objects keyed by note ID so that repeated lookups can skip the
 * database. Reads by ID or by a linked record's ID consult and fill the cache, while inserts,
 * edits and deletes write to the table and then add, replace or evict the matching cache entries.
 * Each mutating operation has an overload taking requireSyncCheck, which asks the "AppController"
 * held in Config.controllers whether syncing applies. If it does, that overload either sets the
 * note's sync flag or queues a "DELETE" SyncData row through SyncDao before delegating to the
 * plain method. A separate group of methods queues "INSERT" sync rows for existing notes and
 * resets the sync columns across the whole table.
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
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.SyncData;

/**
 * Used as one shared instance obtained from getInstance, so every caller sees the same note cache.
 */
public class NoteDao {

    private static final Logger logger = Logger.getLogger(NoteDao.class.getName());
    /**
     * Cache of notes by ID shared by all methods; it holds the same Note references that are
     * handed to callers, so a caller changing a returned note also changes the cached copy.
     * Entries are added by reads and inserts, replaced by editRecord and removed by the delete
     * methods and clearCache.
     */
    private Map<Integer, Note> notes = new ConcurrentHashMap<>(16, 0.75f, 2);
    /**
     * Set lazily by getInstance under the class lock and never reset afterwards.
     */
    private static NoteDao instance = null;

    //<editor-fold defaultstate="collapsed" desc="Prepared Statements">
    private final static String getAllNotesWithoutCitationLink
            = "SELECT * FROM NOTE WHERE CITATION_ID = 0";
    /**
     * This query and the one above split notes by whether CITATION_ID is zero;
     * saveSyncDataWithCitation and saveSyncDataWithoutCitation each use one of them.
     */
    private final static String getAllCitationNotes
            = "SELECT * FROM NOTE WHERE CITATION_ID != 0";
    /**
     * Selects only notes linked to at least one record: a row whose eight link columns are all 0
     * is left out, while a row with only MEDIA_ID = 5 is included.
     */
    private final static String getNotes
            = "SELECT * FROM NOTE WHERE INDI_ID != 0 OR FAMILY_ID != 0 OR FACT_ID != 0 OR SOURCE_ID != 0 OR CITATION_ID != 0"
      + " OR ADDRESS_ID != 0 OR REPOSITORY_ID != 0 OR MEDIA_ID != 0";
    /**
     * Single-row lookups by primary key or by GUID; getRecordByGuid reads only the first row
     * returned.
     */
    private final static String getNoteById
            = "SELECT * FROM NOTE WHERE ID = ?";
    private final static String getNoteByGuid
            = "SELECT * FROM NOTE WHERE GUID = ?";
    /**
     * One query per link column, each bound with the linked record's ID as its only parameter by
     * the matching getRecordsBy... method.
     */
    private final static String getNotesByIndiId
            = "SELECT * FROM NOTE WHERE INDI_ID = ?";
    private final static String getNotesByFamilyId
            = "SELECT * FROM NOTE WHERE FAMILY_ID = ?";
    private final static String getNotesByFactId
            = "SELECT * FROM NOTE WHERE FACT_ID = ?";
    private final static String getNotesBySourceId
            = "SELECT * FROM NOTE WHERE SOURCE_ID = ?";
    private final static String getNotesByCitationId
            = "SELECT * FROM NOTE WHERE CITATION_ID = ?";
    private final static String getNotesByAddressId
            = "SELECT * FROM NOTE WHERE ADDRESS_ID = ?";
    private final static String getNotesByRepositoryId
            = "SELECT * FROM NOTE WHERE REPOSITORY_ID = ?";
    private final static String getNotesByMediaId
            = "SELECT * FROM NOTE WHERE MEDIA_ID = ?";
    /**
     * One bulk delete per link column; each deleteRecordsBy... method first reads the same rows so
     * it can evict them from the cache before running its delete.
     */
    private final static String deleteNotesByFactId
            = "DELETE FROM NOTE WHERE FACT_ID = ?";
    private final static String deleteNotesByCitationId
            = "DELETE FROM NOTE WHERE CITATION_ID = ?";
    private final static String deleteNotesByAddressId
            = "DELETE FROM NOTE WHERE ADDRESS_ID = ?";
    private final static String deleteNotesByMediaId
            = "DELETE FROM NOTE WHERE MEDIA_ID = ?";
    private final static String deleteNotesByRepositoryId
            = "DELETE FROM NOTE WHERE REPOSITORY_ID = ?";        
    private final static String deleteNotesByIndiId
            = "DELETE FROM NOTE WHERE INDI_ID = ?";
    private final static String deleteNotesByFamilyId
            = "DELETE FROM NOTE WHERE FAMILY_ID = ?";
    private final static String deleteNotesBySourceId
            = "DELETE FROM NOTE WHERE SOURCE_ID = ?";
    /**
     * Deletes a single note by primary key; used by every deleteRecord overload.
     */
    private final static String deleteNote
            = "DELETE FROM NOTE WHERE ID = ?";
    /**
     * Parameter order here is the order saveRecord binds in: the eight link IDs, then TEXT,
     * IS_PRIVATE, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER and GUID at
     * index 16. ID is left out so the database generates it.
     */
    private final static String insertNote
            = "INSERT INTO NOTE ("
            + "INDI_ID, "
            + "FACT_ID, "
            + "FAMILY_ID, "
            + "SOURCE_ID, "
            + "REPOSITORY_ID, "
            + "CITATION_ID, "
            + "ADDRESS_ID, "
            + "MEDIA_ID, "
            + "TEXT, "
            + "IS_PRIVATE, "
            + "CREATED, "
            + "TIMESTAMP, "
            + "DELETED, "
            + "SYNC_REQUIRED, "
            + "UPDATE_SEQUENCE_NUMBER, "
            + "GUID)"
            + "VALUES "
            + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Unlike insertNote, GUID is parameter 13 and the explicit ID is 14, followed by DELETED,
     * SYNC_REQUIRED and UPDATE_SEQUENCE_NUMBER at 15 to 17; saveRecordWithId binds in exactly this
     * order, so the two lists must change together.
     */
    private final static String insertNoteWithId
            = "INSERT INTO NOTE ("
            + "INDI_ID, "
            + "FACT_ID, "
            + "FAMILY_ID, "
            + "SOURCE_ID, "
            + "REPOSITORY_ID, "
            + "CITATION_ID, "
            + "ADDRESS_ID, "
            + "MEDIA_ID, "
            + "TEXT, "
            + "IS_PRIVATE, "
            + "CREATED, "
            + "TIMESTAMP, "
            + "GUID, "
            + "ID, "
            + "DELETED, "
            + "SYNC_REQUIRED, "
            + "UPDATE_SEQUENCE_NUMBER)"
            + "VALUES "
            + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Overwrites every column of one note, including CREATED and GUID, with the ID as the
     * seventeenth parameter in the WHERE clause.
     */
    private final static String updateNote
            = "UPDATE NOTE SET "
            + "INDI_ID = ?, "
            + "FACT_ID = ?, "
            + "FAMILY_ID = ?, "
            + "SOURCE_ID = ?, "
            + "REPOSITORY_ID = ?, "
            + "CITATION_ID = ?, "
            + "ADDRESS_ID = ?, "
            + "MEDIA_ID = ?, "
            + "TEXT = ?, "
            + "IS_PRIVATE = ?, "
            + "CREATED = ?, "
            + "TIMESTAMP = ?, "
            + "GUID = ?, "
            + "DELETED = ?, "
            + "SYNC_REQUIRED = ?, "
            + "UPDATE_SEQUENCE_NUMBER = ? "
            + "WHERE ID = ? ";
    /**
     * Has no WHERE clause, so clearSyncData applies it to every row of NOTE at once.
     */
    private final static String unsetNoteSync
            = "UPDATE NOTE SET "
            + "UPDATE_SEQUENCE_NUMBER = ?, "
            + "SYNC_REQUIRED = ?,"
            + "GUID = ?";
    //</editor-fold>

    public static NoteDao getInstance() {
        // Locks on the class object on each call, so two threads calling at the same time cannot
        // each create an instance.
        synchronized (NoteDao.class) {
            if (instance == null) {
                instance = new NoteDao();
            }
        }
        return instance;
    }
    
    /**
     * Looks a note up by GUID straight from the database and returns null when no row matches. It
     * neither reads nor fills the ID cache, so the object returned can be a different instance
     * from a cached note with the same ID.
     */
    public Note getRecordByGuid(String guid) throws SQLException {
        Note note = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {

            // Each call prepares a fresh statement on the shared connection and closes it in the
            // finally block.
            queryStatement = Config.connection.prepareStatement(getNoteByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();
            // Only the first matching row is read; if several notes share a GUID, the rest are
            // ignored.
            if (result.next()) {
                int id = result.getInt("ID");
                int indiId = result.getInt("INDI_ID");
                int factId = result.getInt("FACT_ID");
                int familyId = result.getInt("FAMILY_ID");
                int sourceId = result.getInt("SOURCE_ID");
                int repositoryId = result.getInt("REPOSITORY_ID");
                int citationId = result.getInt("CITATION_ID");
                int addressId = result.getInt("ADDRESS_ID");
                int mediaId = result.getInt("MEDIA_ID");
                String text = result.getString("TEXT");
                // JDBC getShort and getInt return 0 for SQL NULL, so null flag or number columns
                // arrive as 0 and are then boxed into Short here.
                Short isPrivate = result.getShort("IS_PRIVATE");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                // The constructor takes the eight link IDs plus text, privacy flag and both
                // timestamps; the deleted time, sync flag, sequence number and GUID are set
                // afterwards.
                note = new Note(id, indiId, factId, familyId, sourceId,
                        repositoryId, citationId, addressId, mediaId, text, isPrivate, timestamp, created);
                note.setDeleted(deleted);
                note.setSyncRequired(syncRequired);
                note.setUpdateSequenceNumber(updateSequenceNumber);
                // The GUID passed in is reused rather than read back from the row.
                note.setGuid(guid);

            }
        } catch (SQLException ex) {
            throw ex;
        } finally {

            // The statement is closed before its result set; both closes run whether the query
            // succeeded or threw.
            if (queryStatement != null) {
                queryStatement.close();
            }
            if (result != null) {
                result.close();
            }

        }
        // Null when no row matched the GUID.
        return note;
    }

    /**
     * Returns the cached note for the ID when there is one, without querying; otherwise it loads
     * the row, caches it and returns it, or returns null if no row has that ID.
     */
    public Note getRecordById(int id) throws SQLException {
        // A cache hit returns the same object each time, so all callers of the same ID share one
        // Note.
        if (this.notes.containsKey(id)) {
            return this.notes.get(id);
        }
        Note note = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {

            queryStatement = Config.connection.prepareStatement(getNoteById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            result = queryStatement.executeQuery();
            // At most one row is expected because ID is the key; nothing is cached when the row is
            // missing, so a later call queries again.
            if (result.next()) {
                int indiId = result.getInt("INDI_ID");
                int factId = result.getInt("FACT_ID");
                int familyId = result.getInt("FAMILY_ID");
                int sourceId = result.getInt("SOURCE_ID");
                int repositoryId = result.getInt("REPOSITORY_ID");
                int citationId = result.getInt("CITATION_ID");
                int addressId = result.getInt("ADDRESS_ID");
                int mediaId = result.getInt("MEDIA_ID");
                String text = result.getString("TEXT");
                Short isPrivate = result.getShort("IS_PRIVATE");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                String guid = result.getString("GUID");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                note = new Note(id, indiId, factId, familyId, sourceId,
                        repositoryId, citationId, addressId, mediaId, text, isPrivate, timestamp, created);
                note.setDeleted(deleted);
                note.setSyncRequired(syncRequired);
                note.setUpdateSequenceNumber(updateSequenceNumber);
                note.setGuid(guid);
                // Caching the loaded note lets later reads by ID and the by-link list methods
                // reuse this object instead of building another.
                this.notes.put(id, note);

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
        // Null when neither the cache nor the table held the ID.
        return note;
    }

    /**
     * Returns every note linked to at least one record, in the order the database returns them,
     * reusing cached objects where the ID is already known and caching the rest.
     */
    public List<Note> getRecords() throws SQLException {
        List<Note> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getNotes);
            queryStatement.clearParameters();
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                // Only the ID is read for rows already cached; for those the cached object is used
                // and the rest of the row is not read.
                if (!this.notes.containsKey(id)) {
                    int indiId = results.getInt("INDI_ID");
                    int factId = results.getInt("FACT_ID");
                    int familyId = results.getInt("FAMILY_ID");
                    int sourceId = results.getInt("SOURCE_ID");
                    int repositoryId = results.getInt("REPOSITORY_ID");
                    int citationId = results.getInt("CITATION_ID");
                    int addressId = results.getInt("ADDRESS_ID");
                    int mediaId = results.getInt("MEDIA_ID");
                    String text = results.getString("TEXT");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Note note = new Note(id, indiId, factId, familyId, sourceId,
                        repositoryId, citationId, addressId, mediaId, text, isPrivate, timestamp, created);
                    note.setDeleted(deleted);
                    note.setSyncRequired(syncRequired);
                    note.setUpdateSequenceNumber(updateSequenceNumber);
                    note.setGuid(guid);
                    listEntries.add(note);
                    this.notes.put(id, note);

                } else {
                    // The cached object is returned even if the row's current column values differ
                    // from it, since the cache is not refreshed from the row.
                    listEntries.add(this.notes.get(id));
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
     * Returns the notes whose INDI_ID equals the given value, or an empty list when none match.
     * Newly built notes get link type "i" and are cached, while notes already in the cache are
     * returned as they are, keeping whatever link type they were given before.
     */
    public List<Note> getRecordsByIndiId(int indiId) throws SQLException {
        List<Note> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getNotesByIndiId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, indiId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if (!this.notes.containsKey(id)) {
                    int factId = results.getInt("FACT_ID");
                    int familyId = results.getInt("FAMILY_ID");
                    int sourceId = results.getInt("SOURCE_ID");
                    int repositoryId = results.getInt("REPOSITORY_ID");
                    int citationId = results.getInt("CITATION_ID");
                    int addressId = results.getInt("ADDRESS_ID");
                    int mediaId = results.getInt("MEDIA_ID");
                    String text = results.getString("TEXT");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Note note = new Note(id, indiId, factId, familyId, sourceId,
                        repositoryId, citationId, addressId, mediaId, text, isPrivate, timestamp, created);
                    // The link type is set only on notes built in this call; the else branch below
                    // adds the cached object unchanged.
                    note.setLinkType("i");
                    note.setDeleted(deleted);
                    note.setSyncRequired(syncRequired);
                    note.setUpdateSequenceNumber(updateSequenceNumber);
                    note.setGuid(guid);
                    listEntries.add(note);
                    this.notes.put(id, note);

                } else {
                    // Keeps cached and listed notes the same object, so later edits through either
                    // are seen by both.
                    listEntries.add(this.notes.get(id));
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
     * Same pattern as getRecordsByIndiId, keyed on FAMILY_ID; notes built here get link type
     * "fam".
     */
    public List<Note> getRecordsByFamilyId(int familyId) throws SQLException {
        List<Note> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getNotesByFamilyId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, familyId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if (!this.notes.containsKey(id)) {
                    int factId = results.getInt("FACT_ID");
                    int indiId = results.getInt("INDI_ID");
                    int sourceId = results.getInt("SOURCE_ID");
                    int repositoryId = results.getInt("REPOSITORY_ID");
                    int citationId = results.getInt("CITATION_ID");
                    int addressId = results.getInt("ADDRESS_ID");
                    int mediaId = results.getInt("MEDIA_ID");
                    String text = results.getString("TEXT");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Note note = new Note(id, indiId, factId, familyId, sourceId,
                        repositoryId, citationId, addressId, mediaId, text, isPrivate, timestamp, created);
                    // Only freshly loaded notes receive this link type; cached ones keep theirs.
                    note.setLinkType("fam");
                    note.setDeleted(deleted);
                    note.setSyncRequired(syncRequired);
                    note.setUpdateSequenceNumber(updateSequenceNumber);
                    note.setGuid(guid);
                    listEntries.add(note);
                    this.notes.put(id, note);

                } else {
                    listEntries.add(this.notes.get(id));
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
     * Same pattern keyed on FACT_ID; notes built here get link type "f" and are added to the
     * cache.
     */
    public List<Note> getRecordsByFactId(int factId) throws SQLException {
        List<Note> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getNotesByFactId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, factId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if (!this.notes.containsKey(id)) {
                    int indiId = results.getInt("INDI_ID");
                    int familyId = results.getInt("FAMILY_ID");
                    int sourceId = results.getInt("SOURCE_ID");
                    int repositoryId = results.getInt("REPOSITORY_ID");
                    int citationId = results.getInt("CITATION_ID");
                    int addressId = results.getInt("ADDRESS_ID");
                    int mediaId = results.getInt("MEDIA_ID");
                    String text = results.getString("TEXT");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Note note = new Note(id, indiId, factId, familyId, sourceId,
                        repositoryId, citationId, addressId, mediaId, text, isPrivate, timestamp, created);
                    note.setLinkType("f");
                    note.setDeleted(deleted);
                    note.setSyncRequired(syncRequired);
                    note.setUpdateSequenceNumber(updateSequenceNumber);
                    note.setGuid(guid);
                    listEntries.add(note);
                    this.notes.put(id, note);

                } else {
                    listEntries.add(this.notes.get(id));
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
     * Same pattern keyed on SOURCE_ID; notes built here get link type "s" and are added to the
     * cache.
     */
    public List<Note> getRecordsBySourceId(int sourceId) throws SQLException {
        List<Note> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getNotesBySourceId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, sourceId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if (!this.notes.containsKey(id)) {
                    int indiId = results.getInt("INDI_ID");
                    int familyId = results.getInt("FAMILY_ID");
                    int factId = results.getInt("FACT_ID");
                    int repositoryId = results.getInt("REPOSITORY_ID");
                    int citationId = results.getInt("CITATION_ID");
                    int addressId = results.getInt("ADDRESS_ID");
                    int mediaId = results.getInt("MEDIA_ID");
                    String text = results.getString("TEXT");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Note note = new Note(id, indiId, factId, familyId, sourceId,
                        repositoryId, citationId, addressId, mediaId, text, isPrivate, timestamp, created);
                    note.setLinkType("s");
                    note.setDeleted(deleted);
                    note.setSyncRequired(syncRequired);
                    note.setUpdateSequenceNumber(updateSequenceNumber);
                    note.setGuid(guid);
                    listEntries.add(note);
                    this.notes.put(id, note);

                } else {
                    listEntries.add(this.notes.get(id));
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
     * Same pattern keyed on CITATION_ID; notes built here get link type "c" and are added to the
     * cache.
     */
    public List<Note> getRecordsByCitationId(int citationId) throws SQLException {
        List<Note> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getNotesByCitationId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, citationId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if (!this.notes.containsKey(id)) {
                    int indiId = results.getInt("INDI_ID");
                    int familyId = results.getInt("FAMILY_ID");
                    int factId = results.getInt("FACT_ID");
                    int repositoryId = results.getInt("REPOSITORY_ID");
                    int sourceId = results.getInt("SOURCE_ID");
                    int addressId = results.getInt("ADDRESS_ID");
                    int mediaId = results.getInt("MEDIA_ID");
                    String text = results.getString("TEXT");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Note note = new Note(id, indiId, factId, familyId, sourceId,
                        repositoryId, citationId, addressId, mediaId, text, isPrivate, timestamp, created);
                    note.setLinkType("c");
                    note.setDeleted(deleted);
                    note.setSyncRequired(syncRequired);
                    note.setUpdateSequenceNumber(updateSequenceNumber);
                    note.setGuid(guid);
                    listEntries.add(note);
                    this.notes.put(id, note);

                } else {
                    listEntries.add(this.notes.get(id));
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
     * Same pattern keyed on ADDRESS_ID; notes built here get link type "a" and are added to the
     * cache.
     */
    public List<Note> getRecordsByAddressId(int addressId) throws SQLException {
        List<Note> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getNotesByAddressId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, addressId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if (!this.notes.containsKey(id)) {
                    int indiId = results.getInt("INDI_ID");
                    int familyId = results.getInt("FAMILY_ID");
                    int factId = results.getInt("FACT_ID");
                    int repositoryId = results.getInt("REPOSITORY_ID");
                    int sourceId = results.getInt("SOURCE_ID");
                    int citationId = results.getInt("CITATION_ID");
                    int mediaId = results.getInt("MEDIA_ID");
                    String text = results.getString("TEXT");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Note note = new Note(id, indiId, factId, familyId, sourceId,
                        repositoryId, citationId, addressId, mediaId, text, isPrivate, timestamp, created);
                    note.setLinkType("a");
                    note.setDeleted(deleted);
                    note.setSyncRequired(syncRequired);
                    note.setUpdateSequenceNumber(updateSequenceNumber);
                    note.setGuid(guid);
                    listEntries.add(note);
                    this.notes.put(id, note);
                    
                } else {
                    listEntries.add(this.notes.get(id));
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
     * Same pattern keyed on REPOSITORY_ID; notes built here get link type "r" and are added to the
     * cache.
     */
    public List<Note> getRecordsByRepositoryId(int repositoryId) throws SQLException {
        List<Note> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getNotesByRepositoryId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, repositoryId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if (!this.notes.containsKey(id)) {
                    int indiId = results.getInt("INDI_ID");
                    int familyId = results.getInt("FAMILY_ID");
                    int factId = results.getInt("FACT_ID");
                    int addressId = results.getInt("ADDRESS_ID");
                    int sourceId = results.getInt("SOURCE_ID");
                    int citationId = results.getInt("CITATION_ID");
                    int mediaId = results.getInt("MEDIA_ID");
                    String text = results.getString("TEXT");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Note note = new Note(id, indiId, factId, familyId, sourceId,
                        repositoryId, citationId, addressId, mediaId, text, isPrivate, timestamp, created);
                    note.setLinkType("r");
                    note.setDeleted(deleted);
                    note.setSyncRequired(syncRequired);
                    note.setUpdateSequenceNumber(updateSequenceNumber);
                    note.setGuid(guid);
                    listEntries.add(note);
                    this.notes.put(id, note);
                    
                } else {
                    listEntries.add(this.notes.get(id));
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
     * Same pattern keyed on MEDIA_ID; notes built here get link type "m" and are added to the
     * cache.
     */
    public List<Note> getRecordsByMediaId(int mediaId) throws SQLException {
        List<Note> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getNotesByMediaId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, mediaId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if (!this.notes.containsKey(id)) {
                    int indiId = results.getInt("INDI_ID");
                    int familyId = results.getInt("FAMILY_ID");
                    int factId = results.getInt("FACT_ID");
                    int addressId = results.getInt("ADDRESS_ID");
                    int sourceId = results.getInt("SOURCE_ID");
                    int repositoryId = results.getInt("REPOSITORY_ID");
                    int citationId = results.getInt("CITATION_ID");
                    String text = results.getString("TEXT");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    Note note = new Note(id, indiId, factId, familyId, sourceId,
                        repositoryId, citationId, addressId, mediaId, text, isPrivate, timestamp, created);
                    note.setLinkType("m");
                    note.setDeleted(deleted);
                    note.setSyncRequired(syncRequired);
                    note.setUpdateSequenceNumber(updateSequenceNumber);
                    note.setGuid(guid);
                    listEntries.add(note);
                    this.notes.put(id, note);
       
                } else {
                    listEntries.add(this.notes.get(id));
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
     * Deletes every note whose FACT_ID equals the given value and evicts them from the cache. It
     * returns true whenever the delete statement runs without throwing, including when no rows
     * matched.
     */
    public boolean deleteRecordsByFactId(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            // Reading the matching notes first is what tells us which cache keys to evict; this
            // read also caches any of them not yet cached, and the loop below removes them again.
            List<Note> ns = getRecordsByFactId(id);
            for(Note n : ns) {
                // Eviction happens before the DELETE, so if the DELETE then throws, the rows
                // remain in the table but are simply reloaded on the next read.
                if(this.notes.containsKey(n.getId()))
                    this.notes.remove(n.getId());
            }
            queryStatement = Config.connection.prepareStatement(deleteNotesByFactId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            // The affected row count is not checked, so zero deleted rows still yields true.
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
     * When requireSyncCheck is true and the active tree is linked, queues one "DELETE" SyncData
     * per note on the fact before removing them; otherwise it behaves exactly like
     * deleteRecordsByFactId(int).
     */
    public boolean deleteRecordsByFactId(int id, boolean requireSyncCheck) throws SQLException {
        // With requireSyncCheck false, the controller is never looked up and no sync rows are
        // written.
        if (requireSyncCheck) {
            AppController appController
                    = (AppController) Config.controllers.get("AppController");
            // The sync rows must be written while the notes still exist, since their IDs and GUIDs
            // are read from the table here.
            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                // This read also fills the cache, which the plain overload then evicts again.
                List<Note> notes = getRecordsByFactId(id);
                for (Note note : notes) {
                    SyncData syncData = new SyncData("DELETE", 
                        "NOTE", note.getId(), note.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        // Runs after any sync rows are saved, so a failure while saving them stops the notes from
        // being deleted.
        return deleteRecordsByFactId(id);
    }

    /**
     * Deletes every note whose CITATION_ID equals the given value, evicting them from the cache
     * first; returns true whenever the statement runs without throwing.
     */
    public boolean deleteRecordsByCitationId(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            // The read both finds the cache keys to evict and caches any notes not yet cached,
            // which the loop then removes.
            List<Note> ns = getRecordsByCitationId(id);
            for(Note n : ns) {
                if(this.notes.containsKey(n.getId()))
                    this.notes.remove(n.getId());
            }
            queryStatement = Config.connection.prepareStatement(deleteNotesByCitationId);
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
     * With requireSyncCheck and a linked active tree, records a "DELETE" SyncData for each note on
     * the citation, then delegates to the plain overload.
     */
    public boolean deleteRecordsByCitationId(int id, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController
                    = (AppController) Config.controllers.get("AppController");
            // Sync rows are saved before the delete because afterwards the notes' GUIDs can no
            // longer be read.
            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                List<Note> notes = getRecordsByCitationId(id);
                for (Note note : notes) {
                    SyncData syncData = new SyncData("DELETE", 
                        "NOTE", note.getId(), note.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecordsByCitationId(id);
    }    

    /**
     * Deletes every note whose ADDRESS_ID equals the given value after evicting them from the
     * cache; the result is true whenever no exception is thrown.
     */
    public boolean deleteRecordsByAddressId(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            // Needed only to learn which IDs to drop from the cache before the bulk delete.
            List<Note> ns = getRecordsByAddressId(id);
            for(Note n : ns) {
                if(this.notes.containsKey(n.getId()))
                    this.notes.remove(n.getId());
            }
            queryStatement = Config.connection.prepareStatement(deleteNotesByAddressId);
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
     * With requireSyncCheck and a linked active tree, queues a "DELETE" SyncData per note on the
     * address, then deletes them through the plain overload.
     */
    public boolean deleteRecordsByAddressId(int id, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController
                    = (AppController) Config.controllers.get("AppController");
            // The notes are read while they still exist so their IDs and GUIDs can go into the
            // sync queue.
            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                List<Note> notes = getRecordsByAddressId(id);
                for (Note note : notes) {
                    SyncData syncData = new SyncData("DELETE", 
                        "NOTE", note.getId(), note.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecordsByAddressId(id);
    }

    /**
     * Deletes every note whose REPOSITORY_ID equals the given value after evicting them from the
     * cache; the result is true whenever no exception is thrown.
     */
    public boolean deleteRecordsByRepositoryId(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            // Finds the cached IDs to evict; the read also caches any notes not yet cached, and
            // the loop removes them again.
            List<Note> ns = getRecordsByRepositoryId(id);
            for(Note n : ns) {
                if(this.notes.containsKey(n.getId()))
                    this.notes.remove(n.getId());
            }
            queryStatement = Config.connection.prepareStatement(deleteNotesByRepositoryId);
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
     * With requireSyncCheck and a linked active tree, queues a "DELETE" SyncData per note on the
     * repository before delegating to the plain delete.
     */
    public boolean deleteRecordsByRepositoryId(int id, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController
                    = (AppController) Config.controllers.get("AppController");
            // Sync rows must be saved before the delete, while the notes can still be read.
            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                List<Note> notes = getRecordsByRepositoryId(id);
                for (Note note : notes) {
                    SyncData syncData = new SyncData("DELETE", 
                        "NOTE", note.getId(), note.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecordsByRepositoryId(id);
    }   
    
    /**
     * Deletes every note whose INDI_ID equals the given value after evicting them from the cache;
     * the result is true whenever no exception is thrown.
     */
    public boolean deleteRecordsByIndiId(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            // The read supplies the IDs to drop from the cache before the bulk delete removes the
            // rows.
            List<Note> ns = getRecordsByIndiId(id);
            for(Note n : ns) {
                if(this.notes.containsKey(n.getId()))
                    this.notes.remove(n.getId());
            }
            queryStatement = Config.connection.prepareStatement(deleteNotesByIndiId);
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
     * With requireSyncCheck and a linked active tree, queues a "DELETE" SyncData per note on the
     * individual, then removes them through the plain overload.
     */
    public boolean deleteRecordsByIndiId(int id, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController
                    = (AppController) Config.controllers.get("AppController");
            // The notes are read before deleting so their GUIDs are still available for the sync
            // rows.
            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                List<Note> notes = getRecordsByIndiId(id);
                for (Note note : notes) {
                    SyncData syncData = new SyncData("DELETE", 
                        "NOTE", note.getId(), note.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecordsByIndiId(id);
    }    

    /**
     * Deletes every note whose FAMILY_ID equals the given value after evicting them from the
     * cache; the result is true whenever no exception is thrown.
     */
    public boolean deleteRecordsByFamilyId(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            // The read supplies the cache keys to evict; it may also cache notes that the loop
            // immediately removes.
            List<Note> ns = getRecordsByFamilyId(id);
            for(Note n : ns) {
                if(this.notes.containsKey(n.getId()))
                    this.notes.remove(n.getId());
            }
            queryStatement = Config.connection.prepareStatement(deleteNotesByFamilyId);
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
     * With requireSyncCheck and a linked active tree, queues a "DELETE" SyncData per note on the
     * family before delegating to the plain delete.
     */
    public boolean deleteRecordsByFamilyId(int id, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController
                    = (AppController) Config.controllers.get("AppController");
            // Must run before the delete, while the notes' IDs and GUIDs can still be read.
            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                List<Note> notes = getRecordsByFamilyId(id);
                for (Note note : notes) {
                    SyncData syncData = new SyncData("DELETE", 
                        "NOTE", note.getId(), note.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecordsByFamilyId(id);
    }    

    /**
     * Deletes every note whose SOURCE_ID equals the given value after evicting them from the
     * cache; the result is true whenever no exception is thrown.
     */
    public boolean deleteRecordsBySourceId(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            // The read supplies the IDs to evict from the cache before the bulk delete.
            List<Note> ns = getRecordsBySourceId(id);
            for(Note n : ns) {
                if(this.notes.containsKey(n.getId()))
                    this.notes.remove(n.getId());
            }
            queryStatement = Config.connection.prepareStatement(deleteNotesBySourceId);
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
     * With requireSyncCheck and a linked active tree, queues a "DELETE" SyncData per note on the
     * source, then deletes them through the plain overload.
     */
    public boolean deleteRecordsBySourceId(int id, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController
                    = (AppController) Config.controllers.get("AppController");
            // Sync rows are saved first so the deleted notes can still be identified by GUID.
            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                List<Note> notes = getRecordsBySourceId(id);
                for (Note note : notes) {
                    SyncData syncData = new SyncData("DELETE", 
                        "NOTE", note.getId(), note.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecordsBySourceId(id);
    }    
    
    /**
     * Deletes every note whose MEDIA_ID equals the given value after evicting them from the cache;
     * the result is true whenever no exception is thrown.
     */
    public boolean deleteRecordsByMediaId(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            // The read supplies the IDs to evict; notes it newly caches are removed again by the
            // loop.
            List<Note> ns = getRecordsByMediaId(id);
            for(Note n : ns) {
                if(this.notes.containsKey(n.getId()))
                    this.notes.remove(n.getId());
            }
            queryStatement = Config.connection.prepareStatement(deleteNotesByMediaId);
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
     * With requireSyncCheck and a linked active tree, queues a "DELETE" SyncData per note on the
     * media record before delegating to the plain delete.
     */
    public boolean deleteRecordsByMediaId(int id, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController
                    = (AppController) Config.controllers.get("AppController");
            // The notes are read before the delete so their IDs and GUIDs are available for the
            // sync queue.
            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                List<Note> notes = getRecordsByMediaId(id);
                for (Note note : notes) {
                    SyncData syncData = new SyncData("DELETE", 
                        "NOTE", note.getId(), note.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecordsByMediaId(id);
    }    

    
    /**
     * Inserts the note with a database-generated ID, writes that ID back into the note and caches
     * it, then returns the ID. It returns -1 if the driver reports no generated key, and in that
     * case the note is not cached.
     */
    public int saveRecord(Note note) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            // One instant is shared, so a new note with both times unset gets identical TIMESTAMP
            // and CREATED values; values already set are kept.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if(note.getTimestamp() == null)
                note.setTimestamp(now);
            if(note.getCreated() == null)
                note.setCreated(now);
            // A missing deleted time is stored as Timestamp(0), the epoch instant, so the column
            // is written with a value rather than null; the note object itself is changed too.
            if(note.getDeleted() == null)
                note.setDeleted(new Timestamp(0));
            // RETURN_GENERATED_KEYS is required for getGeneratedKeys below to return the new ID.
            queryStatement = Config.connection.prepareStatement(insertNote, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, note.getIndiId());
            queryStatement.setInt(2, note.getFactId());
            queryStatement.setInt(3, note.getFamilyId());
            queryStatement.setInt(4, note.getSourceId());
            queryStatement.setInt(5, note.getRepositoryId());
            queryStatement.setInt(6, note.getCitationId());
            queryStatement.setInt(7, note.getAddressId());
            queryStatement.setInt(8, note.getMediaId());
            queryStatement.setString(9, note.getText());
            queryStatement.setShort(10, note.getPrivate());
            queryStatement.setTimestamp(11, note.getCreated());
            queryStatement.setTimestamp(12, note.getTimestamp());
            queryStatement.setTimestamp(13, note.getDeleted());
            queryStatement.setShort(14, note.getSyncRequired());
            queryStatement.setInt(15, note.getUpdateSequenceNumber());
            queryStatement.setString(16, note.getGuid());
            queryStatement.executeUpdate();
            // Only the first generated key column is read and taken as the note's ID.
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
                note.setId(id);
                this.notes.put(id, note);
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
        // Either the generated ID or -1.
        return id;
    }

    /**
     * With requireSyncCheck, copies the controller's isSyncRequired value into the note's sync
     * flag before inserting, overriding whatever the caller had set; without it, the note's own
     * flag is stored.
     */
    public int saveRecord(Note note, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController
                    = (AppController) Config.controllers.get("AppController");
            // The controller is looked up by the name "AppController" in Config.controllers, and
            // the cast assumes the entry is an AppController.
            note.setSyncRequired(appController.isSyncRequired());
        }
        return saveRecord(note);
    }

    /**
     * Inserts the note under the ID it already carries instead of a generated one, caches it under
     * that ID and returns that ID. The same defaults as saveRecord fill a missing timestamp,
     * created time or deleted time.
     */
    public int saveRecordWithId(Note note) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (note.getTimestamp() == null) {
                note.setTimestamp(now);
            }
            if(note.getCreated() == null)
                note.setCreated(now);
            if(note.getDeleted() == null)
                note.setDeleted(new Timestamp(0));
            // No generated keys are requested here, because the ID is supplied as a parameter.
            queryStatement = Config.connection.prepareStatement(insertNoteWithId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, note.getIndiId());
            queryStatement.setInt(2, note.getFactId());
            queryStatement.setInt(3, note.getFamilyId());
            queryStatement.setInt(4, note.getSourceId());
            queryStatement.setInt(5, note.getRepositoryId());
            queryStatement.setInt(6, note.getCitationId());
            queryStatement.setInt(7, note.getAddressId());
            queryStatement.setInt(8, note.getMediaId());
            queryStatement.setString(9, note.getText());
            queryStatement.setShort(10, note.getPrivate());
            queryStatement.setTimestamp(11, note.getCreated());
            queryStatement.setTimestamp(12, note.getTimestamp());
            // GUID and ID sit at positions 13 and 14 here, matching the column list of
            // insertNoteWithId rather than that of insertNote.
            queryStatement.setString(13, note.getGuid());
            queryStatement.setInt(14, note.getId());
            queryStatement.setTimestamp(15, note.getDeleted());
            queryStatement.setShort(16, note.getSyncRequired());
            queryStatement.setInt(17, note.getUpdateSequenceNumber());
            queryStatement.executeUpdate();
            // The returned value is the caller's ID, since no key is read back from the driver.
            id = note.getId();
            this.notes.put(id, note);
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
     * Overwrites every column of the row whose ID matches the note, then replaces the cached entry
     * if one exists. It returns true whenever the update runs without throwing, even if no row had
     * that ID.
     */
    public boolean editRecord(Note note) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {

            // Mirrors the insert defaults so the deleted column is written as the epoch instant
            // rather than null; unlike the inserts, TIMESTAMP and CREATED are written exactly as
            // the caller left them, null included.
            if(note.getDeleted() == null)
                note.setDeleted(new Timestamp(0));
            stmt = Config.connection.prepareStatement(updateNote);
            stmt.clearParameters();
            stmt.setInt(1, note.getIndiId());
            stmt.setInt(2, note.getFactId());
            stmt.setInt(3, note.getFamilyId());
            stmt.setInt(4, note.getSourceId());
            stmt.setInt(5, note.getRepositoryId());
            stmt.setInt(6, note.getCitationId());
            stmt.setInt(7, note.getAddressId());
            stmt.setInt(8, note.getMediaId());
            stmt.setString(9, note.getText());
            stmt.setShort(10, note.getPrivate());
            stmt.setTimestamp(11, note.getCreated());
            stmt.setTimestamp(12, note.getTimestamp());
            stmt.setString(13, note.getGuid());
            stmt.setTimestamp(14, note.getDeleted());
            stmt.setShort(15, note.getSyncRequired());
            stmt.setInt(16, note.getUpdateSequenceNumber());
            stmt.setInt(17, note.getId());
            stmt.executeUpdate();
            isUpdated = true;
            // Only a note that is already cached is replaced; editing a note that is not cached
            // leaves the cache unchanged rather than adding it.
            if (this.notes.containsKey(note.getId())) {
                this.notes.remove(note.getId());
                this.notes.put(note.getId(), note);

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
     * With requireSyncCheck, sets the note's sync flag from the controller's isSyncRequired before
     * updating; the flag is then written to SYNC_REQUIRED by the plain editRecord.
     */
    public boolean editRecord(Note note, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController
                    = (AppController) Config.controllers.get("AppController");
            note.setSyncRequired(appController.isSyncRequired());
        }
        return editRecord(note);
    }

    /**
     * Deletes by the note's ID only; no sync rows are queued.
     */
    public boolean deleteRecord(Note note) throws SQLException {
        return deleteRecord(note.getId());
    }

    /**
     * When requireSyncCheck is true, the active tree is linked and the note is not null, queues a
     * "DELETE" SyncData with the note's ID and GUID, then deletes the row by ID.
     */
    public boolean deleteRecord(Note note, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController
                    = (AppController) Config.controllers.get("AppController");
            // The GUID comes from the passed object, not from the table, so no extra read happens
            // here.
            if (appController.isActiveTreeLinked()) {
                if (note != null) {
                    SyncData syncData = new SyncData("DELETE", 
                        "NOTE", note.getId(), note.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }  
        }
        return deleteRecord(note.getId());
    }

    /**
     * Deletes the note row with this ID and evicts it from the cache; returns true whenever the
     * statement runs without throwing, including when no row had the ID.
     */
    public boolean deleteRecord(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteNote);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            isDeleted = true;
            // Eviction comes after the delete succeeds, so if the delete throws, the cached note
            // stays.
            this.notes.remove(id);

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
     * Like deleteRecord(Note, boolean), but it first loads the note by ID to obtain its GUID. When
     * no such note exists, no sync row is written and the delete still runs.
     */
    public boolean deleteRecord(int id, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController
                    = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {    
                // Goes through the cache, so a cached note's GUID is used even if the row changed
                // since it was cached; a miss also caches the note, which deleteRecord(int) then
                // evicts.
                Note note = getRecordById(id);
                if (note != null) {
                    SyncData syncData = new SyncData("DELETE", 
                        "NOTE", id, note.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecord(id);
    }    

    /**
     * Drops every cached note so the next reads go back to the table; rows in the database are not
     * touched.
     */
    public void clearCache() {
        notes.clear();
    }

    /**
     * Queues an "INSERT" SyncData, with ID and GUID, for each note whose CITATION_ID is 0, and
     * returns true once every row has been queued. An exception from any save ends the loop and
     * propagates, leaving earlier rows already queued.
     */
    public boolean saveSyncDataWithoutCitation() throws SQLException {
        Statement queryStatement = null;
        ResultSet results = null;
        boolean saved = false;
        try {
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getAllNotesWithoutCitationLink);
            while (results.next()) {
                int id = results.getInt("ID");
                String guid = results.getString("GUID");
                SyncData syncData = new SyncData("INSERT", 
                    "NOTE", id, guid);
                // Each row is saved through SyncDao as it is read, while this result set is still
                // open.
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
     * Queues an "INSERT" SyncData for each note whose CITATION_ID is not 0; together with
     * saveSyncDataWithoutCitation, this covers notes on both sides of that split.
     */
    public boolean saveSyncDataWithCitation() throws SQLException {
        Statement queryStatement = null;
        ResultSet results = null;
        boolean saved = false;
        try {
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getAllCitationNotes);
            while (results.next()) {
                int id = results.getInt("ID");
                String guid = results.getString("GUID");
                SyncData syncData = new SyncData("INSERT", 
                    "NOTE", id, guid);
                // Saved row by row as in saveSyncDataWithoutCitation; an exception ends the loop
                // and propagates, with earlier rows already queued.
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
     * Resets UPDATE_SEQUENCE_NUMBER and SYNC_REQUIRED to 0 and GUID to an empty string on every
     * note in the table at once. Cached Note objects are not updated, so they keep their old
     * values until the cache is cleared.
     */
    public void clearSyncData() throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = Config.connection.prepareStatement(unsetNoteSync);
            stmt.clearParameters();
            // Parameters 1 to 3 follow the SET order of unsetNoteSync: sequence number, sync flag,
            // then GUID.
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
