package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;

/**
 * Manages the navigation back action
 */
public class BackAction extends AbstractAction {

  /**
   * Triggers the view that was historically viewed previously when action
   * invoked
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    AppController appController = (AppController) Config.controllers.get("AppController");
    try {
      appController.getForwardHistory().push(appController.getView());
      appController.triggerView((String) appController.getBackHistory().pop());
      appController.getBackHistory().pop();
      appController.updateHistory();
    } catch (Exception ex) {
    }
  }
}
