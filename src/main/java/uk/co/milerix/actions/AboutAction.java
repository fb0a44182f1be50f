package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.views.dialogs.AboutDialog;

/**
 * Launches the about dialog
 */
public class AboutAction extends AbstractAction {
  
  /**
   * Launch the about dialog when action is invoked
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    JFrame mainFrame = Config.app.getMainFrame();
    AboutDialog aboutBox = new AboutDialog(mainFrame);
    aboutBox.setLocationRelativeTo(mainFrame);
    Main.getApplication().show(aboutBox);
    if (aboutBox != null) {
      aboutBox.dispose();
    }
  }
}
