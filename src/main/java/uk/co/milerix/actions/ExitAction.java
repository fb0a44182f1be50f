package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import uk.co.milerix.application.config.Config;

/**
 * Manages the exit action
 */
public class ExitAction extends AbstractAction {

  /**
   * Quits the application
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    Config.app.quit(e);
  }
}
