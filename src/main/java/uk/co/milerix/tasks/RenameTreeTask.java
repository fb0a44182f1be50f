/*
 * Renames a tree's database file and its companion project folder on disk, optionally renaming the
 * linked online tree first. doInBackground checks the connection and calls renameTree to post the
 * rename, stopping on any response other than status 1. It then closes the project if that tree is
 * the one open, calls rename, passes the renamed tree to TreeController and reopens the project
 * from its path. rename works on copies in a unique temp directory and rewrites media paths there
 * before moving them into place, and it deletes the originals only after both moves succeed.
 * succeeded and failed release the blocking dialog and fire "done".
 */
package uk.co.milerix.tasks;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;

public class RenameTreeTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(RenameTreeTask.class.getName());

    private Tree tree;
    private String name;
    /**
     * When true, the online rename must succeed before any file is touched.
     */
    private boolean renameOnlineTree;

    public RenameTreeTask(Application application, Tree tree, String name, boolean renameOnlineTree) {
        super(application);
        setUserCanCancel(false);
        this.tree = tree;
        this.name = name;
        this.renameOnlineTree = renameOnlineTree;
    }

    @Override
    protected Void doInBackground() throws InterruptedException {
        AppController appController = (AppController) Config.controllers.get("AppController");
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
        setMessage("Start renaming");
        firePropertyChange("started", false, true);
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        // A user who is not connected gets a login message, and the task ends with nothing
        // renamed.
        if (renameOnlineTree) {
            appController.checkConnectionStatus();
            if (!appController.isConnected()) {
                JOptionPane.showMessageDialog(null,
                        "To rename your tree, you need to log in with your email and password.",
                        "Try again",
                        JOptionPane.ERROR_MESSAGE);
                return null;
            }
            SyncResponse response = renameTree(appController.getAccessToken(), tree.getClientToken(), name);

            // Any status other than 1 ends the task, and that exact ownership message also
            // disables sync.
            if (response == null || response.getStatus() != 1) {
                JOptionPane.showMessageDialog(null,
                        "Failed to rename your linked tree online. Please try again later.",
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
                if (response != null && response.getMsg().equals("You do not appear to own this tree.")) {
                    appController.enableSync(false);
                }
                return null;
            }
        }
        // The open project is closed before its files are copied and moved. It is reopened
        // afterwards from tree.getFileAddress, which rename updates only on success, so a failed
        // rename reopens the old path.
        boolean needReopened = false;
        String currentOpenedProjectAddress = appController.getCurrentProjectAddress();
        if (currentOpenedProjectAddress.equals(tree.getFileAddress())) {
            appController.closeProject();
            needReopened = true;
        }
        boolean isRenamed = rename(tree, name);
        if (isRenamed) {
            TreeController treeController = (TreeController) Config.controllers.get("TreeController");
            treeController.renameTree(tree);
        }
        if (needReopened) {
            appController.loadProjectFile(tree.getFileAddress());
        }

        return null;
    }

    /**
     * Returns true only once the renamed file and folder are in place and the tree object is
     * updated. A false return before the moves leaves the original file and folder untouched.
     */
    public boolean rename(Tree tree, String name) {
        boolean isRenamed = false;
        // A fresh unique temp directory keeps these copies apart from any other run.
        String temp = Config.tempDir + Utils.getUniqueName();

        File originalFile = new File(tree.getFileAddress());
        File tmpFile = new File(temp + Config.separator + tree.getTreeName() + "." + "tvdb");

        try {
            FileUtils.copyFile(originalFile, tmpFile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "copy file failed", ex);
            return isRenamed;
        }

        int index = tree.getFileAddress().lastIndexOf(Config.separator);
        String projectDir = tree.getFileAddress().substring(0, index + 1);

        // The project folder is the tree name plus "Project", beside the database file. With "/"
        // as separator, a tree "Smith" at "/trees/Smith.tvdb" has folder "/trees/SmithProject",
        // and renaming it to "Jones" gives "/trees/Jones.tvdb" and "/trees/JonesProject".
        String originalProjectName = tree.getTreeName() + "Project";
        String newProjectName = name + "Project";

        File originalProjectFolder = new File(projectDir + originalProjectName);
        File tempProjectFolder = new File(temp + Config.separator + originalProjectName);

        try {
            FileUtils.copyDirectory(originalProjectFolder, tempProjectFolder);

            Connection connection = null;

            try {
                // Loads the SQLite JDBC driver so DriverManager can open the copied database
                // directly, on its own connection rather than Config.db.
                Class.forName("org.sqlite.JDBC");
            } catch (ClassNotFoundException ex) {
                logger.log(Level.SEVERE, "failed to load db driver", ex);
                return false;
            }

            try {
                // In every media row, the old folder segment in ADDRESS becomes the new one, e.g.
                // "/SmithProject/" becomes "/JonesProject/". SYNC_REQUIRED is set to 0 on all
                // rows, since there is no WHERE clause. Requiring a separator on both sides means
                // a folder such as "/SmithProjectOld/" does not match.
                String updateTreeMedia = "UPDATE MEDIA SET ADDRESS = REPLACE(ADDRESS, ?, ?), SYNC_REQUIRED = 0";
                connection = DriverManager.getConnection("jdbc:sqlite:" + tmpFile.getAbsolutePath());
                PreparedStatement stmt = connection.prepareStatement(updateTreeMedia);
                stmt.setString(1, Config.separator + originalProjectName + Config.separator);
                stmt.setString(2, Config.separator + newProjectName + Config.separator);
                stmt.executeUpdate();
                stmt.close();
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "SQLException", ex);
                return false;
            } finally {
                // A failure to close also aborts the rename, leaving the copies in temp and the
                // originals in place.
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "SQLException", ex);
                    return false;
                }
            }

        } catch (IOException ex) {
            logger.log(Level.SEVERE, "copy directory failed", ex);
            return false;
        }

        File renamedFile = new File(projectDir + name + "." + "tvdb");
        File renamedFolder = new File(projectDir + newProjectName);

        // The database file moves before the folder, so if the folder move fails the new file may
        // already exist while the method returns false.
        try {
            FileUtils.moveFile(tmpFile, renamedFile);
            FileUtils.moveDirectory(tempProjectFolder, renamedFolder);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "move file failed", ex);
            return isRenamed;
        }

        // The tree is updated before the originals are deleted, so a deletion failure still counts
        // as renamed. Only deleteDirectory can reach the catch, since deleteQuietly swallows its
        // own errors.
        tree.setTreeName(name);
        tree.setFileAddress(renamedFile.getAbsolutePath());
        isRenamed = true;
        try {
            FileUtils.deleteQuietly(originalFile);
            FileUtils.deleteDirectory(originalProjectFolder);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "move file failed", ex);
        }

        return isRenamed;
    }

    /**
     * Posts the rename as the form fields target, action, name and client, then parses the JSON
     * reply into a SyncResponse. It returns null when the reply is empty or any exception occurs,
     * and the exception is reported through NetworkUtils.
     */
    public SyncResponse renameTree(String accessToken, String clientToken, String newName) {
        SyncResponse syncResponse = null;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("target", "tree"));
        nameValuePairs.add(new BasicNameValuePair("action", "rename"));
        nameValuePairs.add(new BasicNameValuePair("name", newName));
        nameValuePairs.add(new BasicNameValuePair("client", clientToken));

        try {
            String responseString = NetworkUtils.sendPost(nameValuePairs, null);
            if (!responseString.isEmpty()) {
                Gson gson = new Gson();
                syncResponse = gson.fromJson(responseString, SyncResponse.class);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "failed to send out log in request ", ex);
            NetworkUtils.reportError(ex, false);
        }

        return syncResponse;
    }

    /**
     * Releases the blocking dialog after a short pause and signals "done" to listeners; the early
     * returns in doInBackground also end up here.
     */
    @Override
    protected void succeeded(Void ignored) {
        setMessage("Done");
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }

    /**
     * Reached when doInBackground throws. The user sees a generic failure dialog before the
     * blocking dialog is released.
     */
    @Override
    protected void failed(Throwable t) {
        JOptionPane.showMessageDialog(null, "Failed to rename this tree. Please try again later.", "Try again", JOptionPane.ERROR_MESSAGE);
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }

        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }
}
