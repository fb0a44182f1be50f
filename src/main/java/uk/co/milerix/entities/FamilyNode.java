package uk.co.milerix.entities;

/**
 * Node object for a family row of the tree view scene.
 */
public class FamilyNode {

    private Individual individual;

    public FamilyNode(Individual individual) {
        this.individual = individual;
    }

    public Individual getIndividual() {
        return individual;
    }
}
