/*
 * Stores and loads family-tree individuals and their alternative names in the INDIVIDUAL and
 * ALT_NAME tables over the shared JDBC connection held in Config. It keeps one process-wide cache
 * of Individual objects keyed by row id, so inserts, edits and id lookups share a single object
 * per id, while alternative names and GUID lookups go straight to the database. Variants taking an
 * isSync flag first copy the sync-required state from the registered AppController, or queue a
 * DELETE entry through SyncDao when the active tree is linked, and then delegate to the plain
 * method. Relationship queries combine FamilyDao, ChildDao and FactDao results with cached
 * individuals, logging database errors rather than throwing them.
 */
package uk.co.milerix.database.daos;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.map.LinkedMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.IndividualName;
import uk.co.milerix.entities.SyncData;
import uk.co.milerix.utils.NameHandler;
import uk.co.milerix.utils.NetworkUtils;

/**
 * Singleton data-access object reached through getInstance. Each query method prepares, runs and
 * closes its own statement on Config.connection rather than keeping statements open between calls,
 * and rethrows any SQLException after its finally block has closed what it opened.
 */
public class IndividualDao {

    private static final Logger logger = Logger.getLogger(IndividualDao.class.getName());

    private static IndividualDao instance = null;

    /**
     * The INDI_COUNT alias is the column name that getRecordCount reads back.
     */
    private static final String countIndividual = "SELECT count(ID) AS INDI_COUNT FROM INDIVIDUAL";

    private static final String getIndividual = "SELECT * FROM INDIVIDUAL WHERE ID = ?";

    private static final String getAltName = "SELECT * FROM ALT_NAME WHERE ID = ?";

    /**
     * Both patterns go to LIKE unchanged, so any wildcards must come from the caller, and UPPER on
     * both sides makes the match case-insensitive: given pattern "ann%" and surname pattern "%"
     * match a given name of "Anna" with any surname.
     */
    private static final String getIndividualBySearch = "SELECT * FROM INDIVIDUAL WHERE UPPER(GIVEN_NAME) LIKE UPPER(?) AND UPPER(SURNAME) LIKE UPPER(?)";

    private static final String getIndividualByGuid = "SELECT * FROM INDIVIDUAL WHERE GUID = ?";

    private static final String getIndividualNameByGuid = "SELECT * FROM ALT_NAME WHERE GUID = ?";

    /**
     * This column order fixes the bind positions used by saveRecord: DELETED is 15, SYNC_REQUIRED
     * 16, UPDATE_SEQUENCE_NUMBER 17 and GUID 18. ID is left out so the database assigns it and
     * hands it back as a generated key.
     */
    private static final String insertIndividual = "INSERT INTO INDIVIDUAL (DEFAULT_FAMILY_ID, GIVEN_NAME, NAME_PREFIX, NAME, NAME_SUFFIX, SURN_PREFIX, SURNAME, EMAIL, NICKNAME, ALIAS, PHY_DESCRIPTION, SEX, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, GUID)"
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String insertAltName = "INSERT INTO ALT_NAME (GIVEN_NAME, NAME_PREFIX, NAME, NAME_SUFFIX, SURN_PREFIX, SURNAME, NICKNAME, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, GUID, INDI_ID)"
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Unlike insertIndividual, this list puts GUID and ID at 15 and 16 and moves DELETED,
     * SYNC_REQUIRED and UPDATE_SEQUENCE_NUMBER after them. saveRecordWithId binds in this order,
     * so a change to either column list must be matched only in its own binding code.
     */
    private static final String insertIndividualWithId = "INSERT INTO INDIVIDUAL (DEFAULT_FAMILY_ID, GIVEN_NAME, NAME_PREFIX, NAME, NAME_SUFFIX, SURN_PREFIX, SURNAME, EMAIL, NICKNAME, ALIAS, PHY_DESCRIPTION, SEX, CREATED, TIMESTAMP, GUID, ID, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER)"
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Same reordering as insertIndividualWithId, with INDI_ID bound last at position 15 to link
     * the name to its individual.
     */
    private static final String insertAltNameWithId = "INSERT INTO ALT_NAME (GIVEN_NAME, NAME_PREFIX, NAME, NAME_SUFFIX, SURN_PREFIX, SURNAME, NICKNAME, CREATED, TIMESTAMP, GUID, ID, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER, INDI_ID)"
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Sorting on surname and then given name gives getRecords an alphabetical list in which people
     * sharing a surname are grouped together.
     */
    private static final String getIndividualListOrderBySurname = "SELECT * FROM INDIVIDUAL ORDER BY SURNAME, GIVEN_NAME ";

    // The LIMIT keyword, you can pass 2 parameters, offset and count.  (The LIMIT ? parameter is a count)
    private static final String getIndividualListByRange = "SELECT * FROM INDIVIDUAL ORDER BY SURNAME, GIVEN_NAME LIMIT ?, ?";

    /**
     * Read both by getRecordsWithoutOrder, which builds and caches individuals, and by
     * saveSyncData, which only reads the ID and GUID columns.
     */
    private static final String getIndividuals = "SELECT * FROM INDIVIDUAL";

    private static final String getIndividualAltNames = "SELECT * FROM ALT_NAME";

    /**
     * Lets getAltNameRecordsByIndiId fetch every alternative name belonging to one individual in a
     * single query.
     */
    private static final String getAltNameByIndiId = "SELECT * FROM ALT_NAME WHERE INDI_ID = ?";

    /**
     * getRootIndividual reads only the first row of this query, so the root is always the
     * individual with the lowest ID.
     */
    private static final String getRootIndividual = "SELECT * FROM INDIVIDUAL ORDER BY ID ASC";

    /**
     * TIMESTAMP is set before CREATED here, the reverse of both insert statements, and editRecord
     * binds positions 13 and 14 in this order; the row id is the last parameter, at 19.
     */
    private static final String updateIndividual = "UPDATE INDIVIDUAL SET DEFAULT_FAMILY_ID = ?, "
            + " GIVEN_NAME = ?, "
            + " NAME_PREFIX = ?, "
            + " NAME = ?, "
            + " NAME_SUFFIX = ?, "
            + " SURN_PREFIX = ?, "
            + " SURNAME = ?, "
            + " EMAIL = ?, "
            + " NICKNAME = ?, "
            + " ALIAS = ?, "
            + " PHY_DESCRIPTION = ?, "
            + " SEX = ?, "
            + " TIMESTAMP = ?, "
            + " CREATED = ?, "
            + " GUID = ?, "
            + " DELETED = ?, "
            + " SYNC_REQUIRED = ?, "
            + " UPDATE_SEQUENCE_NUMBER = ? WHERE ID = ?";

    /**
     * INDI_ID is rewritten along with the name fields, so an edit can move an alternative name to
     * a different individual; the row id is the last parameter, at 15.
     */
    private static final String updateAltName = "UPDATE ALT_NAME SET INDI_ID = ?, GIVEN_NAME = ?, "
            + " NAME_PREFIX = ?, "
            + " NAME = ?, "
            + " NAME_SUFFIX = ?, "
            + " SURN_PREFIX = ?, "
            + " SURNAME = ?, "
            + " NICKNAME = ?, "
            + " TIMESTAMP = ?, "
            + " CREATED = ?, "
            + " GUID = ?, "
            + " DELETED = ?, "
            + " SYNC_REQUIRED = ?, "
            + " UPDATE_SEQUENCE_NUMBER = ? WHERE ID = ?";

