/*
 * Provides drag-to-pan for the scene. A primary-button press finds the enclosing JScrollPane and
 * records the press in screen coordinates; each drag then scrolls the view's visible rectangle by
 * the distance moved since the last point, and release ends the drag. The scrollPane field doubles
 * as the lock flag. In select mode, panning works only while the scene reports space as down, and
 * the key handlers call setPanActionEnabled as space is pressed and released.
 */
package uk.co.milerix.scenes.actions;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.scenes.TreeViewScene;

/**
 * The Class CustomPanAction responds to dragging on backgrounds and scrolls
 * the view of the scene accordingly.
 */
public class CustomPanAction extends WidgetAction.LockedAdapter {
     
    /**
     * The scene.
     */
    private Scene scene;
    
    /**
     * The scroll pane.
     */
    private JScrollPane scrollPane;
    
    /**
     * The last location.
     */
    private Point lastLocation;
    
    /* (non-Javadoc)
     * @see org.netbeans.api.visual.action.WidgetAction.LockedAdapter#isLocked()
     */
    protected boolean isLocked () {
        // A non-null scroll pane means a pan started by a press has not yet been released.
        return scrollPane != null;
    }
      
    /* (non-Javadoc)
     * @see org.netbeans.api.visual.action.WidgetAction.LockedAdapter#mousePressed(org.netbeans.api.visual.widget.Widget, org.netbeans.api.visual.action.WidgetAction.WidgetMouseEvent)
     */
    public WidgetAction.State mousePressed(Widget widget, WidgetAction.WidgetMouseEvent event) {
        // The scene is stored on each press because drag and release test the field rather than
        // the widget passed to them.
        scene = widget.getScene();
         if( ((TreeViewScene)scene).isSelectAction() && !((TreeViewScene)scene).isSpaceDown() ) {
             //Then disable mouse pan and allow mouse selection instead
             return State.REJECTED;
         }
         if (isLocked()) return State.createLocked (widget, this); // already dragging
         if (event.getButton () == MouseEvent.BUTTON1) {
             // Without an enclosing scroll pane there is nothing to scroll, so the press is
             // rejected and no drag starts.
             scrollPane = findScrollPane(scene.getView());
             if (scrollPane != null) {
                 lastLocation = scene.convertSceneToView(widget.convertLocalToScene(event.getPoint()));
                 // Positions are kept in screen coordinates because scrolling moves the view under
                 // the pointer, so a fixed pointer's view coordinates would shift during the drag.
                 SwingUtilities.convertPointToScreen(lastLocation, scene.getView());
                 return State.createLocked(widget, this);
            }
        }
        return State.REJECTED;
    }
    
    /**
     * Find scroll pane.
     *
     * @param component the component
     * @return the j scroll pane
     */
    private JScrollPane findScrollPane(JComponent component) {
        // Walks up the Swing parent chain, starting with the component itself, and returns the
        // first JScrollPane. It returns null at the top of the chain or at a parent that is not a
        // JComponent, such as a window.
        while (component != null) {
            if (component instanceof JScrollPane) {
                return (JScrollPane) component;
            } else {
                Container parent = component.getParent();
                if (parent instanceof JComponent) {
                    component = (JComponent) parent;
                } else {
                    break;
                }
            }
       }
       return null;
   }
    
    /* (non-Javadoc)
     * @see org.netbeans.api.visual.action.WidgetAction.LockedAdapter#mouseReleased(org.netbeans.api.visual.widget.Widget, org.netbeans.api.visual.action.WidgetAction.WidgetMouseEvent)
     */
    public WidgetAction.State mouseReleased (Widget widget, WidgetAction.WidgetMouseEvent event) {
         try{
            if( ((TreeViewScene)scene).isSelectAction() && !((TreeViewScene)scene).isSpaceDown() ) {
                //Then disable mouse pan and allow mouse selection instead
                return State.REJECTED;
            }   
         } catch(Exception e) {
             if( (TreeViewScene)scene == null || event == null ) {
                 
             }
             // An exception from the select-mode check, such as a null scene when no press has
             // stored one, rejects the event.
             return State.REJECTED;
         }
         
        boolean state = pan (widget, event.getPoint());
        if (state) {
            // Clearing the scroll pane unlocks the action, so the next press starts a new drag.
            scrollPane = null;
        }
        return state ? State.CONSUMED : State.REJECTED;
    }

