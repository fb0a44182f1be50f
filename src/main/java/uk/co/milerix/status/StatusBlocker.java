/*
 * A Swing Application Framework input blocker for a Task, scoped to the main window. Its block and
 * unblock do nothing; callers instead call showBlockingDialog(true) to schedule a modal
 * StatusBarDialog after blockingDelay milliseconds, and showBlockingDialog(false) to hide and
 * dispose it. createBlockingDialog builds that dialog over the main frame, titles it from the
 * task, and lets the close box and cancel button cancel the task only when the task allows user
 * cancellation.
 */
package uk.co.milerix.status;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import org.jdesktop.application.Task;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.views.dialogs.StatusBarDialog;

public class StatusBlocker extends Task.InputBlocker {

    private final Logger logger = Logger.getLogger(StatusBlocker.class.getName());
    private StatusBarDialog modalDialog = null;
    /**
     * The delay is in milliseconds, so tasks that end within 250 ms never show a dialog, because
     * hiding nulls the field before the timer fires.
     */
    private int blockingDelay = 250;

    public StatusBlocker(Task task) {
        super(task, Task.BlockingScope.WINDOW, Config.app.getMainFrame());
    }

    @Override
    protected void block() {
    }

    @Override
    protected void unblock() {
    }

    public void showBlockingDialog(boolean show) {
        if (show) {
            // A second show without an intervening hide logs a warning and disposes the earlier
            // dialog before making a new one.
            if (modalDialog != null) {
                String msg = String.format("unexpected InputBlocker state [%s] %s", show, this);
                logger.warning(msg);
                modalDialog.setVisible(false);
                modalDialog.dispose();
            }

            modalDialog = createBlockingDialog();
            ActionListener showModalDialog = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The timer fires on the Swing event thread; this check skips showing if the
                    // dialog was hidden during the delay.
                    if (modalDialog != null) {
                        modalDialog.setVisible(true);
                    }
                }
            };

            Timer showModalDialogTimer = new Timer(blockingDelay, showModalDialog);
            // The timer fires once rather than showing the dialog again every 250 ms.
            showModalDialogTimer.setRepeats(false);
            showModalDialogTimer.start();
        } else if (modalDialog != null) {
            modalDialog.setVisible(false);
            modalDialog.dispose();
            modalDialog = null;
        }
    }

    /**
     * This is true from the moment showing is requested, including the delay before the dialog
     * actually appears.
     */
    public boolean isBlockingVisible() {
        return modalDialog != null;
    }

    private StatusBarDialog createBlockingDialog() {
        final Task task = getTask();
        String taskTitle = task.getTitle();
        String dialogTitle = (taskTitle == null) ? "Progress" : taskTitle;
        JFrame mainFrame = Config.app.getMainFrame();
        // The field is assigned here as well as returned, so listeners created below refer to this
        // same dialog.
        modalDialog = new StatusBarDialog(mainFrame, true);
        modalDialog.setName("BlockingDialog");
        modalDialog.setTitle(dialogTitle);
        // Closing is left to dialogCloseListener, so the close box does nothing for tasks the user
        // cannot cancel.
        modalDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        modalDialog.setLocationRelativeTo(mainFrame);

        WindowListener dialogCloseListener = new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                if (task == null || !task.getUserCanCancel()) {
                    return;
                }

                // The true argument allows the running task's thread to be interrupted.
                task.cancel(true);

                if (modalDialog != null) {
                    modalDialog.setVisible(false);
                    modalDialog.dispose();
                }

                modalDialog = null;
            }
        };

        modalDialog.addWindowListener(dialogCloseListener);

        if (task != null && task.getUserCanCancel()) {
            ActionListener doCancelTask = new ActionListener() {

                public void actionPerformed(ActionEvent ignore) {
                    if (task != null) {
                        task.cancel(true);
                    }
                }
            };

            modalDialog.cancellable(true);
            modalDialog.addCancelButtonActionListener(doCancelTask);
        } else {
            modalDialog.cancellable(false);
        }

        // The dialog is registered to receive the task's property change events while the task
        // runs.
        task.addPropertyChangeListener(modalDialog);
        modalDialog.pack();

        return modalDialog;
    }
}
