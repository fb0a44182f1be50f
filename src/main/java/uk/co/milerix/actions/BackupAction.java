/*
 * Switches to the Trees view, then opens a modal backup dialog preset with a suggested name, a
 * starting directory from settings and a sync option. The name is the project name followed by
 * today's date in brackets, and the sync checkbox is enabled only when there is an active tree and
 * it is linked.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.views.dialogs.BackupDialog;

/**
 * Manages the backup action
 */
public class BackupAction extends AbstractAction {

  /**
   * Launch the backup dialog when action invoked
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // make sure we are on the correct view
    AppController controller = (AppController) Config.controllers.get("AppController");
    controller.triggerView("Trees");
    JFrame mainFrame = Config.app.getMainFrame();
    BackupDialog dialog = new BackupDialog(mainFrame, true);
    dialog.setTitle("Backup");
    dialog.setLocationRelativeTo(mainFrame);
    // The pattern gives two-digit day, month and year joined by hyphens, so the name reads as the
    // project name followed by a bracketed day-month-year stamp.
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
    String backupName =  ((AppController) Config.controllers.get("AppController")).getProjectName() + " (" + dateFormat.format(new Date()) + ")";
    dialog.setBackupName(backupName);
    dialog.setDefaultDirectory(Config.settings.getDefaultProjectFolder());
    AppController appController = ((AppController) Config.controllers.get("AppController"));
    // The null check runs first so isLinked is never called when no tree is active; without an
    // active tree, syncing stays disabled.
    if (appController.getActiveTree() != null && appController.getActiveTree().isLinked()) {
      dialog.setAllowSyncCheckBoxEnabled(true);
    }
    else {
      dialog.setAllowSyncCheckBoxEnabled(false);
    }
    Main.getApplication().show(dialog);
  }
}
