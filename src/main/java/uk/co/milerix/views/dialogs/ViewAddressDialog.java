/*
 * Presents one address on two tabs. One tab is a form of nine text fields with Delete, Undo and
 * Close; the other is a notes table with add, edit, remove and privacy buttons. setAddress fills
 * the form and keeps the Address object, which Undo reloads, Delete passes to the controller and
 * Add Note uses for its id. The dialog listens to its own notes table and holds the last picked
 * note in object. Close and Delete only hide the dialog, so after a modal show returns the caller
 * can check isDeleted and read the trimmed getters before calling destroy.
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
import javax.swing.JButton;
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
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Note;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.popupmenus.NotePopupMenu;
import uk.co.milerix.views.tables.NotesTablePanel;

/**
 * Shows an address and its notes. The caller reads the edited fields after the dialog closes and saves them.
 */
public class ViewAddressDialog extends JDialog implements TableListener {

    /**
     * The Address last passed to setAddress. Undo, Delete and Add Note all read it, so it has to
     * be set before those buttons are used.
     */
    private Address address;
    /**
     * The table panel passed to deleteAddress together with the address.
     */
    private JPanel parent;
    /**
     * The note picked in the notes table, or null when no row is selected. The edit, remove and
     * privacy buttons cast it to Note.
     */
    private Object object;
    /**
     * Set only by Delete. Close and the window close leave it false.
     */
    private boolean deleted = false;
    private JButton addNoteButton;
    private JPanel buttonsPanel;
    private JLabel cityLabel;
    private JTextField cityTextField;
    private JButton closeButton;
    private JLabel countryLabel;
    private JTextField countryTextField;
    private JButton deleteButton;
    private JPanel detailsPanel;
    private JButton editNoteButton;
    private JLabel emailLabel;
    private JTextField emailTextField;
    private JLabel faxLabel;
    private JTextField faxTextField;
    private JPanel formPanel;
    private JButton infoButton;
    private JPanel notesPanel;
    private NotesTablePanel notesTablePanel;
    private JLabel phoneLabel;
    private JTextField phoneTextField;
    private JLabel postcodeLabel;
    private JTextField postcodeTextField;
    private JLabel provinceLabel;
    private JTextField provinceTextField;
    private JButton removeNoteButton;
    private JButton setPrivateNoteButton;
    private JLabel streetLabel;
    private JScrollPane streetScrollPane;
    private JTextArea streetTextArea;
    private JTabbedPane tabbedPanel;
    private JButton undoButton;
    private JLabel websiteLabel;
    private JTextField websiteTextField;

