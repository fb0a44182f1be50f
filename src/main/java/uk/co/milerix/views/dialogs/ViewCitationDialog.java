/*
 * Displays a citation on a Details tab (read-only source title, editable page, quality choice and
 * text) and lists its notes on a Notes tab. A caller sets the quality list, then the citation, the
 * notes and the parent panel, and shows the dialog; once it is hidden, the caller reads isDeleted,
 * getPage, getQuality and getCitationText. Delete, add, edit, remove and privacy actions go to
 * PeopleController, which is looked up in Config.controllers when each button fires. The dialog
 * listens to the notes table: selection, double-click and popup events store the chosen note in
 * the object field. The edit, remove and privacy buttons act on that stored note.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Note;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.popupmenus.NotePopupMenu;
import uk.co.milerix.views.tables.NotesTablePanel;

/**
 * Shows a citation (its source read-only, page, quality and text) and its notes. The caller reads the edited
 * fields after the dialog closes and saves them.
 */
public class ViewCitationDialog extends JDialog implements TableListener {

    /**
     * Reloaded into the fields by Undo, passed to deleteCitation, and its id is used when adding a
     * note; null before setCitation and after destroy.
     */
    private Citation citation;
    /**
     * The panel handed to deleteCitation together with the citation; set through setParent.
     */
    private JPanel parent;
    /**
     * The note most recently selected, double-clicked or popup-triggered, or null when no row is
     * selected; the note buttons cast it to Note.
     */
    private Object object;
    /**
     * Set only by the Delete button, which then hides the dialog.
     */
    private boolean deleted = false;
    private JButton addNoteButton;
    private JPanel buttonsPanel;
    private JButton closeButton;
    private JButton deleteButton;
    private JPanel detailsPanel;
    private JButton editNoteButton;
    private JPanel formPanel;
    private JButton infoButton;
    private JPanel notesPanel;
    private NotesTablePanel notesTablePanel;
    private JLabel pageLabel;
    private JTextField pageTextField;
    private JComboBox<String> qualityComboBox;
    private JLabel qualityLabel;
    private JButton removeNoteButton;
    private JButton setPrivateNoteButton;
    private JLabel sourceLabel;
    private JTextField sourceTextField;
    private JTabbedPane tabbedPanel;
    private JTextArea textArea;
    private JLabel textLabel;
    private JScrollPane textScrollPane;
    private JButton undoButton;

