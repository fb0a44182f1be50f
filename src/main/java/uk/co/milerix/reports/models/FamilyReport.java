/*
 * Mutable container for the parts of a family report: parent entries, child entries, notes,
 * citations and a freeTrial string. Each list starts as an empty ArrayList, so a new report can be
 * filled by adding to the list a getter returns. Setters replace that list with the caller's own,
 * and freeTrial stays null until it is set.
 */
package uk.co.milerix.reports.models;

import java.util.ArrayList;
import java.util.List;

public class FamilyReport {
    
    private List<FamilyParent> parents = new ArrayList<FamilyParent>();
    private List<FamilyChild> children = new ArrayList<FamilyChild>();
    private List<FamilyNote> notes = new ArrayList<FamilyNote>();
    private List<Citation> citations = new ArrayList<Citation>();
    private String freeTrial;

    public List<FamilyParent> getParents() {
        return parents;
    }

    public void setParents(List<FamilyParent> parents) {
        this.parents = parents;
    }

    public List<FamilyChild> getChildren() {
        return children;
    }

    public void setChildren(List<FamilyChild> children) {
        this.children = children;
    }

    public List<FamilyNote> getNotes() {
        return notes;
    }

    public void setNotes(List<FamilyNote> notes) {
        this.notes = notes;
    }

    public List<Citation> getCitations() {
        return citations;
    }

    public void setCitations(List<Citation> citations) {
        this.citations = citations;
    }

    public String getFreeTrial() {
        return freeTrial;
    }

    public void setFreeTrial(String freeTrial) {
        this.freeTrial = freeTrial;
    }

}
