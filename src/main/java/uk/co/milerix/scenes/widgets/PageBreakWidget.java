package uk.co.milerix.scenes.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.scenes.TreeViewScene;

/**
 * Widget that paints dashed page break lines.
 */
public class PageBreakWidget extends Widget {

    private double scale = 1;

    /**
     * Instantiates a new page break widget.
     * 
     * @param scene the scene
     */
    public PageBreakWidget(Scene scene) {
        super(scene);
    }

    /**
     * Sets the scale for painting page breaks so the break stays constant on
     * screen irrespective of zoom
     *
     * @param scale the latest scale
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.netbeans.api.visual.widget.Widget#paintWidget()
     */
    @Override
    protected void paintWidget() {
        // Don't print a page break when printing
        if (((TreeViewScene) getScene()).isInPrintMode()){
            return;
        }

        Graphics2D gr = (Graphics2D) getGraphics().create();
        try {
            gr.setColor(Color.BLACK);
            float dash1[] = {10.0f};
            BasicStroke dashed = new BasicStroke(1.0f,
                            BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_MITER,
                            10.0f, dash1, 0.0f);
            gr.setStroke(dashed);

            // work out list of lines on either axis to draw (in Graphics coordinates)
            Rectangle bounds = getBounds();
            int start=0, end=0, increment;

            increment = (int) (Config.pageFormat.getImageableWidth()/scale);
            start = (bounds.x/increment)*increment;
            end =  ((bounds.x+bounds.width)/increment+1)*increment;
            for (int i=start;i<end; i+=increment) {
                    if (i!=0) gr.drawLine(i,0,i,bounds.height);
            }

            increment = (int) (Config.pageFormat.getImageableHeight()/scale);
            start = (bounds.y/increment)*increment;
            end =  ((bounds.y+bounds.height)/increment+1)*increment;
            for (int i=start;i<end; i+=increment) {
                    if (i!=0) gr.drawLine(0,i,bounds.width,i);
            }
				
        } finally {
            gr.dispose();
        }
    }
}
