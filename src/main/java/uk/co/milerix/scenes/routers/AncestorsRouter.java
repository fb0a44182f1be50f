/*
 * Routes an ancestor connection as an orthogonal polyline in scene coordinates. With no "spouse"
 * edge on the target node, the path is three points with one elbow. If the target has such an edge
 * and both spouse widgets are visible, the path instead turns at the midpoint between the spouse
 * anchors, so the line meets the couple between them. An empty list is returned when an anchor is
 * missing or the target widget is hidden.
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

public class AncestorsRouter implements Router {

    @Override
    public List<Point> routeConnection(ConnectionWidget widget) {
        List<Point> points = new ArrayList<Point>();
        
        Anchor ancSource = widget.getSourceAnchor();
        Anchor ancTarget = widget.getTargetAnchor();
        
        // An empty list produces no drawn path, so a half-attached connection stays invisible.
        if (ancSource == null || ancTarget == null) return Collections.emptyList();
        
        Anchor.Result resSource = ancSource.compute(widget.getSourceAnchorEntry());
        Anchor.Result resTarget = ancTarget.compute(widget.getTargetAnchorEntry());
        
        Point sourcePoint = resSource.getAnchorSceneLocation();
        Point targetPoint = resTarget.getAnchorSceneLocation();
        // Elbow point for the plain route: the path goes vertically from the source, then
        // horizontally into the target. Example: source (50,200) and target (150,80) give an elbow
        // at (50,80).
        Point point = new Point(sourcePoint.x, targetPoint.y);
        
        IndividualConnectionWidget marriageWidget = null;
        Widget widgetTarget = ancTarget.getRelatedWidget();
        if (widgetTarget != null) {
            if (widget.getScene() instanceof TreeViewScene) {
                // A hidden target hides this connection too, before any spouse lookup.
                if (!widgetTarget.isVisible()) return Collections.emptyList();
                TreeViewScene scene = (TreeViewScene) widget.getScene();
                Object node = scene.findObject(widgetTarget);
                if (scene.isNode(node)) {
                    // Edges in both directions are searched, and the first "spouse" connection
                    // found is used.
                    Collection<?> c = scene.findNodeEdges(node, true, true);
                    for (Object o: c) {
                        if (o instanceof IndividualConnectionWidget) {
                            if (((IndividualConnectionWidget)o).getRouterType().equals("spouse")) {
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
            Anchor ancSourceM = marriageWidget.getSourceAnchor();
            Anchor ancTargetM = marriageWidget.getTargetAnchor();
            // A spouse connection without both anchors cancels the whole route, rather than
            // falling back to three points.
            if (ancSourceM == null || ancTargetM == null) return Collections.emptyList();

            if (ancSourceM.getRelatedWidget() != null
                && ancSourceM.getRelatedWidget().isVisible()
                && ancTargetM.getRelatedWidget() != null
                && ancTargetM.getRelatedWidget().isVisible()) {
                Anchor.Result resSourceM = ancSourceM.compute(marriageWidget.getSourceAnchorEntry());
                Anchor.Result resTargetM = ancTargetM.compute(marriageWidget.getTargetAnchorEntry());
                Point sourcePointM = resSourceM.getAnchorSceneLocation();
                Point targetPointM = resTargetM.getAnchorSceneLocation();
                
                // Horizontal line between the spouses, using integer division. Example: spouse
                // anchors at x=100 and x=300 give 200.
                int centerPoint = (sourcePointM.x + targetPointM.x)/2;

                // This test picks the spouse anchor whose y the path runs along before crossing to
                // the centre. When the spouse anchors are level, one clause always holds, so the
                // first branch is taken. Example: spouse anchors at y=80 for both, source
                // (50,200), target (250,80) gives (50,200), (50,80), (200,80), (200,80), (250,80).
                if (sourcePointM.y >= targetPointM.y && sourcePoint.y >= sourcePointM.y
                    ||  sourcePointM.y <= targetPointM.y && sourcePoint.y <= sourcePointM.y) {
                    points.add(sourcePoint);
                    points.add(new Point (sourcePoint.x, sourcePointM.y));
                    points.add(new Point (centerPoint, sourcePointM.y));
                    points.add(new Point (centerPoint, targetPoint.y));
                    points.add(targetPoint);
                } else {
                    points.add(sourcePoint);
                    points.add(new Point (sourcePoint.x, targetPointM.y));
                    points.add(new Point (centerPoint, targetPointM.y));
                    points.add(new Point (centerPoint, targetPoint.y));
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
