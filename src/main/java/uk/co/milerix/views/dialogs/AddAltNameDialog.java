/*
 * Collects the five parts of an alternative name and keeps the result on the dialog for the caller
 * to read; the dialog itself never touches the database. When the dialog is built modal,
 * setVisible(true) returns once Save or Cancel hides it. The caller then checks isSaved, reads
 * getIndividualName, and calls destroy before reusing the same instance. Save builds a fresh
 * IndividualName from the trimmed fields and hides the dialog, while Cancel only hides it and
 * leaves any earlier result in place. initComponents lays out the label/field rows above a bottom
 * button bar.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.entities.IndividualName;
import uk.co.milerix.utils.TextUndoManager;

/**
 * Form for an alternative name of an individual; the caller links and saves the name.
 */
public class AddAltNameDialog extends JDialog {

    /**
     * Result of the last Save; null means nothing has been saved since the dialog was built or
     * since destroy was last called.
     */
    private IndividualName individualName;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JLabel firstNameLabel;
    private JTextField firstNameTextField;
    private JButton infoButton;
    private JLabel nicknameLabel;
    private JTextField nicknameTextField;
    private JLabel prefixLabel;
    private JTextField prefixTextField;
    private JButton saveButton;
    private JLabel suffixLabel;
    private JTextField suffixTextField;
    private JLabel surnameLabel;
    private JTextField surnameTextField;

    /**
     * Builds the components first, because the steps below work on fields that initComponents
     * creates.
     */
    public AddAltNameDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Applies TextUndoManager to each of the five name fields; a field added to the form needs
        // adding to this array too.
        for (JTextComponent field : new JTextComponent[] {prefixTextField, firstNameTextField, surnameTextField, suffixTextField,
                nicknameTextField}) {
            TextUndoManager.applyTo(field);
        }
        // On Mac the centre panel is made transparent and the info button gets the "help" button
        // type through its client property.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }
        // Every input is a single-line field, so pressing Enter in any of them presses Save.
        getRootPane().setDefaultButton(saveButton);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        centrePanel = new JPanel();
        prefixLabel = new JLabel();
        prefixTextField = new JTextField();
        firstNameLabel = new JLabel();
        firstNameTextField = new JTextField();
        surnameLabel = new JLabel();
        surnameTextField = new JTextField();
        suffixLabel = new JLabel();
        suffixTextField = new JTextField();
        nicknameLabel = new JLabel();
        nicknameTextField = new JTextField();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        infoButton = new JButton();

        // Closing the window disposes the dialog rather than hiding it, and leaves individualName
        // as it was, which is null unless Save ran earlier.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        setResizable(false);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(AddAltNameDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        centrePanel.setName("centrePanel"); // NOI18N

        prefixLabel.setText(resourceMap.getString("prefixLabel.text")); // NOI18N
        firstNameLabel.setText(resourceMap.getString("firstNameLabel.text")); // NOI18N
        surnameLabel.setText(resourceMap.getString("surnameLabel.text")); // NOI18N
        suffixLabel.setText(resourceMap.getString("suffixLabel.text")); // NOI18N
        nicknameLabel.setText(resourceMap.getString("nicknameLabel.text")); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setAutoCreateGaps(true);
        GroupLayout.ParallelGroup labelGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup fieldGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rowGroup = centrePanelLayout.createSequentialGroup();
        // Each pair goes into the label column, the field column and one baseline-aligned row; the
        // rows stack in array order, starting with the prefix.
        for (JComponent[] row : new JComponent[][] {{prefixLabel, prefixTextField}, {firstNameLabel, firstNameTextField},
                {surnameLabel, surnameTextField}, {suffixLabel, suffixTextField}, {nicknameLabel, nicknameTextField}}) {
            labelGroup.addComponent(row[0]);
            // The field column prefers a width of 350 and may grow, so all five fields share one
            // width.
            fieldGroup.addComponent(row[1], GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE);
            rowGroup.addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(row[0])
                .addComponent(row[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        // The label column sits left of the field column and the rows stack vertically, so each
        // component belongs to exactly one group on each axis.
        centrePanelLayout.setHorizontalGroup(centrePanelLayout.createSequentialGroup().addGroup(labelGroup).addGroup(fieldGroup));
        centrePanelLayout.setVerticalGroup(rowGroup);

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Cancel hides the dialog instead of disposing it, so the caller's blocked
                // setVisible call returns and isSaved can still be asked. A result from an earlier
                // Save is not cleared here.
                setVisible(false);
            }
        });

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Passes the key "addAltName" to the help controller.
                HelpController.getInstance().goTo("addAltName");
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 250, Short.MAX_VALUE)
                .addComponent(saveButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap()
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(saveButton)
                    .addComponent(cancelButton))
                .addContainerGap()
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        // Sizes the dialog to its preferred layout; it is non-resizable, so it keeps this size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Turns the form into the stored result and hands control back to the caller.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        // Always creates a new object, so a reference the caller got from an earlier save is not
        // changed by this one.
        individualName = new IndividualName();
        individualName.setNamePrefix(prefixTextField.getText().trim());
        // Values are trimmed and none is required, so a Save with every field blank still counts
        // as saved and yields empty strings.
        individualName.setGivenName(firstNameTextField.getText().trim());
        individualName.setSurname(surnameTextField.getText().trim());
        individualName.setNameSuffix(suffixTextField.getText().trim());
        individualName.setNickname(nicknameTextField.getText().trim());
        // Hides rather than disposes, so the caller can read the result.
        setVisible(false);
    }

    /**
     * True only after Save. For example, a fresh dialog closed with Cancel gives false; a Save
     * followed by a Cancel on the same instance still gives true until destroy is called.
     */
    public boolean isSaved() {
        return individualName != null;
    }

    /**
     * Returns null when isSaved is false.
     */
    public IndividualName getIndividualName() {
        return individualName;
    }

    /**
     * Clears the result so that a reused dialog reports false from isSaved until the next Save.
     */
    public void destroy() {
        individualName = null;
    }
}
