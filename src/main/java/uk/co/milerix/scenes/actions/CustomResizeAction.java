/*
 * Resizes a selected widget by dragging a border control point. A left press records the control
 * point, the starting bounds, the border insets and the scene position, then locks the action so
 * later drags and the release come back here. Each drag rebuilds the rectangle from the starting
 * bounds and the total mouse offset, clamps it to the border insets and passes it through the
 * strategy. The provider hears the start on press and the end on release.
 */
package uk.co.milerix.scenes.actions;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.netbeans.api.visual.action.ResizeControlPointResolver;
import org.netbeans.api.visual.action.ResizeProvider;
import org.netbeans.api.visual.action.ResizeStrategy;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Widget;

/**
 * Resizes a widget by dragging one of the control points of its border.
 * Unlike the Visual Library's own resize action, only a selected widget (the one
 * showing the resize border) can be resized.
 */
public class CustomResizeAction extends WidgetAction.LockedAdapter {

    private ResizeStrategy strategy;
    private ResizeControlPointResolver resolver;
    private ResizeProvider provider;

    /**
     * Set on press and cleared on release; while it is non-null the action is locked and the
     * fields below describe the drag in progress.
     */
    private Widget resizingWidget;
    private ResizeProvider.ControlPoint controlPoint;
    private Rectangle originalBounds;
    private Insets insets;
    private Point dragStart;

    public CustomResizeAction(ResizeStrategy strategy, ResizeControlPointResolver resolver, ResizeProvider provider) {
        this.strategy = strategy;
        this.resolver = resolver;
        this.provider = provider;
    }

    @Override
    protected boolean isLocked() {
        return resizingWidget != null;
    }

    @Override
    public State mousePressed(Widget widget, WidgetMouseEvent event) {
        if (isLocked()) {
            // A press during a drag keeps the lock rather than starting a second resize.
            return State.createLocked(widget, this);
        }
        if (event.getButton() != MouseEvent.BUTTON1 || event.getClickCount() != 1 || !widget.getState().isSelected()) {
            return State.REJECTED;
        }
        // A press away from every control point is rejected so that other actions can handle it.
        controlPoint = resolver.resolveControlPoint(widget, event.getPoint());
        if (controlPoint == null) {
            return State.REJECTED;
        }
        insets = widget.getBorder().getInsets();
        // Uses the preferred bounds when they are set, else the laid-out bounds; a widget not yet
        // laid out has null bounds, so the preferred bounds are the fallback.
        originalBounds = widget.isPreferredBoundsSet() ? widget.getPreferredBounds() : widget.getBounds();
        if (originalBounds == null) {
            originalBounds = widget.getPreferredBounds();
        }
        // Scene coordinates keep the offset independent of the bounds that change during the drag.
        dragStart = widget.convertLocalToScene(event.getPoint());
        resizingWidget = widget;
        provider.resizingStarted(widget);
        return State.createLocked(widget, this);
    }

    @Override
    public State mouseDragged(Widget widget, WidgetMouseEvent event) {
        return resize(widget, event.getPoint()) ? State.createLocked(widget, this) : State.REJECTED;
    }

    @Override
    public State mouseReleased(Widget widget, WidgetMouseEvent event) {
        boolean resized = resize(widget, event.getPoint());
        if (resized) {
            resizingWidget = null;
            provider.resizingFinished(widget);
        }
        return resized ? State.CONSUMED : State.REJECTED;
    }

    /**
     * Moves the edges of the original bounds that belong to the control point by
     * the mouse offset, never below the border insets, then lets the strategy adjust.
     */
    private boolean resize(Widget widget, Point point) {
        // Events for any other widget, or with no resize started, are rejected.
        if (resizingWidget != widget) {
            return false;
        }
        Point location = widget.convertLocalToScene(point);
        int dx = location.x - dragStart.x;
        int dy = location.y - dragStart.y;
        int minWidth = insets.left + insets.right;
        int minHeight = insets.top + insets.bottom;

        // Starting from a copy of the original bounds each time means offsets never accumulate
        // across drag events.
        Rectangle rectangle = new Rectangle(originalBounds);
        // Example: width 100 with left and right insets of 5 gives minWidth 10; dragging
        // CENTER_LEFT by dx 120 clamps dx to 90, so x moves by 90 and width becomes 10, while
        // CENTER_RIGHT by dx -150 gives max(-50, 10) = 10.
        switch (controlPoint) {
            case TOP_LEFT:
                resizeTop(rectangle, dy, minHeight);
                resizeLeft(rectangle, dx, minWidth);
                break;
            case TOP_CENTER:
                resizeTop(rectangle, dy, minHeight);
                break;
            case TOP_RIGHT:
                resizeTop(rectangle, dy, minHeight);
                resizeRight(rectangle, dx, minWidth);
                break;
            case CENTER_LEFT:
                resizeLeft(rectangle, dx, minWidth);
                break;
            case CENTER_RIGHT:
                resizeRight(rectangle, dx, minWidth);
                break;
            case BOTTOM_LEFT:
                resizeBottom(rectangle, dy, minHeight);
                resizeLeft(rectangle, dx, minWidth);
                break;
            case BOTTOM_CENTER:
                resizeBottom(rectangle, dy, minHeight);
                break;
            case BOTTOM_RIGHT:
                resizeBottom(rectangle, dy, minHeight);
                resizeRight(rectangle, dx, minWidth);
                break;
            // Any other control point leaves the rectangle unchanged.
            default:
                break;
        }
        widget.setPreferredBounds(strategy.boundsSuggested(widget, originalBounds, rectangle, controlPoint));
        return true;
    }

    private static void resizeTop(Rectangle rectangle, int dy, int minHeight) {
        // Caps the shrink so height stays at least minHeight; adding dy to y and subtracting it
        // from height keeps the bottom edge fixed, and growing upwards has no limit.
        dy = Math.min(dy, rectangle.height - minHeight);
        rectangle.y += dy;
        rectangle.height -= dy;
    }

    private static void resizeBottom(Rectangle rectangle, int dy, int minHeight) {
        rectangle.height = Math.max(rectangle.height + dy, minHeight);
    }

    private static void resizeLeft(Rectangle rectangle, int dx, int minWidth) {
        dx = Math.min(dx, rectangle.width - minWidth);
        rectangle.x += dx;
        rectangle.width -= dx;
    }

    private static void resizeRight(Rectangle rectangle, int dx, int minWidth) {
        rectangle.width = Math.max(rectangle.width + dx, minWidth);
    }
}
