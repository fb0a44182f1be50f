package uk.co.milerix.entities;

import java.util.List;

/**
 * Reply of the geocoding service: status > 0 means results were found.
 */
public class GeoData {

    private int status;
    private List<GeoResult> results;

    public int getStatus() {
        return status;
    }

    public List<GeoResult> getResults() {
        return results;
    }
}
