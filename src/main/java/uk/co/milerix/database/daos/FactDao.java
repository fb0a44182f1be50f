/*
 * Stores and loads FACT table rows over the shared JDBC connection in Config, through a lazily
 * created singleton that caches Fact objects by row id. Writers bind every column of a Fact and
 * fill unset created, timestamp and deleted values, and some first normalise the date string with
 * the DateHandler singleton. Readers map each row to a Fact, add formatted date parts when the
 * recognised flag is 1, attach its FactType from FactTypeDao and reuse any cached object with the
 * same id. Overloads taking requireSyncCheck consult the AppController first: saves and edits copy
 * its sync flag, and deletes queue SyncData through SyncDao before the rows go.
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
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.SyncData;
import uk.co.milerix.utils.DateHandler;

/**
 * Data Access Object for facts.
 */
public class FactDao {

    private final static Logger logger = Logger.getLogger(FactDao.class.getName());
    /**
     * Cache of Fact objects keyed by ID, shared by every caller of the singleton. Read methods
     * hand out these same instances, so a change made to a returned Fact is seen by later reads
     * without a database round trip. The constructor arguments are initial capacity 16, load
     * factor 0.75 and concurrency level 2.
     */
    private Map<Integer, Fact> facts = new ConcurrentHashMap<>(16, .75f, 2);
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static FactDao instance = null;
    /**
     * Insert without ID, so the database assigns the key. Parameter positions 1 to 16 follow this
     * column list exactly, and saveRecord and saveRecordWithoutParsingDate bind in that order.
     */
    private static final String insertFact = "INSERT INTO FACT (INDI_ID, FAMILY_ID, FACT_TYPE_ID, CUSTOM_TYPE, STRING_DATE, RECOGNISED_DATE, PLACE, CAUSE, DETAILS, IS_PRIVATE, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, GUID)VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Insert with a caller-supplied ID. After TIMESTAMP its column order differs from insertFact
     * (GUID, ID, then DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER), so saveRecordWithId binds
     * GUID at 13 and ID at 14.
     */
    private static final String insertFactWithId = "INSERT INTO FACT (INDI_ID, FAMILY_ID, FACT_TYPE_ID, CUSTOM_TYPE, STRING_DATE, RECOGNISED_DATE, PLACE, CAUSE, DETAILS, IS_PRIVATE, CREATED, TIMESTAMP, GUID, ID, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER)VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * Renames a place on every row whose PLACE matches exactly, and sets the sync flag and
     * timestamp on the same rows.
     */
    private static final String updateFactPlace = "UPDATE FACT SET PLACE = ?, SYNC_REQUIRED = ?, TIMESTAMP = ? WHERE PLACE = ?";
    /**
     * Full-row update. The 17th parameter is the ID in the WHERE clause, and GUID comes before
     * DELETED here, unlike in insertFact.
     */
    private static final String updateFact = "UPDATE FACT SET INDI_ID = ?, FAMILY_ID = ?, FACT_TYPE_ID = ?, CUSTOM_TYPE = ?, STRING_DATE = ?, RECOGNISED_DATE = ?, PLACE = ?, CAUSE = ?, DETAILS = ?, IS_PRIVATE = ?, CREATED = ?, TIMESTAMP = ?,GUID = ?, DELETED = ?, SYNC_REQUIRED = ?, UPDATE_SEQUENCE_NUMBER = ? WHERE ID = ? ";
    private static final String getFactsByIndiId = "SELECT * FROM FACT WHERE INDI_ID = ? ";
    /**
     * This statement and the next two use the same FACT_TYPE_ID filter. A change to the type ids
     * must be made in all three, or getBDRecordCount stops matching what getBDRecords returns.
     */
    private static final String getBirthAndDeathFactsByIndiId = "SELECT * FROM FACT WHERE INDI_ID = ? AND (FACT_TYPE_ID = 7 OR FACT_TYPE_ID = 15)";
    /**
     * The two-argument LIMIT form takes an offset and then a row count: the first parameter skips
     * that many rows and the second caps how many come back. Rows with INDI_ID 0 are excluded.
     */
    private static final String getBirthAndDeathFacts = "SELECT * FROM FACT WHERE INDI_ID != 0 AND (FACT_TYPE_ID = 7 OR FACT_TYPE_ID = 15) LIMIT ?, ?";
    /**
     * Counts the same rows that getBDRecords pages through, so callers can work out how many pages
     * exist.
     */
    private static final String countBirthAndDeath = "SELECT count(ID) AS FACT_COUNT FROM FACT WHERE INDI_ID != 0 AND (FACT_TYPE_ID = 7 OR FACT_TYPE_ID = 15)";
    private static final String getFactsByFamilyId = "SELECT * FROM FACT WHERE FAMILY_ID = ?";
    private static final String getFactsWithPlace = "SELECT * FROM FACT WHERE PLACE != ?";
    /**
     * Distinct place names in alphabetical order, skipping rows whose PLACE equals the bound
     * value.
     */
    private static final String getAllPlaces = "SELECT distinct(PLACE) as PLACE FROM FACT WHERE PLACE != ? GROUP BY PLACE ORDER BY PLACE";
    private static final String getFactsByPlaceName = "SELECT * FROM FACT WHERE PLACE = ?";
    private static final String getAllFacts = "SELECT * FROM FACT";
    private static final String getFactById = "SELECT * FROM FACT WHERE ID = ?";
    private static final String getFactByGuid = "SELECT * FROM FACT WHERE GUID = ?";
    private static final String deleteFact = "DELETE FROM FACT WHERE ID = ?";
    private static final String deleteFactsByIndiId = "DELETE FROM FACT WHERE INDI_ID = ?";
    private static final String deleteFactsByFamilyId = "DELETE FROM FACT WHERE FAMILY_ID = ?";
    /**
     * There is no WHERE clause, so clearSyncData resets these three columns on every row of FACT.
     */
    private static final String unsetFactSync = "UPDATE FACT SET UPDATE_SEQUENCE_NUMBER = ?, SYNC_REQUIRED = ?,GUID = ?";

