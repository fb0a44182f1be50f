package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.controllers.HelpController;

/**
 * Manages the launch the user guide action.
 * 
 */
public class GuideAction extends AbstractAction {
  
  /**
   * Launch the user guide when action invoked
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    HelpController controller = HelpController.getInstance();
    controller.goTo("default");
  }
}
