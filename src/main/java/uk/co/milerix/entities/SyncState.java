package uk.co.milerix.entities;

/**
 * Sync state of the online tree: status (1 = OK), msg and the server's highest update count.
 */
public class SyncState {

    private int status;
    private String msg = "";
    private int updateCount;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }
}
