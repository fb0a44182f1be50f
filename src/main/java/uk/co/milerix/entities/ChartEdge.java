/*
 * Stores one connection between two chart items as their integer ids. For each end it also keeps
 * an anchor method and an anchor direction string, and for the edge as a whole a routing type,
 * which is enough to draw the edge again. All values come in through the single constructor and
 * can be changed later through setters; nothing is checked.
 */
package uk.co.milerix.entities;

/**
 * Entity class that holds enough information to be able to re-generate an edge on the chart.
 * 
 *
 */
public class ChartEdge {
    /**
     * recordId is this edge's own id and is kept apart from the two endpoint ids below.
     */
    private int recordId;
    private int sourceId;
    private int targetId;
	private String sourceAnchorMethod;
    private String targetAnchorMethod;
	private String sourceAnchorDirection;
    private String targetAnchorDirection;
    private String routerType;

    /**
     * Arguments are grouped by end: source id, method and direction, then target id, method and
     * direction, then router type. This differs from the order the fields are declared in, so
     * callers must follow this signature and not the field list.
     */
    public ChartEdge(int recordId, int sourceId, String sourceAnchorMethod, String sourceAnchorDirection, 
    		int targetId, String targetAnchorMethod, String targetAnchorDirection, String routerType) {
    	this.recordId = recordId;
		this.sourceId = sourceId;
        this.sourceAnchorMethod = sourceAnchorMethod;
        this.sourceAnchorDirection = sourceAnchorDirection;
		this.targetId = targetId;
        this.targetAnchorMethod = targetAnchorMethod;
        this.targetAnchorDirection = targetAnchorDirection;
        this.routerType = routerType;
    }

	public int getRecordId() {
		return recordId;
	}
	
	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	/**
	 * The endpoint ids can be reassigned after construction without rebuilding the edge. The
	 * anchor values are left as they are.
	 */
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
}
