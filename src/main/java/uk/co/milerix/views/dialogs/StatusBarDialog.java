/*
 * Shows a fixed-size dialog with a message line, a progress bar and a Cancel button that starts
 * hidden, and updates them from property change events sent by whatever object it is registered
 * with. The bar stays indeterminate until the first "progress" event and then shows the given
 * value. A "done" event, or a "state" event carrying SwingWorker's DONE, fills the bar to its
 * maximum. Callers wire the Cancel button through addCancelButtonActionListener and reveal it with
 * cancellable(true).
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.swingworker.SwingWorker;

/**
 * The blocking progress dialog driven by the StatusBlocker: it shows the
 * "message" and "progress" of the task it listens to, and an optional Cancel button.
 */
public class StatusBarDialog extends JDialog implements PropertyChangeListener {

    private JButton cancelButton;
    private JPanel centrePanel;
    private JLabel messageLabel;
    private JProgressBar progressBar;

    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public StatusBarDialog(JFrame parent, boolean modal) {
        // With modal true, showing the dialog blocks input to the parent frame until the dialog is
        // hidden.
        super(parent, modal);

        initComponents();
    }

    /**
     * Shows or hides the cancel button
     * @param cancellable
     */
    public void cancellable(boolean cancellable) {
        cancelButton.setVisible(cancellable);
    }

    /**
     * Each call adds one more listener and none are removed here, so registering twice runs both
     * listeners on a single click.
     */
    public void addCancelButtonActionListener(ActionListener listener) {
        cancelButton.addActionListener(listener);
    }

    /**
     * Task property changes: message, progress, done
     * @param evt
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if ("message".equals(name)) {
            Object message = evt.getNewValue();
            // A null message leaves the previous text in place rather than clearing the label.
            if (message != null) {
                messageLabel.setText(message.toString());
            }
        } else if ("progress".equals(name)) {
            // The first progress value takes the bar out of its initial indeterminate mode. The
            // new value must be an Integer: a null fails on unboxing and any other type fails the
            // cast. With the default 0 to 100 range, a value of 40 fills 40 percent of the bar.
            progressBar.setIndeterminate(false);
            progressBar.setValue((Integer) evt.getNewValue());
        } else if ("done".equals(name)
                || ("state".equals(name) && evt.getNewValue() == SwingWorker.StateValue.DONE)) {
            // Both completion signals are handled the same way, so the bar ends full even if the
            // last progress event reported less, for example 95.
            progressBar.setIndeterminate(false);
            progressBar.setValue(progressBar.getMaximum());
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        centrePanel = new JPanel();
        messageLabel = new JLabel();
        progressBar = new JProgressBar();
        cancelButton = new JButton();

        // Closing from the window frame does nothing, so the dialog goes away only when the code
        // that shows it hides or disposes it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setName("Form");
        setResizable(false);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(StatusBarDialog.class);
        centrePanel.setName("centrePanel"); // NOI18N

        messageLabel.setText(resourceMap.getString("messageLabel.text")); // NOI18N
        messageLabel.setName("messageLabel"); // NOI18N

        progressBar.setIndeterminate(true);
        progressBar.setName("progressBar"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.setVisible(false);

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // The message and the bar are fixed at 320 pixels wide, and the Cancel button is aligned
        // to the right edge of that column.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(messageLabel, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
                    .addComponent(progressBar, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cancelButton))
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(messageLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
        );

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        pack();
    }
}
