/*
 * Plain holder for one side's name and its three counters, filled through setters. The counters
 * start at 0 and name at null until set.
 */
package uk.co.milerix.entities;

/**
 * Numbers of created, updated and deleted records waiting on one side (Online or Local).
 */
public class SyncStatistics {

    private String name;
    /**
     * Plain ints with no checks, so any value, including a negative one, is stored as given.
     */
    private int created;
    private int updated;
    private int deleted;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public int getUpdated() {
        return updated;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
}
