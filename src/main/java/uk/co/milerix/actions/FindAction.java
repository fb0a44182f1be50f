package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.views.dialogs.FindDialog;

/**
 * Manages the search criteria dialog launch
 */
public class FindAction extends AbstractAction {
  
  /**
   * Launches the find individual dialog when action invoked
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    //make sure we are on the tree view panel
    AppController controller = (AppController) Config.controllers.get("AppController");
    controller.getAction("TreeViews").actionPerformed(e);
    JFrame mainFrame = Config.app.getMainFrame();
    FindDialog dialog = new FindDialog(mainFrame, true);
    dialog.setTitle("Find");
    dialog.setLocationRelativeTo(mainFrame);
    Main.getApplication().show(dialog);
  }
}