    /**
     * Used by editRecordByDefaultFamilyId to find which cached individuals must lose their default
     * family before the bulk update runs.
     */
    private static final String getIndividualDefaultFamily = "SELECT * FROM INDIVIDUAL WHERE DEFAULT_FAMILY_ID = ? ";

    /**
     * Resets DEFAULT_FAMILY_ID to 0 and sets the sync flag for every individual pointing at one
     * family, in a single statement.
     */
    private static final String updateIndividualDefaultFamily = "UPDATE INDIVIDUAL SET DEFAULT_FAMILY_ID = 0, SYNC_REQUIRED = ? WHERE DEFAULT_FAMILY_ID = ? ";

    private static final String deleteIndividual = "DELETE FROM INDIVIDUAL WHERE ID = ?";

    private static final String deleteAltName = "DELETE FROM ALT_NAME WHERE ID = ?";

    /**
     * There is no WHERE clause, so clearSyncData rewrites the sync columns and GUID of every
     * INDIVIDUAL row.
     */
    private static final String unsetIndividualSync = "UPDATE INDIVIDUAL SET UPDATE_SEQUENCE_NUMBER = ?, SYNC_REQUIRED = ?,GUID = ?";

    /**
     * Also without a WHERE clause, so every ALT_NAME row is reset by clearSyncData.
     */
    private static final String unsetAltNameSync = "UPDATE ALT_NAME SET UPDATE_SEQUENCE_NUMBER = ?, SYNC_REQUIRED = ?,GUID = ?";

    /**
     * Cache of Individual objects keyed by row id, kept in insertion order by the
     * commons-collections LinkedMap. The DAO's methods read and write it only inside
     * synchronized(individuals) blocks, and the cached objects are handed out directly, so changes
     * made by callers, by editRecord or by the relationship methods are seen by every holder of
     * the same object.
     */
    private Map<Integer, Individual> individuals = new LinkedMap();

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls still end up
     * with one shared instance and therefore one shared cache.
     */
    public static IndividualDao getInstance() {
        synchronized (IndividualDao.class) {
            if (instance == null) {
                instance = new IndividualDao();
            }
        }
        return instance;
    }

