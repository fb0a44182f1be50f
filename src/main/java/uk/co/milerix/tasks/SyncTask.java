/*
 * Runs a background loop that keeps the local tree database in step with a remote sync server.
 * Work strings taken from a bounded queue each start one round, until a "stop" item arrives or
 * keepRunning is cleared. A round reads the server state and downloads change chunks past the
 * stored update sequence number. It also loads pending local SyncData rows, shows statistics and
 * conflict dialogs, applies remote chunks locally, and then uploads local changes in batches.
 * After the data phase, files are downloaded or uploaded for media records still marked
 * incomplete. Round state lives in fields that setInitialState resets and each step reads, so the
 * steps must run in the order doInBackground calls them.
 */
package uk.co.milerix.tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.imgscalr.Scalr;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.ProblemController;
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
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Conflict;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.IndividualName;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.RepositoryLink;
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.Submitter;
import uk.co.milerix.entities.SyncChunk;
import uk.co.milerix.entities.SyncData;
import uk.co.milerix.entities.SyncRequest;
import uk.co.milerix.entities.SyncRequestResult;
import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.entities.SyncResult;
import uk.co.milerix.entities.SyncState;
import uk.co.milerix.entities.SyncStatistics;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.dialogs.SyncConflictResolutionDialog;
import uk.co.milerix.views.dialogs.SyncStatisticsDialog;

/**
 * The Swing Application Framework runs doInBackground on a worker thread and then calls succeeded,
 * cancelled or failed on the event thread. Neither the result type nor the progress type carries
 * data; progress is reported through setProgress, setMessage and the "started" and "done" property
 * changes that listeners watch.
 */
