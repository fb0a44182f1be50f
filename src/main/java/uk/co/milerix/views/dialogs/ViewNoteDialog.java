/*
 * Shows one note in a two-tab Swing dialog: a Details tab with an HTML editor and note actions,
 * and a Citations tab with a table of the note's citations. Callers fill it through setNote,
 * setCitationModelData and setParent before showing it, read getNoteText or isDeleted once it is
 * hidden, and call destroy last. Each data change (deleting the note, toggling privacy, adding,
 * editing or removing a citation) goes to the PeopleController looked up from Config, along with
 * either the parent panel or the citations table panel. The dialog listens to its own citations
 * table, so row selection, double clicks and popup requests set the shared object field that the
 * citation buttons later act on.
 */
package uk.co.milerix.views.dialogs;

import java.awt.Component;
import java.awt.Point;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Note;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.views.popupmenus.CitationPopupMenu;

/**
 * Implements TableListener so the embedded citations table reports row events back here; three of
 * the four callbacks at the end keep object and the citation button states in step with the table.
 */
public class ViewNoteDialog extends javax.swing.JDialog implements TableListener {

    /**
     * The note on show, set by setNote and dereferenced by every note action, so those handlers
     * need setNote to have run first.
     */
    private Note note;
    /**
     * Panel handed to the controller on delete and privacy changes; it stays null unless setParent
     * is called.
     */
    private JPanel parent;
    /**
     * Row object most recently selected, double-clicked or popped up in the citations table, or
     * null after a deselection; the edit, source and remove handlers cast it to Citation.
     */
    private Object object;
    /**
     * Becomes true only in the delete handler and is never reset, so a caller can tell after the
     * dialog hides whether the note was removed.
     */
    private boolean deleted = false;
    private javax.swing.JButton addCitationButton;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel citationsPanel;
    private uk.co.milerix.views.tables.CitationsTablePanel citationsTablePanel;
    private javax.swing.JButton deleteButton;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JButton editCitationButton;
    private javax.swing.JButton editSourceButton;
    private uk.co.milerix.views.HTMLEditorPanel editor;
    private javax.swing.JPanel formPanel;
    private javax.swing.JButton infoButton;
    private javax.swing.JLabel noteLabel;
    private javax.swing.JButton privateButton;
    private javax.swing.JButton removeCitationButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JTabbedPane tabbedPanel;
    private javax.swing.JButton undoButton;

