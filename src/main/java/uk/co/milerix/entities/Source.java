/*
 * Carries one source record (reference number, abbreviation, title, text, author, publication)
 * together with the sync bookkeeping: a temporary id, a guid, created and last-change timestamps,
 * a deleted timestamp, a sync-required flag and an update sequence number. The no-argument
 * constructor sets the six text fields to empty strings. The full constructor stores them as given
 * and leaves the bookkeeping fields at their initial values. toString returns the title, so
 * anything that renders a Source through toString shows its title.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;

public class Source implements Serializable {

    /**
     * Java serialization checks this value when reading a serialized Source back, so changing it
     * makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    /**
     * The initializer runs before either constructor body, so tempId and guid start as empty
     * strings, not null, whichever constructor is used.
     */
    private String tempId = "";
    private String referenceNumber;
    private String abbreviation;
    private String title;
    private String text;
    private String author;
    private String publication;
    private Timestamp timestamp;
    private Timestamp created;
    private String guid = "";
    private Timestamp deleted = null;
    /**
     * Starts at 0 in both constructors; only setSyncRequired changes it.
     */
    private short syncRequired = 0;
    private int updateSequenceNumber = 0;

    /**
     * Empty strings rather than nulls, so callers reading these six fields of a new Source get "".
     * The id, timestamp and created fields stay 0 and null.
     */
    public Source() {
        this.referenceNumber = "";
        this.abbreviation = "";
        this.title = "";
        this.text = "";
        this.author = "";
        this.publication = "";
    }

    /**
     * Leaves tempId, guid, deleted, syncRequired and updateSequenceNumber at their initial values.
     * The given strings are stored as passed, null included.
     */
    public Source(int id, String referenceNumber, String abbreviation, String title, String text, String author,
            String publication, Timestamp timestamp, Timestamp created) {
        this.id = id;
        this.referenceNumber = referenceNumber;
        this.abbreviation = abbreviation;
        this.title = title;
        this.text = text;
        this.author = author;
        this.publication = publication;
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

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublication() {
        return publication;
    }

    public void setPublication(String publication) {
        this.publication = publication;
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
     * Gives null only if the full constructor or setTitle was given a null title.
     */
    @Override
    public String toString() {
        return title;
    }
}