public class SyncTask extends org.jdesktop.application.Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SyncTask.class.getName());
    /**
     * Supplies connection state, project photo and thumbnail folders, the view refresh hook and
     * the enableSync switch used throughout a round.
     */
    private AppController controller;
     /**
     * A tree contains the Ancestry Tree data
     */
    private Tree tree;
    /**
     * client token sent with each request to the sync server
     */
    private String clientToken;
    /**
     * Copied from the tree at the start of each round and only logged; new dates go straight onto
     * the tree through updateSequenceData.
     */
    private long sequenceDate;
    /**
     * represents the current update sequence number / sync token for the currently
     * active ancestry tree
     */
    private int updateSequenceNumber;
    /**
     * The work string of the round in progress. getSyncStatus compares it with "click sync" to
     * decide whether to tell the user that there is nothing to sync.
     */
    private volatile String work;
    /**
     * True from a syncStart whose item the queue accepted until syncComplete. While it is set,
     * further syncStart calls are ignored, so repeated triggers do not stack up rounds.
     */
    private volatile boolean syncRunning;
    /**
     * internal error flag set to true if a processing error occurs or a database
     * error occurs
     */
    private volatile boolean error;
    /**
     * internal flag for determining if background task is running
     */
    private volatile boolean keepRunning;
    //remote
    private static int downloadChunkSize = 50;
    /**
     * Largest number of item maps in one upload request. syncLocalToRemote sends the pending batch
     * as soon as it reaches this size, and sends smaller batches when it must.
     */
    private static int uploadChunkSize = 500;
    /**
     * Capacity of workQueue. Once this many strings wait, offer fails and addSyncWork returns
     * false without blocking the caller.
     */
    private static final int MAX_QUEUED_WAITING = 1000;
    /**
     * addSyncWork fills the queue with a non-blocking offer, and doInBackground drains it with a
     * blocking take, so the worker thread sleeps while the queue is empty.
     */
    private volatile LinkedBlockingQueue<String> workQueue;
    //synchronized sync data
    private volatile SyncState syncState;
    /**
     * remoteSyncData this is an array of SyncChunk which each contain metadata informing
     * the application of changes that need to be applied to the local tree
     */
    private volatile List<SyncChunk> remoteSyncData;
    /**
     * localSyncData this is an array of SyncData which each contain metadata informing
     * the server of changes that have been applied to the local tree
     */
    private volatile List<SyncData> localSyncData;
    /**
     * A conflict dictionary where conflicts are added
     */
    private volatile Map<String, Conflict> conflicts;
    /**
     * Set by the statistics dialog result, by the conflict prompt and by setContinueSync. sync()
     * reads and clears it at each stage to decide whether the round goes on to apply data.
     */
    private volatile boolean continueSync;
    /**
     * set while media resources are being synced; clearing it cancels running transfers.
     */
    private static boolean isSyncingResource = false;
    /**
     * Cleared when the server says this account does not own the tree. doInBackground then ends
     * the whole loop and disables sync; nothing in this class sets it back to true.
     */
    private volatile boolean isValidClient = true;
    /**
     * Holds a server message for a status above 1, either from the state check or from an upload
     * result. doInBackground shows it once and resets it to empty; an empty string means there is
     * no pending message.
     */
    private volatile String serverError = "";

    /**
     * Takes the client token from the tree once. Later changes to the tree's token, such as the
     * reset when the server reports the tree gone, are not seen by requests from this instance.
     */
    public SyncTask(org.jdesktop.application.Application app, Tree tree, AppController controller) {
        super(app);
        // Lets the framework's cancel action reach this task; cancelled() then clears keepRunning
        // and hides the overlay.
        setUserCanCancel(true);
        this.controller = controller;
        this.tree = tree;
        this.clientToken = tree.getClientToken();
        this.sequenceDate = 0;
        this.updateSequenceNumber = 0;
        this.syncRunning = false;
        this.keepRunning = true;
        this.error = false;
        // Bounded, so at most MAX_QUEUED_WAITING requests can wait. Extra requests are refused
        // instead of growing memory.
        this.workQueue = new LinkedBlockingQueue<String>(MAX_QUEUED_WAITING);
        this.conflicts = new HashMap<String, Conflict>();
        this.continueSync = false;
    }

    /**
     * Main loop: each queued work string runs one round of status check, optional data sync,
     * optional media transfer and cleanup. Only a "stop" item, the isValidClient failure, an
     * interrupt or an exception ends the loop. A server message, an error or a declined dialog
     * only ends the current round, and the loop waits for the next item.
     */
    @Override
    protected Void doInBackground() {
        try {
            // Pauses briefly, then fires "done" before the first take, leaving any progress
            // display idle while the queue is empty.
            Thread.sleep(300);
            firePropertyChange("done", false, true);
            while (keepRunning) {
                // Blocks until a work string is queued. An interrupt while waiting jumps to the
                // InterruptedException handler and ends the loop.
                this.work = workQueue.take();
                logger.log(Level.INFO, "The current work queue:" + work);
                // The "stop" item is matched case-insensitively and returns without running a
                // round. setKeepRunning(false) alone is only noticed after the current take has
                // returned an item.
                if (work.equalsIgnoreCase("stop")) {
                    this.keepRunning = false;
                    return null;
                }
                // Clears the previous round's flags, lists and conflicts so that stale data cannot
                // be applied twice.
                setInitialState();
                // Both counters are re-read from the tree each round because updateSequenceData
                // moves the tree's values forward as chunks and upload results are applied.
                this.sequenceDate = tree.getLastSequenceDate();
                this.updateSequenceNumber = tree.getUpdateSequenceNumber();
                logger.log(Level.INFO, "USN:" + updateSequenceNumber + " SD:" + sequenceDate);
                // A tree that has never synced, with USN 0 and last sync date 0, gets last sync
                // date 1 on the in-memory tree, so later rounds no longer match this first-time
                // test.
                if (updateSequenceNumber == 0 && tree.getLastSyncDate() == 0) {
                    logger.log(Level.INFO, "First time sync");
                    logger.log(Level.INFO, "The first time sync was allowed.");
                    tree.setLastSyncDate(1);
                }
                // Status text for the user; the "started" change right after lets listeners show
                // progress.
                this.setMessage("Start syncing");
                firePropertyChange("started", false, true);
                Thread.sleep(300);
                logger.log(Level.INFO, "Get sync status.");
                // Fills syncState, remoteSyncData and localSyncData and shows the statistics
                // dialog. continueSync is true afterwards only if the user chose to continue in
                // that dialog.
                getSyncStatus();
                boolean syncMedia = false;
                // A confirmed round runs the data phase and then always moves on to media, because
                // applying remote media or upload results can leave media records marked
                // incomplete.
                if (continueSync) {
                    continueSync = false;
                    logger.log(Level.WARNING, "Start syncing data.");
                    sync();
                    syncMedia = true;
                } else {
                    // With no data phase, media transfers still run when any media record is
                    // incomplete. Otherwise the round is finished and the running flag is cleared
                    // here.
                    if (hasImcompleleMedia()) {
                        syncMedia = true;
                    } else {
                        syncComplete();
                        firePropertyChange("done", false, true);
                    }
                }

                //handel sync state after completion a round of sync 
                if (!isValidClient) {
                    // The tree belongs to another account: the loop stops, the running flag is
                    // cleared and sync is turned off on the controller, so no further rounds run
                    // for this tree.
                    logger.log(Level.INFO, "Invalid client for the current tree.");
                    JOptionPane.showMessageDialog(null, "You do not appear to own this tree. Please log in with a different account and try again.", "Warning", JOptionPane.WARNING_MESSAGE);
                    this.keepRunning = false;
                    syncComplete();
                    firePropertyChange("done", false, true);
                    controller.enableSync(false);
                    return null;
                } else if (!serverError.isEmpty()) {
                    logger.log(Level.INFO, "Online tree readonly, maintenance mode or software update/sync expired.");
                    JOptionPane.showMessageDialog(null, serverError, "Warning", JOptionPane.WARNING_MESSAGE);
                    serverError = "";
                    syncComplete();
                    firePropertyChange("done", false, true);
                    continue;
                }
                logger.log(Level.INFO, "Handling media resource download or upload.");

                // Any error set during status, download, apply or upload skips the media step for
                // this round and ends it with a generic warning.
                if (error) {
                    JOptionPane.showMessageDialog(null, "An Error occurred while syncing with online tree. Please try again later.", "Warning", JOptionPane.WARNING_MESSAGE);
                    syncComplete();
                    firePropertyChange("done", false, true);
                    continue;
                }
                if (syncMedia) {
                    // Transfers the files of incomplete media records; it runs even if no data was
                    // applied.
                    syncResource();
                }
                syncComplete();
                logger.log(Level.INFO, "Sync completes.");
                this.setMessage("Sync completes");
                // Hides the blocking overlay that sync() may have left visible.
                hideBlockingDialog();
            }
        } catch (InterruptedException ex) {
            // An interrupt while waiting on the queue or sleeping ends the task without reporting
            // an error.
            logger.log(Level.INFO, "Sync was interrupted or ended");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Sync was interrupted with error exceptions", ex);
            // Any other exception ends the loop, including SQLExceptions rethrown by the
            // per-record methods; it is passed to NetworkUtils.reportError.
            NetworkUtils.reportError(ex, false);
        } finally {
            // However the loop ended, keepRunning is cleared and the overlay hidden, so no later
            // round starts from this instance.
            this.keepRunning = false;
            hideBlockingDialog();
        }
        return null;
    }

    /**
     * Resets per-round state before each round. The lists are cleared and then dropped.
     */
    private void setInitialState() {
        this.error = false;
        this.syncState = null;
        if (remoteSyncData != null) {
            remoteSyncData.clear();
            remoteSyncData = null;
        }
        if (localSyncData != null) {
            localSyncData.clear();
            localSyncData = null;
        }
        // conflicts is cleared in place rather than replaced, because the same map instance is
        // handed to the resolution dialog and read by the apply and upload steps.
        conflicts.clear();
        continueSync = false;
    }

    /**
     * This is called to get the sync status and show the sync statistics
     */
    public void getSyncStatus() throws SQLException {
        // Refreshes the connection state first. When offline, the method only fires "done" and
        // returns, leaving syncState null and continueSync false, so sync() is not called.
        this.setMessage("Check connection status");
        controller.checkConnectionStatus();
        if (controller.isConnected()) {
            // A stop requested between rounds turns the status check into a no-op.
            if (!keepRunning) {
                logger.log(Level.INFO, "The sync has been stopped running.");
                return;
            }
            error = false;
            setMessage("Check sync data");
            logger.log(Level.INFO, "Getting sync state from server.");
            // Asks the server for its status, message and update count for this client token. A
            // null result means the request or the JSON parse failed.
            syncState = this.getRemoteSyncState();
            // A failed fetch is reported to the user but does not set error. doInBackground can
            // therefore still move on to pending media transfers.
            if (syncState == null) {
                logger.log(Level.INFO, "Failed to fetch sync data from server.");
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    logger.log(Level.WARNING, "thread sleep interrupted", ex);
                }
                firePropertyChange("done", false, true);
                JOptionPane.showMessageDialog(null, "Failed to fetch sync data. Please try again later.", "Network", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // A status below 1 is a refusal. The message text picks the handling, and a message
            // matching none of the three cases below just ends the check.
            if (syncState.getStatus() < 1) {
                logger.log(Level.INFO, "Sync status is 0. Message:" + syncState.getMsg());
                // Messages are compared as exact text, so only this wording marks the client as
                // invalid; any other refusal text falls through to the next test.
                if (syncState.getMsg().equals("You do not appear to own this tree.")) {
                    this.isValidClient = false;

                } else if (syncState.getMsg().equals("The tree no longer exists.")) {
                    //set client token to empty
                    tree.setClientToken("");
                    //restart full sync
                    tree.setLastSequenceDate(0);
                    tree.setUpdateSequenceNumber(0);
                    // The tree row is saved directly, without the manual transaction used by the
                    // per-record methods. The local change log is then emptied and the project
                    // reactivated on the controller.
                    TreeDao.getInstance().editRecord(tree);
                    //reset sync table
                    SyncDao.getInstance().deleteAllRecords();
                    controller.setProjectActive(true);

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ex) {
                        logger.log(Level.WARNING, "thread sleep interrupted", ex);
                    }
                    firePropertyChange("done", false, true);
                    JOptionPane.showMessageDialog(null, "The linked tree no longer exists.", "Information", JOptionPane.INFORMATION_MESSAGE);
                } else if (syncState.getMsg().startsWith("Session is not available")) {
                    // A lost session is matched by message prefix; it marks the controller offline
                    // before telling the user.
                    controller.setConnected(false);

                    JOptionPane.showMessageDialog(null, "The account is no longer logged in, Please try again.", "Error", JOptionPane.ERROR_MESSAGE);
                }

                return;
            }
            // A status above 1 covers read-only, maintenance or expiry messages. The text is
            // stored for doInBackground to show, and nothing is downloaded.
            if (syncState.getStatus() > 1) {
                logger.log(Level.INFO, "Server is in readonly or maintenance mode.");
                serverError = syncState.getMsg();
                return;
            }
            
            logger.log(Level.INFO, "Has new sync data from server side:" + (syncState.getUpdateCount() > updateSequenceNumber));
            // Chunks are downloaded only when the server count is ahead of the stored USN. For
            // example, a stored USN of 120 against a server count of 150 downloads every change
            // after 120; equal counts skip the download and leave remoteSyncData null.
            if (syncState.getUpdateCount() > updateSequenceNumber) {
                logger.log(Level.INFO, "Get remote sync data.");
                remoteSyncData = this.getRemoteSyncData();
                // Counts the kept chunks, not the records inside them. An empty list means the
                // download failed or every chunk was empty.
                int chunkSize = remoteSyncData.size();
                logger.log(Level.INFO, "Chunk size:" + chunkSize);
                if (chunkSize > 0) {
                    // The last kept chunk's update count replaces the server's count in syncState.
                    // sync() compares this stored count with a fresh server count and queues a new
                    // round when they differ.
                    SyncChunk syncChunk = remoteSyncData.get(chunkSize - 1);
                    syncState.setUpdateCount(syncChunk.getUpdateCount());
                    logger.log(Level.INFO, "Sync update count:" + syncChunk.getUpdateCount());
                }
            }
            // Local changes are loaded only when the download did not fail. On failure
            // localSyncData stays null, and the statistics test below then depends on
            // remoteSyncData alone.
            if (!error) {
                logger.log(Level.INFO, "Get local sync data.");
                localSyncData = SyncDao.getInstance().getRecords();
            }
            // Statistics are shown when either side has changes. remoteSyncData is null when no
            // download was needed, and localSyncData is null when the download failed.
            if (remoteSyncData != null && (remoteSyncData == null || remoteSyncData.size() != 0) || (localSyncData != null && localSyncData.size() != 0)) {
                if (!error) {
                    logger.log(Level.INFO, "Show sync statistics");
                    this.setMessage("Show sync statistics");
                    // Two rows feed the dialog, the online totals first and then the local totals.
                    SyncStatistics remoteSyncStatistics = getRemoteSyncStatistics(remoteSyncData);
                    SyncStatistics localSynStatistics = this.getLocalSyncStatistics(localSyncData);
                    List<SyncStatistics> syncStatistics = new ArrayList<SyncStatistics>();
                    syncStatistics.add(remoteSyncStatistics);
                    syncStatistics.add(localSynStatistics);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ex) {
                        logger.log(Level.WARNING, "thread sleep interrupted", ex);
                    }
                    // Fires "done" before the dialog opens, so the progress display is idle while
                    // the user reads the counts.
                    firePropertyChange("done", false, true);
                    logger.log(Level.INFO, "launch statistics dialog");
                    // Returns after the dialog closes; continueSync is set only if the dialog
                    // reported that the user may continue.
                    launchSyncStatisticsDialog(syncStatistics);
                } else {
                    logger.log(Level.WARNING, "Error occurred before showing sync statistics.");
                }
            } else {
                logger.log(Level.INFO, "There are currently no changes to sync..");
                //likely a click on sync
                if (work.equals("click sync")) {
                    JOptionPane.showMessageDialog(null, "There are currently no changes to sync.", "Information", JOptionPane.INFORMATION_MESSAGE);
                }

            }
        } else {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                logger.log(Level.WARNING, "thread sleep interrupted", ex);
            }
            firePropertyChange("done", false, true);
        }
    }

    /**
     * This is called to display the statistics on the sync
     */
    private void launchSyncStatisticsDialog(List<SyncStatistics> syncStatistics) {
        // The dialog is built over the main frame and filled with the statistics list. canContinue
        // is read after show returns, and the dialog is disposed whatever the answer.
        JFrame mainFrame = Config.app.getMainFrame();
        SyncStatisticsDialog aboutBox = new SyncStatisticsDialog(mainFrame, true);
        aboutBox.setTitle("Sync Statistics");
        aboutBox.setLocationRelativeTo(mainFrame);
        aboutBox.setSyncStatisticsModelData(syncStatistics);
        // If a stop arrived meanwhile, the dialog is not shown and continueSync stays false, so
        // the round does not apply data.
        if (keepRunning) {
            Main.getApplication().show(aboutBox);
        }
        if (keepRunning && aboutBox.canContinue()) {
            continueSync = true;
        }
        aboutBox.dispose();
    }

    /**
     * Asks whether to resolve conflicts now. Only option index 0, "Resolve Now", sets
     * continueSync. Choosing "Cancel Sync" returns 1 and closing the window returns -1
     * (JOptionPane.CLOSED_OPTION); both leave continueSync false.
     */
    private void launchSyncConflictResolverDialog(int numberOfConflict) {
        Object[] options = {"Resolve Now", "Cancel Sync"};
        // For 3 conflicts the text begins "There are 3 sync conflicts."; a count of 1 switches the
        // verb to "is".
        String message = "There " + (numberOfConflict == 1 ? "is" : "are") + " " + numberOfConflict + " sync conflicts. "
                + "Would you like to review and correct these conflicts now?";
        if (keepRunning) {
            int answer = JOptionPane.showOptionDialog(null, message, "Sync Conflict Resolver", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
            if (answer == 0) {
                continueSync = true;
            }
        }
    }

    /**
     * Opens the resolution dialog on the same conflicts map that the apply and upload steps read
     * later. Each Conflict's choice in that map decides which side wins for its guid. The dialog
     * also receives this task.
     */
    private void launchSyncConflictResolutionDialog(Map<String, Conflict> conflicts) {
        // With nothing to resolve, no dialog opens and the caller's continueSync stays false.
        if (conflicts.size() < 1) {
            logger.log(Level.INFO, "No conflict item could be found.");
            return;
        }
        logger.log(Level.INFO, "Conflict found and start launching conflict resolver dialog");
        JFrame mainFrame = Config.app.getMainFrame();
        SyncConflictResolutionDialog aboutBox = new SyncConflictResolutionDialog(mainFrame, true, this);
        aboutBox.setTitle("Sync Conflict Resolution");
        aboutBox.setLocationRelativeTo(mainFrame);
        aboutBox.setConflictData(conflicts);
        if (keepRunning) {
            Main.getApplication().show(aboutBox);
        }
    }

    /**
     * Data phase of a confirmed round. It rechecks the server count, looks for conflicts, lets the
     * user decide, then applies remote chunks and uploads local changes, in that order. Returning
     * early at any check skips both the apply and the upload, so the local change log is kept for
     * the next round.
     */
    public void sync() throws SQLException {
        // A null syncState means the status check failed or was skipped, so there is nothing
        // confirmed to apply.
        if (syncState == null) {
            logger.log(Level.INFO, "Sync state is gone. Forget about this sync run");
            return;
        }
        // Blocks user input with the status overlay while the checks and the apply run.
        showBlockingDialog();
        //Verify state
        SyncState confirmSyncState = this.getRemoteSyncState();
        // Returning here leaves the overlay up until doInBackground hides it at the end of the
        // round.
        if (confirmSyncState == null) {
            logger.log(Level.WARNING, "Failed to confirm sync state. ");
            return;
        }
        // Only a status of exactly 0 stops here; any other status passes on to the count
        // comparison.
        if (confirmSyncState.getStatus() == 0) {
            logger.log(Level.WARNING, confirmSyncState.getMsg());
            return;
        }

        // If the server count moved since the data was fetched (for example fetched 150, now 152),
        // a new "sync" item is queued and this round stops without applying the stale chunks.
        if (confirmSyncState.getUpdateCount() != syncState.getUpdateCount()) {
            logger.log(Level.INFO, "Sync state is expired.");
            addSyncWork("sync");
            return;
        }

        int numberOfConflict = 0;
        this.setMessage("Check sync conflicts");
        logger.log(Level.INFO, "Check sync conflicts.");
        // Conflicts can only exist when there are remote chunks, since a conflict needs a remote
        // change to a guid that was updated locally.
        if (remoteSyncData != null && remoteSyncData.size() > 0) {
            identifySyncConflicts(remoteSyncData, localSyncData);
            numberOfConflict = conflicts.size();
            logger.log(Level.INFO, "Number of conflicts:" + numberOfConflict);
        }

        // With conflicts, the user must first agree to resolve them and then work through the
        // resolution dialog. With none, the round continues automatically.
        if (numberOfConflict > 0) {
            //sleep 300 milli seconds to display progress message
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                logger.log(Level.WARNING, "thread sleep interrupted", ex);
            }
            // The overlay is hidden so that the conflict prompts can take input.
            hideBlockingDialog();
            logger.log(Level.INFO, "Ask if to launch conflict resolver dialog.");
            launchSyncConflictResolverDialog(numberOfConflict);
            // continueSync is cleared before the resolution dialog opens. The round proceeds only
            // if the flag is true again once launchSyncConflictResolutionDialog has returned.
            if (continueSync) {
                continueSync = false;
                launchSyncConflictResolutionDialog(conflicts);
            }
        } else {
            continueSync = true;
        }
        logger.log(Level.INFO, "Continue to sync:" + continueSync);
        if (!continueSync) {
            return;
        }
        // Raises the overlay again if the conflict path hid it.
        if (!((StatusBlocker) getInputBlocker()).isBlockingVisible()) {
            showBlockingDialog();
        }
        if (remoteSyncData != null && remoteSyncData.size() > 0) {
            logger.log(Level.INFO, "Update remote changes to local.");
            this.setMessage("Update remote changes");
            // Applies the chunks oldest first; the stored USN moves forward after each chunk that
            // applies cleanly.
            syncRemoteToLocal(remoteSyncData);
            firePropertyChange("started", false, true);
        }
        if (!error && remoteSyncData != null && remoteSyncData.size() > 0) {
            logger.log(Level.INFO, "Refresh local view.");
            this.setMessage("Refresh view");
            // The view refresh runs only after an apply without errors.
            controller.onSyncChanged();
        }
        // The overlay comes down before the upload, which reports through progress updates
        // instead.
        hideBlockingDialog();
        // Local changes go up only if the download and apply raised no error. Otherwise every
        // SyncData row stays in the log for the next round.
        if (localSyncData != null && localSyncData.size() > 0 && !error) {
            logger.log(Level.INFO, "Update local changes to remote.");
            this.setMessage("Update local changes");
            syncLocalToRemote(localSyncData);
            firePropertyChange("started", false, true);
        }
    }
    
    

    /**
     * Iterate through the sync chunks looking for matching local sync state data
     * Work out which individuals : family relationships exist
     * Identify the conflicts and store them in the conflicts map
     * @param remoteSyncData
     * @param localSyncData 
     * @throws java.sql.SQLException 
     */
    private void identifySyncConflicts(List<SyncChunk> remoteSyncData, List<SyncData> localSyncData) throws SQLException{
        
        // Guids of records updated locally and not deleted afterwards, limited to the
        // conflict-capable tables; see getPossibleLocalUniqueConflictGuids.
        HashSet<String> possibleLocalConflictGuidDictionary = getPossibleLocalUniqueConflictGuids(localSyncData);
        //now that we have all the changes that have occured locally we need to see what other changes are going on in the chunks and fold in those that match
        //this will start burrowing down and identifying where local changes and remote changes are conflicting i.e. the same guid has changed
    
        Map<String, Fact> stringFactMap = new HashMap<String, Fact>();
        Map<String, Individual> stringIndividualMap = new HashMap<String, Individual>();
        Map<String, Individual> individualDictionary = new HashMap<String, Individual>();
        Map<String, FactType> factTypeDictionary = new HashMap<String, FactType>();
        Map<String, Family> familyDictionary = new HashMap<String, Family>();
        
        String guid = null;
        
        // Chunks are scanned oldest first, so a delete in a later chunk can withdraw a conflict
        // recorded from an earlier chunk.
        for(SyncChunk chunk:remoteSyncData){
            //lets see if any naughty tables or records exist in any of our local change records
            //first lets grab data from individuals
            //
            IndividualDao individualDao = IndividualDao.getInstance();
            List<Individual> individuals = chunk.getIndividuals();
            for(Individual individual:individuals){
                
                guid = individual.getGuid();
                
                // A remote delete withdraws any conflict already recorded for the guid, together
                // with its label entries. Remote deletes are never offered as conflicts.
                if((individual.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(guid);
                    if(stringIndividualMap.containsKey(guid)){
                        stringIndividualMap.remove(guid);
                    }
                    if(individualDictionary.containsKey(guid)){
                        individualDictionary.remove(guid);
                    }
                    continue;
                }
                // A live remote record whose guid was updated locally becomes a conflict holding
                // the remote and local versions. A later chunk with the same guid replaces the
                // entry with its newer remote copy.
                if((individual.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Individual localIndividual = individualDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Individual",individual,localIndividual));
                    // Only individuals with a default family guid get a family label worked out
                    // after the scan.
                    if(!(individual.getDefaultFamilyGuid().isEmpty())){
                        stringIndividualMap.put(guid,individual);
                    }
                    individualDictionary.put(guid,individual);
                }
            }
            
            // Alternate names use the same withdraw-or-record rule but need no label.
            List<IndividualName> individualNames = chunk.getIndividualNames();
            for(IndividualName individualName:individualNames){
                guid = individualName.getGuid();
                if((individualName.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(guid);
                    continue;
                }

                if((individualName.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    IndividualName localIndividualName = individualDao.getAltNameRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Individual Name",individualName,localIndividualName));
                }
                
            }
            
            FactDao factDao = FactDao.getInstance();
            FactTypeDao factTypeDao = FactTypeDao.getInstance();
            // Facts use the same rule, and may also need their type text filled in after the scan.
            List<Fact> facts = chunk.getFacts();
            for(Fact fact:facts){
                guid = fact.getGuid();
                if((fact.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(guid);
                    if(stringFactMap.containsKey(guid)){
                        stringFactMap.remove(guid);
                    }
                    continue;
                }

                if((fact.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Fact localFact = factDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Fact",fact,localFact));
                    // A conflicted fact whose type guid has no local fact type row is kept, so
                    // that its type text can be filled from this download's fact types.
                    if(!fact.getFactTypeGuid().isEmpty()){
                        FactType factType = factTypeDao.getRecordByGuid(fact.getFactTypeGuid());
                        //we need to get the facts type description but only if it is new
                        if(factType == null){
                            stringFactMap.put(guid,fact);
                        }
                    }
                }
            }
            
            // Every fact type in the download is indexed whether or not any fact conflicts,
            // because the label pass below may need it.
            List<FactType> factTypes = chunk.getFactTypes();
            for(FactType factType:factTypes){
                guid = factType.getGuid();
                factTypeDictionary.put(guid,factType);
            }
            
            FamilyDao.getInstance();
            // Families are only indexed for the label pass and never become conflicts. Children,
            // fact types, repository links and media links are not checked for conflicts at all.
            List<Family> families = chunk.getFamilies();
            for(Family family:families){
                guid = family.getGuid();
                familyDictionary.put(guid,family);
            }
            
            //sources
            SourceDao sourceDao = SourceDao.getInstance();
            // Sources, citations, addresses, repositories, media, notes and submitters follow one
            // rule. A remote delete withdraws an existing conflict, and a live record whose guid
            // was updated locally records a conflict with both versions.
            List<Source> sources = chunk.getSources();
            for(Source source:sources){
                guid = source.getGuid();
                if((source.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(source.getGuid());
                    continue;
                }
                if((source.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Source localSource = sourceDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Source",source,localSource));
                }
            }
            
            //citations
            CitationDao citationDao = CitationDao.getInstance();
            List<Citation> citations = chunk.getCitations();
            for(Citation citation:citations){
                guid = citation.getGuid();
                if((citation.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(citation.getGuid());
                    continue;
                }
                if((citation.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Citation localCitation = citationDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Citation",citation,localCitation));
                }
            }
            
            //addresses
            AddressDao addressDao = AddressDao.getInstance();
            List<Address> addresses = chunk.getAddresses();
            for(Address address:addresses){
                guid = address.getGuid();
                if((address.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(address.getGuid());
                    continue;
                }
                if((address.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Address localAddress = addressDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Address",address,localAddress));
                }
            }
            
            //repositories
            RepositoryDao repositoryDao = RepositoryDao.getInstance();
            List<Repository> repositories = chunk.getRepositories();
            for(Repository repository:repositories){
                guid = repository.getGuid();
                if((repository.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(repository.getGuid());
                    continue;
                }
                if((repository.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Repository localRepository = repositoryDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Repository",repository,localRepository));
                }
            }
            
            //media
            MediaDao mediaDao = MediaDao.getInstance();
            List<Media> medias = chunk.getMedias();
            for(Media media:medias){
                guid = media.getGuid();
                if((media.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(media.getGuid());
                    continue;
                }
                if((media.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Media localMedia = mediaDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Media",media,localMedia));
                }
            }
            
            //notes
            NoteDao noteDao = NoteDao.getInstance();
            List<Note> notes = chunk.getNotes();
            for(Note note:notes){
                guid = note.getGuid();
                if((note.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(note.getGuid());
                    continue;
                }
                if((note.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Note localNote = noteDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Note",note,localNote));
                }
            }
            
            //submitters
            SubmitterDao submitterDao = SubmitterDao.getInstance();
            List<Submitter> submitters = chunk.getSubmitters();
            for(Submitter submitter:submitters){
                guid = submitter.getGuid();
                if((submitter.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(submitter.getGuid());
                    continue;
                }
                if((submitter.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Submitter localSubmitter = submitterDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Submitter",submitter,localSubmitter));
                }
            }
        }
        // Second pass: builds a "spouse 1 & spouse 2" label for each conflicted individual's
        // default family. It stores the label on the remote individual object that the conflict
        // holds.
        IndividualDao individualDao = IndividualDao.getInstance();
        FamilyDao familyDao = FamilyDao.getInstance();
        for(String guidStr:stringIndividualMap.keySet()) {
            
            Individual individual = stringIndividualMap.get(guidStr);
                
            if(!(individual.getDefaultFamilyGuid().isEmpty())){
                Family serverFamilyData;
                String serverFamily = "";
                // A family from this download is preferred because the local family may not exist
                // yet or may be about to change; its spouses are named by guid.
                if(familyDictionary.containsKey(individual.getDefaultFamilyGuid())) {
                    //lets check this out quickly -
                    //- Its possible the individual might not have a known family type as yet as it may not yet
                    //have synced from the server yet, so we are going to sneak in a quick present of what the family
                    //will be
                    serverFamilyData = familyDictionary.get(individual.getDefaultFamilyGuid());
                    String spouse1Guid = serverFamilyData.getSpouse1Guid();
                    String spouse2Guid = serverFamilyData.getSpouse2Guid();

                    Individual spouse1Indi;
                    Individual spouse2Indi;
                    // Spouse names come first from conflicted individuals in this download, then
                    // from the local table by guid. An empty or unknown spouse becomes " Unknown
                    // ".
                    if(!(spouse1Guid.isEmpty())) {
                        if(individualDictionary.containsKey(spouse1Guid)) {
                            spouse1Indi = individualDictionary.get(spouse1Guid);
                            serverFamily += spouse1Indi.getNewName();
                        } else {
                            spouse1Indi = individualDao.getRecordByGuid(spouse1Guid);
                            serverFamily += (spouse1Indi != null) ? spouse1Indi.getNewName() : " Unknown ";
                        }
                    } else {
                        serverFamily += " Unknown ";
                    }
                    serverFamily += " & ";
                    if(!(spouse2Guid.isEmpty())) {
                        if(individualDictionary.containsKey(spouse2Guid)) {
                            spouse2Indi = individualDictionary.get(spouse2Guid);
                            serverFamily += spouse2Indi.getNewName();
                        } else {
                            spouse2Indi = individualDao.getRecordByGuid(spouse2Guid);
                            serverFamily += (spouse2Indi != null) ? spouse2Indi.getNewName() : " Unknown ";
                        }
                    } else {
                        serverFamily += " Unknown ";
                    }
                } else {

                    //the normal relationship we want to see, individual model pointing to a family model.
                    //that will only be saved when we persist the chunks to our local database
                    serverFamilyData = familyDao.getRecordByGuid(individual.getDefaultFamilyGuid());
                    if(serverFamilyData != null) {                    
                            int spouse1 = serverFamilyData.getSpouse1();
                            int spouse2 = serverFamilyData.getSpouse2();
                            Individual spouse1Indi;
                            Individual spouse2Indi;

                            if(spouse1 != 0) {
                                spouse1Indi = individualDao.getRecordById(spouse1);
                                serverFamily += spouse1Indi.getNewName();
                            } else {
                                serverFamily += " Unknown ";
                            }
                            serverFamily += " & ";
                            if(spouse2 != 0) {
                                spouse2Indi = individualDao.getRecordById(spouse2);
                                serverFamily += spouse2Indi.getNewName();
                            } else {
                                serverFamily += " Unknown ";
                            }                    
                    }
                }
                // Trims the ends only. For example, spouse 1 named "X" and no spouse 2 gives "X" +
                // " & " + " Unknown ", which becomes "X &  Unknown", keeping the inner double
                // space.
                serverFamily = serverFamily.trim();
                individual.setDefaultFamilyString(serverFamily);
            }                
        }

        // Fills the type text of each kept fact from this download's fact types. A type guid not
        // in the download leaves the text unset.
        for(String guidStr:stringFactMap.keySet()) {
            Fact fact = stringFactMap.get(guidStr);
            if(!(fact.getFactTypeGuid().isEmpty())) {
                if(factTypeDictionary.containsKey(fact.getFactTypeGuid())) {
                    FactType factType = factTypeDictionary.get(fact.getFactTypeGuid());
                    fact.setFactTypeStr(factType.getFtype());
                }
            }
        }
        
        // The local helper collections are cleared. Only the conflicts map, and the labels written
        // onto objects it holds, outlive this method.
        possibleLocalConflictGuidDictionary.clear();
        stringFactMap.clear();
        stringIndividualMap.clear();
        individualDictionary.clear();
        factTypeDictionary.clear();
        familyDictionary.clear();
    }    

    /**
     * Walks the local change log in list order: an UPDATE adds the guid and a DELETE removes it.
     * For example, UPDATE g1 then DELETE g1 leaves g1 out, while DELETE g1 then UPDATE g1 keeps
     * it. Inserts, empty guids and other tables are ignored, because a record the server has never
     * seen cannot clash with a remote change.
     */
    private HashSet<String> getPossibleLocalUniqueConflictGuids(List<SyncData> localSyncData) {
        
        HashSet<String> possibleConflictGuidDictionary = new HashSet<String>();
        //this will store all the SyncData records that look like they might directly impact
        //other local chunk items
        //this is to ensure that if two items directly converge, only one will be put on the master list
        //so they effectively cancel each other out
        //
        for(SyncData syncData:localSyncData) {
            String tableName = syncData.getTableName();
            String action = syncData.getAction();
            String guid = syncData.getGuid();
            
            // Only these nine tables can produce conflicts; FAMILY, CHILD, FACT_TYPE, ALT_NAME and
            // the link tables never add a guid here.
            if(("UPDATE".equals(action) || ("DELETE".equals(action))) 
                    && !(guid.isEmpty()) && ("ADDRESS".equals(tableName) 
                    || "CITATION".equals(tableName) || "FACT".equals(tableName) 
                    || "INDIVIDUAL".equals(tableName) ||  "MEDIA".equals(tableName) 
                    ||  "NOTE".equals(tableName) || "REPOSITORY".equals(tableName) 
                    || "SOURCE".equals(tableName) || "SUBMITTER".equals(tableName))){
                if("UPDATE".equals(action)) {
                    possibleConflictGuidDictionary.add(guid);
                } else {
                    possibleConflictGuidDictionary.remove(guid);
                }
            }
        }        
        return possibleConflictGuidDictionary;
    }
    
    
    /**
     * Write to column update sequence number to the database
     * @param sequenceDate
     * @param updateSequenceNumber
     * @return 
     * @throws java.sql.SQLException 
     */
    private boolean updateSequenceData(long sequenceDate,int updateSequenceNumber) throws SQLException {

        // The new date and USN are set on the shared tree object before the save. The in-memory
        // values stay changed even when the save fails and the exception propagates.
        boolean savedCommitState;
        boolean isUpdated = false;
        
        TreeDao treeDao = TreeDao.getInstance();
        tree.setLastSequenceDate(sequenceDate);
        tree.setUpdateSequenceNumber(updateSequenceNumber);
        // The single shared connection's auto-commit flag is toggled around each write, so writers
        // that lock the same monitor cannot interleave their transactions. This class locks on the
        // interned "" literal everywhere except the media, media link, media resource and note
        // writes, which lock Config.db.activityLock.
        synchronized("") {

                // The previous auto-commit mode is saved here and restored in finally, so the
                // connection goes back to the mode other code set.
                savedCommitState = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        isUpdated = treeDao.editRecord(tree);
                        Config.db.getConnection().commit();
                    } catch(SQLException ex) {
                        try {

                            // If the rollback itself fails, that exception is thrown in place of
                            // the original and error is not set.
                            Config.db.getConnection().rollback();
                        } catch(SQLException x) {
                            throw x;
                        }                    
                        // After a successful rollback, error is set and the SQLException
                        // propagates through the caller to doInBackground, ending the round.
                        error = true;
                        throw ex;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(savedCommitState);
                        } catch(SQLException x) {
                            throw x;
                        }
                    }
        }                    

        logger.log(Level.INFO, "USN:"+updateSequenceNumber+" - updated:"+isUpdated);
        // Returns whatever the tree DAO reported. Callers move updateSequenceNumber only when this
        // is true.
        return isUpdated;
    }
    /**
     * Requests the remote sync state from the server and returns the result
     */
    private SyncState getRemoteSyncState() {
        // Posts target=sync and action=state with the client token and a fixed version string. An
        // empty body or any exception, including a JSON parse error, gives null.
        SyncState syncState = null;
        String responseString;
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("target","sync"));
        nameValuePairs.add(new BasicNameValuePair("action", "state"));
        nameValuePairs.add(new BasicNameValuePair("client", clientToken));
        nameValuePairs.add(new BasicNameValuePair("version", "1.3.12"));
        try {
            responseString = NetworkUtils.sendPost(nameValuePairs,null);
            if(!responseString.isEmpty()) {
                Gson gson = new Gson();
                // Parsed with a plain Gson, without the Timestamp adapter that chunk responses
                // use.
                syncState = gson.fromJson(responseString,SyncState.class);
            }
            responseString = null;
            
        } catch(Exception ex) {
            logger.log(Level.WARNING, "failed to send out get remote sync state request ", ex);
        }

        
        return syncState;
    }

    /**
     * Requests one chunk of up to chunkSize changes after the given sequence number. An empty
     * response or any exception, including a JSON error, returns null, which getRemoteSyncData
     * treats as a failed download.
     */
    private SyncChunk getSyncChunk(int currentUpdateSequenceNumber,int chunkSize) {
        SyncChunk syncChunk = null;
        String responseString;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("target","sync"));
        nameValuePairs.add(new BasicNameValuePair("action", "chunk"));
        nameValuePairs.add(new BasicNameValuePair("client", clientToken));
        nameValuePairs.add(new BasicNameValuePair("size", Integer.toString(chunkSize)));
        nameValuePairs.add(new BasicNameValuePair("sequence", Integer.toString(currentUpdateSequenceNumber)));
        nameValuePairs.add(new BasicNameValuePair("version", "1.3.12"));
        
        try {
            responseString = NetworkUtils.sendPost(nameValuePairs,null);

            //parse responseString as JSON data
            if(!responseString.isEmpty()) {
                GsonBuilder gsonBuilder = new GsonBuilder();  
                // Timestamps inside the chunk records are read by TimestampDeserializer's
                // "yyyy-MM-dd HH:mm:ss" pattern instead of Gson's default handling.
                gsonBuilder.registerTypeAdapter(Timestamp.class, new TimestampDeserializer());
                Gson gson = gsonBuilder.create();
                syncChunk = gson.fromJson(responseString,SyncChunk.class);
            }
            responseString = null;
            
        } catch(Exception ex) {
            logger.log(Level.WARNING, "failed to send out get sync chunk request ", ex);
        }
        
        return syncChunk;
    }    
    
    /**
     * Downloads remote changes chunk by chunk, starting from the current update
     * sequence number, until the server reports no higher sequence number.
     * Chunks without any created, updated or deleted items are skipped.
     * @return List // the downloaded SyncChunk structures, empty if an error
     * occurred
     */
    private List<SyncChunk> getRemoteSyncData() {

        // Works on a copy of the stored USN; updateSequenceNumber itself only moves when chunks
        // are applied.
        List<SyncChunk> chunks = new ArrayList<SyncChunk>();
        int tempUpdateSequenceNumber = updateSequenceNumber;
        SyncChunk chunk;
        boolean more = true;
        boolean localError = false;
        // The loop ends on the first failure, when a chunk's high USN does not pass the current
        // position, or when keepRunning is cleared.
        while(more && keepRunning) {
            int currentUpdateSequenceNumber = tempUpdateSequenceNumber;
            chunk = getSyncChunk(currentUpdateSequenceNumber,downloadChunkSize);
            
            // A missing chunk or a status-0 chunk discards everything fetched so far and sets
            // error, so a partial download is never applied.
            if((chunk == null)||(chunk.getStatus() == 0)) {
                logger.log(Level.INFO, chunk == null ? "chunk is null" : chunk.getMsg());
                localError = true;
                break;
            }
            // For example, at position 100 a chunk with high USN 150 keeps going from 150. A next
            // chunk whose high USN is still 150 ends the loop after that chunk is handled.
            if(chunk.getChunkHighUSN() <= tempUpdateSequenceNumber) {
                more = false;
            }
            // A high USN of 0, or a stop request, leaves the position where it was.
            if((chunk.getChunkHighUSN() > 0) && keepRunning) {
                tempUpdateSequenceNumber = chunk.getChunkHighUSN();
            }
            // Empty chunks still move the position forward but are not kept for applying.
            if((chunk.getCreated() == 0) && (chunk.getUpdated() == 0) && (chunk.getDeleted() == 0)) {
                continue;
            }
            chunks.add(chunk);
        }
        if(localError) {
            chunks.clear();
            error = true;
        }
        return chunks;
    }

    /**
     * Returns the remote server chunk statistics and can be used by the user
     * interface
     * @param syncChunks
     * @return 
     */
    private SyncStatistics getRemoteSyncStatistics(List<SyncChunk> syncChunks) {

        // Sums created, updated and deleted counts over the kept chunks; for example, two chunks
        // with 3 and 2 updates give 5. The loop stops early if keepRunning clears or error is set,
        // giving partial totals, and a null list gives all zeros.
        SyncStatistics syncStatistics = new SyncStatistics();
        int deleted = 0;
        int updated = 0;
        int created = 0;
        SyncChunk syncChunk;
        if(syncChunks != null) {
            for(int i = 0;(i < syncChunks.size()) && keepRunning && !error;i++) {
                syncChunk = syncChunks.get(i);
                deleted+= syncChunk.getDeleted();
                updated+= syncChunk.getUpdated();
                created+= syncChunk.getCreated();
            }
        }
        syncStatistics.setName("Online");
        syncStatistics.setCreated(created);
        syncStatistics.setDeleted(deleted);
        syncStatistics.setUpdated(updated);
        return syncStatistics;        
    }    
    
    /**
     * Sync data from remote to the local database
     * @param syncChunks
     * @throws java.sql.SQLException
     */
    private void syncRemoteToLocal(List<SyncChunk> syncChunks) throws SQLException {

        int progressPoint;
        
        // sync() only calls this with a non-empty list, so the percentage below always has a
        // non-zero divisor.
        int size = syncChunks.size();
        int index = 1;
        firePropertyChange("started", false, true);
        setProgress(0);
        for (SyncChunk chunk :syncChunks) {

            // An error from an earlier chunk stops here before the next chunk. Chunks already
            // applied keep the USN stored for them.
            if (error) {
                return;
            }
            syncRemoteData(chunk);
            logger.log(Level.INFO, "Get chunk highest USN.");
            if (!(error) && chunk.getChunkHighUSN() > 0 && keepRunning) {
                // The tree's USN moves to the chunk's high USN only after that chunk applied
                // without an error, so a round cut short leaves the stored USN at the last clean
                // chunk.
                boolean isEdited = updateSequenceData(chunk.getCurrentTime(), chunk.getChunkHighUSN());
                if (isEdited) {
                    updateSequenceNumber = chunk.getChunkHighUSN();
                }

            }
            
            // For example, chunk 2 of 4 sets progress to (int)(2.0 / 4 * 100) = 50.
            progressPoint = (int) ((double) index / size * 100);
            setProgress(progressPoint);
            index++;
        }
    }

    /**
     * Applies one chunk table by table. Each table's records are matched against rows that earlier
     * tables created in this same pass, which is why the order below must hold. A record whose
     * link target is still missing is usually skipped without error and can be applied by a later
     * round.
     */
    private void syncRemoteData(SyncChunk chunk) throws SQLException {
        // IMPORTANT must be in the following order

        logger.log(Level.INFO, "Sync remote individuals.");
        List<Individual> individuals = chunk.getIndividuals();
        for (int i = 0; i < individuals.size() && keepRunning; i++) {
            syncRemoteIndividual(individuals.get(i));
        }

        logger.log(Level.INFO, "Sync remote individual names.");
        List<IndividualName> individualNames = chunk.getIndividualNames();
        for (int i = 0; i < individualNames.size() && keepRunning; i++) {
            syncRemoteIndividualName(individualNames.get(i));
        }

        logger.log(Level.INFO, "Sync remote families.");
        List<Family> families = chunk.getFamilies();
        for (int i = 0; i < families.size() && keepRunning; i++) {
            syncRemoteFamily(families.get(i));
        }

        // Default family ids are set in a second pass, once this chunk's families exist locally.
        // An individual whose family is not found keeps whatever id it was saved with.
        logger.log(Level.INFO, "Setting default family ids.");
        IndividualDao individualDao = IndividualDao.getInstance();
        FamilyDao familyDao = FamilyDao.getInstance();
        for (int i = 0; i < individuals.size() && keepRunning; i++) {
            Individual individual = individuals.get(i);
            String defaultFamilyGuid = individual.getDefaultFamilyGuid();
            if (defaultFamilyGuid == null || individual.getDefaultFamilyGuid().isEmpty()) {
                // no default family
                continue;
            }
            Family family = familyDao.getRecordByGuid(defaultFamilyGuid);
            if (family != null) {
                individual.setDefaultFamilyId(family.getId());
                // Saved with editRecord directly, without the manual transaction that the
                // per-record methods use.
                individualDao.editRecord(individual, false);
            } else {
                logger.log(Level.WARNING, "Default family:" + defaultFamilyGuid + " does not exist! But may exist in other sync chunk.");
            }
        }

        logger.log(Level.INFO, "Sync remote children.");
        List<Child> children = chunk.getChildren();
        // Children come after families and individuals, because syncRemoteChild needs both rows by
        // guid.
        for (int i = 0; i < children.size() && keepRunning; i++) {
            syncRemoteChild(children.get(i));
        }

        logger.log(Level.INFO, "Sync remote fact types.");
        // Fact types come before facts, because syncRemoteFact skips a fact whose type guid has no
        // local row.
        List<FactType> factTypes = chunk.getFactTypes();
        for (int i = 0; i < factTypes.size() && keepRunning; i++) {
            syncRemoteFactType(factTypes.get(i));
        }

        logger.log(Level.INFO, "Sync remote facts.");
        List<Fact> facts = chunk.getFacts();
        for (int i = 0; i < facts.size() && keepRunning; i++) {
            syncRemoteFact(facts.get(i));
        }

        logger.log(Level.INFO, "Sync remote sources.");
        List<Source> sources = chunk.getSources();
        // Sources come before citations and repository links, which look up their source by guid.
        for (int i = 0; i < sources.size() && keepRunning; i++) {
            syncRemoteSource(sources.get(i));
        }

        logger.log(Level.INFO, "Sync remote citations.");
        List<Citation> citations = chunk.getCitations();
        for (int i = 0; i < citations.size() && keepRunning; i++) {
            Citation citation = citations.get(i);
            String citationType = citation.getCitationType();
            // Citations of type "n" point at notes, so they wait until notes are applied further
            // down; every other type is applied now.
            if (!"n".equals(citationType)) {
                syncRemoteCitation(citation);
            }
        }

        logger.log(Level.INFO, "Sync remote addresses.");
        List<Address> addresses = chunk.getAddresses();
        for (int i = 0; i < addresses.size() && keepRunning; i++) {
            // Addresses come before repositories, notes and submitters, which can link to an
            // address.
            syncRemoteAddress(addresses.get(i));
        }

        logger.log(Level.INFO, "Sync remote repositories.");
        List<Repository> repositories = chunk.getRepositories();
        for (int i = 0; i < repositories.size() && keepRunning; i++) {
            // Repositories come before repository links, which need both the repository and the
            // source.
            syncRemoteRepository(repositories.get(i));
        }

        logger.log(Level.INFO, "Sync remote repository links.");
        List<RepositoryLink> repositoryLinks = chunk.getRepositoryLinks();
        for (int i = 0; i < repositoryLinks.size() && keepRunning; i++) {
            syncRemoteRepositoryLink(repositoryLinks.get(i));
        }

        logger.log(Level.INFO, "Sync remote media.");
        // The address received for each live media record is appended to this folder path to form
        // the local file location.
        String photosFolderDirectory = controller.getProjectPhotosFolderDirectory();
        List<Media> medias = chunk.getMedias();
        for (int i = 0; i < medias.size() && keepRunning; i++) {
            Media media = medias.get(i);
            // Deleted media skip the address rewrite; the delete path only needs the guid.
            if (media.getDeleted() == null) {
                // An address with a ".." segment between / or \ separators is skipped entirely, so
                // a received path cannot leave the photos folder.
                if (hasParentSegment(media.getAddress())) {
                    logger.log(Level.WARNING, "Media address leaves the photos folder. guid:" + media.getGuid());
                    continue;
                }
                String localAddress = photosFolderDirectory + media.getAddress();
                // Status 1 marks the record as needing its file downloaded; syncResource later
                // sends status-1 records to syncRemoteMediaResource.
                media.setStatus((short) 1);
                media.setAddress(localAddress);
            }
            syncRemoteMedia(media);
        }

        logger.log(Level.INFO, "Sync remote media links.");
        // Media links come after media, individuals and facts, which they join.
        List<Media> mediaLinks = chunk.getMediaLinks();
        for (int i = 0; i < mediaLinks.size() && keepRunning; i++) {
            syncRemoteMediaLink(mediaLinks.get(i));
        }

        logger.log(Level.INFO, "Sync remote notes.");
        // Notes come after every table they can link to, except citations of type "n".
        List<Note> notes = chunk.getNotes();
        for (int i = 0; i < notes.size() && keepRunning; i++) {
            syncRemoteNote(notes.get(i));
        }

        logger.log(Level.INFO, "Sync remote citation note links.");
        // Note citations now find their note by guid.
        for (int i = 0; i < citations.size() && keepRunning; i++) {
            Citation citation = citations.get(i);
            String citationType = citation.getCitationType();
            if ("n".equals(citationType)) {
                syncRemoteCitation(citation);
            }
        }

        logger.log(Level.INFO, "Sync remote submitters.");
        // Submitters come last; their only link is to an address applied earlier.
        List<Submitter> submitters = chunk.getSubmitters();
        for (int i = 0; i < submitters.size() && keepRunning; i++) {
            Submitter submitter = submitters.get(i);
            syncRemoteSubmitter(submitter);
        }
    }

    /**
     * True when any segment between / or \ separators is exactly "..". For example, "a/../b" is
     * true and "a..b/c" is false. A null address is false.
     */
    private static boolean hasParentSegment(String address) {
        if (address == null) {
            return false;
        }
        for (String segment : address.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies one remote individual. An individual that exists locally and is marked deleted is
     * deleted, one that does not exist locally is created, and otherwise it is edited unless
     * conflict choice 1 or an equal USN says the change is not needed. A delete or create also
     * updates the people list, and problem checks are refreshed at the end.
     */
    private void syncRemoteIndividual(Individual individual) throws SQLException {

        if (individual == null) {
            logger.log(Level.WARNING, "Individual does not exist.");
            return;
        }

        // The people controller is fetched from the shared controllers registry by its key.
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");

        IndividualDao individualDao = IndividualDao.getInstance();

        // Records are matched by guid. Local row ids differ from the server's and are taken from
        // the matched row.
        Individual tempIndividual = individualDao.getRecordByGuid(individual.getGuid());

        if (tempIndividual != null && individual.getDeleted() != null) { // DELETE

            // updated local data
            tempIndividual.setDeleted(individual.getDeleted());
            // The delete time and USN from the server are copied onto the local object, which is
            // what deleteRecord receives.
            tempIndividual.setUpdateSequenceNumber(individual.getUpdateSequenceNumber());

            // database transactions are serialised on the shared lock
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    individualDao.deleteRecord(tempIndividual, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        // On failure the delete is rolled back, ignoring any rollback error. error
                        // is then set and the exception propagates, ending the round.
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this individual. id:" + tempIndividual.getId(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            // After a successful delete, the individual leaves the people list and its problems
            // are cleared. Families where it was a spouse get their problems checked again.
            peopleController.removeFromIndividualList(tempIndividual);
            ProblemController.getInstance().removeProblemsByIndiId(tempIndividual.getId());

            // update problems of the families where the individual is a spouse
            List<Family> families = FamilyDao.getInstance().getRecordsBySpouseId(tempIndividual.getId());
            for (Family family : families) {
                ProblemController.getInstance().updateByFamilyId(family.getId());
            }

            return;

        } else if (individual.getDeleted() != null) {
            // A remote delete for a guid not held locally needs no work.
            logger.log(Level.WARNING, "this individual is already deleted");
            return;
        }

        String defaultFamilyGuid = individual.getDefaultFamilyGuid();
        // No default family guid means no default family, so the id is set to 0. A guid present
        // here is turned into an id later by syncRemoteData.
        if (defaultFamilyGuid == null || defaultFamilyGuid.isEmpty()) {
            individual.setDefaultFamilyId(0); // no default family
        }

        if (tempIndividual == null) { // CREATE

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    individualDao.saveRecord(individual, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    // A failed create is rolled back, logged and flags error, but returns instead
                    // of throwing. The rest of this chunk is still attempted, and only the USN
                    // update and later chunks are skipped.
                    logger.log(Level.SEVERE, "Failed to create this individual. guid:" + individual.getGuid(), ex);
                    error = true;
                    return;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            // The new row joins the people list by the id now held on the object.
            peopleController.addToIndividualList(individual.getId());

        } else { // EDIT

            // Conflict choice 1 keeps the local version, so the remote edit is skipped; any other
            // choice lets it through.
            if (conflicts.containsKey(individual.getGuid())) {
                Conflict conflict = conflicts.get(individual.getGuid());
                int choice = conflict.getChoice();
                logger.log(Level.WARNING, "this individual has conflict. guid:" + individual.getGuid() + " choice:" + choice);
                if (choice == 1) {
                    // ignore remote change
                    return;
                }
            }

            // An equal USN means this version was already applied, for example when a chunk is
            // received again.
            if (tempIndividual.getUpdateSequenceNumber() == individual.getUpdateSequenceNumber()) {
                logger.log(Level.WARNING, "this individual is already updated. USN:" + tempIndividual.getUpdateSequenceNumber());
                return;
            }

            int rowId = tempIndividual.getId();
            // The remote object takes the local row id, so editRecord overwrites the matching
            // local row.
            individual.setId(rowId);
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    individualDao.editRecord(individual, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to edit this individual. id:" + tempIndividual.getId() + " guid:" + individual.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

        }

        // update problems
        ProblemController.getInstance().update(individual);
    }

    /**
     * Same delete, create and edit rules as individuals, applied to alternate names. A live name
     * must name an owning individual that already exists locally; otherwise error is set, which
     * stops the apply after this chunk.
     */
    private void syncRemoteIndividualName(IndividualName individualName) throws SQLException {

        if (individualName == null) {
            logger.log(Level.WARNING, "IndividualName does not exist");
            return;
        }

        IndividualDao individualDao = IndividualDao.getInstance();

        // Names are matched by their own guid.
        IndividualName tempIndividualName = individualDao.getAltNameRecordByGuid(individualName.getGuid());

        if (tempIndividualName != null && individualName.getDeleted() != null) { // DELETE

            // updated local data
            tempIndividualName.setDeleted(individualName.getDeleted());
            tempIndividualName.setUpdateSequenceNumber(individualName.getUpdateSequenceNumber());

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    individualDao.deleteAltNameRecord(tempIndividualName.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this individual name. id:" + tempIndividualName.getId() + " guid:" + individualName.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            return;

        } else if (individualName.getDeleted() != null) {
            logger.log(Level.WARNING, "this individual name is already deleted");
            return;
        }

        String indiGuid = individualName.getIndiGuid();
        // guid must be set
        if (indiGuid.isEmpty()) {
            logger.log(Level.SEVERE, "individual guid needs to be set");
            error = true;
            return;
        }
        // The owner id is cleared first and set only once the individual is found by guid.
        individualName.setIndiId(0);
        Individual individual = individualDao.getRecordByGuid(indiGuid);
        if (individual == null) {
            logger.log(Level.SEVERE, "the Individual does not exist. guid:" + indiGuid);
            error = true;
            return;
        }
        individualName.setIndiId(individual.getId());

        if (tempIndividualName == null) { // CREATE

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    individualDao.saveAltNameRecord(individualName, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to create this individual name. guid:" + individualName.getGuid(), ex);
                    error = true;
                    return;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

        } else { // EDIT

            // Conflict choice 1 keeps the local name and skips this remote edit.
            if (conflicts.containsKey(individualName.getGuid())) {
                Conflict conflict = conflicts.get(individualName.getGuid());
                int choice = conflict.getChoice();
                logger.log(Level.WARNING, "this indivdual name has conflict. guid:" + individualName.getGuid() + " choice:" + choice);
                if (choice == 1) {
                    // ignore remote change
                    return;
                }
            }

            // An equal USN means this name version was applied before.
            if (tempIndividualName.getUpdateSequenceNumber() == individualName.getUpdateSequenceNumber()) {
                logger.log(Level.WARNING, "this individual name is already updated. USN:" + tempIndividualName.getUpdateSequenceNumber());
                return;
            }

            int rowId = tempIndividualName.getId();
            individualName.setId(rowId);

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    individualDao.editAltNameRecord(individualName, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to edit this individual name. id:" + individualName.getId() + " guid:" + individualName.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

        }

    }

    /**
     * Applies one remote family, translating spouse guids to local individual ids. A family whose
     * named spouse is not local yet, or which has no spouse at all, is skipped without error.
     * Families are edited without the conflict-choice or USN checks that most other records use.
     */
    private void syncRemoteFamily(Family family) throws SQLException {

        if (family == null) {
            logger.log(Level.WARNING, "Family does not exist");
            return;
        }

        FamilyDao familyDao = FamilyDao.getInstance();

        Family tempFamily = familyDao.getRecordByGuid(family.getGuid());

        // Delete path: the family row is removed by id and its problems are checked again.
        if (tempFamily != null && family.getDeleted() != null) { // DELETE

            // updated local data
            tempFamily.setDeleted(family.getDeleted());
            tempFamily.setUpdateSequenceNumber(family.getUpdateSequenceNumber());

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    familyDao.deleteRecordById(tempFamily.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this family. id:" + tempFamily.getId() + " guid:" + family.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            ProblemController.getInstance().updateByFamilyId(tempFamily.getId());

            return;

        } else if (family.getDeleted() != null) {
            logger.log(Level.WARNING, "this family is already deleted");
            return;
        }

        IndividualDao individualDao = IndividualDao.getInstance();

        String spouse1Guid = family.getSpouse1Guid();
        String spouse2Guid = family.getSpouse2Guid();

        family.setSpouse1(0); // no spouse unless a GUID is given
        if (!spouse1Guid.isEmpty()) {
            Individual spouse1 = individualDao.getRecordByGuid(spouse1Guid);
            if (spouse1 == null) {
                logger.log(Level.WARNING, "Spouse1 does not exist yet. guid:" + spouse1Guid);
                // Returning leaves the family unsaved; a later chunk or round that carries the
                // family again can save it once the spouse exists.
                return;
            }
            family.setSpouse1(spouse1.getId());
        }

        family.setSpouse2(0); // no spouse unless a GUID is given
        if (!spouse2Guid.isEmpty()) {
            Individual spouse2 = individualDao.getRecordByGuid(spouse2Guid);
            if (spouse2 == null) {
                logger.log(Level.WARNING, "Spouse2 does not exist yet. guid:" + spouse2Guid);
                return;
            }
            family.setSpouse2(spouse2.getId());
        }

        if (family.getSpouse1() == 0 && family.getSpouse2() == 0) {
            // a family without any spouse is not saved
            return;
        }

        if (tempFamily == null) { // CREATE

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    familyDao.saveRecord(family, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to create this family. guid:" + family.getGuid(), ex);
                    error = true;
                    return;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

        } else { // EDIT

            // The remote family takes the local row id and overwrites that row.
            family.setId(tempFamily.getId());

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    familyDao.editRecord(family, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to edit this family. id:" + family.getId() + " guid:" + family.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

        }

        // Problems are checked again for the saved family. On create the id comes from the save,
        // and on edit from the local row.
        ProblemController.getInstance().updateByFamilyId(family.getId());
    }
    
    // Applies a remote child: deletes the local record if the remote one is deleted,
    // creates it if it does not exist locally, otherwise edits it
    private void syncRemoteChild(Child child) throws SQLException {

        if (child == null) {
            logger.log(Level.WARNING, "Child does not exist");
            return;
        }
        IndividualDao individualDao = IndividualDao.getInstance();
        FamilyDao familyDao = FamilyDao.getInstance();
        ChildDao childDao = ChildDao.getInstance();

        // Children are matched by their own guid and have no conflict or USN checks; an existing
        // child is deleted or overwritten as the server says.
        Child tempChild = childDao.getRecordByGuid(child.getGuid());
        
        if (tempChild != null && child.getDeleted() != null) {
            tempChild.setDeleted(child.getDeleted());
            tempChild.setUpdateSequenceNumber(child.getUpdateSequenceNumber());
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    childDao.deleteRecordById(tempChild.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this child. id:" + tempChild.getId() + " guid:" + child.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
            // After a delete, problems are checked again for the child's individual.
            ProblemController.getInstance().updateByIndiId(tempChild.getIndiId());
        } else if (child.getDeleted() != null) {
            logger.log(Level.WARNING, "this child is already deleted");
            return;
        } else {
            String familyGuid = child.getFamilyGuid();
            String indiGuid = child.getIndiGuid();
            // A live child must name both its family and its individual; missing either is treated
            // as bad data and sets error.
            if (familyGuid.isEmpty()||indiGuid.isEmpty()) {
                logger.log(Level.SEVERE, "Both family and individual guid need to be set. child guid:" + child.getGuid());
                error = true;
                return;
            }
            // Ids are cleared and then filled from the local rows. A family or individual not yet
            // local skips the child without setting error.
            child.setFamilyId(0);
            if (!familyGuid.isEmpty()){
                Family family = familyDao.getRecordByGuid(familyGuid);
                if (family == null) {
                    logger.log(Level.WARNING, "Family does not exist");
                    return;
                }
                else {
                    child.setFamilyId(family.getId());
                }
            }
            child.setIndiId(0);
            if (!indiGuid.isEmpty()){
                Individual individual = individualDao.getRecordByGuid(indiGuid);
                if (individual == null) {
                    logger.log(Level.WARNING, "Individual does not exist");
                    return;
                }
                else {
                    child.setIndiId(individual.getId());
                }
            }
            if (tempChild == null) {
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        childDao.saveRecord(child, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to create this child. guid:" + child.getGuid(), ex);
                        error = true;
                        return;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(b);
                        } catch (SQLException x) {
                            throw x;
                        }
                    }
                }
            } else {
                child.setId(tempChild.getId());
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        childDao.editRecord(child, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to edit this child. id:" + child.getId() + " guid:" + child.getGuid(), ex);
                        error = true;
                        throw ex;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(b);
                        } catch (SQLException x) {
                            throw x;
                        }
                    }
                }
            }
            // Problems are checked again for the child's individual after a create or edit.
            ProblemController.getInstance().updateByIndiId(child.getIndiId());
        }
    }
    
    // Applies a remote fact type: deletes the local record if the remote one is deleted,
    // creates it if it does not exist locally, otherwise edits it
    private void syncRemoteFactType(FactType factType)throws SQLException{
        if (factType == null) {
            logger.log(Level.WARNING, "Fact type does not exist");
            return;
        }
        FactTypeDao factTypeDao = FactTypeDao.getInstance();

        FactType tempFactType = factTypeDao.getRecordByGuid(factType.getGuid());
        // Fact types have no conflict or USN checks; they are deleted, created or overwritten by
        // guid.
        if (tempFactType != null && factType.getDeleted() != null) {
            tempFactType.setDeleted(factType.getDeleted());
            tempFactType.setUpdateSequenceNumber(factType.getUpdateSequenceNumber());
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    factTypeDao.deleteRecordById(tempFactType.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this fact. id:" + tempFactType.getId() + " guid:" + factType.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        } else if (factType.getDeleted() != null) {
            logger.log(Level.WARNING, "this fact type is already deleted");
            return;
        } else {
            if (tempFactType == null) {
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        factTypeDao.saveRecord(factType, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to create this fact type. guid:" + factType.getGuid(), ex);
                        // A failed create sets error but neither returns nor throws; the method
                        // ends after auto-commit is restored.
                        error = true;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(b);
                        } catch (SQLException x) {
                            throw x;
                        }
                    }
                }
            } else {
                factType.setId(tempFactType.getId());
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        factTypeDao.editRecord(factType, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to edit this fact type. id:" + factType.getId() + " guid:" + factType.getGuid(), ex);
                        error = true;
                        throw ex;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(b);
                        } catch (SQLException x) {
                            throw x;
                        }
                    }
                }
            }
        }
    }
    
    // Applies a remote fact: deletes the local record if the remote one is deleted,
    // creates it if it does not exist locally, otherwise edits it unless a conflict keeps the local one
    private void syncRemoteFact(Fact fact)throws SQLException{
        if (fact == null) {
            logger.log(Level.WARNING, "Fact does not exist");
            return;
        }
        PeopleController peopleController = (PeopleController)Config.controllers.get("PeopleController");
        FactDao factDao = FactDao.getInstance();
        
        // Facts are matched by guid; their owner and type links are resolved below before saving.
        Fact tempFact = factDao.getRecordByGuid(fact.getGuid());
        if (tempFact != null && fact.getDeleted() != null) {
            tempFact.setDeleted(fact.getDeleted());
            tempFact.setUpdateSequenceNumber(fact.getUpdateSequenceNumber());
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    factDao.deleteRecord(tempFact.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this fact. id:" + tempFact.getId() + " guid:" + fact.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
            // The people controller receives the local object, which now carries the delete time.
            peopleController.updateFact(tempFact);
        } else if (fact.getDeleted() != null) {
            logger.log(Level.WARNING, "this fact is already deleted");
            return;
        } else {
            String indiGuid = fact.getIndiGuid();
            String familyGuid = fact.getFamilyGuid();
            String factTypeGuid = fact.getFactTypeGuid();
            // A fact with neither an individual nor a family guid is only logged. It carries on
            // and is saved with both owner ids set to 0.
            if (indiGuid.isEmpty()&&familyGuid.isEmpty()) {
                logger.log(Level.SEVERE, "Either individual or family guid needs to be set. fact guid:" + fact.getGuid());
            }
            // Each owner guid that is present must resolve to a local row, or the fact is skipped
            // for now without setting error.
            fact.setIndiId(0);
            if (!indiGuid.isEmpty()){
                IndividualDao individualDao = IndividualDao.getInstance();
                Individual individual = individualDao.getRecordByGuid(indiGuid);
                if (individual == null) {
                    logger.log(Level.WARNING, "Individual does not exist");
                    return;
                }
                else {
                    fact.setIndiId(individual.getId());
                }
            }

            fact.setFamilyId(0);
            if (!familyGuid.isEmpty()){
                FamilyDao familyDao = FamilyDao.getInstance();
                Family family = familyDao.getRecordByGuid(familyGuid);
                if (family == null) {
                    logger.log(Level.WARNING, "Family does not exist");
                    return;
                }
                else {
                    fact.setFamilyId(family.getId());
                }
            }
                
            // With a type guid, the local fact type id is used. An empty guid keeps the fact type
            // id received in the chunk.
            if (!factTypeGuid.isEmpty()){
                FactTypeDao factTypeDao = FactTypeDao.getInstance();
                FactType factType = factTypeDao.getRecordByGuid(factTypeGuid);
                if (factType == null) {
                    logger.log(Level.WARNING, "Fact type does not exist");
                    return;
                }
                else {
                    fact.setFactTypeId(factType.getId());
                }
            }

            if (tempFact == null) {
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        factDao.saveRecordWithoutParsingDate(fact);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to create this fact. guid:" + fact.getGuid(), ex);
                        error = true;
                        return;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(b);
                        } catch (SQLException x) {
                            throw x;
                        }
                    }
                }
            } else {
                // Conflict choice 1 keeps the local fact and skips this remote edit.
                if (conflicts.containsKey((fact.getGuid()))) {
                    Conflict conflict = conflicts.get(fact.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this fact has conflict. guid:" + fact.getGuid() + " choice:" + choice);
                    if (choice == 1) {
                        return;
                    }
                }
                if (tempFact.getUpdateSequenceNumber() == fact.getUpdateSequenceNumber()) {
                    logger.log(Level.WARNING, "this fact is already updated. USN:" + fact.getUpdateSequenceNumber());
                    return;
                }
                int rowId = tempFact.getId();
                fact.setId(rowId);
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        factDao.editRecordWithoutParsingDate(fact);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to edit this fact. id:" + fact.getId() + " guid:" + fact.getGuid(), ex);
                        error = true;
                        throw ex;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(b);
                        } catch (SQLException x) {
                            throw x;
                        }
                    }
                }
            }
            // The people controller sees the fact after a create or edit. Skipped edits, skipped
            // links and failed creates return earlier and never reach it.
            peopleController.updateFact(fact);
        }
    }
    
    // Applies a remote source: deletes the local record if the remote one is deleted,
    // creates it if it does not exist locally, otherwise edits it unless a conflict keeps the local one
    private void syncRemoteSource(Source source)throws SQLException{
        if (source == null) {
            logger.log(Level.WARNING, "Source does not exist");
            return;
        }
        SourceDao sourceDao = SourceDao.getInstance();

        // Sources have no links to resolve. A source is deleted if held locally and deleted
        // remotely, created if absent, and otherwise edited unless conflict choice 1 or an equal
        // USN stops it.
        Source tempSource = sourceDao.getRecordByGuid(source.getGuid());
        if (tempSource != null && source.getDeleted() != null) {
            tempSource.setDeleted(source.getDeleted());
            tempSource.setUpdateSequenceNumber(source.getUpdateSequenceNumber());
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    sourceDao.deleteRecord(tempSource.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this source. id:" + tempSource.getId() + " guid:" + source.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        } else if (source.getDeleted() != null) {
            System.out.println("this source is already deleted");
            return;
        } else {
            if (tempSource == null) {
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        sourceDao.saveRecord(source, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to create this source. guid:" + source.getGuid(), ex);
                        // A failed create sets error but the method returns normally after
                        // auto-commit is restored.
                        error = true;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(b);
                        } catch (SQLException x) {
                            throw x;
                        }
                    }
                }
            } else {
                // Conflict choice 1 keeps the local source.
                if (conflicts.containsKey((source.getGuid()))) {
                    Conflict conflict = conflicts.get(source.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this source has conflict. guid:" + source.getGuid() + " choice:" + choice);
                    if (choice == 1) {
                        return;
                    }
                }
                if (tempSource.getUpdateSequenceNumber() == source.getUpdateSequenceNumber()) {
                    logger.log(Level.WARNING, "this source is already updated. USN:" + source.getUpdateSequenceNumber());
                    return;
                }
                int rowId = tempSource.getId();
                source.setId(rowId);
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        sourceDao.editRecord(source, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to edit this source. id:" + source.getId() + " guid:" + source.getGuid(), ex);
                        error = true;
                        throw ex;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(b);
                        } catch (SQLException x) {
                            throw x;
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a citation received from the remote side to the local DB.
     *
     * @param citation
     * @throws java.sql.SQLException
     */
    private void syncRemoteCitation(Citation citation) throws SQLException {
        if (citation == null) {
            logger.log(Level.WARNING, "Citation does not exist");
            return;
        }

        CitationDao citationDao = CitationDao.getInstance();
        // Citations are matched by guid, and their source and linked row are resolved by guid
        // before saving.
        Citation tempCitation = citationDao.getRecordByGuid(citation.getGuid());

        //already existing citation and citation was deleted from remote
        if (tempCitation != null && citation.getDeleted() != null) {
            tempCitation.setDeleted(citation.getDeleted());
            //update citation usn
            tempCitation.setUpdateSequenceNumber(citation.getUpdateSequenceNumber());

            //delete this citation from local DB. equivalent to tempCitation object.
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    citationDao.deleteRecord(tempCitation.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this citation. id:" + tempCitation.getId() + " guid:" + citation.getGuid(), ex);
                    this.error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            return;
        }
        //this citation is already deleted in remote side.So we can do nothing
        if (citation.getDeleted() != null) {
            System.out.println("this citation is already deleted");
            return;
        }

        //get source ref guid
        String sourceGuid = citation.getSourceGuid();

        //get the relative object information owned by the Citation
        //types: i, f, n
        String citationType = citation.getCitationType();
        // The type and the link guid together decide which local row the citation points at: i for
        // an individual, f for a fact, n for a note.
        String linkGuid = citation.getLinkGuid();

        // Only a citation with both type and link guid empty is rejected with error. With one of
        // them empty, it falls through to the checks below, where an unknown type or an unmatched
        // link is skipped without error.
        if (citationType.isEmpty() && linkGuid.isEmpty()) {
            logger.log(Level.SEVERE, "Both citation type and link guid need to be set. citation guid:" + citation.getGuid());
            this.error = true;
            return;
        }

        //sourceGuid isn't empty, then check if existing in local DB
        if (!sourceGuid.isEmpty()) {
            SourceDao sourceDao = SourceDao.getInstance();
            Source source = sourceDao.getRecordByGuid(sourceGuid);
            // A source not yet local skips the citation. An empty source guid leaves the source id
            // as it was received.
            if (source == null) {
                logger.log(Level.WARNING, "Source does not exist");
                return;
            }
            //set the source Id in this citation
            citation.setSourceId(source.getId());
        }

        //check if existing the link object
        if ("i".equals(citationType)) {     //link object is an individual
            // For each type the link guid must match a local row, or the citation is skipped for
            // now. Any other type, including "fam", is logged and skipped.
            IndividualDao individualDao = IndividualDao.getInstance();
            Individual individual = individualDao.getRecordByGuid(linkGuid);
            if (individual == null) {
                logger.log(Level.WARNING, "Individual does not exist");
                return;
            }
            //set the individual Id 
            citation.setLinkId(individual.getId());

        } else if ("f".equals(citationType)) {      //link object is a fact
            FactDao factDao = FactDao.getInstance();
            Fact fact = factDao.getRecordByGuid(linkGuid);
            if (fact == null) {
                logger.log(Level.WARNING, "Fact does not exist");
                return;
            }
            //set the fact Id 
            citation.setLinkId(fact.getId());
        } else if ("n".equals(citationType)) {   //link object is a note
            NoteDao noteDao = NoteDao.getInstance();
            Note note = noteDao.getRecordByGuid(linkGuid);
            if (note == null) {
                logger.log(Level.WARNING, "Note does not exist");
                return;
            }
            //set the note Id 
            citation.setLinkId(note.getId());
        } else {         //log the invalid citation type.
            logger.log(Level.WARNING, citationType + ": This citation type does not exist");
            return;
        }

        //create new citation in db
        if (tempCitation == null) {
            // A failed create is rolled back and sets error, but the method returns normally.
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    citationDao.saveRecord(citation, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to create this citation. guid:" + citation.getGuid(), ex);
                    this.error = true;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            return;
        }

        //handle conflict
        if (this.conflicts.containsKey(citation.getGuid())) {
            Conflict conflict = this.conflicts.get(citation.getGuid());
            int choice = conflict.getChoice();
            logger.log(Level.WARNING, "this citation has conflict. guid:" + citation.getGuid() + " choice:" + choice);

            // Conflict choice 1 keeps the local citation and skips this remote edit.
            if (choice == 1) {
                return;
            }
        }

        // Check whether the local citation already has the remote update sequence number.
        if (tempCitation.getUpdateSequenceNumber() == citation.getUpdateSequenceNumber()) {
            //this citation is already updated.  
            logger.log(Level.WARNING, "this citation is already updated. USN:" + citation.getUpdateSequenceNumber());
            return;
        }

        //update citation
        //the same as temp citation, to keep the original row id in local db
        int rowId = tempCitation.getId();
        // The remote object takes the local row id so the edit overwrites the existing row.
        citation.setId(rowId);

        synchronized ("") {
            boolean b = Config.db.getConnection().getAutoCommit();
            try {
                Config.db.getConnection().setAutoCommit(false);

                citationDao.editRecord(citation, false);
                Config.db.getConnection().commit();
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException ex1) {
                }
                logger.log(Level.SEVERE, "Failed to edit this citation. id:" + citation.getId() + " guid:" + citation.getGuid(), ex);
                this.error = true;
                throw ex;
            } finally {
                try {
                    Config.db.getConnection().setAutoCommit(b);
                } catch (SQLException ex) {
                    throw ex;
                }
            }
        }

    }

    /**
     * Applies one remote address. Its optional individual guid must resolve locally, or the
     * address waits for a later round. Updates follow the conflict-choice and USN checks.
     */
    private void syncRemoteAddress(Address address) throws SQLException {
        if (address == null) {
            logger.log(Level.WARNING, "Address does not exist");
            return;
        }

        AddressDao addressDao = AddressDao.getInstance();
        Address tempAddress = addressDao.getRecordByGuid(address.getGuid());

        //already existing Address and Addr was deleted from remote
        if (tempAddress != null && address.getDeleted() != null) {
            tempAddress.setDeleted(address.getDeleted());
            //update Addr usn
            tempAddress.setUpdateSequenceNumber(address.getUpdateSequenceNumber());

            //delete this Addr from local DB.
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    addressDao.deleteRecord(tempAddress.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this address. id:" + tempAddress.getId() + " guid:" + address.getGuid(), ex);
                    this.error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            return;
        }
        //this address is already deleted in remote side.So we can do nothing
        if (address.getDeleted() != null) {
            logger.log(Level.WARNING, "this address is already deleted");
            return;
        }
        //get indi ref guid
        String indiGuid = address.getIndiGuid();
        // An empty individual guid leaves the individual id as received in the chunk.
        if (!indiGuid.isEmpty()) {
            IndividualDao individualDao = IndividualDao.getInstance();
            Individual individual = individualDao.getRecordByGuid(indiGuid);
            if (individual == null) {
                logger.log(Level.WARNING, "Individual does not exist");
                return;
            }
            //set the individual Id 
            address.setIndiId(individual.getId());
        }

        //create new Addr in db
        if (tempAddress == null) {
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    addressDao.saveRecord(address, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to create this address. guid:" + address.getGuid(), ex);
                    this.error = true;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }
            return;
        }

        //handle conflict
        if (this.conflicts.containsKey(address.getGuid())) {
            Conflict conflict = this.conflicts.get(address.getGuid());
            int choice = conflict.getChoice();
            logger.log(Level.WARNING, "this address has conflict. guid:" + address.getGuid() + " choice:" + choice);

            // Conflict choice 1 keeps the local address.
            if (choice == 1) {
                return;
            }
        }

        // Check whether the local Addr already has the remote update sequence number.
        if (tempAddress.getUpdateSequenceNumber() == address.getUpdateSequenceNumber()) {
            //this Addr is already updated.
            logger.log(Level.WARNING, "this address is already updated. USN:" + address.getUpdateSequenceNumber());
            return;
        }

        //update Addr
        //the same as temp Addr, to keep the original row id in local db
        int rowId = tempAddress.getId();
        address.setId(rowId);

        synchronized ("") {
            boolean b = Config.db.getConnection().getAutoCommit();
            try {
                Config.db.getConnection().setAutoCommit(false);
                addressDao.editRecord(address, false);
                Config.db.getConnection().commit();
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException ex1) {
                }
                logger.log(Level.SEVERE, "Failed to edit this address. id:" + address.getId() + " guid:" + address.getGuid(), ex);
                this.error = true;
                throw ex;
            } finally {
                try {
                    Config.db.getConnection().setAutoCommit(b);
                } catch (SQLException ex) {
                    throw ex;
                }
            }
        }
    }

    /**
     * Applies one remote repository, mapping its address guid to a local address id before
     * creating or editing the row.
     */
    private void syncRemoteRepository(Repository repository) throws SQLException {
        if (repository == null) {
            logger.log(Level.WARNING, "Repository does not exist");
            return;
        }
        //find local Repository 
        RepositoryDao repositoryDao = RepositoryDao.getInstance();
        Repository tempRepository = repositoryDao.getRecordByGuid(repository.getGuid());

        //already existing Repository and Repository was deleted from remote
        if (tempRepository != null && repository.getDeleted() != null) {
            tempRepository.setDeleted(repository.getDeleted());
            tempRepository.setUpdateSequenceNumber(repository.getUpdateSequenceNumber());

            //delete this Repository from local DB.
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    repositoryDao.deleteRecord(tempRepository.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this repository. id:" + tempRepository.getId() + " guid:" + repository.getGuid(), ex);
                    this.error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            return;
        }
        //this Repository is already deleted in remote side.So we can do nothing
        if (repository.getDeleted() != null) {
            logger.log(Level.WARNING, "this repository is already deleted");
            return;
        }
        //get address ref guid
        String addressGuid = repository.getAddressGuid();
        //firstly set repository address id to 0
        repository.setAddressId(0);
        if (addressGuid.isEmpty()) {
            // An empty address guid is allowed and only logged; the repository is saved with
            // address id 0.
            logger.log(Level.WARNING, "Address couldn't be found in a repository");
        } else {
            AddressDao addressDao = AddressDao.getInstance();
            Address address = addressDao.getRecordByGuid(addressGuid);
            // A named address that is not local yet skips the repository without setting error.
            if (address == null) {
                logger.log(Level.WARNING, "Address does not exist in a repository");
                return;
            }
            //update with the real address id in a repository
            repository.setAddressId(address.getId());

        }

        //create new Repository in db
        if (tempRepository == null) {
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    repositoryDao.saveRecord(repository, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to create this repository. guid:" + repository.getGuid(), ex);
                    this.error = true;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }
            return;
        }

        //handle conflict
        if (this.conflicts.containsKey(repository.getGuid())) {
            Conflict conflict = this.conflicts.get(repository.getGuid());
            int choice = conflict.getChoice();
            logger.log(Level.WARNING, "this repository has conflict. guid:" + repository.getGuid() + " choice:" + choice);

            if (choice == 1) {
                return;
            }
        }

        // Check whether the local Repository already has the remote update sequence number.
        if (tempRepository.getUpdateSequenceNumber() == repository.getUpdateSequenceNumber()) {
            //this Repository is already updated.
            logger.log(Level.WARNING, "this repository is already updated. USN:" + repository.getUpdateSequenceNumber());
            return;
        }

        //update Repository
        //the same as temp Repository, to keep the original row id in local db
        int rowId = tempRepository.getId();
        repository.setId(rowId);

        synchronized ("") {
            boolean b = Config.db.getConnection().getAutoCommit();
            try {
                Config.db.getConnection().setAutoCommit(false);
                repositoryDao.editRecord(repository, false);
                Config.db.getConnection().commit();
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException ex1) {
                }
                logger.log(Level.SEVERE, "Failed to edit this repository. id:" + repository.getId() + " guid:" + repository.getGuid(), ex);
                this.error = true;
                throw ex;
            } finally {
                try {
                    Config.db.getConnection().setAutoCommit(b);
                } catch (SQLException ex) {
                    throw ex;
                }
            }
        }
    }

    /**
     * Applies one repository link joining a repository to a source. Both guids are required and
     * must resolve locally. Links are overwritten without conflict or USN checks.
     */
    private void syncRemoteRepositoryLink(RepositoryLink repositoryLink) throws SQLException {
        if (repositoryLink == null) {
            logger.log(Level.WARNING, "repositoryLink does not exist");
            return;
        }
        RepositoryDao repositoryDao = RepositoryDao.getInstance();
        //find local RepositoryLink 
        RepositoryLink tempRepositoryLink = repositoryDao.getLinkRecordByGuid(repositoryLink.getGuid());

        //already existing RepositoryLink and RepositoryLink was deleted from remote
        if (tempRepositoryLink != null && repositoryLink.getDeleted() != null) {
            tempRepositoryLink.setDeleted(repositoryLink.getDeleted());
            tempRepositoryLink.setUpdateSequenceNumber(repositoryLink.getUpdateSequenceNumber());

            //delete this RepositoryLink from local DB.
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    repositoryDao.deleteLinkRecordById(tempRepositoryLink.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this repository link. id:" + tempRepositoryLink.getId() + " guid:" + repositoryLink.getGuid(), ex);
                    this.error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            return;
        }
        //this RepositoryLink is already deleted in remote side.So we can do nothing
        if (repositoryLink.getDeleted() != null) {
            logger.log(Level.WARNING, "this repository link is already deleted");
            return;
        }

        //get repository and source ref guids
        String repositoryGuid = repositoryLink.getRepositoryGuid();
        String sourceGuid = repositoryLink.getSourceGuid();
        // The create and edit paths run only when both guids are present; the else branch below
        // handles the rest.
        if (!repositoryGuid.isEmpty() && !sourceGuid.isEmpty()) {
            Repository repository = repositoryDao.getRecordByGuid(repositoryGuid);
            if (repository == null) {
                logger.log(Level.WARNING, "repository does not exist");
                return;
            }
            //set the repository Id 
            repositoryLink.setRepositoryId(repository.getId());

            SourceDao sourceDao = SourceDao.getInstance();
            Source source = sourceDao.getRecordByGuid(sourceGuid);
            if (source == null) {
                logger.log(Level.WARNING, "Source does not exist");
                return;
            }
            //set the source Id 
            repositoryLink.setSourceId(source.getId());

            //create new RepositoryLink in db
            if (tempRepositoryLink == null) {
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        repositoryDao.saveLinkRecord(repositoryLink, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException ex1) {
                        }
                        logger.log(Level.SEVERE, "Failed to create this repository link. guid:" + repositoryLink.getGuid(), ex);
                        this.error = true;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(b);
                        } catch (SQLException ex) {
                            throw ex;
                        }
                    }
                }
                return;
            }

            //update the id
            repositoryLink.setId(tempRepositoryLink.getId());

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    repositoryDao.editLinkRecord(repositoryLink, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to edit this repository link. id:" + repositoryLink.getId() + " guid:" + repositoryLink.getGuid(), ex);
                    this.error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

        } else { //one or both guids are empty. invalid
            // A live link missing either guid is bad data. Setting error stops the apply after
            // this chunk and keeps the stored USN.
            logger.log(Level.SEVERE, "both repository and source links should be set");
            this.error = true;
        }

    }
    
    /**
     * Applies one media record. For live records, syncRemoteData has already turned the address
     * into a path under the photos folder and set status 1, so the file download happens later in
     * syncResource.
     */
    private void syncRemoteMedia(Media media) throws SQLException {
        if (media == null) {
            logger.log(Level.WARNING, "Media does not exist");
            return;
        }
        
        MediaDao mediaDao =MediaDao.getInstance();
        Media tempMedia = mediaDao.getRecordByGuid(media.getGuid());
        if (tempMedia != null && media.getDeleted() != null) {//delete media record
            tempMedia.setDeleted(media.getDeleted());
            tempMedia.setUpdateSequenceNumber(media.getUpdateSequenceNumber());
            // Media writes lock on Config.db.activityLock rather than the "" literal that most
            // other writers here use.
            synchronized(Config.db.activityLock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.deleteRecord(tempMedia.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to delete this media. id:" + tempMedia.getId() + " guid:" + media.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
            return;
        }
        
        if (media.getDeleted() != null) {
            logger.log(Level.WARNING, "this media is already deleted");
            return;
        }
        
        if (tempMedia == null) {//new
            // A missing format is filled from the extension that Utils.getExtension finds in the
            // address, or set to empty when there is none.
            if (media.getFormat() == null || media.getFormat().isEmpty()) {
                String extension = Utils.getExtension(media.getAddress());
                media.setFormat((extension != null)? extension : "");
            }
            synchronized(Config.db.activityLock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.saveRecord(media, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to create this media. guid:" + media.getGuid(), ex);
                    error = true;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        } else {
            // Conflict choice 1 keeps the local media record.
            if (conflicts.containsKey(media.getGuid())) {//conflict
                Conflict conflict = conflicts.get(media.getGuid());
                int choice = conflict.getChoice();
                logger.log(Level.WARNING, "this media has conflict. guid:" + media.getGuid() + " choice:" + choice);
                if(choice == 1)
                    return;
            }
            //to be sure we skip if the updated version was sent already
            if (tempMedia.getUpdateSequenceNumber() == media.getUpdateSequenceNumber()) { // The same version was updated before
                logger.log(Level.WARNING, "this media is already updated. USN:" + media.getUpdateSequenceNumber());
                return;
            }
            
            // The remote object takes the local row id; the edit then stores the new path and
            // status 1.
            int rowId = tempMedia.getId(); // we should use this it instead of the one sent in params
            media.setId(rowId);
            synchronized(Config.db.activityLock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.editRecordWithoutParsingDate(media);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to edit this media. id:" + media.getId() + " guid:" + media.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        }
    }
    
    /**
     * Applies one media link. The link row is keyed by its own link-table id, while the object's
     * id field carries the linked media's local id and linkId the individual or fact id.
     */
    private void syncRemoteMediaLink(Media mediaLink) throws SQLException {
        if (mediaLink == null) {
            logger.log(Level.WARNING, "mediaLink does not exist");
            return;
        }
        
        MediaDao mediaDao =MediaDao.getInstance();
        Media tempMediaLink = mediaDao.getLinkRecordByGuid(mediaLink.getGuid());
        if (tempMediaLink != null && mediaLink.getDeleted() != null) {//delete media link record
            tempMediaLink.setDeleted(mediaLink.getDeleted());
            tempMediaLink.setUpdateSequenceNumber(mediaLink.getUpdateSequenceNumber());
            synchronized(Config.db.activityLock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.deleteLinkRecordById(tempMediaLink.getLinkTableId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to delete this media link. id:" + tempMediaLink.getId() + " guid:" + mediaLink.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
            return;
        }
        
        if (mediaLink.getDeleted() != null) {
            logger.log(Level.WARNING, "this media link is already deleted");
            return;
        }
        //check valid link_type
        String mediaGuid = mediaLink.getMediaGuid();
        String linkType = mediaLink.getLinkType();
        String linkGuid = mediaLink.getLinkGuid();
        // A live link must carry a link type, a link guid and a media guid; missing any of them
        // sets error.
        if (linkType.isEmpty() || linkGuid.isEmpty() || mediaGuid.isEmpty()) {
            logger.log(Level.SEVERE, "Link guids of this media link should be set.");
            error = true;
            return;
        }
        Media linkedMedia = mediaDao.getRecordByGuid(mediaGuid);
        if (linkedMedia == null) {
            logger.log(Level.WARNING, "Linked media does not exist");
            return;
        }
        // The id field is set to the media row here, matching how buildMediaLinkRequest reads a
        // link record.
        mediaLink.setId(linkedMedia.getId());
        // We need to establish a link between individual or fact having the link_guid and media using media_guid
        if ("i".equals(linkType)) { //individual
            // Only types "i" (individual) and "f" (fact) are resolved; any other type is logged
            // and skipped.
            IndividualDao individualDao =IndividualDao.getInstance();
            Individual individual = individualDao.getRecordByGuid(linkGuid);
            if (individual == null) {
                logger.log(Level.WARNING, "Individual does not exist");
                return;
            }
            mediaLink.setLinkId(individual.getId());
        } else if ("f".equals(linkType)) { //Fact
            FactDao factDao =FactDao.getInstance();
            Fact fact = factDao.getRecordByGuid(linkGuid);
            if (fact == null) {
                logger.log(Level.WARNING, "Fact does not exist");
                return;
            }
            mediaLink.setLinkId(fact.getId());
        } else {
            logger.log(Level.WARNING, linkType + ": this link type is not supported");
            return;
        }
        if (tempMediaLink == null) {//new
            synchronized(Config.db.activityLock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.saveLinkRecord(mediaLink, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to create this media Link. guid:" + mediaLink.getGuid(), ex);
                    error = true;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        } else {
            // An edit keeps the existing link-table id, and links have no conflict or USN checks.
            mediaLink.setLinkTableId(tempMediaLink.getLinkTableId());
            synchronized(Config.db.activityLock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.editLinkRecord(mediaLink, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to edit this media link. id:" + mediaLink.getId() + " guid:" + mediaLink.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        }
    }
    
    /**
     * Fetches the file for a remote media record. A jpg, png, gif or bmp that is not on disk yet
     * is downloaded, gets a thumbnail of at most 100 px in the thumbs folder, and is marked status
     * 0. Any other file, or one already present, is marked 0 without a download. A failed download
     * leaves status 1 so a later round tries again.
     */
    private void syncRemoteMediaResource(Media media) throws SQLException {
        if (media == null) {
            logger.log(Level.WARNING, "Media does not exist");
            return;
        }
        
        MediaDao mediaDao =MediaDao.getInstance();
        //download the file if it is a missing image
        String localAddress = media.getAddress();
        boolean shouldDownload = true;
        File file = new File(localAddress);
        String extension = Utils.getExtension(file);
        // The extension match ignores case, so "PNG" counts as well.
        if (extension == null || !extension.matches("(?i)(jpg|png|gif|bmp)")) {
           shouldDownload = false; 
        }
        if (shouldDownload && !file.exists()) {
            // downloadFile writes only while isSyncingResource stays true; clearing that flag
            // stops this transfer and deletes the partial file.
            boolean isDownloaded = downloadFile(media.getGuid(), localAddress);

            if (isDownloaded) {
                file = new File(localAddress);
                if (file.exists()) {
                    String fileName = file.getName();
                    // Create appropriate thumb address
                    String newThumbAddress = controller.getProjectThumbsFolderDirectory();
                    try {
                        // The thumbnail takes the photo's name up to its last dot plus ".jpg"; for
                        // example, "a.b.png" gives "a.b.jpg" in the thumbs folder.
                        newThumbAddress = newThumbAddress + fileName.substring(0, fileName.lastIndexOf('.')) + ".jpg";

                        BufferedImage image;
                        if (FileUtil.isImage(file)) {
                            //Save a jpeg thumbnail of at most 100x100
                            image = FileUtil.getImage(file, null);
                            if (image != null) {
                                BufferedImage thumbnail = null;
                                // Images up to 100 by 100 are written unchanged. Larger ones are
                                // scaled to fit 100 on their longer side; for example, 400x200
                                // becomes about 100x50.
                                if(image.getHeight() <= 100 && image.getWidth() <= 100) {
                                    thumbnail = image;
                                } else {
                                    thumbnail = Scalr.resize(image, Scalr.Method.QUALITY, ((image.getHeight()) > image.getWidth()) ? Scalr.Mode.FIT_TO_HEIGHT : Scalr.Mode.FIT_TO_WIDTH, 100, 100, Scalr.OP_ANTIALIAS);
                                }
                                ImageIO.write(thumbnail, "jpg", new File(newThumbAddress));
                                thumbnail.flush();
                                thumbnail = null;
                            } else {
                                logger.log(Level.WARNING, "Cannot get this media image. Address:" + localAddress);
                            }
                        } else {
                            logger.log(Level.WARNING, "This media is not an image. Address:" + localAddress);
                        }
                        // Status 0 is stored after a download even when the file is not an image
                        // or cannot be read. It is not stored when writing the thumbnail throws an
                        // IOException.
                        media.setStatus((short)0);
                        synchronized(Config.db.activityLock) {
                            boolean b = Config.db.getConnection().getAutoCommit();
                            try {
                                Config.db.getConnection().setAutoCommit(false);
                                mediaDao.editRecord(media, false);
                                Config.db.getConnection().commit();
                            } catch (SQLException ex) {
                                try {
                                    Config.db.getConnection().rollback();
                                } catch (SQLException e) {}
                                // On a failed save the in-memory status goes back to 1, error is
                                // set, and the exception ends the round.
                                media.setStatus((short)1);
                                logger.log(Level.SEVERE, "Media download status update failed.");
                                error = true;
                                throw ex;
                            } finally {
                                try {
                                    Config.db.getConnection().setAutoCommit(b);
                                } catch (SQLException x) {
                                   throw x;
                                }
                            }
                        }
                    } catch (IOException ex) {
                        logger.log(Level.WARNING, "failed to create a thumb image for " + localAddress, ex);
                    }
                } else {
                    logger.log(Level.WARNING, "The media file wasn't downloaded properly." + localAddress);
                }
            } else {
                logger.log(Level.WARNING, "Media download failed." + localAddress);
            }
        } else {
            // Non-image files and files already on disk are marked done without a download.
            media.setStatus((short)0);
            synchronized(Config.db.activityLock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.editRecord(media, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    media.setStatus((short)1);
                    logger.log(Level.SEVERE, "Media download status update failed.");
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                       throw x;
                    }
                }
            }
            logger.log(Level.WARNING, "The media file cannot be downloaded or already exists. Address:" + localAddress);
        }

    }
    
    /**
     * Applies one remote note, translating each of its eight optional link guids (individual,
     * fact, family, source, repository, citation, address, media) to a local id. Any given guid
     * without a local row skips the note for now. Link ids whose guid is empty keep the values
     * received.
     */
    private void syncRemoteNote(Note note) throws SQLException {
        if (note == null) {
            logger.log(Level.WARNING, "Note does not exist");
            return;
        }
        NoteDao noteDao =NoteDao.getInstance();
        // Notes are matched by guid and written under Config.db.activityLock.
        Note tempNote = noteDao.getRecordByGuid(note.getGuid());
        if (tempNote != null && note.getDeleted() != null) {//delete note record
            tempNote.setDeleted(note.getDeleted());
            tempNote.setUpdateSequenceNumber(note.getUpdateSequenceNumber());
            synchronized(Config.db.activityLock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    noteDao.deleteRecord(tempNote.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to delete this note. id:" + tempNote.getId() + " guid:" + note.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
            return;
        }
        
        if (note.getDeleted() != null) {
            logger.log(Level.WARNING, "this note is already deleted");
            return;
        }
        //check links   
        String indiGuid = note.getIndiGuid();
        if (!indiGuid.isEmpty()) {
            IndividualDao individualDao =IndividualDao.getInstance();
            Individual individual = individualDao.getRecordByGuid(indiGuid);
            if (individual == null) {
                logger.log(Level.WARNING, "Individual does not exist");
                return;
            }
            note.setIndiId(individual.getId());
        }

        String factGuid = note.getFactGuid();
        if (!factGuid.isEmpty()) {
            FactDao factDao =FactDao.getInstance();
            Fact fact = factDao.getRecordByGuid(factGuid);
            if (fact == null) {
                logger.log(Level.WARNING, "Fact does not exist");
                return;
            }
            note.setFactId(fact.getId());
        }

        String familyGuid = note.getFamilyGuid();
        if (!familyGuid.isEmpty()) {
            FamilyDao familyDao =FamilyDao.getInstance();
            Family family = familyDao.getRecordByGuid(familyGuid);
            if (family == null) {
                logger.log(Level.WARNING, "Family does not exist");
                return;
            }
            note.setFamilyId(family.getId());
        }

        String sourceGuid = note.getSourceGuid();
        if (!sourceGuid.isEmpty()) {
            SourceDao sourceDao =SourceDao.getInstance();
            Source source = sourceDao.getRecordByGuid(sourceGuid);
            if (source == null) {
                logger.log(Level.WARNING, "Source does not exist");
                return;
            }
            note.setSourceId(source.getId());
        }

        String repositoryGuid = note.getRepositoryGuid();
        if (!repositoryGuid.isEmpty()) {
            RepositoryDao repositoryDao =RepositoryDao.getInstance();
            Repository repository = repositoryDao.getRecordByGuid(repositoryGuid);
            if (repository == null) {
                logger.log(Level.WARNING, "Repository does not exist");
                return;
            }
            note.setRepositoryId(repository.getId());
        }

        String citationGuid = note.getCitationGuid();
        if (!citationGuid.isEmpty()) {
            CitationDao citationDao =CitationDao.getInstance();
            Citation citation = citationDao.getRecordByGuid(citationGuid);
            if (citation == null) {
                logger.log(Level.WARNING, "Citation does not exist");
                return;
            }
            note.setCitationId(citation.getId());
        }

        String addressGuid = note.getAddressGuid();
        if (!addressGuid.isEmpty()) {
            AddressDao addressDao = AddressDao.getInstance();
            Address address = addressDao.getRecordByGuid(addressGuid);
            if (address == null) {
                logger.log(Level.WARNING, "Address does not exist");
                return;
            }
            note.setAddressId(address.getId());
        }   

        String mediaGuid = note.getMediaGuid();
        if (!mediaGuid.isEmpty()) {
            MediaDao mediaDao =MediaDao.getInstance();
            Media media = mediaDao.getRecordByGuid(mediaGuid);
            if (media == null) {
                logger.log(Level.WARNING, "Media does not exist");
                return;
            }
            note.setMediaId(media.getId());
        }
        //Finally link with the tree
        if (tempNote == null) {//new            
            // A failed create sets error but returns normally.
            synchronized(Config.db.activityLock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    noteDao.saveRecord(note, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to create this note. guid:" + note.getGuid(), ex);
                    error = true;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        } else {
            // Conflict choice 1 keeps the local note and skips this remote edit.
            if (conflicts.containsKey(note.getGuid())) {//conflict
                Conflict conflict = conflicts.get(note.getGuid());
                int choice = conflict.getChoice();
                logger.log(Level.WARNING, "this note has conflict. guid:" + note.getGuid() + " choice:" + choice);
                if(choice == 1)
                    return;
            }
            //to be sure we skip if the updated version was sent already
            if (tempNote.getUpdateSequenceNumber() == note.getUpdateSequenceNumber()) { // The same version was updated before
                logger.log(Level.WARNING, "this note is already updated. USN:" + note.getUpdateSequenceNumber());
                return;
            }
            
            int rowId = tempNote.getId(); // we should use this it instead of the one sent in params
            note.setId(rowId);           
            synchronized(Config.db.activityLock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    noteDao.editRecord(note, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch(SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to edit this note. id:" + note.getId() + " guid:" + note.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        }
    }
    
    /**
     * Applies one remote submitter. The address id is reset to 0 unless its guid resolves locally,
     * and a named address that is not local yet skips the submitter.
     */
    private void syncRemoteSubmitter(Submitter submitter) throws SQLException {
        if (submitter == null) {
            logger.log(Level.WARNING, "Submitter does not exist");
            return;
        }
        SubmitterDao submitterDao = SubmitterDao.getInstance();
        Submitter tempSubmitter = submitterDao.getRecordByGuid(submitter.getGuid());
        
        if (tempSubmitter != null && submitter.getDeleted() != null) {
            // remote is delete
            tempSubmitter.setDeleted(submitter.getDeleted());
            tempSubmitter.setUpdateSequenceNumber(submitter.getUpdateSequenceNumber());
            // shared database lock
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    submitterDao.deleteRecord(tempSubmitter.getId(), false);  
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException x) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this submitter. id:" + tempSubmitter.getId() + " guid:" + submitter.getGuid(), ex);
                    error = true;
                    throw ex;
                }finally{
                    try{
                        Config.db.getConnection().setAutoCommit(b);
                    }catch(SQLException x){
                        throw x;
                    }
                }
            }
            return;
        }
        
        if (submitter.getDeleted() != null) {
            logger.log(Level.WARNING, "this submitter is already deleted");
            return;
        }
        
        String addressGuid = submitter.getAddressGuid();
        submitter.setAddressId(0);
        if (!addressGuid.isEmpty()) {
            // an address exists
            AddressDao addressDao = AddressDao.getInstance();
            Address address = addressDao.getRecordByGuid(addressGuid);
            if (address == null) {
                logger.log(Level.WARNING, "Address does not exist");
                return;
            }
            submitter.setAddressId(address.getId());
        }
        
        if (tempSubmitter == null) {
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    submitterDao.saveRecord(submitter, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException x) {
                    }
                    logger.log(Level.SEVERE, "Failed to create this submitter. guid:" + submitter.getGuid(), ex);
                    // A failed create sets error but returns normally.
                    error = true;
                }finally{
                    try{
                        Config.db.getConnection().setAutoCommit(b);
                    }catch(SQLException x){
                        throw x;
                    }
                }
            }
            return;
        }
        
        // Conflict choice 1 keeps the local submitter.
        if (conflicts.containsKey(submitter.getGuid())) {
            Conflict conflict = conflicts.get(submitter.getGuid());
            int choice = conflict.getChoice();

            logger.log(Level.WARNING, "this submitter has conflict. guid:" + submitter.getGuid() + " choice:" + choice);
            if (choice == 1) {
                // skip the remote update
                return;
            }
        }
        
        // An equal USN means this version is already stored.
        if (tempSubmitter.getUpdateSequenceNumber() == submitter.getUpdateSequenceNumber()) {
            logger.log(Level.WARNING, "this submitter is already updated. USN:" + submitter.getUpdateSequenceNumber());
            return;
        }
        
        int rowId = tempSubmitter.getId();
        submitter.setId(rowId);
        
        synchronized ("") {
            boolean b = Config.db.getConnection().getAutoCommit();
            try {
                Config.db.getConnection().setAutoCommit(false);
                submitterDao.editRecord(submitter, false);
                Config.db.getConnection().commit();
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException x) {
                }
                logger.log(Level.SEVERE, "Failed to edit this submitter. id:" + submitter.getId() + " guid:" + submitter.getGuid(), ex);
                error = true;
                throw ex;
            }finally{
                try{
                Config.db.getConnection().setAutoCommit(b);
                }catch(SQLException x){
                    throw x;
                }
            }
            
       }
        
    }

    /**
     * Counts local change-log rows by action. A DELETE with a guid is a delete and an INSERT is a
     * create; everything else counts as an update, including a DELETE without a guid. For example,
     * rows INSERT, UPDATE, DELETE(""), DELETE("g") give 1 created, 2 updated and 1 deleted. The
     * loop stops early if keepRunning clears or error is set.
     */
    private SyncStatistics getLocalSyncStatistics(List<SyncData> syncData){
        SyncStatistics syncStatistics = new SyncStatistics();
        int deleted = 0;
        int updated = 0;
        int created = 0;
        if(syncData != null){
            for (int i = 0; (i < syncData.size() && keepRunning && !error); i++) {
                SyncData data = syncData.get(i);
                String tableName = data.getTableName();
                String action = data.getAction();
                int rowId = data.getRowId();
                String guid = data.getGuid();
                if ("DELETE".equals(action) && !guid.isEmpty()) {
                    // Delete
                    ++deleted; 
                } else if ("INSERT".equals(action)) {
                    // It's a new insert
                    ++created;
                } else {
                    // Everything else must be update
                    ++updated;
                }
            
            }
            
        }
        syncStatistics.setName("Local");
        syncStatistics.setCreated(created);
        syncStatistics.setDeleted(deleted);
        syncStatistics.setUpdated(updated);
        return syncStatistics;
    }
    
    
    /**
     * Uploads local change-log rows in batches. Each row becomes a request map. A batch is sent
     * when full, before a row whose linked record still lacks a server guid, or at the last row.
     * Each server result then updates the local record's guid and USN, moves the stored USN
     * forward and deletes the row's log entry. Rows whose map is null are removed once a result
     * releases them.
     */
    private void syncLocalToRemote(List<SyncData> syncData) throws SQLException {

        long start = System.currentTimeMillis();
        
        int size = syncData.size();
        
        //create request object
        SyncRequest request = null;
        
        List<Map<String, String>> items = null;
        // request and items exist only when there are rows; with none the loop below never runs.
        if(size > 0){
            request = new SyncRequest();
            request.setClient(clientToken);
            request.setVersion("1.3.12");
            items = new ArrayList<Map<String, String>>();
        }
        // emptyRequests holds the log ids of rows whose builder returned null, waiting to be
        // deleted once a result passes them. syncDataDictionary maps log id to row so that results
        // can be matched back.
        List<Integer> emptyRequests = new ArrayList<Integer>();
        Map<Integer, SyncData> syncDataDictionary = new HashMap<Integer, SyncData>();
        
        firePropertyChange("started", false, true);
        
        setProgress(0);
        
        // Stops on error or when keepRunning is cleared; rows not reached stay in the log.
        for(int i = 0; (i < size && keepRunning && !error); i++) {
            SyncData data = syncData.get(i);

             logger.log(Level.INFO, "Sync local data. table:" +data.getTableName()+ " action:"+data.getAction()+" id:" +data.getId()+" guid:"+data.getGuid());
             
             // The builder returns null for a row that will never be sent, an empty map when a
             // linked record has no server guid yet, or a filled map to send.
             Map<String, String> item = buildRequest(data);
            
             // set usn manually
            if (item == null) {
                // A null map means nothing will be sent for this row; its log id waits in
                // emptyRequests until a server result passes it.
                emptyRequests.add(data.getId());               
            } else if (item.size() > 0) {
                // The usn key carries the log row id, not a sequence number. Each result's usn is
                // looked up in syncDataDictionary to find its row.
                item.put("usn", Integer.toString(data.getId()));
                item.put("id", Integer.toString(data.getRowId()));
                items.add(item);

                syncDataDictionary.put(data.getId(), data);
            } else if (items.size() == 0 && item.size() == 0) {
                // nothing to send and nothing pending: drop the sync record
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        
                        // With no batch pending, a row that produced an empty map is deleted from
                        // the log at once and not retried this round.
                        boolean isDeleted = SyncDao.getInstance().deleteRecord(data.getId());
                        if (!isDeleted) {
                            error = true;

                             logger.log(Level.SEVERE, data.getId() + ": could not be deleted.");
                            break;
                        }
                        
                        Config.db.getConnection().commit();
                        // continue skips the send check and the index step-back below, so the loop
                        // moves on to the next row.
                        continue;
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException x) {
                            throw x;
                        }
                        logger.log(Level.SEVERE, "empty request could not be deleted.", ex);
                        error = true;
                        throw ex;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(b);
                        } catch (SQLException x) {
                            throw x;
                        }
                    }
                }
            }
            // A batch is sent when it holds uploadChunkSize items, when this row produced an empty
            // map (so earlier items reach the server first), or at the last row. For example, with
            // 3 items pending and an empty map for row 4, the 3 are sent and row 4 is built again.
            if ((items.size() == SyncTask.uploadChunkSize || (item != null && item.size() == 0) || i == (size - 1))) {

                // previous carries the USN this client has reached; it moves forward as results
                // arrive.
                request.setPrevious(updateSequenceNumber);
                request.setRequests(items); 
                // Send request to server
                SyncRequestResult result = sendRequest(request);

                // A failed or refused send stops the upload. This batch's rows stay in the log and
                // go again next round; a status above 1 also stores the server message.
                if (result == null || result.getStatus() == 0) {
                    logger.log(Level.SEVERE, "send request failed.");
                    error = true;
                    break;
                } else if (result.getStatus() > 1) {

                    serverError = result.getMsg();
                    //Sync failed
                    error = true;
                    break;

                }
                // Results are matched back through their usn field, which is the log id sent with
                // each item.
                for (SyncResult syncResult : result.getResults()) {
                    // Delete sync Data
                    
                    int usn = syncResult.getUsn();
                                    
                    SyncData resultData = syncDataDictionary.containsKey(usn) ? syncDataDictionary.get(usn) : null;
                    // Results for ids that are not in this batch are ignored.
                    if (resultData == null) {
                        continue;
                    }
                    
                    // A failed item stops processing the remaining results of this batch. Their
                    // log rows stay, and error then ends the outer loop.
                    if (syncResult == null || syncResult.getStatus() == 0) {
                        logger.log(Level.SEVERE, "sub request failed with error:" + (syncResult != null ? syncResult.getMsg() : ""));
                        error = true;
                        break;
                    } else if (syncResult.getStatus() > 1) {
                        serverError = syncResult.getMsg();
                        //Sync failed
                        error = true;
                        break;
                    }
                    
                    synchronized("") {
                        boolean b = Config.db.getConnection().getAutoCommit();
                        try {
                            Config.db.getConnection().setAutoCommit(false);
                            // Held null-row ids at or below this result's log id are deleted now.
                            // For example, with held ids 4 and 9 and a result for 7, id 4 is
                            // deleted and 9 is kept.
                            Iterator<Integer> iterator = emptyRequests.iterator();
                            while (iterator.hasNext()) {
                                Integer emptyRequest = iterator.next();
                                if (usn < emptyRequest){
                                    continue;
                                }
                                boolean isDeleted = SyncDao.getInstance().deleteRecord(emptyRequest);
                                if (!isDeleted) {
                                    error = true;

                                     logger.log(Level.SEVERE, emptyRequest + ": could not be deleted.");
                                    break;
                                }
                                iterator.remove();
                            }
                            Config.db.getConnection().commit();
                        } catch (SQLException ex) {
                            try {
                                Config.db.getConnection().rollback();
                            } catch (SQLException x) {
                            }
                            logger.log(Level.SEVERE, "empty request could not be deleted.", ex);
                            error = true;
                            throw ex;
                        } finally {
                            try {
                                Config.db.getConnection().setAutoCommit(b);
                            } catch (SQLException x) {
                                throw x;
                            }
                        }
                    } 
                    
                    
                    // Writes the server guid and USN onto the local record and clears its sync
                    // flag.
                    handleResult(resultData, syncResult);
                    
                    // update remote update sequence number
                    if (!error && syncResult.getUpdateSequenceNumber() > 0) {

                        // The stored USN follows each confirmed result, so the next batch's
                        // previous value reflects what has already been applied.
                        boolean isEdited = updateSequenceData(syncResult.getCurrentTime(), syncResult.getUpdateSequenceNumber());
                        if (isEdited) {
                            updateSequenceNumber = syncResult.getUpdateSequenceNumber();
                        }
                    }

                     synchronized("") {
                        boolean b = Config.db.getConnection().getAutoCommit();
                        try {
                            Config.db.getConnection().setAutoCommit(false);
                            
                            // The processed row's log entry is removed using the usn that the
                            // server echoed back.
                            boolean isDeleted = SyncDao.getInstance().deleteRecord(usn);
                            if (!isDeleted) {
                                error = true;

                                 logger.log(Level.SEVERE, data.getId() + ": could not be deleted.");
                            }
                            Config.db.getConnection().commit();
                        } catch (SQLException ex) {
                            try {
                                Config.db.getConnection().rollback();
                            } catch (SQLException x) {
                            }
                            logger.log(Level.SEVERE, data.getId() + " could not be deleted.", ex);
                            error = true;
                            throw ex;
                        } finally {
                            try {
                                Config.db.getConnection().setAutoCommit(b);
                            } catch (SQLException x) {
                                throw x;
                            }
                        }
                    }
                    
                }
                
                // When the batch carried no items or got no results back, all held null-row ids
                // are deleted, since no result will come to release them.
                if(items.isEmpty() || result.getResults().isEmpty()){
                    synchronized("") {
                        boolean b = Config.db.getConnection().getAutoCommit();
                        try {
                            Config.db.getConnection().setAutoCommit(false);
                            for (Integer emptyRequest : emptyRequests) {
                                
                                boolean isDeleted = SyncDao.getInstance().deleteRecord(emptyRequest);
                                if (!isDeleted) {
                                    error = true;

                                     logger.log(Level.SEVERE, emptyRequest + ": could not be deleted.");
                                    break;
                                }                                
                            }
                            Config.db.getConnection().commit();
                        } catch (SQLException ex) {
                            try {
                                Config.db.getConnection().rollback();
                            } catch (SQLException x) {
                            }
                            logger.log(Level.SEVERE, "empty request could not be deleted.", ex);
                            error = true;
                            throw ex;
                        } finally {
                            try {
                                Config.db.getConnection().setAutoCommit(b);
                            } catch (SQLException x) {
                                throw x;
                            }
                        }
                    }
                    
                }
                // Batch state is reset for the next batch; request keeps its client token and
                // version.
                syncDataDictionary.clear();
                items.clear();
                emptyRequests.clear();
                request.setRequests(null);
                request.setPrevious(updateSequenceNumber);
                
            }
            
            // Progress uses the row index; for example, index 50 of 200 rows shows 25 percent.
            if(i > 0 && i <= size){
                setProgress((int)(((double)i / size) * 100.0));
            }
            
            // Stepping back makes the loop rebuild the same row against the now-empty batch. If
            // its map is still empty, the delete branch above removes it.
            if(item != null && item.size() <= 0){
                // the pending batch was sent first, so handle this entry again
                i--;
            }
        }
       
        
        if(items != null){
            items.clear();
            items = null;
        }
        
        if(request != null){
            request.setRequests(null);  
            request = null;
        }
        
        syncDataDictionary.clear();
        syncDataDictionary = null;
        
        // Elapsed time is logged in milliseconds and seconds.
        long elapsedTimeMillis = System.currentTimeMillis()-start;
        float elapsedTimeSec = elapsedTimeMillis/1000F;
         logger.log(Level.INFO, "Local to Server Time spent:" +elapsedTimeMillis+" miniseconds or "+elapsedTimeSec+"seconds");
       
    }

    /**
     * Sends the log row to the builder for its table name. An unknown table gives null, so the row
     * is treated like any other null row and deleted once released.
     */
    private Map<String, String> buildRequest(SyncData data) throws SQLException{
        String tableName = data.getTableName();
        Map<String, String> item = null;
        
        if ("ADDRESS".equals(tableName)) {
            item = buildAddressRequest(data);
        } else if ("CHILD".equals(tableName)) {
            item = buildChildRequest(data);
        } else if ("CITATION".equals(tableName)) {
            item = buildCitationRequest(data);
        } else if ("FACT".equals(tableName)) {
            item = buildFactRequest(data);
        } else if ("FACT_TYPE".equals(tableName)) {
            item = buildFactTypeRequest(data);
        } else if ("FAMILY".equals(tableName)) {
            item = buildFamilyRequest(data);
        } else if ("INDIVIDUAL".equals(tableName)) {
            item = buildIndividualRequest(data);
        } else if ("ALT_NAME".equals(tableName)) {
            item = buildIndividualNameRequest(data);
        } else if ("MEDIA".equals(tableName)) {
            item = buildMediaRequest(data);
        } else if ("MEDIA_LINK".equals(tableName)) {
            item = buildMediaLinkRequest(data);
        } else if ("NOTE".equals(tableName)) {
            item = buildNoteRequest(data);
        } else if ("REPOSITORY".equals(tableName)) {
            item = buildRepositoryRequest(data);
        } else if ("REPOSITORY_LINK".equals(tableName)) {
            item = buildRepositoryLinkRequest(data);
        } else if ("SOURCE".equals(tableName)) {
            item = buildSourceRequest(data);
        } else if ("SUBMITTER".equals(tableName)) {
            item = buildSubmitterRequest(data);
        } 
        
        return item;
    }

    /**
     * Copies a server result onto the local row that the log entry names. The sync flag is
     * cleared, the guid and USN are set, and the row is saved in one transaction. A missing local
     * row is skipped; a save that reports no change sets error.
     */
    private void handleResult(SyncData data, SyncResult syncResult) throws SQLException {
        boolean edited = false;
        String tableName = data.getTableName();
        String action = data.getAction();

        // A deleted record has no local row to update.
        if ("DELETE".equals(action)) {
            return;
        }

        // only one local update of a server result runs at a time
        synchronized ("") {
            // Auto-commit is switched off only after the row is found, so a missing row returns
            // without opening a transaction; finally still restores the saved mode.
            boolean autoCommit = Config.db.getConnection().getAutoCommit();
            try {
                if ("ADDRESS".equals(tableName)) {
                    Address address = AddressDao.getInstance().getRecordById(data.getRowId());

                    if (address == null) {
                        logger.log(Level.WARNING, "Address doesn't exist any more and could have been removed.");
                        // The early return leaves before the edited check at the end, so a
                        // vanished row does not set error.
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (address){
                        address.setSyncRequired((short) 0);
                        address.setGuid(syncResult.getGuid());
                        address.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = AddressDao.getInstance().editRecord(address, false);
                    }

                } else if ("CHILD".equals(tableName)) {
                    Child child = ChildDao.getInstance().getRecordById(data.getRowId());

                    if (child == null) {
                        logger.log(Level.WARNING, "child doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (child){
                        child.setSyncRequired((short) 0);
                        child.setGuid(syncResult.getGuid());
                        child.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = ChildDao.getInstance().editRecord(child, false);
                    }

                } else if ("CITATION".equals(tableName)) {
                    Citation citation = CitationDao.getInstance().getRecordById(data.getRowId());

                    if (citation == null) {
                        logger.log(Level.WARNING, "Citation doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (citation) {
                        citation.setSyncRequired((short) 0);
                        citation.setGuid(syncResult.getGuid());
                        citation.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = CitationDao.getInstance().editRecord(citation, false);
                    }

                } else if ("FACT".equals(tableName)) {
                    Fact fact = FactDao.getInstance().getRecordById(data.getRowId());

                    if (fact == null) {
                        logger.log(Level.WARNING, "Fact doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (fact) {
                        fact.setSyncRequired((short) 0);
                        fact.setGuid(syncResult.getGuid());
                        fact.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = FactDao.getInstance().editRecordWithoutParsingDate(fact);
                    }

                } else if ("FACT_TYPE".equals(tableName)) {
                    FactType factType = FactTypeDao.getInstance().getRecordById(data.getRowId());

                    if (factType == null) {
                        logger.log(Level.WARNING, "Fact type doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (factType) {
                        factType.setSyncRequired((short) 0);
                        factType.setGuid(syncResult.getGuid());
                        factType.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = FactTypeDao.getInstance().editRecord(factType, false);
                    }

                } else if ("FAMILY".equals(tableName)) {
                    Family family = FamilyDao.getInstance().getRecordById(data.getRowId());

                    if (family == null) {
                        logger.log(Level.WARNING, "Family doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (family){
                        family.setSyncRequired((short) 0);
                        family.setGuid(syncResult.getGuid());
                        family.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = FamilyDao.getInstance().editRecord(family, false);
                    }

                } else if ("INDIVIDUAL".equals(tableName)) {
                    Individual individual = IndividualDao.getInstance().getRecordById(data.getRowId());

                    if (individual == null) {
                        logger.log(Level.WARNING, "Individual doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (individual){
                        individual.setSyncRequired((short) 0);
                        individual.setGuid(syncResult.getGuid());
                        individual.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = IndividualDao.getInstance().editRecord(individual, false);
                    }

                } else if ("ALT_NAME".equals(tableName)) {
                    IndividualName individualName = IndividualDao.getInstance().getAltNameRecordById(data.getRowId());

                    if (individualName == null) {
                        logger.log(Level.WARNING, "Individual name doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (individualName){
                        individualName.setSyncRequired((short) 0);
                        individualName.setGuid(syncResult.getGuid());
                        individualName.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = IndividualDao.getInstance().editAltNameRecord(individualName, false);
                    }

                } else if ("MEDIA".equals(tableName)) {
                    Media media = MediaDao.getInstance().getRecordById(data.getRowId());

                    if (media == null) {
                        logger.log(Level.WARNING, "Media doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (media) {
                        media.setSyncRequired((short) 0);
                        media.setGuid(syncResult.getGuid());
                        // Media that the server asks to receive gets status 2, which syncResource
                        // later uploads through sendLocalMediaResource; otherwise the status is 0.
                        if (syncResult.getUploadRequired() == 1)
                            media.setStatus((short) 2);
                        else media.setStatus((short) 0);
                        media.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = MediaDao.getInstance().editRecordWithoutParsingDate(media);
                    }

                } else if ("MEDIA_LINK".equals(tableName)) {
                    Media media = MediaDao.getInstance().getLinkRecordById(data.getRowId());

                    if (media == null) {
                        logger.log(Level.WARNING, "Media link doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (media){
                        media.setSyncRequired((short) 0);
                        media.setGuid(syncResult.getGuid());
                        media.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = MediaDao.getInstance().editLinkRecord(media, false);
                    }

                } else if ("NOTE".equals(tableName)) {
                    Note note = NoteDao.getInstance().getRecordById(data.getRowId());

                    if (note == null) {
                        logger.log(Level.WARNING, "Note doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (note) {
                        note.setSyncRequired((short) 0);
                        note.setGuid(syncResult.getGuid());
                        note.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = NoteDao.getInstance().editRecord(note, false);
                    }

                } else if ("REPOSITORY".equals(tableName)) {
                    Repository repository = RepositoryDao.getInstance().getRecordById(data.getRowId());

                    if (repository == null) {
                        logger.log(Level.WARNING, "Repository doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (repository){
                        repository.setSyncRequired((short) 0);
                        repository.setGuid(syncResult.getGuid());
                        repository.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = RepositoryDao.getInstance().editRecord(repository, false);
                    }

                } else if ("REPOSITORY_LINK".equals(tableName)) {
                    RepositoryLink repositoryLink = RepositoryDao.getInstance().getLinkRecordById(data.getRowId());

                    if (repositoryLink == null) {
                        logger.log(Level.WARNING, "Repository link doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (repositoryLink) {
                        repositoryLink.setSyncRequired((short) 0);
                        repositoryLink.setGuid(syncResult.getGuid());
                        repositoryLink.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = RepositoryDao.getInstance().editLinkRecord(repositoryLink, false);
                    }

                } else if ("SOURCE".equals(tableName)) {
                    Source source = SourceDao.getInstance().getRecordById(data.getRowId());

                    if (source == null) {
                        logger.log(Level.WARNING, "Source doesn't exist any more and could have been removed.");
                        return ;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (source) {
                        source.setSyncRequired((short) 0);
                        source.setGuid(syncResult.getGuid());
                        source.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = SourceDao.getInstance().editRecord(source, false);
                    }

                } else if ("SUBMITTER".equals(tableName)) {
                    Submitter submitter = SubmitterDao.getInstance().getRecordById(data.getRowId());

                    if (submitter == null) {
                        logger.log(Level.WARNING, "Submitter doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (submitter) {
                        submitter.setSyncRequired((short) 0);
                        submitter.setGuid(syncResult.getGuid());
                        submitter.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = SubmitterDao.getInstance().editRecord(submitter, false);
                    }
                }

                Config.db.getConnection().commit();
            } catch (SQLException e) {
                try {
                    // A database error rolls back, ignoring any rollback error, sets error and
                    // rethrows so that the round ends.
                    Config.db.getConnection().rollback();
                } catch (SQLException e2) {
                }
                error = true;
                logger.log(Level.SEVERE, "local update for server return failed.");
                throw e;
            } finally {
                // Restores the auto-commit mode read before the update, even after a failure.
                Config.db.getConnection().setAutoCommit(autoCommit);
            }
        }

        // A save that reports no change also counts as a failure. error then stops later batches
        // and the USN update for this result.
        if (!edited) {
            error = true;
            logger.log(Level.SEVERE, "local update for server return failed.");
        }
    }

    /**
     * Serialises the whole request with Gson, posts it as JSON and parses the reply. Any exception
     * or an empty reply gives null, which the caller treats as a failed send.
     */
    private SyncRequestResult sendRequest(SyncRequest request) {
        Gson gson = new Gson();
        SyncRequestResult result = null;

        try {
            String responseString = NetworkUtils
                    .sendJsonRequest(
                            gson.toJson(request),
                            null,
                            true
                    );
            if (!responseString.isEmpty()) {
                result = gson.fromJson(responseString, SyncRequestResult.class);
            }
            responseString = null;
        } catch (Exception e) {
            logger.log(Level.WARNING, "failed to send out request ", e);
        }

        return result;
    }

    /**
     * Turns an ADDRESS log row into a request map. A delete needs only the guid stored in the log.
     * A create or update loads the row and needs any linked individual to have a server guid
     * already. Null drops the row and an empty map makes it wait.
     */
    private Map<String, String> buildAddressRequest(SyncData syncData) throws SQLException {

        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String syncGuid = syncData.getGuid();

        // A delete without a guid has nothing to remove on the server, so null lets the log row be
        // dropped.
        if ("DELETE".equals(action)) {
            if (syncGuid.isEmpty()) {
                logger.log(Level.WARNING, "Address guid hasn't been set. Only exists in local.");
                return null;
            }

            request.put("target", "address");
            request.put("action", "delete");
            request.put("guid", syncGuid);

        } else {
            AddressDao addressDao = AddressDao.getInstance();
            Address address = addressDao.getRecordById(syncData.getRowId());

            if (address == null) {
                logger.log(Level.WARNING, "Address doesn't exist any more and could have been removed.");
                return null;
            }

            int indiId = address.getIndiId();
            if (indiId != 0) {

                IndividualDao individualDao = IndividualDao.getInstance();
                Individual individual = individualDao.getRecordById(indiId);

                if (individual == null) {
                    logger.log(Level.WARNING, "Individual doesn't exist.");
                    return null;
                }

                String indiGuid = individual.getGuid();
                if (indiGuid.isEmpty()) {
                    // An individual without a server guid yet gives an empty map. The caller then
                    // sends the pending batch and tries this row again.
                    return request;
                } else {
                    address.setIndiGuid(indiGuid);
                }
            } else {
                address.setIndiGuid("");
            }

            // A create whose log row already has a guid is dropped.
            if ("INSERT".equals(action)) {
                if (!syncGuid.isEmpty()) {
                    logger.log(Level.SEVERE, "Address guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "address");
                request.put("action", "create");
                request.put("streetAddress", address.getStreetAddress());
                request.put("city", address.getCity());
                request.put("province", address.getProvince());
                request.put("postcode", address.getPostcode());
                request.put("country", address.getCountry());
                request.put("phone", address.getPhone());
                request.put("fax", address.getFax());
                request.put("email", address.getEmail());
                request.put("website", address.getWebsite());
                request.put("indiGuid", address.getIndiGuid());

            } else {
                // update
                if (address.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Address guid should have been set for update");
                    return null;
                }

                // Conflict choice 0 means the remote version was applied, so the local update is
                // dropped with its log row; choice 1 sends it.
                if (conflicts.containsKey(address.getGuid())) {

                    Conflict conflict = conflicts.get(address.getGuid());
                    // a choice of 0 skips this record
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this address has conflict. guid:"
                            + address.getGuid() + " choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }

                request.put("target", "address");
                request.put("action", "update");
                request.put("guid", address.getGuid());
                request.put("streetAddress", address.getStreetAddress());
                request.put("city", address.getCity());
                request.put("province", address.getProvince());
                request.put("postcode", address.getPostcode());
                request.put("country", address.getCountry());
                request.put("phone", address.getPhone());
                request.put("fax", address.getFax());
                request.put("email", address.getEmail());
                request.put("website", address.getWebsite());
                request.put("indiGuid", address.getIndiGuid());
            }
        }

        return request;
    }

    /**
     * CHILD rows: both the individual and the family must have server guids before a create or
     * update is built; children have no conflict check.
     */
    private Map<String, String> buildChildRequest(SyncData syncData) throws SQLException {

        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String syncGuid = syncData.getGuid();

        if ("DELETE".equals(action)) {
            if (syncGuid.isEmpty()) {
                logger.log(Level.WARNING, "Child guid hasn't been set. Only exists in local.");
                return null;
            }

            request.put("target", "child");
            request.put("action", "delete");
            request.put("guid", syncGuid);

        } else {
            ChildDao childDao = ChildDao.getInstance();
            Child child = childDao.getRecordById(syncData.getRowId());

            if (child == null) {
                logger.log(Level.WARNING, "child doesn't exist any more and could have been removed.");
                return null;
            }

            String indiGuid = "";
            String familyGuid = "";
            int indiId = child.getIndiId();
            int familyId = child.getFamilyId();

            if (indiId != 0) {

                IndividualDao individualDao = IndividualDao.getInstance();
                Individual individual = individualDao.getRecordById(indiId);

                if (individual == null) {
                    logger.log(Level.WARNING, "Individual doesn't exist.");
                    return null;
                }

                indiGuid = individual.getGuid();
            }

            if (familyId != 0) {

                FamilyDao familyDao = FamilyDao.getInstance();
                Family family = familyDao.getRecordById(familyId);

                if (family == null) {
                    logger.log(Level.WARNING, "Family doesn't exist.");
                    return null;
                }

                familyGuid = family.getGuid();
            }

            // Either guid missing gives an empty map, including when the id itself is 0, so the
            // row waits or is dropped by the caller.
            if (indiGuid.isEmpty() || familyGuid.isEmpty()) {
                logger.log(Level.WARNING, "child indi and family id need to be set.");
                return request;

            } else {
                child.setIndiGuid(indiGuid);
                child.setFamilyGuid(familyGuid);
            }

            if ("INSERT".equals(action)) {
                if (!syncGuid.isEmpty()) {
                    logger.log(Level.SEVERE, "Child guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "child");
                request.put("action", "create");
                request.put("pedigree", child.getPedigree());
                request.put("familyGuid", child.getFamilyGuid());
                request.put("indiGuid", child.getIndiGuid());

            } else {
                if (child.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Child guid should have been set for update");
                    return null;
                }
                request.put("target", "child");
                request.put("action", "update");
                request.put("guid", child.getGuid());
                request.put("pedigree", child.getPedigree());
                request.put("familyGuid", child.getFamilyGuid());
                request.put("indiGuid", child.getIndiGuid());
            }
        }

        return request;
    }

    /**
     * CITATION rows: the source and the linked row, chosen by citation type i, f, n or fam, are
     * resolved to server guids. A missing row drops the log entry, and a missing guid makes it
     * wait.
     */
    private Map<String, String> buildCitationRequest(SyncData syncData) throws SQLException {

        String linkGuid;
        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String syncGuid = syncData.getGuid();

        if ("DELETE".equals(action)) {
            if (syncGuid.isEmpty()) {
                logger.log(Level.WARNING, "Citation guid hasn't been set");
                return null;
            }
            request.put("target", "citation");
            request.put("action", "delete");
            request.put("guid", syncGuid);

        } else {
            CitationDao citationDao = CitationDao.getInstance();
            Citation citation = citationDao.getRecordById(syncData.getRowId());

            if (citation == null) {
                logger.log(Level.WARNING, "Citation doesn't exist any more and could have been removed.");
                return null;
            }

            int sourceId = citation.getSourceId();
            int linkId = citation.getLinkId();
            String citationType = citation.getCitationType();

            // A source without a guid yet gives an empty map; a citation with no source sends an
            // empty sourceGuid.
            if (sourceId != 0) {
                SourceDao sourceDao = SourceDao.getInstance();
                Source source = sourceDao.getRecordById(sourceId);

                if (source == null) {
                    logger.log(Level.WARNING, "Source doesn't exist.");
                    return null;
                }

                if (source.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Citation source link guid need to be set.");
                    return request;
                } else {
                    citation.setSourceGuid(source.getGuid());
                }
            } else {
                citation.setSourceGuid("");
            }

            if ("i".equals(citationType)) {
                IndividualDao individualDao = IndividualDao.getInstance();
                Individual individual = individualDao.getRecordById(linkId);

                if (individual == null) {
                    logger.log(Level.WARNING, "Individual doesn't exist.");
                    return null;
                }
                linkGuid = individual.getGuid();

            } else if ("f".equals(citationType)) {
                FactDao factDao = FactDao.getInstance();
                Fact fact = factDao.getRecordById(linkId);

                if (fact == null) {
                    logger.log(Level.WARNING, "Fact doesn't exist.");
                    return null;
                }
                linkGuid = fact.getGuid();

            } else if ("n".equals(citationType)) {
                NoteDao noteDao = NoteDao.getInstance();
                Note note = noteDao.getRecordById(linkId);

                if (note == null) {
                    logger.log(Level.WARNING, "Note doesn't exist.");
                    return null;
                }
                linkGuid = note.getGuid();

            } else if ("fam".equals(citationType)) {
                FamilyDao familyDao = FamilyDao.getInstance();
                Family family = familyDao.getRecordById(linkId);

                if (family == null) {
                    logger.log(Level.WARNING, "family doesn't exist.");
                    return null;
                }
                linkGuid = family.getGuid();

            } else {
                logger.log(Level.WARNING, "Not supported citation type. type:" + citationType);
                return null;
            }

            // The linked row exists but has no server guid yet, so the row waits.
            if (linkGuid.isEmpty()) {
                logger.log(Level.WARNING, "Citation link id needs to be set.");
                return request;
            }

            citation.setLinkGuid(linkGuid);

            if ("INSERT".equals(action)) {
                if (!syncGuid.isEmpty()) {
                    logger.log(Level.SEVERE, "Citation guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "citation");
                request.put("action", "create");
                request.put("page", citation.getPage());
                request.put("text", citation.getText());
                request.put("quality", citation.getQuality());
                request.put("citationType", citation.getCitationType());
                request.put("linkGuid", citation.getLinkGuid());
                request.put("sourceGuid", citation.getSourceGuid());

            } else {
                if (citation.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Citation guid should have been set for update");
                    return null;
                }

                // Conflict choice 0 drops the local update because the remote version was applied.
                if (conflicts.containsKey(citation.getGuid())) {

                    Conflict conflict = conflicts.get(citation.getGuid());
                    // a choice of 0 skips this record
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this citation has conflict. guid:"
                            + citation.getGuid() + " choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }

                request.put("target", "citation");
                request.put("action", "update");
                request.put("guid", citation.getGuid());
                request.put("page", citation.getPage());
                request.put("text", citation.getText());
                request.put("quality", citation.getQuality());
                request.put("citationType", citation.getCitationType());
                request.put("linkGuid", citation.getLinkGuid());
                request.put("sourceGuid", citation.getSourceGuid());
            }
        }

        return request;
    }

    /**
     * FACT rows need an individual or a family, each with a server guid when present, and a fact
     * type guid only for custom types.
     */
    private Map<String, String> buildFactRequest(SyncData syncData) throws SQLException {

        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String syncGuid = syncData.getGuid();

        if ("DELETE".equals(action)) {
            if (syncGuid.isEmpty()) {
                logger.log(Level.WARNING, "Fact guid hasn't been set");
                return null;
            }
            request.put("target", "fact");
            request.put("action", "delete");
            request.put("guid", syncGuid);

        } else {
            FactDao factDao = FactDao.getInstance();
            Fact fact = factDao.getRecordById(syncData.getRowId());

            if (fact == null) {
                logger.log(Level.WARNING, "Fact doesn't exist any more and could have been removed.");
                return null;
            }

            int indiId = fact.getIndiId();
            int familyId = fact.getFamilyId();
            int factTypeId = fact.getFactTypeId();

            // A fact with no owner at all is dropped.
            if (indiId == 0 && familyId == 0) {

                logger.log(Level.WARNING, "Fact either individual or family id should be set.");
                return null;
            }

            if (indiId != 0) {
                IndividualDao individualDao = IndividualDao.getInstance();
                Individual individual = individualDao.getRecordById(indiId);

                if (individual == null) {
                    logger.log(Level.WARNING, "Individual doesn't exist.");
                    return null;
                }

                if (individual.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Individual needs to be set.");
                    return request;
                } else {
                    fact.setIndiGuid(individual.getGuid());
                }
            } else {
                fact.setIndiGuid("");
            }

            if (familyId != 0) {

                FamilyDao familyDao = FamilyDao.getInstance();
                Family family = familyDao.getRecordById(familyId);

                if (family == null) {
                    logger.log(Level.WARNING, "Family doesn't exist.");
                    return null;
                }

                if (family.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Family needs to be set.");
                    return request;
                } else {
                    fact.setFamilyGuid(family.getGuid());
                }
            } else {
                fact.setFamilyGuid("");
            }

            // Ids below 42, or facts with no custom type, send an empty factTypeGuid. Otherwise
            // the fact type row must exist: a null guid is also sent as empty, while an empty guid
            // makes the row wait.
            if (factTypeId < 42 || fact.getCustomType() == null || fact.getCustomType().equals("")) {

                fact.setFactTypeGuid("");

            } else {

                FactTypeDao factTypeDao = FactTypeDao.getInstance();
                FactType factType = factTypeDao.getRecordById(factTypeId);

                if (factType == null) {

                    logger.log(Level.WARNING, "Family type doesn't exist.");
                    return null;
                }

                if (factType.getGuid() == null){

                    fact.setFactTypeGuid("");

                } else {
                    if (factType.getGuid().isEmpty()) {

                        logger.log(Level.WARNING, "fact type needs to be set.");
                        return request;
                    } else {
                        fact.setFactTypeGuid(factType.getGuid());
                    }
                }

            }

            if ("INSERT".equals(action)) {
                if (!syncGuid.isEmpty()) {
                    logger.log(Level.SEVERE, "Fact guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "fact");
                request.put("action", "create");
                request.put("indiGuid", fact.getIndiGuid());
                request.put("familyGuid", fact.getFamilyGuid());
                request.put("factTypeId", Integer.toString(fact.getFactTypeId()));
                request.put("factTypeGuid", fact.getFactTypeGuid());
                request.put("customType", fact.getCustomType());
                request.put("stringDate", fact.getStringDate());
                request.put("recognisedDate", Short.toString(fact.getRecognisedDate().shortValue()));
                request.put("place", fact.getPlace());
                request.put("cause", fact.getCause());
                request.put("details", fact.getDetails());

            } else {
                if (fact.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Fact guid should have been set for update");
                    return null;
                }

                // Conflict choice 0 drops the local update.
                if (conflicts.containsKey(fact.getGuid())) {

                    Conflict conflict = conflicts.get(fact.getGuid());
                    // a choice of 0 skips this record
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this fact has conflict. guid:"
                            + fact.getGuid() + " choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }

                request.put("target", "fact");
                request.put("action", "update");
                request.put("guid", fact.getGuid());
                request.put("indiGuid", fact.getIndiGuid());
                request.put("familyGuid", fact.getFamilyGuid());
                request.put("factTypeId", Integer.toString(fact.getFactTypeId()));
                request.put("factTypeGuid", fact.getFactTypeGuid());
                request.put("customType", fact.getCustomType());
                request.put("stringDate", fact.getStringDate());
                request.put("recognisedDate", Short.toString(fact.getRecognisedDate().shortValue()));
                request.put("place", fact.getPlace());
                request.put("cause", fact.getCause());
                request.put("details", fact.getDetails());
            }
        }

        return request;
    }

    /**
     * FACT_TYPE rows carry only their own fields and have no conflict check.
     */
    private Map<String, String> buildFactTypeRequest(SyncData syncData) throws SQLException {

        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String syncGuid = syncData.getGuid();

        if ("DELETE".equals(action)) {
            if (syncGuid.isEmpty()) {
                logger.log(Level.WARNING, "Fact type guid hasn't been set");
                return null;
            }
            request.put("target", "factType");
            request.put("action", "delete");
            request.put("guid", syncGuid);

        } else {

            FactTypeDao factTypeDao = FactTypeDao.getInstance();
            FactType factType = factTypeDao.getRecordById(syncData.getRowId());

            if (factType == null) {
                logger.log(Level.WARNING, "Fact type doesn't exist any more and could have been removed.");
                return null;
            }

            if ("INSERT".equals(action)) {
                if (!syncGuid.isEmpty()) {
                    logger.log(Level.WARNING, "Fact type guid shouldn't have been set for new insert");
                    return null;
                }

                request.put("target", "factType");
                request.put("action", "create");
                request.put("gedcomTag", factType.getGedcomTag());
                request.put("fType", factType.getFtype());
                request.put("sentence", factType.getSentence());

            } else {
                if (factType.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Fact type guid should have been set for update");
                    return null;
                }

                request.put("target", "factType");
                request.put("action", "update");
                request.put("guid", factType.getGuid());
                request.put("gedcomTag", factType.getGedcomTag());
                request.put("ftype", factType.getFtype());
                request.put("sentence", factType.getSentence());
            }
        }

        return request;
    }

    /**
     * FAMILY rows: each spouse row that is set must exist, or the entry is dropped. Its guid is
     * sent when it has one. For example, a create whose spouse 2 has no guid yet is sent with
     * spouse2Guid "", while an update in the same state waits. Families have no conflict check.
     */
    private Map<String, String> buildFamilyRequest(SyncData syncData) throws SQLException {

        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String syncGuid = syncData.getGuid();

        if ("DELETE".equals(action)) {
            if (syncGuid.isEmpty()) {
                logger.log(Level.WARNING, "Family guid hasn't been set");
                return null;
            }

            request.put("target", "family");
            request.put("action", "delete");
            request.put("guid", syncGuid);

        } else {
            FamilyDao familyDao = FamilyDao.getInstance();
            Family family = familyDao.getRecordById(syncData.getRowId());

            if (family == null) {
                logger.log(Level.WARNING, "Family doesn't exist any more and could have been removed.");
                return null;
            }

            IndividualDao individualDao = IndividualDao.getInstance();
            Individual spouse1, spouse2;
            int spouse1Id = family.getSpouse1();
            int spouse2Id = family.getSpouse2();

            family.setSpouse1Guid("");
            if (spouse1Id != 0) {
                // spouse1Guid stays empty if spouse 1 has no guid yet
                spouse1 = individualDao.getRecordById(spouse1Id);

                if (spouse1 == null) {
                    logger.log(Level.WARNING, "Individual spouse1 doesn't exist.");
                    return null;
                }

                if (!spouse1.getGuid().isEmpty()) {
                    family.setSpouse1Guid(spouse1.getGuid());
                }
            }

            family.setSpouse2Guid("");
            if (spouse2Id != 0) {
                // spouse2Guid stays empty if spouse 2 has no guid yet
                spouse2 = individualDao.getRecordById(spouse2Id);

                if (spouse2 == null) {
                    logger.log(Level.WARNING, "Individual spouse2 doesn't exist.");
                    return null;
                }

                if (!spouse2.getGuid().isEmpty()) {
                    family.setSpouse2Guid(spouse2.getGuid());
                }
            }

            // return an empty map: the family is only uploaded once either
            // spouse is set
            if (family.getSpouse1Guid().isEmpty() && family.getSpouse2Guid().isEmpty()) {
                return request;
            }

            // return an empty map if an update lacks either spouse; an insert
            // may have only one, e.g. when one parent is unknown
            if ((family.getSpouse1Guid().isEmpty() || family.getSpouse2Guid().isEmpty()) && !"INSERT".equals(action)) {
                return request;
            }

            if ("INSERT".equals(action)) {
                if (!syncGuid.isEmpty()) {
                    logger.log(Level.WARNING, "Family guid shouldn't have been set for new insert");
                    return null;
                }

                request.put("target", "family");
                request.put("action", "create");
                request.put("spouse1Guid", family.getSpouse1Guid());
                request.put("spouse2Guid", family.getSpouse2Guid());

            } else {
                if (family.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Family guid should have been set for update");
                    return null;
                }

                request.put("target", "family");
                request.put("action", "update");
                request.put("guid", family.getGuid());
                request.put("spouse1Guid", family.getSpouse1Guid());
                request.put("spouse2Guid", family.getSpouse2Guid());
            }
        }
        return request;
    }


    /**
     * INDIVIDUAL rows: the default family must have a server guid first or the row waits. An
     * update under conflict choice 0 is dropped.
     */
    private Map<String, String> buildIndividualRequest(SyncData item) throws SQLException {
        Map<String, String> requestObj = new HashMap<>();
        String action = item.getAction();
        String guid = item.getGuid();

        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Individual guid hasn't been set");
                return null;
            }
            requestObj.put("target", "individual");
            requestObj.put("action", "delete");
            requestObj.put("guid", guid);
        } else {
            Individual individual = IndividualDao.getInstance().getRecordById(item.getRowId());
            if (individual == null) {
                logger.log(Level.WARNING, "Individual doesn't exist any more and could have been removed.");
                return null;
            }
            int defaultFamilyId = individual.getDefaultFamilyId();
            if (defaultFamilyId != 0) {
                Family family = FamilyDao.getInstance().getRecordById(defaultFamilyId);
                if (family == null) {
                    logger.log(Level.WARNING, "Family doesn't exist.");
                    return null;
                }
                // A default family without a guid yet makes the individual wait.
                if (family.getGuid().isEmpty()) {
                    System.out.println("Family guid needs to be set.");
                    return requestObj;
                }
                individual.setDefaultFamilyGuid(family.getGuid());
            } else {
                individual.setDefaultFamilyGuid("");
            }
            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Individual guid shouldn't have been set for new insert");
                    return null;
                }
                requestObj.put("target", "individual");
                requestObj.put("action", "create");
                requestObj.put("defaultFamilyGuid", individual.getDefaultFamilyGuid());
                requestObj.put("givenName", individual.getGivenName());
                requestObj.put("namePrefix", individual.getNamePrefix());
                requestObj.put("name", individual.getName());
                requestObj.put("nameSuffix", individual.getNameSuffix());
                requestObj.put("surnPrefix", individual.getSurnPrefix());
                requestObj.put("surname", individual.getSurname());
                requestObj.put("email", individual.getEmail());
                requestObj.put("nickname", individual.getNickname());
                requestObj.put("alias", individual.getAlias());
                requestObj.put("phyDescription", individual.getPhyDescription());
                requestObj.put("sex", individual.getSex());
            } else {
                if (individual.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Individual guid should have been set for update");
                    return null;
                }
                if (conflicts.containsKey(individual.getGuid())) {
                    Conflict conflict = conflicts.get(individual.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this individual has conflict. guid:"+individual.getGuid()+" choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }
                requestObj.put("target", "individual");
                requestObj.put("action", "update");
                requestObj.put("guid", individual.getGuid());
                requestObj.put("defaultFamilyGuid", individual.getDefaultFamilyGuid());
                requestObj.put("givenName", individual.getGivenName());
                requestObj.put("namePrefix", individual.getNamePrefix());
                requestObj.put("name", individual.getName());
                requestObj.put("nameSuffix", individual.getNameSuffix());
                requestObj.put("surnPrefix", individual.getSurnPrefix());
                requestObj.put("surname", individual.getSurname());
                requestObj.put("email", individual.getEmail());
                requestObj.put("nickname", individual.getNickname());
                requestObj.put("alias", individual.getAlias());
                requestObj.put("phyDescription", individual.getPhyDescription());
                requestObj.put("sex", individual.getSex());
            }
        }
        return requestObj;
    }

    /**
     * ALT_NAME rows must belong to an individual that has a server guid; an owner id of 0 drops
     * the row.
     */
    private Map<String, String> buildIndividualNameRequest(SyncData item) throws SQLException {
        Map<String, String> requestObj = new HashMap<>();
        String action = item.getAction();
        String guid = item.getGuid();

        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Individual name guid hasn't been set");
                return null;
            }
            requestObj.put("target", "individualAltName");
            requestObj.put("action", "delete");
            requestObj.put("guid", guid);
        } else {
            IndividualName individualName = IndividualDao.getInstance().getAltNameRecordById(item.getRowId());
            if (individualName == null) {
                logger.log(Level.WARNING, "Individual name doesn't exist any more and could have been removed.");
                return null;
            }
            int indiId = individualName.getIndiId();
            if (indiId == 0) {
                logger.log(Level.WARNING, "individual id should be set.");
                return null;
            }
            if (indiId != 0) {
                Individual individual = IndividualDao.getInstance().getRecordById(indiId);
                if (individual == null) {
                    logger.log(Level.WARNING, "Individual doesn't exist.");
                    return null;
                }
                if (individual.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Individual needs to be set.");
                    return requestObj;
                }
                individualName.setIndiGuid(individual.getGuid());
            } else {
                individualName.setIndiGuid("");
            }
            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Individual guid shouldn't have been set for new insert");
                    return null;
                }
                requestObj.put("target", "individualAltName");
                requestObj.put("action", "create");
                requestObj.put("indiGuid", individualName.getIndiGuid());
                requestObj.put("givenName", individualName.getGivenName());
                requestObj.put("namePrefix", individualName.getNamePrefix());
                requestObj.put("name", individualName.getName());
                requestObj.put("nameSuffix", individualName.getNameSuffix());
                requestObj.put("surnPrefix", individualName.getSurnPrefix());
                requestObj.put("surname", individualName.getSurname());
                requestObj.put("nickname", individualName.getNickname());
            } else {
                if (individualName.getGuid().isEmpty()) {
                    logger.log(Level.SEVERE, "Individual name guid should have been set for update");
                    return null;
                }
                // Conflict choice 0 drops the local name update.
                if (conflicts.containsKey(individualName.getGuid())) {
                    Conflict conflict = conflicts.get(individualName.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this individualName has conflict. guid:"+individualName.getGuid()+" choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }
                requestObj.put("target", "individualAltName");
                requestObj.put("action", "update");
                requestObj.put("guid", individualName.getGuid());
                requestObj.put("indiGuid", individualName.getIndiGuid());
                requestObj.put("givenName", individualName.getGivenName());
                requestObj.put("namePrefix", individualName.getNamePrefix());
                requestObj.put("name", individualName.getName());
                requestObj.put("nameSuffix", individualName.getNameSuffix());
                requestObj.put("surnPrefix", individualName.getSurnPrefix());
                requestObj.put("surname", individualName.getSurname());
                requestObj.put("nickname", individualName.getNickname());
            }
        }
        return requestObj;
    }

    /**
     * MEDIA rows have no links. Only the file name after the last Config.separator is sent as the
     * address.
     */
    private Map<String, String> buildMediaRequest(SyncData item) throws SQLException {
        Map<String, String> requestObj = new HashMap<>();
        String action = item.getAction();
        String guid = item.getGuid();

        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Media guid hasn't been set");
                return null;
            }
            requestObj.put("target", "media");
            requestObj.put("action", "delete");
            requestObj.put("guid", guid);
        } else {
            Media media = MediaDao.getInstance().getRecordById(item.getRowId());
            if (media == null) {
                logger.log(Level.WARNING, "Media doesn't exist any more and could have been removed.");
                return null;
            }
            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Media guid shouldn't have been set for new insert");
                    return null;
                }
                requestObj.put("target", "media");
                requestObj.put("action", "create");
                // For example, with separator "/", the address "p/photos/a.jpg" sends "a.jpg"; an
                // address without the separator is sent whole.
                int index = media.getAddress().lastIndexOf(Config.separator);
                String mediaFileName = media.getAddress().substring(index + 1);
                requestObj.put("address", mediaFileName);
                requestObj.put("format", media.getFormat());
                requestObj.put("title", media.getTitle());
                requestObj.put("stringDate", media.getStringDate());
                requestObj.put("recognisedDate", Short.toString(media.getRecognisedDate()));
                requestObj.put("details", media.getDetails());
            } else {
                if (media.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Media guid should have been set for update");
                    return null;
                }
                // Conflict choice 0 drops the local media update.
                if (conflicts.containsKey(media.getGuid())) {
                    Conflict conflict = conflicts.get(media.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this media has conflict. guid:"+media.getGuid()+" choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }
                requestObj.put("target", "media");
                requestObj.put("action", "update");
                int index = media.getAddress().lastIndexOf(Config.separator);
                String mediaFileName = media.getAddress().substring(index + 1);
                requestObj.put("address", mediaFileName);
                requestObj.put("guid", media.getGuid());
                requestObj.put("format", media.getFormat());
                requestObj.put("title", media.getTitle());
                requestObj.put("stringDate", media.getStringDate());
                requestObj.put("recognisedDate", Short.toString(media.getRecognisedDate()));
                requestObj.put("details", media.getDetails());
            }
        }
        return requestObj;
    }

    /**
     * MEDIA_LINK rows: the link record holds the media row in id and the individual or fact row in
     * linkId, the same layout syncRemoteMediaLink writes. All three must be set and their targets
     * must have guids. There is no conflict check.
     */
    private Map<String, String> buildMediaLinkRequest(SyncData item) throws SQLException {
        Map<String, String> requestObj = new HashMap<>();
        String action = item.getAction();
        String guid = item.getGuid();

        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Media link guid hasn't been set");
                return null;
            }
            requestObj.put("target", "mediaLink");
            requestObj.put("action", "delete");
            requestObj.put("guid", guid);
        } else {
            Media media = MediaDao.getInstance().getLinkRecordById(item.getRowId());
            if (media == null) {
                logger.log(Level.WARNING, "Media link doesn't exist any more and could have been removed.");
                return null;
            }

            int mediaId = media.getId();
            String linkType = media.getLinkType();
            int linkId = media.getLinkId();
            // A media id of 0, an empty link type or a link id of 0 drops the row.
            if (mediaId == 0 || linkType.isEmpty() || linkId == 0) {
                logger.log(Level.WARNING, "Media link data is corrupted.");
                return null;
            }

            Media linkedMedia = MediaDao.getInstance().getRecordById(mediaId);
            if (linkedMedia == null) {
                logger.log(Level.WARNING, "Linked media doesn't exist.");
                return null;
            }
            if (linkedMedia.getGuid().isEmpty()) {
                logger.log(Level.WARNING, "Linked media guid doesn't exist.");
                return requestObj;
            }
            media.setMediaGuid(linkedMedia.getGuid());

            if ("i".equals(linkType)) {
                Individual individual = IndividualDao.getInstance().getRecordById(linkId);
                if (individual == null) {
                    logger.log(Level.WARNING, "Linked individual id doesn't exist.");
                    return null;
                }
                if (individual.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked individual guid doesn't exist.");
                    return requestObj;
                }
                media.setLinkGuid(individual.getGuid());
            } else if ("f".equals(linkType)) {
                Fact fact = FactDao.getInstance().getRecordById(linkId);
                if (fact == null) {
                    logger.log(Level.WARNING, "Linked fact id doesn't exist.");
                    return null;
                }
                if (fact.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked fact guid doesn't exist.");
                    return requestObj;
                }
                media.setLinkGuid(fact.getGuid());
            } else {
                logger.log(Level.WARNING, "Not supported media type.");
                return null;
            }

            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Media link guid shouldn't have been set for new insert");
                    return null;
                }
                requestObj.put("target", "mediaLink");
                requestObj.put("action", "create");
                requestObj.put("mediaGuid", media.getMediaGuid());
                requestObj.put("linkType", media.getLinkType());
                requestObj.put("linkGuid", media.getLinkGuid());
                requestObj.put("isDefault", Short.toString(media.getDefault()));
            } else {
                if (media.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Media link guid should have been set for update");
                    return null;
                }
                requestObj.put("target", "mediaLink");
                requestObj.put("action", "update");
                requestObj.put("guid", media.getGuid());
                requestObj.put("mediaGuid", media.getMediaGuid());
                requestObj.put("linkType", media.getLinkType());
                requestObj.put("linkGuid", media.getLinkGuid());
                requestObj.put("isDefault", Short.toString(media.getDefault()));
            }
        }
        return requestObj;
    }

    /**
     * NOTE rows: each of the eight links that is set must exist and have a server guid. A missing
     * row drops the entry, and a missing guid makes it wait.
     */
    private Map<String, String> buildNoteRequest(SyncData item) throws SQLException {
        Map<String, String> requestObj = new HashMap<>();
        String action = item.getAction();
        String guid = item.getGuid();

        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Note guid hasn't been set");
                return null;
            }
            requestObj.put("target", "note");
            requestObj.put("action", "delete");
            requestObj.put("guid", guid);
        } else {
            Note note = NoteDao.getInstance().getRecordById(item.getRowId());
            if (note == null) {
                logger.log(Level.WARNING, "Note doesn't exist any more and could have been removed.");
                return null;
            }

            int indiId = note.getIndiId();
            if (indiId != 0) {
                Individual individual = IndividualDao.getInstance().getRecordById(indiId);
                if (individual == null) {
                    logger.log(Level.WARNING, "Linked Individual doesn't exist.");
                    return null;
                }
                if (individual.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked individual guid doesn't exist.");
                    return requestObj;
                }
                note.setIndiGuid(individual.getGuid());
            } else {
                note.setIndiGuid("");
            }

            int factId = note.getFactId();
            if (factId != 0) {
                Fact fact = FactDao.getInstance().getRecordById(factId);
                if (fact == null) {
                    logger.log(Level.WARNING, "Linked fact doesn't exist.");
                    return null;
                }
                if (fact.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked fact guid doesn't exist.");
                    return requestObj;
                }
                note.setFactGuid(fact.getGuid());
            } else {
                note.setFactGuid("");
            }

            int familyId = note.getFamilyId();
            if (familyId != 0) {
                Family family = FamilyDao.getInstance().getRecordById(familyId);
                if (family == null) {
                    logger.log(Level.WARNING, "Linked family doesn't exist.");
                    return null;
                }
                if (family.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked family guid doesn't exist.");
                    return requestObj;
                }
                note.setFamilyGuid(family.getGuid());
            } else {
                note.setFamilyGuid("");
            }

            int sourceId = note.getSourceId();
            if (sourceId != 0) {
                Source source = SourceDao.getInstance().getRecordById(sourceId);
                if (source == null) {
                    logger.log(Level.WARNING, "Linked source doesn't exist.");
                    return null;
                }
                if (source.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked source guid doesn't exist.");
                    return requestObj;
                }
                note.setSourceGuid(source.getGuid());
            } else {
                note.setSourceGuid("");
            }

            int repositoryId = note.getRepositoryId();
            if (repositoryId != 0) {
                Repository repository = RepositoryDao.getInstance().getRecordById(repositoryId);
                if (repository == null) {
                    logger.log(Level.WARNING, "Linked repository doesn't exist.");
                    return null;
                }
                if (repository.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked repository guid doesn't exist.");
                    return requestObj;
                }
                note.setRepositoryGuid(repository.getGuid());
            } else {
                note.setRepositoryGuid("");
            }

            int citationId = note.getCitationId();
            if (citationId != 0) {
                Citation citation = CitationDao.getInstance().getRecordById(citationId);
                if (citation == null) {
                    logger.log(Level.WARNING, "Linked citation doesn't exist.");
                    return null;
                }
                if (citation.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked citation guid doesn't exist.");
                    return requestObj;
                }
                note.setCitationGuid(citation.getGuid());
            } else {
                note.setCitationGuid("");
            }

            int addressId = note.getAddressId();
            if (addressId != 0) {
                Address address = AddressDao.getInstance().getRecordById(addressId);
                if (address == null) {
                    logger.log(Level.WARNING, "Linked address doesn't exist.");
                    return null;
                }
                if (address.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked address guid doesn't exist.");
                    return requestObj;
                }
                note.setAddressGuid(address.getGuid());
            } else {
                note.setAddressGuid("");
            }

            int mediaId = note.getMediaId();
            if (mediaId != 0) {
                Media media = MediaDao.getInstance().getRecordById(mediaId);
                if (media == null) {
                    logger.log(Level.WARNING, "Linked media doesn't exist.");
                    return null;
                }
                if (media.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked media guid doesn't exist.");
                    return requestObj;
                }
                note.setMediaGuid(media.getGuid());
            } else {
                note.setMediaGuid("");
            }

            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Note guid shouldn't have been set for new insert");
                    return null;
                }
                requestObj.put("target", "note");
                requestObj.put("action", "create");
                requestObj.put("indiGuid", note.getIndiGuid());
                requestObj.put("factGuid", note.getFactGuid());
                requestObj.put("familyGuid", note.getFamilyGuid());
                requestObj.put("sourceGuid", note.getSourceGuid());
                requestObj.put("repositoryGuid", note.getRepositoryGuid());
                requestObj.put("citationGuid", note.getCitationGuid());
                requestObj.put("addressGuid", note.getAddressGuid());
                requestObj.put("mediaGuid", note.getMediaGuid());
                requestObj.put("text", note.getText());
            } else {
                if (note.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Note guid should have been set for update");
                    return null;
                }
                // Conflict choice 0 drops the local note update.
                if (conflicts.containsKey(note.getGuid())) {
                    Conflict conflict = conflicts.get(note.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this note has conflict. guid:"+note.getGuid()+" choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }
                requestObj.put("target", "note");
                requestObj.put("action", "update");
                requestObj.put("guid", note.getGuid());
                requestObj.put("indiGuid", note.getIndiGuid());
                requestObj.put("factGuid", note.getFactGuid());
                requestObj.put("familyGuid", note.getFamilyGuid());
                requestObj.put("sourceGuid", note.getSourceGuid());
                requestObj.put("repositoryGuid", note.getRepositoryGuid());
                requestObj.put("citationGuid", note.getCitationGuid());
                requestObj.put("addressGuid", note.getAddressGuid());
                requestObj.put("mediaGuid", note.getMediaGuid());
                requestObj.put("text", note.getText());
            }
        }
        return requestObj;
    }

    /**
     * REPOSITORY rows: the address is optional, and a linked address must have a guid before the
     * row is sent.
     */
    private Map<String, String> buildRepositoryRequest(SyncData item) throws SQLException {
        Map<String, String> requestObj = new HashMap<>();
        String action = item.getAction();
        String guid = item.getGuid();

        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Repository guid hasn't been set");
                return null;
            }
            requestObj.put("target", "repository");
            requestObj.put("action", "delete");
            requestObj.put("guid", guid);
        } else {
            Repository repository = RepositoryDao.getInstance().getRecordById(item.getRowId());
            if (repository == null) {
                logger.log(Level.WARNING, "Repository doesn't exist any more and could have been removed.");
                return null;
            }

            int addressId = repository.getAddressId();
            if (addressId == 0) {
                logger.log(Level.WARNING, "Linked address doesn't exist.");
                repository.setAddressGuid("");
            } else {
                Address address = AddressDao.getInstance().getRecordById(addressId);
                if (address == null) {
                    logger.log(Level.WARNING, "Linked address doesn't exist.");
                    return null;
                }
                if (address.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked address guid doesn't exist.");
                    return requestObj;
                }
                repository.setAddressGuid(address.getGuid());
            }

            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Repository guid shouldn't have been set for new insert");
                    return null;
                }
                requestObj.put("target", "repository");
                requestObj.put("action", "create");
                requestObj.put("name", repository.getName());
                requestObj.put("addressGuid", repository.getAddressGuid());
            } else {
                if (repository.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Repository guid should have been set for update");
                    return null;
                }
                if (conflicts.containsKey(repository.getGuid())) {
                    Conflict conflict = conflicts.get(repository.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this repository has conflict. guid:"+repository.getGuid()+" choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }
                requestObj.put("target", "repository");
                requestObj.put("action", "update");
                requestObj.put("guid", repository.getGuid());
                requestObj.put("name", repository.getName());
                requestObj.put("addressGuid", repository.getAddressGuid());
            }
        }
        return requestObj;
    }

    /**
     * REPOSITORY_LINK rows need both a repository and a source, each with a server guid; there is
     * no conflict check.
     */
    private Map<String, String> buildRepositoryLinkRequest(SyncData syncData) throws SQLException {
        Map<String, String> request = new HashMap<>();

        String action = syncData.getAction();
        String guid = syncData.getGuid();

        //if deleted, then don't load the actual record. Do this check as return some records might have been deleted permanently in the database.
        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Repository link guid hasn't been set");
                return null;
            }
            request.put("target", "repositoryLink");
            request.put("action", "delete");
            request.put("guid", guid);
        } else {
            RepositoryLink repositoryLink = RepositoryDao.getInstance().getLinkRecordById(syncData.getRowId());
            if (repositoryLink == null) {
                logger.log(Level.WARNING, "Repository link doesn't exist any more and could have been removed.");
                return null;
            }

            int repositoryId = repositoryLink.getRepositoryId();
            if (repositoryId == 0) {
                logger.log(Level.WARNING, "Linked repository doesn't exist.");
                return null;
            }
            Repository repository = RepositoryDao.getInstance().getRecordById(repositoryId);
            if (repository == null) {
                logger.log(Level.WARNING, "Linked repository or guid doesn't exist.");
                return null;
            } else if (repository.getGuid().isEmpty()) {
                logger.log(Level.WARNING, "Linked repository guid doesn't exist.");
                return request;
            }
            repositoryLink.setRepositoryGuid(repository.getGuid());

            int sourceId = repositoryLink.getSourceId();
            if (sourceId == 0) {
                logger.log(Level.WARNING, "Linked repository source doesn't exist.");
                return null;
            }
            Source source = SourceDao.getInstance().getRecordById(sourceId);
            if (source == null) {
                logger.log(Level.WARNING, "Linked source or guid doesn't exist.");
                return null;
            } else if (source.getGuid().isEmpty()) {
                logger.log(Level.WARNING, "Linked source guid doesn't exist.");
                return request;
            }
            repositoryLink.setSourceGuid(source.getGuid());

            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Repository link guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "repositoryLink");
                request.put("action", "create");
                request.put("repositoryGuid", repositoryLink.getRepositoryGuid());
                request.put("sourceGuid", repositoryLink.getSourceGuid());
            } else {
                if (repositoryLink.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Repository link guid should have been set for update");
                    return null;
                }
                request.put("target", "repositoryLink");
                request.put("action", "update");
                request.put("guid", repositoryLink.getGuid());
                request.put("repositoryGuid", repositoryLink.getRepositoryGuid());
                request.put("sourceGuid", repositoryLink.getSourceGuid());
            }
        }
        return request;
    }

    /**
     * SOURCE rows carry only their own fields; an update under conflict choice 0 is dropped.
     */
    private Map<String, String> buildSourceRequest(SyncData syncData) throws SQLException {
        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String guid = syncData.getGuid();
        //if deleted, then don't load the actual record. Do this check as return some records might have been deleted permanently in the database.
        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Source guid hasn't been set");
                return null;
            }
            request.put("target", "source");
            request.put("action", "delete");
            request.put("guid", guid);
        } else {
            Source source = SourceDao.getInstance().getRecordById(syncData.getRowId());
            if (source == null) {
                logger.log(Level.WARNING, "Source doesn't exist any more and could have been removed.");
                return null;
            }
            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Source guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "source");
                request.put("action", "create");
                request.put("referenceNumber", source.getReferenceNumber());
                request.put("abbreviation", source.getAbbreviation());
                request.put("title", source.getTitle());
                request.put("text", source.getText());
                request.put("author", source.getAuthor());
                request.put("publication", source.getPublication());
            } else {
                if (source.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Source guid should have been set for update");
                    return null;
                }
                if (conflicts.containsKey(source.getGuid())) {
                    Conflict conflict = conflicts.get(source.getGuid());
                    int userChoice = conflict.getChoice();
                    logger.log(Level.WARNING, "this source has conflict. guid:" + source.getGuid() + " choice:" + userChoice);
                    if (userChoice == 0) {
                        return null;
                    }
                }
                request.put("target", "source");
                request.put("action", "update");
                request.put("guid", source.getGuid());
                request.put("referenceNumber", source.getReferenceNumber());
                request.put("abbreviation", source.getAbbreviation());
                request.put("title", source.getTitle());
                request.put("text", source.getText());
                request.put("author", source.getAuthor());
                request.put("publication", source.getPublication());
            }
        }
        return request;
    }

    /**
     * SUBMITTER rows have an optional address that must have a guid when linked; an update under
     * conflict choice 0 is dropped.
     */
    private Map<String, String> buildSubmitterRequest(SyncData syncData) throws SQLException {
        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String guid = syncData.getGuid();
        //if deleted, then don't load the actual record. Do this check as return some records might have been deleted permanently in the database.
        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Submitter guid hasn't been set");
                return null;
            }
            request.put("target", "submitter");
            request.put("action", "delete");
            request.put("guid", guid);
        } else {
            Submitter submitter = SubmitterDao.getInstance().getRecordById(syncData.getRowId());
            if (submitter == null) {
                logger.log(Level.WARNING, "Submitter doesn't exist any more and could have been removed.");
                return null;
            }

            int addressId = submitter.getAddressId();
            if (addressId != 0) {
                Address address = AddressDao.getInstance().getRecordById(addressId);
                if (address == null) {
                    logger.log(Level.WARNING, "Linked address doesn't exist.");
                    return null;
                }
                if (address.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked address guid doesn't exist.");
                    return request;
                }
                submitter.setAddressGuid(address.getGuid());
            } else {
                submitter.setAddressGuid("");
            }

            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Submitter guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "submitter");
                request.put("action", "create");
                request.put("name", submitter.getName());
                request.put("addressGuid", submitter.getAddressGuid());
            } else {
                if (submitter.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Submitter guid should have been set for update");
                    return null;
                }
                if (conflicts.containsKey(submitter.getGuid())) {
                    Conflict conflict = conflicts.get(submitter.getGuid());
                    int userChoice = conflict.getChoice();
                    logger.log(Level.WARNING, "this submitter has conflict. guid:" + submitter.getGuid() + " choice:" + userChoice);
                    if (userChoice == 0) {
                        return null;
                    }
                }
                request.put("target", "submitter");
                request.put("action", "update");
                request.put("guid", submitter.getGuid());
                request.put("name", submitter.getName());
                request.put("addressGuid", submitter.getAddressGuid());
            }
        }
        return request;
    }

    /**
     * Uploads the file of a local media record and marks it status 0. A record whose address is
     * empty, whose file is missing or unreadable, or whose file is not jpg, png, gif or bmp is
     * marked 0 without an upload. A failed upload leaves the status for a later round, except when
     * the server says the file already exists.
     */
    private void sendLocalMediaResource(Media media) throws SQLException {
        //if it is a local update of a media that need to get uploaded to the server.
        //get the file directory, if it doesn't exist or an error, then means the resource file doesn't exist. So skip this one. 
        boolean isFileExist = true;
        MediaDao mediaDao = MediaDao.getInstance();

        if (media.getAddress().isEmpty()) {
            isFileExist = false;
        } else {
            try {
                File origFile = new File(media.getAddress());
                if (!origFile.exists()) {
                    isFileExist = false;
                } else {
                    String extension = Utils.getExtension(origFile);
                    if (extension == null) {
                        isFileExist = false;
                    } else if (!extension.matches("(?i)(jpg|png|gif|bmp)")) {
                        isFileExist = false;
                    }
                }
            } catch (Exception ex) {
                // Any exception while checking the file counts as no file.
                isFileExist = false;
            }
        }

        if (!isFileExist) {
            media.setStatus((short) 0);
            //the interned empty string is the lock shared by database writers
            synchronized ("") {
                boolean autoCommit = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.editRecordWithoutParsingDate(media);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException exe) {
                        throw exe;
                    }
                    // On a failed save the in-memory status goes back to 2, error is set, and the
                    // exception ends the round.
                    media.setStatus((short) 2);
                    logger.log(Level.SEVERE, "Media upload status update failed.");
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(autoCommit);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }
            return;
        }

        //upload the media
        SyncResponse syncResponse = uploadFile(media.getGuid(), media.getAddress());
        if (syncResponse == null || syncResponse.getStatus() == 0) {//status 0 means the upload failed, 1 means uploaded.
            if (syncResponse == null) {
                logger.log(Level.WARNING, "Media upload action failed.");
            } else {
                // The exact "already exists" message counts as done, so the record is marked 0.
                if (syncResponse.getMsg().equals("the file already exists.")) {
                    media.setStatus((short) 0);
                    synchronized ("") {
                        //update OK status to media.
                        boolean autoCommit = Config.db.getConnection().getAutoCommit();
                        try {
                            Config.db.getConnection().setAutoCommit(false);
                            mediaDao.editRecordWithoutParsingDate(media);
                            Config.db.getConnection().commit();
                        } catch (SQLException ex) {
                            try {
                                Config.db.getConnection().rollback();
                            } catch (SQLException exe) {
                                throw exe;
                            }
                            media.setStatus((short) 2);
                            logger.log(Level.SEVERE, "Media upload status update failed.");
                            error = true;
                            throw ex;
                        } finally {
                            try {
                                Config.db.getConnection().setAutoCommit(autoCommit);
                            } catch (SQLException ex) {
                                throw ex;
                            }
                        }
                    }
                }
                logger.log(Level.INFO, syncResponse.getMsg());
            }
            return;
        } else if (syncResponse.getStatus() > 1) {
            return;
        }

        //Upload success
        setMessage("Uploading success");
        // A successful upload marks the record done.
        media.setStatus((short) 0);
        synchronized ("") {
            //update OK status to media.
            boolean autoCommit = Config.db.getConnection().getAutoCommit();
            try {
                Config.db.getConnection().setAutoCommit(false);
                mediaDao.editRecordWithoutParsingDate(media);
                Config.db.getConnection().commit();
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException exe) {
                    throw exe;
                }
                media.setStatus((short) 2);
                logger.log(Level.SEVERE, "Media upload status update failed.");
                error = true;
                throw ex;
            } finally {
                try {
                    Config.db.getConnection().setAutoCommit(autoCommit);
                } catch (SQLException ex) {
                    throw ex;
                }
            }
        }
    }

    /**
     * ensure only one sync action can be processed at one time.
     *
     * @param syncWork: the client site has triggered this sync.
     */
    public void syncStart(String syncWork) {
        //check network connection status
        controller.checkConnectionStatus();
        // Requests made while offline are dropped, not queued.
        if (!controller.isConnected()) {
            return;
        }

        // While a round is marked running, further requests are ignored. Otherwise the static
        // transfer flag is reset before the item is queued.
        if (!syncRunning) {
            isSyncingResource = false;
            boolean isAdded = addSyncWork(syncWork);
            // syncRunning is set only when the queue accepted the item, so a full queue leaves the
            // next request free to try again.
            if (isAdded) {
                syncRunning = true;
            }
        }
    }

    /**
     * back to default mode. Ready for next sync job.
     */
    public void syncComplete() {
        syncRunning = false;
    }

    /**
     * A non-blocking offer that returns false, instead of waiting, when MAX_QUEUED_WAITING items
     * are already queued.
     */
    private boolean addSyncWork(String work) {
        return workQueue.offer(work);
    }

    /**
     * Stopping also marks sync as running, so syncStart ignores later requests. The loop notices
     * the flag only after its current take or step returns.
     */
    public void setKeepRunning(boolean flag) {
        keepRunning = flag;
        syncRunning = !flag;
    }

    /**
     * Lets code holding this task set the flag that sync() checks after the conflict dialogs.
     */
    public void setContinueSync(boolean continueSync) {
        this.continueSync = continueSync;
    }

    /**
     * Hex-encodes bytes as two lowercase digits each, high half first; for example, {0x0A, 0xFF}
     * gives "0aff".
     */
    private static String byteArrayToHexString(byte[] b) {
        StringBuilder buf = new StringBuilder();
        for (byte element : b) {
            // The shift and the 0x0F mask take the high four bits even for negative bytes.
            int halfbyte = (element >>> 4) & 0x0F;
            int two_halfs = 0;
            // The do-while runs twice: the high half first, then the low half loaded at the end of
            // the first pass.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = element & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Posts a resource download for the guid and streams the reply into the given path in 1 KB
     * reads. It returns true only after an HTTP 200 reply has been read to the end. If the output
     * file was opened and the download did not complete, the file is deleted.
     */
    public boolean downloadFile(String fileGuid, String fileDownloadAddress) {
        //send out the request to retrieve the file.
        boolean result = false;
        //----------------------------------Send out download file request and receive the response.----------------------------------
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("target", "resource"));
        nameValuePairs.add(new BasicNameValuePair("action", "download"));
        nameValuePairs.add(new BasicNameValuePair("client", clientToken));
        nameValuePairs.add(new BasicNameValuePair("guid", fileGuid));

        InputStream in_stream = null;
        OutputStream out_stream = null;
        CloseableHttpResponse postResponse;
        try {
            postResponse = NetworkUtils.getPostResponse(nameValuePairs, null);
            try {
                // A reply other than 200 returns false without creating the file.
                if (postResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity content = postResponse.getEntity();
                    in_stream = content.getContent();
                    long maxLength = postResponse.getEntity().getContentLength();
                    File dlfile = new File(fileDownloadAddress);
                    out_stream = new FileOutputStream(dlfile);
                    byte buf[] = new byte[1024];
                    int len;
                    int amountComplete = 0;
                    while ((len = in_stream.read(buf)) != -1) {
                        // Each read checks isSyncingResource. A cleared flag throws an
                        // IOException, which is caught here, leaving result false so the partial
                        // file is deleted.
                        if (isSyncingResource) {
                            out_stream.write(buf, 0, len);
                            amountComplete += len;
                        } else {
                            throw new IOException("download cancelled.");
                        }
                    }
                    result = true;
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "failed to send out download file request ", ex);
            } finally {
                // The response is closed whether or not the copy succeeded.
                postResponse.close();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "failed to send out download file request ", ex);
        } finally {
            IOUtils.closeQuietly(out_stream);
            IOUtils.closeQuietly(in_stream);
            if (!result && out_stream != null) {
                new File(fileDownloadAddress).delete();
            }
        }
        return result;
    }

    /**
     * Builds a multipart form with the file part and the target, action, client and guid fields,
     * posts it, and parses the JSON reply into a SyncResponse. An empty reply or any exception
     * gives null.
     */
    public SyncResponse uploadFile(String fileGuid, String fileUploadAddress) {
        SyncResponse syncResponse = null;
        try {
            File uploadedFile = new File(fileUploadAddress);

            //----------------------------------Send out update file request and receive the response.----------------------------------
            //prepare parameter for the file
            MultipartEntityBuilder mpEntityBuilder = MultipartEntityBuilder.create();
            mpEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // MyFileBody stops writing mid-file when isSyncingResource is cleared.
            mpEntityBuilder.addPart("file", new MyFileBody(uploadedFile, ContentType.APPLICATION_OCTET_STREAM));
            mpEntityBuilder.addPart("target", new StringBody("resource", ContentType.APPLICATION_FORM_URLENCODED));
            mpEntityBuilder.addPart("action", new StringBody("upload", ContentType.APPLICATION_FORM_URLENCODED));
            mpEntityBuilder.addPart("client", new StringBody(clientToken, ContentType.APPLICATION_FORM_URLENCODED));
            mpEntityBuilder.addPart("guid", new StringBody(fileGuid, ContentType.APPLICATION_FORM_URLENCODED));

            HttpEntity multiEntity = mpEntityBuilder.build();
            String response = NetworkUtils.sendMultipartPost(multiEntity, null);
            if (!response.isEmpty()) {
                //parse the JSON sync response
                Gson json = new Gson();
                syncResponse = json.fromJson(response, SyncResponse.class);
            }
            response = null;
            //----------------------------------------------------------------------------------------------------------------------------
        } catch (Exception ex) {
            logger.log(Level.WARNING, "failed to send out update file request ", ex);
        }
        return syncResponse;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" strings in the JVM's default time zone. An unparseable value is
     * logged and becomes null instead of failing the whole chunk.
     */
    private class TimestampDeserializer implements JsonDeserializer<Timestamp> {

        @Override
        public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Date d = null;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                d = sdf.parse(json.getAsString());
            } catch (ParseException ex) {
                logger.log(Level.WARNING, "failed to parse timestamp in json file ", ex);
            }
            return d == null ? null : new Timestamp(d.getTime());
        }
    }

    /**
     * FileBody that can be re-read and whose writeTo copies the file in 4 KB reads, aborting when
     * isSyncingResource is false. transferredBytes counts the bytes written.
     */
    public class MyFileBody extends FileBody implements Cloneable {

        protected final File file;
        private long transferredBytes;

        public MyFileBody(final File file, final ContentType contentType) {
            super(file, contentType);
            if (file == null) {
                throw new IllegalArgumentException("File may not be null");
            }
            this.file = file;
            this.transferredBytes = 0;
        }

        public boolean isRepeatable() {
            return true;
        }

        /**
         * The reported length is the file's current size on disk, and 0 for a missing file.
         */
        @Override
        public long getContentLength() {
            return this.file.length();
        }

        public InputStream getContent() throws IOException {
            return new FileInputStream(this.file);
        }

        @Override
        public void writeTo(final OutputStream outstream) {
            if (outstream == null) {
                throw new IllegalArgumentException("Output stream may not be null");
            }
            // An empty or missing file writes nothing and returns normally.
            long totalSent = getContentLength();
            if (totalSent <= 0) {
                return;
            }
            InputStream instream = null;
            try {
                instream = new FileInputStream(this.file);
                byte[] tmp = new byte[4096];
                int l;
                while ((l = instream.read(tmp)) != -1) {
                    // Checked before every write, so clearing the flag stops the upload within one
                    // 4 KB buffer.
                    if (isSyncingResource) {
                        outstream.write(tmp, 0, l);
                        transferredBytes += l;
                    } else {
                        instream.close();
                        throw new IOException("upload cancelled.");
                    }
                }
                outstream.flush();
            } catch (Exception ex) {
                // Any failure, including the cancel, leaves writeTo as an
                // IllegalArgumentException.
                throw new IllegalArgumentException("Output stream may not be cancelled");
            } finally {
                if (outstream != null) {
                    try {
                        outstream.flush();
                    } catch (IOException ex) {
                        logger.log(Level.WARNING, "failed to flush outstream ", ex);
                    }
                }
                if (instream != null) {
                    IOUtils.closeQuietly(instream);
                }
            }
        }

        public boolean isStreaming() {
            return false;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * True when the DAO reports at least one incomplete media record.
     */
    private boolean hasImcompleleMedia() throws SQLException {
        MediaDao mediaDao = MediaDao.getInstance();
        List<Media> mediaList = mediaDao.getIncompleteRecords();
        if (mediaList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves files for every incomplete media record. Status 1 downloads from the server and any
     * other status uploads the local file. Records with an empty guid or a real delete time are
     * skipped.
     */
    private void syncResource() throws SQLException {
        MediaDao mediaDao = MediaDao.getInstance();
        List<Media> mediaList = mediaDao.getIncompleteRecords();
        int maxProgress = mediaList.size();
        if (maxProgress > 0) {
            String resourcePhotosPath = controller.getProjectPhotosFolderDirectory();
            String resourceThumbsPath = controller.getProjectThumbsFolderDirectory();

            //create folders if not exits.
            try {
                // Both folders are created only when the photos folder is missing; a failure ends
                // media handling for this round.
                if (!Utils.isFileExists(resourcePhotosPath)) {
                    FileUtils.forceMkdir(new File(resourcePhotosPath));
                    FileUtils.forceMkdir(new File(resourceThumbsPath));
                }
            } catch (IOException ex) {
                logger.log(Level.WARNING, "failed to create folders after receiving sync data ", ex);
                return;
            }

            firePropertyChange("started", false, true);
            setMessage("Sync media");

        }

        // Set for the whole loop. Clearing it stops the loop and any transfer in progress.
        isSyncingResource = true;
        // A delete time equal to the epoch, Timestamp 0, counts as not deleted.
        Timestamp emptyTS = new Timestamp(0);
        int progress = 1;
        setProgress(0);
        for (int i = 0; i < mediaList.size() && keepRunning && isSyncingResource; i++) {
            Media media = mediaList.get(i);
            if (media.getDeleted() == null || media.getDeleted().equals(emptyTS)) {
                short status = media.getStatus();
                //skip rows which have an empty guid.
                if (!media.getGuid().isEmpty()) {
                    if (status == 1) {//if it is a remote media that need to be added or updated to the local project.
                        syncRemoteMediaResource(media);
                    } else {
                        sendLocalMediaResource(media);
                    }
                }
            }
            // For example, the 3rd of 4 records shows 75 percent.
            if (progress <= maxProgress) {
                double currentProgressPercentage = (double) progress / maxProgress;
                setProgress((int) (currentProgressPercentage * 100));
                progress++;
            }
        }
        // Progress ends at 100 even when the loop stopped early.
        setProgress(100);
        isSyncingResource = false;
    }

    /**
     * Fires "done" and then hides the StatusBlocker overlay; this relies on the task's input
     * blocker being a StatusBlocker.
     */
    private void hideBlockingDialog() {
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }

    /**
     * Shows the StatusBlocker overlay and fires "started".
     */
    private void showBlockingDialog() {
        ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(true);
        firePropertyChange("started", false, true);
    }

    /**
     * Framework callback after doInBackground returns: stops the loop flags, sets the final
     * message and hides the overlay.
     */
    @Override
    protected void succeeded(Void ignored) {
        setKeepRunning(false);
        setMessage("Done");
        hideBlockingDialog();
    }

    /**
     * Framework callback after a cancel: same cleanup as success, with a "Canceled" message.
     */
    @Override
    protected void cancelled() {
        setKeepRunning(false);
        setMessage("Canceled");
        hideBlockingDialog();
    }

    /**
     * Waits briefly before hiding the overlay. keepRunning is left alone here because
     * doInBackground's finally has already cleared it.
     */
    @Override
    protected void failed(Throwable throwable) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        hideBlockingDialog();
    }

}