    /**
     * Builds the components first, because the Mac adjustments and the listener registration below
     * use fields that initComponents creates.
     */
    public ViewNoteDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // On Mac the two tab panels are made transparent and the info button gets the Mac look and
        // feel's help style through the JButton.buttonType client property.
        if (Config.isMac) {
            detailsPanel.setOpaque(false);
            citationsPanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
            macButtonLayout();
        }
        // Routes the citations table's row callbacks to this dialog for its whole life.
        citationsTablePanel.addTableListener(this);
        // The save button is created and laid out but kept hidden, so the Details tab shows only
        // the other actions.
        saveButton.setVisible(false);
    }

    private void macButtonLayout() {
    }

    /**
     * Toggles the edit, remove and edit-source buttons only while the Citations tab, index 1, is
     * selected; with the Details tab at index 0 the call changes nothing.
     */
    private void setTableRowButtonsEnabled(boolean enabled) {
        int index = tabbedPanel.getSelectedIndex();
        if (index == 1) {
            editCitationButton.setEnabled(enabled);
            removeCitationButton.setEnabled(enabled);
            editSourceButton.setEnabled(enabled);
        }
    }

    /**
     * Loads the note's text, trimmed of surrounding whitespace, into the editor and labels the
     * privacy button from the note's flag: a private value of 1 shows Unset Private, any other
     * value shows Set Private.
     */
    public void setNote(Note note) {
        this.note = note;
        editor.setText("Enter text here");
        editor.setText(note.getText().trim());
        privateButton.setText(note.getPrivate() == 1 ? "Unset Private" : "Set Private");
    }

    /**
     * Passes the citation list straight to the table panel, which holds the table's data.
     */
    public void setCitationModelData(List<Citation> citations) {
        citationsTablePanel.setModelData(citations);
    }

    public void setParent(JPanel tablePanel) {
        this.parent = tablePanel;
    }

    /**
     * Drops the note, parent and editor references after letting the editor release its own
     * resources; afterwards setNote, the undo button and getNoteText would dereference a null
     * editor, so this must be the last call on the dialog.
     */
    public void destroy() {
        this.parent = null;
        this.note = null;
        this.editor.destroy();
        this.editor = null;
    }

    /**
     * Builds and lays out every component; texts and colours come from the application's
     * ResourceMap by component-name keys, except the Details tab title, and the privacy button's
     * text is later replaced by setNote.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tabbedPanel = new javax.swing.JTabbedPane();
        detailsPanel = new javax.swing.JPanel();
        buttonsPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        infoButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        privateButton = new javax.swing.JButton();
        undoButton = new javax.swing.JButton();
        formPanel = new javax.swing.JPanel();
        noteLabel = new javax.swing.JLabel();
        editor = new uk.co.milerix.views.HTMLEditorPanel();
        citationsPanel = new javax.swing.JPanel();
        citationsTablePanel = new uk.co.milerix.views.tables.CitationsTablePanel();
        addCitationButton = new javax.swing.JButton();
        editCitationButton = new javax.swing.JButton();
        editSourceButton = new javax.swing.JButton();
        removeCitationButton = new javax.swing.JButton();

        // Closing from the window frame disposes the dialog, whereas Cancel only hides it, so the
        // two exits leave it in different states.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The window is fixed in size and no smaller than 550 by 400; pack at the end picks the
        // actual size from the components' preferred sizes.
        setMinimumSize(new java.awt.Dimension(550, 400));
        setName("Form"); // NOI18N
        setResizable(false);

        tabbedPanel.setName("tabbedPanel"); // NOI18N
        // Every tab switch resets the citation buttons and moves focus, as done in
        // tabbedPanelStateChanged.
        tabbedPanel.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                tabbedPanelStateChanged(evt);
            }
        });

        // One resource map serves all the lookups below; each key is the component name followed
        // by the property, such as saveButton.text.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(ViewNoteDialog.class);
        detailsPanel.setBackground(resourceMap.getColor("detailsPanel.background")); // NOI18N
        detailsPanel.setName("detailsPanel"); // NOI18N
        detailsPanel.setLayout(new java.awt.BorderLayout());

        buttonsPanel.setName("buttonsPanel"); // NOI18N
        buttonsPanel.setOpaque(false);

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        deleteButton.setText(resourceMap.getString("deleteButton.text")); // NOI18N
        deleteButton.setName("deleteButton"); // NOI18N
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        privateButton.setText(resourceMap.getString("privateButton.text")); // NOI18N
        privateButton.setName("privateButton"); // NOI18N
        privateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                privateButtonActionPerformed(evt);
            }
        });

        undoButton.setText(resourceMap.getString("undoButton.text")); // NOI18N
        undoButton.setName("undoButton"); // NOI18N
        undoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                undoButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // The flexible gap after Undo, preferring 245 and growing without limit, pushes Save and
        // Cancel to the right edge while Info, Delete, Private and Undo stay on the left.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(privateButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(undoButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 245, Short.MAX_VALUE)
                .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // All six buttons share one baseline row, 11 pixels above the bottom, with the spare
        // height going above them.
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(saveButton)
                    .addComponent(infoButton)
                    .addComponent(deleteButton)
                    .addComponent(privateButton)
                    .addComponent(undoButton))
                .addGap(11, 11, 11))
        );

        detailsPanel.add(buttonsPanel, java.awt.BorderLayout.SOUTH);

        formPanel.setName("formPanel"); // NOI18N
        formPanel.setOpaque(false);

        noteLabel.setText(resourceMap.getString("noteLabel.text")); // NOI18N
        noteLabel.setName("noteLabel"); // NOI18N

        editor.setName("editor"); // NOI18N

        javax.swing.GroupLayout formPanelLayout = new javax.swing.GroupLayout(formPanel);
        formPanel.setLayout(formPanelLayout);
        // The editor takes the width between 20-pixel margins, preferring 635, and the label sits
        // left-aligned above it.
        formPanelLayout.setHorizontalGroup(
            formPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(formPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(editor, javax.swing.GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE)
                    .addGroup(formPanelLayout.createSequentialGroup()
                        .addComponent(noteLabel)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(20, 20, 20))
        );
        // The editor takes the spare height under the label, preferring 299 pixels, with 20-pixel
        // margins top and bottom.
        formPanelLayout.setVerticalGroup(
            formPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(noteLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(editor, javax.swing.GroupLayout.DEFAULT_SIZE, 299, Short.MAX_VALUE)
                .addGap(20, 20, 20))
        );

        detailsPanel.add(formPanel, java.awt.BorderLayout.CENTER);

        // Details is added first and so becomes index 0; the Citations tab added below is index 1,
        // the value the tab and button code checks.
        tabbedPanel.addTab("Details", detailsPanel);

        citationsPanel.setBackground(resourceMap.getColor("citationsPanel.background")); // NOI18N
        citationsPanel.setName("citationsPanel"); // NOI18N

        citationsTablePanel.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("citationsTablePanel.border.lineColor"))); // NOI18N
        citationsTablePanel.setName("citationsTablePanel"); // NOI18N

        addCitationButton.setText(resourceMap.getString("addCitationButton.text")); // NOI18N
        addCitationButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addCitationButton.setName("addCitationButton"); // NOI18N
        addCitationButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        addCitationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addCitationButtonActionPerformed(evt);
            }
        });

        editCitationButton.setText(resourceMap.getString("editCitationButton.text")); // NOI18N
        editCitationButton.setName("editCitationButton"); // NOI18N
        editCitationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editCitationButtonActionPerformed(evt);
            }
        });

        editSourceButton.setText(resourceMap.getString("editSourceButton.text")); // NOI18N
        editSourceButton.setName("editSourceButton"); // NOI18N
        editSourceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editSourceButtonActionPerformed(evt);
            }
        });

        removeCitationButton.setText(resourceMap.getString("removeCitationButton.text")); // NOI18N
        removeCitationButton.setName("removeCitationButton"); // NOI18N
        removeCitationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeCitationButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout citationsPanelLayout = new javax.swing.GroupLayout(citationsPanel);
        citationsPanel.setLayout(citationsPanelLayout);
        // A zero-minimum growing gap before the buttons right-aligns Remove, Edit Source, Edit and
        // Add under the table.
        citationsPanelLayout.setHorizontalGroup(
            citationsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(citationsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(citationsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(citationsTablePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE)
                    .addGroup(citationsPanelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(removeCitationButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editSourceButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editCitationButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addCitationButton)))
                .addContainerGap())
        );
        // Add Citation, whose text is centred and placed at the bottom, is trailing-aligned with
        // the other three buttons, which share a baseline.
        citationsPanelLayout.setVerticalGroup(
            citationsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(citationsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(citationsTablePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 351, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(citationsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(addCitationButton)
                    .addGroup(citationsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(editCitationButton)
                        .addComponent(editSourceButton)
                        .addComponent(removeCitationButton)))
                .addContainerGap())
        );

        tabbedPanel.addTab(resourceMap.getString("citationsPanel.TabConstraints.tabTitle"), citationsPanel); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPanel)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPanel)
                .addContainerGap())
        );

        // Sizes the window from the preferred sizes above, within the minimum size set earlier.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Hands the add request to the controller with the note's id and the table panel; note must
     * already be set, since its id is read here.
     */
    private void addCitationButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addCitationButtonActionPerformed
        // Controllers are looked up by name in Config, and the cast throws ClassCastException if
        // that entry is some other type.
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchNoteDialog("Add Citation", note.getId(), citationsTablePanel);
    }//GEN-LAST:event_addCitationButtonActionPerformed

    /**
     * Only hides the dialog; the note, the editor text and the deleted flag stay available for the
     * caller to read.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
    }//GEN-LAST:event_saveButtonActionPerformed

    /**
     * Asks the controller to delete the note with the parent panel, then sets the flag before
     * hiding, so isDeleted already reads true once the dialog is no longer visible.
     */
    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.deleteNote(note, parent);
        this.deleted = true;
        setVisible(false);
    }//GEN-LAST:event_deleteButtonActionPerformed

    /**
     * Reads the flag once, asks the controller for the opposite, then sets the label and message
     * from that same reading. Example: with getPrivate() equal to 1, isPrivate is true, the
     * controller gets false, the button reads Set Private and the message says the note is no
     * longer private.
     */
    private void privateButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_privateButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        boolean isPrivate = note.getPrivate() == 1;
        peopleController.setPrivateNote(note, parent, !isPrivate);
        privateButton.setText(isPrivate ? "Set Private" : "Unset Private");
        // With a null parent component the message box is placed using Swing's default frame
        // instead of over this dialog.
        JOptionPane.showMessageDialog(null, "This note is " + (isPrivate ? "no longer private." : "now private."), "Success", JOptionPane.INFORMATION_MESSAGE);
    }//GEN-LAST:event_privateButtonActionPerformed

    /**
     * Opens the help entry registered under viewNote through the shared HelpController instance.
     */
    private void infoButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_infoButtonActionPerformed
        HelpController controller = HelpController.getInstance();
        controller.goTo("viewNote");
    }//GEN-LAST:event_infoButtonActionPerformed

    /**
     * Reloads the editor from the note's stored text, dropping edits made since setNote, and
     * relabels the privacy button from the note's flag.
     */
    private void undoButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_undoButtonActionPerformed
        setNote(note);
    }//GEN-LAST:event_undoButtonActionPerformed

    /**
     * Passes the Citation held in object, the last row recorded by the table callbacks, to the
     * controller's edit dialog.
     */
    private void editCitationButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editCitationButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchEditCitationDialog("Edit Citation", (Citation) object, citationsTablePanel);
    }//GEN-LAST:event_editCitationButtonActionPerformed

    /**
     * Edits the source of the recorded citation; onTableRowSelected disables this button when that
     * citation has no source.
     */
    private void editSourceButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editSourceButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchEditSourceDialog("Edit Source", ((Citation) object).getSource(), citationsTablePanel);
    }//GEN-LAST:event_editSourceButtonActionPerformed

    /**
     * Removes the recorded citation through the controller, which also receives the table panel.
     */
    private void removeCitationButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeCitationButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.deleteCitation((Citation) object, citationsTablePanel);
    }//GEN-LAST:event_removeCitationButtonActionPerformed

    /**
     * Disables the row buttons first, which only takes effect when the new tab is Citations; there
     * it also clears the table selection and focuses Add Citation, so no earlier row stays
     * highlighted. On the other tab Save gets focus and becomes the root pane's default button for
     * the Enter key.
     */
    private void tabbedPanelStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_tabbedPanelStateChanged
        setTableRowButtonsEnabled(false);
        int index = tabbedPanel.getSelectedIndex();
        if (index == 1) {
            citationsTablePanel.clearSelection();
            addCitationButton.requestFocus();
        } else {
            saveButton.requestFocus();
            this.getRootPane().setDefaultButton(saveButton);
        }
    }//GEN-LAST:event_tabbedPanelStateChanged

    /**
     * Changes in the table's item count need no response here.
     */
    public void onTableDataItemChanged(int number) {
    }

    /**
     * A non-negative index records the row and enables the row buttons, then disables Edit Source
     * for a Citation without a source; index -1 clears object and disables them. Example:
     * selecting row 2 holding a Citation whose getSource() is null leaves Edit and Remove enabled
     * and Edit Source disabled.
     */
    public void onTableRowSelected(int index, Object object) {
        if (index > -1) {
            this.object = object;
            setTableRowButtonsEnabled(true);
            if (object instanceof Citation && ((Citation) object).getSource() == null) {
                editSourceButton.setEnabled(false);
            }
        } else {
            this.object = null;
            setTableRowButtonsEnabled(false);
        }
    }

    /**
     * A double click on a Citation row opens the edit dialog directly; other row types are only
     * recorded. Unlike selection, this leaves the button states as they were.
     */
    public void onTableRowDoubleClicked(int index, Object object) {
        if (index > -1) {
            this.object = object;
            PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
            if (object instanceof Citation) {
                peopleController.launchEditCitationDialog("Edit Citation", (Citation) object, citationsTablePanel);
            }
        } else {
            this.object = null;
        }
    }

    /**
     * Acts only when both a point and a row object are supplied; the row is recorded, and for a
     * Citation a CitationPopupMenu is shown at the point, relative to the invoking component.
     */
    public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
        if (point != null && object != null) {
            JPopupMenu popup = null;
            this.object = object;
            if (object instanceof Citation) {
                popup = new CitationPopupMenu((Citation) object, citationsTablePanel);
            }
            popup.show(invoker, point.x, point.y);
        }
    }

    /**
     * Reflects only this dialog's delete button; the flag is not set by any other path.
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Returns the editor's current text with surrounding whitespace trimmed, matching how setNote
     * loads it; after destroy it fails because the editor is null.
     */
    public String getNoteText() {
        return editor.getText().trim();
    }
}
