/*
 * Shows one fact for viewing and editing in a four-tab dialog: the type, details, date, place and
 * cause form, then tables of citations, notes and media. The caller fills it before showing it:
 * setFactTypes first, because setFact looks the fact's type up in that list; then setFact, the
 * table data, suggested places and the two Runnables. Edits in the tables go straight to
 * PeopleController together with the table panel to refresh. The form fields are only read back
 * through the getters after the dialog hides. The three table panels report row events back
 * through the TableListener methods, which store the chosen row in the shared field object for the
 * button handlers to use. destroy must be the last call, because it removes the toolkit-wide mouse
 * listener and drops the fact and type list.
 */
package uk.co.milerix.views.dialogs;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.utils.AutoCompleteDecorator;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.popupmenus.CitationPopupMenu;
import uk.co.milerix.views.popupmenus.EditPopupMenu;
import uk.co.milerix.views.popupmenus.MediaPopupMenu;
import uk.co.milerix.views.popupmenus.NotePopupMenu;

/**
 * Registers itself as the window listener so a close from the title bar also passes through
 * close(), and as the table listener for all three table panels.
 */
public class ViewFactDialog extends javax.swing.JDialog implements TableListener, WindowListener {

    /**
     * Receives every add, edit, delete, unlink and privacy request from the tabs; each call also
     * gets the table panel to refresh.
     */
    private PeopleController controller;
    /**
     * Each entry is a pair of strings: the numeric type id, then the display name. Entry i is
     * combo item i, and both setFact and getFactTypeId depend on that match.
     */
    private List<String[]> factTypeList;
    /**
     * The fact last passed to setFact. The undo button reloads the form from it, and its id is
     * passed along whenever a citation, note or media item is added.
     */
    private Fact fact;
    /**
     * Supplied by the caller and run on each click of the Private button. The dialog only changes
     * the button's label itself.
     */
    private Runnable privatiseFact;
    /**
     * Supplied by the caller and run by the Delete button; the dialog records that it ran in
     * deleted.
     */
    private Runnable deleteFact;
    /**
     * The row object last selected, double-clicked or right-clicked in whichever table sent the
     * event. The row buttons cast it to Citation, Note or Media according to the tab they sit on.
     * It is set to null when a table reports index -1.
     */
    private Object object;
    /**
     * Becomes true only in saveButtonActionPerformed, after the custom-type check passes.
     */
    private boolean isUpdated = false;
    /**
     * Becomes true once deleteFact has run. The dialog stays open, so the caller reads it through
     * isDeleted after the dialog returns.
     */
    private boolean deleted = false;
    /**
     * Kept in a field so destroy can remove it. The toolkit holds this listener globally, and
     * through it a reference to the dialog, until it is removed.
     */
    private AWTEventListener globalMouseListener;
    private javax.swing.JButton addCitationButton;
    private javax.swing.JButton addExistingMediaButton;
    private javax.swing.JButton addMediaButton;
    private javax.swing.JButton addNoteButton;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel causeLabel;
    private javax.swing.JTextField causeTextField;
    private javax.swing.JPanel citationsPanel;
    private uk.co.milerix.views.tables.CitationsTablePanel citationsTablePanel;
    private javax.swing.JLabel dateLabel;
    private uk.co.milerix.views.DatePickerPanel datePicker;
    private javax.swing.JButton deleteButton;
    private javax.swing.JLabel detailsLabel;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JTextField detailsTextField;
    private javax.swing.JButton editCitationButton;
    private javax.swing.JButton editMediaButton;
    private javax.swing.JButton editNoteButton;
    private javax.swing.JButton editSourceButton;
    private javax.swing.JLabel factLabel;
    private javax.swing.ButtonGroup factOptionButtonGroup;
    private javax.swing.JLabel factTypeLabel;
    private javax.swing.JPanel formPanel;
    private javax.swing.JButton infoButton;
    private javax.swing.JPanel mediaPanel;
    private uk.co.milerix.views.tables.MediaTablePanel mediaTablePanel;
    private javax.swing.JRadioButton newRadioButton;
    private javax.swing.JPanel notesPanel;
    private uk.co.milerix.views.tables.NotesTablePanel notesTablePanel;
    private javax.swing.JComboBox placeComboBox;
    private javax.swing.JLabel placeLabel;
    private javax.swing.JTextField placeTextField;
    private javax.swing.JButton privateButton;
    private javax.swing.JButton removeCitationButton;
    private javax.swing.JButton removeMediaButton;
    private javax.swing.JButton removeNoteButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JRadioButton selectRadioButton;
    private javax.swing.JButton setDefaultMediaButton;
    private javax.swing.JButton setPrivateNoteButton;
    private javax.swing.JTabbedPane tabbedPanel;
    private javax.swing.JComboBox typeComboBox;
    private javax.swing.JLabel typeLabel;
    private javax.swing.JTextField typeTextField;
    private javax.swing.JButton undoButton;
    private javax.swing.JButton unlinkMediaButton;
    private javax.swing.JButton unlinkNoteButton;

