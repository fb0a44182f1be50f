package uk.co.milerix.tasks;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.controllers.ProblemController;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.NetworkUtils;

public class SearchProblemTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SearchProblemTask.class.getName());

    private List<Integer> problemErrors;

    private boolean isSearched = false;

    public SearchProblemTask(final Application app, final List<Integer> problemErrors){

        super(app);
        this.problemErrors = problemErrors;
        setUserCanCancel(false);
    }

    @Override
    protected Void doInBackground() {

        /**
         * Set status blocker
         */
        ((StatusBlocker)getInputBlocker()).showBlockingDialog(true);

        /**
         * Set preloader message
         */
        setMessage("Loading ...");

        /**
         * Tell the application that we have started getting data.
         */
        firePropertyChange("started", false, true);

        /**
         * Pause briefly so that user can have a look at the loading process
         * and it will also move the progress bar to the right time
         */
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }

        final ProblemController problemController = ProblemController.getInstance();
        final IndividualDao individualDao = IndividualDao.getInstance();

        List<Individual> individuals = null;

        try {
            individuals = individualDao.getRecordsWithoutOrder();
        } catch (SQLException ex) {
            logger.log(Level.WARNING, "sql exception", ex);
            NetworkUtils.reportError(ex, true);
            // On a database error the task returns early, so isSearched() stays false and no
            // problems are cleared.
            return null;
        }

        // Problems with the listed error codes are cleared first, then every individual is checked
        // again.
        for (Integer integer : this.problemErrors){
            problemController.removeProblemsByError(integer);
        }

        for (Individual individual : individuals){
            problemController.update(individual);
        }

        // This is set only after every individual has been processed.
        this.isSearched = true;

        return null;
    }

    /**
     * Determines whether the task is finished successfully or not
     * @return boolean - true if success, false if failed
     */
    public boolean isSearched()
    {
        return this.isSearched;
    }

    /**
     * This clears the list that was passed to the constructor, which the caller may also hold. The
     * task must not run after this, since the loop above would meet a null list.
     */
    public void destroy()
    {
        this.problemErrors.clear();
        this.problemErrors = null;
    }

    @Override
    protected void finished() {

        /**
         * Set status message
         */
        setMessage("Done");

        /**
         * Pause briefly
         */
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }

        /**
         * Tell the application that we have finished getting data
         */
        firePropertyChange("done", false, true);

        ((StatusBlocker)getInputBlocker()).showBlockingDialog(false);
        // The DONE state is sent out by hand as a property change to listeners of this task.
        firePropertyChange("state", false, SwingWorker.StateValue.DONE);
    }

    @Override
    protected void failed(final Throwable ex) {

        /**
         * Pause briefly
         */
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            logger.log(Level.WARNING, "thread sleep interrupted", e);
        }

        firePropertyChange("done", false, true);

        ((StatusBlocker)getInputBlocker()).showBlockingDialog(false);

    }

}
