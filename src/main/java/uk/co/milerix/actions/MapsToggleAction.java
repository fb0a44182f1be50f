/*
 * Switches the main window's card area to the maps panel and then refreshes it through its
 * controller. The current view name is pushed onto the back history first, so navigating back can
 * return to it; individual actions are disabled and both toggle buttons are marked.
 */
package uk.co.milerix.actions;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.MapController;
import uk.co.milerix.views.MapsPanel;

/**
 * Manages the invoking of the maps window
 */
public class MapsToggleAction extends AbstractAction {
  
  /**
   * Records whether the maps panel has already been added to the card container by this action
   * instance.
   */
  private boolean isViewAdded = false;
  
  /**
   * Displays the maps view on action invoked
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    AppController appController = (AppController) Config.controllers.get("AppController");
    appController.getBackHistory().push(appController.getView());
    appController.updateHistory();
    appController.setIndividualActionsEnabled(false);
    appController.setView("Maps");
    appController.getAppFrameView().setToolBarToggleButtonSelected("Maps");
    appController.getAppFrameView().setMenuBarToggleButtonSelected("Maps");
    JPanel subMainPanel = appController.getAppFrameView().getSubMainPanel();
    MapController controller = (MapController) Config.controllers.get("MapController");
    JPanel panel = (MapsPanel)controller.getView("MapsPanel");
    // The panel is added only on the first invocation; later calls just show the existing "maps"
    // card.
    if (!isViewAdded) {
      subMainPanel.add(panel, "maps");
      isViewAdded = true;
    }
    CardLayout cl = (CardLayout)(subMainPanel.getLayout());
    cl.show(subMainPanel, "maps");
    appController.setActiveView(panel);
    controller.index();
  }
}
