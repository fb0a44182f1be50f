/*
 * Routes a spouse connection with one vertical segment halfway between the two anchors. The points
 * are always listed from the leftmost anchor to the rightmost. When both anchors share an x, the
 * result is a straight two-point line.
 */
package uk.co.milerix.scenes.routers;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.netbeans.api.visual.anchor.Anchor;
import org.netbeans.api.visual.router.Router;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Widget;

public class SpouseRouter implements Router {

    public List<Point> routeConnection (ConnectionWidget widget) {
        ArrayList<Point> points = new ArrayList<> ();

        Anchor ancSource = widget.getSourceAnchor ();
        Anchor ancTarget = widget.getTargetAnchor ();

        if (ancSource == null  ||  ancTarget == null) return Collections.emptyList ();
        Widget widgetSource = ancSource.getRelatedWidget ();
        widgetSource.getPreferredSize ();

        Anchor.Result resSource = ancSource.compute (widget.getSourceAnchorEntry ());
        Anchor.Result resTarget = ancTarget.compute (widget.getTargetAnchorEntry ());

        Point p1, p4;

        Point p2, p3;

        p1 = resSource.getAnchorSceneLocation ();
        p4 = resTarget.getAnchorSceneLocation ();

        // Example: p1=(100,50), p4=(300,70) gives (100,50), (200,50), (200,70), (300,70); the
        // midpoint uses integer division.
        if (p4.x > p1.x) {
            p2 = new Point (p1.x + (p4.x - p1.x)/2, p1.y);
            p3 = new Point (p1.x + (p4.x - p1.x)/2, p4.y);
            points.add (p1);
            points.add (p2);
            points.add (p3);
            points.add (p4);

        } else if (p1.x > p4.x) {
            // Mirror case: the list starts at the target anchor, so the first point is still the
            // leftmost.
            p3 = new Point (p4.x + (p1.x - p4.x)/2, p4.y);
            p2 = new Point (p4.x + (p1.x - p4.x)/2, p1.y);
            points.add (p4);
            points.add (p3);
            points.add (p2);
            points.add (p1);
        } else {
            // Equal x: no midpoint column exists, so the two anchors are joined directly.
            points.add (p1);
            points.add (p4);
        }

        return points;
    }

}
