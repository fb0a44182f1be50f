/*
 * Read-only name/value pair attached to a chart node. id and chartId are stored by the constructor
 * but have no getters, so callers can read only nodeId, name and value.
 */
package uk.co.milerix.entities;

/**
 * Entity class for a name/value property of a chart node (CHART_NODE_PROP).
 */
public class ChartNodeProperty {
    private int id;
    private int chartId;
    private int nodeId;
    private String name;
    private String value;

    public ChartNodeProperty(int id, int chartId, int nodeId, String name, String value) {
        this.id = id;
        this.chartId = chartId;
        this.nodeId = nodeId;
        this.name = name;
        this.value = value;
    }

    public int getNodeId() {
        return nodeId;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
