/*
 * Builds a .tvb backup archive of the current project. It copies the project database into a fresh
 * temp folder as a .tvdb file and, for a linked tree without sync, blanks the client token in that
 * copy. It can also copy the media folder and rewrite the media addresses, then zips the temp
 * folder into the chosen directory and deletes the temp folder. Progress goes 0, 20, 40, 70, 75,
 * 80, 100. A failing step logs the error, mostly reports it through NetworkUtils.reportError, and
 * returns early with created still false, so callers check isCreated after the task ends.
 */
package uk.co.milerix.tasks;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;

public class BackupProjectTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(BackupProjectTask.class.getName());
    /**
     * fileName names the archive, the copied database and the copied media folder, which becomes
     * fileName plus "Project".
     */
    private String fileName;
    private String directory;
    private boolean isMediaIncluded;
    private boolean allowSync;
    /**
     * Set only once zipping has finished and the temp folder was deleted without error.
     */
    private boolean created = false;

    public BackupProjectTask(Application app, String fileName, String directory, boolean isMediaIncluded, boolean allowSync) {
        super(app);
        setUserCanCancel(false);
        this.fileName = fileName;
        this.directory = directory;
        this.isMediaIncluded = isMediaIncluded;
        this.allowSync = allowSync;
    }

    @Override
    public Void doInBackground() {
        AppController appController = (AppController) Config.controllers.get("AppController");
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
        // status update
        setMessage("Processing...");
        firePropertyChange("started", false, true);
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        // start running background functions
        String backupName = directory + Config.separator + fileName + "." + "tvb";
        setProgress(0);
        // Each run works in its own uniquely named temp folder.
        String temp = Config.tempDir + Utils.getUniqueName(); // create a temp dir name based on a unique name
        setProgress(20);
        // copy tvdb file to temp dir; for a linked tree without sync the client token is dropped from the copy
        setProgress(40);
        // FileUtils.copyFile creates the temp folder as the parent of this copy.
        File tmpFile = new File(temp + Config.separator + fileName + "." + "tvdb");
        try {
            FileUtils.copyFile(new File(appController.getCurrentProjectAddress()), tmpFile);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "copy file failed", ex);
            NetworkUtils.reportError(ex, false);
            return null;
        }
        // Only the temp copy is opened, never the live project file. The update blanks
        // CLIENT_TOKEN on the tree row with ID 1.
        if (appController.isActiveTreeLinked() && !allowSync) {
            Connection connection;
            try {
                // Loading the SQLite JDBC driver class by name makes it available to
                // DriverManager.
                Class.forName("org.sqlite.JDBC");
                connection = null;
                try {
                    String updateTree = "UPDATE TREE SET CLIENT_TOKEN = ? WHERE ID = 1";
                    connection = DriverManager.getConnection("jdbc:sqlite:" + tmpFile.getAbsolutePath());
                    PreparedStatement stmt = connection.prepareStatement(updateTree);
                    // set the client token to empty
                    stmt.setString(1, "");
                    // commit
                    stmt.executeUpdate();
                    stmt.close();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "SQLException", ex);
                    NetworkUtils.reportError(ex, false);
                    return null;
                } finally {
                    // The connection is closed even when the update fails. A failure to close also
                    // aborts the backup, but here without reportError.
                    try {
                        if (connection != null) {
                            connection.close();
                        }
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, "SQLException", ex);
                        return null;
                    }
                }
            } catch (ClassNotFoundException ex) {
                logger.log(Level.SEVERE, "failed to load db driver", ex);
                NetworkUtils.reportError(ex, false);
                return null;
            }
        }
        setProgress(70);
        String originalProjectName = appController.getProjectName() + "Project";
        String newProjectName = fileName + "Project";
        String projectDirectory = appController.getProjectDirectory();
        // The media folder is the project name plus "Project" inside the project directory. If it
        // does not exist, the archive holds only the database.
        File projectFolder = new File(projectDirectory + originalProjectName);
        try {
            // if media included with file, copy it.
            if (isMediaIncluded && projectFolder.exists()) {
                FileUtils.copyDirectory(projectFolder, new File(temp + Config.separator + newProjectName));
                // change address of media in database associated with this file
                Connection connection;
                try {
                    Class.forName("org.sqlite.JDBC");
                    connection = null;
                    try {
                        // The update runs over every MEDIA row: it swaps the absolute project
                        // prefix for a relative one and sets SYNC_REQUIRED to 0. For example, with
                        // "/" as separator, "/home/u/OldProject/Photos/a.png" and fileName "Smith"
                        // becomes "SmithProject/Photos/a.png". Addresses without that prefix keep
                        // their text but still have the flag cleared.
                        String updateTreeMedia = "UPDATE MEDIA SET ADDRESS = REPLACE(ADDRESS, ?, ?), SYNC_REQUIRED = 0";
                        connection = DriverManager.getConnection("jdbc:sqlite:" + tmpFile.getAbsolutePath());
                        PreparedStatement stmt = connection.prepareStatement(updateTreeMedia);
                        // replace the original project path with the new project name
                        stmt.setString(1, projectDirectory + originalProjectName + Config.separator);
                        stmt.setString(2, newProjectName + Config.separator);
                        // commit
                        stmt.executeUpdate();
                        stmt.close();
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, "SQLException", ex);
                        return null;
                    } finally {
                        try {
                            if (connection != null) {
                                connection.close();
                            }
                        } catch (SQLException ex) {
                            logger.log(Level.SEVERE, "SQLException", ex);
                            return null;
                        }
                    }
                } catch (ClassNotFoundException ex) {
                    logger.log(Level.SEVERE, "failed to load db driver", ex);
                    NetworkUtils.reportError(ex, false);
                    return null;
                }
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "copy directory failed", ex);
            NetworkUtils.reportError(ex, false);
            return null;
        }
        setProgress(75);
        // zip files into a single archive
        try {
            // The whole temp folder is zipped, and a failed attempt is retried once before giving
            // up.
            FileUtil.zipDir(temp, backupName);
        } catch (IOException ex) {
            // try zipping again
            try {
                FileUtil.zipDir(temp, backupName);
            } catch (IOException ex1) {
                logger.log(Level.SEVERE, "zip directory failed", ex1);
                NetworkUtils.reportError(ex, false);
                return null;
            }
        }
        setProgress(80);
        // delete temp dir
        try {
            File folderDir = new File(temp);
            if (folderDir.exists()) {
                FileUtils.deleteDirectory(folderDir);
            }
            // If deleting the temp folder throws, the archive already exists but created stays
            // false.
            created = true;
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "temp Directory couldn't be removed completely", ex);
            NetworkUtils.reportError(ex, false);
        }
        setProgress(100);
        return null;
    }

    /**
     * Nothing to release; kept so callers can treat it like the other tasks.
     */
    public void clear() {
        // do nothing
    }

    public boolean isCreated() {
        return created;
    }

    /**
     * Called whenever doInBackground returns, including its early null returns, so the blocker is
     * hidden on every path; callers tell the outcome apart with isCreated.
     */
    @Override
    protected void succeeded(Void ignored) {
        setMessage("Done");
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }

    /**
     * Runs only for exceptions that escape doInBackground; it shows an error dialog before hiding
     * the blocker.
     */
    @Override
    protected void failed(Throwable throwable) {
        JOptionPane.showMessageDialog(null, "Failed to backup this project. Please try again later.", "Try again", JOptionPane.ERROR_MESSAGE);
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }
}
