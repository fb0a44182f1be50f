package uk.co.milerix.scenes.widgets;

import java.awt.Rectangle;

import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.Scene;

/**
 * A text line (name or fact) inside a person box. In a chart it is saved as a
 * chart node row, so it carries the chart id, the person id and its record id.
 * It is used by family views too, so it makes no assumption about the scene.
 */
public class IndividualLabelChartWidget extends LabelWidget {

    private int chartId;
    private int id;
    private int recordId = 0;

    public IndividualLabelChartWidget(Scene scene) {
        super(scene);
    }

    /**
     * Opened up so that the person box can size its text lines
     */
    @Override
    public Rectangle calculateClientArea() {
        return super.calculateClientArea();
    }

    public int getChartId() {
        return chartId;
    }

    public void setChartId(int chartId) {
        this.chartId = chartId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }
}
