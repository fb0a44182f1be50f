/*
 * Base class for tasks that show the shared StatusBlocker dialog while they run. A subclass calls
 * showBlockingDialog at the start: it opens the blocker, fires "started" and pauses 300 ms.
 * hideBlockingDialog sets "Done", pauses, fires "done" and closes it. Each outcome hook calls
 * hideBlockingDialog, and so does finished.
 */
package uk.co.milerix.tasks;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.status.StatusBlocker;

/**
 * This class handles showing and hiding the global StatusBlocker dialog so that
 * user can tell something is being done.
 */
public abstract class ProjectStatusTask extends Task<Void, Void> {

    private static final Logger LOGGER = Logger.getLogger(ProjectStatusTask.class.getName());

    public ProjectStatusTask(Application application) {
        super(application);
    }

    public void hideBlockingDialog() {
        setMessage("Done");

        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            LOGGER.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        /*
         * Kill the bar and move on
         */
        firePropertyChange("done", false, true);
        ((StatusBlocker)getInputBlocker()).showBlockingDialog(false);

    }

    public void showBlockingDialog() {
        ((StatusBlocker)getInputBlocker()).showBlockingDialog(true);
        firePropertyChange("started", false, true);
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            LOGGER.log(Level.WARNING, "thread sleep interrupted", ex);
        }
    }

    /**
     * Same as the no-argument form, but it sets the status message before "started" fires so
     * listeners can read it.
     */
    public void showBlockingDialog(String status) {
        ((StatusBlocker)getInputBlocker()).showBlockingDialog(true);
        setMessage(status);
        firePropertyChange("started", false, true);
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            LOGGER.log(Level.WARNING, "thread sleep interrupted", ex);
        }
    }

    @Override
    protected void succeeded(final Void ignored) {
        hideBlockingDialog();
    }

    /**
     * The framework calls finished after the outcome hook, so hideBlockingDialog runs a second
     * time here. This hook also fires a "state" change with DONE.
     */
    @Override
        protected void finished() {
            hideBlockingDialog();
            firePropertyChange("state", false, SwingWorker.StateValue.DONE);
        }

    @Override
    protected void cancelled() {
        hideBlockingDialog();
    }

    @Override
    protected void failed(Throwable throwable) {
        hideBlockingDialog();
    }

}
