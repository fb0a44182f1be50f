/*
 * Opens a modal author-details dialog over the main frame, prefilled from the submitter record
 * with id 1 and that record's address when one exists. Both database reads happen before the
 * dialog is shown, so any SQLException stops the action before anything appears.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.AddressDao;
import uk.co.milerix.database.daos.SubmitterDao;
import uk.co.milerix.entities.Submitter;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.dialogs.AddAuthorDialog;

/**
 * Launches the author dialog
 */
public class AuthorAction extends AbstractAction {
  private static final Logger logger = Logger.getLogger(AuthorAction.class.getName());
  
  /**
   * Launches the add author dialog
   * 
   * @param e
   * ActionEvent (not used)
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    JFrame mainFrame = Config.app.getMainFrame();
    AddAuthorDialog dialog = new AddAuthorDialog(mainFrame, true);
    dialog.setTitle("Author Information");
    dialog.setLocationRelativeTo(mainFrame);
    SubmitterDao submitterDao = SubmitterDao.getInstance();
    Submitter submitter = null;
    try {
      // Only the record with id 1 is read; a null result leaves the dialog empty instead of
      // failing.
      submitter = submitterDao.getRecordById(1);
      if (submitter != null) {
        AddressDao addressDao = AddressDao.getInstance();
        dialog.setSubmitter(submitter.getName(), addressDao.getRecordById(submitter.getAddressId()));
      }
    }
    catch (SQLException ex) {
      logger.log(Level.SEVERE, "sql exception occurred", ex);
      NetworkUtils.reportError(ex, true);
      // Returning here skips the show call, so a failed read is logged and reported and no
      // half-filled dialog is opened.
      return;
    }
    Main.getApplication().show(dialog);
  }
}
