/*
 * Plain bean for one saved chart: its custom type, name, startPerson id, generation type with
 * counts of ancestors and descendants, colour and background settings, and created and changed
 * timestamps. The full constructor takes everything except id, which stays 0 until setId is
 * called. With the no-argument constructor, the three appearance fields are empty strings and the
 * other reference fields are null.
 */
package uk.co.milerix.entities;

import java.sql.Timestamp;

/**
 * Entity class for a saved chart (CHART).
 */
public class Chart {

    private int id;
    private String customType;
    private String name;
    private int startPerson;
    private String generationType;
    private int ancestors;
    private int descendants;
    /**
     * These three default to empty strings, but the full constructor overwrites them with its
     * arguments, including any nulls.
     */
    private String colour = "";
    private String backgroundImage = "";
    private String backgroundStyle = "";
    private Timestamp created;
    private Timestamp timestamp;

    /**
     * Leaves id, startPerson, ancestors and descendants at 0, and customType, name, generationType
     * and both timestamps null.
     */
    public Chart() {
    }

    /**
     * created is passed before timestamp here, the reverse of the order in Address's full
     * constructor, so the two are easy to swap by mistake.
     */
    public Chart(String customType, String name, int startPerson, String generationType, int ancestors, int descendants,
            String colour, String backgroundImage, String backgroundStyle, Timestamp created, Timestamp timestamp) {
        this.customType = customType;
        this.name = name;
        this.startPerson = startPerson;
        this.generationType = generationType;
        this.ancestors = ancestors;
        this.descendants = descendants;
        this.colour = colour;
        this.backgroundImage = backgroundImage;
        this.backgroundStyle = backgroundStyle;
        this.created = created;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    /**
     * The only way to give a chart built by either constructor a non-zero id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getCustomType() {
        return customType;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStartPerson() {
        return startPerson;
    }

    public void setStartPerson(int startPerson) {
        this.startPerson = startPerson;
    }

    public String getGenerationType() {
        return generationType;
    }

    public void setGenerationType(String generationType) {
        this.generationType = generationType;
    }

    public int getAncestors() {
        return ancestors;
    }

    public void setAncestors(int ancestors) {
        this.ancestors = ancestors;
    }

    public int getDescendants() {
        return descendants;
    }

    public void setDescendants(int descendants) {
        this.descendants = descendants;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getBackgroundStyle() {
        return backgroundStyle;
    }

    public void setBackgroundStyle(String backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }
}
