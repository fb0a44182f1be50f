package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.controllers.HelpController;

/**
 * Manages the FAQ action.
 * 
 */
public class FAQAction extends AbstractAction {
  
  /**
   * Shows the FAQ
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    HelpController controller = HelpController.getInstance();
    controller.goTo("FAQ");
  }
}
