/*
 * Implements a modal dialog that links a child to a parent, either by creating a new individual or
 * by picking one that already exists, and stores the link. Callers prepare it through its setters:
 * pedigree choices, the parent id, the parent's family list, and optionally a preselected family
 * and surname. The New and Existing radio buttons swap which rows are visible, and Select opens a
 * second dialog that hands back an individual. Save writes the individual, any birth and death
 * facts, an optional new family and the child record in one transaction, then refreshes the people
 * view. The dialog also registers a toolkit-wide mouse listener that shows an edit popup for right
 * clicks inside its centre panel.
 */
package uk.co.milerix.views.dialogs;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.ProblemController;
import uk.co.milerix.database.daos.ChildDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.DatePickerPanel;
import uk.co.milerix.views.popupmenus.EditPopupMenu;

/**
 * Acts as its own action listener for the New, Existing, Select, Cancel and Save controls and
 * routes them all through actionPerformed by their action command; the help button uses a separate
 * anonymous listener.
 */
public class AddChildDialog extends JDialog implements ActionListener {
	/**
	 * Pairs from setFamilyTo, where element 0 is a family id as a decimal string and element 1 is
	 * the text shown in familyComboBox; list order matches combo box order, so a combo index also
	 * indexes this list.
	 */
	private List<String[]> familyTo;
	/**
	 * Id stored as spouse1 of the family that Save creates when the first family entry is chosen;
	 * it stays 0 if setParentId is never called.
	 */
	private int parentId;
	/**
	 * Holds the individual-selection dialog opened by Select; destroy clears it.
	 */
	private SelectIndividualDialog dialog;
	/**
	 * The existing individual chosen through setSelectedIndividual; Save reads it only when the
	 * Existing radio button is selected and refuses to continue while it is null.
	 */
	private Individual individual;
    private JLabel birthDateLabel;
    private DatePickerPanel birthDatePicker;
    private JLabel birthPlaceLabel;
    private JTextField birthPlaceTextField;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JLabel childLabel;
    private JPanel contentPanel;
    private JLabel deathDateLabel;
    private DatePickerPanel deathDatePicker;
    private JLabel deathPlaceLabel;
    private JTextField deathPlaceTextField;
    private JLabel emailLabel;
    private JTextField emailTextField;
    private JRadioButton existingRadioButton;
    private JComboBox familyComboBox;
    private JLabel familyLabel;
    private JRadioButton femaleRadioButton;
    private JLabel firstNameLabel;
    private JTextField firstNameTextField;
    private ButtonGroup genderButtonGroup;
    private JButton infoButton;
    private JSeparator jSeparator1;
    private JRadioButton maleRadioButton;
    private ButtonGroup newExistingbuttonGroup;
    private JRadioButton newRadioButton;
    private JLabel nicknameLabel;
    private JTextField nicknameTextField;
    private JComboBox pedigreeComboBox;
    private JLabel pedigreeLabel;
    private JSeparator pedigreeSeparator;
    private JButton saveButton;
    private JLabel searchLabel;
    private JTextField searchTextField;
    private JButton selectButton;
    private JLabel sexLabel;
    private JLabel surnameLabel;
    private JTextField surnameTextField;
    private JRadioButton unknownRadioButton;

