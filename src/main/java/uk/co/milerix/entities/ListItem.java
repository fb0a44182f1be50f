package uk.co.milerix.entities;

/**
 * Combo box item: an index with its display text.
 */
public class ListItem {

    private int index;
    private String text;

    public ListItem(int index, String text) {
        this.index = index;
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
