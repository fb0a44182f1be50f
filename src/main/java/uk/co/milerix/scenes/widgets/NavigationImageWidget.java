package uk.co.milerix.scenes.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;

import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.scenes.TreeViewScene;

public class NavigationImageWidget extends Widget {

    private static final int width = 20;
    private static final int height = 20;
    private String type;
    private Color backgroundColour = new Color(51, 51, 51);

    public NavigationImageWidget(Scene scene, String type) {
        super(scene);
        setPreferredLocation(new Point(0, 0));
        setPreferredSize(new Dimension(width, height));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.type = type;
        this.backgroundColour = Config.settings.getConnectionLineColour();
    }

    @Override
    protected void paintWidget() {
        if (getScene() instanceof TreeViewScene) {
            if (((TreeViewScene) getScene()).isInPrintMode()) {
                return;
            }
        }
        Graphics2D g = getGraphics();
        g.setPaint(backgroundColour);

        Polygon triangle = new Polygon();
        if ("left".equals(type)) {
            //left
            triangle.addPoint(width - 2, 0);
            triangle.addPoint(width - 2, height);
            triangle.addPoint(0, height / 2);
        } else if ("up".equals(type)) {
            //up
            triangle.addPoint(width / 2, 0);
            triangle.addPoint(0, height - 2);
            triangle.addPoint(width, height - 2);
        } else if ("down".equals(type)) {
            //down
            triangle.addPoint(width / 2, height);
            triangle.addPoint(width, 2);
            triangle.addPoint(0, 2);
        } else {
            //right
            triangle.addPoint(2, 0);
            triangle.addPoint(2, height);
            triangle.addPoint(width, height / 2);
        }
        g.fill(triangle);
    }
}
