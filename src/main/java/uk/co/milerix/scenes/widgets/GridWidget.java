/*
 * Paints light grey grid lines across the widget's bounds, skipping the lines at coordinate 0.
 * Nothing is painted while the TreeViewScene is in print mode. Lines are 28 units apart in metric
 * mode and 36, half an inch of 72, otherwise. setIsMetric recomputes the spacing and repaints.
 */
package uk.co.milerix.scenes.widgets;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.scenes.TreeViewScene;

public class GridWidget extends Widget {    
    /**
     * One inch is taken as 72 units.
     */
    public static final int INCH = 72;
    
    /**
     * Assigning this public field directly leaves the increment unchanged, because only
     * setIsMetric recomputes it.
     */
    public boolean isMetric = true;
    
    private int increment;
    private int units;
        
    public GridWidget(Scene scene) {
        super(scene);
     
        setIncrementAndUnits();
    }
    
    private void setIncrementAndUnits() {
        if (isMetric) {
            units = 28;
            increment = units;
        } else {
            units = INCH;   
            increment = units/2;
        }
    }
    
    public boolean isMetric() {
        return isMetric;
    }
    
    public int getIncrement() {
        return increment;
    }
    
    public void setIsMetric(boolean isMetric) {
        this.isMetric = isMetric;
        setIncrementAndUnits();
        repaint();
    }
    
    @Override
    protected void paintWidget() {
        
        if (((TreeViewScene)getScene()).isInPrintMode()) {
            return;
        }
        
        // Painting works on a copy of the graphics, disposed in finally, so the colour change
        // stays off the scene's own context.
        Graphics2D gr = (Graphics2D) getGraphics().create();

        try {
            gr.setColor(Color.lightGray);

            Rectangle bounds = getBounds();
            int end = 0;
            int start = 0;

            // Integer division truncates toward zero. For example, with x -50, width 100 and
            // increment 28, start is -28 and end is 56, which draws lines at -28 and 28.
            start = bounds.x / increment * increment;
            end = (bounds.x + bounds.width) / increment * increment + increment;

            for(int i = start; i < end; i += increment) {
                if (i == 0) {
                    continue;
                }
                
                gr.drawLine(i, 0, i, bounds.height);
            }

            start = bounds.y / increment * increment;
            end = (bounds.y + bounds.height) / increment * increment + increment;

            for(int i = start; i < end; i += increment) {
                if (i == 0) {
                    continue;
                }
                
                gr.drawLine(0, i, bounds.width, i);
            }
        } finally {
            gr.dispose();
        }
    }    
}
