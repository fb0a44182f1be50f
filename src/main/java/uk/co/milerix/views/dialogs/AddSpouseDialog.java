/*
 * Swing dialog that links a spouse or partner to a person in the tree, either by creating a new
 * individual from the form or by reusing one picked in a SelectIndividualDialog. The caller fills
 * the two combo boxes through setRelationTo and setRelations, and may call setSpouseId, setGender
 * and the visibility setters before showing it. Button clicks arrive in actionPerformed. There,
 * Save writes the individual, any birth or death facts, the family row and an optional
 * relationship fact in one manual-commit transaction. A toolkit-wide mouse listener and per-field
 * undo support give the form's text fields a right-click edit menu and undo handling.
 */
package uk.co.milerix.views.dialogs;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.ProblemController;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.popupmenus.EditPopupMenu;

/**
 * Acts as its own ActionListener for the new/existing radio buttons and the Select, Cancel and
 * Save buttons, dispatching on each event's action command string. The info button and the
 * relationship combo use anonymous listeners created in initComponents.
 */
public class AddSpouseDialog extends javax.swing.JDialog implements ActionListener {

    /**
     * Family choices from setRelationTo, kept parallel to relationshipToComboBox by index: element
     * 0 is parsed as a family id, where 0 makes Save create a new family, and element 1 is the
     * text shown in the combo.
     */
    private List<String[]> relationTo;
    /**
     * Relationship choices from setRelations, kept parallel to relationshipComboBox by index:
     * element 0 is parsed as the relationship type code and element 1 is the label. A code of "1"
     * locks the date and place fields.
     */
    private List<String[]> relationList;
    /**
     * Partner written into spouse2 only when Save has to create a new family (selected family id
     * 0); stays 0 unless setSpouseId is called.
     */
    private int spouseId;
    /**
     * Picker opened by the Select button; this dialog is handed to it as its parent.
     */
    private SelectIndividualDialog dialog;
    /**
     * Existing person used by the existing-person branch of Save; null until setSelectedIndividual
     * runs, and Save stops with a message while it is still null.
     */
    private Individual individual;

    /**
     * Builds the form first, then wires the extras whose targets must already exist: the popup
     * listener and the undo support both walk centrePanel, so they have to come after
     * initComponents.
     */
    public AddSpouseDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        addGlobalJPanelListen(centrePanel);
        applyUndoAction();

        // On macOS the content panel is made transparent, the info button takes the platform help
        // style, and the button row is rebuilt with Cancel before Save.
        if (Config.isMac) {
            contentPanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
            macButtonLayout();
        }

        // No explicit action command is set, so each button reports its text as the command. The
        // resource texts must therefore read New, Existing, Select, Cancel and Save for the
        // branches in actionPerformed to match.
        existingRadioButton.addActionListener(this);
        newRadioButton.addActionListener(this);
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        selectButton.addActionListener(this);

        // Date and place start locked with the place cleared; setRelations later unlocks them if
        // the first relationship code is not "1".
        setRelationshipEditable(false);

