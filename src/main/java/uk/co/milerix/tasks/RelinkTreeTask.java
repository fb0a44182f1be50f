/*
 * Re-links a local tree to a newly created online tree in a background task that blocks input
 * while it runs. doInBackground works in three steps. First it clears all local sync data in one
 * transaction. It then asks AppController to create the tree online and stores the returned client
 * token, GUID and sequence time on the tree in a second transaction. Finally it rebuilds sync data
 * in a third. The message field holds the first error and stops the sequence once set, so success
 * shows as an empty message with isLinked true.
 */
package uk.co.milerix.tasks;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.database.daos.AddressDao;
import uk.co.milerix.database.daos.ChildDao;
import uk.co.milerix.database.daos.CitationDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FactTypeDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.MediaDao;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.database.daos.RepositoryDao;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.database.daos.SubmitterDao;
import uk.co.milerix.database.daos.SyncDao;
import uk.co.milerix.database.daos.TreeDao;
import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.status.StatusBlocker;

public class RelinkTreeTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(RelinkTreeTask.class.getName());

    private Tree tree;
    private int privacy = 2;
    /**
     * Empty means no error so far. Each phase checks it and returns early once it is set, and
     * getMessage returns it in place of the progress text.
     */
    private String message = "";
    /**
     * Set true only when the final sync-data transaction commits.
     */
    private boolean linked = false;

    public RelinkTreeTask(Application application, Tree tree, int privacy) {
        super(application);
        setUserCanCancel(false);
        this.tree = tree;
        this.privacy = privacy;
    }

    /**
     * The task's input blocker must be a StatusBlocker, because it is cast here to show the
     * blocking dialog before any work starts.
     */
    @Override
    protected Void doInBackground() throws InterruptedException {
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
        setMessage("linking...");
        firePropertyChange("started", false, true);
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }

        setProgress(0);

        try {
            // Autocommit is off so that the sync table wipe and every clearSyncData call commit or
            // roll back together. The finally block turns autocommit back on whatever happens.
            Config.db.getConnection().setAutoCommit(false);
            setProgress(20);
            SyncDao.getInstance().deleteAllRecords();
            IndividualDao.getInstance().clearSyncData();
            setProgress(25);
            FamilyDao.getInstance().clearSyncData();

            setProgress(30);
            ChildDao.getInstance().clearSyncData();
            setProgress(35);

            FactTypeDao.getInstance().clearSyncData();
            setProgress(40);

            FactDao.getInstance().clearSyncData();
            setProgress(50);
            AddressDao.getInstance().clearSyncData();
            setProgress(60);
            SourceDao.getInstance().clearSyncData();

            setProgress(65);
            RepositoryDao.getInstance().clearSyncData();
            setProgress(70);
            SubmitterDao.getInstance().clearSyncData();
            setProgress(75);
            MediaDao.getInstance().clearSyncData();

            setProgress(80);
            NoteDao.getInstance().clearSyncData();
            setProgress(90);

            CitationDao.getInstance().clearSyncData();
            Config.db.commit();
        } catch (SQLException ex) {
            logger.log(Level.WARNING, "failed to set sql autocommit", ex);
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException sqlex) {
            }
            message = "Failed to sync with the TreeView website. Please try again later.";
        } finally {
            Config.db.autoCommitTrue();
        }

        if (!message.isEmpty()) {
            return null;
        }

        AppController appController = (AppController) Config.controllers.get("AppController");
        SyncResponse syncResponse = appController.createTree(appController.getAccessToken(), tree.getTreeName(), privacy);
        // A null response or status 0 gives the network hint, and a status above 1 passes on the
        // server's own message; any other status lets the task continue.
        if (syncResponse == null || syncResponse.getStatus() == 0) {
            message = "Failed to sync with the TreeView website. Please make sure your network is available.";
        } else if (syncResponse != null && syncResponse.getStatus() > 1) {
            message = syncResponse.getMsg();
        }

        if (!message.isEmpty()) {
            return null;
        }

        // Progress restarts at 10 here, after the first phase reached 90.
        setProgress(10);
        try {
            // The new client token, GUID and sequence time are written in their own transaction.
            // On failure they are also blanked on the in-memory tree.
            Config.db.getConnection().setAutoCommit(false);
            tree.setClientToken(syncResponse.getClientToken());
            tree.setGuid(syncResponse.getTreeGuid());
            tree.setLastSequenceDate(syncResponse.getCurrentTime());
            TreeDao.getInstance().editRecord(tree);
            Config.db.commit();

        } catch (SQLException ex) {
            logger.log(Level.WARNING, "failed to set sql autocommit", ex);
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException sqlex) {
                message = "Failed to sync with the TreeView website. Please try again later.";
            }
            tree.setClientToken("");
            tree.setGuid("");
            tree.setLastSequenceDate(0L);
            message = "Failed to sync with the TreeView website. Please try again later.";
        } finally {
            Config.db.autoCommitTrue();
        }

        if (!message.isEmpty()) {
            return null;
        }

        // Only reached once the tree record holds the new online identity.
        appController.restoreSystemStatus();

        boolean saved = false;
        try {
            // Rebuilds sync data table by table, in the same order the first phase cleared it, all
            // in one transaction so a failure leaves none of it saved.
            Config.db.getConnection().setAutoCommit(false);
            setProgress(20);
            IndividualDao.getInstance().saveSyncData();

            setProgress(25);
            FamilyDao.getInstance().saveSyncData();

            setProgress(30);
            ChildDao.getInstance().saveSyncData();
            setProgress(35);

            FactTypeDao.getInstance().saveSyncData();
            setProgress(40);

            FactDao.getInstance().saveSyncData();
            setProgress(50);
            AddressDao.getInstance().saveSyncData();
            setProgress(60);
            SourceDao.getInstance().saveSyncData();

            setProgress(65);
            RepositoryDao.getInstance().saveSyncData();
            setProgress(70);
            SubmitterDao.getInstance().saveSyncData();
            setProgress(75);
            MediaDao.getInstance().saveSyncData();

            setProgress(80);
            // Notes are saved in two passes around the citation pass, first without and then with
            // citation data, all inside the same transaction.
            NoteDao.getInstance().saveSyncDataWithoutCitation();
            setProgress(90);

            CitationDao.getInstance().saveSyncData();
            setProgress(95);

            NoteDao.getInstance().saveSyncDataWithCitation();

            Config.db.commit();
            saved = true;
        } catch (SQLException ex) {
            logger.log(Level.WARNING, "failed to set sql autocommit", ex);
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException sqlex) {
            }
            message = "Failed to sync with the TreeView website. Please try again later.";
        } finally {
            Config.db.autoCommitTrue();
        }

        // "Done" and 100 percent are set even when saving failed; callers read the outcome from
        // isLinked and getMessage.
        setMessage("Done");
        setProgress(100);
        // If the sync data did not commit, the tree's online identity is blanked and saved with
        // autocommit back on. Any error from that save is ignored, so the stored record keeps the
        // new identity only if this save also fails.
        if (!saved) {
            tree.setClientToken("");
            tree.setGuid("");
            tree.setLastSequenceDate(0L);
            try {
                TreeDao.getInstance().editRecord(tree);
            } catch (SQLException ex) {
            }
        } else {
            linked = true;
        }
        return null;
    }

    public boolean isLinked() {
        return linked;
    }

    /**
     * Overrides the framework's message so callers read the error text rather than the last
     * progress text; it stays empty after success.
     */
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * The framework runs this after the task ends. It fires "done", releases the blocking dialog,
     * then fires a "state" change carrying DONE.
     */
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
    }

    /**
     * Handles an exception thrown out of doInBackground; SQL failures inside the three
     * transactions are caught there and do not reach this method.
     */
    @Override
    protected void failed(Throwable t) {
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }

        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }
}
