/*
 * When the mouse moves over a ring arc, finds which ring arc on the scene's main layer actually
 * contains the pointer and puts that arc's tooltip text on the scene's view component. The hit
 * test offsets each arc's bounds by its preferred location and then applies the arc's contains
 * test in widget-local coordinates, the same test the click handling uses.
 */
package uk.co.milerix.scenes.actions;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.widgets.RingArcWidget;

/**
 * The Class CustomHoverAction finds the ring arc under the mouse and shows
 * its tooltip on the scene view.
 *
 */
public class CustomHoverAction extends WidgetAction.Adapter {

    /**
     * The tooltip.
     */
    private String tooltip;
    
    @Override
    public WidgetAction.State mouseMoved(Widget widget, WidgetAction.WidgetMouseEvent event) {
        if( widget == null ) return State.REJECTED;
        Scene scene = widget.getScene();
        Point scenePoint = widget.convertLocalToScene(event.getPoint());
        // Moves over other widget types leave the view's tooltip unchanged.
        if( widget instanceof RingArcWidget ) {
           Widget mainLayer = ((TreeViewScene)scene).getMainLayer();
            List<Widget> widgets = mainLayer.getChildren();
            Iterator iter = widgets.iterator();
            while (iter.hasNext()) {
                Widget tmpWidget = (Widget)iter.next();
                if( tmpWidget instanceof RingArcWidget ) {
                    Point widgetPoint = tmpWidget.getPreferredLocation();
                    Rectangle bounds = tmpWidget.getBounds(); 
                    if( widgetPoint.x+bounds.x <= scenePoint.x && 
                        widgetPoint.x+bounds.width+bounds.x >= scenePoint.x &&
                        widgetPoint.y+bounds.y <= scenePoint.y &&  
                        widgetPoint.y+bounds.height+bounds.y >= scenePoint.y 
                    ) {                        
                        Point point = new Point(scenePoint.x-widgetPoint.x, scenePoint.y-widgetPoint.y);
                        if( ((RingArcWidget)tmpWidget).contains(point) ) {
                            String tooltipNew = ((RingArcWidget)tmpWidget).getToolTipTextNew(); 
                            // The first matching arc wins and the loop stops there. If no arc
                            // matches, the previous tooltip stays set.
                            this.tooltip = tooltipNew;
                            scene.getView().setToolTipText(tooltip);
                            break;
                        }
                    } 
                }
            }
        }
        // Rejecting the event lets later actions on the same widget still process the move.
        return State.REJECTED;
    } 
}
