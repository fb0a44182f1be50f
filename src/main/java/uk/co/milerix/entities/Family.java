/*
 * Holds one family record: two spouse ids with their guids, a list of parent ids kept as strings,
 * a list of Child entries, timestamps and the same synchronisation fields that Fact carries. Both
 * constructors create empty lists, so the list getters do not return null right after
 * construction. They hand out the live lists, so changes made through them alter this family
 * directly.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

public class Family implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * parents and the spouse ids are filled independently; addParent does not touch spouse1 or
     * spouse2, and the spouse setters do not touch parents.
     */
    private ArrayList<String> parents;
    private ArrayList<Child> children;
    private int spouse1;
    private int spouse2;
    private String spouse1Guid;
    private String spouse2Guid;
    private Timestamp timestamp;
    private Timestamp created;

    // for synchronisation
    private String guid = "";
    /**
     * Sync bookkeeping is only stored here; deleted starts null, and syncRequired and
     * updateSequenceNumber start at 0.
     */
    private Timestamp deleted = null;
    private short syncRequired = 0;
    private int updateSequenceNumber = 0;

    /**
     * Starts with empty lists and both spouse ids at 0; id stays 0, and the timestamps and spouse
     * guids stay null until set.
     */
    public Family() {
        parents = new ArrayList<String>();
        children = new ArrayList<Child>();
        spouse1 = 0;
        spouse2 = 0;
    }

    public Family(int id, int spouse1, int spouse2, Timestamp timestamp, Timestamp created) {
        this.id = id;
        parents = new ArrayList<String>();
        children = new ArrayList<Child>();
        this.spouse1 = spouse1;
        this.spouse2 = spouse2;
        this.timestamp = timestamp;
        this.created = created;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSpouse1(int id) {
        this.spouse1 = id;
    }
    public int getSpouse1() {
        return this.spouse1;
    }

    public int getSpouse2() {
        return this.spouse2;
    }
    public void setSpouse2(int id) {
        this.spouse2 = id;
    }

    public int getId() {
        return this.id;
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

    /**
     * Appends without checking for duplicates, so adding the same id twice stores it twice;
     * addChild behaves the same way.
     */
    public void addParent(String indiId) {
        this.parents.add(indiId);
    }

    public void addChild(Child child) {
        this.children.add(child);
    }

    /**
     * Returns the internal list itself rather than a copy, so callers that add or remove entries
     * change this family; getParents does the same.
     */
    public ArrayList<Child> getChildren() {
        return this.children;
    }

    public ArrayList<String> getParents() {
        return this.parents;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setDeleted(Timestamp deleted) {
        this.deleted = deleted;
    }

    public Timestamp getDeleted() {
        return deleted;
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

    public String getSpouse1Guid() {
        return spouse1Guid;
    }

    public void setSpouse1Guid(String spouse1Guid) {
        this.spouse1Guid = spouse1Guid;
    }

    public String getSpouse2Guid() {
        return spouse2Guid;
    }

    public void setSpouse2Guid(String spouse2Guid) {
        this.spouse2Guid = spouse2Guid;
    }
}
