package uk.co.milerix.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a GEDCOM file as a node of the parsed record tree.
 * The root node has no tag and level -1.
 */
public class Line {

    private int lineNumber;
    private int level;
    private String tag = "";
    private String data = "";
    private String id = "";
    private Line parent;
    private List<Line> children = new ArrayList<Line>();

    public Line() {
    }

    public Line(int lineNumber, int level, String tag, String data, String id) {
        this.lineNumber = lineNumber;
        this.level = level;
        this.tag = tag;
        this.data = data;
        this.id = id;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public String getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public Line getParent() {
        return parent;
    }

    public void setParent(Line parent) {
        this.parent = parent;
    }

    public List<Line> getChildren() {
        return children;
    }

    /**
     * Release this line's sub-tree once its record has been loaded.
     */
    public void removeAll() {
        for (Line child : children) {
            child.removeAll();
        }
        children.clear();
        parent = null;
    }
}
