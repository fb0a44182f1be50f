/*
 * Opens the people controller's "Unlink From Spouses" dialog for the individual currently selected
 * in the tree view tab, fetching both controllers from Config.controllers.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.entities.Individual;

/**
 * Class: UnlinkSpouseAction
 *
 */

public class UnlinkSpouseAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        TreeViewTabController treeViewTabController = (TreeViewTabController)Config.controllers.get("TreeViewTabController");
        Individual individual = treeViewTabController.getCurrentId();
        // With no current individual there is no id to pass, so the action does nothing.
        if(individual == null) return;  
      
        PeopleController peopleController = (PeopleController)Config.controllers.get("PeopleController");
        // Only the id is passed on, not the Individual object.
        peopleController.launchUnlinkDialog("Unlink From Spouses", individual.getId());
        
    }
}
