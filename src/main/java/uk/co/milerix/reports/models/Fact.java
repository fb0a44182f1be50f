/*
 * Holds one fact as shown in a report: its name, and its date and place already as text. All three
 * start null and are stored as set, without parsing.
 */
package uk.co.milerix.reports.models;

public class Fact {
    
    private String name;
    private String date;
    private String place;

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

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
    
}