    /**
     * Synchronizing on the class object makes the null check and the creation atomic, so
     * concurrent first calls still end with one instance. Every call takes the lock, not only the
     * first.
     */
    public static FactDao getInstance() {
        synchronized (FactDao.class) {
            if (instance == null) {
                instance = new FactDao();
            }
        }
        return instance;
    }
    /**
     * Save new fact Save fact into the database then set the id on the fact
     * object
     *
     * @param fact
     * @return
     * @throws java.sql.SQLException
     */
    public int saveRecord(Fact fact) throws SQLException {

        // Inserts the fact as a new row and returns the database-generated ID, or -1 when the
        // driver returns no key; the ID is also written back onto the fact. Unlike the other save
        // methods it neither caches the fact nor attaches a FactType, so a later getRecordById
        // builds a separate object from the row.
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        
        // The date string is parsed first and replaced with DateHandler's normalised form,
        // together with its recognised flag, so the stored STRING_DATE and RECOGNISED_DATE come
        // from the same parse. The two getters take no argument, so they must stay directly after
        // the parse call.
        DateHandler.getInstance().parse(fact.getStringDate());
        fact.setStringDate(DateHandler.getInstance().getFactDate());
        fact.setRecognisedDate(DateHandler.getInstance().getIsRecognised());
        
        try {
            // One timestamp serves both defaults, so a brand-new fact gets identical created and
            // modified times. Values already set on the fact are kept.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (fact.getTimestamp() == null) {
                fact.setTimestamp(now);
            }
            if (fact.getCreated() == null) {
                fact.setCreated(now);
            }
            // An unset deleted time is stored as Timestamp 0 (the epoch) rather than null, so the
            // DELETED column gets a value on every insert.
            if (fact.getDeleted() == null) {
                fact.setDeleted(new Timestamp(0));
            }
            // RETURN_GENERATED_KEYS is what lets getGeneratedKeys below yield the auto-assigned
            // ID.
            queryStatement = Config.connection.prepareStatement(insertFact, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, fact.getIndiId());
            queryStatement.setInt(2, fact.getFamilyId());
            queryStatement.setInt(3, fact.getFactTypeId());
            queryStatement.setString(4, fact.getCustomType());
            queryStatement.setString(5, fact.getStringDate());
            queryStatement.setShort(6, fact.getRecognisedDate());
            queryStatement.setString(7, fact.getPlace());
            queryStatement.setString(8, fact.getCause());
            queryStatement.setString(9, fact.getDetails());
            queryStatement.setShort(10, fact.getPrivate());
            queryStatement.setTimestamp(11, fact.getCreated());
            queryStatement.setTimestamp(12, fact.getTimestamp());
            queryStatement.setTimestamp(13, fact.getDeleted());
            queryStatement.setShort(14, fact.getSyncRequired());
            queryStatement.setInt(15, fact.getUpdateSequenceNumber());
            queryStatement.setString(16, fact.getGuid());

            // The update count is not checked. Whether a new ID is returned depends only on
            // whether a generated key comes back.
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
                fact.setId(id);
            }

        } catch (SQLException ex) {
            // The catch only rethrows, so callers receive the original SQLException while the
            // finally block still closes the statement.
            throw ex;
        } finally {
            // Under JDBC, closing the statement also closes the result set it produced, so the
            // later close on results is a no-op.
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
     * Save new fact Save fact into the database then set the id on the fact
     * object
     *
     * @param fact
     * @param requireSyncCheck
     * @return
     * @throws SQLException
     */
    public int saveRecord(Fact fact, boolean requireSyncCheck) throws SQLException {

        // When requireSyncCheck is true, the fact's sync flag is overwritten with the
        // AppController's current isSyncRequired value before delegating. With false, the flag
        // already on the fact is stored as is. The controller is fetched from Config.controllers
        // under the key AppController and cast, so it must be registered there.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            fact.setSyncRequired(appController.isSyncRequired());
        }
        return saveRecord(fact);
    }
    
    /**
     * Inserts the fact with its date string stored unchanged and caches it, then resolves a custom
     * type. A non-empty custom type is looked up by name in FactTypeDao and saved as a new
     * FactType when the lookup returns null. The resulting type ID is then written back with a
     * second UPDATE. For example, an unmatched custom type saved as FactType 42 leaves the row
     * with FACT_TYPE_ID 42. If that save returns -1, the original type ID stays, but the row is
     * still rewritten.
     */
    public int saveRecordWithoutParsingDate(Fact fact) throws SQLException {

        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (fact.getTimestamp() == null) {
                fact.setTimestamp(now);
            }
            if (fact.getCreated() == null) {
                fact.setCreated(now);
            }
            if (fact.getDeleted() == null) {
                fact.setDeleted(new Timestamp(0));
            }
            queryStatement = Config.connection.prepareStatement(insertFact, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, fact.getIndiId());
            queryStatement.setInt(2, fact.getFamilyId());
            queryStatement.setInt(3, fact.getFactTypeId());
            queryStatement.setString(4, fact.getCustomType());
            queryStatement.setString(5, fact.getStringDate());
            queryStatement.setShort(6, fact.getRecognisedDate());
            queryStatement.setString(7, fact.getPlace());
            queryStatement.setString(8, fact.getCause());
            queryStatement.setString(9, fact.getDetails());
            queryStatement.setShort(10, fact.getPrivate());
            queryStatement.setTimestamp(11, fact.getCreated());
            queryStatement.setTimestamp(12, fact.getTimestamp());
            queryStatement.setTimestamp(13, fact.getDeleted());
            queryStatement.setShort(14, fact.getSyncRequired());
            queryStatement.setInt(15, fact.getUpdateSequenceNumber());
            queryStatement.setString(16, fact.getGuid());

            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
                fact.setId(id);
                // Only this insert path and saveRecordWithId put a new fact in the cache. Because
                // the fact is cached here, the later editRecordWithoutParsingDate call finds it
                // cached and re-puts the same object.
                facts.put(id, fact);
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
        // Type resolution runs only after a successful insert, because the follow-up update needs
        // the new ID in its WHERE clause.
        if (id != -1) {
            FactTypeDao factTypeDao = FactTypeDao.getInstance();
            // getCustomType must not be null here, since isEmpty is called on it directly. An
            // empty custom type skips both the lookup and the extra update.
            if (!fact.getCustomType().isEmpty()) {
                FactType factType = new FactType(fact.getCustomType());
                // A found type's ID is reused. A new FactType is saved only when this lookup
                // returns null.
                FactType factTypeFound = factTypeDao.getDetailsByFactType(fact.getCustomType());
                if (factTypeFound == null) {
                    int factTypeId = factTypeDao.saveRecord(factType);
                    if (factTypeId != -1) {
                        fact.setFactTypeId(factTypeId);
                    }
                } else {
                    fact.setFactTypeId(factTypeFound.getId());
                }
                // The row was inserted with the old FACT_TYPE_ID, so this second write stores the
                // resolved one. It leaves TIMESTAMP as set on the fact, because the no-parse edit
                // does not refresh it.
                editRecordWithoutParsingDate(fact);
            }
            // The FactType object is attached whether or not a custom type was present, using the
            // final type ID.
            fact.setFactType(factTypeDao.getRecordById(fact.getFactTypeId()));
        }
        // Display fields are filled only for a recognised date (flag 1), and this method never
        // calls parse. The year, month and day getters take no argument, so they are read right
        // after getFormattedDate for this fact's string.
        if(fact.getRecognisedDate()==1){
            fact.setFormattedDate(DateHandler.getInstance().getFormattedDate(fact.getStringDate()));
            fact.setYear(DateHandler.getInstance().getYear());
            fact.setMonth(DateHandler.getInstance().getMonth());
            fact.setDay(DateHandler.getInstance().getDay());
        }
        return id;
    }

    /**
     * Save new fact Saves an un-editable key field: Requires GUID and ID
     *
     * @param fact
     * @return
     * @throws java.sql.SQLException
     */
    public int saveRecordWithId(Fact fact) throws SQLException {

        // Inserts using the fact's own ID and GUID instead of a generated key, so the caller must
        // supply an ID not already in the table. The return value is fact.getId() once the insert
        // succeeds. The fact is cached and given its FactType, but its date string is stored as is
        // and no formatted date fields are set.
        int id = -1;
        PreparedStatement queryStatement = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (fact.getTimestamp() == null) {
                fact.setTimestamp(now);
            }
            if (fact.getCreated() == null) {
                fact.setCreated(now);
            }
            if (fact.getDeleted() == null) {
                fact.setDeleted(new Timestamp(0));
            }
            // No generated keys are requested, because the ID is bound explicitly as parameter 14.
            queryStatement = Config.connection.prepareStatement(insertFactWithId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, fact.getIndiId());
            queryStatement.setInt(2, fact.getFamilyId());
            queryStatement.setInt(3, fact.getFactTypeId());
            queryStatement.setString(4, fact.getCustomType());
            queryStatement.setString(5, fact.getStringDate());
            queryStatement.setShort(6, fact.getRecognisedDate());
            queryStatement.setString(7, fact.getPlace());
            queryStatement.setString(8, fact.getCause());
            queryStatement.setString(9, fact.getDetails());
            queryStatement.setShort(10, fact.getPrivate());
            queryStatement.setTimestamp(11, fact.getCreated());
            queryStatement.setTimestamp(12, fact.getTimestamp());
            // Parameters 13 to 17 follow insertFactWithId's column order, which differs from
            // insertFact. Reordering either the SQL or these binds on its own would put values in
            // the wrong columns.
            queryStatement.setString(13, fact.getGuid());
            queryStatement.setInt(14, fact.getId());
            queryStatement.setTimestamp(15, fact.getDeleted());
            queryStatement.setShort(16, fact.getSyncRequired());
            queryStatement.setInt(17, fact.getUpdateSequenceNumber());

            queryStatement.executeUpdate();

            id = fact.getId();
            facts.put(id, fact);
            fact.setFactType(FactTypeDao.getInstance().getRecordById(fact.getFactTypeId()));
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
     * edit existing fact
     *
     * @param fact
     * @return
     * @throws java.sql.SQLException
     */
    public boolean editRecord(Fact fact) throws SQLException {
        // Rewrites every column of the row with the fact's ID. Before writing, it normalises the
        // date string and recomputes the formatted date, year, month, day and FactType on the
        // object. It returns true whenever executeUpdate completes, even if no row has that ID;
        // failures surface as SQLException rather than false.
        boolean isUpdated = false;
        
        // The parse must come first: its normalised date and recognised flag are what get stored,
        // and getFormattedDate is then called on the normalised string. Unlike the read paths, the
        // formatted fields are set here even when the date is not recognised.
        DateHandler.getInstance().parse(fact.getStringDate());
        fact.setStringDate(DateHandler.getInstance().getFactDate());
        fact.setRecognisedDate(DateHandler.getInstance().getIsRecognised());
        fact.setFormattedDate(DateHandler.getInstance().getFormattedDate(fact.getStringDate()));
        fact.setYear(DateHandler.getInstance().getYear());
        fact.setMonth(DateHandler.getInstance().getMonth());
        fact.setDay(DateHandler.getInstance().getDay());
        FactTypeDao factTypeDao = FactTypeDao.getInstance();
        // The FactType is attached before the update, so the object shows the new type even if the
        // write then throws.
        fact.setFactType(factTypeDao.getRecordById(fact.getFactTypeId()));
        
        PreparedStatement stmt = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            // The modified time is always replaced with now, overwriting any value the caller set.
            // The created time is written back as it stands on the fact.
            fact.setTimestamp(now);
            if (fact.getDeleted() == null) {
                fact.setDeleted(new Timestamp(0));
            }
            stmt = Config.connection.prepareStatement(updateFact);
            stmt.clearParameters();
            stmt.setInt(1, fact.getIndiId());
            stmt.setInt(2, fact.getFamilyId());
            stmt.setInt(3, fact.getFactTypeId());
            stmt.setString(4, fact.getCustomType());
            stmt.setString(5, fact.getStringDate());
            stmt.setShort(6, fact.getRecognisedDate());
            stmt.setString(7, fact.getPlace());
            stmt.setString(8, fact.getCause());
            stmt.setString(9, fact.getDetails());
            stmt.setShort(10, fact.getPrivate());
            stmt.setTimestamp(11, fact.getCreated());
            stmt.setTimestamp(12, fact.getTimestamp());
            stmt.setString(13, fact.getGuid());
            stmt.setTimestamp(14, fact.getDeleted());
            stmt.setShort(15, fact.getSyncRequired());
            stmt.setInt(16, fact.getUpdateSequenceNumber());
            // ID is bound last because it fills the WHERE clause of updateFact.
            stmt.setInt(17, fact.getId());
            stmt.executeUpdate();
            isUpdated = true;
            // The cache entry is swapped only if the ID was already cached. An uncached fact stays
            // out of the cache, so a later getRecordById builds a new object from the row.
            if (facts.containsKey(fact.getId())) {
                facts.remove(fact.getId());
                facts.put(fact.getId(), fact);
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
     * edit existing fact
     *
     * @param fact
     * @param requireSyncCheck
     * @return
     * @throws SQLException
     */
    public boolean editRecord(Fact fact, boolean requireSyncCheck) throws SQLException {

        // Same sync-flag rule as the two-argument saveRecord: true takes the flag from
        // AppController, false keeps the fact's own flag, and then the parsing edit runs.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            fact.setSyncRequired(appController.isSyncRequired());
        }
        return editRecord(fact);
    }
    /**
     * edit existing fact
     *
     * @param fact
     * @param requireSyncCheck
     * @return
     * @throws SQLException
     */
    public boolean editRecordWithoutParsingDate(Fact fact, boolean requireSyncCheck) throws SQLException {

        // Copies the AppController sync flag when asked, then performs the update without date
        // parsing or a timestamp refresh.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            fact.setSyncRequired(appController.isSyncRequired());
        }
        return editRecordWithoutParsingDate(fact);
    }

    /**
     * edit existing fact
     *
     * @param fact
     * @return
     * @throws java.sql.SQLException
     */
    public boolean editRecordWithoutParsingDate(Fact fact) throws SQLException {
        // Writes the fact's fields exactly as they are, with no date normalisation, and keeps its
        // existing TIMESTAMP. saveRecordWithoutParsingDate calls it after its insert to store the
        // resolved type ID. As in editRecord, the result is true whenever the statement runs.
        boolean isUpdated = false;
               
        PreparedStatement stmt = null;
        try {
            if (fact.getDeleted() == null) {
                fact.setDeleted(new Timestamp(0));
            }
            stmt = Config.connection.prepareStatement(updateFact);
            stmt.clearParameters();
            stmt.setInt(1, fact.getIndiId());
            stmt.setInt(2, fact.getFamilyId());
            stmt.setInt(3, fact.getFactTypeId());
            stmt.setString(4, fact.getCustomType());
            stmt.setString(5, fact.getStringDate());
            stmt.setShort(6, fact.getRecognisedDate());
            stmt.setString(7, fact.getPlace());
            stmt.setString(8, fact.getCause());
            stmt.setString(9, fact.getDetails());
            stmt.setShort(10, fact.getPrivate());
            stmt.setTimestamp(11, fact.getCreated());
            stmt.setTimestamp(12, fact.getTimestamp());
            stmt.setString(13, fact.getGuid());
            stmt.setTimestamp(14, fact.getDeleted());
            stmt.setShort(15, fact.getSyncRequired());
            stmt.setInt(16, fact.getUpdateSequenceNumber());
            stmt.setInt(17, fact.getId());
            stmt.executeUpdate();
            isUpdated = true;
            if (facts.containsKey(fact.getId())) {
                facts.remove(fact.getId());
                facts.put(fact.getId(), fact);
            }
            // Derived date fields and the FactType are refreshed only after the update succeeds.
            // If executeUpdate throws, the object's display fields stay as they were.
            if(fact.getRecognisedDate()==1){
                fact.setFormattedDate(DateHandler.getInstance().getFormattedDate(fact.getStringDate()));
                fact.setYear(DateHandler.getInstance().getYear());
                fact.setMonth(DateHandler.getInstance().getMonth());
                fact.setDay(DateHandler.getInstance().getDay());
            }
            FactTypeDao factTypeDao = FactTypeDao.getInstance();
            fact.setFactType(factTypeDao.getRecordById(fact.getFactTypeId()));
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
     * Update Fact Records PLACE
     *
     * @param originalPlace
     * @param newPlace
     * @param isSyncRequired
     * @return boolean
     * @throws SQLException
     */
    public boolean editFactRecordByPlace(String originalPlace, String newPlace, short isSyncRequired) throws SQLException {
        // Renames a place across all facts with one UPDATE and applies the same change to the
        // in-memory objects. The match is exact: renaming Leeds to Leeds, Yorkshire changes rows
        // whose PLACE is exactly Leeds and leaves Leeds Road alone.
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            // This local list shadows the cache field. getRecordsByPlaceName returns cached
            // instances and caches any it had to load, so changing these objects keeps the cache
            // in step with the rows about to be updated.
            List<Fact> facts = getRecordsByPlaceName(originalPlace);
            for (Fact fact : facts) {
                fact.setSyncRequired(isSyncRequired);
                fact.setPlace(newPlace);
                // All affected objects and rows share one timestamp, the same value bound as
                // parameter 3 below.
                fact.setTimestamp(now);
            }
            // One statement updates every matching row. Its parameters are the new place, the sync
            // flag and the timestamp, then the old place for the WHERE clause.
            stmt = Config.connection.prepareStatement(updateFactPlace);
            stmt.clearParameters();
            stmt.setString(1, newPlace);
            stmt.setShort(2, isSyncRequired);
            stmt.setTimestamp(3, now);
            stmt.setString(4, originalPlace);
            stmt.executeUpdate();
            // True means the statement ran; it is still true when no row matched.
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
     * Get Facts for a Place By place name
     *
     * @param placeName
     * @return List<Fact>
     * @throws SQLException
     */
    public List<Fact> getRecordsByPlaceName(String placeName) throws SQLException {

        // Returns every fact whose PLACE equals placeName exactly, in the order the query yields
        // them, or an empty list when none match. Rows already cached come back as the cached
        // objects, so two calls return the same instances.
        List<Fact> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getFactsByPlaceName);
            queryStatement.clearParameters();
            queryStatement.setString(1, placeName);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                // The cache check reads only the ID column. For a cached fact the other columns
                // are skipped, so the cached form is returned even if the row has since changed,
                // until clearCache or an edit replaces it.
                if (!facts.containsKey(id)) {//prevents accessing resultset again if present
                    int familyId = results.getInt("FAMILY_ID");
                    int indiId = results.getInt("INDI_ID");
                    int factTypeId = results.getInt("FACT_TYPE_ID");
                    String customType = results.getString("CUSTOM_TYPE");
                    String stringDate = results.getString("STRING_DATE");
                    // getShort returns 0 for SQL NULL, so a null RECOGNISED_DATE reads as not
                    // recognised. The value is boxed into Short here and unboxed for the
                    // comparison with 1 below.
                    Short recognisedDate = results.getShort("RECOGNISED_DATE");
                    String place = results.getString("PLACE");
                    String cause = results.getString("CAUSE");
                    String details = results.getString("DETAILS");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");

                    // The constructor takes the core columns. The deleted time, sync state,
                    // sequence number and GUID are set on the object afterwards.
                    Fact fact = new Fact(id, indiId, familyId, factTypeId, customType, stringDate,
                            recognisedDate, place, cause, details, isPrivate, timestamp, created);
                    fact.setDeleted(deleted);
                    fact.setSyncRequired(syncRequired);
                    fact.setUpdateSequenceNumber(updateSequenceNumber);
                    fact.setGuid(guid);
                    // Formatted date, year, month and day are filled only when the stored flag is
                    // 1. For any other value they stay as the Fact constructor left them.
                    if(recognisedDate==1){
                        fact.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                        fact.setYear(DateHandler.getInstance().getYear());
                        fact.setMonth(DateHandler.getInstance().getMonth());
                        fact.setDay(DateHandler.getInstance().getDay());
                    }
                    FactTypeDao factTypeDao = FactTypeDao.getInstance();
                    // Each uncached row costs one FactTypeDao lookup for its type.
                    fact.setFactType(factTypeDao.getRecordById(factTypeId));
                    listEntries.add(fact);
                    // The new object is cached, so later reads of the same ID reuse it.
                    facts.put(id, fact);
                } else {
                    listEntries.add(facts.get(id));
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
     * Get Facts for Individual By Individual ID
     *
     * @param indiId
     * @return List<Fact>
     * @throws SQLException
     */
    public List<Fact> getRecordsByIndiId(int indiId) throws SQLException {

        // Loads all facts of one individual. The INDI_ID column is not read, because every
        // returned row matches the indiId argument, which goes to the Fact constructor instead.
        ArrayList<Fact> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getFactsByIndiId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, indiId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                // Cached rows are reused unchanged; the row mapping below is the same as in
                // getRecordsByPlaceName.
                if (!facts.containsKey(id)) {//prevents accessing resultset again if present
                    int familyId = results.getInt("FAMILY_ID");
                    int factTypeId = results.getInt("FACT_TYPE_ID");
                    String customType = results.getString("CUSTOM_TYPE");
                    String stringDate = results.getString("STRING_DATE");
                    Short recognisedDate = results.getShort("RECOGNISED_DATE");
                    String place = results.getString("PLACE");
                    String cause = results.getString("CAUSE");
                    String details = results.getString("DETAILS");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");

                    Fact fact = new Fact(id, indiId, familyId, factTypeId, customType, stringDate,
                            recognisedDate, place, cause, details, isPrivate, timestamp, created);
                    fact.setDeleted(deleted);
                    fact.setSyncRequired(syncRequired);
                    fact.setUpdateSequenceNumber(updateSequenceNumber);
                    fact.setGuid(guid);
                    if(recognisedDate==1){
                        fact.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                        fact.setYear(DateHandler.getInstance().getYear());
                        fact.setMonth(DateHandler.getInstance().getMonth());
                        fact.setDay(DateHandler.getInstance().getDay());
                    }
                    FactTypeDao factTypeDao = FactTypeDao.getInstance();
                    fact.setFactType(factTypeDao.getRecordById(factTypeId));
                    listEntries.add(fact);
                    facts.put(id, fact);
                } else {
                    listEntries.add(facts.get(id));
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
     * Get birth and death Facts for Individual By Individual ID
     *
     * @param indiId
     * @return List<Fact>
     * @throws SQLException
     */
    public List<Fact> getBDRecordsByIndiId(int indiId) throws SQLException {

        // Same mapping as getRecordsByIndiId, but the query keeps only fact type ids 7 and 15. An
        // individual with no facts of those types yields an empty list.
        ArrayList<Fact> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getBirthAndDeathFactsByIndiId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, indiId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                if (!facts.containsKey(id)) {//prevents accessing resultset again if present
                    int familyId = results.getInt("FAMILY_ID");
                    int factTypeId = results.getInt("FACT_TYPE_ID");
                    String customType = results.getString("CUSTOM_TYPE");
                    String stringDate = results.getString("STRING_DATE");
                    Short recognisedDate = results.getShort("RECOGNISED_DATE");
                    String place = results.getString("PLACE");
                    String cause = results.getString("CAUSE");
                    String details = results.getString("DETAILS");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");

                    Fact fact = new Fact(id, indiId, familyId, factTypeId, customType, stringDate,
                            recognisedDate, place, cause, details, isPrivate, timestamp, created);
                    fact.setDeleted(deleted);
                    fact.setSyncRequired(syncRequired);
                    fact.setUpdateSequenceNumber(updateSequenceNumber);
                    fact.setGuid(guid);
                    if(recognisedDate==1){
                        fact.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                        fact.setYear(DateHandler.getInstance().getYear());
                        fact.setMonth(DateHandler.getInstance().getMonth());
                        fact.setDay(DateHandler.getInstance().getDay());
                    }
                    FactTypeDao factTypeDao = FactTypeDao.getInstance();
                    fact.setFactType(factTypeDao.getRecordById(factTypeId));
                    listEntries.add(fact);
                    facts.put(id, fact);
                } else {
                    listEntries.add(facts.get(id));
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
     * Pages through facts of the two fact types across all individuals except INDI_ID 0. start is
     * bound as the LIMIT offset and end as the row count, so start 40 with end 20 returns at most
     * 20 rows, beginning with the 41st. The query has no ORDER BY, so page contents follow
     * whatever order the database returns.
     */
    public List<Fact> getBDRecords(int start, int end) throws SQLException {

        ArrayList<Fact> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getBirthAndDeathFacts);
            queryStatement.clearParameters();
            queryStatement.setInt(1, start);
            queryStatement.setInt(2, end);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                // A cached ID is reused without reading the rest of the row.
                if (!facts.containsKey(id)) {//prevents accessing resultset again if present
                    int familyId = results.getInt("FAMILY_ID");
                    int indiId = results.getInt("INDI_ID");
                    int factTypeId = results.getInt("FACT_TYPE_ID");
                    String customType = results.getString("CUSTOM_TYPE");
                    String stringDate = results.getString("STRING_DATE");
                    Short recognisedDate = results.getShort("RECOGNISED_DATE");
                    String place = results.getString("PLACE");
                    String cause = results.getString("CAUSE");
                    String details = results.getString("DETAILS");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");

                    Fact fact = new Fact(id, indiId, familyId, factTypeId, customType, stringDate,
                            recognisedDate, place, cause, details, isPrivate, timestamp, created);
                    fact.setDeleted(deleted);
                    fact.setSyncRequired(syncRequired);
                    fact.setUpdateSequenceNumber(updateSequenceNumber);
                    fact.setGuid(guid);
                    if(recognisedDate==1){
                        fact.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                        fact.setYear(DateHandler.getInstance().getYear());
                        fact.setMonth(DateHandler.getInstance().getMonth());
                        fact.setDay(DateHandler.getInstance().getDay());
                    }
                    FactTypeDao factTypeDao = FactTypeDao.getInstance();
                    fact.setFactType(factTypeDao.getRecordById(factTypeId));
                    listEntries.add(fact);
                    // Objects loaded while paging enter the shared cache, so walking every page
                    // fills it with all the matching facts.
                    facts.put(id, fact);
                } else {
                    listEntries.add(facts.get(id));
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
     * Returns how many rows getBDRecords can page over, using the same WHERE clause. It returns 0
     * if the query yields no row.
     */
    public int getBDRecordCount() throws SQLException {

        int count = 0;
        PreparedStatement queryStatement = null;
        ResultSet result = null;

        try {
            queryStatement = Config.connection.prepareStatement(countBirthAndDeath);
            queryStatement.clearParameters();
            result = queryStatement.executeQuery();
            if (result.next()) {
                // The count is read through the FACT_COUNT alias defined in countBirthAndDeath.
                count = result.getInt("FACT_COUNT");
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
        return count;
    }

    /**
     * Gets Facts for Family by ID
     *
     * @param familyId
     * @return List<Fact>
     * @throws SQLException
     */
    public List<Fact> getRecordsByFamilyId(int familyId) throws SQLException {

        // Loads all facts linked to one family. FAMILY_ID is not read from the row, because the
        // query guarantees it equals the argument.
        List<Fact> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getFactsByFamilyId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, familyId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                // A cached ID is reused; otherwise the row is mapped and cached as in the other
                // list readers.
                if (!facts.containsKey(id)) {//prevents accessing resultset again if present
                    int indiId = results.getInt("INDI_ID");
                    int factTypeId = results.getInt("FACT_TYPE_ID");
                    String customType = results.getString("CUSTOM_TYPE");
                    String stringDate = results.getString("STRING_DATE");
                    Short recognisedDate = results.getShort("RECOGNISED_DATE");
                    String place = results.getString("PLACE");
                    String cause = results.getString("CAUSE");
                    String details = results.getString("DETAILS");
                    Short isPrivate = results.getShort("IS_PRIVATE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");

                    Fact fact = new Fact(id, indiId, familyId, factTypeId, customType, stringDate,
                            recognisedDate, place, cause, details, isPrivate, timestamp, created);
                    fact.setDeleted(deleted);
                    fact.setSyncRequired(syncRequired);
                    fact.setUpdateSequenceNumber(updateSequenceNumber);
                    fact.setGuid(guid);
                    if(recognisedDate==1){
                        fact.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                        fact.setYear(DateHandler.getInstance().getYear());
                        fact.setMonth(DateHandler.getInstance().getMonth());
                        fact.setDay(DateHandler.getInstance().getDay());
                    }
                    FactTypeDao factTypeDao = FactTypeDao.getInstance();
                    fact.setFactType(factTypeDao.getRecordById(factTypeId));
                    listEntries.add(fact);
                    facts.put(id, fact);
                } else {
                    listEntries.add(facts.get(id));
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
     * get all place from FACT Table
     *
     * @return list of String objects
     *
     * @throws SQLException
     */
    public List<String> getAllPlaces() throws SQLException {

        // Returns distinct place names in the order set by the query's ORDER BY. Only the PLACE
        // column is read, and nothing is cached.
        List<String> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getAllPlaces);
            queryStatement.clearParameters();
            // The empty string is bound to the PLACE != ? filter, leaving out rows whose place
            // equals it. Rows with a NULL place are also left out, because a comparison with NULL
            // is never true.
            queryStatement.setString(1, "");
            results = queryStatement.executeQuery();
            while (results.next()) {
                String place = results.getString("PLACE");
                listEntries.add(place);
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
     * get a fact by ID from FACT table
     *
     * @param id
     * @return Fact object, or null if not found
     *
     * @throws SQLException
     */
    public Fact getRecordById(int id) throws SQLException {
        // A cached ID returns the cached object without touching the database. Otherwise the row
        // is loaded, cached and returned, or null when no row has that ID. A null result is not
        // cached, so a repeated miss queries again.
        if (facts.containsKey(id)) {//prevents accessing resultset again if present
            return facts.get(id);
        }
        Fact fact = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getFactById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int familyId = result.getInt("FAMILY_ID");
                int indiId = result.getInt("INDI_ID");
                int factTypeId = result.getInt("FACT_TYPE_ID");
                String customType = result.getString("CUSTOM_TYPE");
                String stringDate = result.getString("STRING_DATE");
                Short recognisedDate = result.getShort("RECOGNISED_DATE");
                String place = result.getString("PLACE");
                String cause = result.getString("CAUSE");
                String details = result.getString("DETAILS");
                Short isPrivate = result.getShort("IS_PRIVATE");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = result.getString("GUID");

                fact = new Fact(id, indiId, familyId, factTypeId, customType, stringDate,
                        recognisedDate, place, cause, details, isPrivate, timestamp, created);
                fact.setDeleted(deleted);
                fact.setSyncRequired(syncRequired);
                fact.setUpdateSequenceNumber(updateSequenceNumber);
                fact.setGuid(guid);
                // The fact is cached before its date fields and FactType are filled in. The same
                // object is completed below, so the cache ends up holding the fully populated
                // instance.
                facts.put(id, fact);
                if(recognisedDate==1){
                    fact.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                    fact.setYear(DateHandler.getInstance().getYear());
                    fact.setMonth(DateHandler.getInstance().getMonth());
                    fact.setDay(DateHandler.getInstance().getDay());
                }
                FactTypeDao factTypeDao = FactTypeDao.getInstance();
                fact.setFactType(factTypeDao.getRecordById(factTypeId));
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
        return fact;
    }

    /**
     * get a fact by GUID from FACT table
     *
     * @param guid
     * @return Fact object, or null if not found
     *
     * @throws SQLException
     */
    public Fact getRecordByGuid(String guid) throws SQLException {
        // Always queries the database and builds a new Fact, without checking or filling the
        // cache, so the result can be a different object from a cached fact with the same ID. Only
        // the first row is used if several share the GUID; null is returned when none matches.
        Fact fact = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getFactByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int id = result.getInt("ID");
                int familyId = result.getInt("FAMILY_ID");
                int indiId = result.getInt("INDI_ID");
                int factTypeId = result.getInt("FACT_TYPE_ID");
                String customType = result.getString("CUSTOM_TYPE");
                String stringDate = result.getString("STRING_DATE");
                Short recognisedDate = result.getShort("RECOGNISED_DATE");
                String place = result.getString("PLACE");
                String cause = result.getString("CAUSE");
                String details = result.getString("DETAILS");
                Short isPrivate = result.getShort("IS_PRIVATE");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");

                fact = new Fact(id, indiId, familyId, factTypeId, customType, stringDate,
                        recognisedDate, place, cause, details, isPrivate, timestamp, created);
                fact.setDeleted(deleted);
                fact.setSyncRequired(syncRequired);
                fact.setUpdateSequenceNumber(updateSequenceNumber);
                // The GUID is set from the argument rather than read from the row, since the WHERE
                // clause makes them equal.
                fact.setGuid(guid);
                if(recognisedDate==1){
                    fact.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                    fact.setYear(DateHandler.getInstance().getYear());
                    fact.setMonth(DateHandler.getInstance().getMonth());
                    fact.setDay(DateHandler.getInstance().getDay());
                }
                FactTypeDao factTypeDao = FactTypeDao.getInstance();
                fact.setFactType(factTypeDao.getRecordById(factTypeId));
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
        return fact;
    }

    /**
     * delete a fact from FACT table
     *
     * @param id
     * @return true if deleted
     * @throws SQLException
     */
    public boolean deleteRecord(int id) throws SQLException {
        // Deletes the row and evicts the ID from the cache. Returns true whenever the statement
        // runs, including when no row had that ID. No sync entry is queued here.
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteFact);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            isDeleted = true;
            // Eviction happens only after the delete succeeds, so an exception leaves the cached
            // fact in place.
            if (facts.containsKey(id)) {
                facts.remove(id);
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
     * delete a fact from FACT table
     *
     * @param id
     * @param requireSyncCheck
     * @return true if deleted
     * @throws SQLException
     */
    public boolean deleteRecord(int id, boolean requireSyncCheck) throws SQLException {

        // With requireSyncCheck set and a linked tree, the fact is loaded before deletion to get
        // the GUID for the DELETE sync entry; after deletion the row and the cache entry would be
        // gone. A missing fact queues nothing, but the delete still runs.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                // getRecordById may load and cache the fact just to read its GUID; deleteRecord
                // then evicts it again.
                Fact fact = getRecordById(id);

                if (fact != null) {
                    SyncData syncData = new SyncData("DELETE", "FACT", id, fact.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecord(id);
    }

    /**
     * delete a fact from FACT table
     *
     * @param fact
     * @return true if deleted
     * @throws SQLException
     */
    public boolean deleteRecord(Fact fact) throws SQLException {
        // Delegates by ID, so fact must not be null.
        return deleteRecord(fact.getId());
    }

    /**
     * delete a fact from FACT table
     *
     * @param fact
     * @param requireSyncCheck
     * @return true if deleted
     * @throws SQLException
     */
    public boolean deleteRecord(Fact fact, boolean requireSyncCheck) throws SQLException {

        // Builds the sync entry from the supplied object's ID and GUID without reloading the row,
        // so the object's GUID must match the stored one. The null check only skips the sync step;
        // the final call reads fact.getId(), so fact must be non-null.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked() && fact != null) {
                SyncData syncData = new SyncData("DELETE", "FACT", fact.getId(), fact.getGuid());
                SyncDao syncDao = SyncDao.getInstance();
                syncDao.saveRecord(syncData);
            }
        }
        return deleteRecord(fact.getId());
    }

    /**
     * delete all fact for an individual from FACT table
     *
     * @param id
     * @return true if deleted
     * @throws SQLException
     */
    public boolean deleteRecordsByIndiId(int id) throws SQLException {
        // Evicts every cached fact of the individual, then deletes all their rows with one
        // statement. The facts are loaded first only to learn their IDs. That load caches any
        // uncached ones, which the loop then removes.
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            List<Fact> fs = getRecordsByIndiId(id);
            for (Fact f : fs) {
                if (facts.containsKey(f.getId())) {
                    facts.remove(f.getId());
                }
            }
            queryStatement = Config.connection.prepareStatement(deleteFactsByIndiId);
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
     * delete all fact for an individual from FACT table
     *
     * @param id
     * @param requireSyncCheck
     * @return true if deleted
     * @throws SQLException
     */
    public boolean deleteRecordsByIndiId(int id, boolean requireSyncCheck) throws SQLException {

        // When sync applies, queues one DELETE sync entry per fact of the individual before
        // deleting, so three facts produce three SyncData saves. The facts are loaded here and
        // loaded again inside deleteRecordsByIndiId(id).
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");

            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                // This local list shadows the cache field of the same name.
                List<Fact> facts = getRecordsByIndiId(id);
                for (Fact fact : facts) {
                    SyncData syncData = new SyncData("DELETE", "FACT", fact.getId(), fact.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecordsByIndiId(id);
    }

    /**
     * delete all fact for a Family from FACT table
     *
     * @param id
     * @return true if deleted
     * @throws SQLException
     */
    public boolean deleteRecordsByFamilyId(int id) throws SQLException {

        // Family counterpart of deleteRecordsByIndiId: it loads the family's facts to find their
        // IDs, evicts them, then deletes all rows for the family in one statement.
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            List<Fact> fs = getRecordsByFamilyId(id);
            for (Fact f : fs) {
                if (facts.containsKey(f.getId())) {
                    facts.remove(f.getId());
                }
            }
            queryStatement = Config.connection.prepareStatement(deleteFactsByFamilyId);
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
     * delete all fact for a Family from FACT table
     *
     * @param id
     * @param requireSyncCheck
     * @return true if deleted
     * @throws SQLException
     */
    public boolean deleteRecordsByFamilyId(int id, boolean requireSyncCheck) throws SQLException {

        // Queues a DELETE sync entry for each family fact while the rows still exist, then
        // delegates to the one-argument delete.
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");

            if (appController.isActiveTreeLinked()) {
                SyncDao syncDao = SyncDao.getInstance();
                List<Fact> facts = getRecordsByFamilyId(id);
                for (Fact fact : facts) {
                    SyncData syncData = new SyncData("DELETE", "FACT", fact.getId(), fact.getGuid());
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecordsByFamilyId(id);
    }

    /**
     * Clear cache if needed
     */
    public void clearCache() {
        // Drops every cached Fact, so the next reads rebuild objects from the database. Facts
        // already handed out keep their state but are no longer shared with later reads.
        facts.clear();
    }

    /**
     * save sync data
     *
     * @return true if saved
     *
     * @throws SQLException
     */
    public boolean saveSyncData() throws SQLException {

        // Queues an INSERT sync entry for every row in FACT, reading only ID and GUID, whatever
        // the row's type, individual or deleted time. A plain Statement is enough because the
        // query has no parameters. Returns true once every row has been passed to SyncDao.
        Statement queryStatement = null;
        ResultSet results = null;
        boolean saved = false;
        try {
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getAllFacts);

            while (results.next()) {
                int id = results.getInt("ID");
                String guid = results.getString("GUID");
                SyncData syncData = new SyncData("INSERT", "FACT", id, guid);
                // Each row is saved with its own SyncDao call while the result set is still open.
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
     * clear sync data
     *
     *
     * @throws SQLException
     */
    public void clearSyncData() throws SQLException {
        // Resets sync state on every FACT row in one statement: the update sequence number and
        // sync flag become 0 and GUID becomes an empty string. The cache is not touched, so cached
        // facts keep their old GUID and sync values until they are reloaded.
        PreparedStatement stmt = null;
        try {

            stmt = Config.connection.prepareStatement(unsetFactSync);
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
