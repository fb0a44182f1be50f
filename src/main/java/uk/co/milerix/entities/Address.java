/*
 * Holds one address of an individual as a plain serializable bean: contact fields, links to the
 * individual by numeric id and by GUID, and bookkeeping values (timestamps, guid, deleted,
 * syncRequired, updateSequenceNumber). Both constructors leave tempId, tempIndiId and guid as
 * empty strings, deleted as null and the sync counters at zero. The no-argument constructor also
 * empties every text field. The full constructor copies whatever it is given, nulls included.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;

public class Address implements Serializable {

    /**
     * Declared explicitly so Java serialization uses this value instead of one computed from the
     * class structure.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    /**
     * tempId and tempIndiId start as empty strings rather than null, and neither constructor
     * changes them, so only their setters give them a value.
     */
    private String tempId = "";
    private int indiId;
    private String tempIndiId = "";
    /**
     * indiGuid has no default and neither constructor sets it, so it stays null until setIndiGuid
     * is called.
     */
    private String indiGuid;
    private String streetAddress;
    private String city;
    private String province;
    private String postcode;
    private String country;
    private String phone;
    private String fax;
    private String email;
    private String website;
    private Timestamp timestamp;
    private Timestamp created;
    private String guid = "";
    /**
     * Starts null in every instance; setDeleted is the only code here that changes it.
     */
    private Timestamp deleted = null;
    /**
     * Both sync fields start at zero for each new instance, whichever constructor is used.
     */
    private short syncRequired = 0;
    private int updateSequenceNumber = 0;

    /**
     * Sets every text field to an empty string so a new address can be shown or compared field by
     * field without null checks. indiId is set to 0, the same value the int default would give;
     * id, indiGuid and both timestamps keep their defaults of 0 and null.
     */
    public Address() {
        this.indiId = 0;
        this.streetAddress = "";
        this.city = "";
        this.province = "";
        this.postcode = "";
        this.country = "";
        this.phone = "";
        this.fax = "";
        this.email = "";
        this.website = "";
    }

    /**
     * Copies each argument as is, with no null or range checks, so a null passed here is stored
     * and returned by the getter. Note the order: timestamp comes before created.
     */
    public Address(int id, int indiId, String streetAddress, String city, String province, String postcode, String country,
            String phone, String fax, String email, String website, Timestamp timestamp, Timestamp created) {
        this.id = id;
        this.indiId = indiId;
        this.streetAddress = streetAddress;
        this.city = city;
        this.province = province;
        this.postcode = postcode;
        this.country = country;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
        this.website = website;
        this.timestamp = timestamp;
        this.created = created;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public int getIndiId() {
        return indiId;
    }

    public void setIndiId(int indiId) {
        this.indiId = indiId;
    }

    public String getTempIndiId() {
        return tempIndiId;
    }

    public void setTempIndiId(String tempIndiId) {
        this.tempIndiId = tempIndiId;
    }

    public String getIndiGuid() {
        return indiGuid;
    }

    public void setIndiGuid(String indiGuid) {
        this.indiGuid = indiGuid;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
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
}
