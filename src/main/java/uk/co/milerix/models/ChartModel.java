/*
 * Holds a chart zoom level that starts at 0; setZoom fires "Zoom" with the previous and new
 * values.
 */
package uk.co.milerix.models;

public class ChartModel extends AbstractModel {
    private Integer zoom = 0;
    
    public void setZoom(Integer zoom) {
        Integer oldZoom = null;
        oldZoom = this.zoom;
        this.zoom = zoom;
        this.firePropertyChange("Zoom", oldZoom, zoom);
    }
	
    public Integer getZoom() {
		return zoom;
	}

}
