/*
 * Generates a report on a background thread under the Swing application framework and shows a
 * blocking status dialog while it runs. doInBackground opens the dialog, announces "started" and
 * calls generate on the report with the root individual, keeping the resulting JasperPrint.
 * succeeded marks the task loaded, while finished and failed fire "done" and close the dialog. The
 * task's input blocker must be a StatusBlocker, or these casts fail.
 */
package uk.co.milerix.tasks;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JasperPrint;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.entities.Individual;
import uk.co.milerix.reports.AbstractReport;
import uk.co.milerix.status.StatusBlocker;

/**
 * Task to generate the chosen report
 */
public class GenerateReportTask extends Task<Void, Void> {

  private static final Logger logger = Logger.getLogger(GenerateReportTask.class.getName());
  private boolean isLoaded = false;
  private Individual root;
  private AbstractReport report;
  private JasperPrint jp = null;

  public GenerateReportTask(Application app, Individual root, AbstractReport report) {
    super(app);
    setUserCanCancel(false);

    this.root = root;
    this.report = report;
  }

  /**
   * Executed in the background processing thread
   */
  @Override
  protected Void doInBackground() {
    ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(true);

    // Any exception raised here, including an interrupted 300 ms pause, is only logged, and
    // generation still goes ahead.
    try {
      this.setMessage("Generating ...");
      this.firePropertyChange("started", false, true);
      Thread.sleep(300);
    }
    catch (Exception ex) {
        logger.log(Level.WARNING, "thread sleep interrupted", ex);
    }

    // A null report, as left by clear, skips generation, so jp stays null.
    if (report == null) {
      return null;
    }

    jp = report.generate(root);

    return null;
  }

  /**
   * Returns null until doInBackground has generated a report, or after clear.
   */
  public JasperPrint getJasperPrint() {
    return jp;
  }

  /**
   * Executed in the EDT when the task succeeds
   * @param unused currently not used
   */
  @Override
  protected void succeeded(Void unused) {
    // Set only on success, and clear does not reset it.
    isLoaded = true;
  }

  /**
   * Executed in the EDT at the end of the task
   */
  @Override
  protected void finished() {
    setMessage("Done");
    try {
      Thread.sleep(300);
    }
    catch (InterruptedException ex) {
        logger.log(Level.WARNING, "thread sleep interrupted", ex);
    }

    firePropertyChange("done", false, true);
    ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(false);

    // Fires a "state" change to DONE only after the blocking dialog has been closed.
    this.firePropertyChange("state", false, SwingWorker.StateValue.DONE);
  }

  public boolean isLoaded() {
    return isLoaded;
  }

  public void clear() {
    report = null;
    root = null;
    jp = null;
  }

  @Override
  protected void failed(Throwable throwable) {
    try {
      Thread.sleep(300);
    }
    catch (InterruptedException ex) {
        logger.log(Level.WARNING, "thread sleep interrupted", ex);
    }

    firePropertyChange("done", false, true);
    ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(false);
  }

}
