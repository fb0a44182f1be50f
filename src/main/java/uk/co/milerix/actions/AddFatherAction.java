package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.entities.Individual;

/**
 * Manages the add new father action
 */
public class AddFatherAction extends AbstractAction {

  /**
   * Launch the add father dialog on action invoked
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
    Individual individual = treeViewTabController.getCurrentId();
    if (individual == null) {
      return;
    }
    PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
    peopleController.launchDialog("Add Father", individual.getId());
  }
}
