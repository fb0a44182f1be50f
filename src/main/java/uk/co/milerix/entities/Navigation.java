/*
 * Pairs an Individual with a direction string in a mutable holder; the constructor sets both
 * fields, and nothing checks either for null or for any allowed value.
 */
package uk.co.milerix.entities;

public class Navigation {
    private Individual individual;
    private String direction;
    
    public Navigation(Individual individual, String direction) {
       this.individual = individual;
       this.direction = direction;
    }

    public Individual getIndividual() {
        return individual;
    }

    public void setIndividual(Individual individual) {
        this.individual = individual;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