    /**
     * Inserts a new INDIVIDUAL row with a database-assigned id. The passed object is mutated:
     * missing timestamps are filled in, and the id is set from the generated key, after which the
     * object becomes the cached instance. It returns that id, or -1 if the driver returns no
     * generated key, in which case the object is not cached.
     */
    public int saveRecord(Individual individual) throws SQLException {
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        int id = -1;
        try {
            // One now value serves both fields, so a brand-new record gets equal created and
            // timestamp values. Only null fields are filled, which means a created time the caller
            // already set is kept.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (individual.getTimestamp() == null) {
                individual.setTimestamp(now);
            }
            if (individual.getCreated() == null) {
                individual.setCreated(now);
            }
            // A null deleted time becomes the epoch timestamp (0 ms), so the DELETED column always
            // receives a value; editRecord applies the same default.
            if (individual.getDeleted() == null) {
                individual.setDeleted(new Timestamp(0));
            }
            queryStatement = Config.connection.prepareStatement(insertIndividual,
                    Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, individual.getDefaultFamilyId());
            queryStatement.setString(2, individual.getGivenName());
            queryStatement.setString(3, individual.getNamePrefix());
            queryStatement.setString(4, individual.getName());
            queryStatement.setString(5, individual.getNameSuffix());
            queryStatement.setString(6, individual.getSurnPrefix());
            queryStatement.setString(7, individual.getSurname());
            queryStatement.setString(8, individual.getEmail());
            queryStatement.setString(9, individual.getNickname());
            queryStatement.setString(10, individual.getAlias());
            queryStatement.setString(11, individual.getPhyDescription());
            queryStatement.setString(12, individual.getSex());
            queryStatement.setTimestamp(13, individual.getCreated());
            queryStatement.setTimestamp(14, individual.getTimestamp());
            queryStatement.setTimestamp(15, individual.getDeleted());
            queryStatement.setShort(16, individual.getSyncRequired());
            queryStatement.setInt(17, individual.getUpdateSequenceNumber());
            queryStatement.setString(18, individual.getGuid());
            // If executeUpdate throws, the object keeps its newly filled timestamps but gets no id
            // and is not cached; the exception propagates after the finally block closes the
            // statement.
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
                individual.setId(id);
                // Caching under the map lock makes the new object visible to getRecordById and the
                // list queries without a reload.
                synchronized (individuals) {
                    individuals.put(id, individual);
                }
            }
        } catch (SQLException ex) {
            throw ex;
        } finally {
            // Closing a statement also closes its result set under JDBC, and closing an already
            // closed result set has no effect, so closing the result set afterwards is harmless.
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
     * When isSync is true, the caller's sync-required flag is replaced with the AppController's
     * current setting before the insert; when it is false, the object's own flag is written
     * unchanged. The controller is looked up in Config.controllers under the key "AppController".
     */
    public int saveRecord(Individual individual, boolean isSync) throws SQLException {
        if (isSync) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            individual.setSyncRequired(appController.isSyncRequired());
        }
        return saveRecord(individual);
    }

    /**
     * Follows saveRecord's pattern for ALT_NAME, binding INDI_ID last. Alternative names are never
     * cached, so only the object's id is set from the generated key, and -1 is returned when no
     * key comes back.
     */
    public int saveAltNameRecord(IndividualName individualName) throws SQLException {
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        int id = -1;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (individualName.getTimestamp() == null) {
                individualName.setTimestamp(now);
            }
            if (individualName.getCreated() == null) {
                individualName.setCreated(now);
            }
            if (individualName.getDeleted() == null) {
                individualName.setDeleted(new Timestamp(0));
            }
            queryStatement = Config.connection.prepareStatement(insertAltName,
                    Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setString(1, individualName.getGivenName());
            queryStatement.setString(2, individualName.getNamePrefix());
            queryStatement.setString(3, individualName.getName());
            queryStatement.setString(4, individualName.getNameSuffix());
            queryStatement.setString(5, individualName.getSurnPrefix());
            queryStatement.setString(6, individualName.getSurname());
            queryStatement.setString(7, individualName.getNickname());
            queryStatement.setTimestamp(8, individualName.getCreated());
            queryStatement.setTimestamp(9, individualName.getTimestamp());
            queryStatement.setTimestamp(10, individualName.getDeleted());
            queryStatement.setShort(11, individualName.getSyncRequired());
            queryStatement.setInt(12, individualName.getUpdateSequenceNumber());
            queryStatement.setString(13, individualName.getGuid());
            queryStatement.setInt(14, individualName.getIndiId());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
                individualName.setId(id);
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
     * Same sync-flag override as saveRecord(Individual, boolean), applied to an alternative name
     * before it is inserted.
     */
    public int saveAltNameRecord(IndividualName individualName, boolean isSync) throws SQLException {
        if (isSync) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            individualName.setSyncRequired(appController.isSyncRequired());
        }
        return saveAltNameRecord(individualName);
    }

    /**
     * Inserts using the id already on the object instead of a generated one, then caches the
     * object under that id. An id that is already taken surfaces as the driver's SQLException and
     * leaves the cache untouched. The returned value is simply the object's own id.
     */
    public int saveRecordWithId(Individual individual) throws SQLException {
        PreparedStatement queryStatement = null;
        int id = -1;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (individual.getTimestamp() == null) {
                individual.setTimestamp(now);
            }
            if (individual.getCreated() == null) {
                individual.setCreated(now);
            }
            if (individual.getDeleted() == null) {
                individual.setDeleted(new Timestamp(0));
            }
            queryStatement = Config.connection.prepareStatement(insertIndividualWithId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, individual.getDefaultFamilyId());
            queryStatement.setString(2, individual.getGivenName());
            queryStatement.setString(3, individual.getNamePrefix());
            queryStatement.setString(4, individual.getName());
            queryStatement.setString(5, individual.getNameSuffix());
            queryStatement.setString(6, individual.getSurnPrefix());
            queryStatement.setString(7, individual.getSurname());
            queryStatement.setString(8, individual.getEmail());
            queryStatement.setString(9, individual.getNickname());
            queryStatement.setString(10, individual.getAlias());
            queryStatement.setString(11, individual.getPhyDescription());
            queryStatement.setString(12, individual.getSex());
            queryStatement.setTimestamp(13, individual.getCreated());
            queryStatement.setTimestamp(14, individual.getTimestamp());
            queryStatement.setString(15, individual.getGuid());
            queryStatement.setInt(16, individual.getId());
            queryStatement.setTimestamp(17, individual.getDeleted());
            queryStatement.setShort(18, individual.getSyncRequired());
            queryStatement.setInt(19, individual.getUpdateSequenceNumber());
            queryStatement.executeUpdate();
            // If the id was already cached, this object replaces the previous one, so earlier
            // references to the old object stop receiving editRecord updates.
            id = individual.getId();
            synchronized (individuals) {
                individuals.put(id, individual);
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
     * Inserts an alternative name under the caller's id and returns that id. As with the other
     * alternative-name writes, nothing is cached.
     */
    public int saveAltNameRecordWithId(IndividualName individualName) throws SQLException {
        PreparedStatement queryStatement = null;
        int id = -1;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (individualName.getTimestamp() == null) {
                individualName.setTimestamp(now);
            }
            if (individualName.getCreated() == null) {
                individualName.setCreated(now);
            }
            if (individualName.getDeleted() == null) {
                individualName.setDeleted(new Timestamp(0));
            }
            queryStatement = Config.connection.prepareStatement(insertAltNameWithId);
            queryStatement.clearParameters();
            queryStatement.setString(1, individualName.getGivenName());
            queryStatement.setString(2, individualName.getNamePrefix());
            queryStatement.setString(3, individualName.getName());
            queryStatement.setString(4, individualName.getNameSuffix());
            queryStatement.setString(5, individualName.getSurnPrefix());
            queryStatement.setString(6, individualName.getSurname());
            queryStatement.setString(7, individualName.getNickname());
            queryStatement.setTimestamp(8, individualName.getCreated());
            queryStatement.setTimestamp(9, individualName.getTimestamp());
            queryStatement.setString(10, individualName.getGuid());
            queryStatement.setInt(11, individualName.getId());
            queryStatement.setTimestamp(12, individualName.getDeleted());
            queryStatement.setShort(13, individualName.getSyncRequired());
            queryStatement.setInt(14, individualName.getUpdateSequenceNumber());
            queryStatement.setInt(15, individualName.getIndiId());
            queryStatement.executeUpdate();
            id = individualName.getId();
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
     * Overwrites every column of the row with the object's id and returns true whenever the
     * statement completes, because the update count is not examined; an id with no row still
     * yields true. Only deleted is defaulted here, while timestamp and created are written exactly
     * as the object holds them.
     */
    public boolean editRecord(Individual individual) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {
            if (individual.getDeleted() == null) {
                individual.setDeleted(new Timestamp(0));
            }
            stmt = Config.connection.prepareStatement(updateIndividual);
            stmt.clearParameters();
            stmt.setInt(1, individual.getDefaultFamilyId());
            stmt.setString(2, individual.getGivenName());
            stmt.setString(3, individual.getNamePrefix());
            stmt.setString(4, individual.getName());
            stmt.setString(5, individual.getNameSuffix());
            stmt.setString(6, individual.getSurnPrefix());
            stmt.setString(7, individual.getSurname());
            stmt.setString(8, individual.getEmail());
            stmt.setString(9, individual.getNickname());
            stmt.setString(10, individual.getAlias());
            stmt.setString(11, individual.getPhyDescription());
            stmt.setString(12, individual.getSex());
            stmt.setTimestamp(13, individual.getTimestamp());
            stmt.setTimestamp(14, individual.getCreated());
            stmt.setString(15, individual.getGuid());
            stmt.setTimestamp(16, individual.getDeleted());
            stmt.setShort(17, individual.getSyncRequired());
            stmt.setInt(18, individual.getUpdateSequenceNumber());
            stmt.setInt(19, individual.getId());
            stmt.executeUpdate();
            isUpdated = true;
            // If the cache holds an object for this id that does not compare equal to the
            // argument, its fields are copied from the argument so existing holders of the cached
            // reference see the edit. Alternative names, birth, death, type and pedigree are not
            // among the copied fields, and an id that is not cached leaves the cache untouched.
            synchronized (individuals) {
                if (individuals.containsKey(individual.getId())) {
                    Individual indi = individuals.get(individual.getId());
                    if (!indi.equals(individual)) {
                        indi.setDefaultFamilyId(individual.getDefaultFamilyId());
                        indi.setGivenName(individual.getGivenName());
                        indi.setNamePrefix(individual.getNamePrefix());
                        indi.setName(individual.getName());
                        indi.setNameSuffix(individual.getNameSuffix());
                        indi.setSurnPrefix(individual.getSurnPrefix());
                        indi.setSurname(individual.getSurname());
                        indi.setEmail(individual.getEmail());
                        indi.setNickname(individual.getNickname());
                        indi.setAlias(individual.getAlias());
                        indi.setPhyDescription(individual.getPhyDescription());
                        indi.setSex(individual.getSex());
                        indi.setTimestamp(individual.getTimestamp());
                        indi.setCreated(individual.getCreated());
                        indi.setGuid(individual.getGuid());
                        indi.setDeleted(individual.getDeleted());
                        indi.setSyncRequired(individual.getSyncRequired());
                        indi.setUpdateSequenceNumber(individual.getUpdateSequenceNumber());
                    }
                }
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
     * Takes the sync-required flag from the AppController when isSync is true, then delegates to
     * editRecord(Individual).
     */
    public boolean editRecord(Individual individual, boolean isSync) throws SQLException {
        if (isSync) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            individual.setSyncRequired(appController.isSyncRequired());
        }
        return editRecord(individual);
    }

    /**
     * Rewrites an ALT_NAME row, including its INDI_ID, from the object and returns true whenever
     * the statement completes. There is no cache to update.
     */
    public boolean editAltNameRecord(IndividualName individualName) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {
            if (individualName.getDeleted() == null) {
                individualName.setDeleted(new Timestamp(0));
            }
            stmt = Config.connection.prepareStatement(updateAltName);
            stmt.clearParameters();
            stmt.setInt(1, individualName.getIndiId());
            stmt.setString(2, individualName.getGivenName());
            stmt.setString(3, individualName.getNamePrefix());
            stmt.setString(4, individualName.getName());
            stmt.setString(5, individualName.getNameSuffix());
            stmt.setString(6, individualName.getSurnPrefix());
            stmt.setString(7, individualName.getSurname());
            stmt.setString(8, individualName.getNickname());
            stmt.setTimestamp(9, individualName.getTimestamp());
            stmt.setTimestamp(10, individualName.getCreated());
            stmt.setString(11, individualName.getGuid());
            stmt.setTimestamp(12, individualName.getDeleted());
            stmt.setShort(13, individualName.getSyncRequired());
            stmt.setInt(14, individualName.getUpdateSequenceNumber());
            stmt.setInt(15, individualName.getId());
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
     * Takes the sync-required flag from the AppController when isSync is true, then delegates to
     * editAltNameRecord(IndividualName).
     */
    public boolean editAltNameRecord(IndividualName individualName, boolean isSync) throws SQLException {
        if (isSync) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            individualName.setSyncRequired(appController.isSyncRequired());
        }
        return editAltNameRecord(individualName);
    }

    /**
     * Detaches every individual from family id in two steps. A SELECT first finds the affected
     * rows so that the defaultFamilyId of cached objects can be cleared, and then one UPDATE sets
     * the column to 0 and SYNC_REQUIRED to flag. For example, if family 5 is the default for
     * individuals 3 and 8 and only 3 is cached, object 3 gets defaultFamilyId 0 and both rows get
     * 0 and flag.
     */
    public boolean editRecordByDefaultFamilyId(int id, short flag) throws SQLException {
        PreparedStatement queryStatement = null;
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getIndividualDefaultFamily);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            results = queryStatement.executeQuery();
            Individual individual = null;
            int indiId = 0;
            // The cached objects are changed before the UPDATE is executed, and only
            // defaultFamilyId is changed on them; their in-memory sync flag keeps its previous
            // value.
            synchronized (individuals) {
                while (results.next()) {
                    indiId = results.getInt("ID");
                    if (individuals.containsKey(indiId)) {
                        individual = individuals.get(indiId);
                        individual.setDefaultFamilyId(0);
                    }
                }
            }

            stmt = Config.connection.prepareStatement(updateIndividualDefaultFamily);
            stmt.clearParameters();
            stmt.setShort(1, flag);
            stmt.setInt(2, id);
            stmt.executeUpdate();
            isUpdated = true;
        } catch (SQLException ex) {
            throw ex;
        } finally {
            if (queryStatement != null) {
                queryStatement.close();
            }
            if (results != null) {
                results.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
        return isUpdated;
    }

    /**
     * Deletes the INDIVIDUAL row and drops the id from the cache, returning true whenever the
     * DELETE completes, even if no row had that id. ALT_NAME rows belonging to the individual are
     * not deleted here.
     */
    public boolean deleteRecord(int id) throws SQLException {
        PreparedStatement queryStatement = null;
        boolean isDeleted = false;
        try {
            queryStatement = Config.connection.prepareStatement(deleteIndividual);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            isDeleted = true;
            // The cache entry is removed only after the DELETE succeeds, so a failed delete leaves
            // the cached object in place.
            synchronized (individuals) {
                if (individuals.containsKey(id)) {
                    individuals.remove(id);
                }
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
     * When syncing with a linked active tree, a DELETE sync entry carrying the individual's GUID
     * is recorded before the row is removed. The lookup has to come first because once the row and
     * the cache entry are gone, the GUID can no longer be read. An id with no record skips the
     * sync entry but still runs the delete. getRecordById may load and cache the individual here,
     * only for deleteRecord to drop it again.
     */
    public boolean deleteRecord(int id, boolean isSync) throws SQLException {
        if (isSync) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                Individual individual = getRecordById(id);
                if (individual != null) {
                    SyncData syncData = new SyncData("DELETE", "INDIVIDUAL", id, individual.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecord(id);
    }

    /**
     * Deletes one ALT_NAME row by id and returns true whenever the statement completes.
     */
    public boolean deleteAltNameRecord(int id) throws SQLException {
        PreparedStatement queryStatement = null;
        boolean isDeleted = false;
        try {
            queryStatement = Config.connection.prepareStatement(deleteAltName);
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
     * Mirrors deleteRecord(int, boolean) for ALT_NAME: the GUID is read from the row before it is
     * deleted, so the sync entry can carry it.
     */
    public boolean deleteAltNameRecord(int id, boolean isSync) throws SQLException {
        if (isSync) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                IndividualName individualName = getAltNameRecordById(id);
                if (individualName != null) {
                    SyncData syncData = new SyncData("DELETE", "ALT_NAME", id, individualName.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteAltNameRecord(id);
    }

    /**
     * Only the object's id is used; its other fields have no effect on what is deleted.
     */
    public boolean deleteRecord(Individual individual) throws SQLException {
        return deleteRecord(individual.getId());
    }

    /**
     * Takes the GUID from the passed object rather than rereading the row, so the sync entry
     * carries whatever GUID the caller's object holds.
     */
    public boolean deleteRecord(Individual individual, boolean isSync) throws SQLException {
        if (isSync) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                if (individual != null) {
                    SyncData syncData = new SyncData("DELETE", "INDIVIDUAL", individual.getId(), individual.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecord(individual.getId());
    }

    /**
     * Returns every individual ordered by surname and then given name. A row whose id is already
     * cached is returned as the cached object without its columns being read, so cached values
     * take precedence over the database; other rows are built and added to the cache. An empty
     * table gives an empty list.
     */
    public List<Individual> getRecords() throws SQLException {
        Statement queryStatement = null;
        List<Individual> listEntries = new ArrayList<Individual>();
        ResultSet results = null;
        try {
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getIndividualListOrderBySurname);
            synchronized (individuals) {
                while (results.next()) {
                    // The id comes from column 1 of SELECT *, which relies on ID being the first
                    // column of INDIVIDUAL; every other column is read by name.
                    int id = results.getInt(1);
                    if (!individuals.containsKey(id)) {
                        int defaultFamilyId = results.getInt("DEFAULT_FAMILY_ID");
                        String givenName = results.getString("GIVEN_NAME");
                        String namePrefix = results.getString("NAME_PREFIX");
                        String name = results.getString("NAME");
                        String nameSuffix = results.getString("NAME_SUFFIX");
                        String surnPrefix = results.getString("SURN_PREFIX");
                        String surname = results.getString("SURNAME");
                        String email = results.getString("EMAIL");
                        String nickname = results.getString("NICKNAME");
                        String alias = results.getString("ALIAS");
                        String phyDescription = results.getString("PHY_DESCRIPTION");
                        String sex = results.getString("SEX");
                        Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                        Timestamp created = results.getTimestamp("CREATED");
                        Timestamp deleted = results.getTimestamp("DELETED");
                        // getShort returns 0 for SQL NULL, so a missing SYNC_REQUIRED becomes 0 in
                        // the object.
                        Short syncRequired = results.getShort("SYNC_REQUIRED");
                        int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                        String guid = results.getString("GUID");
                        Individual individual = new Individual(id, defaultFamilyId, givenName, namePrefix,
                                name, nameSuffix, surnPrefix, surname, email, nickname, alias, phyDescription,
                                sex, timestamp, created);
                        individual.setDeleted(deleted);
                        individual.setSyncRequired(syncRequired);
                        individual.setUpdateSequenceNumber(updateSequenceNumber);
                        individual.setGuid(guid);
                        listEntries.add(individual);
                        individuals.put(id, individual);
                    } else {
                        listEntries.add(individuals.get(id));
                    }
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
     * Returns one page in the same order. start is bound to the offset and end to the row count,
     * so start 20 and end 10 skip 20 rows and return up to the next 10. Individuals built here
     * also get their alternative names loaded, while cached ones are returned as they are.
     */
    public List<Individual> getRecords(int start, int end) throws SQLException {
        PreparedStatement queryStatement = null;
        List<Individual> listEntries = new ArrayList<Individual>();
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getIndividualListByRange);
            queryStatement.clearParameters();
            queryStatement.setInt(1, start);
            queryStatement.setInt(2, end);
            results = queryStatement.executeQuery();
            synchronized (individuals) {
                while (results.next()) {
                    int id = results.getInt(1);
                    if (!individuals.containsKey(id)) {
                        int defaultFamilyId = results.getInt("DEFAULT_FAMILY_ID");
                        String givenName = results.getString("GIVEN_NAME");
                        String namePrefix = results.getString("NAME_PREFIX");
                        String name = results.getString("NAME");
                        String nameSuffix = results.getString("NAME_SUFFIX");
                        String surnPrefix = results.getString("SURN_PREFIX");
                        String surname = results.getString("SURNAME");
                        String email = results.getString("EMAIL");
                        String nickname = results.getString("NICKNAME");
                        String alias = results.getString("ALIAS");
                        String phyDescription = results.getString("PHY_DESCRIPTION");
                        String sex = results.getString("SEX");
                        Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                        Timestamp created = results.getTimestamp("CREATED");
                        Timestamp deleted = results.getTimestamp("DELETED");
                        Short syncRequired = results.getShort("SYNC_REQUIRED");
                        int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                        String guid = results.getString("GUID");
                        Individual individual = new Individual(id, defaultFamilyId, givenName, namePrefix,
                                name, nameSuffix, surnPrefix, surname, email, nickname, alias, phyDescription,
                                sex, timestamp, created);
                        individual.setDeleted(deleted);
                        individual.setSyncRequired(syncRequired);
                        individual.setUpdateSequenceNumber(updateSequenceNumber);
                        individual.setGuid(guid);
                        // This nested query runs for each uncached row while the outer result set
                        // is still open and the cache lock is held. An empty list leaves the
                        // individual's alternative names unset.
                        List<IndividualName> altName = getAltNameRecordsByIndiId(id);
                        if (!altName.isEmpty()) {
                            individual.setAlternativeNames(altName);
                        }
                        listEntries.add(individual);
                        individuals.put(id, individual);
                    } else {
                        listEntries.add(individuals.get(id));
                    }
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
     * Return all individuals in cache
     */
    public synchronized Map<Integer, Individual> getIndividuals() {
        // Returns the live cache map itself, not a copy. This method locks the DAO instance,
        // whereas the other methods lock the map, so a caller that iterates the result while other
        // threads use the DAO should synchronize on the returned map.
        return individuals;
    }

    /**
     * Builds fresh IndividualName objects for every ALT_NAME row of one individual on each call,
     * with no caching, and returns an empty list when there are none. indiId is set from the
     * parameter rather than read from the row.
     */
    public List<IndividualName> getAltNameRecordsByIndiId(int indiId) throws SQLException {
        PreparedStatement queryStatement = null;
        List<IndividualName> listEntries = new ArrayList<IndividualName>();
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getAltNameByIndiId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, indiId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt(1);
                String givenName = results.getString("GIVEN_NAME");
                String namePrefix = results.getString("NAME_PREFIX");
                String name = results.getString("NAME");
                String nameSuffix = results.getString("NAME_SUFFIX");
                String surnPrefix = results.getString("SURN_PREFIX");
                String surname = results.getString("SURNAME");
                String nickname = results.getString("NICKNAME");
                Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                Timestamp created = results.getTimestamp("CREATED");
                Timestamp deleted = results.getTimestamp("DELETED");
                Short syncRequired = results.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = results.getString("GUID");
                IndividualName individualName = new IndividualName();
                individualName.setId(id);
                individualName.setIndiId(indiId);
                individualName.setGivenName(givenName);
                individualName.setNamePrefix(namePrefix);
                individualName.setName(name);
                individualName.setNameSuffix(nameSuffix);
                individualName.setSurnPrefix(surnPrefix);
                individualName.setSurname(surname);
                individualName.setNickname(nickname);
                individualName.setTimestamp(timestamp);
                individualName.setCreated(created);
                individualName.setDeleted(deleted);
                individualName.setSyncRequired(syncRequired);
                individualName.setUpdateSequenceNumber(updateSequenceNumber);
                individualName.setGuid(guid);
                listEntries.add(individualName);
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
     * Works like getRecords, including the cache reuse, but without ORDER BY, so the list follows
     * whatever row order the database returns.
     */
    public List<Individual> getRecordsWithoutOrder() throws SQLException {
        Statement queryStatement = null;
        List<Individual> listEntries = new ArrayList<Individual>();
        ResultSet results = null;
        try {
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getIndividuals);
            synchronized (individuals) {
                while (results.next()) {
                    int id = results.getInt(1);
                    if (!individuals.containsKey(id)) {
                        int defaultFamilyId = results.getInt("DEFAULT_FAMILY_ID");
                        String givenName = results.getString("GIVEN_NAME");
                        String namePrefix = results.getString("NAME_PREFIX");
                        String name = results.getString("NAME");
                        String nameSuffix = results.getString("NAME_SUFFIX");
                        String surnPrefix = results.getString("SURN_PREFIX");
                        String surname = results.getString("SURNAME");
                        String email = results.getString("EMAIL");
                        String nickname = results.getString("NICKNAME");
                        String alias = results.getString("ALIAS");
                        String phyDescription = results.getString("PHY_DESCRIPTION");
                        String sex = results.getString("SEX");
                        Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                        Timestamp created = results.getTimestamp("CREATED");
                        Timestamp deleted = results.getTimestamp("DELETED");
                        Short syncRequired = results.getShort("SYNC_REQUIRED");
                        int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                        String guid = results.getString("GUID");
                        Individual individual = new Individual(id, defaultFamilyId, givenName, namePrefix,
                                name, nameSuffix, surnPrefix, surname, email, nickname, alias, phyDescription,
                                sex, timestamp, created);
                        individual.setDeleted(deleted);
                        individual.setSyncRequired(syncRequired);
                        individual.setUpdateSequenceNumber(updateSequenceNumber);
                        individual.setGuid(guid);
                        listEntries.add(individual);
                        individuals.put(id, individual);
                    } else {
                        listEntries.add(individuals.get(id));
                    }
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
     * Reads straight from the database and neither consults nor updates the cache. The result is
     * therefore a separate object that reflects the stored row even when the cached copy differs,
     * or null when no row has that id.
     */
    public Individual getRecordByIdWithoutCache(int id) throws SQLException {
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        Individual individual = null;
        try {
            queryStatement = Config.connection.prepareStatement(getIndividual);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int defaultFamilyId = result.getInt("DEFAULT_FAMILY_ID");
                String givenName = result.getString("GIVEN_NAME");
                String namePrefix = result.getString("NAME_PREFIX");
                String name = result.getString("NAME");
                String nameSuffix = result.getString("NAME_SUFFIX");
                String surnPrefix = result.getString("SURN_PREFIX");
                String surname = result.getString("SURNAME");
                String email = result.getString("EMAIL");
                String nickname = result.getString("NICKNAME");
                String alias = result.getString("ALIAS");
                String phyDescription = result.getString("PHY_DESCRIPTION");
                String sex = result.getString("SEX");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = result.getString("GUID");
                individual = new Individual(id, defaultFamilyId, givenName, namePrefix,
                        name, nameSuffix, surnPrefix, surname, email, nickname, alias, phyDescription,
                        sex, timestamp, created);
                individual.setDeleted(deleted);
                individual.setSyncRequired(syncRequired);
                individual.setUpdateSequenceNumber(updateSequenceNumber);
                individual.setGuid(guid);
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
        return individual;
    }

    /**
     * Cache-first lookup. A cached object is returned without touching the database; otherwise the
     * row is read, built into an Individual and cached, so later calls and the relationship
     * methods share that object. When no row has the id, null is returned and nothing is cached.
     */
    public Individual getRecordById(int id) throws SQLException {
        // The lock is held only for the lookup and is released before the query runs, so the map
        // is not locked during database I/O.
        synchronized (individuals) {
            if (individuals.containsKey(id)) {
                return individuals.get(id);
            }
        }

        PreparedStatement queryStatement = null;
        ResultSet result = null;
        Individual individual = null;
        try {
            queryStatement = Config.connection.prepareStatement(getIndividual);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int defaultFamilyId = result.getInt("DEFAULT_FAMILY_ID");
                String givenName = result.getString("GIVEN_NAME");
                String namePrefix = result.getString("NAME_PREFIX");
                String name = result.getString("NAME");
                String nameSuffix = result.getString("NAME_SUFFIX");
                String surnPrefix = result.getString("SURN_PREFIX");
                String surname = result.getString("SURNAME");
                String email = result.getString("EMAIL");
                String nickname = result.getString("NICKNAME");
                String alias = result.getString("ALIAS");
                String phyDescription = result.getString("PHY_DESCRIPTION");
                String sex = result.getString("SEX");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = result.getString("GUID");
                individual = new Individual(id, defaultFamilyId, givenName, namePrefix,
                        name, nameSuffix, surnPrefix, surname, email, nickname, alias, phyDescription, sex,
                        timestamp, created);
                individual.setDeleted(deleted);
                individual.setSyncRequired(syncRequired);
                individual.setUpdateSequenceNumber(updateSequenceNumber);
                individual.setGuid(guid);

                synchronized (individuals) {
                    individuals.put(id, individual);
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
        return individual;
    }

    /**
     * Loads one alternative name by id, or returns null when there is no such row; results are not
     * cached.
     */
    public IndividualName getAltNameRecordById(int id) throws SQLException {
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        IndividualName individualName = null;
        try {
            queryStatement = Config.connection.prepareStatement(getAltName);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int indiId = result.getInt("INDI_ID");
                String givenName = result.getString("GIVEN_NAME");
                String namePrefix = result.getString("NAME_PREFIX");
                String name = result.getString("NAME");
                String nameSuffix = result.getString("NAME_SUFFIX");
                String surnPrefix = result.getString("SURN_PREFIX");
                String surname = result.getString("SURNAME");
                String nickname = result.getString("NICKNAME");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = result.getString("GUID");
                individualName = new IndividualName();
                individualName.setId(id);
                individualName.setIndiId(indiId);
                individualName.setGivenName(givenName);
                individualName.setNamePrefix(namePrefix);
                individualName.setName(name);
                individualName.setNameSuffix(nameSuffix);
                individualName.setSurnPrefix(surnPrefix);
                individualName.setSurname(surname);
                individualName.setNickname(nickname);
                individualName.setTimestamp(timestamp);
                individualName.setCreated(created);
                individualName.setDeleted(deleted);
                individualName.setSyncRequired(syncRequired);
                individualName.setUpdateSequenceNumber(updateSequenceNumber);
                individualName.setGuid(guid);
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
        return individualName;
    }

    /**
     * Looks up an individual by GUID directly in the database, without using or filling the cache,
     * so the result can be a different object from the cached one with the same id. Only the first
     * matching row is used, and the GUID on the result is the argument rather than a value read
     * from the row.
     */
    public Individual getRecordByGuid(String guid) throws SQLException {
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        Individual individual = null;
        try {
            queryStatement = Config.connection.prepareStatement(getIndividualByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int id = result.getInt("ID");
                int defaultFamilyId = result.getInt("DEFAULT_FAMILY_ID");
                String givenName = result.getString("GIVEN_NAME");
                String namePrefix = result.getString("NAME_PREFIX");
                String name = result.getString("NAME");
                String nameSuffix = result.getString("NAME_SUFFIX");
                String surnPrefix = result.getString("SURN_PREFIX");
                String surname = result.getString("SURNAME");
                String email = result.getString("EMAIL");
                String nickname = result.getString("NICKNAME");
                String alias = result.getString("ALIAS");
                String phyDescription = result.getString("PHY_DESCRIPTION");
                String sex = result.getString("SEX");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                individual = new Individual(id, defaultFamilyId, givenName, namePrefix,
                        name, nameSuffix, surnPrefix, surname, email, nickname, alias, phyDescription, sex,
                        timestamp, created);
                individual.setDeleted(deleted);
                individual.setSyncRequired(syncRequired);
                individual.setUpdateSequenceNumber(updateSequenceNumber);
                individual.setGuid(guid);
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
        return individual;
    }

    /**
     * Same GUID lookup for ALT_NAME, returning the first matching row as a fresh object, or null
     * when nothing matches.
     */
    public IndividualName getAltNameRecordByGuid(String guid) throws SQLException {
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        IndividualName individualName = null;
        try {
            queryStatement = Config.connection.prepareStatement(getIndividualNameByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int id = result.getInt("ID");
                int indiId = result.getInt("INDI_ID");
                String givenName = result.getString("GIVEN_NAME");
                String namePrefix = result.getString("NAME_PREFIX");
                String name = result.getString("NAME");
                String nameSuffix = result.getString("NAME_SUFFIX");
                String surnPrefix = result.getString("SURN_PREFIX");
                String surname = result.getString("SURNAME");
                String nickname = result.getString("NICKNAME");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                individualName = new IndividualName();
                individualName.setId(id);
                individualName.setIndiId(indiId);
                individualName.setGivenName(givenName);
                individualName.setNamePrefix(namePrefix);
                individualName.setName(name);
                individualName.setNameSuffix(nameSuffix);
                individualName.setSurnPrefix(surnPrefix);
                individualName.setSurname(surname);
                individualName.setNickname(nickname);
                individualName.setTimestamp(timestamp);
                individualName.setCreated(created);
                individualName.setDeleted(deleted);
                individualName.setSyncRequired(syncRequired);
                individualName.setUpdateSequenceNumber(updateSequenceNumber);
                individualName.setGuid(guid);
            }
            // On success the statement and result set are closed here and then again in finally;
            // closing an already closed JDBC statement or result set has no effect.
            queryStatement.close();
            result.close();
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
        return individualName;
    }

    /**
     * Returns the individual with the smallest ID, read from the first row of the ascending query.
     * An already cached object is reused; otherwise one is built and cached. An empty table yields
     * null.
     */
    public Individual getRootIndividual() throws SQLException {
        Statement queryStatement = null;
        ResultSet result = null;
        Individual individual = null;
        try {
            queryStatement = Config.connection.createStatement();
            result = queryStatement.executeQuery(getRootIndividual);
            if (result.next()) {
                int id = result.getInt(1);
                synchronized (individuals) {
                    if (individuals.containsKey(id)) {
                        individual = individuals.get(id);
                    } else {
                        int defaultFamilyId = result.getInt("DEFAULT_FAMILY_ID");
                        String givenName = result.getString("GIVEN_NAME");
                        String namePrefix = result.getString("NAME_PREFIX");
                        String name = result.getString("NAME");
                        String nameSuffix = result.getString("NAME_SUFFIX");
                        String surnPrefix = result.getString("SURN_PREFIX");
                        String surname = result.getString("SURNAME");
                        String email = result.getString("EMAIL");
                        String nickname = result.getString("NICKNAME");
                        String alias = result.getString("ALIAS");
                        String phyDescription = result.getString("PHY_DESCRIPTION");
                        String sex = result.getString("SEX");
                        Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                        Timestamp created = result.getTimestamp("CREATED");
                        Timestamp deleted = result.getTimestamp("DELETED");
                        Short syncRequired = result.getShort("SYNC_REQUIRED");
                        int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                        String guid = result.getString("GUID");
                        individual = new Individual(id, defaultFamilyId, givenName, namePrefix,
                                name, nameSuffix, surnPrefix, surname, email, nickname, alias, phyDescription, sex,
                                timestamp, created);
                        individual.setDeleted(deleted);
                        individual.setSyncRequired(syncRequired);
                        individual.setUpdateSequenceNumber(updateSequenceNumber);
                        individual.setGuid(guid);
                        individuals.put(id, individual);
                    }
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
        return individual;
    }

    /**
     * Returns the INDIVIDUAL row count, or 0 if the query yields no row.
     */
    public int getRecordCount() throws SQLException {
        int count = 0;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(countIndividual);
            queryStatement.clearParameters();
            result = queryStatement.executeQuery();
            if (result.next()) {
                count = result.getInt("INDI_COUNT");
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
     * Empties the cache so later reads rebuild objects from the database. Objects handed out
     * earlier remain usable, but editRecord no longer updates them and lookups no longer return
     * them.
     */
    public void clearCache() {
        synchronized (individuals) {
            individuals.clear();
        }
    }

    /**
     * Returns the spouses of the family in which the individual is a child. The default family is
     * used when ChildDao confirms the individual is a child there; otherwise the first child
     * family that has at least one spouse is used. The parents come from getRecordById, so they
     * are shared cached objects, and each has its familyId set to the chosen family. Database
     * errors are logged and produce a shorter or empty list.
     */
    public List<Individual> getParents(Individual individual) {
        FamilyDao familyDao = FamilyDao.getInstance();
        ChildDao childDao = ChildDao.getInstance();
        // This local list shadows the cache field of the same name, so inside the method
        // individuals is the result being built, not the cache.
        List<Individual> individuals = new ArrayList<Individual>();
        int familyId = individual.getDefaultFamilyId();
        // Check individual's default family id is valid
        if (familyId != 0) {
            // A default family counts only if ChildDao lists this individual among its children;
            // otherwise familyId is reset to 0 and the fallback search runs. A lookup error leaves
            // isInFamily false, which also triggers the fallback.
            boolean isInFamily = false;
            try {
                List<Child> childrenList = childDao.getRecordsByFamilyId(familyId);
                for (Child child : childrenList) {
                    if (child.getIndiId() == individual.getId()) {
                        isInFamily = true;
                        break;
                    }
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "SQLException", ex);
            }

            if (!isInFamily) {
                familyId = 0;
            }
        }

        if (familyId == 0) {
            try {
                List<Child> childrenList = childDao.getRecordsByIndiId(individual.getId());
                // Trace: with child records in family 4 (no spouses) and family 9 (spouse1 is 12),
                // family 4 hits continue, family 9 hits break, and familyId ends as 9. If family 4
                // is the only one, the loop ends with familyId still 4, not 0, so the code below
                // finds no spouse and returns an empty list.
                for (Child child : childrenList) {
                    // Use the first family the individual is a child of that has at least one spouse
                    familyId = child.getFamilyId();
                    if (familyId != 0) {
                        Family family = familyDao.getRecordById(familyId);
                        if (family != null) {
                            if (family.getSpouse1() == 0 && family.getSpouse2() == 0) {
                                continue;
                            }
                            break;
                        }
                    }
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "SQLException", ex);
            }

            // If no family found for the individual, then return empty list
            if (familyId == 0) {
                // Reached only when the individual has no child records, or when every child
                // record has family id 0.
                return individuals;
            }
        }

        Family family = null;
        try {
            family = familyDao.getRecordById(familyId);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "SQLException", ex);
        }

        if (family != null) {
            // A spouse id of 0 marks an empty slot, so only positive ids are looked up.
            if (family.getSpouse1() > 0 || family.getSpouse2() > 0) {
                // Get spouse1 individual object using getRecordById() function
                if (family.getSpouse1() > 0) {
                    Individual spouse1 = null;
                    try {
                        spouse1 = getRecordById(family.getSpouse1());
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, "SQLException", ex);
                    }
                    if (spouse1 != null) {
                        // setFamilyId changes the shared cached object, so the family chosen by
                        // the most recent call is what every holder of that parent sees.
                        spouse1.setFamilyId(familyId);
                        individuals.add(spouse1);
                    }
                }

                // Get spouse2 individual object using getRecordById() function
                if (family.getSpouse2() > 0) {
                    Individual spouse2 = null;
                    try {
                        spouse2 = getRecordById(family.getSpouse2());
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, "SQLException", ex);
                    }
                    if (spouse2 != null) {
                        spouse2.setFamilyId(familyId);
                        individuals.add(spouse2);
                    }
                }
            }
        }
        return individuals;
    }

    /**
     * Return list of individuals according to individual's id, It will look up FamilyDao --> getRecordsBySpouseId()
     * @param individual
     * @return individuals, list of individuals
     */
    public List<Individual> getSpouses(Individual individual) {
        // The local list shadows the cache field, as it does in getParents.
        int indiId = individual.getId();
        List<Individual> individuals = new ArrayList<Individual>();
        List<Family> families = null;
        try {
            families = FamilyDao.getInstance().getRecordsBySpouseId(indiId);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "SQLException", ex);
        }
        // For each family in which the individual is a spouse, every slot that differs from the
        // individual's id is looked up. A slot holding 0 also differs and is passed to
        // getRecordById, and it adds an entry only if a record comes back. A partner shared across
        // two families appears twice in the result.
        if (families != null && !families.isEmpty()) {
            for (Family family : families) {
                if (family.getSpouse1() != indiId) {
                    Individual indi = null;
                    try {
                        indi = getRecordById(family.getSpouse1());
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, "SQLException", ex);
                    }
                    if (indi != null) {
                        individuals.add(indi);
                    }
                }
                if (family.getSpouse2() != indiId) {
                    Individual indi = null;
                    try {
                        indi = getRecordById(family.getSpouse2());
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, "SQLException", ex);
                    }
                    if (indi != null) {
                        individuals.add(indi);
                    }
                }
            }
        }
        return individuals;
    }

    /**
     * Return list of individuals according to family id, It will look up ChildDao --> getRecordsByFamilyId()
     * @param familyId
     * @return children, list of individuals
     */
    public List<Individual> getChildrenByFamilyId(int familyId) {
        // Loads the children without birth and death facts.
        return getChildrenByFamilyId(familyId, false);
    }

    /**
     * Return list of children according to family id
     * @param familyId
     * @param includeBirthAndDeath true to also load each child's birth and death facts
     * @return
     */
    public List<Individual> getChildrenByFamilyId(int familyId, boolean includeBirthAndDeath) {
        // Each child is the shared cached object from getRecordById. This method stamps type "c"
        // and the pedigree from the Child row onto it, overwriting whatever earlier calls set.
        // Children whose record is missing or fails to load are skipped, and the order follows
        // ChildDao's result.
        List<Individual> children = new ArrayList<Individual>();
        List<Child> faimilyChildren = null;
        try {
            faimilyChildren = ChildDao.getInstance().getRecordsByFamilyId(familyId);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "SQLException", ex);
        }
        if (faimilyChildren != null && !faimilyChildren.isEmpty()) {
            for (Child childEntity : faimilyChildren) {
                Individual child = null;
                try {
                    child = getRecordById(childEntity.getIndiId());
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "SQLException", ex);
                }
                if (child != null) {
                    if (includeBirthAndDeath) {
                        setBirthAndDeath(child);
                    }
                    child.setType("c");
                    child.setPedigree(childEntity.getPedigree());

                    children.add(child);
                }
            }
        }
        return children;
    }

    /**
     * Fills birth and death from FactDao's birth and death records. After the facts are sorted by
     * Fact's natural ordering, the first fact of type 7 becomes the birth and the first of type 15
     * the death, and later ones are ignored. Both fields are cleared first, so on an SQLException
     * or when nothing matches they stay null instead of keeping stale values.
     */
    public void setBirthAndDeath(Individual individual) {
        individual.setBirth(null);
        individual.setDeath(null);
        try {
            List<Fact> facts = FactDao.getInstance().getBDRecordsByIndiId(individual.getId());
            // Sorting before the loop makes "first" mean lowest in Fact's ordering: with two
            // type-7 facts, the one that compares lower becomes the birth.
            Collections.sort(facts, new Comparator<Fact>() {
                public int compare(Fact f1, Fact f2) {
                    return f1.compareTo(f2);
                }
            });
            for (Fact fact : facts) {
                if (fact.getFactTypeId() == 7) {
                    if (individual.getBirth() == null) {
                        individual.setBirth(fact);
                    }
                } else if (fact.getFactTypeId() == 15) {
                    if (individual.getDeath() == null) {
                        individual.setDeath(fact);
                    }
                }
            }
            facts.clear();
            facts = null;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "SQLException", ex);
        }
    }

    /**
     * Returns list of individual's siblings for the given family id
     * @param familyId
     * @return list of individuals
     */
    private List<Individual> getSiblings(int familyId, int id) {
        // getChildrenByFamilyId builds a new list on every call, so removing from it here does not
        // change the cache. The children come back with birth and death loaded.
        List<Individual> individuals = getChildrenByFamilyId(familyId, true);
        // The break after remove is needed because continuing a for-each over an ArrayList after
        // removing from it can throw ConcurrentModificationException. Only the first entry with
        // the matching id is removed.
        for (Individual individual : individuals) {
            if (individual.getId() == id) {
                individuals.remove(individual);
                break;
            }
        }
        return individuals;
    }

    /**
     * Case-insensitive LIKE search on given name and surname, with no ORDER BY. Cached objects are
     * returned where present, and other rows are built and cached. When includeBirthAndDeath is
     * true, every result, cached ones included, has its birth and death reloaded from FactDao.
     */
    public List<Individual> getRecordsBySearch(String searchForename, String searchSurname, boolean includeBirthAndDeath) throws SQLException {
        PreparedStatement queryStatement = null;
        List<Individual> listEntries = new ArrayList<Individual>();
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getIndividualBySearch);
            queryStatement.clearParameters();
            queryStatement.setString(1, searchForename);
            queryStatement.setString(2, searchSurname);
            results = queryStatement.executeQuery();
            synchronized (individuals) {
                while (results.next()) {
                    int id = results.getInt(1);
                    if (!individuals.containsKey(id)) {
                        int defaultFamilyId = results.getInt("DEFAULT_FAMILY_ID");
                        String givenName = results.getString("GIVEN_NAME");
                        String namePrefix = results.getString("NAME_PREFIX");
                        String name = results.getString("NAME");
                        String nameSuffix = results.getString("NAME_SUFFIX");
                        String surnPrefix = results.getString("SURN_PREFIX");
                        String surname = results.getString("SURNAME");
                        String email = results.getString("EMAIL");
                        String nickname = results.getString("NICKNAME");
                        String alias = results.getString("ALIAS");
                        String phyDescription = results.getString("PHY_DESCRIPTION");
                        String sex = results.getString("SEX");
                        Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                        Timestamp created = results.getTimestamp("CREATED");
                        Timestamp deleted = results.getTimestamp("DELETED");
                        Short syncRequired = results.getShort("SYNC_REQUIRED");
                        int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                        String guid = results.getString("GUID");
                        Individual individual = new Individual(id, defaultFamilyId, givenName, namePrefix,
                                name, nameSuffix, surnPrefix, surname, email, nickname, alias, phyDescription,
                                sex, timestamp, created);
                        individual.setDeleted(deleted);
                        individual.setSyncRequired(syncRequired);
                        individual.setUpdateSequenceNumber(updateSequenceNumber);
                        individual.setGuid(guid);
                        listEntries.add(individual);
                        individuals.put(id, individual);
                    } else {
                        listEntries.add(individuals.get(id));
                    }
                    if (includeBirthAndDeath) {
                        // individuals.get(id) finds the object in both branches, because new
                        // objects were put just above. The fact query runs while the cache lock is
                        // held.
                        setBirthAndDeath(individuals.get(id));
                    }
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
     * Creates an individual from one free-text name. The name is trimmed and split by NameHandler;
     * the first part becomes the given name, the second the surname, and the whole trimmed string
     * the name. It returns -1 without touching the database when the first part is empty or the
     * insert fails, and otherwise returns the new id.
     */
    public int saveRecordByName(String name) {
        int individualId = -1;
        // A null name throws NullPointerException here, before any database work.
        name = name.trim();
        String[] names = NameHandler.splitName(name);
        if (names[0].length() == 0) {
            return individualId;
        }
        Individual individual = new Individual();
        individual.setGivenName(names[0]);
        individual.setSurname(names[1]);
        individual.setName(name);
        try {
            // Auto-commit is switched off so the insert is committed or rolled back as a unit; the
            // finally block switches it back on whether or not the insert succeeded.
            Config.db.getConnection().setAutoCommit(false);

            // isSync is true, so the new record's sync flag comes from the AppController.
            individualId = saveRecord(individual, true);

            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException sqlex) {
                logger.log(Level.SEVERE, "SQLException", sqlex);
            }
            logger.log(Level.SEVERE, "SQLException", ex);
            NetworkUtils.reportError(ex, false);
        } finally {
            Config.db.autoCommitTrue();
        }
        return individualId;
    }

    /**
     * Queues an INSERT sync entry through SyncDao for every INDIVIDUAL row and then for every
     * ALT_NAME row, each with its row id and GUID, and returns true once both passes finish. Rows
     * are not filtered by sync flag or deleted time. An SQLException from either pass propagates
     * to the caller.
     */
    public boolean saveSyncData() throws SQLException {
        Statement queryStatement = null;
        ResultSet results = null;
        boolean saved = false;
        try {
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getIndividuals);
            while (results.next()) {
                int id = results.getInt("ID");
                String guid = results.getString("GUID");
                SyncData syncData = new SyncData("INSERT", "INDIVIDUAL", id, guid);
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
            return false;
        }
        try {
            // The second pass reuses the statement and result variables, whose previous objects
            // were already closed by the first pass's finally block.
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getIndividualAltNames);
            while (results.next()) {
                int id = results.getInt("ID");
                String guid = results.getString("GUID");
                SyncData syncData = new SyncData("INSERT", "ALT_NAME", id, guid);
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
     * Sets UPDATE_SEQUENCE_NUMBER and SYNC_REQUIRED to 0 and GUID to an empty string on every
     * INDIVIDUAL row and every ALT_NAME row. Cached Individual objects are not touched, so they
     * keep their old GUID and sync values until the cache is cleared or the rows are reread with
     * getRecordByIdWithoutCache.
     */
    public void clearSyncData() throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = Config.connection.prepareStatement(unsetIndividualSync);
            stmt.clearParameters();
            stmt.setInt(1, 0);
            stmt.setInt(2, 0);
            stmt.setString(3, "");
            stmt.executeUpdate();
            // The first statement is closed explicitly before the variable is reused, because the
            // finally block closes only the statement the variable holds at that point; if the
            // first update throws, finally closes the first statement instead.
            stmt.close();
            stmt = Config.connection.prepareStatement(unsetAltNameSync);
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
