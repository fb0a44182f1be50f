/*
 * Holds a place name with its latitude and longitude; these three are fixed once constructed, and
 * only the created and changed timestamps can change. The three-argument constructor leaves both
 * timestamps null. The five-argument constructor delegates to it and then sets them.
 */
package uk.co.milerix.entities;

import java.sql.Timestamp;

/**
 * Entity class for a cached geocoded place (PLACE).
 */
public class Place {

    private String place;
    private double latitude;
    private double longitude;
    private Timestamp created;
    private Timestamp timestamp;

    public Place(String place, double latitude, double longitude) {
        this.place = place;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * created is passed before timestamp, the same order as in Chart's constructor.
     */
    public Place(String place, double latitude, double longitude, Timestamp created, Timestamp timestamp) {
        this(place, latitude, longitude);
        this.created = created;
        this.timestamp = timestamp;
    }

    public String getPlace() {
        return place;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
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