    /**
     * The order matters: the components must exist before the mouse listener, undo support and
     * table listeners are attached to them.
     */
    public ViewFactDialog(java.awt.Frame parent, boolean modal, PeopleController controller) {
        super(parent, modal);
        // Added before initComponents, so windowClosing is already wired when the default close
        // operation is set there.
        this.addWindowListener(this);
        this.controller = controller;
        initComponents();
        // Only events from formPanel and components inside it open the edit popup; the table tabs
        // are not covered.
        this.addGlobalJPanelListen(this.formPanel);
        // This must follow initComponents, because it walks formPanel's children, which exist only
        // after that call.
        this.applyUndoAction();

        // On macOS the tab panels are made transparent. The info button gets the client property
        // that the Aqua look and feel reads to draw a round help button.
        if (Config.isMac) {
            this.detailsPanel.setOpaque(false);
            this.citationsPanel.setOpaque(false);
            this.notesPanel.setOpaque(false);
            this.mediaPanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
            macButtonLayout();
        }

        // From here on, row selection, double-click and popup events from each table come back to
        // onTableRowSelected, onTableRowDoubleClicked and onTableRowPopupTriggered.
        citationsTablePanel.addTableListener(this);
        notesTablePanel.addTableListener(this);
        mediaTablePanel.addTableListener(this);
        // Both start hidden. setTableRowButtonsEnabled still changes unlinkNoteButton's enabled
        // state, and the Details tab branch still asks saveButton for focus.
        this.unlinkNoteButton.setVisible(false);
        this.saveButton.setVisible(false);
    }

    /**
     * Wraps the editable place combo with the project's AutoCompleteDecorator over the given
     * names. Any exception is swallowed, so the dialog still works, only without place
     * suggestions.
     */
    public void setSuggestedPlace(List<String> suggestedPlaces) {
        try {
            AutoCompleteDecorator.decorate(this.placeComboBox, suggestedPlaces);
        } catch (Exception e) {

        }
    }

    private void macButtonLayout() {
    }

    /**
     * Acts only on the currently selected tab, using the indices fixed by the addTab order in
     * initComponents: 1 for Citations, 2 for Notes, 3 for Media. For example, selecting a note row
     * while tab 2 is showing turns on edit, remove, unlink and private, then gives focus to
     * addNoteButton. Add buttons are never disabled here. onTableRowSelected may narrow the result
     * afterwards.
     */
    private void setTableRowButtonsEnabled(boolean enabled) {
        int index = tabbedPanel.getSelectedIndex();
        if (index == 1) {
            editCitationButton.setEnabled(enabled);
            removeCitationButton.setEnabled(enabled);
            editSourceButton.setEnabled(enabled);

            // Focus goes to the tab's add button, which is always enabled, for both true and
            // false.
            addCitationButton.requestFocus();
        } else if (index == 2) {
            editNoteButton.setEnabled(enabled);
            removeNoteButton.setEnabled(enabled);
            unlinkNoteButton.setEnabled(enabled);
            setPrivateNoteButton.setEnabled(enabled);

            addNoteButton.requestFocus();
        } else if (index == 3) {
            editMediaButton.setEnabled(enabled);
            unlinkMediaButton.setEnabled(enabled);
            removeMediaButton.setEnabled(enabled);
            setDefaultMediaButton.setEnabled(enabled);

            addMediaButton.requestFocus();
        } else {
            // Tab 0 has no row buttons, so only focus changes.
            saveButton.requestFocus();
        }
    }

    /**
     * Looks only at formPanel's direct children. The text fields among them are causeTextField,
     * detailsTextField and typeTextField. The place and type combos and the date picker are not
     * JTextComponents, so they get nothing here.
     */
    private void applyUndoAction() {
        Component[] comps = formPanel.getComponents();
        for (Component comp : comps) {
            if (comp instanceof JTextComponent) {
                TextUndoManager.applyTo((JTextComponent) comp);
            }
        }
    }

    /**
     * The three model setters pass each list straight to its table panel. The dialog keeps no
     * field for these lists, so any later refresh comes from the controller through the panel.
     */
    public void setCitationModelData(List<Citation> citations) {
        citationsTablePanel.setModelData(citations);
    }

    public void setNoteModelData(List<Note> notes) {
        notesTablePanel.setModelData(notes);
    }

    public void setMediaModelData(List<Media> medias) {
        mediaTablePanel.setModelData(medias);
    }

    /**
     * Takes 0 to 3 in tab order: Details, Citations, Notes, Media. If the index differs from the
     * current tab, the change listener runs tabbedPanelStateChanged, which disables the row
     * buttons and clears that table's selection.
     */
    public void setSelectedPanel(int index) {
        tabbedPanel.setSelectedIndex(index);
    }

    /**
     * The list is stored by reference, so destroy later empties this same list object. It must
     * hold at least one entry, or setSelectedIndex(0) throws IllegalArgumentException. Adding the
     * first item to the empty combo selects it, and that selection passes through
     * typeComboBoxItemStateChanged.
     */
    public void setFactTypes(List<String[]> list) {
        factTypeList = list;
        String[] pair;
        for (Iterator it = list.iterator(); it.hasNext();) {
            pair = (String[]) it.next();
            // Only the display name goes into the combo. The id stays in factTypeList at the same
            // index.
            typeComboBox.addItem(pair[1]);
        }

        typeComboBox.setSelectedIndex(0);
        // Decorated after all items are added, so the SwingX autocompletion matches typed text
        // against the full set of names.
        org.jdesktop.swingx.autocomplete.AutoCompleteDecorator.decorate(typeComboBox);
        typeComboBox.setSize(250, 20);
        // Hidden because the Select radio button starts selected; newRadioButtonActionPerformed
        // shows it again.
        typeTextField.setVisible(false);
    }

