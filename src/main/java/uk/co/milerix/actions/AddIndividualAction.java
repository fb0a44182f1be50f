package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;

/**
 * Manages the add new individual action
 */
public class AddIndividualAction extends AbstractAction {

  /**
   * Launch the add individual dialog when action invoked
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
    peopleController.launchAddIndividualDialog();
  }
}
