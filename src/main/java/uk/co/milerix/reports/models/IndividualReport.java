/*
 * Collects what an individual report shows about one person: name, sex, date, parents' names, an
 * image, then lists of facts, families, addresses, grouped notes and citations, plus a freeTrial
 * text. The five lists start as empty ArrayLists, so content can be appended through the getters.
 * Each setter replaces a list with the caller's own object, and passing null makes the matching
 * getter return null. All String and File fields start null.
 */
package uk.co.milerix.reports.models;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IndividualReport {
    
    private String name;
    private String sex;
    private String date;
    /**
     * father and mother are held as plain text, not as record objects.
     */
    private String father;
    private String mother;
    private File image;
    private List<Fact> facts = new ArrayList<Fact>();
    private List<Family> families = new ArrayList<Family>();
    private List<Address> addresses = new ArrayList<Address>();
    /**
     * One IndividualNote per note type, each holding its own list, rather than one flat list of
     * notes.
     */
    private List<IndividualNote> notes = new ArrayList<IndividualNote>();
    private List<Citation> citations = new ArrayList<Citation>();
    /**
     * A String that is null until set; this class only stores it.
     */
    private String freeTrial;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFather() {
        return father;
    }

    public void setFather(String father) {
        this.father = father;
    }

    public String getMother() {
        return mother;
    }

    public void setMother(String mother) {
        this.mother = mother;
    }

    public File getImage() {
        return image;
    }

    public void setImage(File image) {
        this.image = image;
    }

    public List<Fact> getFacts() {
        return facts;
    }

    public void setFacts(List<Fact> facts) {
        this.facts = facts;
    }

    public List<Family> getFamilies() {
        return families;
    }

    public void setFamilies(List<Family> families) {
        this.families = families;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public List<IndividualNote> getNotes() {
        return notes;
    }

    public void setNotes(List<IndividualNote> notes) {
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
