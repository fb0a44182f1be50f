/*
 * Groups the notes of one type for an individual report. The list starts as an empty ArrayList,
 * and setNotes replaces it.
 */
package uk.co.milerix.reports.models;

import java.util.ArrayList;
import java.util.List;

public class IndividualNote {
    
    private String type;
    private List<Note> notes = new ArrayList<Note>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }
    
}
