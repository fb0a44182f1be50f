/*
 * Pairs a citation id with its details text for a report. Both are Strings, and both start null.
 */
package uk.co.milerix.reports.models;

public class Citation {
    
    private String id;
    private String details;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
    
}
