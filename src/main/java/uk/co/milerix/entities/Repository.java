/*
 * Holds a repository's name and its address reference, kept as an int id, a guid or a temporary
 * string id, plus timestamps and the guid, deleted, syncRequired and updateSequenceNumber
 * bookkeeping fields. None of the three address forms is derived from another here, and each has
 * its own setter.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;

public class Repository implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;
    /**
     * tempId and guid start empty, while tempAddressId, addressGuid and deleted start null.
     */
    private String tempId = "";
    private String name;
    private int addressId;
    private String addressGuid;
    private Timestamp created;
    private Timestamp timestamp;
    private String tempAddressId;
    private String guid = "";
    private Timestamp deleted = null;
    private short syncRequired = 0;
    private int updateSequenceNumber = 0;

    /**
     * Only this constructor sets name to an empty string; the timestamp-only constructor leaves it
     * null.
     */
    public Repository() {
        this.name = "";
        this.addressId = 0;
    }

    /**
     * Leaves name null and id and addressId at Java's default 0.
     */
    public Repository(Timestamp created, Timestamp timestamp) {
        this.created = created;
        this.timestamp = timestamp;
    }

    /**
     * Takes timestamp before created in its parameter list, the reverse of the field order, so
     * callers must pass them in that order.
     */
    public Repository(int fi_id, String fi_name, int fi_address_id, Timestamp timestamp, Timestamp created) {
        this.id = fi_id;
        this.name = fi_name;
        this.addressId = fi_address_id;
        this.created = created;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String repositoryName) {
        this.name = repositoryName;
    }

    /**
     * Zero is what both the no-argument constructor and Java's default give when no address is
     * set.
     */
    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int address_id) {
        this.addressId = address_id;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
    
    public String getTempAddressId() {
        return tempAddressId;
    }

    public void setTempAddressId(String tempAddressId) {
        this.tempAddressId = tempAddressId;
    }
   
       public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
    
       public Timestamp getDeleted() {
        return deleted;
    }

    public void setDeleted(Timestamp deleted) {
        this.deleted = deleted;
    }

        public short getSyncRequired() {
        return syncRequired;
    }

    public void setSyncRequired(short syncRequired) {
        this.syncRequired = syncRequired;
    }

        public int getUpdateSequenceNumber() {
        return updateSequenceNumber;
    }

    public void setUpdateSequenceNumber(int updateSequenceNumber) {
        this.updateSequenceNumber = updateSequenceNumber;
    }
    
          public String getAddressGuid() {
        return addressGuid;
    }

    public void setAddressGuid(String addressGuid) {
        this.addressGuid = addressGuid;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }  
 
    public String getTempId() {
        return tempId;
    }
    /**
     * Returns name directly, so it is null for repositories built with the two-timestamp
     * constructor and never renamed.
     */
    @Override
    public String toString() {
        return name;
    }
}
