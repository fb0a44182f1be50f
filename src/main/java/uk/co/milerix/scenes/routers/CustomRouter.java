/*
 * Routes a connection as five points with a fixed shape. The path steps sideways from the source
 * anchor, drops by the source widget's full preferred height, crosses to the target's x, and ends
 * at the target anchor. Both offsets come from the source widget's preferred size, which requires
 * a related widget.
 */
package uk.co.milerix.scenes.routers;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.netbeans.api.visual.anchor.Anchor;
import org.netbeans.api.visual.router.Router;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Widget;

public class CustomRouter implements Router {

    public List<Point> routeConnection (ConnectionWidget widget) {
        ArrayList<Point> points = new ArrayList<>();

        Anchor ancSource = widget.getSourceAnchor();
        Anchor ancTarget = widget.getTargetAnchor();

        if (ancSource == null || ancTarget == null) return Collections.emptyList();
        Widget widgetSource = ancSource.getRelatedWidget();
        Dimension dimension = widgetSource.getPreferredSize();

        Anchor.Result resSource = ancSource.compute(widget.getSourceAnchorEntry());
        Anchor.Result resTarget = ancTarget.compute(widget.getTargetAnchorEntry());
        Point p1 = resSource.getAnchorSceneLocation();
        Point p4 = resTarget.getAnchorSceneLocation();
        // The horizontal step is p1.x minus width/8 plus 5, using integer division. Example: width
        // 80 and p1.x=100 give 95; a width under 40 moves the step right of p1.
        Point p2 = new Point(p1.x - (dimension.width/8) + 5, p1.y);
        Point p3 = new Point (p1.x - (dimension.width/8) + 5, p1.y + dimension.height);
        // Example: p1.y=50 and height 40 put the crossing at y=90 for both p3 and p3New.
        Point p3New = new Point (p4.x, p1.y + dimension.height);

        points.add (p1);
        points.add (p2);
        points.add (p3);
        points.add (p3New);
        points.add (p4);

        return points;
    }

}
