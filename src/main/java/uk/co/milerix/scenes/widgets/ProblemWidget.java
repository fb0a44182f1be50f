package uk.co.milerix.scenes.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.scenes.TreeViewScene;

/**
 * A small triangle marker widget used to indicate a problem
 * 
 */
public class ProblemWidget extends Widget {

    private static final int width = 16;
    private static final int height = 16;
    // The fill colour of the triangle
    private Color backgroundColour = new Color(180,1,2);
    private String label = "Click to see details";
    

    /**
     * The constructor method.
     *
     * @param scene
     *            the scene in which it appears.
     *
     */
    public ProblemWidget(Scene scene) {
        super(scene);
        setToolTipText(label);

        setPreferredSize(new Dimension(width, height));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        getActions().addAction(((TreeViewScene)scene).createProblemClickAction());
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.netbeans.api.visual.widget.Widget#paintWidget()
     */
   @Override
    protected void paintWidget() {

       // Don't paint the marker when printing
       if (getScene() instanceof TreeViewScene && ((TreeViewScene) getScene()).isInPrintMode()){
           return;
       }

       // Clip to a round cornered rectangle
       Graphics2D g = getGraphics();
       Shape oldClip = g.getClip();
       g.setClip(new RoundRectangle2D.Float(-10, -10, width+10, height+10,7, 7));
       g.setPaint(backgroundColour);
       Polygon triangle = new Polygon();
       triangle.addPoint(width, 0);
       triangle.addPoint(width,height);
       triangle.addPoint(0, height);
       g.fill(triangle);
       g.setColor(Color.WHITE);
       g.drawString("!", 10, 14);
       g.setClip(oldClip);

       super.paintWidget();
    }
}
