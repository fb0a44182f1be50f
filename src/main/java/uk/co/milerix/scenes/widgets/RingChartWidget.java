/*
 * A tree-chart widget that holds a Ring plus chart and record identifiers, and responds to the
 * TreeViewScene's hover, select, move and popup actions. Both constructors run init, which builds
 * the two borders and attaches the actions, so every instance starts with the invisible border.
 * notifyStateChanged then swaps to the black border while the widget is selected.
 * setSelectMoveEnabled ties the enabled flag to selection, so a disabled widget also drops its
 * highlight.
 */
package uk.co.milerix.scenes.widgets;

import java.awt.Color;

import org.netbeans.api.visual.border.Border;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.entities.Ring;
import uk.co.milerix.scenes.TreeViewScene;

public class RingChartWidget extends Widget {

    private int chartId;
    private int recordId = 0;
    private int status = 1;
    private Ring ring;
    private Color backgroundColour, borderColour;
    private Border defaultBorder, resizeBorder;

    public RingChartWidget(Scene scene, Ring ring) {
        super(scene);

        this.ring = ring;

        init(scene);
    }

    public RingChartWidget(Scene scene) {
        super(scene);

        init(scene);
    }

    public void init(Scene scene) {
        // Alpha 0 makes both colours fully transparent, so the default border reserves space
        // without drawing anything visible.
        backgroundColour = new Color(0, 0, 0, 0);
        borderColour = new Color(0, 0, 0, 0);

        // Both borders have 5-pixel insets on every side, so switching between them on selection
        // changes only the colour, never the widget's layout.
        defaultBorder = BorderFactory.createLineBorder(5, 5, 5, 5, borderColour);
        resizeBorder = BorderFactory.createLineBorder(5, 5, 5, 5, Color.BLACK);

        setBorder(defaultBorder);

        createActions(scene);
    }

    private void createActions(Scene scene) {
        getActions().addAction(scene.createWidgetHoverAction());
        // These casts mean the widget can only be built on a TreeViewScene; any other Scene fails
        // with ClassCastException during construction.
        getActions().addAction(((TreeViewScene) scene).createSelectAction());
        getActions().addAction(((TreeViewScene) scene).createWidgetMoveAction());
        getActions().addAction(((TreeViewScene) scene).createWidgetPopupMenuAction());
    }

    @Override
    public void notifyStateChanged(ObjectState previousState, ObjectState newState) {
        super.notifyStateChanged(previousState, newState);

        // Both hover branches return the same border, so only selection decides: selected gives
        // the black resizeBorder, otherwise the transparent defaultBorder.
        setBorder(newState.isSelected()
                ? ((newState.isHovered() ? resizeBorder : resizeBorder))
                : ((newState.isHovered() ? defaultBorder : defaultBorder)));
    }

    public int getChartId() {
        return chartId;
    }

    public void setChartId(int chartId) {
        this.chartId = chartId;
    }

    public int getRecordId() {
        return this.recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Ring getRing() {
        return ring;
    }

    public void setRing(Ring ring) {
        this.ring = ring;
    }

    public Color getBackgroundColour() {
        return backgroundColour;
    }

    public void setBackgroundColour(Color backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public Color getBorderColour() {
        return borderColour;
    }

    /**
     * The borders were built from the colour at init time, so changing this field does not
     * recolour an existing border.
     */
    public void setBorderColour(Color borderColour) {
        this.borderColour = borderColour;
    }

    public Border getDefaultBorder() {
        return this.defaultBorder;
    }

    /**
     * The new border is not applied here; it appears on the next state change that resolves to the
     * unselected border.
     */
    public void setDefaultBorder(Border defaultBorder) {
        this.defaultBorder = defaultBorder;
    }

    public void setSelectMoveEnabled(boolean enabled) {
        if (enabled == true) {
            setEnabled(true);
            // Re-setting the unchanged state keeps the current selection.
            setState(this.getState());
        } else {
            setEnabled(false);
            // Clearing selection triggers notifyStateChanged, which puts back defaultBorder.
            setState(this.getState().deriveSelected(false));
        }
    }
}
