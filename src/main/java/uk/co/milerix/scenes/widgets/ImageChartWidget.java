/*
 * Shows an image as a chart node on a TreeViewScene, drawn inset 5 pixels from each edge. The
 * hover, resize, keyboard, select, move and popup menu actions all come from the scene. Selection
 * picks the border: a black resize border when selected, otherwise a transparent 5-pixel line
 * border. Once setChartModel is called, changes to the model's "Zoom" property thicken the resize
 * border for negative zoom values. The chart id, record id and status are only stored for callers.
 */
package uk.co.milerix.scenes.widgets;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.netbeans.api.visual.border.Border;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.ImageWidget;
import org.netbeans.api.visual.widget.Scene;

import uk.co.milerix.models.ChartModel;
import uk.co.milerix.scenes.TreeViewScene;

public class ImageChartWidget extends ImageWidget {
    
    private int chartId;
    /**
     * The record id defaults to 0 and the status to 1.
     */
    private int recordId = 0;
    private int status = 1;
    private Color borderColour;
    private Border resizeBorder;
    private Border defaultBorder;

    public ImageChartWidget(Scene scene) {
        super(scene);
        init(scene);
    }
    
    /**
     * init runs before setImage, so the borders and actions exist before the image is set.
     */
    public ImageChartWidget(Scene scene, Image image) {
        super(scene);
        init(scene);
        setImage(image);
    }
    
    public void init(Scene scene) {
        // Alpha 0 makes the default border keep a 5-pixel margin while drawing nothing visible.
        borderColour = new Color(0, 0, 0, 0);

        resizeBorder = BorderFactory.createResizeBorder(5, Color.BLACK, true);
        defaultBorder = BorderFactory.createLineBorder(5, 5, 5, 5, borderColour);
        setBorder(defaultBorder);
        createActions(scene);
    }
    
    private class ZoomPropertyChangeListener implements PropertyChangeListener {
       
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The new value must be an Integer. For example, zoom -3 gives a scale of 1.1^3, about
            // 1.331, and a border of 6 pixels, while zoom 0 or above leaves the border unchanged.
            // The rebuilt border is only shown at the next state change, since only
            // notifyStateChanged applies it.
            int zoom = (Integer)evt.getNewValue();
            
            if (zoom < 0) {
                double scale = Math.pow(1.1, -zoom);
                resizeBorder = BorderFactory.createResizeBorder((int)(5*scale), Color.BLACK, true);
            }
        }        
    }
    
    public void setChartModel(ChartModel model) {
        // Every call registers another listener, so a model passed twice notifies twice.
        model.addPropertyChangeListener("Zoom", new ZoomPropertyChangeListener());
    }
    
    private void createActions(Scene scene) {

        getActions().addAction(scene.createWidgetHoverAction());        
        // Each of these casts requires the scene to be a TreeViewScene.
        getActions().addAction(((TreeViewScene)scene).createWidgetResizeAction());
        getActions().addAction(((TreeViewScene)scene).createWidgetKeyboardAction());
        getActions().addAction(((TreeViewScene)scene).createSelectAction());        
        getActions().addAction(((TreeViewScene)scene).createWidgetMoveAction());
        getActions().addAction(((TreeViewScene)scene).createWidgetPopupMenuAction());
        
    }
    
    /**
     * Disabling also clears the selection, while enabling re-applies the current state unchanged.
     */
    public void setSelectMoveEnabled(boolean enabled) {
        if (enabled) {
            setEnabled(true);
            setState(getState());
        } else {
            setEnabled(false);
            setState(getState().deriveSelected(false));
        }
    }
    
    @Override
    public void notifyStateChanged(ObjectState previousState, ObjectState newState) {
        super.notifyStateChanged(previousState, newState);

        // Only selection decides the border, because both hover branches choose the same one.
        setBorder(newState.isSelected() ?
            (newState.isHovered() ? resizeBorder : resizeBorder) :
            (newState.isHovered() ? defaultBorder : defaultBorder));
    }
    
    @Override
    protected void paintWidget() {        
        Image image = getImage();
        
        if (image == null) {
            return;
        }
        
        Graphics2D gr = getGraphics();
        Rectangle bounds = getBounds();
                
        if (image != null) {
            int width = image.getWidth(null);
            int height = image.getHeight(null);

            // For bounds at (10, 20) sized 100 by 80, the image is drawn at (15, 25) sized 90 by
            // 70, inside the 5-pixel border.
            gr.drawImage(image, bounds.x + 5, bounds.y + 5, (int) bounds.getWidth() - 10, (int) bounds.getHeight() - 10, null);
        }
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
        
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    
}