    public ViewAddressDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Each of the nine editable fields is passed to TextUndoManager.applyTo once, right after
        // the components are created.
        for (JTextComponent field : new JTextComponent[] {streetTextArea, cityTextField, provinceTextField, postcodeTextField,
                countryTextField, phoneTextField, faxTextField, emailTextField, websiteTextField}) {
            TextUndoManager.applyTo(field);
        }
        // On macOS both tab panels are see-through and the info button takes the platform
        // help-button style.
        if (Config.isMac) {
            detailsPanel.setOpaque(false);
            notesPanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }
        // The dialog receives its own table's selection, double-click and popup events, which fill
        // the object field.
        notesTablePanel.addTableListener(this);
        // The note buttons start disabled because no note is selected yet.
        setNoteButtonsEnabled(false);
    }

    /**
     * Toggles only the buttons that act on a selected note. Add Note needs no selection and stays
     * enabled.
     */
    private void setNoteButtonsEnabled(boolean enabled) {
        editNoteButton.setEnabled(enabled);
        removeNoteButton.setEnabled(enabled);
        setPrivateNoteButton.setEnabled(enabled);
    }

    /**
     * Fills the form from the address and keeps the object. The Undo button calls this again with
     * the kept address, which overwrites any edits with the stored values.
     */
    public void setAddress(Address address) {
        this.address = address;
        streetTextArea.setText(address.getStreetAddress());
        cityTextField.setText(address.getCity());
        provinceTextField.setText(address.getProvince());
        postcodeTextField.setText(address.getPostcode());
        countryTextField.setText(address.getCountry());
        phoneTextField.setText(address.getPhone());
        faxTextField.setText(address.getFax());
        emailTextField.setText(address.getEmail());
        websiteTextField.setText(address.getWebsite());
    }

    /**
     * Fills the table rows from the given notes. Selection events from those rows then drive the
     * note buttons.
     */
    public void setNoteModelData(List<Note> notes) {
        notesTablePanel.setModelData(notes);
    }

    public void setParent(JPanel tablePanel) {
        parent = tablePanel;
    }

    /**
     * Clears the address, parent and selected-note references. Any action run afterwards finds
     * null in these fields.
     */
    public void destroy() {
        parent = null;
        address = null;
        object = null;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        tabbedPanel = new JTabbedPane();
        detailsPanel = new JPanel();
        formPanel = new JPanel();
        streetLabel = new JLabel();
        streetScrollPane = new JScrollPane();
        streetTextArea = new JTextArea();
        cityLabel = new JLabel();
        cityTextField = new JTextField();
        provinceLabel = new JLabel();
        provinceTextField = new JTextField();
        postcodeLabel = new JLabel();
        postcodeTextField = new JTextField();
        countryLabel = new JLabel();
        countryTextField = new JTextField();
        phoneLabel = new JLabel();
        phoneTextField = new JTextField();
        faxLabel = new JLabel();
        faxTextField = new JTextField();
        emailLabel = new JLabel();
        emailTextField = new JTextField();
        websiteLabel = new JLabel();
        websiteTextField = new JTextField();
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

        // Closing from the window frame disposes the dialog and leaves deleted false. The buttons
        // hide it instead of disposing it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        setResizable(false);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ViewAddressDialog.class);
        detailsPanel.setBackground(resourceMap.getColor("detailsPanel.background")); // NOI18N
        detailsPanel.setName("detailsPanel"); // NOI18N
        detailsPanel.setLayout(new BorderLayout());

        formPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        formPanel.setName("formPanel"); // NOI18N
        formPanel.setOpaque(false);
        streetLabel.setText(resourceMap.getString("streetLabel.text")); // NOI18N
        // The street field is a three-row, word-wrapping text area inside a scroll pane, so the
        // scroll pane, not the area, occupies the form row.
        streetTextArea.setColumns(20);
        streetTextArea.setLineWrap(true);
        streetTextArea.setRows(3);
        streetTextArea.setWrapStyleWord(true);
        streetScrollPane.setViewportView(streetTextArea);
        cityLabel.setText(resourceMap.getString("cityLabel.text")); // NOI18N
        provinceLabel.setText(resourceMap.getString("provinceLabel.text")); // NOI18N
        postcodeLabel.setText(resourceMap.getString("postcodeLabel.text")); // NOI18N
        countryLabel.setText(resourceMap.getString("countryLabel.text")); // NOI18N
        phoneLabel.setText(resourceMap.getString("phoneLabel.text")); // NOI18N
        faxLabel.setText(resourceMap.getString("faxLabel.text")); // NOI18N
        emailLabel.setText(resourceMap.getString("emailLabel.text")); // NOI18N
        websiteLabel.setText(resourceMap.getString("websiteLabel.text")); // NOI18N

        GroupLayout formPanelLayout = new GroupLayout(formPanel);
        formPanel.setLayout(formPanelLayout);
        // Two-column form: labels go in one parallel group and fields in another, with a 400-pixel
        // preferred width that can grow. Each label and field pair becomes one baseline-aligned
        // row.
        formPanelLayout.setAutoCreateGaps(true);
        GroupLayout.ParallelGroup labelGroup = formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup fieldGroup = formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rowGroup = formPanelLayout.createSequentialGroup();
        for (JComponent[] row : new JComponent[][] {{streetLabel, streetScrollPane}, {cityLabel, cityTextField},
                {provinceLabel, provinceTextField}, {postcodeLabel, postcodeTextField}, {countryLabel, countryTextField},
                {phoneLabel, phoneTextField}, {faxLabel, faxTextField}, {emailLabel, emailTextField}, {websiteLabel, websiteTextField}}) {
            labelGroup.addComponent(row[0]);
            fieldGroup.addComponent(row[1], GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE);
            rowGroup.addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(row[0])
                .addComponent(row[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        formPanelLayout.setHorizontalGroup(formPanelLayout.createSequentialGroup().addGroup(labelGroup).addGroup(fieldGroup));
        formPanelLayout.setVerticalGroup(rowGroup);

        detailsPanel.add(formPanel, BorderLayout.CENTER);

        buttonsPanel.setName("buttonsPanel"); // NOI18N
        buttonsPanel.setOpaque(false);

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                HelpController.getInstance().goTo("viewAddress");
            }
        });

        deleteButton.setText(resourceMap.getString("deleteButton.text")); // NOI18N
        deleteButton.setName("deleteButton"); // NOI18N
        // The controller receives the address together with the parent table panel. deleted is
        // then set and the dialog hidden rather than disposed, so a modal caller can still read
        // isDeleted.
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
                peopleController.deleteAddress(address, parent);
                deleted = true;
                setVisible(false);
            }
        });

        undoButton.setText(resourceMap.getString("undoButton.text")); // NOI18N
        undoButton.setName("undoButton"); // NOI18N
        // Reloads every field from the kept Address, discarding unsaved edits in all nine fields
        // at once.
        undoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setAddress(address);
            }
        });

        closeButton.setText(resourceMap.getString("closeButton.text")); // NOI18N
        closeButton.setName("closeButton"); // NOI18N
        // Hiding ends a modal show and returns control to the caller, which then reads the edited
        // values through the getters.
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // Info, Delete and Undo sit at the left and Close at the right, separated by a gap of at
        // least 200 pixels that grows with the width.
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

        tabbedPanel.addTab(resourceMap.getString("detailsPanel.TabConstraints.tabTitle"), detailsPanel); // NOI18N

        notesPanel.setBackground(resourceMap.getColor("notesPanel.background")); // NOI18N
        notesPanel.setName("notesPanel"); // NOI18N

        notesTablePanel.setBorder(BorderFactory.createLineBorder(resourceMap.getColor("notesTablePanel.border.lineColor"))); // NOI18N
        notesTablePanel.setName("notesTablePanel"); // NOI18N

        addNoteButton.setText(resourceMap.getString("addNoteButton.text")); // NOI18N
        addNoteButton.setName("addNoteButton"); // NOI18N
        // Needs only the address id, not a selected note, which is why this button is never
        // disabled.
        addNoteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
                peopleController.launchAddressDialog("Add Note", address.getId(), notesTablePanel);
            }
        });

        editNoteButton.setText(resourceMap.getString("editNoteButton.text")); // NOI18N
        editNoteButton.setName("editNoteButton"); // NOI18N
        // Uses the note last stored in object. The button is enabled only while that field is
        // non-null.
        editNoteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
                peopleController.launchEditNoteDialog("Edit Note", (Note) object, notesTablePanel);
            }
        });

        removeNoteButton.setText(resourceMap.getString("removeNoteButton.text")); // NOI18N
        removeNoteButton.setName("removeNoteButton"); // NOI18N
        removeNoteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
                peopleController.deleteNote((Note) object, notesTablePanel);
            }
        });

        setPrivateNoteButton.setText(resourceMap.getString("setPrivateNoteButton.text")); // NOI18N
        setPrivateNoteButton.setName("setPrivateNoteButton"); // NOI18N
        // Toggles privacy: a note whose getPrivate() is 0 is sent with true, and any other value
        // is sent with false. For example, a private value of 1 sends false.
        setPrivateNoteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
                peopleController.setPrivateNote((Note) object, notesTablePanel, ((Note) object).getPrivate() == 0);
            }
        });

        GroupLayout notesPanelLayout = new GroupLayout(notesPanel);
        notesPanel.setLayout(notesPanelLayout);
        // The notes table fills the width with a preferred size of 500 by 300, and the four note
        // buttons are right-aligned beneath it.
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

        // The tabbed pane is the only child of the content pane, with standard container gaps on
        // every side.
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

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Nothing in this dialog reacts to data-change notifications. Only selection, double-click and
     * popup events are used.
     */
    @Override
    public void onTableDataItemChanged(int number) {
    }

    @Override
    public void onTableRowSelected(int index, Object object) {
        // An index of -1 means the selection was cleared, so the stored note is dropped even if an
        // object was passed.
        this.object = index > -1 ? object : null;
        setNoteButtonsEnabled(this.object != null);
        if (this.object != null) {
            // The label follows the current state: a getPrivate() of 0 shows Set Private and
            // anything else shows Unset Private. This matches the flag the button sends.
            setPrivateNoteButton.setText(((Note) object).getPrivate() == 0 ? "Set Private" : "Unset Private");
        }
    }

    @Override
    public void onTableRowDoubleClicked(int index, Object object) {
        // Stores the note and opens the edit dialog directly, without changing which note buttons
        // are enabled.
        if (index > -1) {
            this.object = object;
            PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
            peopleController.launchEditNoteDialog("Edit Note", (Note) object, notesTablePanel);
        }
    }

    @Override
    public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
        // The menu appears only when both a point and a note are given, placed at that point in
        // the invoker's coordinates. The note is also stored as the current one, so the buttons
        // then act on it.
        if (point != null && object != null) {
            this.object = object;
            new NotePopupMenu((Note) object, notesTablePanel).show(invoker, point.x, point.y);
        }
    }

    /**
     * True only after Delete has been pressed on this instance.
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Each getter returns the field's text with leading and trailing whitespace removed, so " 12
     * High St " becomes "12 High St". A field holding only spaces gives an empty string.
     */
    public String getStreet() {
        return streetTextArea.getText().trim();
    }

    public String getCity() {
        return cityTextField.getText().trim();
    }

    public String getProvince() {
        return provinceTextField.getText().trim();
    }

    public String getPostcode() {
        return postcodeTextField.getText().trim();
    }

    public String getCountry() {
        return countryTextField.getText().trim();
    }

    public String getPhone() {
        return phoneTextField.getText().trim();
    }

    public String getFax() {
        return faxTextField.getText().trim();
    }

    public String getEmail() {
        return emailTextField.getText().trim();
    }

    public String getWebsite() {
        return websiteTextField.getText().trim();
    }
}
