/*
 * Routes a pedigree connection as the axis-swapped counterpart of the ancestor route. With no
 * "spouse_v" edge on the target node, the path runs horizontally from the source, then vertically
 * into the target. When the target has such an edge with both spouse widgets visible, the path
 * turns at the vertical midpoint between the spouse anchors. An empty list is returned when an
 * anchor is missing or the target is hidden.
 */
package uk.co.milerix.scenes.routers;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.netbeans.api.visual.anchor.Anchor;
import org.netbeans.api.visual.router.Router;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.widgets.IndividualConnectionWidget;

public class PedigreeRouter implements Router {

    @Override
    public List<Point> routeConnection(ConnectionWidget widget) {
        List<Point> points = new ArrayList<Point>();
        
        Anchor ancSource = widget.getSourceAnchor();
        Anchor ancTarget = widget.getTargetAnchor();
        
        // An empty list produces no drawn path.
        if (ancSource == null || ancTarget == null) return Collections.emptyList();
        
        Anchor.Result resSource = ancSource.compute(widget.getSourceAnchorEntry());
        Anchor.Result resTarget = ancTarget.compute(widget.getTargetAnchorEntry());
        
        Point sourcePoint = resSource.getAnchorSceneLocation();
        Point targetPoint = resTarget.getAnchorSceneLocation();
        // Elbow point for the plain route. Example: source (40,100) and target (200,300) give
        // (200,100).
        Point point = new Point(targetPoint.x, sourcePoint.y);
        
        IndividualConnectionWidget marriageWidget = null;
        Widget widgetTarget = ancTarget.getRelatedWidget();
        if (widgetTarget != null) {
            if (widget.getScene() instanceof TreeViewScene) {
                // A hidden target hides this connection before any spouse lookup.
                if (!widgetTarget.isVisible()) return Collections.emptyList();
                TreeViewScene scene = (TreeViewScene) widget.getScene();
                Object node = scene.findObject(widgetTarget);
                if (scene.isNode(node)) {
                    // Edges in both directions are searched, and the first "spouse_v" connection
                    // found is used.
                    Collection<?> c = scene.findNodeEdges(node, true, true);
                    for (Object o: c) {
                        if (o instanceof IndividualConnectionWidget) {
                            if (((IndividualConnectionWidget)o).getRouterType().equals("spouse_v")) {
                                marriageWidget = (IndividualConnectionWidget)o;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (marriageWidget == null) {
            points.add(sourcePoint);
            points.add(point);
            points.add(targetPoint);
        } else {
            // The connection's own anchors were already computed above, so these variables are
            // reused for the spouse edge's anchors.
            ancSource = marriageWidget.getSourceAnchor();
            ancTarget = marriageWidget.getTargetAnchor();
            // A spouse edge without both anchors cancels the whole route.
            if (ancSource == null || ancTarget == null) return Collections.emptyList();

            if (ancSource.getRelatedWidget() != null
                && ancSource.getRelatedWidget().isVisible()
                && ancTarget.getRelatedWidget() != null
                && ancTarget.getRelatedWidget().isVisible()) {
                Anchor.Result resSourceM = ancSource.compute(marriageWidget.getSourceAnchorEntry());
                Anchor.Result resTargetM = ancTarget.compute(marriageWidget.getTargetAnchorEntry());
                Point sourcePointM = resSourceM.getAnchorSceneLocation();
                Point targetPointM = resTargetM.getAnchorSceneLocation();
                
                // Vertical midpoint between the spouse anchors, using integer division. Example:
                // y=100 and y=200 give 150.
                int centerPoint = (sourcePointM.y + targetPointM.y)/2;
                
                // This test picks which spouse anchor's x the path turns on. When the spouse
                // anchors share an x, one clause always holds and the first branch is used.
                // Example: spouse anchors x=300 at y=100 and y=200, source (100,150), target
                // (300,250) gives (100,150), (300,150), (300,150), (300,150), (300,250).
                if (sourcePointM.x >= targetPointM.x && sourcePoint.x <= sourcePointM.x
                    ||  sourcePointM.x <= targetPointM.x && sourcePoint.x >= sourcePointM.x) {
                    points.add(sourcePoint);
                    points.add(new Point (targetPointM.x, sourcePoint.y));
                    points.add(new Point (targetPointM.x, centerPoint));
                    points.add(new Point (targetPoint.x, centerPoint));
                    points.add(targetPoint);
                } else {
                    points.add(sourcePoint);
                    points.add(new Point (sourcePointM.x, sourcePoint.y));
                    points.add(new Point (sourcePointM.x, centerPoint));
                    points.add(new Point (targetPoint.x, centerPoint));
                    points.add(targetPoint);
                }
            } else {
                points.add(sourcePoint);
                points.add(point);
                points.add(targetPoint);
            }
            
        }
        return points;
    }

}
