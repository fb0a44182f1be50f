/*
 * Runs a background task that, for a tree linked online, asks the server to change that tree's
 * privacy setting while a blocking status dialog is shown. doInBackground opens the dialog,
 * refreshes the connection status and posts the change through setTreePrivacy. A missing or
 * unsuccessful response brings up an error dialog, and one specific ownership message also turns
 * sync off. succeeded and failed both fire "done" and close the dialog that doInBackground opened.
 * rename separately renames a local tree by working on temp copies of its database file and
 * project folder, then moving them back under the new name.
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
import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;

public class PrivateTreeTask extends Task<Void, Void> {
    private static final Logger logger = Logger.getLogger(PrivateTreeTask.class.getName());
    private Tree tree;
    private int privacy;
    /**
     * Taken from tree.isLinked() at construction, so for an unlinked tree doInBackground makes no
     * network call and only opens the dialog.
     */
    private boolean renameOnlineTree;

    public PrivateTreeTask(Application application, Tree tree, int privacy) {
        super(application);
        setUserCanCancel(false);
        this.tree = tree;
        this.privacy = privacy;
        this.renameOnlineTree = tree.isLinked();
    }

    @Override
    protected Void doInBackground() throws InterruptedException{
        AppController appController = (AppController) Config.controllers.get("AppController");
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
        setMessage("Start Privacy change");
        firePropertyChange("started", false, true);
        // The 300 ms pause gives the blocking dialog time to appear before any work starts.
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        //update privacy of the online version of tree
        if (renameOnlineTree) {
            //check if logged in
            appController.checkConnectionStatus();
            if (appController.isConnected()) {
                SyncResponse sr = this.setTreePrivacy(appController.getAccessToken(), tree.getClientToken(), privacy);
                // A null response covers both an empty reply and an exception caught in
                // setTreePrivacy; any status other than 1 also counts as failure.
                if (sr == null || sr.getStatus() != 1) {
                    JOptionPane.showMessageDialog(null, "Failed to rename your linked tree online. Please try again later.", "Error", JOptionPane.ERROR_MESSAGE);
                    // The server message must match this exact text for sync to be disabled.
                    if (sr != null && sr.getMsg().equals("You do not appear to own this tree.")) {
                        appController.enableSync(false);
                    }
                    // Returning normally still ends in succeeded, which closes the blocking
                    // dialog.
                    return null;
                }
            } else {
                JOptionPane.showMessageDialog(null, "To rename your tree, you need to log in with your email and password.", "Try again", JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }
        return null;
    }

    public boolean rename(Tree tree, String name) {
        boolean isRenamed = false;
        // Each call builds a fresh temp path from a unique name, so the copies are kept apart from
        // other temp data.
        String temp = Config.tempDir + Utils.getUniqueName();
        //-- copy database file to temp dir
        File originalDbFile = new File(tree.getFileAddress());
        File tmpDbFile = new File(temp + Config.separator + tree.getTreeName() + "." + "tvdb");
        try {
            FileUtils.copyFile(originalDbFile, tmpDbFile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "copy file failed", ex);
            return isRenamed;
        }
        int index = tree.getFileAddress().lastIndexOf(Config.separator);
        // Keeping index + 1 leaves the trailing separator on the folder path; with no separator in
        // the address, lastIndexOf gives -1 and the folder path is empty.
        String projectFolderDir = tree.getFileAddress().substring(0, index + 1);
        // The project folder sits beside the database and is named after the tree plus "Project",
        // e.g. "Smith" gives "SmithProject".
        String oldName = tree.getTreeName() + "Project";
        String newName = name + "Project";
        File oldFolder = new File(projectFolderDir + oldName);
        File tmpFolder = new File(temp + Config.separator + oldName);
        //-- copy project folder to temp dir
        try {
            FileUtils.copyDirectory(oldFolder, tmpFolder);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "copy directory failed", ex);
            return false;
        }
        //-- update medialinks
        //load driver
        Connection linkDbConnection = null;
        try {
            // Loads the SQLite JDBC driver class so DriverManager can open the "jdbc:sqlite:" URL
            // below.
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException ex) {
            logger.log(Level.SEVERE, "failed to load db driver", ex);
            return false;
        }
        try {
            // Every MEDIA row gets its ADDRESS rewritten and SYNC_REQUIRED set to 0. This runs on
            // the temp copy, so the original database is unchanged if any step fails.
            String updateMediaSql = "UPDATE MEDIA SET ADDRESS = REPLACE(ADDRESS, ?, ?), SYNC_REQUIRED = 0";
            linkDbConnection = DriverManager.getConnection("jdbc:sqlite:" + tmpDbFile.getAbsolutePath());
            PreparedStatement stmt = linkDbConnection.prepareStatement(updateMediaSql);
            // Wrapping the names in separators replaces only whole path segments, e.g.
            // "/SmithProject/" becomes "/JonesProject/", but "/SmithProject2/" is left as it is.
            stmt.setString(1, Config.separator + oldName + Config.separator);
            stmt.setString(2, Config.separator + newName + Config.separator);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "SQLException", ex);
            return false;
        } finally {
            try {
                if (linkDbConnection != null)
                linkDbConnection.close();
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "SQLException", ex);
                return false;
            }
        }
        File newDbFile = new File(projectFolderDir + name + "." + "tvdb");
        File newFolder = new File(projectFolderDir + newName);
        try {
            FileUtils.moveFile(tmpDbFile, newDbFile);
            FileUtils.moveDirectory(tmpFolder, newFolder);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "move file failed", ex);
            return isRenamed;
        }
        // The Tree object is updated only after both the file and the folder have been moved.
        tree.setTreeName(name);
        tree.setFileAddress(newDbFile.getAbsolutePath());
        isRenamed = true;
        try {
            // The originals are deleted only once the tree points at the new file; a failed delete
            // is logged and the method still returns true.
            FileUtils.deleteQuietly(originalDbFile);
            FileUtils.deleteDirectory(oldFolder);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "move file failed", ex);
        }
        return isRenamed;
    }

    /**
     * Posts the form fields target=tree, privacy and client through NetworkUtils.sendPost and
     * parses a non-empty reply as JSON into a SyncResponse. Any exception is logged and reported,
     * and null is returned.
     */
    public SyncResponse setTreePrivacy(String accessToken, String clientToken, int privacy) {
        SyncResponse syncResponse = null;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("target", "tree"));
        nameValuePairs.add(new BasicNameValuePair("privacy", Integer.toString(privacy)));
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

    @Override
    protected void succeeded(final Void ignored) {
        setMessage("Done");
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }

    @Override
    protected void failed(Throwable throwable) {
        // Reached when doInBackground throws; after the message it fires "done" and closes the
        // dialog, just as succeeded does.
        JOptionPane.showMessageDialog(null, "Failed to rename this tree. Please try again later.", "Try again", JOptionPane.ERROR_MESSAGE);
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }

}
