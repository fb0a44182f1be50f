/*
 * Holds one person as shown in a report: id, name, date, sex and details already as text, an image
 * file, and a reference to a uk.co.milerix.entities.Individual object.
 */
package uk.co.milerix.reports.models;

import java.io.File;

public class Individual {
    
    /**
     * A String here, not an int, so it holds whatever text is set.
     */
    private String id;
    private String name;
    private String date;
    private String sex;
    private String details;
    private File image;
    /**
     * Written with the full package name because this class is itself called Individual. Without
     * it, the field would refer to this report class.
     */
    private uk.co.milerix.entities.Individual individual;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public File getImage() {
        return image;
    }

    public void setImage(File image) {
        this.image = image;
    }

    public uk.co.milerix.entities.Individual getIndividual() {
        return individual;
    }

    public void setIndividual(uk.co.milerix.entities.Individual individual) {
        this.individual = individual;
    }
    
}
