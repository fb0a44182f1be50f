/*
 * Switches the main window's card area to the charts panel and then refreshes it through its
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
import uk.co.milerix.controllers.ChartController;
import uk.co.milerix.views.ChartsPanel;

/**
 * Manages the invoking of the charts window
 */
public class ChartsToggleAction extends AbstractAction {
  
  /**
   * Records whether the charts panel has already been added to the card container by this action
   * instance.
   */
  private boolean isViewAdded = false;
  
  /**
   * Displays the window when the action is invoked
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
    appController.setView("Charts");
    appController.getAppFrameView().setToolBarToggleButtonSelected("Charts");
    appController.getAppFrameView().setMenuBarToggleButtonSelected("Charts");
    JPanel subMainPanel = appController.getAppFrameView().getSubMainPanel();
    ChartController controller = (ChartController) Config.controllers.get("ChartController");
    JPanel panel = (ChartsPanel)controller.getView("ChartsPanel");
    // Adding the panel only on the first call keeps repeated toggles from re-registering it under
    // the same card name.
    if (!isViewAdded) {
      subMainPanel.add(panel, "charts");
      isViewAdded = true;
    }
    CardLayout cl = (CardLayout)(subMainPanel.getLayout());
    cl.show(subMainPanel, "charts");
    appController.setActiveView(panel);
    controller.index();
  }
}
