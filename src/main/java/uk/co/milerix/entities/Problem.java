/*
 * Bean for one problem recorded against an individual, made up of a name, the individual's id, an
 * error code, a description and a flag. The constructor fixes the first four, and they have no
 * setters. id, flag and both timestamps are set afterwards: id and flag start at 0, the timestamps
 * at null.
 */
package uk.co.milerix.entities;

import java.sql.Timestamp;

/**
 * Entity class for a problem found in an individual's data (PROBLEM).
 */
public class Problem {

    private int id;
    private String name;
    private int indiId;
    private int errorCode;
    private String description;
    /**
     * Explicitly 0, the same as the int default; setFlag is the only way to change it.
     */
    private int flag = 0;
    private Timestamp created;
    private Timestamp timestamp;

    public Problem(String name, int indiId, int errorCode, String description) {
        this.name = name;
        this.indiId = indiId;
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getIndiId() {
        return indiId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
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
}
