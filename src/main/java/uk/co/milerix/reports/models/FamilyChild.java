/*
 * Describes a child inside a family report: a name, an optional image file, a list of facts and a
 * list of Family entries.
 */
package uk.co.milerix.reports.models;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FamilyChild {
    
    private String name;
    private File image;
    /**
     * Both lists start as empty ArrayLists, so entries can be added through the getters at once.
     * setFacts and setFamilies replace the list itself, so passing null makes the getter return
     * null.
     */
    private List<Fact> facts = new ArrayList<Fact>();
    private List<Family> families = new ArrayList<Family>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public List<Family> getFamilies() {
        return families;
    }

    public void setFamilies(List<Family> families) {
        this.families = families;
    }
    
}
