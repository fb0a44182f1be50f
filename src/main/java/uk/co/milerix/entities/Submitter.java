/*
 * Holds a serializable record of a submitter: its id, name, and address link, with timestamps kept
 * both as Timestamp objects and as strings, plus fields for syncing and deletion. The no-argument
 * constructor sets the name to empty and the address id to 0. The full constructor sets five
 * fields. Every other field keeps its declared default: tempId and guid are empty, deleted is
 * null, syncRequired and updateSequenceNumber are 0, and the rest are null. Every accessor only
 * reads or writes its one field, with no checks.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;

public class Submitter implements Serializable{
    
    /**
     * Declared explicitly so that Java serialization compares this fixed value instead of one
     * computed from the class structure.
     */
    private static final long serialVersionUID = 1L;
    
    private int id;
    private int addressId;
    private String addressGuid;
    private String name;
    private Timestamp timestamp;
    private Timestamp created;
    /**
     * These string dates are separate from the created and timestamp fields, and no method keeps
     * the two forms in step.
     */
    private String dateCreated;
    private String dateTimestamp;
    private String tempAddressId;
    /**
     * Starts empty, while tempAddressId starts null.
     */
    private String tempId = "";
    private String guid = "";
    private Timestamp deleted = null;;
    private short syncRequired = 0;
    private int updateSequenceNumber = 0;
    
    public Submitter() {
        this.name = "";
        this.addressId = 0;
    }
    
    /**
     * Leaves guid and tempId empty, and leaves addressGuid, tempAddressId and both date strings
     * null.
     */
    public Submitter(int id, String name, int addressId, Timestamp timestamp, Timestamp created) {
        this.id = id;
        this.name = name;
        this.addressId = addressId;
        this.timestamp = timestamp;
        this.created = created;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }
    
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
    
    /**
     * Despite the parameter name, this sets only dateTimestamp; the Timestamp field is left
     * unchanged.
     */
    public void setDateTimestamp(String timestamp) {
        this.dateTimestamp = timestamp;
    }
    
    public String getDateTimestamp() {
        return dateTimestamp;
    }
    
    public void setDateCreated(String created) {
        this.dateCreated = created;
    }
    
    public String getDateCreated() {
        return dateCreated;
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
    
    public String getTempAddressId() {
        return tempAddressId;
    }

    public void setTempAddressId(String tempAddressId) {
        this.tempAddressId = tempAddressId;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

}
