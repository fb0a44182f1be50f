/*
 * Holds, for one fact type, its id, a display title and three independent flags that pick which
 * parts of a fact appear on a chart box; every field keeps its Java default (0, null or false)
 * until a setter runs.
 */
package uk.co.milerix.entities;

/**
 * A fact type chosen to be shown on chart boxes, with the parts of the fact to show.
 */
public class SelectedFactType {

    /**
     * The fact type id; stays 0 until setId is called.
     */
    private int id;
    private String name;
    private String title;
    /**
     * The three flags are separate, so a selection with all of them false shows none of the date,
     * place or detail.
     */
    private boolean showDate;
    private boolean showPlace;
    private boolean showDetail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public boolean isShowPlace() {
        return showPlace;
    }

    public void setShowPlace(boolean showPlace) {
        this.showPlace = showPlace;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }
}
