package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.views.dialogs.ReplaceDialog;

/**
 * Manages the find and replace action for individual data fields
 */
public class FindAndReplaceAction extends AbstractAction {
  
  /**
   * Launches the find and replace dialog
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    //make sure we are on the tree view panel
    TreeViewsToggleAction controller = (TreeViewsToggleAction) ((AppController) Config.controllers.get("AppController")).getAction("TreeViews");
    controller.actionPerformed(e);
    JFrame mainFrame = Config.app.getMainFrame();
    ReplaceDialog dialog = new ReplaceDialog(mainFrame, true);
    dialog.setTitle("Find and Replace");
    dialog.setLocationRelativeTo(mainFrame);
    Main.getApplication().show(dialog);
  }
}
