package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;

/**
 * Manages the merge action
 */
public class MergeAction extends AbstractAction {
  
  /**
   * Manages the merge individual on action invoked
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    AppController appController = (AppController) Config.controllers.get("AppController");
    appController.mergeAction();
  }
}
