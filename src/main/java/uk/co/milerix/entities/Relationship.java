package uk.co.milerix.entities;

/**
 * One step of a relationship path: the individual and how they relate to the next one.
 */
public class Relationship {

    private int id;
    private String relation;

    public Relationship(int id, String relation) {
        this.id = id;
        this.relation = relation;
    }

    public int getId() {
        return id;
    }

    public String getRelation() {
        return relation;
    }
}