    /**
     * Finds the combo index by walking the type list. An entry matches when its parsed id equals
     * the fact's type id, or, for a fact with type id 0, when its display name equals the fact's
     * custom type. Example: for the list ("1","Birth"), ("2","Death") and a fact with type id 2,
     * the first entry fails, the index becomes 1 and "Death" is selected. If nothing matches, the
     * index ends equal to the list size and setSelectedIndex throws IllegalArgumentException. A
     * type-0 fact must also have a non-null custom type.
     */
    public void setFact(Fact fact) {
        this.fact = fact;

        int selectedIndex = 0;
        for (String[] factType : factTypeList) {
            if (fact.getFactTypeId() == Integer.parseInt(factType[0])) {
                break;
            }
            if (fact.getFactTypeId() == 0 && fact.getCustomType().equals(factType[1])) {
                break;
            }
            selectedIndex++;
        }
        // Changing the selection fires typeComboBoxItemStateChanged, which shows or hides the
        // cause row and empties causeTextField. That is why the cause text is filled in later, at
        // the end of this method.
        typeComboBox.setSelectedIndex(selectedIndex);
        detailsTextField.setText(fact.getDetails());
        // A fact whose recognised-date flag is 1 shows its formatted date. Any other value shows
        // the raw date string. Both are trimmed.
        datePicker.setDateValue(fact.getRecognisedDate() == 1 ? fact.getFormattedDate().trim() : fact.getStringDate().trim());
        // placeTextField is never added to a layout. The visible place comes from placeComboBox,
        // which getPlace also reads.
        placeTextField.setText(fact.getPlace());
        placeComboBox.setSelectedItem(fact.getPlace());
        causeTextField.setText(fact.getCause());
        // The label names the action the next click takes: a private flag of 1 shows "Unset
        // Private", anything else shows "Set Private".
        privateButton.setText(fact.getPrivate() == 1 ? "Unset Private" : "Set Private");
        // Uses the name from the fact's FactType object when there is one, and otherwise the
        // custom type text.
        factTypeLabel.setText(fact.getFactType() != null ? fact.getFactType().getFtype() : fact.getCustomType());
    }

    /**
     * Must be set before the Private button is clicked, since the handler runs it without a null
     * check.
     */
    public void setPrivatiseFact(Runnable privatiseFact) {
        this.privatiseFact = privatiseFact;
    }

    /**
     * Must be set before the Delete button is clicked, for the same reason.
     */
    public void setDeleteFact(Runnable deleteFact) {
        this.deleteFact = deleteFact;
    }

    /**
     * Must be the last call. Afterwards setFact, getFactTypeId and the Private and undo buttons
     * would dereference null fields. clear() also empties the caller's own list, because
     * setFactTypes kept that reference.
     */
    public void destroy() {
        getToolkit().removeAWTEventListener(globalMouseListener);
        factTypeList.clear();
        factTypeList = null;
        fact = null;
        privatiseFact = null;
        deleteFact = null;
    }

