package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.views.dialogs.ExportDialog;

/**
 * Manages the export tree action
 */
public class ExportGedcomAction extends AbstractAction {
  
  /**
   * Launches the export dialog box when action invoked
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    AppController appController = (AppController) Config.controllers.get("AppController");
    if (!appController.canExecute()) {
      return;
    }
    JFrame mainFrame = Config.app.getMainFrame();
    ExportDialog dialog = new ExportDialog(mainFrame, true);
    dialog.setTitle("Export GEDCOM");
    dialog.setLocationRelativeTo(mainFrame);
    Main.getApplication().show(dialog);
  }
}
