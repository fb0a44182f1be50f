package uk.co.milerix.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A place of one person's facts, with its coordinates once they are known.
 */
public class PersonGeoLocation {

    private String placeName;
    private List<Fact> facts;
    private double latitude;
    private double longitude;

    /**
     * Constructor, set placeName variable and initialise list of facts.
     *
     * @param placeName
     */
    public PersonGeoLocation(String placeName) {
        this.placeName = placeName;
        this.facts = new ArrayList<Fact>();
    }

    /**
     * Get List of Facts that happened at this place
     *
     * @return List<Fact> facts
     */
    public List<Fact> getFacts() {
        return facts;
    }

    /**
     * Add Fact to List of Facts
     *
     * @param fact
     */
    public void addFact(Fact fact) {
        if (this.facts == null) {
            this.facts = new ArrayList<Fact>();
        }
        this.facts.add(fact);
    }

    public String getPlaceName() {
        return placeName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void clear() {
        if (this.facts != null) {
            this.facts.clear();
        }
    }

    public void destroy() {
        this.facts = null;
        this.placeName = null;
    }
}
