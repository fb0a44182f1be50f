/*
 * Turns mouse wheel movement over a tree view scene into a zoom request. The wheel rotation and
 * the pointer's scene location go to the chart controller or to the tree view tab controller,
 * chosen by the scene's type.
 */
package uk.co.milerix.scenes.actions;

import java.awt.Point;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.ChartController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.scenes.TreeViewScene;

/** Class for dealing with zoom events */
public class CustomMouseZoomAction extends WidgetAction.Adapter {
      
   @Override
   public WidgetAction.State mouseWheelMoved(Widget widget, WidgetAction.WidgetMouseWheelEvent event) {
      Scene scene = widget.getScene();
      Point location = widget.convertLocalToScene(event.getPoint());
      int rotation = event.getWheelRotation();
      
      String sceneType = ((TreeViewScene)scene).getSceneType();
      // Only the exact type "chart" goes to the chart controller; every other type uses the tab
      // controller.
      if( sceneType.equals("chart") ) {
         ChartController controller = (ChartController)Config.controllers.
                                get("ChartController");
         controller.setMouseZoom(rotation, location);
      } else {
         TreeViewTabController controller = (TreeViewTabController)Config.controllers.
                                get("TreeViewTabController");
         controller.setMouseZoom(rotation, location);
      }
      
      // The wheel event is consumed in every case, so no later action receives it.
      return State.CONSUMED;
   }
}
