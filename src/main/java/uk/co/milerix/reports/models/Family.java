/*
 * Plain holder for one family: the spouse's name, the family's facts and its children. Both lists
 * start as empty ArrayLists, and the getters hand out the live list, so callers can add to it
 * directly until a setter swaps in another list.
 */
package uk.co.milerix.reports.models;

import java.util.ArrayList;
import java.util.List;

public class Family {
    
    private String spouseName;
    private List<Fact> familyFacts = new ArrayList<Fact>();
    private List<Individual> children = new ArrayList<Individual>();

    public String getSpouseName() {
        return spouseName;
    }

    public void setSpouseName(String spouseName) {
        this.spouseName = spouseName;
    }

    public List<Fact> getFamilyFacts() {
        return familyFacts;
    }

    public void setFamilyFacts(List<Fact> familyFacts) {
        this.familyFacts = familyFacts;
    }

    public List<Individual> getChildren() {
        return children;
    }

    public void setChildren(List<Individual> children) {
        this.children = children;
    }
    
}
