package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;

/**
 * Toggles the view between the lists view and the last used main
 * panel view
 */
public class ListsToggleAction extends AbstractAction {
  
  /**
   * Toggles the view on action invoked
   * 
   * @param e
   *          ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    AppController appController = (AppController) Config.controllers.get("AppController");
    appController.listsToggleAction("");
  }
}
