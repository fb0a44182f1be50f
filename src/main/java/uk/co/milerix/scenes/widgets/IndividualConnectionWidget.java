/*
 * A ConnectionWidget that also carries data about its two ends. This data is the source and target
 * node ids, an anchor method and direction for each end, and a router type, together with spouse,
 * chart and record ids. Nothing in this class applies the anchor or router strings to the
 * connection, so they are plain properties read and written through the accessors.
 */
package uk.co.milerix.scenes.widgets;

import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Scene;

/**
 * Connection widget with added source, target, anchor and router properties.
 * 
 */
public class IndividualConnectionWidget extends ConnectionWidget {
    
    private int sourceId;
    private int targetId;
    /**
     * The spouse id is set only through setSpouseId and stays 0 until then.
     */
    private int spouseId;
    private String sourceAnchorMethod;
    private String targetAnchorMethod;
    private String sourceAnchorDirection;
    private String targetAnchorDirection;
    private String routerType;
   
    /**
     * The chart and record ids are set only through their setters and default to 0.
     */
    private int chartId;
    private int recordId;
    
    /**
     * This constructor leaves every id at 0 and every string null until the setters are called.
     */
    public IndividualConnectionWidget(Scene scene) {
        super(scene);
    }
    
    /**
     * The arguments come as source id, anchor method and direction, then the same three for the
     * target, then the router type. The spouse, chart and record ids stay 0.
     */
    public IndividualConnectionWidget(Scene scene, int sourceId, String sourceAnchorMethod, String sourceAnchorDirection,
                        int targetId, String targetAnchorMethod, String targetAnchorDirection, String routerType) {
        super(scene);
        this.sourceId = sourceId;
        this.sourceAnchorMethod = sourceAnchorMethod;
        this.sourceAnchorDirection = sourceAnchorDirection;
        this.targetId = targetId;
        this.targetAnchorMethod = targetAnchorMethod;
        this.targetAnchorDirection = targetAnchorDirection;
        this.routerType = routerType;
    }

    public void setSourceId(int id) {
        this.sourceId = id;
    }
    
    public void setTargetId(int id) {
        this.targetId = id;
    }
    
    public int getSourceId() {
        return sourceId;
    }

    public int getTargetId() {
        return targetId;
    }

    public String getSourceAnchorMethod() {
        return sourceAnchorMethod;
    }

    public void setSourceAnchorMethod(String sourceAnchorMethod) {
        this.sourceAnchorMethod = sourceAnchorMethod;
    }

    public String getTargetAnchorMethod() {
        return targetAnchorMethod;
    }

    public void setTargetAnchorMethod(String targetAnchorMethod) {
        this.targetAnchorMethod = targetAnchorMethod;
    }

    public String getSourceAnchorDirection() {
        return sourceAnchorDirection;
    }

    public void setSourceAnchorDirection(String sourceAnchorDirection) {
        this.sourceAnchorDirection = sourceAnchorDirection;
    }

    public String getTargetAnchorDirection() {
        return targetAnchorDirection;
    }

    public void setTargetAnchorDirection(String targetAnchorDirection) {
        this.targetAnchorDirection = targetAnchorDirection;
    }

    public String getRouterType() {
        return routerType;
    }

    public void setRouterType(String routerType) {
        this.routerType = routerType;
    }

    public void setChartId(int chartId) {
        this.chartId = chartId;
    }
 
    public int getChartId() {
        return chartId;
    }
            
    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordId() {
        return recordId;
    }
    
    public int getSpouseId() {        
        return spouseId;
    }
    
    public void setSpouseId(int spouseId) {
        this.spouseId = spouseId;
    }
    
}
