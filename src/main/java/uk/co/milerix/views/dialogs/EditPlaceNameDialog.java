/*
 * Shows a place's current name read-only beside an editable replacement and reports whether a
 * replacement was confirmed; the rename itself is left to the caller. The caller fills both
 * fields, shows the dialog, then checks isEdited, reads getReplacedPlaceName, and calls destroy to
 * clear the flag before reuse. Save refuses a blank replacement and stays open. A non-blank Save
 * sets the flag and hides the dialog, while Cancel hides it without touching the flag.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.utils.TextUndoManager;

/**
 * Renames a place: the current name is shown, a new one entered
 */
public class EditPlaceNameDialog extends JDialog implements ActionListener {

    /**
     * Set only by Save with a non-blank replacement and cleared only by destroy; Cancel and the
     * close box leave it as it was.
     */
    private boolean edited = false;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JLabel currentPlaceNameLabel;
    private JTextField currentPlaceNameTextField;
    private JButton infoButton;
    private JLabel replacedPlaceNameLabel;
    private JTextField replacedPlaceNameTextField;
    private JButton saveButton;

    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public EditPlaceNameDialog(Frame parent, boolean modal) {
        super(parent, modal);

        initComponents();

        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }

        // Only the replacement field gets undo support, since the current name cannot be edited.
        TextUndoManager.applyTo(replacedPlaceNameTextField);

        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        // Enter in the replacement field triggers Save, with the same blank check.
        getRootPane().setDefaultButton(saveButton);
    }

    public void setCurrentPlaceName(String placeName) {
        currentPlaceNameTextField.setText(placeName);
    }

    /**
     * Prefills the editable field; the user may change it before saving.
     */
    public void setReplacedPlaceName(String placeName) {
        replacedPlaceNameTextField.setText(placeName);
    }

    /**
     * The value is trimmed on read: "  Leeds " gives "Leeds", and spaces only give an empty
     * string, which Save rejects.
     */
    public String getReplacedPlaceName() {
        return replacedPlaceNameTextField.getText().trim();
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * Only the flag is cleared; both text fields keep their contents until they are set again.
     */
    public void destroy() {
        edited = false;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        centrePanel = new JPanel();
        currentPlaceNameLabel = new JLabel();
        currentPlaceNameTextField = new JTextField();
        replacedPlaceNameLabel = new JLabel();
        replacedPlaceNameTextField = new JTextField();
        buttonsPanel = new JPanel();
        infoButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        // The close box disposes the dialog without going through actionPerformed, so the flag is
        // not set.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");
        setResizable(false);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(EditPlaceNameDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        currentPlaceNameLabel.setText(resourceMap.getString("currentPlaceNameLabel.text")); // NOI18N
        currentPlaceNameLabel.setName("currentPlaceNameLabel"); // NOI18N
        // The current name is for display only.
        currentPlaceNameTextField.setEditable(false);
        currentPlaceNameTextField.setName("currentPlaceNameTextField"); // NOI18N

        replacedPlaceNameLabel.setText(resourceMap.getString("replacedPlaceNameLabel.text")); // NOI18N
        replacedPlaceNameLabel.setName("replacedPlaceNameLabel"); // NOI18N
        replacedPlaceNameTextField.setName("replacedPlaceNameTextField"); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(currentPlaceNameLabel)
                    .addComponent(replacedPlaceNameLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(currentPlaceNameTextField, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                    .addComponent(replacedPlaceNameTextField, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE))
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(currentPlaceNameLabel)
                    .addComponent(currentPlaceNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(replacedPlaceNameLabel)
                    .addComponent(replacedPlaceNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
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
        // Opens the help topic keyed editPlaceName.
        controller.goTo("editPlaceName");
    }

    /**
     * Action performed listener
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only Save is validated; Cancel falls straight through to hiding.
        if (e.getSource() == saveButton) {
            // Checks the trimmed value; returning keeps the dialog visible and leaves the flag
            // unchanged.
            if (getReplacedPlaceName().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Please enter a place name.", "Try again", JOptionPane.ERROR_MESSAGE);
                return;
            }
            edited = true;
        }
        // A valid Save and Cancel both hide the dialog rather than dispose it, so the caller can
        // still read the fields afterwards.
        setVisible(false);
    }
}
