/*
 * Collects a backup archive path and an existing target folder, then hands both to a background
 * restore task. The two browse buttons fill the text fields through file choosers, and both
 * choosers open in the folder currently typed in the directory field. The caller may prefill that
 * field with setDefaultDirectory before showing the dialog. Save, or Enter through the default
 * button, runs restore(). restore() checks both paths, hides the dialog, submits a
 * RestoreProjectTask to the application's task service and then disposes the dialog.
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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.tasks.RestoreProjectTask;

/**
 * Restores a .tvb backup archive into a folder and opens the restored tree
 */
public class RestoreDialog extends JDialog implements ActionListener {

    private JLabel archiveLabel;
    /**
     * Holds the archive path that restore() requires to name an existing regular file.
     */
    private JTextField archiveTextField;
    private JButton browseArchiveButton;
    private JButton browseDirectoryButton;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JLabel directoryLabel;
    /**
     * Holds the target folder, and also the folder where both file choosers start.
     */
    private JTextField directoryTextField;
    private JButton infoButton;
    private JButton saveButton;

    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public RestoreDialog(Frame parent, boolean modal) {
        // When modal is true, the caller's setVisible(true) blocks until this dialog is hidden.
        super(parent, modal);

        // Must run first, because the Mac tweaks and the listener wiring below use fields that are
        // null until initComponents creates them.
        initComponents();

        // On Mac the centre panel is made transparent and the info button gets the round
        // help-button style of the Mac look and feel.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }

        // The dialog itself listens to these four buttons, and actionPerformed tells them apart by
        // event source; the info button has its own listener instead.
        browseArchiveButton.addActionListener(this);
        browseDirectoryButton.addActionListener(this);
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        // Enter anywhere in the dialog triggers Save, and so restore().
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * Prefills the target folder, which also becomes the starting folder of both browse choosers.
     */
    public void setDefaultDirectory(String directory) {
        directoryTextField.setText(directory);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        centrePanel = new JPanel();
        archiveLabel = new JLabel();
        archiveTextField = new JTextField();
        browseArchiveButton = new JButton();
        directoryLabel = new JLabel();
        directoryTextField = new JTextField();
        browseDirectoryButton = new JButton();
        buttonsPanel = new JPanel();
        infoButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Closing by the window frame disposes the dialog, whereas Cancel only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");
        setResizable(false);

        // Label texts, button texts and colours are read from this class's resource map under keys
        // such as "archiveLabel.text".
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(RestoreDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        archiveLabel.setText(resourceMap.getString("archiveLabel.text")); // NOI18N
        archiveLabel.setName("archiveLabel"); // NOI18N
        archiveTextField.setName("archiveTextField"); // NOI18N
        browseArchiveButton.setText(resourceMap.getString("browseArchiveButton.text")); // NOI18N
        browseArchiveButton.setName("browseArchiveButton"); // NOI18N

        directoryLabel.setText(resourceMap.getString("directoryLabel.text")); // NOI18N
        directoryLabel.setName("directoryLabel"); // NOI18N
        directoryTextField.setName("directoryTextField"); // NOI18N
        browseDirectoryButton.setText(resourceMap.getString("browseDirectoryButton.text")); // NOI18N
        browseDirectoryButton.setName("browseDirectoryButton"); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // Lays out three columns: the labels, the text fields (preferred width 260 and free to
        // grow), and the browse buttons. The vertical group below puts the archive row and the
        // directory row each on a shared baseline.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(archiveLabel)
                    .addComponent(directoryLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(archiveTextField, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                    .addComponent(directoryTextField, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(browseArchiveButton)
                    .addComponent(browseDirectoryButton))
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(archiveLabel)
                    .addComponent(archiveTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(browseArchiveButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(directoryLabel)
                    .addComponent(directoryTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(browseDirectoryButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        // A one-pixel line along the top edge only separates the button strip from the form.
        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        // The info button is not routed through actionPerformed; it opens help directly.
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

        // Sizes the dialog to its preferred layout, which setResizable(false) then keeps fixed.
        pack();
    }

    /**
     * Show help popup
     * @param evt
     */
    private void infoButtonActionPerformed(ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        // Opens the help page under the "restore" topic.
        controller.goTo("restore");
    }

    /**
     * Action performed listener
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == browseArchiveButton) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Select a backup file");
            // The filter only narrows what the chooser lists; restore() checks that the file
            // exists, not its extension.
            chooser.setFileFilter(new FileNameExtensionFilter("TreeView Backup(*.tvb)", "tvb"));
            chooser.setCurrentDirectory(new File(directoryTextField.getText().trim()));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // Only an approved choice overwrites the field; cancelling the chooser leaves the
                // old text.
                archiveTextField.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        } else if (e.getSource() == browseDirectoryButton) {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Select a location");
            // Only folders can be picked here, since the archive is restored into an existing
            // folder.
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setCurrentDirectory(new File(directoryTextField.getText().trim()));
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                directoryTextField.setText(chooser.getSelectedFile().getAbsolutePath());
            }
        } else if (e.getSource() == cancelButton) {
            // Only hides the dialog, so the typed paths are still there if the same instance is
            // shown again.
            setVisible(false);
        } else if (e.getSource() == saveButton) {
            restore();
        }
    }

    /**
     * Checks the form and runs the restore task
     */
    private void restore() {
        // Both values are trimmed, so a field holding only spaces counts as empty and fails the
        // checks below.
        String archive = archiveTextField.getText().trim();
        String directory = directoryTextField.getText().trim();

        // Rejects an empty path, a missing path or a folder. The dialog stays open with an error
        // message so the user can correct the field.
        if (archive.isEmpty() || !new File(archive).isFile()) {
            JOptionPane.showMessageDialog(this, "Please select a backup file.", "Try again", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The target must already exist as a folder; nothing here creates it.
        if (directory.isEmpty() || !new File(directory).isDirectory()) {
            JOptionPane.showMessageDialog(this, "Please select an existing folder.", "Try again", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Hiding before the task is submitted releases a caller that is blocked in a modal show.
        setVisible(false);

        // The task gets the application instance and both trimmed paths, and it is executed by the
        // application's task service rather than in this event handler.
        RestoreProjectTask task = new RestoreProjectTask(Main.getInstance(), archive, directory);
        // The input blocker is attached before the task is handed to the service.
        task.setInputBlocker(new StatusBlocker(task));
        Config.app.getContext().getTaskService().execute(task);

        // After a restore has started the instance is released; it is not reused.
        dispose();
    }
}
