/*
 * Holds one parent for a family report: a title, the name, the father's and mother's names as
 * text, an optional image file and a list of facts.
 */
package uk.co.milerix.reports.models;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FamilyParent {
    
    /**
     * title is kept apart from name and, like every String field here, starts null.
     */
    private String title;
    private String name;
    private String father;
    private String mother;
    private File image;
    /**
     * Starts as an empty ArrayList so facts can be appended through getFacts. setFacts swaps in
     * the caller's own list, so later changes the caller makes to that list show here.
     */
    private List<Fact> facts = new ArrayList<Fact>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFather() {
        return father;
    }

    public void setFather(String father) {
        this.father = father;
    }

    public String getMother() {
        return mother;
    }

    public void setMother(String mother) {
        this.mother = mother;
    }

    public File getImage() {
        return image;
    }

    public void setImage(File image) {
        this.image = image;
    }

    public List<Fact> getFacts() {
        return facts;
    }

    public void setFacts(List<Fact> facts) {
        this.facts = facts;
    }
    
}
