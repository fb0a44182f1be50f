package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;

/**
 * Manages the close action
 */
public class CloseAction extends AbstractAction {
  
  /**
   * Closes the current tree and resets view to the tree views
   * window
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // make sure we are on the correct view
    AppController controller = (AppController) Config.controllers.get("AppController");
    controller.triggerView("Trees");
    controller = (AppController) Config.controllers.get("AppController");
    controller.close();
  }
}
