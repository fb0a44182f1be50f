/*
 * Computes where a connection meets a widget, a fixed gap outside the widget's scene bounds.
 * VERTICAL anchors sit above the top centre. HORIZONTAL anchors sit beside the vertical centre: on
 * the right when a spouse widget lies further right, otherwise on the left. The spouse is found by
 * scanning the node's edges in the TreeViewScene for a "spouse" connection, and is kept once
 * found.
 */
package uk.co.milerix.scenes.anchors;

import java.awt.Point;
import java.awt.Rectangle;

import org.netbeans.api.visual.anchor.Anchor;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.modules.visual.util.GeomUtil;

import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.widgets.IndividualConnectionWidget;

public class CustomAnchor extends Anchor {
    
    /**
     * Fixed at construction; picks side anchoring (HORIZONTAL) or top anchoring (VERTICAL).
     */
    private AnchorFactory.DirectionalAnchorKind kind;
    /**
     * Scene-pixel distance kept between the widget's bounds and the returned point.
     */
    private int gap;
    /**
     * Filled lazily by compute; once non-null, later calls skip the edge scan.
     */
    private Widget spouse;

    public CustomAnchor(Widget widget, AnchorFactory.DirectionalAnchorKind kind, int gap) {
        super (widget);
        this.kind = kind;
        this.gap = gap;
    }

    public Result compute (Entry entry) {
        Widget widget = getRelatedWidget ();
        if (widget == null) return null;

        // Bounds are converted to scene coordinates because the Result point is a scene location.
        Rectangle bounds = widget.convertLocalToScene (widget.getBounds ());
        Point center = GeomUtil.center (bounds);

        if (kind == AnchorFactory.DirectionalAnchorKind.HORIZONTAL && spouse == null) {
            // The cast requires a TreeViewScene. The loop does not break, so the last matching
            // spouse target wins.
            TreeViewScene scene = (TreeViewScene) widget.getScene();
            Object node = scene.findObject(widget);
            if (scene.isNode(node)) {
                for (Object o: scene.findNodeEdges(node, true, true)) {
                    if (o instanceof IndividualConnectionWidget) {
                        if (((IndividualConnectionWidget)o).getRouterType().equals("spouse")) {
                            Object target = scene.getEdgeTarget(o);
                            if (scene.isNode(target)) {
                                this.spouse = scene.findWidget(target);
                            }
                        }
                    }
                }
            }
        }

        switch (kind) {
        case HORIZONTAL:
            // The side is decided by preferred locations, not bounds, and a null location on
            // either widget falls to LEFT. Example: bounds x=100, width=80, gap=5 gives (185,
            // center.y) on the right or (95, center.y) on the left.
            if (spouse != null && spouse.getPreferredLocation() != null 
                    && widget.getPreferredLocation() != null 
                    && spouse.getPreferredLocation().x > widget.getPreferredLocation().x) {
                // RIGHT
                return new Result (new Point (bounds.x + bounds.width + gap, center.y), Direction.RIGHT);
            } else {
                // LEFT
                return new Result (new Point (bounds.x - gap, center.y), Direction.LEFT);
            }
        case VERTICAL:
            return new Result (new Point (center.x, bounds.y - gap), Direction.TOP);
        }

        // Only reached if kind matches neither case.
        return null;
    }

}
