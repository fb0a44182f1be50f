package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;

/**
 * Logs out
 */
public class LogoutAction extends AbstractAction {
  
  /**
   * Called when the action is invoked.
   * 
   * @param e
   * not used
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    AppController appController = (AppController) Config.controllers.get("AppController");
    appController.logAction();
  }
}
