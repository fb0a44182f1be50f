/*
 * Holds one family block of a generation: its generation number, the individuals it is about,
 * their spouses and children, and two ready-made text parts for facts and children.
 */
package uk.co.milerix.reports.models;

import java.util.ArrayList;
import java.util.List;

public class GenerationFamily {
    
    /**
     * Stays 0 until setGeneration is called.
     */
    private int generation;
    /**
     * individuals, spouse and children each start as their own empty ArrayList, so they can be
     * filled through the getters without a null check. The setters replace a list with the
     * caller's own object.
     */
    private List<Individual> individuals = new ArrayList<Individual>();
    private List<Individual> spouse = new ArrayList<Individual>();
    private List<Individual> children = new ArrayList<Individual>();
    /**
     * Ready-made text, stored as given and null until set.
     */
    private String factDetails;
    private String childrenDetails;

    public int getGeneration() {
        return generation;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    public List<Individual> getIndividuals() {
        return individuals;
    }

    public void setIndividuals(List<Individual> individuals) {
        this.individuals = individuals;
    }

    public List<Individual> getSpouse() {
        return spouse;
    }

    public void setSpouse(List<Individual> spouse) {
        this.spouse = spouse;
    }

    public List<Individual> getChildren() {
        return children;
    }

    public void setChildren(List<Individual> children) {
        this.children = children;
    }

    public String getFactDetails() {
        return factDetails;
    }

    public void setFactDetails(String factDetails) {
        this.factDetails = factDetails;
    }

    public String getChildrenDetails() {
        return childrenDetails;
    }

    public void setChildrenDetails(String childrenDetails) {
        this.childrenDetails = childrenDetails;
    }
    
}