    /**
     * Builds every component and reads its text, colours and tab titles from this class's
     * ResourceMap in the Swing Application Framework. The order in which the four tabs are added
     * here fixes the tab indices that the rest of the class checks.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        factOptionButtonGroup = new javax.swing.ButtonGroup();
        placeTextField = new javax.swing.JTextField();
        factTypeLabel = new javax.swing.JLabel();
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
        dateLabel = new javax.swing.JLabel();
        typeComboBox = new javax.swing.JComboBox<>();
        typeLabel = new javax.swing.JLabel();
        factLabel = new javax.swing.JLabel();
        detailsLabel = new javax.swing.JLabel();
        causeTextField = new javax.swing.JTextField();
        placeLabel = new javax.swing.JLabel();
        causeLabel = new javax.swing.JLabel();
        selectRadioButton = new javax.swing.JRadioButton();
        detailsTextField = new javax.swing.JTextField();
        newRadioButton = new javax.swing.JRadioButton();
        typeTextField = new javax.swing.JTextField();
        datePicker = new uk.co.milerix.views.DatePickerPanel();
        placeComboBox = new javax.swing.JComboBox<>();
        citationsPanel = new javax.swing.JPanel();
        citationsTablePanel = new uk.co.milerix.views.tables.CitationsTablePanel();
        addCitationButton = new javax.swing.JButton();
        removeCitationButton = new javax.swing.JButton();
        editSourceButton = new javax.swing.JButton();
        editCitationButton = new javax.swing.JButton();
        notesPanel = new javax.swing.JPanel();
        notesTablePanel = new uk.co.milerix.views.tables.NotesTablePanel();
        addNoteButton = new javax.swing.JButton();
        editNoteButton = new javax.swing.JButton();
        removeNoteButton = new javax.swing.JButton();
        unlinkNoteButton = new javax.swing.JButton();
        setPrivateNoteButton = new javax.swing.JButton();
        mediaPanel = new javax.swing.JPanel();
        mediaTablePanel = new uk.co.milerix.views.tables.MediaTablePanel();
        addExistingMediaButton = new javax.swing.JButton();
        addMediaButton = new javax.swing.JButton();
        editMediaButton = new javax.swing.JButton();
        unlinkMediaButton = new javax.swing.JButton();
        removeMediaButton = new javax.swing.JButton();
        setDefaultMediaButton = new javax.swing.JButton();

        placeTextField.setName("placeTextField"); // NOI18N

        // Keys such as "saveButton.text" are looked up in the resources belonging to
        // ViewFactDialog.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(ViewFactDialog.class);
        factTypeLabel.setText(resourceMap.getString("factTypeLabel.text")); // NOI18N
        factTypeLabel.setName("factTypeLabel"); // NOI18N

        // A title-bar close first notifies windowClosing, which calls close(), and then Swing
        // disposes the dialog. Save and Cancel only hide it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The dialog cannot be resized, so pack() at the end decides the size, with 500 by 400 as
        // the lower limit.
        setMinimumSize(new java.awt.Dimension(500, 400));
        setName("Form"); // NOI18N
        setResizable(false);

        tabbedPanel.setName("tabbedPanel"); // NOI18N
        // Each tab switch runs tabbedPanelStateChanged, so the row buttons of the newly shown tab
        // always start disabled.
        tabbedPanel.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                tabbedPanelStateChanged(evt);
            }
        });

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

        // Info, Delete, Private and Undo sit on the left. A stretchable gap with a preferred width
        // of 246 pushes Save and Cancel to the right edge. All six share one baseline.
        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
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
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 246, Short.MAX_VALUE)
                .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(saveButton)
                    .addComponent(infoButton)
                    .addComponent(deleteButton)
                    .addComponent(privateButton)
                    .addComponent(undoButton))
                .addContainerGap())
        );

        // The buttons sit along the bottom of the Details tab and the form fills the rest, added
        // below with BorderLayout.CENTER.
        detailsPanel.add(buttonsPanel, java.awt.BorderLayout.SOUTH);

        formPanel.setBackground(resourceMap.getColor("formPanel.background")); // NOI18N
        formPanel.setName("formPanel"); // NOI18N
        formPanel.setOpaque(false);
        formPanel.setPreferredSize(new java.awt.Dimension(428, 180));
        // Grid rows: 0 holds the Select and New radios, 1 the type, 2 details, 3 date, 4 place, 5
        // cause. Labels sit in column 0 with a left inset of 20, and each input spans columns 1 to
        // 3.
        formPanel.setLayout(new java.awt.GridBagLayout());

        dateLabel.setText(resourceMap.getString("dateLabel.text")); // NOI18N
        dateLabel.setName("dateLabel"); // NOI18N
        dateLabel.setPreferredSize(new java.awt.Dimension(100, 15));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        formPanel.add(dateLabel, gridBagConstraints);

        typeComboBox.setName("typeComboBox"); // NOI18N
        typeComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                typeComboBoxItemStateChanged(evt);
            }
        });
        // typeComboBox and typeTextField are both placed at cell (1,1). The radio handlers keep
        // exactly one of them visible, so they never show at the same time.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 20);
        formPanel.add(typeComboBox, gridBagConstraints);

        typeLabel.setText(resourceMap.getString("typeLabel.text")); // NOI18N
        typeLabel.setName("typeLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        formPanel.add(typeLabel, gridBagConstraints);

        factLabel.setText(resourceMap.getString("factLabel.text")); // NOI18N
        factLabel.setName("factLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(20, 20, 5, 0);
        formPanel.add(factLabel, gridBagConstraints);

        detailsLabel.setLabelFor(detailsTextField);
        detailsLabel.setText(resourceMap.getString("detailsLabel.text")); // NOI18N
        detailsLabel.setName("detailsLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        formPanel.add(detailsLabel, gridBagConstraints);

        causeTextField.setName("causeTextField"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // The bottom inset of 20 matches the cause label's, giving the last row a margin above the
        // buttons panel.
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 20, 20);
        formPanel.add(causeTextField, gridBagConstraints);

        placeLabel.setLabelFor(placeTextField);
        placeLabel.setText(resourceMap.getString("placeLabel.text")); // NOI18N
        placeLabel.setName("placeLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // The only horizontal weights in the form are 0.2 here and 0.8 on the place combo. They
        // decide how spare width is shared between the label column and the input columns, for
        // every row.
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 0);
        formPanel.add(placeLabel, gridBagConstraints);

        causeLabel.setLabelFor(causeTextField);
        causeLabel.setText(resourceMap.getString("causeLabel.text")); // NOI18N
        causeLabel.setName("causeLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 20, 0);
        formPanel.add(causeLabel, gridBagConstraints);

        // Both radios share one ButtonGroup, so choosing one clears the other. Select starts
        // chosen, which makes getFactTypeId read from the list unless the user picks New.
        factOptionButtonGroup.add(selectRadioButton);
        selectRadioButton.setSelected(true);
        selectRadioButton.setText(resourceMap.getString("selectRadioButton.text")); // NOI18N
        selectRadioButton.setName("selectRadioButton"); // NOI18N
        selectRadioButton.setOpaque(false);
        selectRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectRadioButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 5, 0);
        formPanel.add(selectRadioButton, gridBagConstraints);

        detailsTextField.setText(resourceMap.getString("detailsTextField.text")); // NOI18N
        detailsTextField.setName("detailsTextField"); // NOI18N
        detailsTextField.setPreferredSize(new java.awt.Dimension(300, 21));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 20);
        formPanel.add(detailsTextField, gridBagConstraints);

        factOptionButtonGroup.add(newRadioButton);
        newRadioButton.setText(resourceMap.getString("newRadioButton.text")); // NOI18N
        newRadioButton.setToolTipText(resourceMap.getString("newRadioButton.toolTipText")); // NOI18N
        newRadioButton.setName("newRadioButton"); // NOI18N
        newRadioButton.setOpaque(false);
        newRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newRadioButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // ipadx widens the New radio by 25 pixels beyond its preferred width.
        gridBagConstraints.ipadx = 25;
        gridBagConstraints.insets = new java.awt.Insets(20, 20, 5, 0);
        formPanel.add(newRadioButton, gridBagConstraints);

        typeTextField.setText(resourceMap.getString("typeTextField.text")); // NOI18N
        typeTextField.setName("typeTextField"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 20);
        formPanel.add(typeTextField, gridBagConstraints);

        datePicker.setName("datePicker"); // NOI18N
        datePicker.setOpaque(false);
        datePicker.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                datePickerFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 20);
        formPanel.add(datePicker, gridBagConstraints);

        // Editable, so the user can type a place that is not among the suggestions. getPlace
        // returns whatever the combo holds as its selected item.
        placeComboBox.setEditable(true);
        placeComboBox.setName("placeComboBox"); // NOI18N
        placeComboBox.setPreferredSize(new java.awt.Dimension(300, 21));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.8;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 20);
        formPanel.add(placeComboBox, gridBagConstraints);

        detailsPanel.add(formPanel, java.awt.BorderLayout.CENTER);

        // The Details tab is index 0. Citations (1), Notes (2) and Media (3) follow in the order
        // of the addTab calls below.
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

        removeCitationButton.setText(resourceMap.getString("removeCitationButton.text")); // NOI18N
        removeCitationButton.setName("removeCitationButton"); // NOI18N
        removeCitationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeCitationButtonActionPerformed(evt);
            }
        });

        editSourceButton.setText(resourceMap.getString("editSourceButton.text")); // NOI18N
        editSourceButton.setName("editSourceButton"); // NOI18N
        editSourceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editSourceButtonActionPerformed(evt);
            }
        });

        editCitationButton.setText(resourceMap.getString("editCitationButton.text")); // NOI18N
        editCitationButton.setName("editCitationButton"); // NOI18N
        editCitationButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editCitationButtonActionPerformed(evt);
            }
        });

        // The table fills the tab. Its buttons are right-aligned beneath it, with the add button
        // placed last, at the far right.
        javax.swing.GroupLayout citationsPanelLayout = new javax.swing.GroupLayout(citationsPanel);
        citationsPanel.setLayout(citationsPanelLayout);
        citationsPanelLayout.setHorizontalGroup(
            citationsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, citationsPanelLayout.createSequentialGroup()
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
        // The add button is aligned on its trailing edge rather than the baseline, because its
        // text is set below its icon.
        citationsPanelLayout.setVerticalGroup(
            citationsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(citationsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(citationsTablePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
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

        notesPanel.setBackground(resourceMap.getColor("notesPanel.background")); // NOI18N
        notesPanel.setName("notesPanel"); // NOI18N

        notesTablePanel.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("notesTablePanel.border.lineColor"))); // NOI18N
        notesTablePanel.setName("notesTablePanel"); // NOI18N

        addNoteButton.setText(resourceMap.getString("addNoteButton.text")); // NOI18N
        addNoteButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addNoteButton.setName("addNoteButton"); // NOI18N
        addNoteButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        addNoteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNoteButtonActionPerformed(evt);
            }
        });

        editNoteButton.setText(resourceMap.getString("editNoteButton.text")); // NOI18N
        editNoteButton.setName("editNoteButton"); // NOI18N
        editNoteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editNoteButtonActionPerformed(evt);
            }
        });

        removeNoteButton.setText(resourceMap.getString("removeNoteButton.text")); // NOI18N
        removeNoteButton.setName("removeNoteButton"); // NOI18N
        removeNoteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeNoteButtonActionPerformed(evt);
            }
        });

        unlinkNoteButton.setText(resourceMap.getString("unlinkNoteButton.text")); // NOI18N
        unlinkNoteButton.setName("unlinkNoteButton"); // NOI18N
        unlinkNoteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                unlinkNoteButtonActionPerformed(evt);
            }
        });

        setPrivateNoteButton.setText(resourceMap.getString("setPrivateNoteButton.text")); // NOI18N
        setPrivateNoteButton.setName("setPrivateNoteButton"); // NOI18N
        setPrivateNoteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setPrivateNoteButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout notesPanelLayout = new javax.swing.GroupLayout(notesPanel);
        notesPanel.setLayout(notesPanelLayout);
        notesPanelLayout.setHorizontalGroup(
            notesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, notesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(notesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(notesTablePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE)
                    .addGroup(notesPanelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(unlinkNoteButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(setPrivateNoteButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(removeNoteButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editNoteButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addNoteButton)))
                .addContainerGap())
        );
        notesPanelLayout.setVerticalGroup(
            notesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(notesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(notesTablePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(notesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(addNoteButton)
                    .addGroup(notesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(editNoteButton)
                        .addComponent(removeNoteButton)
                        .addComponent(unlinkNoteButton)
                        .addComponent(setPrivateNoteButton)))
                .addContainerGap())
        );

        tabbedPanel.addTab("Notes", notesPanel);

        mediaPanel.setBackground(resourceMap.getColor("mediaPanel.background")); // NOI18N
        mediaPanel.setName("mediaPanel"); // NOI18N

        mediaTablePanel.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("mediaTablePanel.border.lineColor"))); // NOI18N
        mediaTablePanel.setName("mediaTablePanel"); // NOI18N

        addExistingMediaButton.setText(resourceMap.getString("addExistingMediaButton.text")); // NOI18N
        // Not focusable, unlike the other add buttons, so clicking it leaves keyboard focus where
        // it was.
        addExistingMediaButton.setFocusable(false);
        addExistingMediaButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addExistingMediaButton.setName("addExistingMediaButton"); // NOI18N
        addExistingMediaButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        addExistingMediaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addExistingMediaButtonActionPerformed(evt);
            }
        });

        addMediaButton.setText(resourceMap.getString("addMediaButton.text")); // NOI18N
        addMediaButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addMediaButton.setName("addMediaButton"); // NOI18N
        addMediaButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        addMediaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addMediaButtonActionPerformed(evt);
            }
        });

        editMediaButton.setText(resourceMap.getString("editMediaButton.text")); // NOI18N
        editMediaButton.setName("editMediaButton"); // NOI18N
        editMediaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editMediaButtonActionPerformed(evt);
            }
        });

        unlinkMediaButton.setText(resourceMap.getString("unlinkMediaButton.text")); // NOI18N
        unlinkMediaButton.setName("unlinkMediaButton"); // NOI18N
        unlinkMediaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                unlinkMediaButtonActionPerformed(evt);
            }
        });

        removeMediaButton.setText(resourceMap.getString("removeMediaButton.text")); // NOI18N
        removeMediaButton.setName("removeMediaButton"); // NOI18N
        removeMediaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeMediaButtonActionPerformed(evt);
            }
        });

        setDefaultMediaButton.setText(resourceMap.getString("setDefaultMediaButton.text")); // NOI18N
        setDefaultMediaButton.setName("setDefaultMediaButton"); // NOI18N
        setDefaultMediaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setDefaultMediaButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout mediaPanelLayout = new javax.swing.GroupLayout(mediaPanel);
        mediaPanel.setLayout(mediaPanelLayout);
        mediaPanelLayout.setHorizontalGroup(
            mediaPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, mediaPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mediaPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(mediaTablePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(mediaPanelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(setDefaultMediaButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(removeMediaButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(unlinkMediaButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editMediaButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addExistingMediaButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addMediaButton)))
                .addContainerGap())
        );
        mediaPanelLayout.setVerticalGroup(
            mediaPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, mediaPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(mediaTablePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(mediaPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(addMediaButton)
                    .addComponent(addExistingMediaButton)
                    .addGroup(mediaPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(editMediaButton)
                        .addComponent(unlinkMediaButton)
                        .addComponent(removeMediaButton)
                        .addComponent(setDefaultMediaButton)))
                .addContainerGap())
        );

        tabbedPanel.addTab(resourceMap.getString("mediaPanel.TabConstraints.tabTitle"), mediaPanel); // NOI18N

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

        // Sizes the dialog to its preferred layout, never smaller than the minimum size set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Switches back to the list of types. The cause row is shown only when the selected display
     * name is exactly "Death", so "death" or "Death " would hide it. The combo must hold items,
     * since a null selection would fail on equals.
     */
    private void selectRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectRadioButtonActionPerformed
        typeComboBox.setVisible(true);
        typeTextField.setVisible(false);

