/*
 * Describes one chart node: its record id, its own id, its parent, type, size, position and
 * status. Apart from three mutable parts, these values are fixed by the constructor. The mutable
 * parts are the data string and an optional image with its image type. image stays null and
 * imageType 0 until their setters run.
 */
package uk.co.milerix.entities;

import java.awt.Image;

/**
 * Entity class that holds enough information to be able to re-generate a node on the chart (CHART_NODE).
 * recordId is the row id, id the individual id of the node's widget.
 */
public class ChartNode {
    private int recordId;
    private int id;
    private int parentId;
    private int type;
    private String data;
    private int height;
    private int width;
    private int x;
    private int y;
    private int status;
    private Image image;
    private int imageType;

    /**
     * Arguments run height before width and x before y; values passed in another order end up in
     * the wrong fields, because all four are plain ints.
     */
    public ChartNode(int recordId, int id, int parentId, int type, String data, int height, int width, int x, int y, int status) {
        this.recordId = recordId;
        this.id = id;
        this.parentId = parentId;
        this.type = type;
        this.data = data;
        this.height = height;
        this.width = width;
        this.x = x;
        this.y = y;
        this.status = status;
    }

    public int getRecordId() {
        return recordId;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getStatus() {
        return status;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }
}
