package uk.co.milerix.entities;

import java.util.List;

/**
 * Server reply to a SyncRequest: overall status and one result per change.
 */
public class SyncRequestResult {

    private int status;
    private String msg = "";
    private List<SyncResult> results;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<SyncResult> getResults() {
        return results;
    }
}
