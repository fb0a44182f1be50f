package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;

/**
 * Manages the import GEDCOM action
 */
public class ImportGedcomAction extends AbstractAction {

  /**
   * Launch the import GEDCOM dialog when action invoked
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    NewAction nacl = (NewAction) ((AppController) Config.controllers.get("AppController")).getAction("New");
    nacl.setSelectedTab(1);
    nacl.actionPerformed(e);
  }
}
