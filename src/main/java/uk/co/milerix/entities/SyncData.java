package uk.co.milerix.entities;

import java.sql.Timestamp;

/**
 * Entity class for a local change waiting to be sent to the server (SYNC_DATA).
 * Action is 'INSERT' or 'DELETE', rowId the id of the record in tableName.
 */
public class SyncData {

    private int id;
    private String action;
    private String tableName;
    private int rowId;
    private String guid;
    private Timestamp created;

    public SyncData(String action, String tableName, int rowId, String guid) {
        this.action = action;
        this.tableName = tableName;
        this.rowId = rowId;
        this.guid = guid;
    }

    public SyncData(int id, String action, String tableName, int rowId, Timestamp created, String guid) {
        this(action, tableName, rowId, guid);
        this.id = id;
        this.created = created;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public String getTableName() {
        return tableName;
    }

    public int getRowId() {
        return rowId;
    }

    public String getGuid() {
        return guid;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }
}
