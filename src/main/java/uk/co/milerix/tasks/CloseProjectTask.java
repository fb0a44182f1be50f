/*
 * Closes the open project in the background behind a blocking dialog. doInBackground shows the
 * blocker, announces "started", pauses, then closes the project through the app controller and the
 * tree through the tree controller. succeeded fires "done", hides the blocker and shows a
 * confirmation dialog. failed hides the blocker without any message.
 */
package uk.co.milerix.tasks;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.status.StatusBlocker;

public class CloseProjectTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(CloseProjectTask.class.getName());

    public CloseProjectTask(Application app) {
        super(app);
        setUserCanCancel(false);
    }

    @Override
    public Void doInBackground() {
        // Controllers are looked up by string key in a shared map, and the cast relies on that key
        // holding an AppController.
        AppController appController = (AppController) Config.controllers.get("AppController");
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
        setMessage("Closing...");
        // Listeners learn that work has begun before the pause and the close calls run.
        firePropertyChange("started", false, true);

        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }

        // The project is closed before the tree view, so the tree is closed after its project.
        appController.closeProject();

        TreeController treeController = ((TreeController) Config.controllers.get("TreeController"));
        treeController.closeTree();

        return null;
    }

    @Override
    protected void succeeded(Void ignored) {
        setMessage("Done");
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        // "done" is fired before the blocker is hidden and before the modal confirmation appears.
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
        // A null parent makes JOptionPane use its default frame.
        JOptionPane.showMessageDialog(null, "You have successfully closed this project.", "Information", JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    protected void failed(Throwable throwable) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        // Hiding the blocker here too keeps the interface from staying locked after an exception
        // in doInBackground.
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }
}
