/*
 * Handles clicks on individual and ring arc widgets: a single right click opens an individual
 * popup menu at the pointer, and a left double click opens the edit dialog for the individual. For
 * an IndividualWidget the individual comes straight from the widget. For a RingArcWidget it is
 * found by testing every ring arc on the scene's main layer against the click's scene point, first
 * by bounds and then by the arc's own contains test.
 */
package uk.co.milerix.scenes.actions;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.widgets.IndividualWidget;
import uk.co.milerix.scenes.widgets.RingArcWidget;
import uk.co.milerix.views.popupmenus.IndividualPopupMenu;

/**
 * The Class CustomClickAction.
 */
public class CustomClickAction extends WidgetAction.Adapter {

    @Override
    public WidgetAction.State mouseClicked(Widget widget, WidgetAction.WidgetMouseEvent event) {
        // Only a single click of button 3 opens the menu; a popup-trigger event falls through to
        // REJECTED.
        if( event.getClickCount() == 1 && event.getButton() == 3) {
            //Right mouse button
            if ( !event.isPopupTrigger() ) {
                Scene scene = widget.getScene();
                // The event point is local to the widget, so it is converted to scene coordinates
                // for hit testing and then to view coordinates to place the Swing popup on the
                // scene's view component.
                Point scenePoint = widget.convertLocalToScene(event.getPoint());
                Point viewPoint = scene.convertSceneToView(scenePoint);
                Individual focusIndividual = null;
                if( widget instanceof RingArcWidget ) {
                    focusIndividual = this.getIndividual(scene, scenePoint);
                } else {
                    IndividualWidget individualwidget = (IndividualWidget)widget;
                    focusIndividual = individualwidget.getIndividual();
                }
                // The individual is null when no ring arc contains the point, and the menu is
                // still built and shown with that null.
                IndividualPopupMenu pm = new IndividualPopupMenu(focusIndividual, null);
                pm.show(scene.getView(), viewPoint.x, viewPoint.y);
                return State.CONSUMED;
            }
        } else if( event.getClickCount() == 2 && event.getButton() == 1) {

            //Double click for editing
            if( !event.isPopupTrigger() ) {
                Scene scene = widget.getScene();
                Point scenePoint = widget.convertLocalToScene( event.getPoint() );
                scene.convertSceneToView( scenePoint );
                Individual focusIndividual = null;
                if( widget instanceof RingArcWidget ) {
                   focusIndividual = this.getIndividual(scene, scenePoint); 
                } else {
                   IndividualWidget individualwidget = (IndividualWidget)widget;
                   //Get the individual
                   focusIndividual = individualwidget.getIndividual(); 
                }
                
                // A double click between arcs finds no individual and is consumed without opening
                // a dialog.
                if( focusIndividual == null ) {
                    return State.CONSUMED;
                }
                PeopleController peopleController
                        = (PeopleController) Config.controllers.get("PeopleController");

                peopleController.launchEditIndividualDialog(focusIndividual.getId(),
                                                            0);
                return State.CONSUMED;
            }
        } else if (event.getButton() == 2) {
            //Middle mouse button
            return State.CONSUMED;
        }
        return State.REJECTED;
    }
    
    /**
     * Returns the individual of the first RingArcWidget on the main layer whose shape contains the
     * point, or null if none does. Bounds are offset by the preferred location to test in scene
     * space: a location of (100, 50) with bounds (-20, -20, 40, 40) covers x 80 to 120 and y 30 to
     * 70, edges included. A point at (110, 60) then becomes (10, 10) in widget space for contains.
     */
    private Individual getIndividual(Scene scene, Point scenePoint) {
           //Hand it off to RingArcWidget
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
                        // A point inside the bounding rectangle but outside the arc shape moves
                        // the scan on to the next widget.
                        if( ((RingArcWidget)tmpWidget).contains(point) ) {
                            return ((RingArcWidget)tmpWidget).getIndividual();
                        } else {
                            continue;
                        }
                    }
                }
            }
            return null;
    }
}
