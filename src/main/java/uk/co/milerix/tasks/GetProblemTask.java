/*
 * Loads the problem list through ProblemController on a background thread while a blocking status
 * dialog is shown. After the task ends, callers read getProblems and check isSuccessful, and
 * finished or failed hides the dialog again.
 */
package uk.co.milerix.tasks;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.controllers.ProblemController;
import uk.co.milerix.entities.Problem;
import uk.co.milerix.status.StatusBlocker;

/**
 * Task to load a list of problems
 */
public class GetProblemTask extends Task<Void, Void> {
  
  private static final Logger logger = Logger.getLogger(GetProblemTask.class.getName());
   
  private boolean isSuccessful = false;
  private List<Problem> problems;

  /**
   * @param app application
   */
  public GetProblemTask(Application app) {
    super(app);
    setUserCanCancel(false);
  }

  /**
   * Executed in the background processing thread
   */
  @Override
  protected Void doInBackground() {
    ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
    setMessage("Loading ...");
    firePropertyChange("started", false, true);

    try {
      // Fixed 300 ms pause before the query; an interrupt only cuts it short and is logged.
      Thread.sleep(300);
    }
    catch (InterruptedException ex) {
      logger.log(Level.WARNING, "thread sleep interrupted", ex);
    }
    
    try {
      problems = ProblemController.getInstance().getProblems();
    }
    catch (SQLException ex) {
      // On a database error the task still completes normally, with isSuccessful false and
      // problems left null.
      logger.log(Level.SEVERE, "SQLException", ex);
      return null;
    }
    
    // Reached only when getProblems returned without an SQLException.
    isSuccessful = true;

    return null;
  }

  public List<Problem> getProblems() {
    // Null until a load succeeds, and again after destroy.
    return problems;
  }

  public boolean isSuccessful() {
    return isSuccessful;
  }

  /**
   * Method to dereference objects to enable garbage collection
   */
  public void destroy() {
    problems = null;
  }

  /**
   * Executed in the EDT at the end of the task
   */
  @Override
  protected void finished() {
    setMessage("Done");
    try {
      // This pause runs on the event thread, blocking it for 300 ms before the dialog is hidden.
      Thread.sleep(300);
    }
    catch (InterruptedException ex) {
        logger.log(Level.WARNING, "thread sleep interrupted", ex);
    }

    firePropertyChange("done", false, true);
    ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);

    firePropertyChange("state", false, SwingWorker.StateValue.DONE);
  }

  /**
   * Executed in the EDT if the task fails
   * @param throwable throwable
   */
  @Override
  protected void failed(Throwable throwable) {
    // Unlike finished, this path fires no "Done" message and no "state" DONE event.
    try {
      Thread.sleep(300);
    }
    catch (InterruptedException ex) {
        logger.log(Level.WARNING, "thread sleep interrupted", ex);
    }
    
    firePropertyChange("done", false, true);
    ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
  }

}
