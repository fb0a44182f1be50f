package uk.co.milerix.entities;

/**
 * One row of the search results: an individual, their birth and death, and the matching fact (or null).
 */
public class SearchResult {

    private int id;
    private String name;
    private String birth;
    private String death;
    private Fact fact;

    public SearchResult(int id, String name, String birth, String death, Fact fact) {
        this.id = id;
        this.name = name;
        this.birth = birth;
        this.death = death;
        this.fact = fact;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBirth() {
        return birth;
    }

    public String getDeath() {
        return death;
    }

    public Fact getFact() {
        return fact;
    }
}
