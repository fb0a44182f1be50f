/*
 * Removes a tree as a background task. It blocks input with a status dialog, and if the tree is
 * the open project it clears the tree's stored client token and closes the project. It then
 * unlinks a linked tree through the app controller, deletes the tree's file and media folder,
 * drops the tree from the tree controller and refreshes the recent items. The dialog raised in
 * doInBackground is lowered by either succeeded or failed, and each fires "done" first.
 */
package uk.co.milerix.tasks;

import java.io.File;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.database.daos.TreeDao;
import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.Utils;

public class RemoveTreeTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(RemoveTreeTask.class.getName());

    private Tree tree;

    public RemoveTreeTask(Application application, Tree tree) {
        super(application);
        // Cancellation is off, so once started the task runs to one of its endings.
        setUserCanCancel(false);
        this.tree = tree;
    }

    @Override
    protected Void doInBackground() throws InterruptedException {
        AppController appController = (AppController) Config.controllers.get("AppController");
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
        setMessage("Removing");
        firePropertyChange("started", false, true);
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        // The token and linked flag are captured here because the token is blanked below, and the
        // unlink call still needs the original value.
        String clientToken = tree.getClientToken();
        boolean linked = tree.isLinked();
        if (appController.getCurrentProjectAddress().equals(tree.getFileAddress())) {
            if (tree.isLinked()) {
                try {
                    TreeDao treeDao = TreeDao.getInstance();
                    // The blank token is written to the database record before the project is
                    // closed; a SQLException at this step is swallowed and removal carries on.
                    tree.setClientToken("");
                    treeDao.editRecord(tree);
                } catch (SQLException ex) {

                }
            }
            appController.closeProject();
        }

        if (linked) {
            SyncResponse response = appController.unlinkTree(clientToken);
            // A null response counts as a failed unlink, as does any status other than 1.
            if (response == null || response.getStatus() != 1) {
                int answer = JOptionPane.showConfirmDialog(
                        Config.app.getMainFrame(),
                        "Failed to unlink this tree from TreeView. Would you like to continue removing this tree?",
                        "Confirmation",
                        JOptionPane.YES_NO_OPTION
                );

                // answer 0 - yes.
                if (answer != JOptionPane.YES_OPTION) {
                    // Returning here still ends normally, so succeeded runs and lowers the
                    // blocking dialog although nothing was deleted.
                    return null;
                }
            }
        }

        // remove the file.
        File file = new File(tree.getFileAddress());
        file.delete();

        // With separator "/", address "/home/u/a.tv" and tree name "Smith" give projectDir
        // "/home/u/" and mediaPath "/home/u/SmithProject"; with no separator, index is -1 and
        // projectDir is empty.
        int index = tree.getFileAddress().lastIndexOf(Config.separator);
        String projectDir = tree.getFileAddress().substring(0, index + 1);
        String mediaPath = projectDir + tree.getTreeName() + "Project";
        File mediaFolder = new File(mediaPath);
        if (mediaFolder.exists()) {
            Utils.deleteDir(mediaFolder);
        }

        TreeController treeController = (TreeController) Config.controllers.get("TreeController");
        treeController.removeTree(tree);
        appController.setRecentItems();
        return null;
    }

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

    @Override
    protected void failed(Throwable t) {
        // The error dialog has no parent frame.
        JOptionPane.showMessageDialog(null, "Failed to remove this tree. Please try again later.", "Try again", JOptionPane.ERROR_MESSAGE);
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }

        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }
}
