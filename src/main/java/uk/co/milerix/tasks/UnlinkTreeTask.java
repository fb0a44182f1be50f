/*
 * Unlinks the open tree from its online copy in the background. A blocking dialog is shown and the
 * server is asked to drop the link. Only if that succeeds are the tree's token, guid and sequence
 * values reset and the sync queue emptied, in one transaction. The outcome is kept in unlinked and
 * message, which finished reads on the event thread to hide the dialog and report a failure.
 */
package uk.co.milerix.tasks;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.database.daos.SyncDao;
import uk.co.milerix.database.daos.TreeDao;
import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.status.StatusBlocker;

/**
 * Unlinks the open tree from its online copy: asks the server to drop the link,
 * then clears the tree's client token, guid and sequence numbers and empties
 * the sync queue, so the tree is a plain local tree again.
 */
public class UnlinkTreeTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(UnlinkTreeTask.class.getName());

    private Tree tree;
    private String message = "";
    private boolean unlinked = false;

    public UnlinkTreeTask(Application application, Tree tree) {
        super(application);
        setUserCanCancel(false);
        this.tree = tree;
    }

    @Override
    protected Void doInBackground() throws InterruptedException {
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
        setMessage("unlinking...");
        firePropertyChange("started", false, true);
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }

        AppController appController = (AppController) Config.controllers.get("AppController");
        SyncResponse syncResponse = appController.unlinkTree(tree.getClientToken());
        // A null response or status 0 is a failed request, and a status above 1 carries the
        // server's own text; any other status leaves message empty and the local clearing goes
        // ahead.
        if (syncResponse == null || syncResponse.getStatus() == 0) {
            message = "Failed to unlink this tree from the TreeView website. Please make sure your network is available.";
        } else if (syncResponse.getStatus() > 1) {
            message = syncResponse.getMsg();
        }

        // Nothing local is touched when the server refused or could not be reached; unlinked stays
        // false so finished shows message.
        if (!message.isEmpty()) {
            return null;
        }

        try {
            // Auto-commit is turned off so the tree update and the sync queue deletion commit
            // together or roll back together.
            Config.db.getConnection().setAutoCommit(false);
            tree.setClientToken("");
            tree.setGuid("");
            tree.setLastSequenceDate(0L);
            tree.setUpdateSequenceNumber(0);
            TreeDao.getInstance().editRecord(tree);
            SyncDao.getInstance().deleteAllRecords();
            Config.db.commit();
            unlinked = true;
        } catch (SQLException ex) {
            logger.log(Level.WARNING, "failed to clear the tree link", ex);
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException sqlex) {
            }
            // Reached only after the server dropped the link, so the text tells the user that the
            // local side is what failed.
            message = "The tree was unlinked online but could not be updated locally. Please try again later.";
        } finally {
            // Auto-commit is restored on every path, including the error path.
            Config.db.autoCommitTrue();
        }
        return null;
    }

    public boolean isUnlinked() {
        return unlinked;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    protected void finished() {
        setMessage("Done");
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
        firePropertyChange("state", false, SwingWorker.StateValue.DONE);
        // The error dialog appears only when the unlink did not complete and a reason was
        // recorded.
        if (!unlinked && !message.isEmpty()) {
            JOptionPane.showMessageDialog(null, message, "Try again", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    protected void failed(Throwable t) {
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
        JOptionPane.showMessageDialog(null, "Failed to unlink this tree. Please try again later.", "Try again", JOptionPane.ERROR_MESSAGE);
    }
}
