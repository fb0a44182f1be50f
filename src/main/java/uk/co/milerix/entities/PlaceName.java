package uk.co.milerix.entities;

/**
 * A distinct place name of the facts, shown in the location list.
 */
public class PlaceName {

    private String name;

    public PlaceName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
