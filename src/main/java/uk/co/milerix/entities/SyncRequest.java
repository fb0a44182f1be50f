package uk.co.milerix.entities;

import java.util.List;
import java.util.Map;

/**
 * Batch of local changes sent to the server: client token, program version,
 * the local update sequence number and one map of fields per change.
 */
public class SyncRequest {

    private String client;
    private String version;
    private int previous;
    private List<Map<String, String>> requests;

    public void setClient(String client) {
        this.client = client;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPrevious(int previous) {
        this.previous = previous;
    }

    public void setRequests(List<Map<String, String>> requests) {
        this.requests = requests;
    }
}
