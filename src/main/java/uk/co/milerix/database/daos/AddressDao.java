/*
 * Maps rows of the ADDRESS table to Address objects over the shared Config.connection, through a
 * single lazily created instance that keeps a cache keyed by row ID. Lookups by individual ID or
 * by row ID read and fill that cache, while lookup by GUID always goes to the database and leaves
 * the cache untouched. Inserts, updates and deletes write to the table first and then adjust the
 * cache. The overloads taking requireSyncCheck ask the AppController registered in
 * Config.controllers whether to flag the row for sync or, for deletes, record a DELETE SyncData
 * entry through SyncDao before the row goes. Every statement is closed in a finally block and each
 * SQLException is rethrown unchanged to the caller.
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
import java.util.logging.Level;
import java.util.logging.Logger;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.SyncData;

public class AddressDao {

    private static final Logger logger = Logger.getLogger(AddressDao.class.getName());
    /**
     * Holds the Address objects this instance has loaded or written, keyed by database ID. Reads
     * hand out these same objects, so two lookups of one ID return one instance, and changes a
     * caller makes to it are seen by later readers even before editRecord stores them.
     */
    private Map<Integer, Address> addresses = new ConcurrentHashMap<>(16, 0.75f, 2);
    /**
     * Created on the first getInstance call and never replaced afterwards.
     */
    private static AddressDao instance = null;

    /**
     * Used only by saveSyncData, which reads just the ID and GUID columns of every row.
     */
    private static final String getAllAddresses = "SELECT * FROM ADDRESS";

    private static final String getAddressByIndiId = "SELECT * FROM ADDRESS WHERE INDI_ID = ?";

    private static final String getAddressById = "SELECT * FROM ADDRESS WHERE ID = ?";

    private static final String getAddressByGuid = "SELECT * FROM ADDRESS WHERE GUID = ?";

    /**
     * ID is left out so the database assigns it, and saveRecord reads it back as a generated key.
     * Here DELETED is parameter 13 and GUID is 16, an order that differs from insertAddressWithId,
     * so each statement needs its own binding code.
     */
    private static final String insertAddress = "INSERT INTO ADDRESS (INDI_ID, STREET_ADDRESS, CITY, PROVINCE, "
            + "POSTCODE, COUNTRY, PHONE, FAX, EMAIL, WEBSITE, CREATED, TIMESTAMP, DELETED, SYNC_REQUIRED, "
            + "UPDATE_SEQUENCE_NUMBER, GUID)"
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

    /**
     * Parameter order here is GUID 13, ID 14, DELETED 15, SYNC_REQUIRED 16, UPDATE_SEQUENCE_NUMBER
     * 17, and saveRecordWithId binds to exactly this order.
     */
    private static final String insertAddressWithId = "INSERT INTO ADDRESS (INDI_ID, STREET_ADDRESS, CITY, PROVINCE, "
            + "POSTCODE, COUNTRY, PHONE, FAX, EMAIL, WEBSITE, CREATED, TIMESTAMP, GUID, "
            + "ID, DELETED, SYNC_REQUIRED, UPDATE_SEQUENCE_NUMBER)"
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

    /**
     * Every column, CREATED included, is overwritten from the object, and the row is chosen by ID
     * as parameter 17.
     */
    private static final String updateAddress = "UPDATE ADDRESS SET INDI_ID = ?, STREET_ADDRESS = ?, CITY = ?, "
            + "PROVINCE = ?, POSTCODE = ?, COUNTRY = ?, PHONE = ?, FAX = ?, EMAIL = ?, WEBSITE = ?, CREATED = ?, "
            + "TIMESTAMP = ?, GUID = ?, DELETED = ?, SYNC_REQUIRED = ?, UPDATE_SEQUENCE_NUMBER = ? "
            + "WHERE ID = ? ";

    private static final String deleteAddress = "DELETE FROM ADDRESS WHERE ID = ?";

    /**
     * Has no WHERE clause, so a single execution resets these three columns on every row of the
     * table.
     */
    private static final String unsetAddressSync = "UPDATE ADDRESS SET "
            + "UPDATE_SEQUENCE_NUMBER = ?, "
            + "SYNC_REQUIRED = ?,"
            + "GUID = ?";

    /**
     * The class lock makes threads racing on the first call share one instance; later calls still
     * take the lock before returning it.
     */
    public static AddressDao getInstance() {
        synchronized (AddressDao.class) {
            if (instance == null) {
                instance = new AddressDao();
            }
        }
        return instance;
    }

    /**
     * Returns one Address per matching row, in result-set order; the query has no ORDER BY, and
     * the list is empty when the individual has no rows. Rows whose ID is already cached are not
     * rebuilt, so a cached object is returned even if its row has since changed in the database.
     */
    public List<Address> getRecordsByIndiId(int indiId) throws SQLException {
        List<Address> listEntries = new ArrayList<>();
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            queryStatement = Config.connection.prepareStatement(getAddressByIndiId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, indiId);
            results = queryStatement.executeQuery();
            while (results.next()) {
                int id = results.getInt("ID");
                // A cache hit ignores this row's column values entirely and reuses the object
                // already held.
                if (!addresses.containsKey(id)) {
                    String streetAddress = results.getString("STREET_ADDRESS");
                    String city = results.getString("CITY");
                    String province = results.getString("PROVINCE");
                    String postcode = results.getString("POSTCODE");
                    String country = results.getString("COUNTRY");
                    String phone = results.getString("PHONE");
                    String fax = results.getString("FAX");
                    String email = results.getString("EMAIL");
                    String website = results.getString("WEBSITE");
                    Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                    Timestamp created = results.getTimestamp("CREATED");
                    Timestamp deleted = results.getTimestamp("DELETED");
                    // JDBC getShort yields 0 for an SQL NULL, so a missing sync flag arrives here
                    // as 0 rather than null.
                    Short syncRequired = results.getShort("SYNC_REQUIRED");
                    int updateSequenceNumber = results.getInt("UPDATE_SEQUENCE_NUMBER");
                    String guid = results.getString("GUID");
                    // The indiId argument is used instead of reading INDI_ID, which is equal
                    // because the query filtered on it.
                    Address address = new Address(id, indiId, streetAddress, city, province, postcode, country, phone, fax, email, website, timestamp, created);
                    address.setDeleted(deleted);
                    address.setSyncRequired(syncRequired);
                    address.setUpdateSequenceNumber(updateSequenceNumber);
                    address.setGuid(guid);
                    // Cached before being added to the list, so a later getRecordById for this ID
                    // returns the same object without a query.
                    addresses.put(id, address);
                    listEntries.add(address);
                } else {
                    listEntries.add(addresses.get(id));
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
     * Checks the cache first and queries only on a miss. Returns null when no row has this ID;
     * that miss is not cached, so each later call queries again.
     */
    public Address getRecordById(int id) throws SQLException {
        if (addresses.containsKey(id)) {
            return addresses.get(id);
        }
        Address address = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getAddressById);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int indiId = result.getInt("INDI_ID");
                String streetAddress = result.getString("STREET_ADDRESS");
                String city = result.getString("CITY");
                String province = result.getString("PROVINCE");
                String postcode = result.getString("POSTCODE");
                String country = result.getString("COUNTRY");
                String phone = result.getString("PHONE");
                String fax = result.getString("FAX");
                String email = result.getString("EMAIL");
                String website = result.getString("WEBSITE");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                String guid = result.getString("GUID");
                address = new Address(id, indiId, streetAddress, city, province, postcode, country, phone, fax, email, website, timestamp, created);
                address.setDeleted(deleted);
                address.setSyncRequired(syncRequired);
                address.setUpdateSequenceNumber(updateSequenceNumber);
                address.setGuid(guid);
                // Only a found row is cached; the null result is not stored.
                addresses.put(id, address);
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
        return address;
    }

    /**
     * Always queries the database and never touches the cache, so the object returned can be a
     * different instance from the one getRecordById hands out for the same ID. Returns null when
     * no row carries this GUID.
     */
    public Address getRecordByGuid(String guid) throws SQLException {
        Address address = null;
        PreparedStatement queryStatement = null;
        ResultSet result = null;
        try {
            queryStatement = Config.connection.prepareStatement(getAddressByGuid);
            queryStatement.clearParameters();
            queryStatement.setString(1, guid);
            result = queryStatement.executeQuery();
            if (result.next()) {
                int id = result.getInt("ID");
                int indiId = result.getInt("INDI_ID");
                String streetAddress = result.getString("STREET_ADDRESS");
                String city = result.getString("CITY");
                String province = result.getString("PROVINCE");
                String postcode = result.getString("POSTCODE");
                String country = result.getString("COUNTRY");
                String phone = result.getString("PHONE");
                String fax = result.getString("FAX");
                String email = result.getString("EMAIL");
                String website = result.getString("WEBSITE");
                Timestamp timestamp = result.getTimestamp("TIMESTAMP");
                Timestamp created = result.getTimestamp("CREATED");
                Timestamp deleted = result.getTimestamp("DELETED");
                Short syncRequired = result.getShort("SYNC_REQUIRED");
                int updateSequenceNumber = result.getInt("UPDATE_SEQUENCE_NUMBER");
                address = new Address(id, indiId, streetAddress, city, province, postcode, country, phone, fax, email, website, timestamp, created);
                address.setDeleted(deleted);
                address.setSyncRequired(syncRequired);
                address.setUpdateSequenceNumber(updateSequenceNumber);
                // The GUID comes from the argument rather than the GUID column, which it matched
                // in the query.
                address.setGuid(guid);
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
        return address;
    }

    /**
     * Inserts a new row and returns its generated ID, also setting it on the object and caching
     * the object under it. If the driver returns no generated key, the result is -1, the object
     * keeps its old ID and is not cached.
     */
    public int saveRecord(Address address) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        ResultSet results = null;
        try {
            // One instant fills both defaults, so a new record with neither time set gets equal
            // created and timestamp values.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (address.getTimestamp() == null) {
                address.setTimestamp(now);
            }
            if (address.getCreated() == null) {
                address.setCreated(now);
            }
            // A null deleted time is replaced by Timestamp(0) so this column is always bound with
            // a value.
            if (address.getDeleted() == null) {
                address.setDeleted(new Timestamp(0));
            }
            // RETURN_GENERATED_KEYS is what lets getGeneratedKeys below return the ID the database
            // assigned.
            queryStatement = Config.connection.prepareStatement(insertAddress, Statement.RETURN_GENERATED_KEYS);
            queryStatement.clearParameters();
            queryStatement.setInt(1, address.getIndiId());
            queryStatement.setString(2, address.getStreetAddress());
            queryStatement.setString(3, address.getCity());
            queryStatement.setString(4, address.getProvince());
            queryStatement.setString(5, address.getPostcode());
            queryStatement.setString(6, address.getCountry());
            queryStatement.setString(7, address.getPhone());
            queryStatement.setString(8, address.getFax());
            queryStatement.setString(9, address.getEmail());
            queryStatement.setString(10, address.getWebsite());
            queryStatement.setTimestamp(11, address.getCreated());
            queryStatement.setTimestamp(12, address.getTimestamp());
            queryStatement.setTimestamp(13, address.getDeleted());
            queryStatement.setShort(14, address.getSyncRequired());
            queryStatement.setInt(15, address.getUpdateSequenceNumber());
            queryStatement.setString(16, address.getGuid());
            queryStatement.executeUpdate();
            results = queryStatement.getGeneratedKeys();
            if (results.next()) {
                id = results.getInt(1);
                address.setId(id);
                addresses.put(id, address);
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
     * When requireSyncCheck is true, the object's sync flag is overwritten with the
     * AppController's answer before insertion; when false, whatever flag the object already
     * carries is saved.
     */
    public int saveRecord(Address address, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            address.setSyncRequired(appController.isSyncRequired());
        }
        return saveRecord(address);
    }

    /**
     * Inserts the row under the ID already on the object instead of a generated one, then caches
     * the object and returns that same ID. Apart from the binding order and the ID source, the
     * defaults for timestamp, created and deleted times match saveRecord.
     */
    public int saveRecordWithId(Address address) throws SQLException {
        int id = -1;
        PreparedStatement queryStatement = null;
        try {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            if (address.getTimestamp() == null) {
                address.setTimestamp(now);
            }
            if (address.getCreated() == null) {
                address.setCreated(now);
            }
            if (address.getDeleted() == null) {
                address.setDeleted(new Timestamp(0));
            }
            queryStatement = Config.connection.prepareStatement(insertAddressWithId);
            queryStatement.clearParameters();
            queryStatement.setInt(1, address.getIndiId());
            queryStatement.setString(2, address.getStreetAddress());
            queryStatement.setString(3, address.getCity());
            queryStatement.setString(4, address.getProvince());
            queryStatement.setString(5, address.getPostcode());
            queryStatement.setString(6, address.getCountry());
            queryStatement.setString(7, address.getPhone());
            queryStatement.setString(8, address.getFax());
            queryStatement.setString(9, address.getEmail());
            queryStatement.setString(10, address.getWebsite());
            queryStatement.setTimestamp(11, address.getCreated());
            queryStatement.setTimestamp(12, address.getTimestamp());
            queryStatement.setString(13, address.getGuid());
            queryStatement.setInt(14, address.getId());
            queryStatement.setTimestamp(15, address.getDeleted());
            queryStatement.setShort(16, address.getSyncRequired());
            queryStatement.setInt(17, address.getUpdateSequenceNumber());
            queryStatement.executeUpdate();
            // The returned ID is just the object's own, with no check against the database.
            id = address.getId();
            addresses.put(id, address);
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
     * Writes all fields of the object over the row with its ID and returns true whenever no
     * exception occurs, even if no row had that ID, since the update count is not read. Unlike the
     * inserts, a null created or timestamp is written as given, and only the deleted time gets a
     * default.
     */
    public boolean editRecord(Address address) throws SQLException {
        boolean isUpdated = false;
        PreparedStatement stmt = null;
        try {
            if (address.getDeleted() == null) {
                address.setDeleted(new Timestamp(0));
            }
            stmt = Config.connection.prepareStatement(updateAddress);
            stmt.clearParameters();
            stmt.setInt(1, address.getIndiId());
            stmt.setString(2, address.getStreetAddress());
            stmt.setString(3, address.getCity());
            stmt.setString(4, address.getProvince());
            stmt.setString(5, address.getPostcode());
            stmt.setString(6, address.getCountry());
            stmt.setString(7, address.getPhone());
            stmt.setString(8, address.getFax());
            stmt.setString(9, address.getEmail());
            stmt.setString(10, address.getWebsite());
            stmt.setTimestamp(11, address.getCreated());
            stmt.setTimestamp(12, address.getTimestamp());
            stmt.setString(13, address.getGuid());
            stmt.setTimestamp(14, address.getDeleted());
            stmt.setShort(15, address.getSyncRequired());
            stmt.setInt(16, address.getUpdateSequenceNumber());
            stmt.setInt(17, address.getId());
            stmt.executeUpdate();
            isUpdated = true;
            // Only an ID that is already cached is refreshed, swapping in the passed object;
            // editing an uncached address does not add it to the cache.
            if (addresses.containsKey(address.getId())) {
                addresses.remove(address.getId());
                addresses.put(address.getId(), address);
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
     * Same sync-flag rule as the saveRecord overload: with requireSyncCheck true the flag comes
     * from the AppController, otherwise the object's own value is written.
     */
    public boolean editRecord(Address address, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            address.setSyncRequired(appController.isSyncRequired());
        }
        return editRecord(address);
    }

    /**
     * Deletes by ID without writing any sync entry.
     */
    public boolean deleteRecord(Address address) throws SQLException {
        return deleteRecord(address.getId());
    }

    /**
     * A DELETE SyncData entry carrying the row's ID and GUID is saved only when requireSyncCheck
     * is true and the AppController reports an active linked tree. It is written before the row is
     * deleted, so an SQLException from SyncDao propagates and the row is left in place.
     */
    public boolean deleteRecord(Address address, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                if (address != null) {
                    SyncData syncData = new SyncData("DELETE", "ADDRESS", address.getId(), address.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecord(address.getId());
    }

    /**
     * Returns true whenever the DELETE runs without an exception, including when no row had this
     * ID, and evicts the ID from the cache.
     */
    public boolean deleteRecord(int id) throws SQLException {
        boolean isDeleted = false;
        PreparedStatement queryStatement = null;
        try {
            queryStatement = Config.connection.prepareStatement(deleteAddress);
            queryStatement.clearParameters();
            queryStatement.setInt(1, id);
            queryStatement.executeUpdate();
            isDeleted = true;
            if (addresses.containsKey(id)) {
                addresses.remove(id);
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
     * Needs the row's GUID for the sync entry, so it looks the address up first, from the cache or
     * the database. A failed lookup is logged and the delete still goes ahead without a sync
     * entry, and the same happens when no row has the ID.
     */
    public boolean deleteRecord(int id, boolean requireSyncCheck) throws SQLException {
        if (requireSyncCheck) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (appController.isActiveTreeLinked()) {
                Address address = null;
                try {
                    address = getRecordById(id);
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "SQLException", ex);
                }
                if (address != null) {
                    SyncData syncData = new SyncData("DELETE", "ADDRESS", id, address.getGuid());
                    SyncDao syncDao = SyncDao.getInstance();
                    syncDao.saveRecord(syncData);
                }
            }
        }
        return deleteRecord(id);
    }

    /**
     * Following reads rebuild objects from the database; Address objects already handed out keep
     * their current state.
     */
    public void clearCache() {
        addresses.clear();
    }

    /**
     * Queues an INSERT SyncData entry for every row in the table, whatever its deleted or sync
     * flags, and returns true once all rows are processed. An SQLException partway stops the loop
     * and propagates, leaving the entries saved so far in place.
     */
    public boolean saveSyncData() throws SQLException {
        Statement queryStatement = null;
        ResultSet results = null;
        boolean saved = false;
        try {
            queryStatement = Config.connection.createStatement();
            results = queryStatement.executeQuery(getAllAddresses);
            while (results.next()) {
                int id = results.getInt("ID");
                String guid = results.getString("GUID");
                SyncData syncData = new SyncData("INSERT", "ADDRESS", id, guid);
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
     * Sets UPDATE_SEQUENCE_NUMBER and SYNC_REQUIRED to 0 and GUID to the empty string on all rows.
     * Cached Address objects are not updated and keep their old values until clearCache is called.
     */
    public void clearSyncData() throws SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = Config.connection.prepareStatement(unsetAddressSync);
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
