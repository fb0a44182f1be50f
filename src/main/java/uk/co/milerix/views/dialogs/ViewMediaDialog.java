/*
 * Shows one media record in a dialog with two tabs. The Details tab holds the file path, an image
 * preview, and title, date and details fields. The Notes tab holds a notes table with buttons to
 * act on notes. A caller fills the form with setMedia and the notes with setNoteModelData, then
 * reads edits back through the getters and checks isDeleted. Table callbacks store the selected
 * row in the object field, which the note buttons cast to Note and hand to the PeopleController
 * looked up in Config.controllers. A toolkit-wide mouse listener adds an edit popup to the Details
 * tab, and destroy removes it, so destroy must be the last call because it also nulls the image
 * viewer.
 */
package uk.co.milerix.views.dialogs;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.ListController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.DatePickerPanel;
import uk.co.milerix.views.ImageViewerPanel;
import uk.co.milerix.views.popupmenus.EditPopupMenu;
import uk.co.milerix.views.popupmenus.NotePopupMenu;
import uk.co.milerix.views.tables.NotesTablePanel;

/**
 * Displays a form for viewing a Media object and its notes.
 * Notes are added through a separate dialog.
 *
 */
public class ViewMediaDialog extends JDialog implements TableListener {

    private static final Logger logger = Logger.getLogger(ViewMediaDialog.class.getName());
    /**
     * Record being shown. Undo reloads the form from it, and the add-note and delete actions read
     * it, so setMedia must run before any of them.
     */
    private Media media;
    /**
     * Table panel handed to the controller when the media is deleted; it stays null unless
     * setParent is called first.
     */
    private JPanel parent;
    /**
     * Row object from the most recent table callback, or null after a deselection. Every note
     * button casts it to Note.
     */
    private Object object;
    /**
     * Set only by the delete button, so a caller can tell after the dialog hides whether it closed
     * by deletion.
     */
    private boolean deleted = false;
    /**
     * Listener registered on the whole toolkit, not on this dialog, so it outlives the window; it
     * is kept here so destroy can unregister it.
     */
    private AWTEventListener globalMouseListener;
    private JButton addNoteButton;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JButton chooseButton;
    private JLabel dateLabel;
    private DatePickerPanel datePicker;
    private JButton deleteButton;
    private JLabel detailsLabel;
    private JPanel detailsPanel;
    private JTextField detailsTextField;
    private JButton editNoteButton;
    private JTextField fileTextField;
    private JPanel formPanel;
    private ImageViewerPanel imageViewerPanel;
    private JButton infoButton;
    private JLabel jLabel1;
    private JPanel notesPanel;
    private NotesTablePanel notesTablePanel;
    private JButton removeNoteButton;
    private JButton saveButton;
    private JButton setPrivateNoteButton;
    private JTabbedPane tabbedPanel;
    private JLabel titleLabel;
    private JTextField titleTextField;
    private JButton undoButton;
    private JButton unlinkNoteButton;

    /**
     * Dialog constructor.
     *
     * @param parent The parent frame of the dialog.
     * @param modal Whether the dialog is modal.
     */
    public ViewMediaDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Must come first: every later step in the constructor uses fields that initComponents
        // creates.
        initComponents();

        // Gives every component inside the Details tab a right-click edit popup through a
        // toolkit-wide listener.
        addGlobalJPanelListen(detailsPanel);
        // Runs after initComponents because it walks the children that initComponents put in
        // formPanel.
        applyUndoAction();

        if (Config.isMac) {
            detailsPanel.setOpaque(false);
            notesPanel.setOpaque(false);

            // Aqua client property that draws the info button in the round help style.
            infoButton.putClientProperty("JButton.buttonType", "help");

            macButtonLayout();
        }
        
        // Registers this dialog for row events, which keep the object field and the note buttons
        // in step with the selection.
        notesTablePanel.addTableListener(this);
        
        unlinkNoteButton.setVisible(false);
        