        String item = (String) typeComboBox.getSelectedItem();
        boolean visible = item.equals("Death");
        causeLabel.setVisible(visible);
        causeTextField.setVisible(visible);
    }//GEN-LAST:event_selectRadioButtonActionPerformed

    /**
     * A custom type never shows the cause row. The cause text is hidden but not cleared, so
     * getCause can still return an earlier value.
     */
    private void newRadioButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newRadioButtonActionPerformed
        typeComboBox.setVisible(false);
        typeTextField.setVisible(true);
        causeLabel.setVisible(false);
        causeTextField.setVisible(false);
    }//GEN-LAST:event_newRadioButtonActionPerformed

    /**
     * Goes through close(), so with New chosen and a blank custom type the dialog stays open with
     * an error. isUpdated stays false either way.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        close();
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * With New chosen, a custom type that is blank after trimming is rejected. For example, "   "
     * trims to "", so the error shows and the method returns with isUpdated still false.
     */
    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        if (!selectRadioButton.isSelected()) {
            String customFactType = this.getCustomFactType();
            if (customFactType.isEmpty()) {
                JOptionPane.showMessageDialog(null, "Sorry, please enter a custom fact type.", "Try again", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        isUpdated = true;
        // Hiding rather than disposing keeps the fields readable by the getters once a modal
        // setVisible(true) call returns to the caller.
        setVisible(false);
    }//GEN-LAST:event_saveButtonActionPerformed

    private void addCitationButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addCitationButtonActionPerformed
        // The fact's id ties the new citation to this fact, and the table panel is passed so the
        // controller can refresh it. The note handler below follows the same pattern.
        controller.launchFactDialog("Add Citation", fact.getId(), citationsTablePanel);
    }//GEN-LAST:event_addCitationButtonActionPerformed

    private void addNoteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addNoteButtonActionPerformed
        controller.launchFactDialog("Add Note", fact.getId(), notesTablePanel);
    }//GEN-LAST:event_addNoteButtonActionPerformed

    private void addMediaButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addMediaButtonActionPerformed
        // Passes this dialog, the one-letter code "f" as given, the fact id and the media table to
        // the controller. The existing-media handler below takes the same arguments.
        controller.launchAddMediaDialog(this, "f", fact.getId(), mediaTablePanel);
    }//GEN-LAST:event_addMediaButtonActionPerformed

    private void addExistingMediaButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addExistingMediaButtonActionPerformed
        controller.launchAddExistingMediaDialog(this, "f", fact.getId(), mediaTablePanel);
    }//GEN-LAST:event_addExistingMediaButtonActionPerformed

    private void privateButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_privateButtonActionPerformed
        // The flag is read before privatiseFact runs. The new label comes from that old value: a
        // fact that was not private (0) ends with "Unset Private". This assumes the Runnable
        // toggled the flag.
        boolean isPrivate = fact.getPrivate() == 1;
        privatiseFact.run();
        privateButton.setText(isPrivate ? "Set Private" : "Unset Private");
    }//GEN-LAST:event_privateButtonActionPerformed

    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        // The dialog stays visible after the delete. The caller learns of it only through
        // isDeleted.
        deleteFact.run();
        deleted = true;
    }//GEN-LAST:event_deleteButtonActionPerformed

    private void datePickerFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_datePickerFocusLost
    }//GEN-LAST:event_datePickerFocusLost

    private void infoButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_infoButtonActionPerformed
        // This local controller hides the PeopleController field inside this method only. It opens
        // the help topic keyed "viewFact".
        HelpController controller = HelpController.getInstance();
        controller.goTo("viewFact");
    }//GEN-LAST:event_infoButtonActionPerformed

    private void undoButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_undoButtonActionPerformed
        // Reloads the type, details, date, place, cause and private label from the stored fact. No
        // field value is written back to fact anywhere in the class, so this restores what setFact
        // showed, apart from changes made to that object elsewhere. The radios and the tables are
        // left as they are.
        setFact(this.fact);
    }//GEN-LAST:event_undoButtonActionPerformed

    private void typeComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_typeComboBoxItemStateChanged
        // The value 1 is ItemEvent.SELECTED. Deselection events are ignored, so each change of
        // type is handled once. For example, switching from Death to Birth skips Death's
        // DESELECTED event, then hides the cause row and empties it on Birth's SELECTED event.
        if (evt.getStateChange() == 1) {
            String item = (String) evt.getItem();
            boolean visible = item.equals("Death");
            causeLabel.setVisible(visible);
            causeTextField.setVisible(visible);
            // The cause is cleared on every selection, including a change to Death, so a switch
            // between types never carries an old cause along.
            causeTextField.setText("");
        }
    }//GEN-LAST:event_typeComboBoxItemStateChanged

    private void removeCitationButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeCitationButtonActionPerformed
        // The row handlers from here to setDefaultMediaButtonActionPerformed cast object to the
        // type their tab holds. Their buttons are enabled only by onTableRowSelected for a row on
        // the current tab, and every tab switch disables them again.
        controller.deleteCitation((Citation) object, citationsTablePanel);
    }//GEN-LAST:event_removeCitationButtonActionPerformed

    private void editSourceButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editSourceButtonActionPerformed
        // onTableRowSelected disables this button when the selected citation has no source.
        controller.launchEditSourceDialog("Edit Source", ((Citation) object).getSource(), citationsTablePanel);
    }//GEN-LAST:event_editSourceButtonActionPerformed

    private void editCitationButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editCitationButtonActionPerformed
        controller.launchEditCitationDialog("Edit Citation", (Citation) object, citationsTablePanel);
    }//GEN-LAST:event_editCitationButtonActionPerformed

    private void editNoteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editNoteButtonActionPerformed
        controller.launchEditNoteDialog("Edit Note", (Note) object, notesTablePanel);
    }//GEN-LAST:event_editNoteButtonActionPerformed

    private void removeNoteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeNoteButtonActionPerformed
        controller.deleteNote((Note) object, notesTablePanel);
    }//GEN-LAST:event_removeNoteButtonActionPerformed

    private void unlinkNoteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_unlinkNoteButtonActionPerformed
        controller.unlinkNote((Note) object, notesTablePanel);
    }//GEN-LAST:event_unlinkNoteButtonActionPerformed

    private void setPrivateNoteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setPrivateNoteButtonActionPerformed
        // Passes the new value of the private flag: true when the note is currently not private
        // (0), false otherwise. The same button therefore switches the flag both ways, matching
        // the label set in onTableRowSelected.
        controller.setPrivateNote((Note) object, notesTablePanel, ((Note) object).getPrivate() == 0);
    }//GEN-LAST:event_setPrivateNoteButtonActionPerformed

    private void editMediaButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editMediaButtonActionPerformed
        controller.launchEditMediaDialog("Edit Media", (Media) object, mediaTablePanel);
    }//GEN-LAST:event_editMediaButtonActionPerformed

    private void unlinkMediaButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_unlinkMediaButtonActionPerformed
        controller.unlinkMedia((Media) object, mediaTablePanel);
    }//GEN-LAST:event_unlinkMediaButtonActionPerformed

    private void removeMediaButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeMediaButtonActionPerformed
        controller.deleteMedia((Media) object, mediaTablePanel);
    }//GEN-LAST:event_removeMediaButtonActionPerformed

    private void setDefaultMediaButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setDefaultMediaButtonActionPerformed
        // The button is disabled when the selected media item is already the default, so this only
        // runs for a non-default item.
        controller.setDefaultMedia((Media) object, mediaTablePanel);
    }//GEN-LAST:event_setDefaultMediaButtonActionPerformed

    /**
     * Disables first, using the newly selected index, then clears that tab's table selection. This
     * keeps no highlighted row on screen while its buttons are off. object keeps its old value,
     * but nothing that uses it is enabled until a new row is selected.
     */
    private void tabbedPanelStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_tabbedPanelStateChanged
        setTableRowButtonsEnabled(false);

        int index = tabbedPanel.getSelectedIndex();
        if (index == 1) {
            citationsTablePanel.clearSelection();
        } else if (index == 2) {
            notesTablePanel.clearSelection();
        } else if (index == 3) {
            mediaTablePanel.clearSelection();
        }
    }//GEN-LAST:event_tabbedPanelStateChanged

    @Override
    public void onTableDataItemChanged(int number) {
    }

    /**
     * An index of -1 means the selection was cleared. The buttons turned on are those of the tab
     * currently showing, and the checks below then narrow them according to the selected object's
     * type.
     */
    @Override
    public void onTableRowSelected(int index, Object object) {
        if (index > -1) {
            this.object = object;
            setTableRowButtonsEnabled(true);
            
            if (object instanceof Citation) {
                // A citation without a source cannot open the source editor, so that button is
                // turned off again right after being enabled.
                if (((Citation) object).getSource() == null) {
                    editSourceButton.setEnabled(false);
                }
            } else if (object instanceof Note) {
                // A note with private flag 0 offers "Set Private". Any other value offers "Unset
                // Private", matching the value passed in setPrivateNoteButtonActionPerformed.
                if (((Note) object).getPrivate() == 0) {
                    setPrivateNoteButton.setText("Set Private");
                } else {
                    setPrivateNoteButton.setText("Unset Private");
                }
            } else if (object instanceof Media) {
                // A media item with default flag 0 can be made the default. Any other value means
                // it already is the default, so the button is off.
                if (((Media) object).getDefault() == 0) {
                    setDefaultMediaButton.setEnabled(true);
                } else {
                    setDefaultMediaButton.setEnabled(false);
                }
            }
        } else {
            this.object = null;
            setTableRowButtonsEnabled(false);
        }
    }

    /**
     * A double-click skips the buttons and opens the editor for the row's type directly, with the
     * same arguments as the Edit buttons. The object is also stored for later button use.
     */
    @Override
    public void onTableRowDoubleClicked(int index, Object object) {
        if (index > -1) {
            this.object = object;

            if (object instanceof Citation) {
                controller.launchEditCitationDialog("Edit Citation", (Citation) object, citationsTablePanel);
            } else if (object instanceof Note) {
                controller.launchEditNoteDialog("Edit Note", (Note) object, notesTablePanel);
            } else if (object instanceof Media) {
                controller.launchEditMediaDialog("Edit Media", (Media) object, mediaTablePanel);
            }
        } else {
            this.object = null;
        }
    }

    /**
     * A null point or object means there is no row, so no menu appears. Otherwise the object is
     * stored, a menu is built for the row's type, and it is shown at the point given, relative to
     * the invoking component.
     */
    @Override
    public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
        if (point != null && object != null) {
            JPopupMenu popup = null;
            this.object = object;

            if (object instanceof Citation) {
                popup = new CitationPopupMenu((Citation) object, citationsTablePanel);
            } else if (object instanceof Note) {
                popup = new NotePopupMenu((Note) object, notesTablePanel);
            } else if (object instanceof Media) {
                popup = new MediaPopupMenu((Media) object, mediaTablePanel);
            }

            popup.show(invoker, point.x, point.y);
        }
    }

    public boolean isUpdated() {
        return this.isUpdated;
    }

    /**
     * Returns the date picker's text, trimmed. No date parsing happens here.
     */
    public String getDate() {
        return datePicker.getDateValue().trim();
    }

    /**
     * A null selection gives "". Otherwise the selected item, which the editable combo may hold as
     * typed text, is trimmed; for example "  York  " gives "York".
     */
    public String getPlace() {
        if (placeComboBox.getSelectedItem() == null) {
            return "";
        } else {
            return ((String) placeComboBox.getSelectedItem()).trim();

        }
    }

    public String getCause() {
        return causeTextField.getText().trim();
    }

    public String getDetails() {
        return detailsTextField.getText().trim();
    }

    /**
     * Returns 0 for a custom type. Otherwise it parses the id of the list entry at the combo's
     * selected index. Example: the selected index is 1 and entry 1 is ("7","Census"), so the
     * result is 7.
     */
    public int getFactTypeId() {
        int factTypeId = 0;
        if (selectRadioButton.isSelected()) {
            factTypeId = Integer.parseInt(factTypeList.get(typeComboBox.getSelectedIndex())[0]);
        }
        return factTypeId;
    }

    /**
     * Reads the custom text field even when it is hidden; callers check getFactTypeId first.
     */
    public String getCustomFactType() {
        return typeTextField.getText().trim();
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Refuses only when the type id works out to 0 and the custom text is blank after trimming.
     * This usually means New is chosen with nothing typed, but a list entry whose id is "0" leads
     * here too.
     */
    public boolean canClose() {
        if (getFactTypeId() == 0 && getCustomFactType().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Hides rather than disposes when the check passes, as Save does. Otherwise an error box with
     * no parent window appears and the dialog stays visible.
     */
    public void close() {
        if (canClose()) {
            setVisible(false);
        } else {
            JOptionPane.showMessageDialog(null, "Please enter a custom fact type.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    /**
     * A title-bar close takes the same check as Cancel.
     */
    @Override
    public void windowClosing(WindowEvent e) {
        close();
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }
    
    // Shows the edit popup for mouse clicks on any component inside the panel.
    private void addGlobalJPanelListen(JPanel panel) {
        // An empty adapter adds no behaviour. Registering it still turns on mouse events for the
        // panel itself, so clicks on empty areas of the form are dispatched with the panel as
        // their component.
        panel.addMouseListener(new MouseAdapter() {
        });

        // Receives every mouse event in the application, not only this dialog's. The
        // isDescendingFrom check keeps only events whose component is the panel itself or lies
        // inside it.
        globalMouseListener = new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent e) {
                if (e instanceof MouseEvent) {
                    MouseEvent me = (MouseEvent) e;
                    if (SwingUtilities.isDescendingFrom(me.getComponent(), panel)) {
                        getEditPopup(me, me.getComponent());
                    }
                }
            }
        };
        // MOUSE_EVENT_MASK covers press, release, click, enter and exit, but not motion.
        // getEditPopup filters these down further.
        this.getToolkit().addAWTEventListener(globalMouseListener, AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Enter and exit events report no button, so they never pass this test. Platform popup-trigger
     * events are excluded, so only right-button events with a click count of 1 that are not marked
     * as triggers open the menu.
     */
    private void getEditPopup(MouseEvent evt, Component com) {
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3 && !evt.isPopupTrigger()) {
            // Focus moves to the clicked component first, so it is the focus owner while the menu
            // is open.
            com.requestFocusInWindow();
            EditPopupMenu popup = new EditPopupMenu();
            popup.show(com, evt.getX(), evt.getY());
        }
    }
}
