package uk.co.milerix.entities;

import java.sql.Timestamp;

/**
 * A news item of the TreeView news service (JSON array element).
 */
public class News {

    private String title = "";
    private String content = "";
    private Timestamp date;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return title;
    }
}