    public ViewCitationDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // Must come first, because every line below uses components that it creates.
        initComponents();
        // Undo support covers only the two editable text components; the source field is
        // read-only.
        for (JTextComponent field : new JTextComponent[] {pageTextField, textArea}) {
            TextUndoManager.applyTo(field);
        }
        if (Config.isMac) {
            detailsPanel.setOpaque(false);
            notesPanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }
        // Routes the notes table's selection, double-click and popup events to the TableListener
        // methods below.
        notesTablePanel.addTableListener(this);
        // The note buttons start disabled because object is null until a row is selected.
        setNoteButtonsEnabled(false);
    }

    /**
     * Edit, remove and privacy are switched together since all three act on the stored note; Add
     * Note stays enabled because it needs only the citation.
     */
    private void setNoteButtonsEnabled(boolean enabled) {
        editNoteButton.setEnabled(enabled);
        removeNoteButton.setEnabled(enabled);
        setPrivateNoteButton.setEnabled(enabled);
    }

    /**
     * Installs a fresh model, which drops any previous selection, so this belongs before
     * setCitation or the citation's quality would no longer be selected.
     */
    public void setQualitylist(String[] qualities) {
        qualityComboBox.setModel(new DefaultComboBoxModel<String>(qualities));
    }

    /**
     * The citation must be non-null; a null source shows as an empty field.
     */
    public void setCitation(Citation citation) {
        this.citation = citation;
        sourceTextField.setText(citation.getSource() == null ? "" : citation.getSource().getTitle());
        pageTextField.setText(citation.getPage());
        // A quality missing from the list is appended so it can be shown. Example: for the list
        // {"High", "Low"} and a quality of "Unknown", "Unknown" becomes the third item and is
        // selected. The cast holds because setQualitylist and JComboBox's default both supply a
        // DefaultComboBoxModel.
        if (((DefaultComboBoxModel<String>) qualityComboBox.getModel()).getIndexOf(citation.getQuality()) < 0) {
            qualityComboBox.addItem(citation.getQuality());
        }
        qualityComboBox.setSelectedItem(citation.getQuality());
        textArea.setText(citation.getText());
    }

    /**
     * Hands the list straight to the notes table, which holds the rows that selection indexes
     * refer to.
     */
    public void setNoteModelData(List<Note> notes) {
        notesTablePanel.setModelData(notes);
    }

    public void setParent(JPanel tablePanel) {
        parent = tablePanel;
    }

    /**
     * Clears the three references so the dialog stops holding the citation, the parent panel and
     * the selected note.
     */
    public void destroy() {
        parent = null;
        citation = null;
        object = null;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        tabbedPanel = new JTabbedPane();
        detailsPanel = new JPanel();
        formPanel = new JPanel();
        sourceLabel = new JLabel();
        sourceTextField = new JTextField();
        pageLabel = new JLabel();
        pageTextField = new JTextField();
        qualityLabel = new JLabel();
        qualityComboBox = new JComboBox<String>();
        textLabel = new JLabel();
        textScrollPane = new JScrollPane();
        textArea = new JTextArea();
        buttonsPanel = new JPanel();
        infoButton = new JButton();
        deleteButton = new JButton();
        undoButton = new JButton();
        closeButton = new JButton();
        notesPanel = new JPanel();
        notesTablePanel = new NotesTablePanel();
        addNoteButton = new JButton();
        editNoteButton = new JButton();
        removeNoteButton = new JButton();
        setPrivateNoteButton = new JButton();

        // Closing the window disposes it and leaves deleted false.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        setResizable(false);

        // Colours and texts are looked up in this class's resource map under each component's key.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ViewCitationDialog.class);
        detailsPanel.setBackground(resourceMap.getColor("detailsPanel.background")); // NOI18N
        detailsPanel.setName("detailsPanel"); // NOI18N
        detailsPanel.setLayout(new BorderLayout());

        // Keeps a 20-pixel margin on every side of the form.
        formPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        formPanel.setName("formPanel"); // NOI18N
        formPanel.setOpaque(false);
        sourceLabel.setText(resourceMap.getString("sourceLabel.text")); // NOI18N
        sourceTextField.setEditable(false);
        pageLabel.setText(resourceMap.getString("pageLabel.text")); // NOI18N
        qualityLabel.setText(resourceMap.getString("qualityLabel.text")); // NOI18N
        qualityLabel.setToolTipText(resourceMap.getString("qualityLabel.toolTipText")); // NOI18N
        textLabel.setText(resourceMap.getString("textLabel.text")); // NOI18N
        // Preferred size is 20 columns by 5 rows, and lines wrap at word boundaries instead of
        // scrolling sideways.
        textArea.setColumns(20);
        textArea.setLineWrap(true);
        textArea.setRows(5);
        textArea.setWrapStyleWord(true);
        textScrollPane.setViewportView(textArea);

        GroupLayout formPanelLayout = new GroupLayout(formPanel);
        formPanel.setLayout(formPanelLayout);
        formPanelLayout.setAutoCreateGaps(true);
        // Builds a two-column form: each label goes into the label column, each field into the
        // field column, and each pair into a baseline-aligned row; a new field is added by adding
        // a pair to this array.
        GroupLayout.ParallelGroup labelGroup = formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup fieldGroup = formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rowGroup = formPanelLayout.createSequentialGroup();
        for (JComponent[] row : new JComponent[][] {{sourceLabel, sourceTextField}, {pageLabel, pageTextField},
                {qualityLabel, qualityComboBox}, {textLabel, textScrollPane}}) {
            labelGroup.addComponent(row[0]);
            // Each field starts 400 pixels wide and stretches horizontally.
            fieldGroup.addComponent(row[1], GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE);
            // Vertically every field stays at its preferred height, so the text area's scroll pane
            // keeps the height given by its row count.
            rowGroup.addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(row[0])
                .addComponent(row[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        // The label column comes first, then the field column, with automatic gaps between them.
        formPanelLayout.setHorizontalGroup(formPanelLayout.createSequentialGroup().addGroup(labelGroup).addGroup(fieldGroup));
        formPanelLayout.setVerticalGroup(rowGroup);

        detailsPanel.add(formPanel, BorderLayout.CENTER);

        buttonsPanel.setName("buttonsPanel"); // NOI18N
        buttonsPanel.setOpaque(false);

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Opens the help topic "viewCitation".
                HelpController.getInstance().goTo("viewCitation");
            }
        });

        deleteButton.setText(resourceMap.getString("deleteButton.text")); // NOI18N
        deleteButton.setName("deleteButton"); // NOI18N
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Passes the citation and the parent panel to deleteCitation, then sets deleted
                // and hides the dialog so the caller can check isDeleted.
                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
                peopleController.deleteCitation(citation, parent);
                deleted = true;
                setVisible(false);
            }
        });

        undoButton.setText(resourceMap.getString("undoButton.text")); // NOI18N
        undoButton.setName("undoButton"); // NOI18N
        undoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Reloads every field from the stored citation and so discards the user's edits,
                // because the dialog never writes edits back to the citation; the quality is
                // already in the list, so nothing is appended again.
                setCitation(citation);
            }
        });

        closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Close only hides the dialog; the caller then reads the edited values through the
                // getters.
                setVisible(false);
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(undoButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 200, Short.MAX_VALUE)
                .addComponent(closeButton)
                .addContainerGap()
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(deleteButton)
                    .addComponent(undoButton)
                    .addComponent(closeButton))
                .addContainerGap()
        );

        detailsPanel.add(buttonsPanel, BorderLayout.SOUTH);

        // The Details tab is added first, so it is the first tab shown.
        tabbedPanel.addTab(resourceMap.getString("detailsPanel.TabConstraints.tabTitle"), detailsPanel); // NOI18N

        notesPanel.setBackground(resourceMap.getColor("notesPanel.background")); // NOI18N
        notesPanel.setName("notesPanel"); // NOI18N

        notesTablePanel.setBorder(BorderFactory.createLineBorder(resourceMap.getColor("notesTablePanel.border.lineColor"))); // NOI18N
        notesTablePanel.setName("notesTablePanel"); // NOI18N

        addNoteButton.setText(resourceMap.getString("addNoteButton.text")); // NOI18N
        addNoteButton.setName("addNoteButton"); // NOI18N
        addNoteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
                // Calls launchCitationDialog with the title "Add Note", the citation's id and the
                // notes table panel.
                peopleController.launchCitationDialog("Add Note", citation.getId(), notesTablePanel);
            }
        });

        editNoteButton.setText(resourceMap.getString("editNoteButton.text")); // NOI18N
        editNoteButton.setName("editNoteButton"); // NOI18N
        editNoteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
                // Acts on the stored note; the button is enabled only while a row is selected, so
                // object is non-null here.
                peopleController.launchEditNoteDialog("Edit Note", (Note) object, notesTablePanel);
            }
        });

        removeNoteButton.setText(resourceMap.getString("removeNoteButton.text")); // NOI18N
        removeNoteButton.setName("removeNoteButton"); // NOI18N
        removeNoteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
                // Passes the stored note and the table panel to deleteNote.
                peopleController.deleteNote((Note) object, notesTablePanel);
            }
        });

        setPrivateNoteButton.setText(resourceMap.getString("setPrivateNoteButton.text")); // NOI18N
        setPrivateNoteButton.setName("setPrivateNoteButton"); // NOI18N
        setPrivateNoteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
                // The flag is true when the note's private value is 0, so a public note is made
                // private and any other value makes it public again, matching the button label set
                // on selection.
                peopleController.setPrivateNote((Note) object, notesTablePanel, ((Note) object).getPrivate() == 0);
            }
        });

        GroupLayout notesPanelLayout = new GroupLayout(notesPanel);
        notesPanel.setLayout(notesPanelLayout);
        // The notes table starts 500 pixels wide and 300 pixels tall; the note buttons are
        // right-aligned beneath it.
        notesPanelLayout.setHorizontalGroup(
            notesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(notesPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(notesTablePanel, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                    .addGroup(notesPanelLayout.createSequentialGroup()
                        .addComponent(setPrivateNoteButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(removeNoteButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editNoteButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addNoteButton)))
                .addContainerGap()
        );
        notesPanelLayout.setVerticalGroup(
            notesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(notesTablePanel, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(notesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(setPrivateNoteButton)
                    .addComponent(removeNoteButton)
                    .addComponent(editNoteButton)
                    .addComponent(addNoteButton))
                .addContainerGap()
        );

        tabbedPanel.addTab(resourceMap.getString("notesPanel.TabConstraints.tabTitle"), notesPanel); // NOI18N

        // The content pane holds only the tabbed pane, with standard container gaps around it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPanel)
                .addContainerGap()
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPanel)
                .addContainerGap()
        );

        // Sizes the non-resizable dialog to the preferred sizes set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Data-change events are ignored; the note buttons follow row selection only.
     */
    @Override
    public void onTableDataItemChanged(int number) {
    }

    @Override
    public void onTableRowSelected(int index, Object object) {
        // An index of -1 means nothing is selected, so the stored note is cleared even if an
        // object is passed; for example, (-1, note) disables the three note buttons.
        this.object = index > -1 ? object : null;
        setNoteButtonsEnabled(this.object != null);
        if (this.object != null) {
            // A note whose private value is 0 shows "Set Private"; any other value shows "Unset
            // Private".
            setPrivateNoteButton.setText(((Note) object).getPrivate() == 0 ? "Set Private" : "Unset Private");
        }
    }

    @Override
    public void onTableRowDoubleClicked(int index, Object object) {
        // A negative index is ignored; a valid double-click also becomes the stored note before
        // its edit dialog opens.
        if (index > -1) {
            this.object = object;
            PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
            peopleController.launchEditNoteDialog("Edit Note", (Note) object, notesTablePanel);
        }
    }

    @Override
    public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
        // The menu appears only when there is both a point and a note; the note is stored so later
        // button actions target it, and the menu is placed at the click point relative to the
        // invoker.
        if (point != null && object != null) {
            this.object = object;
            new NotePopupMenu((Note) object, notesTablePanel).show(invoker, point.x, point.y);
        }
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Trimmed, so a page typed with spaces around it comes back without them.
     */
    public String getPage() {
        return pageTextField.getText().trim();
    }

    public String getQuality() {
        // With nothing selected this returns an empty string rather than null.
        return qualityComboBox.getSelectedItem() == null ? "" : (String) qualityComboBox.getSelectedItem();
    }

    public String getCitationText() {
        // Trimmed of leading and trailing whitespace; line breaks inside the text are kept.
        return textArea.getText().trim();
    }
}
