/*
 * Groups one Individual with a list of PersonGeoLocation objects that addLocation creates on first
 * use. clear calls clear and destroy on each entry and then empties the list, while destroy drops
 * the list so the next addLocation starts a new one.
 */
package uk.co.milerix.entities;

import java.util.ArrayList;
import java.util.List;

public class PersonLocation {
    private Individual individual;
    private List<PersonGeoLocation> locations;
    
    public PersonLocation(Individual individual) {
        this.individual = individual;
    }
  
    public void addLocation(PersonGeoLocation personGeoLocation) {
        if (locations == null) {
            locations = new ArrayList<>();
        }
        locations.add(personGeoLocation);
    }
    
      public List<PersonGeoLocation> getLocations() {
        return locations;
    }
   
    public Individual getIndividual() {
        return individual;
    }

    public void setIndividual(Individual individual) {
        this.individual = individual;
    }

    public void clear() {
        if (locations != null) {
            for (PersonGeoLocation location : locations) {
                location.clear();
                location.destroy();
            }
            locations.clear();
        }
    }
    
    public void destroy() {
        this.locations = null;  
    }
    
    @Override
    public String toString() {
        // Delegates to the individual's getNewName, so a null individual throws
        // NullPointerException.
        return individual.getNewName();
    }

}
