/*
 * Creates a new project end to end. It closes any open project, creates the local tree file, and
 * can register the tree remotely, storing the returned client token, GUID and sequence time. It
 * then adds and opens the tree, creates a first individual as the root, saves the problems found
 * for that individual and loads the tree data. Early failures return with created false and a
 * message set. isCreated and getMessage report the outcome, and ProjectTask supplies the blocking
 * dialog, data loading and clear.
 */
package uk.co.milerix.tasks;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.ProblemController;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.SystemDao;
import uk.co.milerix.database.daos.TreeDao;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Problem;
import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.utils.NetworkUtils;

public class CreateNewProjectTask extends ProjectTask {

    private static final Logger LOGGER = Logger.getLogger(CreateNewProjectTask.class.getName());
    private String treeName;
    private String path;
    private String firstIndiName;
    private boolean requireSync;
    /**
     * The default of 2 is always replaced by the constructor argument.
     */
    private int privacy = 2;
    private boolean created = false;
    /**
     * Stays empty on success; only the early-return failure paths assign it.
     */
    private String message = "";

    public CreateNewProjectTask(Application app, String treeName, String path, String firstIndiName, boolean requireSync, int privacy) {
        super(app);
        setUserCanCancel(false);
        this.treeName = treeName;
        this.path = path;
        this.firstIndiName = firstIndiName;
        this.requireSync = requireSync;
        this.privacy = privacy;

    }

    @Override
    public Void doInBackground() {
        showBlockingDialog();
        setMessage("Start creating a new project");

        AppController appController = (AppController) Config.controllers.get("AppController");
        // Closing first means no other project is open while the new file is created.
        appController.closeProject();
        Tree tree = new Tree(treeName, path, firstIndiName);
        // If the local file cannot be created, nothing has been registered remotely yet, so
        // returning is enough.
        if (!appController.createTree(tree)) {
            message = "Failed to create a project file.";
            return null;
        }
        if (requireSync) {
            SyncResponse syncResponse = appController.createTree(appController.getAccessToken(), treeName, privacy);
            // No response or status 0 counts as a network failure, and the new file is deleted so
            // no unsynced project remains.
            if (syncResponse == null || syncResponse.getStatus() == 0) {
                appController.closeProject();
                appController.removeProjectFile(path);
                tree = null;
                message = "Failed to sync with the TreeView website. Please make sure your network is available.";
                return null;

            } else if (syncResponse != null && syncResponse.getStatus() > 1) {
                // A status above 1 is a server-side refusal whose own text is shown, so only
                // status 1 reaches the saving branch.
                appController.closeProject();
                appController.removeProjectFile(tree.getFileAddress());
                tree = null;
                message = syncResponse.getMsg();
                return null;
            } else {
                try {
                    // The remote identifiers are persisted locally so later syncs can refer to
                    // this tree.
                    tree.setClientToken(syncResponse.getClientToken());
                    tree.setGuid(syncResponse.getTreeGuid());
                    tree.setLastSequenceDate(syncResponse.getCurrentTime());
                    TreeDao.getInstance().editRecord(tree);
                    syncResponse = null;
                } catch (SQLException ex) {
                    // Only the in-memory fields are reset; the task still returns without opening
                    // the tree or setting created.
                    tree.setClientToken("");
                    tree.setGuid("");
                    tree.setLastSequenceDate(0L);
                    message = "Failed to sync with the TreeView website.";
                    return null;
                }
            }
        }

        // Set before the tree is added and opened, and written to the database by the editRecord
        // call further down.
        tree.setLastOpenTime(new Date());

        ((TreeController) Config.controllers.get("TreeController")).addTree(tree);
        ((TreeController) Config.controllers.get("TreeController")).openTree(tree);

        appController.setRecentItems();
        appController.checkProjectStatus();

        // A placeholder name is used when no first-individual name was given.
        String firstIndi = "Forename Surname";
        if (!tree.getFirstIndi().isEmpty()) {
            firstIndi = tree.getFirstIndi();
        }

        int individualId = IndividualDao.getInstance().saveRecordByName(firstIndi);
        // -1 marks a failed save, and the root is then left unset, but the tree record is still
        // written.
        if (individualId != -1) {
            tree.setRootIndi(individualId);
        }
        // set first indi as root indi
        try {
            TreeDao.getInstance().editRecord(tree);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "SQLException", ex);
            NetworkUtils.reportError(ex, false);
        }

        SystemDao systemDao = SystemDao.getInstance();
        ProblemController problemController = ProblemController.getInstance();

        try {
            IndividualDao individualDao = IndividualDao.getInstance();
            Individual individual = individualDao.getRecordById(individualId);
            List<Problem> problems = problemController.search(individual);
            // Each problem is saved separately, and an SQLException stops the remaining saves, is
            // logged and is reported.
            for (Problem problem : problems) {
                systemDao.saveRecord(problem);
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "SQLException", ex);
            NetworkUtils.reportError(ex, false);
        }

        loadTreeData();
        // created is set only after every step, including loadTreeData, has returned.
        created = true;
        return null;
    }

    public boolean isCreated() {
        return created;
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public String getMessage() {
        // Returns the empty string after success rather than any Task message set during the run.
        return message;
    }
}