        // Save is the root pane's default button, so pressing Enter in the dialog runs the Save
        // branch of actionPerformed.
        saveButton.requestFocus();
        getRootPane().setDefaultButton(saveButton);

    }

    /**
     * Design mac button layout
     *
     */
    private void macButtonLayout() {
        // Replaces the GroupLayout built in initComponents with one that differs only in placing
        // Cancel before Save. The info button keeps a fixed 46-pixel width on the left, and a
        // stretchable gap (preferred 262 pixels) pushes the other two buttons to the right edge.
        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 262, Short.MAX_VALUE)
                .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 66, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Vertically, all three buttons share one baseline at the bottom of the panel, with a
        // flexible gap above them.
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(saveButton)
                    .addComponent(infoButton))
                .addContainerGap())
        );
    }

    /**
     * Apply undo menu to all JTextComponents
     *
     */
    private void applyUndoAction() {
        // Only direct children of centrePanel are examined; a text component nested inside another
        // container within the panel is not reached.
        Component comps[] = centrePanel.getComponents();
        for (Component comp : comps) {
            if (comp instanceof JTextComponent) {
                // Each text field found is passed to TextUndoManager.applyTo, including the
                // read-only search field.
                TextUndoManager.applyTo((JTextComponent) comp);
            }
        }
    }

    /**
     * Set search text field visible
     *
     * @param enable
     */
    public void setSearchVisible(boolean enable) {
        // Shown for the existing-person path and hidden for the new-person path; actionPerformed
        // always pairs this call with the opposite setIndividualInfoVisible call.
        searchTextField.setVisible(enable);
        selectButton.setVisible(enable);
        searchLabel.setVisible(enable);
    }

    /**
     * Set individual text fields visible
     *
     * @param enable
     */
    public void setIndividualInfoVisible(boolean enable) {

        // Toggles every label and input of the new-person block in rows 4 to 12, including all
        // three sex buttons and both date pickers. The relationship block below is left untouched.
        firstNameLabel.setVisible(enable);
        firstNameTextField.setVisible(enable);
        surnameLabel.setVisible(enable);
        surnameTextField.setVisible(enable);
        emailLabel.setVisible(enable);
        emailTextField.setVisible(enable);
        nicknameLabel.setVisible(enable);
        nicknameTextField.setVisible(enable);
        sexLabel.setVisible(enable);
        maleRadioButton.setVisible(enable);
        femaleRadioButton.setVisible(enable);
        unknownRadioButton.setVisible(enable);
        birthDateLabel.setVisible(enable);
        birthDatePicker.setVisible(enable);
        birthPlaceLabel.setVisible(enable);
        birthPlaceTextField.setVisible(enable);
        deathDateLabel.setVisible(enable);
        deathDatePicker.setVisible(enable);
        deathPlaceLabel.setVisible(enable);
        deathPlaceTextField.setVisible(enable);

    }

    /**
     * Populate spouse and family box
     *
     * @param list
     */
    public void setRelationTo(List<String[]> list) {
        // Stored before the combo is filled, so that Save can map the combo's selected index back
        // to the same entry.
        relationTo = list;

        // Entries are appended to whatever the combo already holds, so this is meant to run once
        // per dialog. A second call would make the combo longer than relationTo and break the
        // index mapping.
        for (String[] myArray : list) {
            relationshipToComboBox.addItem(myArray[1]);
        }

        // With more than one entry the second one is preselected; for example, three entries
        // select index 1. A single entry selects index 0. An empty list makes JComboBox reject
        // index 0 with an IllegalArgumentException, so at least one entry is required.
        if (list.size() > 1) {
            relationshipToComboBox.setSelectedIndex(1);
        } else {
            relationshipToComboBox.setSelectedIndex(0);
        }

    }

    /**
     * Populate relationship list
     *
     * @param list
     */
    public void setRelations(List<String[]> list) {
        // Assigned before the loop because adding the first item to an empty combo selects it and
        // fires an ItemEvent. relationshipComboBoxItemStateChanged then reads relationList at that
        // index, so the list must already be in place.
        relationList = list;

        for (String[] myArray : list) {
            relationshipComboBox.addItem(myArray[1]);
        }

        // When the combo started empty, the first item is already selected here, so no new
        // ItemEvent fires, and the date and place lock reflects the first entry's code. An empty
        // list makes this call throw IllegalArgumentException.
        relationshipComboBox.setSelectedIndex(0);

    }

    /**
     * Set date and place text boxes editable
     *
     * @param enable
     */
    public void setRelationshipEditable(boolean enable) {
        // Locks or unlocks the relationship date and place. Locking clears the place text but
        // leaves the date picker's value as it is.
        datePicker.setEditable(enable);
        placeTextField.setEditable(enable);
        if (!enable) {
            placeTextField.setText("");
        }
    }

    /**
     * Set new spouse id
     *
     * @param sId
     */
    public void setSpouseId(int sId) {
        spouseId = sId;
    }

    /**
     * Set individual sex
     *
     * @param sex
     */
    public void setGender(String sex) {
        // Anything other than "M" or "F", null included, selects the unknown button. The button
        // group deselects the other two, so exactly one stays selected.
        if ("M".equals(sex)) {
            maleRadioButton.setSelected(true);
        } else if ("F".equals(sex)) {
            femaleRadioButton.setSelected(true);
        } else {
            unknownRadioButton.setSelected(true);
        }
    }

    /**
     * Set an existing Individual
     *
     * @param individual
     */
    public void setSelectedIndividual(Individual individual) {
        // Keeps the person for the existing-person branch of Save and shows their getNewName text
        // in the read-only search field. A null argument throws at the getNewName call.
        this.individual = individual;
        searchTextField.setText(individual.getNewName());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        genderButtonGroup = new javax.swing.ButtonGroup();
        newExistingbuttonGroup = new javax.swing.ButtonGroup();
        contentPanel = new javax.swing.JPanel();
        centrePanel = new javax.swing.JPanel();
        firstNameLabel = new javax.swing.JLabel();
        firstNameTextField = new javax.swing.JTextField();
        surnameLabel = new javax.swing.JLabel();
        surnameTextField = new javax.swing.JTextField();
        emailLabel = new javax.swing.JLabel();
        emailTextField = new javax.swing.JTextField();
        nicknameLabel = new javax.swing.JLabel();
        nicknameTextField = new javax.swing.JTextField();
        sexLabel = new javax.swing.JLabel();
        birthDateLabel = new javax.swing.JLabel();
        birthPlaceLabel = new javax.swing.JLabel();
        birthPlaceTextField = new javax.swing.JTextField();
        deathDateLabel = new javax.swing.JLabel();
        deathPlaceLabel = new javax.swing.JLabel();
        deathPlaceTextField = new javax.swing.JTextField();
        relationshipSeparator = new javax.swing.JSeparator();
        relationshipLabel = new javax.swing.JLabel();
        relationshipComboBox = new javax.swing.JComboBox<>();
        dateLabel = new javax.swing.JLabel();
        placeLabel = new javax.swing.JLabel();
        placeTextField = new javax.swing.JTextField();
        maleRadioButton = new javax.swing.JRadioButton();
        femaleRadioButton = new javax.swing.JRadioButton();
        unknownRadioButton = new javax.swing.JRadioButton();
        spouseLabel = new javax.swing.JLabel();
        newRadioButton = new javax.swing.JRadioButton();
        existingRadioButton = new javax.swing.JRadioButton();
        jSeparator1 = new javax.swing.JSeparator();
        searchLabel = new javax.swing.JLabel();
        relationshipToLabel = new javax.swing.JLabel();
        relationshipToComboBox = new javax.swing.JComboBox<>();
        searchTextField = new javax.swing.JTextField();
        selectButton = new javax.swing.JButton();
        datePicker = new uk.co.milerix.views.DatePickerPanel();
        birthDatePicker = new uk.co.milerix.views.DatePickerPanel();
        deathDatePicker = new uk.co.milerix.views.DatePickerPanel();
        buttonsPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        infoButton = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog. The dialog cannot be resized, and
        // the final pack sizes it to its preferred size, enlarged to the 500 by 500 minimum where
        // smaller.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(500, 500));
        setName("Form"); // NOI18N
        setResizable(false);

        // Label texts, colours and the button texts all come from this class's resource map.
        // Because the button texts double as action commands, changing one there changes what
        // actionPerformed receives.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(AddSpouseDialog.class);
        contentPanel.setBackground(resourceMap.getColor("contentPanel.background")); // NOI18N
        contentPanel.setName("contentPanel"); // NOI18N

        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N
        centrePanel.setOpaque(false);
        // Grid scheme for the form: labels go in column 0 with a 30-pixel left inset, and inputs
        // go in column 1 spanning three columns with a 30-pixel right inset. The explicit rows run
        // from 1 (separator) to 16 (place).
        centrePanel.setLayout(new java.awt.GridBagLayout());

        firstNameLabel.setLabelFor(firstNameTextField);
        firstNameLabel.setText(resourceMap.getString("firstNameLabel.text")); // NOI18N
        firstNameLabel.setName("firstNameLabel"); // NOI18N
        // Row 4 starts the new-person block, which runs through row 12 and is what
        // setIndividualInfoVisible shows or hides.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        centrePanel.add(firstNameLabel, gridBagConstraints);

        firstNameTextField.setName("firstNameTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        centrePanel.add(firstNameTextField, gridBagConstraints);

        surnameLabel.setLabelFor(surnameTextField);
        surnameLabel.setText(resourceMap.getString("surnameLabel.text")); // NOI18N
        surnameLabel.setName("surnameLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        centrePanel.add(surnameLabel, gridBagConstraints);

        surnameTextField.setName("surnameTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        centrePanel.add(surnameTextField, gridBagConstraints);

        emailLabel.setLabelFor(emailTextField);
        emailLabel.setText(resourceMap.getString("emailLabel.text")); // NOI18N
        emailLabel.setName("emailLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        centrePanel.add(emailLabel, gridBagConstraints);

        emailTextField.setText(resourceMap.getString("emailTextField.text")); // NOI18N
        emailTextField.setName("emailTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        centrePanel.add(emailTextField, gridBagConstraints);

        nicknameLabel.setLabelFor(nicknameTextField);
        nicknameLabel.setText(resourceMap.getString("nicknameLabel.text")); // NOI18N
        nicknameLabel.setName("nicknameLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        centrePanel.add(nicknameLabel, gridBagConstraints);

        nicknameTextField.setText(resourceMap.getString("nicknameTextField.text")); // NOI18N
        nicknameTextField.setName("nicknameTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        centrePanel.add(nicknameTextField, gridBagConstraints);

        sexLabel.setText(resourceMap.getString("sexLabel.text")); // NOI18N
        sexLabel.setName("sexLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        centrePanel.add(sexLabel, gridBagConstraints);

        birthDateLabel.setText(resourceMap.getString("birthDateLabel.text")); // NOI18N
        birthDateLabel.setName("birthDateLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        centrePanel.add(birthDateLabel, gridBagConstraints);

        birthPlaceLabel.setLabelFor(birthPlaceTextField);
        birthPlaceLabel.setText(resourceMap.getString("birthPlaceLabel.text")); // NOI18N
        birthPlaceLabel.setName("birthPlaceLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        centrePanel.add(birthPlaceLabel, gridBagConstraints);

        birthPlaceTextField.setText(resourceMap.getString("birthPlaceTextField.text")); // NOI18N
        birthPlaceTextField.setName("birthPlaceTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        centrePanel.add(birthPlaceTextField, gridBagConstraints);

        deathDateLabel.setText(resourceMap.getString("deathDateLabel.text")); // NOI18N
        deathDateLabel.setName("deathDateLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        centrePanel.add(deathDateLabel, gridBagConstraints);

        deathPlaceLabel.setLabelFor(deathPlaceTextField);
        deathPlaceLabel.setText(resourceMap.getString("deathPlaceLabel.text")); // NOI18N
        deathPlaceLabel.setName("deathPlaceLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        centrePanel.add(deathPlaceLabel, gridBagConstraints);

        deathPlaceTextField.setText(resourceMap.getString("deathPlaceTextField.text")); // NOI18N
        deathPlaceTextField.setName("deathPlaceTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        centrePanel.add(deathPlaceTextField, gridBagConstraints);

        // Row 13 separates the new-person block from the relationship block in rows 14 to 16.
        relationshipSeparator.setName("relationshipSeparator"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 30, 5, 30);
        centrePanel.add(relationshipSeparator, gridBagConstraints);

        relationshipLabel.setLabelFor(relationshipComboBox);
        relationshipLabel.setText(resourceMap.getString("relationshipLabel.text")); // NOI18N
        relationshipLabel.setName("relationshipLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        centrePanel.add(relationshipLabel, gridBagConstraints);

        // The 250 by 27 minimum stops the relationship combo from collapsing when the grid is
        // squeezed.
        relationshipComboBox.setMinimumSize(new java.awt.Dimension(250, 27));
        relationshipComboBox.setName("relationshipComboBox"); // NOI18N
        // Every selection change here re-evaluates whether the relationship date and place can be
        // edited.
        relationshipComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                relationshipComboBoxItemStateChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        centrePanel.add(relationshipComboBox, gridBagConstraints);

        dateLabel.setText(resourceMap.getString("dateLabel.text")); // NOI18N
        dateLabel.setName("dateLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        centrePanel.add(dateLabel, gridBagConstraints);

        placeLabel.setLabelFor(placeTextField);
        placeLabel.setText(resourceMap.getString("placeLabel.text")); // NOI18N
        placeLabel.setName("placeLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The place row is the last one, so it carries a 30-pixel bottom inset that pads the
        // grid's lower edge.
        gridBagConstraints.insets = new Insets(5, 30, 30, 0);
        centrePanel.add(placeLabel, gridBagConstraints);

        placeTextField.setText(resourceMap.getString("placeTextField.text")); // NOI18N
        placeTextField.setName("placeTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 30, 30);
        centrePanel.add(placeTextField, gridBagConstraints);

        // The three sex buttons sit in columns 1 to 3 of row 8 in one button group. Male is
        // selected by default, so Save always finds exactly one of them selected.
        genderButtonGroup.add(maleRadioButton);
        maleRadioButton.setSelected(true);
        maleRadioButton.setText(resourceMap.getString("maleRadioButton.text")); // NOI18N
        maleRadioButton.setName("maleRadioButton"); // NOI18N
        maleRadioButton.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        centrePanel.add(maleRadioButton, gridBagConstraints);

        genderButtonGroup.add(femaleRadioButton);
        femaleRadioButton.setText(resourceMap.getString("femaleRadioButton.text")); // NOI18N
        femaleRadioButton.setName("femaleRadioButton"); // NOI18N
        femaleRadioButton.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        centrePanel.add(femaleRadioButton, gridBagConstraints);

        genderButtonGroup.add(unknownRadioButton);
        unknownRadioButton.setText(resourceMap.getString("unknownRadioButton.text")); // NOI18N
        unknownRadioButton.setName("unknownRadioButton"); // NOI18N
        unknownRadioButton.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        centrePanel.add(unknownRadioButton, gridBagConstraints);

        // spouseLabel and the two radio buttons after it are the only grid children without an
        // explicit gridx and gridy, so GridBagLayout places them by its RELATIVE rules. Their
        // weightx values of 0.1, 0.3 and 0.3 decide how extra width is shared across columns.
        spouseLabel.setText(resourceMap.getString("spouseLabel.text")); // NOI18N
        spouseLabel.setName("spouseLabel"); // NOI18N
        spouseLabel.setPreferredSize(new java.awt.Dimension(170, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(30, 30, 5, 0);
        centrePanel.add(spouseLabel, gridBagConstraints);

        // New and existing share one group so exactly one is selected. New starts selected, and
        // Save reads this button to choose the new-person branch.
        newExistingbuttonGroup.add(newRadioButton);
        newRadioButton.setSelected(true);
        newRadioButton.setText(resourceMap.getString("newRadioButton.text")); // NOI18N
        newRadioButton.setName("newRadioButton"); // NOI18N
        newRadioButton.setOpaque(false);
        newRadioButton.setPreferredSize(new java.awt.Dimension(80, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.insets = new Insets(30, 0, 5, 0);
        centrePanel.add(newRadioButton, gridBagConstraints);

        newExistingbuttonGroup.add(existingRadioButton);
        existingRadioButton.setText(resourceMap.getString("existingRadioButton.text")); // NOI18N
        existingRadioButton.setMinimumSize(new java.awt.Dimension(84, 23));
        existingRadioButton.setName("existingRadioButton"); // NOI18N
        existingRadioButton.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.insets = new Insets(30, 0, 5, 0);
        centrePanel.add(existingRadioButton, gridBagConstraints);

        // Row 1 separator below the new/existing choice, followed by the family combo in row 2 and
        // the search row in row 3.
        jSeparator1.setName("jSeparator1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 30, 5, 30);
        centrePanel.add(jSeparator1, gridBagConstraints);

        searchLabel.setText(resourceMap.getString("searchLabel.text")); // NOI18N
        searchLabel.setName("searchLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        centrePanel.add(searchLabel, gridBagConstraints);

        relationshipToLabel.setText(resourceMap.getString("relationshipToLabel.text")); // NOI18N
        relationshipToLabel.setName("relationshipToLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        centrePanel.add(relationshipToLabel, gridBagConstraints);

        relationshipToComboBox.setName("relationshipToComboBox"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        centrePanel.add(relationshipToComboBox, gridBagConstraints);

        // The search field is read-only and only displays the name set by setSelectedIndividual.
        // It spans columns 1 and 2 so that the Select button fits in column 3.
        searchTextField.setEditable(false);
        searchTextField.setName("searchTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        centrePanel.add(searchTextField, gridBagConstraints);

        selectButton.setText(resourceMap.getString("selectButton.text")); // NOI18N
        selectButton.setName("selectButton"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 30);
        centrePanel.add(selectButton, gridBagConstraints);

        // The relationship date picker in row 15 fills horizontally only; setRelationshipEditable
        // controls whether it can be edited.
        datePicker.setName("datePicker"); // NOI18N
        datePicker.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        centrePanel.add(datePicker, gridBagConstraints);

        birthDatePicker.setName("birthDatePicker"); // NOI18N
        birthDatePicker.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        centrePanel.add(birthDatePicker, gridBagConstraints);

        deathDatePicker.setName("deathDatePicker"); // NOI18N
        deathDatePicker.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        centrePanel.add(deathDatePicker, gridBagConstraints);

        // contentPanel keeps its default layout and holds centrePanel, so the grid is shown at its
        // preferred size inside it.
        contentPanel.add(centrePanel);

        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

        // A one-pixel top border separates the button row, which sits in the SOUTH region below
        // the form.
        buttonsPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        // The default button row places Save before Cancel; on macOS, macButtonLayout later
        // rebuilds this layout with the two swapped.
        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 262, Short.MAX_VALUE)
                .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 66, javax.swing.GroupLayout.PREFERRED_SIZE)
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
                    .addComponent(infoButton))
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, java.awt.BorderLayout.SOUTH);

        // pack sizes the dialog to its content's preferred size, raised to the minimum size where
        // needed.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void infoButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_infoButtonActionPerformed
        // Opens the help topic keyed "addSpouse" through the shared HelpController instance.
        HelpController controller = HelpController.getInstance();
        controller.goTo("addSpouse");
    }//GEN-LAST:event_infoButtonActionPerformed

    private void relationshipComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_relationshipComboBoxItemStateChanged

        // Only SELECTED events are handled, so the DESELECTED event that accompanies each change
        // is ignored and the lock is computed once per change. A relationship code of "1" locks
        // date and place; any other code, for example "2", unlocks them.
        if (evt.getStateChange() == ItemEvent.SELECTED) {

            // get selected item index
            int index = relationshipComboBox.getSelectedIndex();

            // make relation date and place editable or not
            setRelationshipEditable(!relationList.get(index)[0].equals("1"));

        }

    }//GEN-LAST:event_relationshipComboBoxItemStateChanged

    public void actionPerformed(ActionEvent e) {

        // The command is the source button's text unless one was set explicitly, so each branch
        // below matches the resource text of one button.
        String command = e.getActionCommand();

        if ("New".equals(command)) {

            // New person: hide the search row and show the name, contact, sex, birth and death
            // inputs.
            setSearchVisible(false);
            setIndividualInfoVisible(true);

        } else if ("Existing".equals(command)) {

            // Existing person: the reverse, leaving only the search row and the Select button for
            // choosing someone.
            setSearchVisible(true);
            setIndividualInfoVisible(false);

        } else if ("Select".equals(command)) {

            // The full individual list comes from the AppController registered in
            // Config.controllers. An empty tree stops here with a message instead of opening an
            // empty picker.
            AppController appController = (AppController) Config.controllers.get("AppController");
            List<Individual> list = appController.getIndividuals();

            if (list.size() < 1) {
                JOptionPane.showMessageDialog(null, "Sorry, there is no individual in this tree.", "Try again", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            JFrame mainFrame = Config.app.getMainFrame();
            // The picker is modal over the main frame and receives this dialog through setParent
            // before it is shown.
            dialog = new SelectIndividualDialog(mainFrame, true);
            dialog.setTitle("Select An Individual");
            dialog.setLocationRelativeTo(mainFrame);
            dialog.fillTable(list);
            dialog.setType(5);
            dialog.setParent(this);
            Main.getApplication().show(dialog);

        } else if ("Cancel".equals(command)) {

            // Cancel disposes the dialog without touching the database.
            dispose();

        } else if ("Save".equals(command)) {

            try {

                // Auto-commit is switched off so every insert and update below lands in one
                // transaction. The finally block turns it back on for every exit from the try,
                // including the early return when no person has been picked.
                Config.db.getConnection().setAutoCommit(false);
                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");

                // Both ids start at 0. id becomes the spouse's individual id, and familyId becomes
                // the family being joined or created.
                int id = 0;
                int familyId = 0;

                // add new person
                if (newRadioButton.isSelected()) {

                    Individual individual = new Individual();
                    individual.setGivenName(firstNameTextField.getText().trim());
                    individual.setSurname(surnameTextField.getText().trim());
                    individual.setEmail(emailTextField.getText().trim());
                    individual.setNickname(nicknameTextField.getText().trim());
                    // Sex is read from the radio group as "M", "F", or "U" for the unknown button.
                    individual.setSex(maleRadioButton.isSelected() ? "M" : femaleRadioButton.isSelected() ? "F" : "U");
                    // saveRecord returns the new individual's id, which the facts and the family
                    // link below all refer to.
                    id = IndividualDao.getInstance().saveRecord(individual, true);

                    // add birth fact
                    Fact birth = new Fact();
                    // The birth fact is keyed to the new id and tagged with fact type id 7. It is
                    // written only when its date or its place is non-empty, so leaving both blank
                    // stores no birth fact.
                    birth.setStringDate(birthDatePicker.getDateValue());
                    birth.setPlace(birthPlaceTextField.getText().trim());
                    birth.setIndiId(id);
                    birth.setFactTypeId(7);

                    // add birth fact
                    if (!birth.getStringDate().isEmpty() || !birth.getPlace().isEmpty()) {
                        peopleController.addFact(birth);
                    }

                    // add death fact
                    Fact death = new Fact();
                    // The death fact follows the same rule with fact type id 15: when both date
                    // and place are blank, nothing is written.
                    death.setStringDate(deathDatePicker.getDateValue());
                    death.setPlace(deathPlaceTextField.getText().trim());
                    death.setIndiId(id);
                    death.setFactTypeId(15);
                                        // add death fact

                    if (!death.getStringDate().isEmpty() || !death.getPlace().isEmpty()) {
                        peopleController.addFact(death);
                    }

                } // add existing person
                else {

                    // Existing path with no person chosen: warn and return. The dialog stays open,
                    // nothing has been written yet, and finally still restores auto-commit.
                    if (individual == null) {

                        JOptionPane.showMessageDialog(null, "Sorry, please select an individual.", "Try again", JOptionPane.INFORMATION_MESSAGE);
                        return;

                    }

                    // Only the chosen person's id is used; no individual record is written on this
                    // path.
                    id = individual.getId();
                }

                // relationship type
                int relationshipType = Integer.parseInt(relationList.get(relationshipComboBox.getSelectedIndex())[0]);
                // Each combo index maps into its parallel list. Element 0 of the chosen relationTo
                // entry is the family id, and element 0 of the chosen relationList entry, parsed
                // just above, is the relationship type. A non-numeric element makes parseInt
                // throw, which lands in the catch below.
                familyId = Integer.parseInt(relationTo.get(relationshipToComboBox.getSelectedIndex())[0]);

                // get family dao
                FamilyDao familyDao = FamilyDao.getInstance();

                //update family table
                if (familyId != 0) {

                    // Joining an existing family: the spouse fills spouse1 when that slot is 0,
                    // otherwise spouse2. For example, a family with spouse1 0 and spouse2 12 gets
                    // the new id as spouse1, while one with spouse1 12 gets it as spouse2.
                    Family family = familyDao.getRecordById(familyId);

                    if (family.getSpouse1() == 0) {
                        family.setSpouse1(id);
                    } else {
                        family.setSpouse2(id);
                    }

                    // The timestamp is refreshed before editRecord writes the family back.
                    family.setTimestamp(new Timestamp(System.currentTimeMillis()));

                    familyDao.editRecord(family, true);

                } else {

                    // Family id 0 means no family exists yet. A new row pairs the spouse as
                    // spouse1 with spouseId as spouse2, and the id returned by saveRecord becomes
                    // familyId for the fact and the problem update below.
                    Family family = new Family();
                    family.setSpouse1(id);
                    family.setSpouse2(spouseId);
                    familyId = familyDao.saveRecord(family, true);

                }

                // only relation types above 1 get a date and place fact
                if (relationshipType > 1) {

                    // add family fact to database
                    Fact familyFact = new Fact();
                    // The relationship type doubles as the fact type id, so type 2 writes a fact
                    // of type 2 on this family. As with birth and death, the fact is skipped when
                    // both date and place are empty.
                    familyFact.setStringDate(datePicker.getDateValue());
                    familyFact.setPlace(placeTextField.getText().trim());
                    familyFact.setFamilyId(familyId);
                    familyFact.setFactTypeId(relationshipType);

                    if (!familyFact.getStringDate().isEmpty() || !familyFact.getPlace().isEmpty()) {
                        peopleController.addFact(familyFact);
                    }

                }

                // Commits the individual, facts and family as one unit before the problem table
                // and the views are updated.
                Config.db.commit();

                // update problem table
                ProblemController.getInstance().updateByFamilyId(familyId);

                // destroy obj
                destroy();

                // add new person to individualList in PeopleController
                if (newRadioButton.isSelected()) {
                    // A new person is added to the controller's individual list and the view is
                    // reloaded; an existing person is navigated to instead. Both branches use only
                    // local values, because destroy has already cleared the dialog's fields.
                    peopleController.addToIndividualList(id);
                    peopleController.reloadView();
                } // add existing person
                else {
                    peopleController.goToIndividual(id);
                }

            } catch (Exception ex) {

                try {
                    // Any failure lands here, including parse errors and errors raised after the
                    // commit, and whatever is uncommitted is rolled back. An error from the
                    // rollback itself is swallowed, so the original exception is still reported.
                    Config.db.getConnection().rollback();
                } catch (SQLException ignore) {
                }

                // Reported through NetworkUtils with false as the second argument; the dialog is
                // still disposed afterwards.
                NetworkUtils.reportError(ex, false);

            } finally {
                // Runs on success, on failure and on the early return alike, so the shared
                // connection is switched back to auto-commit on every exit from the try.
                Config.db.autoCommitTrue();
            }

            // Reached after both success and failure, so the dialog closes either way; only the
            // no-person return above skips it.
            dispose();

        }
    }

    /**
     * Drops the references to the two lists, the chosen person and the picker. Save calls this
     * after the commit, so any later read of relationTo, relationList or individual would see
     * null.
     */
    public void destroy() {
        relationTo = null;
        individual = null;
        dialog = null;
        relationList = null;

    }


    /**
     * Gives every component inside the panel a right-click edit menu without adding a listener to
     * each child. A listener registered on the toolkit sees every mouse event in the application
     * and keeps only those whose source lies within the panel.
     */
    private void addGlobalJPanelListen(final JPanel panel) {

        // create a mouse listener to listen for mouse click over the panel
        panel.addMouseListener(new MouseAdapter() {
        });

        // add the mouse listener to all children components of the panel
        getToolkit().addAWTEventListener(new AWTEventListener() {
            // Receives pressed, released, clicked, entered and exited events, as selected by
            // MOUSE_EVENT_MASK; getEditPopup narrows them further.
            public void eventDispatched(AWTEvent e) {
                if (e instanceof MouseEvent) {
                    MouseEvent me = (MouseEvent) e;
                    // isDescendingFrom also returns true for the panel itself, so events on the
                    // panel background qualify as well.
                    if (SwingUtilities.isDescendingFrom(me.getComponent(), panel)) {
                        getEditPopup(me, me.getComponent());
                    }
                }
            }
        }, AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Opens a new EditPopupMenu at the pointer position, relative to the component that received
     * the event. Focus moves to that component first, so it is the focus owner when the menu
     * opens.
     */
    private void getEditPopup(MouseEvent evt, Component component) {

        // Only single clicks with the right button (BUTTON3) that the platform does not flag as a
        // popup trigger pass. A double click has a click count of 2 and is ignored, as are the
        // left and middle buttons.
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {

            if (!evt.isPopupTrigger()) {

                component.requestFocusInWindow();

                EditPopupMenu popup = new EditPopupMenu();
                popup.show(component, evt.getX(), evt.getY());
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel birthDateLabel;
    /**
     * Source of the birth fact's date string through getDateValue; read only on the new-person
     * path.
     */
    private uk.co.milerix.views.DatePickerPanel birthDatePicker;
    private javax.swing.JLabel birthPlaceLabel;
    private javax.swing.JTextField birthPlaceTextField;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel centrePanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel dateLabel;
    /**
     * Date of the relationship fact; read on Save only when the relationship type is above 1.
     */
    private uk.co.milerix.views.DatePickerPanel datePicker;
    private javax.swing.JLabel deathDateLabel;
    /**
     * Source of the death fact's date string through getDateValue; read only on the new-person
     * path.
     */
    private uk.co.milerix.views.DatePickerPanel deathDatePicker;
    private javax.swing.JLabel deathPlaceLabel;
    private javax.swing.JTextField deathPlaceTextField;
    private javax.swing.JLabel emailLabel;
    private javax.swing.JTextField emailTextField;
    private javax.swing.JRadioButton existingRadioButton;
    private javax.swing.JRadioButton femaleRadioButton;
    private javax.swing.JLabel firstNameLabel;
    private javax.swing.JTextField firstNameTextField;
    private javax.swing.ButtonGroup genderButtonGroup;
    private javax.swing.JButton infoButton;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JRadioButton maleRadioButton;
    private javax.swing.ButtonGroup newExistingbuttonGroup;
    /**
     * Its selection decides which branch Save takes and, after the commit, whether the list is
     * reloaded or the chosen person is navigated to.
     */
    private javax.swing.JRadioButton newRadioButton;
    private javax.swing.JLabel nicknameLabel;
    private javax.swing.JTextField nicknameTextField;
    private javax.swing.JLabel placeLabel;
    private javax.swing.JTextField placeTextField;
    /**
     * Holds the label strings from setRelations; its selected index picks the relationList entry
     * whose code drives both the field lock and the saved relationship type.
     */
    private javax.swing.JComboBox relationshipComboBox;
    private javax.swing.JLabel relationshipLabel;
    private javax.swing.JSeparator relationshipSeparator;
    /**
     * Holds the family labels from setRelationTo; its selected index picks the family id that Save
     * uses.
     */
    private javax.swing.JComboBox relationshipToComboBox;
    private javax.swing.JLabel relationshipToLabel;
    private javax.swing.JButton saveButton;
    private javax.swing.JLabel searchLabel;
    /**
     * Read-only display of the chosen existing person's name, filled by setSelectedIndividual.
     */
    private javax.swing.JTextField searchTextField;
    private javax.swing.JButton selectButton;
    private javax.swing.JLabel sexLabel;
    private javax.swing.JLabel spouseLabel;
    private javax.swing.JLabel surnameLabel;
    private javax.swing.JTextField surnameTextField;
    private javax.swing.JRadioButton unknownRadioButton;
    // End of variables declaration//GEN-END:variables

}
