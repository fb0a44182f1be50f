package uk.co.milerix.scenes.widgets;

import org.netbeans.api.visual.widget.Scene;

import uk.co.milerix.entities.RingArc;

/**
 * One arc of a fan or circle chart. It is drawn like the tree view arc, but has
 * no click actions (the ring around it is selected and moved) and is saved as a
 * chart node row, so it carries the chart id, the person id and its record id.
 */
public class RingArcChartWidget extends RingArcWidget {

	private int chartId;
	private int recordId = 0;
	private int indiId;

	public RingArcChartWidget(Scene scene, RingArc arc) {
		super(scene);
		setArc(arc);
	}

	public int getChartId() {
		return chartId;
	}

	public void setChartId(int chartId) {
		this.chartId = chartId;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public int getIndiId() {
		return indiId;
	}

	public void setIndiId(int indiId) {
		this.indiId = indiId;
	}
}
