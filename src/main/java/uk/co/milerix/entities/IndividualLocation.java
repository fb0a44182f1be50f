package uk.co.milerix.entities;

import java.util.ArrayList;
import java.util.List;

public class IndividualLocation {

    private Individual individual;
    private List<Fact> facts;
    private String placeName;

    /**
     * Constructor set individual variable and initialise list of facts
     *
     * @param individual
     * @param placeName
     */
    public IndividualLocation(Individual individual, String placeName) {
        this.individual = individual;
        this.placeName = placeName;
        this.facts = new ArrayList<Fact>();
    }

    /**
     * Constructor, set placeName variable.
     *
     * @param placeName
     */
    public IndividualLocation(String placeName) {
        this.placeName = placeName;
    }

    /**
     * Get Individual Object
     *
     * @return Individual individual
     */
    public Individual getIndividual() {
        return individual;
    }

    /**
     * Set Individual Object
     *
     * @param individual
     */
    public void setIndividual(Individual individual) {
        this.individual = individual;
    }

    /**
     * Get List of Facts
     *
     * @return List<Fact> facts
     */
    public List<Fact> getFacts() {
        return facts;
    }

    /**
     * Add Fact to List of Facts
     *
     * @param fact
     */
    public void addFact(Fact fact) {
        if (this.facts == null) {
            this.facts = new ArrayList<Fact>();
        }
        this.facts.add(fact);
    }

    /**
     * Get location place name
     *
     * @return String placeName
     */
    public String getPlaceName() {
        return placeName;
    }

    /**
     * Set location place name
     *
     * @param placeName
     */
    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public void clear() {
        if (this.facts != null) {
            this.facts.clear();
        }
    }

    public void destroy() {
        this.individual = null;
        this.facts = null;
        this.placeName = null;
    }
}
