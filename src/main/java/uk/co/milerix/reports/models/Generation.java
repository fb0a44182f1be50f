/*
 * Groups the families of one generation in a narrative report under a title.
 */
package uk.co.milerix.reports.models;

import java.util.ArrayList;
import java.util.List;

public class Generation {
    
    private String title;
    /**
     * Empty ArrayList at first, so getFamilies().add works at once. setFamilies replaces it with
     * the given list.
     */
    private List<GenerationFamily> families = new ArrayList<GenerationFamily>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<GenerationFamily> getFamilies() {
        return families;
    }

    public void setFamilies(List<GenerationFamily> families) {
        this.families = families;
    }
    
}
