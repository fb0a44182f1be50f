package uk.co.milerix.entities;

/**
 * Item of the default family combo box: a family and the names of its parents.
 */
public class DefaultFamily {

    private int familyId;
    private String parents;

    public DefaultFamily(int familyId, String parents) {
        this.familyId = familyId;
        this.parents = parents;
    }

    public int getFamilyId() {
        return familyId;
    }

    @Override
    public String toString() {
        return parents;
    }
}
