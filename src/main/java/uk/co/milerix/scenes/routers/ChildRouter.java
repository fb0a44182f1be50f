/*
 * Routes a child connection as five points. The path leaves the source anchor sideways by a fixed
 * 25-pixel stub, then drops below the source anchor by half the source's preferred height plus 25.
 * It then runs horizontally to the target's x and ends at the target anchor.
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

public class ChildRouter implements Router {

    @Override
    public List<Point> routeConnection (ConnectionWidget widget) {
        ArrayList<Point> points = new ArrayList<Point> ();

        Anchor ancSource = widget.getSourceAnchor ();
        Anchor ancTarget = widget.getTargetAnchor ();

        if (ancSource == null  ||  ancTarget == null) return Collections.emptyList ();
        Widget widgetSource = ancSource.getRelatedWidget ();
        // The source anchor must have a related widget; its preferred size sets the depth of the
        // drop.
        Dimension dimension = widgetSource.getPreferredSize ();

        Anchor.Result resSource = ancSource.compute (widget.getSourceAnchorEntry ());
        // The last direction reported by the source anchor decides the side, defaulting to LEFT
        // when none is reported. Any value other than LEFT is treated as rightwards.
        Anchor.Direction direction = Anchor.Direction.LEFT;
        for (Anchor.Direction dir : resSource.getDirections ())
            direction = dir;

        Anchor.Result resTarget = ancTarget.compute (widget.getTargetAnchorEntry ());

        Point p1 = resSource.getAnchorSceneLocation ();
        Point p4 = resTarget.getAnchorSceneLocation ();

        Point p2,p3;

        int defaultMiddleGap = 25;
        if (direction == Anchor.Direction.LEFT) {
            p2 = new Point (p1.x - defaultMiddleGap, p1.y);
            // Example: p1=(100,50), preferred height 40, LEFT gives p2=(75,50) and p3=(75,95).
            p3 = new Point (p1.x - defaultMiddleGap, p1.y + dimension.height/2 + defaultMiddleGap);
        } else {
            p2 = new Point (p1.x + defaultMiddleGap, p1.y);
            p3 = new Point (p1.x + defaultMiddleGap, p1.y + dimension.height/2 + defaultMiddleGap);
        }

        // Same depth as p3 but at the target's x, so the final segment to p4 is vertical.
        Point p3New = new Point (p4.x, p1.y + dimension.height/2 + defaultMiddleGap);

        points.add (p1);
        points.add (p2);
        points.add (p3);
        points.add (p3New);
        points.add (p4); 

        return points;
    }

}
