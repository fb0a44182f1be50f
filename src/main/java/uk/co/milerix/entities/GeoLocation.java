/*
 * Groups, under one place name, the IndividualLocation entries of individuals linked to that
 * place, along with the place's latitude and longitude. Entries are added one by one and looked up
 * by individual id. clear() clears and destroys each entry and then empties the list. destroy()
 * drops the list and the name: adding still works afterwards because the list is re-created, but
 * getAssociatedIndividualLocations and toString then return null.
 */
package uk.co.milerix.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A place name with its coordinates and the individuals who have facts there.
 */
public class GeoLocation {

    private String placeName;
    private double latitude;
    private double longitude;
    private List<IndividualLocation> associatedIndividualLocations;

    public GeoLocation(String placeName) {
        this.placeName = placeName;
        this.associatedIndividualLocations = new ArrayList<IndividualLocation>();
    }

    /**
     * With the one-argument constructor, latitude and longitude stay 0.0 until their setters run.
     */
    public GeoLocation(String placeName, double latitude, double longitude) {
        this(placeName);
        this.latitude = latitude;
        this.longitude = longitude;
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

    public List<IndividualLocation> getAssociatedIndividualLocations() {
        return associatedIndividualLocations;
    }

    public void addAssociatedIndividualLocation(IndividualLocation individualLocation) {
        // The list is null after destroy(), so it is re-created here instead of failing.
        if (this.associatedIndividualLocations == null) {
            this.associatedIndividualLocations = new ArrayList<IndividualLocation>();
        }
        this.associatedIndividualLocations.add(individualLocation);
    }

    /**
     * Get the location entry of the given individual
     *
     * @param individual
     * @return IndividualLocation, or null if the individual has none here
     */
    public IndividualLocation hasAssociatedIndividual(Individual individual) {
        if (this.associatedIndividualLocations != null) {
            for (IndividualLocation individualLocation : this.associatedIndividualLocations) {
                // Matches on getId() alone, so two Individual objects with the same id count as
                // the same person. Entries without an individual are skipped. A null argument
                // fails with NullPointerException as soon as an entry with an individual is
                // reached.
                if (individualLocation.getIndividual() != null && individualLocation.getIndividual().getId() == individual.getId()) {
                    return individualLocation;
                }
            }
        }
        return null;
    }

    public void clear() {
        if (this.associatedIndividualLocations != null) {
            for (IndividualLocation individualLocation : this.associatedIndividualLocations) {
                // Each entry is cleared and destroyed before the list is emptied.
                individualLocation.clear();
                individualLocation.destroy();
            }
            this.associatedIndividualLocations.clear();
        }
    }

    public void destroy() {
        // After this, hasAssociatedIndividual returns null and clear does nothing, because both
        // check for the null list.
        this.associatedIndividualLocations = null;
        this.placeName = null;
    }

    @Override
    public String toString() {
        return placeName;
    }
}
