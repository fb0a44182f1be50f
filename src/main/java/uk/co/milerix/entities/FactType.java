/*
 * Holds one fact type as a serializable record: a tag, a type label, a sentence, creation and
 * change timestamps, sync bookkeeping (guid, deleted marker, sync flag, update sequence number)
 * and a selection flag. The setters store each argument as given, with no checks or copies.
 * toString returns only the type label, so any text display of these objects shows ftype.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;

public class FactType implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String gedcomTag;
    private String ftype;
    private String sentence;
    private Timestamp created;
    private Timestamp timestamp;

    /**
     * No constructor sets these four, so every new instance starts with an empty guid, a null
     * deleted marker, and zero for the sync flag and the update sequence number.
     */
    private String guid = "";
    private Timestamp deleted = null;
    private short syncRequired = 0;
    private int updateSequenceNumber = 0;

    /**
     * Boxed and set by no constructor, so it starts null and callers that unbox getSelected() must
     * allow for that.
     */
    private Boolean selected;

    public FactType() {

    }

    public FactType(int id, String gedcomTag, String ftype, String sentence, Timestamp created, Timestamp timestamp) {
        this.id = id;
        this.gedcomTag = gedcomTag;
        this.ftype = ftype;
        this.sentence = sentence;
        this.created = created;
        this.timestamp = timestamp;
    }

    /**
     * Sets the tag and sentence to empty strings rather than leaving them null, while id stays 0
     * and both timestamps stay null.
     */
    public FactType(String ftype) {
        this.ftype = ftype;
        this.gedcomTag = "";
        this.sentence = "";
    }

    /**
     * Unlike the single-argument constructor, null arguments are stored as null, and id stays 0.
     */
    public FactType(String gedcomTag, String ftype, String sentence) {
        this.gedcomTag = gedcomTag;
        this.ftype = ftype;
        this.sentence = sentence;
    }

    public String getGedcomTag() {
        return this.gedcomTag;
    }
    public void setGedcomTag(String gedcomTag) {
        this.gedcomTag = gedcomTag;
    }

    public String getFtype() {
        return this.ftype;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public String getSentence() {
        return this.sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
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
        return this.id;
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
     * This is null when an instance made with the no-argument constructor never had setFtype
     * called.
     */
    @Override
    public String toString() {
        return this.ftype;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
