/*
 * Serializable bean joining one source to one repository, both by numeric id and by GUID. It
 * carries the same bookkeeping fields as Address (timestamps, guid, deleted, syncRequired,
 * updateSequenceNumber). There are three constructors: an empty one, one taking just the two ids,
 * and one that also sets id and both timestamps. None of them sets the two GUIDs, which stay null
 * until their setters run. guid starts as an empty string and the sync counters at zero.
 */
package uk.co.milerix.entities;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Entity class linking a source to a repository (REPOSITORY_LINK).
 */
public class RepositoryLink implements Serializable {

    /**
     * Declared explicitly so Java serialization uses this value instead of one computed from the
     * class structure.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private int repositoryId;
    private int sourceId;
    private String repositoryGuid;
    private String sourceGuid;
    private Timestamp timestamp;
    private Timestamp created;
    private String guid = "";
    private Timestamp deleted = null;
    private short syncRequired = 0;
    private int updateSequenceNumber = 0;

    /**
     * Leaves id, repositoryId and sourceId at 0 and every reference field except guid null.
     */
    public RepositoryLink() {
    }

    /**
     * repositoryId comes first, then sourceId, the same order as in the full constructor. id stays
     * 0 and both timestamps null.
     */
    public RepositoryLink(int repositoryId, int sourceId) {
        this.repositoryId = repositoryId;
        this.sourceId = sourceId;
    }

    /**
     * timestamp is passed before created, as in Address, but the reverse of Chart and Place.
     */
    public RepositoryLink(int id, int repositoryId, int sourceId, Timestamp timestamp, Timestamp created) {
        this.id = id;
        this.repositoryId = repositoryId;
        this.sourceId = sourceId;
        this.timestamp = timestamp;
        this.created = created;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(int repositoryId) {
        this.repositoryId = repositoryId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getRepositoryGuid() {
        return repositoryGuid;
    }

    public void setRepositoryGuid(String repositoryGuid) {
        this.repositoryGuid = repositoryGuid;
    }

    public String getSourceGuid() {
        return sourceGuid;
    }

    public void setSourceGuid(String sourceGuid) {
        this.sourceGuid = sourceGuid;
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

    /**
     * guid is independent of repositoryGuid and sourceGuid; setting it changes neither of them.
     */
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
