/*
 * Top-level data for a narrative report: a report type, the name, one Generation per generation
 * section, a citation list and a freeTrial text.
 */
package uk.co.milerix.reports.models;

import java.util.ArrayList;
import java.util.List;

public class NarrativeReport {
    
    private String type;
    private String name;
    /**
     * Both lists start as empty ArrayLists. The setters replace them with the caller's lists, so
     * passing null there makes the getter return null.
     */
    private List<Generation> generations = new ArrayList<Generation>();
    private List<Citation> citations = new ArrayList<Citation>();
    private String freeTrial;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Generation> getGenerations() {
        return generations;
    }

    public void setGenerations(List<Generation> generations) {
        this.generations = generations;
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
