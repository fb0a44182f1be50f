package uk.co.milerix.tasks;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.database.daos.SyncDao;
import uk.co.milerix.database.daos.TreeDao;
import uk.co.milerix.entities.Conflict;
import uk.co.milerix.entities.SyncChunk;
import uk.co.milerix.entities.SyncData;
import uk.co.milerix.entities.SyncState;
import uk.co.milerix.entities.SyncStatistics;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.dialogs.SyncConflictResolutionDialog;
import uk.co.milerix.views.dialogs.SyncStatisticsDialog;

public class SyncTask extends org.jdesktop.application.Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SyncTask.class.getName());
    private AppController controller;
    private Tree tree;
    private String clientToken;
    private long sequenceDate;
    private int updateSequenceNumber;
    private volatile String work;
    private volatile boolean syncRunning;
    private volatile boolean error;
    private volatile boolean keepRunning;
    //remote
    private static int downloadChunkSize = 50;
    private static int uploadChunkSize = 500;
    private static final int MAX_QUEUED_WAITING = 1000;
    private volatile LinkedBlockingQueue<String> workQueue;
    //synchronized sync data
    private volatile SyncState syncState;
    private volatile List<SyncChunk> remoteSyncData;
    private volatile List<SyncData> localSyncData;
    private volatile Map<String, Conflict> conflicts;
    private volatile boolean continueSync;
    private static boolean isSyncingResource = false;
    private volatile boolean isValidClient = true;
    private volatile String serverError = "";

    public SyncTask(org.jdesktop.application.Application app, Tree tree, AppController controller) {
        super(app);
        setUserCanCancel(true);
        this.controller = controller;
        this.tree = tree;
        this.clientToken = tree.getClientToken();
        this.sequenceDate = 0;
        this.updateSequenceNumber = 0;
        this.syncRunning = false;
        this.keepRunning = true;
        this.error = false;
        this.workQueue = new LinkedBlockingQueue<String>(MAX_QUEUED_WAITING);
        this.conflicts = new HashMap<String, Conflict>();
        this.continueSync = false;
    }

    @Override
    protected Void doInBackground() {
        try {
            Thread.sleep(300);
            firePropertyChange("done", false, true);
            while (keepRunning) {
                this.work = workQueue.take();
                logger.log(Level.INFO, "The current work queue:" + work);
                if (work.equalsIgnoreCase("stop")) {
                    this.keepRunning = false;
                    return null;
                }
                setInitialState();
                this.sequenceDate = tree.getLastSequenceDate();
                this.updateSequenceNumber = tree.getUpdateSequenceNumber();
                logger.log(Level.INFO, "USN:" + updateSequenceNumber + " SD:" + sequenceDate);
                if (updateSequenceNumber == 0 && tree.getLastSyncDate() == 0) {
                    logger.log(Level.INFO, "First time sync");
                    logger.log(Level.INFO, "The first time sync was allowed.");
                    tree.setLastSyncDate(1);
                }
                this.setMessage("Start syncing");
                firePropertyChange("started", false, true);
                Thread.sleep(300);
                logger.log(Level.INFO, "Get sync status.");
                getSyncStatus();
                boolean syncMedia = false;
                if (continueSync) {
                    continueSync = false;
                    logger.log(Level.WARNING, "Start syncing data.");
                    sync();
                    syncMedia = true;
                } else {
                    if (hasImcompleleMedia()) {
                        syncMedia = true;
                    } else {
                        syncComplete();
                        firePropertyChange("done", false, true);
                    }
                }

                //handel sync state after completion a round of sync 
                if (!isValidClient) {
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

                if (error) {
                    JOptionPane.showMessageDialog(null, "An Error occurred while syncing with online tree. Please try again later.", "Warning", JOptionPane.WARNING_MESSAGE);
                    syncComplete();
                    firePropertyChange("done", false, true);
                    continue;
                }
                if (syncMedia) {
                    syncResource();
                }
                syncComplete();
                logger.log(Level.INFO, "Sync completes.");
                this.setMessage("Sync completes");
                hideBlockingDialog();
            }
        } catch (InterruptedException ex) {
            logger.log(Level.INFO, "Sync was interrupted or ended");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Sync was interrupted with error exceptions", ex);
            NetworkUtils.reportError(ex, false);
        } finally {
            this.keepRunning = false;
            hideBlockingDialog();
        }
        return null;
    }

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
        conflicts.clear();
        continueSync = false;
    }

    /**
     * This is called to get the sync status and show the sync statistics
     */
    public void getSyncStatus() throws SQLException {
        this.setMessage("Check connection status");
        controller.checkConnectionStatus();
        if (controller.isConnected()) {
            if (!keepRunning) {
                logger.log(Level.INFO, "The sync has been stopped running.");
                return;
            }
            error = false;
            setMessage("Check sync data");
            logger.log(Level.INFO, "Getting sync state from server.");
            syncState = this.getRemoteSyncState();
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
            if (syncState.getStatus() < 1) {
                logger.log(Level.INFO, "Sync status is 0. Message:" + syncState.getMsg());
                if (syncState.getMsg().equals("You do not appear to own this tree.")) {
                    this.isValidClient = false;

                } else if (syncState.getMsg().equals("The tree no longer exists.")) {
                    //set client token to empty
                    tree.setClientToken("");
                    //restart full sync
                    tree.setLastSequenceDate(0);
                    tree.setUpdateSequenceNumber(0);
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
                    controller.setConnected(false);

                    JOptionPane.showMessageDialog(null, "The account is no longer logged in, Please try again.", "Error", JOptionPane.ERROR_MESSAGE);
                }

                return;
            }
            if (syncState.getStatus() > 1) {
                logger.log(Level.INFO, "Server is in readonly or maintenance mode.");
                serverError = syncState.getMsg();
                return;
            }
            
            logger.log(Level.INFO, "Has new sync data from server side:" + (syncState.getUpdateCount() > updateSequenceNumber));
            if (syncState.getUpdateCount() > updateSequenceNumber) {
                logger.log(Level.INFO, "Get remote sync data.");
                remoteSyncData = this.getRemoteSyncData();
                int chunkSize = remoteSyncData.size();
                logger.log(Level.INFO, "Chunk size:" + chunkSize);
                if (chunkSize > 0) {
                    SyncChunk syncChunk = remoteSyncData.get(chunkSize - 1);
                    syncState.setUpdateCount(syncChunk.getUpdateCount());
                    logger.log(Level.INFO, "Sync update count:" + syncChunk.getUpdateCount());
                }
            }
            if (!error) {
                logger.log(Level.INFO, "Get local sync data.");
                localSyncData = SyncDao.getInstance().getRecords();
            }
            if (remoteSyncData != null && (remoteSyncData == null || remoteSyncData.size() != 0) || localSyncData.size() != 0) {
                if (!error) {
                    logger.log(Level.INFO, "Show sync statistics");
                    this.setMessage("Show sync statistics");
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
                    firePropertyChange("done", false, true);
                    logger.log(Level.INFO, "launch statistics dialog");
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
        JFrame mainFrame = Config.app.getMainFrame();
        SyncStatisticsDialog aboutBox = new SyncStatisticsDialog(mainFrame, true);
        aboutBox.setTitle("Sync Statistics");
        aboutBox.setLocationRelativeTo(mainFrame);
        aboutBox.setSyncStatisticsModelData(syncStatistics);
        if (keepRunning) {
            Main.getApplication().show(aboutBox);
        }
        if (keepRunning && aboutBox.canContinue()) {
            continueSync = true;
        }
        aboutBox.dispose();
    }

    private void launchSyncConflictResolverDialog(int numberOfConflict) {
        Object[] options = {"Resolve Now", "Cancel Sync"};
        String message = "There " + (numberOfConflict == 1 ? "is" : "are") + " " + numberOfConflict + " sync conflicts. "
                + "Would you like to review and correct these conflicts now?";
        if (keepRunning) {
            int answer = JOptionPane.showOptionDialog(null, message, "Sync Conflict Resolver", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
            if (answer == 0) {
                continueSync = true;
            }
        }
    }

    private void launchSyncConflictResolutionDialog(Map<String, Conflict> conflicts) {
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

    public void sync() throws SQLException {
        if (syncState == null) {
            logger.log(Level.INFO, "Sync state is gone. Forget about this sync run");
            return;
        }
        showBlockingDialog();
        //Verify state
        SyncState confirmSyncState = this.getRemoteSyncState();
        if (confirmSyncState == null) {
            logger.log(Level.WARNING, "Failed to confirm sync state. ");
            return;
        }
        if (confirmSyncState.getStatus() == 0) {
            logger.log(Level.WARNING, confirmSyncState.getMsg());
            return;
        }

        if (confirmSyncState.getUpdateCount() != syncState.getUpdateCount()) {
            logger.log(Level.INFO, "Sync state is expired.");
            addSyncWork("sync");
            return;
        }

        int numberOfConflict = 0;
        this.setMessage("Check sync conflicts");
        logger.log(Level.INFO, "Check sync conflicts.");
        if (remoteSyncData != null && remoteSyncData.size() > 0) {
            identifySyncConflicts(remoteSyncData, localSyncData);
            numberOfConflict = conflicts.size();
            logger.log(Level.INFO, "Number of conflicts:" + numberOfConflict);
        }

        if (numberOfConflict > 0) {
            //sleep 300 milli seconds to display progress message
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                logger.log(Level.WARNING, "thread sleep interrupted", ex);
            }
            hideBlockingDialog();
            logger.log(Level.INFO, "Ask if to launch conflict resolver dialog.");
            launchSyncConflictResolverDialog(numberOfConflict);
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
        if (!((StatusBlocker) getInputBlocker()).isBlockingVisible()) {
            showBlockingDialog();
        }
        if (remoteSyncData != null && remoteSyncData.size() > 0) {
            logger.log(Level.INFO, "Update remote changes to local.");
            this.setMessage("Update remote changes");
            syncRemoteToLocal(remoteSyncData);
            firePropertyChange("started", false, true);
        }
        if (!error && remoteSyncData != null && remoteSyncData.size() > 0) {
            logger.log(Level.INFO, "Refresh local view.");
            this.setMessage("Refresh view");
            controller.onSyncChanged();
        }
        hideBlockingDialog();
        if (localSyncData != null && localSyncData.size() > 0 && !error) {
            logger.log(Level.INFO, "Update local changes to remote.");
            this.setMessage("Update local changes");
            syncLocalToRemote(localSyncData);
            firePropertyChange("started", false, true);
        }
    }

}