    /* (non-Javadoc)
     * @see org.netbeans.api.visual.action.WidgetAction.LockedAdapter#mouseDragged(org.netbeans.api.visual.widget.Widget, org.netbeans.api.visual.action.WidgetAction.WidgetMouseEvent)
     */
    public WidgetAction.State mouseDragged (Widget widget, WidgetAction.WidgetMouseEvent event) {
        try{
            if( ((TreeViewScene)scene).isSelectAction() && !((TreeViewScene)scene).isSpaceDown()) {
                //Then disable mouse pan and allow mouse selection instead
               return State.REJECTED;
            }
        } catch(Exception e) {
             if( (TreeViewScene)scene == null || event == null ) {
                
             }
             return State.REJECTED;
        }        
        return pan(widget, event.getPoint())  ?  State.CONSUMED : State.REJECTED;
    }

    /**
     * Pan.
     *
     * @param widget the widget
     * @param newLocation the new location
     * @return true, if successful
     */
    private boolean pan(Widget widget, Point newLocation) {
        // Scrolls by the pointer's screen movement since the last call. For example, lastLocation
        // (500, 300) and a new point (520, 290) move the visible rectangle by (-20, +10), so the
        // content follows the pointer right and up.
        if( scrollPane != null && scene == widget.getScene() ) {
           newLocation = scene.convertSceneToView(widget.convertLocalToScene(newLocation));
           SwingUtilities.convertPointToScreen(newLocation, scene.getView());
           JComponent view = scene.getView();
           Rectangle rectangle = view.getVisibleRect();
           rectangle.x += lastLocation.x - newLocation.x;
           rectangle.y += lastLocation.y - newLocation.y;
           view.scrollRectToVisible(rectangle);
           // lastLocation advances after every pan, so each step scrolls only by its own movement
           // and not by the total since the press.
           lastLocation = newLocation;
           return true;
        } else {
           return false;
        }
    }
    
    /* (non-Javadoc)
     * @see org.netbeans.api.visual.action.WidgetAction.LockedAdapter#keyPressed(org.netbeans.api.visual.widget.Widget, org.netbeans.api.visual.action.WidgetAction.WidgetKeyEvent)
     */
    public WidgetAction.State keyPressed(Widget widget, WidgetAction.WidgetKeyEvent event) {
        try{
           scene = widget.getScene();
           // Pressing space in select mode calls setPanActionEnabled(true) only when the scene
           // does not already report space as down.
           if( ((TreeViewScene)scene).isSelectAction() && event.getKeyCode() == KeyEvent.VK_SPACE ) {
               if( !((TreeViewScene)scene).isSpaceDown() ) {
                    ((TreeViewScene)scene).setPanActionEnabled(true);
               }
           }  
       } catch(Exception e) {
       }        
        // The key handlers always reject, leaving the key event to other actions; any exception in
        // the block is ignored.
        return State.REJECTED;
   }
    
    /* (non-Javadoc)
     * @see org.netbeans.api.visual.action.WidgetAction.LockedAdapter#keyReleased(org.netbeans.api.visual.widget.Widget, org.netbeans.api.visual.action.WidgetAction.WidgetKeyEvent)
     */
    public WidgetAction.State keyReleased(Widget widget, WidgetAction.WidgetKeyEvent event) {
        try {
            scene = widget.getScene();
            // Releasing space in select mode calls setPanActionEnabled(false) only when the scene
            // reports space as down.
            if( ((TreeViewScene)scene).isSelectAction() && event.getKeyCode() == KeyEvent.VK_SPACE ) {
                if( ((TreeViewScene)scene).isSpaceDown() ) {
                    ((TreeViewScene)scene).setPanActionEnabled(false);
                }
            }  
        } catch(Exception e) {
        }
        return State.REJECTED;
     }
}
