/*
 * Plain serializable bean for one alternative name of an individual. It holds the name parts,
 * links to the individual by id and by GUID, and the same bookkeeping fields as Address
 * (timestamps, guid, deleted, syncRequired, updateSequenceNumber). Only a no-argument constructor
 * exists, so every value is set through setters. Name parts and guid start as empty strings;
 * indiGuid, both timestamps and deleted start as null. toString builds the combo box label from
 * the given name and surname.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Entity class for an alternative name of an individual (ALT_NAME).
 */
public class IndividualName implements Serializable {

    private static final long serialVersionUID = 1L;
    private int id;
    private int indiId;
    private String indiGuid;
    /**
     * Every name part starts as an empty string, which keeps the word null out of toString unless
     * a setter stores null.
     */
    private String givenName = "";
    private String namePrefix = "";
    private String name = "";
    private String nameSuffix = "";
    private String surnPrefix = "";
    private String surname = "";
    private String nickname = "";
    private Timestamp timestamp;
    private Timestamp created;
    private String guid = "";
    /**
     * Starts null; setDeleted is the only code here that changes it.
     */
    private Timestamp deleted = null;
    /**
     * Both sync counters start at zero for every new name.
     */
    private short syncRequired = 0;
    private int updateSequenceNumber = 0;

    public IndividualName() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndiId() {
        return indiId;
    }

    public void setIndiId(int indiId) {
        this.indiId = indiId;
    }

    public String getIndiGuid() {
        return indiGuid;
    }

    public void setIndiGuid(String indiGuid) {
        this.indiGuid = indiGuid;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public String getSurnPrefix() {
        return surnPrefix;
    }

    public void setSurnPrefix(String surnPrefix) {
        this.surnPrefix = surnPrefix;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    /**
     * Label shown in the names combo box next to the "Primary:" entry.
     */
    @Override
    public String toString() {
        // Joins givenName and surname with one space, trims the result and puts it after the
        // prefix without a space. For example, "John" and "Smith" give "Alternative:John Smith";
        // "Anna" with an empty surname gives "Alternative:Anna"; two empty parts give
        // "Alternative:".
        return "Alternative:" + (givenName + " " + surname).trim();
    }
}
