/*
 * Collects the details of a new source, builds a Source from the trimmed field values and saves it
 * through SourceDao inside a manual transaction on the shared Config.db connection. The
 * constructor lays out the form, adds undo support to every text component and makes Save the
 * default button. Save rejects a blank title and keeps the dialog open. Otherwise it saves,
 * commits, appends the source to the table panel given through setParent, and closes the dialog
 * whether or not the database write succeeded. setParent must be called with a SourcesTablePanel
 * before Save is pressed, because the save handler casts the stored panel to that type.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.entities.Source;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.tables.SourcesTablePanel;

/**
 * Form for a new source (the fields of ViewSourceDialog); saves it and adds it to the parent sources table.
 */
public class AddSourceDialog extends JDialog {

    /**
     * Receives the saved source; it is held as a plain JPanel but cast to SourcesTablePanel on
     * save, so it must be that type and be set before Save is pressed.
     */
    private JPanel parent;
    private JLabel abbreviationLabel;
    private JTextField abbreviationTextField;
    private JLabel authorLabel;
    private JTextField authorTextField;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JButton infoButton;
    private JLabel personalLabel;
    private JTextField personalTextField;
    private JLabel publicationLabel;
    private JTextField publicationTextField;
    private JButton saveButton;
    private JTextArea textArea;
    private JLabel textLabel;
    private JScrollPane textScrollPane;
    private JLabel titleLabel;
    private JTextField titleTextField;

    /**
     * initComponents must run first, since everything after it uses the components it creates.
     */
    public AddSourceDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Each of the six text components, the multi-line text area included, gets its own undo
        // handling from TextUndoManager.
        for (JTextComponent field : new JTextComponent[] {titleTextField, personalTextField, abbreviationTextField,
                authorTextField, publicationTextField, textArea}) {
            TextUndoManager.applyTo(field);
        }
        // On macOS the centre panel becomes transparent, and the info button asks the Aqua look
        // and feel for its round help-button style through the JButton.buttonType client property.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }
        // Enter in a single-line field fires Save; in the text area Enter still inserts a line
        // break, because JTextArea consumes that key itself.
        getRootPane().setDefaultButton(saveButton);
    }

    public void setParent(JPanel tablePanel) {
        parent = tablePanel;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        centrePanel = new JPanel();
        titleLabel = new JLabel();
        titleTextField = new JTextField();
        personalLabel = new JLabel();
        personalTextField = new JTextField();
        abbreviationLabel = new JLabel();
        abbreviationTextField = new JTextField();
        authorLabel = new JLabel();
        authorTextField = new JTextField();
        publicationLabel = new JLabel();
        publicationTextField = new JTextField();
        textLabel = new JLabel();
        textScrollPane = new JScrollPane();
        textArea = new JTextArea();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        infoButton = new JButton();

        // Closing the window disposes the dialog, the same outcome as Cancel, so nothing is saved.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        setResizable(false);

        // Label texts and colours come from the resource map bound to this class, so their wording
        // is changed in the resources and not here.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(AddSourceDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        // The 20-pixel empty border supplies the margin around the form, because only the gaps
        // between components are auto-created below and not the container gaps.
        centrePanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        centrePanel.setName("centrePanel"); // NOI18N

        titleLabel.setText(resourceMap.getString("titleLabel.text")); // NOI18N
        personalLabel.setText(resourceMap.getString("personalLabel.text")); // NOI18N
        abbreviationLabel.setText(resourceMap.getString("abbreviationLabel.text")); // NOI18N
        authorLabel.setText(resourceMap.getString("authorLabel.text")); // NOI18N
        publicationLabel.setText(resourceMap.getString("publicationLabel.text")); // NOI18N
        textLabel.setText(resourceMap.getString("textLabel.text")); // NOI18N
        textArea.setColumns(20);
        textArea.setLineWrap(true);
        textArea.setRows(5);
        textArea.setWrapStyleWord(true);
        textScrollPane.setViewportView(textArea);

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setAutoCreateGaps(true);
        GroupLayout.ParallelGroup labelGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup fieldGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rowGroup = centrePanelLayout.createSequentialGroup();
        // Each row pairs a label with its field. Horizontally, all labels share one leading column
        // as wide as the widest label, and all fields share a second column. Vertically, each row
        // is a baseline-aligned group stacked in order, so the six rows give six groups running
        // from the title at the top to the text area at the bottom.
        for (JComponent[] row : new JComponent[][] {{titleLabel, titleTextField}, {personalLabel, personalTextField},
                {abbreviationLabel, abbreviationTextField}, {authorLabel, authorTextField},
                {publicationLabel, publicationTextField}, {textLabel, textScrollPane}}) {
            labelGroup.addComponent(row[0]);
            // Every field, the text area's scroll pane included, prefers 350 pixels and may
            // stretch; since the dialog is not resizable, pack fixes the width at that preference.
            fieldGroup.addComponent(row[1], GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE);
            rowGroup.addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(row[0])
                .addComponent(row[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        centrePanelLayout.setHorizontalGroup(centrePanelLayout.createSequentialGroup().addGroup(labelGroup).addGroup(fieldGroup));
        centrePanelLayout.setVerticalGroup(rowGroup);

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        // A one-pixel line along the top edge only separates the buttons from the form.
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
                dispose();
            }
        });

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                HelpController.getInstance().goTo("addSource");
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // The flexible gap, 250 pixels preferred, pushes the help button to the left and Save and
        // Cancel to the right.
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

        // pack sizes the dialog to the layouts' preferred sizes, and because resizing is off that
        // size stays.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void saveButtonActionPerformed(ActionEvent evt) {
        // The title is the only required field, and a title of spaces only counts as empty.
        // Returning here keeps the dialog open with the entered text intact.
        if (titleTextField.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(null, "Sorry, please enter a title.", "Try again", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Source source = new Source();
        source.setTitle(titleTextField.getText().trim());
        // The field labelled personal is stored as the source's reference number.
        source.setReferenceNumber(personalTextField.getText().trim());
        source.setAbbreviation(abbreviationTextField.getText().trim());
        source.setAuthor(authorTextField.getText().trim());
        source.setPublication(publicationTextField.getText().trim());
        source.setText(textArea.getText().trim());
        try {
            // Auto-commit is turned off so the DAO's writes stay uncommitted until the explicit
            // commit, and can be rolled back together if any of them fails.
            Config.db.getConnection().setAutoCommit(false);
            SourceDao.getInstance().saveRecord(source, true);
            // The commit comes before the table update, so the table only receives a source once
            // its row is committed; a failed commit skips the update.
            Config.db.commit();
            ((SourcesTablePanel) parent).addElement(source);
        } catch (SQLException ex) {
            // A failure during rollback is dropped, so that the original save error is the one
            // reported.
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            NetworkUtils.reportError(ex, false);
        } finally {
            // Auto-commit is restored on every path because the connection is shared; leaving it
            // off would keep later writes elsewhere inside an open transaction.
            Config.db.autoCommitTrue();
        }
        // The dialog closes both after success and after a reported failure, so a failed entry has
        // to be typed again.
        dispose();
    }
}