    /**
     * Builds all components first, because the panel listener, the undo wiring and the listener
     * registration below all dereference fields that initComponents creates. The New and Existing
     * rows both start visible; only a click or a call to setSearchVisible or
     * setIndividualInfoVisible hides one of them.
     */
    public AddChildDialog(Frame parent, boolean modal) {
    	super(parent, modal);
        initComponents();
        addGlobalJPanelListen(centrePanel);
        applyUndoAction();

        // On macOS the centre panel turns transparent, the info button takes the native help
        // style, and the button bar is rebuilt with Cancel placed before Save.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
            macButtonLayout();
        }
        // These components have no action command set here, so each reports its text from the
        // resource map, and that text must match the strings tested in actionPerformed.
        existingRadioButton.addActionListener(this);
        newRadioButton.addActionListener(this);
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        selectButton.addActionListener(this);
        saveButton.requestFocus();
        // Makes Enter inside the dialog fire Save, which runs the same path as a click on it.
        this.getRootPane().setDefaultButton(saveButton);
    }
    
    /**
     * Replaces the button bar layout from initComponents. Info stays at the left, held at 46
     * pixels wide. A gap that starts at 243 and may grow pushes Cancel (73) and Save (65) to the
     * right edge. The default layout instead puts Save before Cancel after a gap of 251.
     */
    @SuppressWarnings("LocalVariableHidesMemberVariable")
    private void macButtonLayout() {

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
                buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 243, Short.MAX_VALUE)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()
                )
        );
        // All three buttons share one baseline row. A top gap that can grow to any height keeps
        // the row at the bottom of the panel.
        buttonsPanelLayout.setVerticalGroup(
                buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(infoButton)
                                .addComponent(cancelButton)
                                .addComponent(saveButton)
                        )
                        .addContainerGap()
                )
        );
    }
    
    /**
     * Gives undo support to every text component that is a direct child of contentPanel, including
     * the read-only search field. Text components nested inside other containers, such as anything
     * inside the date pickers, are not reached by this loop.
     */
    private void applyUndoAction() {
        Component[] comps = contentPanel.getComponents();
        for (Component comp : comps) {
            if (comp instanceof JTextComponent) {
                TextUndoManager.applyTo((JTextComponent) comp);
            }
        }
    }

    /**
     * Shows or hides the whole search row together, that is its label, the read-only field and the
     * Select button, so that the row never appears half visible.
     */
    public void setSearchVisible(boolean enable) {
    	searchTextField.setVisible(enable);
    	selectButton.setVisible(enable);
    	searchLabel.setVisible(enable);
    }
    
    /**
     * Toggles each label and input of the new-individual form as a set. The values already entered
     * are kept while hidden and are still read by Save whenever New is selected.
     */
    public void setIndividualInfoVisible(boolean enable) {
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
	 * Appends each given string to the pedigree box and selects the first one. Repeated calls add
	 * to the existing items rather than replacing them. An empty array makes the selection call
	 * throw, because index 0 does not exist in an empty JComboBox.
	 */
	public void setPedigrees(String[] pedigrees) {
		for (int i = 0; i < pedigrees.length; i ++) {
			pedigreeComboBox.addItem(pedigrees[i]);
		}
		pedigreeComboBox.setSelectedIndex(0);
	}
	
	/**
	 * Must be set before Save if the first family entry may be chosen, since that path creates a
	 * family with this id as spouse1.
	 */
	public void setParentId(int id) {
		parentId = id;
	}
	
	/**
	 * Fills the family box from the pairs and keeps the list for Save and setFamily, which is why
	 * this must run before either of them. With more than one entry the second is selected, so a
	 * parent with an existing family defaults to it over the first entry; for example, three pairs
	 * select index 1. An empty list makes setSelectedIndex(0) throw.
	 */
	public void setFamilyTo(List<String[]> list) {
		familyTo = list;
		for (String[] pair : list) {
			familyComboBox.addItem(pair[1]);
		}
		
		if (list.size() > 1) {
			familyComboBox.setSelectedIndex(1);
		} else {
			familyComboBox.setSelectedIndex(0);
		}
		
	}
	
	/**
	 * Selects the entry whose first element parses to familyId, using the entry's position in
	 * familyTo as the combo index. If no id matches, the current selection stays as it is. Calling
	 * this before setFamilyTo fails, because familyTo is still null.
	 */
	public void setFamily(int familyId) {
		int index = 0;
		for (String[] pair : familyTo) {
			// Every id is parsed before the comparison, so an entry whose first element is not a
			// decimal integer throws NumberFormatException when the loop reaches it.
			if (Integer.parseInt(pair[0]) == familyId) {
				familyComboBox.setSelectedIndex(index);
				break;
			}
			index ++;
		}
	}
	
    /**
     * Stores the individual Save will link when Existing is selected and shows its name in the
     * read-only search field; a null argument throws when the name is read.
     */
    public void setSelectedIndividual(Individual individual) {
		this.individual = individual;
		searchTextField.setText(individual.getNewName());
	}
    
	/**
	 * Pre-fills only the new-individual surname field; the user can still edit it before saving.
	 */
	public void setChildSurname(String surname) {
		surnameTextField.setText(surname);
	}
    
    /**
     * Creates every component and places them on a GridBagLayout. Rows run from top to bottom:
     * child type, separator (1), family (2), search (3), first name to nickname (4 to 7), sex (8),
     * birth date and place (9, 10), death date and place (11, 12), separator (13), pedigree (14).
     * Visible text and colours come from this class's resource map.
     */
    @SuppressWarnings({"LocalVariableHidesMemberVariable", "unchecked"})
    private void initComponents() {
        genderButtonGroup = new ButtonGroup();
        newExistingbuttonGroup = new ButtonGroup();
        centrePanel = new JPanel();
        contentPanel = new JPanel();
        firstNameLabel = new JLabel();
        firstNameTextField = new JTextField();
        surnameLabel = new JLabel();
        surnameTextField = new JTextField();
        emailLabel = new JLabel();
        emailTextField = new JTextField();
        nicknameLabel = new JLabel();
        nicknameTextField = new JTextField();
        sexLabel = new JLabel();
        birthDateLabel = new JLabel();
        birthPlaceLabel = new JLabel();
        birthPlaceTextField = new JTextField();
        deathDateLabel = new JLabel();
        deathPlaceLabel = new JLabel();
        deathPlaceTextField = new JTextField();
        pedigreeSeparator = new JSeparator();
        pedigreeLabel = new JLabel();
        pedigreeComboBox = new JComboBox<String>();
        familyLabel = new JLabel();
        familyComboBox = new JComboBox<String>();
        maleRadioButton = new JRadioButton();
        femaleRadioButton = new JRadioButton();
        unknownRadioButton = new JRadioButton();
        childLabel = new JLabel();
        newRadioButton = new JRadioButton();
        existingRadioButton = new JRadioButton();
        jSeparator1 = new JSeparator();
        searchLabel = new JLabel();
        searchTextField = new JTextField();
        selectButton = new JButton();
        birthDatePicker = new DatePickerPanel();
        deathDatePicker = new DatePickerPanel();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        infoButton = new JButton();

        // Closing the window disposes the dialog without going through the Cancel branch or
        // destroy.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        setResizable(false);
        // Looks up resources registered for AddChildDialog in the application framework context;
        // each key has the form componentName.property.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(AddChildDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        contentPanel.setBackground(resourceMap.getColor("contentPanel.background")); // NOI18N
        contentPanel.setName("contentPanel"); // NOI18N
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new GridBagLayout());

        firstNameLabel.setLabelFor(firstNameTextField);
        firstNameLabel.setText(resourceMap.getString("firstNameLabel.text")); // NOI18N
        firstNameLabel.setName("firstNameLabel"); // NOI18N
        // Labels sit in column 0 with a 30 pixel left inset. Most inputs span columns 1 to 3 with
        // a 30 pixel right inset, which keeps both edges of the form aligned.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        contentPanel.add(firstNameLabel, gridBagConstraints);

        firstNameTextField.setName("firstNameTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        contentPanel.add(firstNameTextField, gridBagConstraints);

        surnameLabel.setLabelFor(surnameTextField);
        surnameLabel.setText(resourceMap.getString("surnameLabel.text")); // NOI18N
        surnameLabel.setName("surnameLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        contentPanel.add(surnameLabel, gridBagConstraints);

        surnameTextField.setName("surnameTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        contentPanel.add(surnameTextField, gridBagConstraints);

        emailLabel.setLabelFor(emailTextField);
        emailLabel.setText(resourceMap.getString("emailLabel.text")); // NOI18N
        emailLabel.setName("emailLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        contentPanel.add(emailLabel, gridBagConstraints);

        emailTextField.setText(resourceMap.getString("emailTextField.text")); // NOI18N
        emailTextField.setName("emailTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        contentPanel.add(emailTextField, gridBagConstraints);

        nicknameLabel.setLabelFor(nicknameTextField);
        nicknameLabel.setText(resourceMap.getString("nicknameLabel.text")); // NOI18N
        nicknameLabel.setName("nicknameLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        contentPanel.add(nicknameLabel, gridBagConstraints);

        nicknameTextField.setText(resourceMap.getString("nicknameTextField.text")); // NOI18N
        nicknameTextField.setName("nicknameTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        contentPanel.add(nicknameTextField, gridBagConstraints);

        sexLabel.setText(resourceMap.getString("sexLabel.text")); // NOI18N
        sexLabel.setName("sexLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        contentPanel.add(sexLabel, gridBagConstraints);

        birthDateLabel.setText(resourceMap.getString("birthDateLabel.text")); // NOI18N
        birthDateLabel.setName("birthDateLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        contentPanel.add(birthDateLabel, gridBagConstraints);

        birthPlaceLabel.setLabelFor(birthPlaceTextField);
        birthPlaceLabel.setText(resourceMap.getString("birthPlaceLabel.text")); // NOI18N
        birthPlaceLabel.setName("birthPlaceLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        contentPanel.add(birthPlaceLabel, gridBagConstraints);

        birthPlaceTextField.setText(resourceMap.getString("birthPlaceTextField.text")); // NOI18N
        birthPlaceTextField.setName("birthPlaceTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        contentPanel.add(birthPlaceTextField, gridBagConstraints);

        deathDateLabel.setText(resourceMap.getString("deathDateLabel.text")); // NOI18N
        deathDateLabel.setName("deathDateLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        contentPanel.add(deathDateLabel, gridBagConstraints);

        deathPlaceLabel.setLabelFor(deathPlaceTextField);
        deathPlaceLabel.setText(resourceMap.getString("deathPlaceLabel.text")); // NOI18N
        deathPlaceLabel.setName("deathPlaceLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        contentPanel.add(deathPlaceLabel, gridBagConstraints);

        deathPlaceTextField.setText(resourceMap.getString("deathPlaceTextField.text")); // NOI18N
        deathPlaceTextField.setName("deathPlaceTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        contentPanel.add(deathPlaceTextField, gridBagConstraints);

        pedigreeSeparator.setName("pedigreeSeparator"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 30, 5, 30);
        contentPanel.add(pedigreeSeparator, gridBagConstraints);

        pedigreeLabel.setText(resourceMap.getString("pedigreeLabel.text")); // NOI18N
        pedigreeLabel.setName("pedigreeLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 30, 30, 0);
        contentPanel.add(pedigreeLabel, gridBagConstraints);

        // The pedigree and family boxes are left out of keyboard focus traversal; they can still
        // be changed with the mouse.
        pedigreeComboBox.setFocusable(false);
        pedigreeComboBox.setName("pedigreeComboBox"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 30, 30);
        contentPanel.add(pedigreeComboBox, gridBagConstraints);

        familyLabel.setLabelFor(familyComboBox);
        familyLabel.setText(resourceMap.getString("familyLabel.text")); // NOI18N
        familyLabel.setName("familyLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        contentPanel.add(familyLabel, gridBagConstraints);

        familyComboBox.setFocusable(false);
        familyComboBox.setName("familyComboBox"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        contentPanel.add(familyComboBox, gridBagConstraints);

        // Male starts selected. Because the three sex buttons share one group, exactly one is
        // always selected, and Save maps them to M, F or U.
        genderButtonGroup.add(maleRadioButton);
        maleRadioButton.setSelected(true);
        maleRadioButton.setText(resourceMap.getString("maleRadioButton.text")); // NOI18N
        maleRadioButton.setName("maleRadioButton"); // NOI18N
        maleRadioButton.setOpaque(false);
        maleRadioButton.setPreferredSize(new Dimension(80, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        contentPanel.add(maleRadioButton, gridBagConstraints);

        genderButtonGroup.add(femaleRadioButton);
        femaleRadioButton.setText(resourceMap.getString("femaleRadioButton.text")); // NOI18N
        femaleRadioButton.setName("femaleRadioButton"); // NOI18N
        femaleRadioButton.setOpaque(false);
        femaleRadioButton.setPreferredSize(new Dimension(80, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        contentPanel.add(femaleRadioButton, gridBagConstraints);

        genderButtonGroup.add(unknownRadioButton);
        unknownRadioButton.setText(resourceMap.getString("unknownRadioButton.text")); // NOI18N
        unknownRadioButton.setName("unknownRadioButton"); // NOI18N
        unknownRadioButton.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 20);
        contentPanel.add(unknownRadioButton, gridBagConstraints);

        childLabel.setText(resourceMap.getString("childLabel.text")); // NOI18N
        childLabel.setName("childLabel"); // NOI18N
        childLabel.setPreferredSize(new Dimension(170, 14));
        gridBagConstraints = new GridBagConstraints();
        // No gridx or gridy is set for the child label and the New and Existing buttons, so they
        // use GridBagLayout's relative placement. Their 30 pixel top inset spaces this first row
        // from the top of the panel.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(30, 30, 5, 0);
        contentPanel.add(childLabel, gridBagConstraints);

        newExistingbuttonGroup.add(newRadioButton);
        // New starts selected, which makes Save take the new-individual path unless the user
        // switches to Existing.
        newRadioButton.setSelected(true);
        newRadioButton.setText(resourceMap.getString("newRadioButton.text")); // NOI18N
        newRadioButton.setName("newRadioButton"); // NOI18N
        newRadioButton.setOpaque(false);
        newRadioButton.setPreferredSize(new Dimension(80, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(30, 0, 5, 0);
        contentPanel.add(newRadioButton, gridBagConstraints);

        newExistingbuttonGroup.add(existingRadioButton);
        existingRadioButton.setText(resourceMap.getString("existingRadioButton.text")); // NOI18N
        existingRadioButton.setName("existingRadioButton"); // NOI18N
        existingRadioButton.setOpaque(false);
        existingRadioButton.setPreferredSize(new Dimension(84, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(30, 0, 5, 0);
        contentPanel.add(existingRadioButton, gridBagConstraints);

        jSeparator1.setName("jSeparator1"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 30, 5, 30);
        contentPanel.add(jSeparator1, gridBagConstraints);

        searchLabel.setText(resourceMap.getString("searchLabel.text")); // NOI18N
        searchLabel.setName("searchLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 30, 0, 0);
        contentPanel.add(searchLabel, gridBagConstraints);

        // The search field only displays the name chosen through Select, so it is not editable.
        searchTextField.setEditable(false);
        searchTextField.setName("searchTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        // This field spans two columns, not three, which leaves column 3 of row 3 for the Select
        // button.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        contentPanel.add(searchTextField, gridBagConstraints);

        selectButton.setText(resourceMap.getString("selectButton.text")); // NOI18N
        selectButton.setName("selectButton"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 30);
        contentPanel.add(selectButton, gridBagConstraints);

        birthDatePicker.setName("birthDatePicker"); // NOI18N
        birthDatePicker.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        contentPanel.add(birthDatePicker, gridBagConstraints);

        deathDatePicker.setName("deathDatePicker"); // NOI18N
        deathDatePicker.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 5, 30);
        contentPanel.add(deathDatePicker, gridBagConstraints);

        // contentPanel sits inside centrePanel, and centrePanel fills the centre of the dialog.
        // The panel listener and the undo wiring depend on this nesting.
        centrePanel.add(contentPanel);

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        // Draws a one pixel line along the top edge only, separating the button bar from the form.
        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        // The default order is Info on the left and Save then Cancel on the right; macButtonLayout
        // later replaces this on macOS.
        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 251, Short.MAX_VALUE)
                .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(cancelButton)
                    .addComponent(saveButton))
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        // Sizes the dialog to its preferred layout once, because resizing is disabled above.
        pack();
    }

    /**
     * Opens the help content under the key addChild.
     */
    private void infoButtonActionPerformed(ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        controller.goTo("addChild");
    }

	/**
	 * Dispatches on the action command text, so a resource text that matches none of these strings
	 * makes the click do nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Switching between New and Existing shows one input set and hides the other; no entered
		// data is cleared.
		if ("New".equals(command)) {
			setSearchVisible(false);
			setIndividualInfoVisible(true);
			
		} else if ("Existing".equals(command)) {
			setSearchVisible(true);
			setIndividualInfoVisible(false);
			
		} else if ("Select".equals(command)) {
			// Fetches the individuals of the current tree from the AppController registered in
			// Config. An empty list stops here with a message, and no selection dialog is created.
			List<Individual> list = ((AppController) Config.controllers.get("AppController")).getIndividuals();
			if (list.size() < 1) {
				JOptionPane.showMessageDialog(null, "Sorry, there is no individual in this tree.",
						"Try again", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			JFrame mainFrame = Config.app.getMainFrame();
			// Creates the selection dialog as modal and centres it on the main frame. It receives
			// the list, a type code and a reference back to this dialog before it is shown.
			dialog = new SelectIndividualDialog(mainFrame, true);
			dialog.setTitle("Select An Individual");
			dialog.setLocationRelativeTo(mainFrame);
			dialog.fillTable(list);
			dialog.setType(5);
			dialog.setParent(this);
		    Main.getApplication().show(dialog);	
			
		} else if ("Cancel".equals(command)) {
            this.dispose();
		} else if ("Save".equals(command)) {
			// Save turns off auto-commit so that the individual, its facts, any new family and the
			// child row are committed together, or rolled back together if anything throws.
			try {
	            Config.db.getConnection().setAutoCommit(false);
				PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
				int id = 0;
				int familyId = 0;
				if (newRadioButton.isSelected()) {
					// This local variable hides the field of the same name, so the new-individual
					// path never touches the individual chosen through Select.
					Individual individual = new Individual();
					individual.setGivenName(firstNameTextField.getText().trim());
					individual.setSurname(surnameTextField.getText().trim());
					individual.setEmail(emailTextField.getText().trim());
					individual.setNickname(nicknameTextField.getText().trim());
					// Male gives M, female gives F, and anything else gives U.
					individual.setSex(maleRadioButton.isSelected() ? "M" : (femaleRadioButton.isSelected() ? "F" : "U"));
					// The id returned for the new individual becomes the owner of both facts and
					// the child id in the link. For example, id 42 gives facts with indiId 42 and
					// a child row of (familyId, 42, pedigree).
					id = IndividualDao.getInstance().saveRecord(individual, true);
					
					Fact birth = new Fact();
					birth.setStringDate(birthDatePicker.getDateValue());
					birth.setPlace(birthPlaceTextField.getText().trim());
					birth.setIndiId(id);
					birth.setFactTypeId(7);
					// A fact is stored when either its date or its place is non-empty; it is
					// skipped only when both are empty. The place is already trimmed, so a place
					// made only of spaces counts as empty.
					if (!(birth.getStringDate().isEmpty() && birth.getPlace().isEmpty())) { 
						peopleController.addFact(birth);
					}
					
					Fact death = new Fact();
					death.setStringDate(deathDatePicker.getDateValue());
					death.setPlace(deathPlaceTextField.getText().trim());
					death.setIndiId(id);
					death.setFactTypeId(15);
					if (!(death.getStringDate().isEmpty() && death.getPlace().isEmpty())) {
						peopleController.addFact(death);
					}
				} else {
					// Returning here still runs the finally block, which restores auto-commit. It
					// skips the dispose at the end, so the dialog stays open for the user to pick
					// someone.
					if (individual == null) {
						JOptionPane.showMessageDialog(null, "Sorry, please select an individual.",
								"Try again", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					id = individual.getId();
				}
				
				// Index 0 always creates a new family with the parent as spouse1. Any other index
				// reuses the id stored at the same position in familyTo. For example, index 2
				// links to familyTo.get(2)[0].
				int familyIndex = familyComboBox.getSelectedIndex();
				String pedigree = (String) pedigreeComboBox.getSelectedItem();
				FamilyDao familyDao = FamilyDao.getInstance();
				if (familyIndex == 0) {
					Family family = new Family();
					family.setSpouse1(parentId);
					familyId = familyDao.saveRecord(family, true);
					
				} else {
					familyId = Integer.parseInt(familyTo.get(familyIndex)[0]);
				}
				// The link row combines the chosen family id, the child's individual id, and the
				// selected pedigree string.
				Child child = new Child(familyId, id, pedigree);
				ChildDao childDao = ChildDao.getInstance();
				childDao.saveRecord(child, true);
	            // This is the only commit. Everything after it runs on already committed data, so
	            // an exception from the problem update or the view refresh leads to a rollback
	            // that has nothing left to undo.
	            Config.db.commit();
					
				// The fields are cleared only after familyTo and individual have been read for
				// this save.
				this.destroy();
	            
	            //update problem report
	            ProblemController.getInstance().updateByIndiId(id);
				
				// A newly created individual is added to the people list and the view is reloaded.
				// An existing individual is already listed, so the view navigates to it instead.
				if (newRadioButton.isSelected()) {
					peopleController.addToIndividualList(id);
					peopleController.reloadView();
				} else {
					peopleController.goToIndividual(id);
				}
				
			} catch (Exception ex) {
                // Rolls back every write made since auto-commit was turned off. An SQLException
                // from the rollback itself is ignored, so the original exception is still the one
                // reported.
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException e1) {
                }
                NetworkUtils.reportError(ex, false);
			} finally {
	            // Restores auto-commit on success, on failure, and on the early return for a
	            // missing individual.
	            Config.db.autoCommitTrue();
			}
			
			// Reached after both a successful save and a reported failure, so the dialog closes
			// either way.
			this.dispose();
		}
	}

	/**
	 * Drops the references to the chosen individual, the selection dialog and the family list. Any
	 * later call to setFamily or another Save needs setFamilyTo again.
	 */
	public void destroy() {
		individual = null;
		dialog = null;
		familyTo = null;
	}
	
	/**
	 * Registers the listener with the toolkit rather than with the panel, so it receives mouse
	 * events from every component, including the text fields that consume their own clicks. It
	 * then keeps only the events whose source lies inside the given panel.
	 */
	private void addGlobalJPanelListen(final JPanel panel) {

        panel.addMouseListener(new MouseAdapter() {
        });

        // Show the edit popup for right clicks anywhere inside the panel
        getToolkit().addAWTEventListener(new AWTEventListener() {

            @Override
            public void eventDispatched(AWTEvent e) {
                // The mask also delivers press, release and click events, and each one that passes
                // the filter here reaches getEditPopup.
                if (e instanceof MouseEvent) {
                    MouseEvent me = (MouseEvent) e;
                    if (SwingUtilities.isDescendingFrom(me.getComponent(), panel)) {
                        getEditPopup(me, me.getComponent());
                    }
                }
            }
        }, AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Shows a fresh edit popup at the pointer position only for a single right-button event that
     * the platform does not mark as a popup trigger.
     */
    private void getEditPopup(MouseEvent evt, Component com) {

        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3
                && !evt.isPopupTrigger()) {
            // Moves focus to the clicked component first, so that it is the focus owner while the
            // popup menu is shown.
            com.requestFocusInWindow();
            EditPopupMenu popup = new EditPopupMenu();
            popup.show(com, evt.getX(), evt.getY());
        }
    }
}