        saveButton.setVisible(false);
    }

    private void macButtonLayout() {
    }

    /**
     * Acts only when the Notes tab, index 1, is selected, so a call made while Details (index 0)
     * is showing changes nothing. The four buttons all need a selected note, which is why they
     * share one switch.
     */
    private void setTableRowButtonsEnabled(boolean enabled) {
        int index = tabbedPanel.getSelectedIndex();

        if (index == 1) {
            editNoteButton.setEnabled(enabled);
            removeNoteButton.setEnabled(enabled);
            unlinkNoteButton.setEnabled(enabled);
            setPrivateNoteButton.setEnabled(enabled);
        }
    }

    /**
     * Apply undo and redo functionality to the text fields.
     */
    private void applyUndoAction() {
        // Only direct children of formPanel are checked. That covers the title, details and file
        // fields, but a text component nested inside another child, such as one inside the date
        // picker, is not reached.
        Component[] comps = formPanel.getComponents();

        for (Component comp : comps) {
            if (comp instanceof JTextComponent) {
                TextUndoManager.applyTo((JTextComponent) comp);
            }
        }
    }

    /**
     * Set Media object.
     *
     * @param media Media object.
     */
    public void setMedia(Media media) {
        // The media must be non-null. Fields are filled from the record, not from earlier edits,
        // so a second call discards whatever the user typed.
        this.media = media;

        fileTextField.setText(media.getAddress());
        // The preview gets a File built from the stored address, even when that path no longer
        // exists.
        imageViewerPanel.setFile(new File(media.getAddress()));
        titleTextField.setText(media.getTitle());
        // A recognised-date flag of 1 selects the formatted date; any other value falls back to
        // the free-text date, with null becoming an empty string. For example, flag 0 with text "
        // circa 1900 " sets "circa 1900".
        datePicker.setDateValue(
                media.getRecognisedDate().shortValue() == 1 ? media.getFormattedDate().trim() : media.getStringDate() == null ? "" : media.getStringDate().trim());
        detailsTextField.setText(media.getDetails());
    }

    /**
     * Set the notes shown in the notes table.
     *
     * @param notes Note objects.
     */
    public void setNoteModelData(List<Note> notes) {
        // Rows are shown as given; note changes made later through the controllers receive this
        // same table panel.
        notesTablePanel.setModelData(notes);
    }

    /**
     * Set the parent table panel.
     *
     * @param tablePanel The parent table panel.
     */
    public void setParent(JPanel tablePanel) {
        parent = tablePanel;
    }

    /**
     * Manually release any of the objects, and they will then be gc'ed.
     */
    public void destroy() {
        // Removing the toolkit listener first stops it from firing for components that are being
        // released.
        getToolkit().removeAWTEventListener(globalMouseListener);
        // Clearing the viewer's file before dropping the reference lets it release the loaded
        // image. After this point setMedia, choose and getFileImage can no longer be called,
        // because imageViewerPanel is null.
        imageViewerPanel.setFile(null);
        imageViewerPanel = null;
        System.gc();
        parent = null;
        media = null;
    }

    /**
     * Let the user choose a media file and show it.
     */
    private void choose() {
        // The current path is passed as the starting point for the picker. A null result, meaning
        // nothing was chosen, leaves both the field and the preview unchanged.
        String location = fileTextField.getText();
        ListController lc = (ListController) Config.controllers.get("ListController");
        File file = lc.getMedia(location);

        if (file != null) {
            Utils.getExtension(file);
            String path = file.getAbsolutePath();

            // The field is not editable, so this method is the only path by which the address
            // changes. The record itself is untouched; callers read the new path through
            // getFileAddress.
            fileTextField.setText(path);
            imageViewerPanel.setFile(file);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tabbedPanel = new JTabbedPane();
        detailsPanel = new JPanel();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        infoButton = new JButton();
        deleteButton = new JButton();
        undoButton = new JButton();
        formPanel = new JPanel();
        titleLabel = new JLabel();
        titleTextField = new JTextField();
        dateLabel = new JLabel();
        detailsTextField = new JTextField();
        detailsLabel = new JLabel();
        imageViewerPanel = new ImageViewerPanel();
        datePicker = new DatePickerPanel();
        jLabel1 = new JLabel();
        fileTextField = new JTextField();
        chooseButton = new JButton();
        notesPanel = new JPanel();
        notesTablePanel = new NotesTablePanel();
        addNoteButton = new JButton();
        editNoteButton = new JButton();
        removeNoteButton = new JButton();
        unlinkNoteButton = new JButton();
        setPrivateNoteButton = new JButton();

        // Closing from the title bar disposes the window, while Cancel and Delete only hide it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Together with setResizable(false), the window keeps the size that pack gives it, but
        // never less than 550 by 400.
        setMinimumSize(new Dimension(550, 400));
        setName("Form"); // NOI18N
        setResizable(false);

        tabbedPanel.setName("tabbedPanel"); // NOI18N
        // Every tab switch resets the note buttons and moves focus, as done in
        // tabbedPanelStateChanged.
        tabbedPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                tabbedPanelStateChanged(evt);
            }
        });

        // Label texts and colours are looked up by keys made from each component's name, so
        // renaming a component also means renaming its resource keys.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ViewMediaDialog.class);
        detailsPanel.setBackground(resourceMap.getColor("detailsPanel.background")); // NOI18N
        detailsPanel.setName("detailsPanel"); // NOI18N
        detailsPanel.setLayout(new BorderLayout());

        buttonsPanel.setName("buttonsPanel"); // NOI18N
        buttonsPanel.setOpaque(false);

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
                cancelButtonActionPerformed(evt);
            }
        });

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        deleteButton.setText(resourceMap.getString("deleteButton.text")); // NOI18N
        deleteButton.setName("deleteButton"); // NOI18N
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        undoButton.setText(resourceMap.getString("undoButton.text")); // NOI18N
        undoButton.setName("undoButton"); // NOI18N
        undoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                undoButtonActionPerformed(evt);
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // Info is fixed at 46 wide. The gap before Save can stretch from 333 to unlimited, which
        // pushes Save and Cancel to the right edge while the other buttons stay on the left.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(deleteButton)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(undoButton)
                .addPreferredGap(ComponentPlacement.RELATED, 333, Short.MAX_VALUE)
                .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(saveButton)
                    .addComponent(infoButton)
                    .addComponent(deleteButton)
                    .addComponent(undoButton))
                .addContainerGap())
        );

        detailsPanel.add(buttonsPanel, BorderLayout.SOUTH);

        formPanel.setName("formPanel"); // NOI18N
        formPanel.setOpaque(false);

        titleLabel.setText(resourceMap.getString("titleLabel.text")); // NOI18N
        titleLabel.setName("titleLabel"); // NOI18N
        titleLabel.setPreferredSize(new Dimension(24, 20));

        titleTextField.setName("titleTextField"); // NOI18N

        dateLabel.setText(resourceMap.getString("dateLabel.text")); // NOI18N
        dateLabel.setName("dateLabel"); // NOI18N
        dateLabel.setPreferredSize(new Dimension(106, 20));

        detailsTextField.setName("detailsTextField"); // NOI18N

        detailsLabel.setText(resourceMap.getString("detailsLabel.text")); // NOI18N
        detailsLabel.setName("detailsLabel"); // NOI18N
        detailsLabel.setPreferredSize(new Dimension(36, 20));

        imageViewerPanel.setName("imageViewerPanel"); // NOI18N

        datePicker.setName("datePicker"); // NOI18N
        datePicker.setOpaque(false);

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        // Read-only, so the path can be changed only through the chooser, which a click on the
        // field or the choose button opens.
        fileTextField.setEditable(false);
        fileTextField.setName("fileTextField"); // NOI18N
        fileTextField.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                fileTextFieldMouseClicked(evt);
            }
        });

        chooseButton.setText(resourceMap.getString("chooseButton.text")); // NOI18N
        chooseButton.setName("chooseButton"); // NOI18N
        chooseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                chooseButtonActionPerformed(evt);
            }
        });

        GroupLayout formPanelLayout = new GroupLayout(formPanel);
        formPanel.setLayout(formPanelLayout);
        // The labels share a column that prefers 125 wide, and the inputs share one that prefers
        // 500. The file field (453) and the choose button share a row inside the input column.
        formPanelLayout.setHorizontalGroup(
            formPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, formPanelLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(formPanelLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jLabel1, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)
                    .addComponent(detailsLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)
                    .addComponent(titleLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)
                    .addComponent(dateLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(formPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(imageViewerPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                    .addComponent(detailsTextField, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                    .addComponent(titleTextField, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                    .addComponent(datePicker, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                    .addGroup(Alignment.TRAILING, formPanelLayout.createSequentialGroup()
                        .addComponent(fileTextField, GroupLayout.DEFAULT_SIZE, 453, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(chooseButton)))
                .addGap(20, 20, 20))
        );
        formPanelLayout.setVerticalGroup(
            formPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(formPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(formPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(fileTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(chooseButton)))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(imageViewerPanel, GroupLayout.PREFERRED_SIZE, 258, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(formPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(titleTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(formPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(formPanelLayout.createSequentialGroup()
                        .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(detailsLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(formPanelLayout.createSequentialGroup()
                        .addComponent(datePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(detailsTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(20, 20, 20))
        );

        detailsPanel.add(formPanel, BorderLayout.CENTER);

        // Added first, so Details is tab index 0; the index checks elsewhere rely on this order.
        tabbedPanel.addTab("Details", detailsPanel);

        notesPanel.setBackground(resourceMap.getColor("notesPanel.background")); // NOI18N
        notesPanel.setName("notesPanel"); // NOI18N

        notesTablePanel.setBorder(BorderFactory.createLineBorder(resourceMap.getColor("notesTablePanel.border.lineColor"))); // NOI18N
        notesTablePanel.setName("notesTablePanel"); // NOI18N

        addNoteButton.setText(resourceMap.getString("addNoteButton.text")); // NOI18N
        addNoteButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addNoteButton.setName("addNoteButton"); // NOI18N
        addNoteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addNoteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addNoteButtonActionPerformed(evt);
            }
        });

        editNoteButton.setText(resourceMap.getString("editNoteButton.text")); // NOI18N
        editNoteButton.setName("editNoteButton"); // NOI18N
        editNoteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editNoteButtonActionPerformed(evt);
            }
        });

        removeNoteButton.setText(resourceMap.getString("removeNoteButton.text")); // NOI18N
        removeNoteButton.setName("removeNoteButton"); // NOI18N
        removeNoteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeNoteButtonActionPerformed(evt);
            }
        });

        unlinkNoteButton.setText(resourceMap.getString("unlinkNoteButton.text")); // NOI18N
        unlinkNoteButton.setName("unlinkNoteButton"); // NOI18N
        unlinkNoteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                unlinkNoteButtonActionPerformed(evt);
            }
        });

        setPrivateNoteButton.setText(resourceMap.getString("setPrivateNoteButton.text")); // NOI18N
        setPrivateNoteButton.setName("setPrivateNoteButton"); // NOI18N
        setPrivateNoteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setPrivateNoteButtonActionPerformed(evt);
            }
        });

        GroupLayout notesPanelLayout = new GroupLayout(notesPanel);
        notesPanel.setLayout(notesPanelLayout);
        // A zero-minimum, unlimited gap in front of the buttons pushes them against the right
        // edge, below the table.
        notesPanelLayout.setHorizontalGroup(
            notesPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(notesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(notesPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(notesTablePanel, GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE)
                    .addGroup(notesPanelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(unlinkNoteButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(setPrivateNoteButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(removeNoteButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(editNoteButton)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(addNoteButton)))
                .addContainerGap())
        );
        notesPanelLayout.setVerticalGroup(
            notesPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(notesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(notesTablePanel, GroupLayout.DEFAULT_SIZE, 398, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(notesPanelLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(addNoteButton)
                    .addGroup(notesPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(editNoteButton)
                        .addComponent(removeNoteButton)
                        .addComponent(unlinkNoteButton)
                        .addComponent(setPrivateNoteButton)))
                .addContainerGap())
        );

        // Added second, so Notes is tab index 1, the index that setTableRowButtonsEnabled and
        // tabbedPanelStateChanged test.
        tabbedPanel.addTab("Notes", notesPanel);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPanel)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPanel)
                .addContainerGap())
        );

        // Sizes the window to the preferred sizes above. Because resizing is off, this size is
        // final apart from the minimum set earlier.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Only hides the dialog, so its fields still hold the edits and the getters can still read
        // them.
        setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
    }//GEN-LAST:event_saveButtonActionPerformed

    private void addNoteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addNoteButtonActionPerformed
        // Uses the id of the current media, so setMedia must have been called; the notes table
        // panel is passed along with it.
        PeopleController pc = (PeopleController) Config.controllers.get("PeopleController");
        pc.launchMediaDialog("Add Note", media.getId(), notesTablePanel);
    }//GEN-LAST:event_addNoteButtonActionPerformed

    private void chooseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_chooseButtonActionPerformed
        choose();
    }//GEN-LAST:event_chooseButtonActionPerformed

    private void deleteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        // The current record and the parent table panel go to the controller. The flag is set
        // before hiding so a caller waiting on a modal dialog sees it once setVisible returns.
        PeopleController pi = (PeopleController) Config.controllers.get("PeopleController");
        pi.deleteMedia(media, parent);
        deleted = true;
        setVisible(false);
    }//GEN-LAST:event_deleteButtonActionPerformed

    private void infoButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_infoButtonActionPerformed
        // Opens the help page registered under the key "viewMedia".
        HelpController help = HelpController.getInstance();
        help.goTo("viewMedia");
    }//GEN-LAST:event_infoButtonActionPerformed

    private void undoButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_undoButtonActionPerformed
        // Reloads every field from the stored record, undoing typed edits and any file picked with
        // choose.
        setMedia(media);
    }//GEN-LAST:event_undoButtonActionPerformed

    private void fileTextFieldMouseClicked(MouseEvent evt) {//GEN-FIRST:event_fileTextFieldMouseClicked
        choose();
    }//GEN-LAST:event_fileTextFieldMouseClicked

    private void editNoteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editNoteButtonActionPerformed
        PeopleController pc = (PeopleController) Config.controllers.get("PeopleController");
        // Edits the note from the last row event; the button is enabled only while a row is
        // selected on the Notes tab.
        pc.launchEditNoteDialog("Edit Note", (Note) object, notesTablePanel);
    }//GEN-LAST:event_editNoteButtonActionPerformed

    private void removeNoteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeNoteButtonActionPerformed
        PeopleController pc = (PeopleController) Config.controllers.get("PeopleController");
        pc.deleteNote((Note) object, notesTablePanel);
    }//GEN-LAST:event_removeNoteButtonActionPerformed

    private void unlinkNoteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_unlinkNoteButtonActionPerformed
        PeopleController pc = (PeopleController) Config.controllers.get("PeopleController");
        pc.unlinkNote((Note) object, notesTablePanel);
    }//GEN-LAST:event_unlinkNoteButtonActionPerformed

    private void setPrivateNoteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_setPrivateNoteButtonActionPerformed
        PeopleController pc = (PeopleController) Config.controllers.get("PeopleController");
        // The requested state is the opposite of the current one: a private value of 0 sends true,
        // and any other value sends false. For example, a note with private 1 is sent with false.
        pc.setPrivateNote((Note) object, notesTablePanel, ((Note) object).getPrivate().shortValue() == 0);
    }//GEN-LAST:event_setPrivateNoteButtonActionPerformed

    private void tabbedPanelStateChanged(ChangeEvent evt) {//GEN-FIRST:event_tabbedPanelStateChanged
        // Called before the index is read. Moving to Notes (index 1) disables the note buttons
        // until a row is picked; moving to Details does nothing, as setTableRowButtonsEnabled
        // checks the index.
        setTableRowButtonsEnabled(false);

        int index = tabbedPanel.getSelectedIndex();

        if (index == 1) {
            // Clearing the selection stops a row picked earlier from staying in the object field
            // while the buttons appear disabled.
            notesTablePanel.clearSelection();
            addNoteButton.requestFocus();
        } else {
            saveButton.requestFocus();
            // On the Details tab, Enter triggers the Save button.
            getRootPane().setDefaultButton(saveButton);
        }
    }//GEN-LAST:event_tabbedPanelStateChanged

    @Override
    public void onTableDataItemChanged(int number){
        
    }
    
    @Override
    public void onTableRowSelected(int index, Object object){
        // An index of -1 means the selection was cleared, so the stored object and the note
        // buttons are reset together.
        if (index > -1) {
            this.object = object;
            setTableRowButtonsEnabled(true);
            if (object instanceof Note) {
                // The button label follows the note's current state: private 0 shows "Set
                // Private", and any other value shows "Unset Private".
                if (((Note) object).getPrivate().shortValue() == 0)
                    setPrivateNoteButton.setText("Set Private");
                else
                    setPrivateNoteButton.setText("Unset Private");
            }
        } else {
            this.object = null;
            setTableRowButtonsEnabled(false);
        }
    }
    
    @Override
    public void onTableRowDoubleClicked(int index, Object object){
        // Any row object is stored, but only a Note opens the edit dialog; a -1 index just clears
        // the stored object.
        if (index > -1) {
            this.object = object;
            PeopleController pic = (PeopleController) Config.controllers.get("PeopleController");
            if (object instanceof Note)
                pic.launchEditNoteDialog("Edit Note", (Note) object, notesTablePanel);
        } else
            this.object = null;
    }
    
    @Override
    public void onTableRowPopupTriggered(Component invoker, Point point, Object object){
        // Events without a location or a row object are ignored. Otherwise the row object becomes
        // the stored object, so the popup and the buttons act on the same note.
        if ((point != null) && (object != null)) {
            JPopupMenu popup = null;
            this.object = object;
            if (object instanceof Note)
                popup = new NotePopupMenu((Note) object, notesTablePanel);
            popup.show(invoker, point.x, point.y);
        }
    }

    /**
     * Check if the media has been deleted.
     *
     * @return The deleted property
     */
    public boolean isDeleted() {
        // True only after the delete button has run, as nothing resets it.
        return deleted;
    }

    /**
     * Get the value of the file text field.
     *
     * @return The file text field value.
     */
    public String getFileAddress() {
        // Returns the field text, which can differ from the record's address after choose and
        // stays so until undo reloads it.
        return fileTextField.getText();
    }

    /**
     * Returns whatever image the preview panel currently holds, which follows the last file set by
     * setMedia or choose.
     */
    public BufferedImage getFileImage() {
        return imageViewerPanel.getImage();
    }

    /**
     * Format the value of the title text field and return it.
     *
     * @return The formatted title text field value.
     */
    @Override
    public String getTitle() {
        // This overrides Dialog.getTitle, so any caller asking this dialog for its title gets the
        // trimmed title field text, not the window title.
        return titleTextField.getText().trim();
    }

    /**
     * Get the value of the date picker field.
     *
     * @return The date picker field value.
     */
    public String getDate() {
        // Returned as the picker gives it, without the trimming that getTitle and getDetails
        // apply.
        return datePicker.getDateValue();
    }

    /**
     * Get the value of the details text field.
     *
     * @return The details text field value.
     */
    public String getDetails() {
        // Trimmed, so surrounding spaces typed by the user are dropped; a blank field gives an
        // empty string.
        return detailsTextField.getText().trim();
    }

    private void addGlobalJPanelListen(final JPanel panel) {
        MouseAdapter adapter = new MouseAdapter() {
        };

        // The adapter has no handlers; the popup is driven by the toolkit listener below.
        panel.addMouseListener(adapter);

        globalMouseListener = new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent e) {
                // The mask lets in press, release, click, enter and exit events from every window
                // in the application, so the component check below limits them to the given panel
                // and its descendants, buttons included.
                if (e instanceof MouseEvent) {
                    MouseEvent me = (MouseEvent) e;
                    if (SwingUtilities.isDescendingFrom(me.getComponent(), panel)) {
                        getEditPopup(me, me.getComponent());
                    }
                }
            }
        };
        // Registered on the toolkit, not on a component, which is why destroy must remove it.
        getToolkit().addAWTEventListener(globalMouseListener, AWTEvent.MOUSE_EVENT_MASK);
    }

    private void getEditPopup(MouseEvent evt, Component com) {

        boolean rightClick = false;

        // Only a single click with the third button that the platform has not flagged as a popup
        // trigger counts. Enter and exit events report no button, so they never qualify.
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3 && !evt.isPopupTrigger()) {
            rightClick = true;
        }

        if (rightClick) {

            // Focus is moved first so the clicked component is the focus owner when the menu
            // appears.
            com.requestFocusInWindow();

            EditPopupMenu editPop = new EditPopupMenu();

            // The menu is placed at the click point, in the clicked component's own coordinates.
            editPop.show(com, evt.getX(), evt.getY());
        }
    }
}
