/*
 * Paints an image scaled so that its longer side matches the widget's width, keeping its aspect
 * ratio and drawing from the top-left corner of the bounds. In print mode nothing is painted when
 * the parent is an IndividualWidget whose node is empty. The id, chart id, record id and update
 * flag are only stored and returned.
 */
package uk.co.milerix.scenes.widgets;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;

import org.netbeans.api.visual.widget.ImageWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.scenes.TreeViewScene;

public class IndividualImageChartWidget extends ImageWidget {

    private int id;
    
    private int chartId;
    
    private int recordId;
    
    /**
     * The flag defaults to false, and this class never reads it.
     */
    private boolean requireUpdate = false;
        
    public IndividualImageChartWidget(Scene scene) {
        super(scene);
    }

    /**
     * Skips painting in print mode when the parent node is empty; otherwise
     * draws the image scaled to the widget width.
     * 
     */
    @Override
    protected void paintWidget() {
        // The instanceof test lets the widget paint in scenes other than a TreeViewScene, where
        // the print-mode check is skipped.
        if (getScene() instanceof TreeViewScene && ((TreeViewScene)getScene()).isInPrintMode()) {
            Widget parent = getParentWidget();
        
            if (parent != null) {
                if (parent instanceof IndividualWidget) {
                    if (((IndividualWidget)parent).isEmptyNode()) {
                        return; // Empty node
                    }
                }
            }
        }
        
        Image image = getImage();
        if (image == null) {
            return;
        }
        
        Graphics2D gr = getGraphics();
        Rectangle bounds = getBounds();
        
        double ratio = 1;
        
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        
        if (image != null) {
            // For example, an image of 200 by 100 in bounds 90 wide gives a ratio of 0.45 and a
            // drawing of 90 by 45. An image of 100 by 200 gives 45 by 90, and a square image takes
            // the height branch with the same result.
            if (width > height) {
                ratio = (double)bounds.width / width;
            } else {
                ratio = (double)bounds.width / height;
            }
            
            double newWidth = width * ratio;
            double newHeight = height * ratio;

            // The whole source image is mapped to the scaled rectangle at the bounds' origin, and
            // its height is not checked against the bounds' height.
            gr.drawImage(image, bounds.x, bounds.y,
                        (int)newWidth, (int)newHeight,                    
                        0, 0, width, height, null);
        }
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public int getId() {
        return id;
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

    public boolean isRequireUpdate() {
        return requireUpdate;
    }

    public void setRequireUpdate(boolean requireUpdate) {
        this.requireUpdate = requireUpdate;
    }
    
}
