/*
 * Collects integer ids under a fixed level number, keeping them in the order they were added,
 * duplicates included.
 */
package uk.co.milerix.entities;

import java.util.ArrayList;
import java.util.List;

public class Generation {

    private int level;
    private List<Integer> ids;

    public Generation(int level) {
        this.level = level;
        ids = new ArrayList<Integer>();
    }

    /**
     * Returns the live list, so changes made through it show up in getSize.
     */
    public List<Integer> getList() {
        return ids;
    }

    public void add(int id) {
        this.ids.add(id);
    }

    public int getLevel() {
        return this.level;
    }

    public int getSize() {
        return ids.size();
    }

}
