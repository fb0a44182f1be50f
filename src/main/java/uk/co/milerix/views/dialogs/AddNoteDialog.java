/*
 * Lets the user write a note in an HTML editor, saves it linked to one record, and hands it to the
 * notes table that opened the dialog. The caller must set the parent table, the link type and the
 * id before Save is pressed. saveButtonActionPerformed copies the id into the setter that matches
 * the type and writes the note in one transaction. dispose is overridden so that the editor is
 * destroyed however the dialog closes.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.entities.Note;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.HTMLEditorPanel;
import uk.co.milerix.views.tables.NotesTablePanel;

/**
 * Editor for a new note. The note is linked by type ("i" individual, "f" fact, "c" citation, "s" source,
 * "r" repository, "a" address, "m" media, "" none) to the record with the given id, saved, and added
 * to the parent notes table.
 */
public class AddNoteDialog extends JDialog {

    /**
     * Must be a NotesTablePanel, because Save casts it; any other panel type fails with a
     * ClassCastException.
     */
    private JPanel parent;
    /**
     * Empty by default, which links the note to no specific record; id defaults to 0.
     */
    private String type = "";
    private int id;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private HTMLEditorPanel editor;
    private JButton infoButton;
    private JLabel noteLabel;
    private JButton saveButton;

    /**
     * No default button is set here, so Enter does not fire Save.
     */
    public AddNoteDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }
    }

    /**
     * Must be called before the dialog is shown; Save adds the stored note to this table.
     */
    public void setParent(JPanel tablePanel) {
        parent = tablePanel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void dispose() {
        if (editor != null) {
            editor.destroy();
            editor = null;
        }
        super.dispose();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        centrePanel = new JPanel();
        noteLabel = new JLabel();
        editor = new HTMLEditorPanel();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        infoButton = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Minimum size is 550 by 400 pixels; the dialog stays resizable, and the editor takes any
        // extra space.
        setMinimumSize(new Dimension(550, 400));
        setName("Form"); // NOI18N

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(AddNoteDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        noteLabel.setText(resourceMap.getString("noteLabel.text")); // NOI18N
        noteLabel.setName("noteLabel"); // NOI18N

        editor.setName("editor"); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // Margins of 20 pixels on every side; the editor grows in both directions and prefers 635
        // by 299 pixels.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(noteLabel)
                    .addComponent(editor, GroupLayout.DEFAULT_SIZE, 635, Short.MAX_VALUE))
                .addGap(20, 20, 20)
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(noteLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(editor, GroupLayout.DEFAULT_SIZE, 299, Short.MAX_VALUE)
                .addGap(20, 20, 20)
        );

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
                dispose();
            }
        });

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                HelpController.getInstance().goTo("addNote");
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

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void saveButtonActionPerformed(ActionEvent evt) {
        Note note = new Note();
        // Editor text is trimmed, and an empty note is still saved.
        note.setText(editor.getText().trim());
        note.setLinkType(type);
        note.setLinkId(id);
        // The type picks which id column is filled. For example, type m with id 12 calls
        // setMediaId(12) alongside link type m and link id 12; an empty or unknown type sets only
        // the link fields.
        switch (type) {
            case "i": note.setIndiId(id); break;
            case "f": note.setFactId(id); break;
            case "c": note.setCitationId(id); break;
            case "s": note.setSourceId(id); break;
            case "r": note.setRepositoryId(id); break;
            case "a": note.setAddressId(id); break;
            case "m": note.setMediaId(id); break;
            default: break;
        }
        try {
            // The note is written in its own transaction.
            Config.db.getConnection().setAutoCommit(false);
            NoteDao.getInstance().saveRecord(note, true);
            // The table is updated only after the commit, so it never shows a note that was rolled
            // back.
            Config.db.commit();
            ((NotesTablePanel) parent).addElement(note);
        } catch (SQLException ex) {
            try {
                // A failed rollback is ignored so that the original error still gets reported.
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            NetworkUtils.reportError(ex, false);
        } finally {
            // Auto-commit is restored in every outcome.
            Config.db.autoCommitTrue();
        }
        // Runs on success and on failure alike, which also destroys the editor through the dispose
        // override.
        dispose();
    }
}
