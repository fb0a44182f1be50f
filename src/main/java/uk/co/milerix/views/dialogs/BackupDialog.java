/*
 * Collects a backup name, an existing destination folder and two options, then hands them to
 * BackupProjectTask, which runs on the application's task service after the dialog has gone.
 * Callers prefill the form with setBackupName and setDefaultDirectory, and may disable the sync
 * option, before showing it. The constructor routes Browse, Cancel and Save to the single
 * actionPerformed, which tells them apart by event source; the help button has its own listener.
 * backup validates the input and confirms any overwrite while the dialog is still visible. It then
 * hides the dialog, queues the task and disposes the dialog, leaving the success message to a
 * listener on the task.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.tasks.BackupProjectTask;
import uk.co.milerix.utils.TextUndoManager;

/**
 * Backs up the open tree (and optionally its media) into a .tvb archive
 */
public class BackupDialog extends JDialog implements ActionListener {

    /**
     * Starts unchecked. setAllowSyncCheckBoxEnabled(false) also clears it, so while it is disabled
     * the value passed to the task is false.
     */
    private JCheckBox allowSyncCheckBox;
    private JButton browseButton;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JLabel directoryLabel;
    private JTextField directoryTextField;
    private JCheckBox includeMediaCheckBox;
    private JButton infoButton;
    private JLabel nameLabel;
    private JTextField nameTextField;
    private JButton saveButton;

    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public BackupDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // The components must exist before the Mac tweaks, undo handling and listener wiring below
        // use them.
        initComponents();

        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }

        // Only the two text fields get undo support.
        TextUndoManager.applyTo(nameTextField);
        TextUndoManager.applyTo(directoryTextField);

        // These three buttons are handled by this class's actionPerformed; Save and Cancel get no
        // other listener, so without these lines they would do nothing.
        browseButton.addActionListener(this);
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        // Enter in either text field runs backup through the Save button.
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * Prefill only; the user may change the name, and backup reads it back trimmed.
     */
    public void setBackupName(String name) {
        nameTextField.setText(name);
    }

    /**
     * The field is also where Browse starts its folder chooser.
     */
    public void setDefaultDirectory(String directory) {
        directoryTextField.setText(directory);
    }

    /**
     * Clearing the box on disable stops a selection made earlier from reaching the task while the
     * user can no longer change it.
     */
    public void setAllowSyncCheckBoxEnabled(boolean enabled) {
        allowSyncCheckBox.setEnabled(enabled);
        if (!enabled) {
            allowSyncCheckBox.setSelected(false);
        }
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        centrePanel = new JPanel();
        nameLabel = new JLabel();
        nameTextField = new JTextField();
        directoryLabel = new JLabel();
        directoryTextField = new JTextField();
        browseButton = new JButton();
        includeMediaCheckBox = new JCheckBox();
        allowSyncCheckBox = new JCheckBox();
        buttonsPanel = new JPanel();
        infoButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        // The window close box disposes the dialog, whereas Cancel only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");
        setResizable(false);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(BackupDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        nameLabel.setText(resourceMap.getString("nameLabel.text")); // NOI18N
        nameLabel.setName("nameLabel"); // NOI18N
        nameTextField.setName("nameTextField"); // NOI18N

        directoryLabel.setText(resourceMap.getString("directoryLabel.text")); // NOI18N
        directoryLabel.setName("directoryLabel"); // NOI18N
        directoryTextField.setName("directoryTextField"); // NOI18N

        browseButton.setText(resourceMap.getString("browseButton.text")); // NOI18N
        browseButton.setName("browseButton"); // NOI18N

        // Media is included by default, while the sync box starts unchecked.
        includeMediaCheckBox.setSelected(true);
        includeMediaCheckBox.setText(resourceMap.getString("includeMediaCheckBox.text")); // NOI18N
        includeMediaCheckBox.setName("includeMediaCheckBox"); // NOI18N
        includeMediaCheckBox.setOpaque(false);

        allowSyncCheckBox.setText(resourceMap.getString("allowSyncCheckBox.text")); // NOI18N
        allowSyncCheckBox.setToolTipText(resourceMap.getString("allowSyncCheckBox.toolTipText")); // NOI18N
        allowSyncCheckBox.setName("allowSyncCheckBox"); // NOI18N
        allowSyncCheckBox.setOpaque(false);

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(nameLabel)
                    .addComponent(directoryLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(nameTextField, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                    .addGroup(centrePanelLayout.createSequentialGroup()
                        .addComponent(directoryTextField, GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(browseButton))
                    .addComponent(includeMediaCheckBox)
                    .addComponent(allowSyncCheckBox))
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel)
                    .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(directoryLabel)
                    .addComponent(directoryTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(browseButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(includeMediaCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(allowSyncCheckBox)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(saveButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(saveButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        pack();
    }

    /**
     * Show help popup
     * @param evt
     */
    private void infoButtonActionPerformed(ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        // Opens the help topic keyed backup.
        controller.goTo("backup");
    }

    /**
     * Action performed listener
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatch compares object identity with each button; events from any other source are
        // ignored.
        if (e.getSource() == browseButton) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Select a location");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // The chooser opens at the folder typed in the field, so a prefilled default directory
            // is where browsing begins.
            chooser.setCurrentDirectory(new File(directoryTextField.getText().trim()));
            // Only an approved choice replaces the field, with its absolute path; cancelling the
            // chooser leaves the typed text.
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                directoryTextField.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        } else if (e.getSource() == cancelButton) {
            // Cancel hides without disposing, so the instance and its inputs remain if it is shown
            // again.
            setVisible(false);
        } else if (e.getSource() == saveButton) {
            backup();
        }
    }

    /**
     * Checks the form and runs the backup task
     */
    private void backup() {
        // Both values are trimmed, so entries of spaces only are treated as empty.
        String name = nameTextField.getText().trim();
        String directory = directoryTextField.getText().trim();

        if (name.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please enter a backup name.", "Try again", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The folder must already exist and be a directory. A path to a file, or one that does not
        // exist, is rejected here and the dialog stays open.
        if (directory.isEmpty() || !new File(directory).isDirectory()) {
            JOptionPane.showMessageDialog(this, "Please select an existing folder.", "Try again", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The archive path is the folder plus the name with .tvb appended: folder /home/u/backups
        // and name family give /home/u/backups/family.tvb. It is used here for the overwrite check
        // and the success message, while the task receives name and directory separately.
        final File backupFile = new File(directory, name + ".tvb");
        if (backupFile.exists()) {
            int n = JOptionPane.showConfirmDialog(this, "This backup already exists. Would you like to overwrite it?",
                    "File exists", JOptionPane.YES_NO_OPTION);
            // Any answer but Yes, including closing the prompt, returns with the dialog still open
            // and its inputs kept.
            if (n != JOptionPane.YES_OPTION) {
                return;
            }
        }

        // Every check has passed by here, so the dialog is hidden before the task is created and
        // stays out of view while the backup runs.
        setVisible(false);

        // The two check box states are read at this moment, so later changes cannot affect the
        // task.
        BackupProjectTask task = new BackupProjectTask(Main.getInstance(), name, directory,
                includeMediaCheckBox.isSelected(), allowSyncCheckBox.isSelected());
        // The listener runs when the task succeeds. The message appears only if the task reports
        // that it created the archive; nothing is shown here on failure or when nothing was
        // created.
        task.addTaskListener(new TaskListener.Adapter<Void, Void>() {
            @Override
            public void succeeded(TaskEvent<Void> event) {
                if (((BackupProjectTask) event.getSource()).isCreated()) {
                    // The message is parented to the main frame, not this dialog, because the
                    // dialog is disposed by the time the task finishes; backupFile is captured as
                    // a final local for the same reason.
                    JOptionPane.showMessageDialog(Config.app.getMainFrame(),
                            "The backup was saved as " + backupFile.getAbsolutePath(), "Backup", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        // The input blocker is attached before the task is handed to the task service.
        task.setInputBlocker(new StatusBlocker(task));

        // execute returns at once and the backup runs in the background, so the lines below run
        // before the task finishes.
        Config.app.getContext().getTaskService().execute(task);

        // Disposing here does not affect the listener above, which uses only the captured file and
        // the main frame.
        dispose();
    }
}
