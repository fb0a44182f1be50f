package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;

/**
 * Manage the forward navigation action
 */
public class ForwardAction extends AbstractAction {
  
  /**
   * Navigate forward when action invoked
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    AppController appController = (AppController) Config.controllers.get("AppController");
    try {
      appController.triggerView((String) appController.getForwardHistory().pop());
    }
    catch (Exception ex) {}
  }
}
