/*
 * Runs a people search dialog: the user enters name fragments and can narrow the search by fact
 * type, a fact date and text in a fact's place, cause or details. The constructor builds the Swing
 * form, fills the day, month and fact-type boxes, and routes most button and radio actions to
 * actionPerformed, which dispatches on the action command. A search builds one of several SQL
 * queries on the shared Config.connection and binds the form values as parameters. It then loads
 * each matching individual through IndividualDao, wraps it in SearchResult rows and hands them to
 * the results table. Choosing a row and confirming asks the PeopleController to open that
 * individual and closes the dialog.
 */
package uk.co.milerix.views.dialogs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.database.daos.FactTypeDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.ListItem;
import uk.co.milerix.entities.SearchResult;
import uk.co.milerix.utils.DateHandler;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.tables.SearchPeopleTablePanel;

/**
 * Listens to its own buttons and radio buttons through actionPerformed; the help button has its
 * own anonymous listener set up in initComponents.
 */
public class SearchDialog extends JDialog implements ActionListener {

    /**
     * Shared by all instances; SQL failures are logged here at SEVERE before being passed to
     * NetworkUtils.reportError.
     */
    private static final Logger logger = Logger.getLogger(SearchDialog.class.getName());

    /** Creates new form SearchDialog */
    public SearchDialog(java.awt.Frame parent, boolean modal) {
        // initComponents must run before anything else here, because every component field is null
        // until it creates them.
        super(parent, modal);
        
        initComponents();
        // Runs after initComponents so the panels already hold their text fields; undo support is
        // attached once per field.
        applyUndoAction();
        // On macOS the centre panel becomes transparent, the info button takes the native help
        // style, and the button bar is rebuilt in another order.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
            macButtonLayout();
        }
        // The info button is absent here because it already has a listener; adding this would send
        // its command to actionPerformed too.
        clearButton.addActionListener(this);
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        // Save stays disabled until a search returns at least one row, so confirming cannot be
        // tried on an empty table.
        saveButton.setEnabled(false);
        searchButton.addActionListener(this);
        selectRadioButton.addActionListener(this);
        customRadioButton.addActionListener(this);
        // Both boxes are filled once here; the setters append, so calling them again would add
        // duplicate entries.
        setDays(Utils.getDays());
        setMonths(Utils.getMonths());
        // If loading fact types fails the error is logged and reported with the flag true,
        // setFactTypes is skipped, and the fact-type box stays empty.
        FactTypeDao factTypeDao = FactTypeDao.getInstance();
        try {
            List<FactType> factTypes = factTypeDao.getFactTypeRecords();
            setFactTypes(factTypes);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
        // Search is also made the root pane's default button, so pressing Enter in any field runs
        // a search.
        searchButton.requestFocus();
        getRootPane().setDefaultButton(searchButton);
    }

    /**
     * Builds the same button bar as initComponents with the same widths (41, 65, 73, 73, 55) and
     * the same stretchable 402-pixel gap after Clear. The only change is the right-hand order,
     * which becomes Cancel, Search, Save instead of Search, Save, Cancel. It replaces the layout
     * manager set in initComponents, so it must run after that method.
     */
    private void macButtonLayout() {
        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
                buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 402, Short.MAX_VALUE)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
                );
        // All five buttons share one baseline row, pushed to the bottom by the flexible top gap.
        buttonsPanelLayout.setVerticalGroup(
                buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(infoButton)
                .addComponent(cancelButton)
                .addComponent(saveButton)
                .addComponent(searchButton)
                .addComponent(clearButton))
                .addContainerGap())
                );
    }

    /**
     * Only direct children of the two panels are scanned, so the name fields, contains, year and
     * custom-date fields gain undo. The combo boxes are skipped because they are not
     * JTextComponent instances.
     */
    private void applyUndoAction() {

        Component[] comps = namePanel.getComponents();
        for (Component comp : comps) {
            if (comp instanceof JTextComponent) {
                TextUndoManager.applyTo((JTextComponent) comp);
            }
        }
        
        comps = factPanel.getComponents();
        for (Component comp : comps) {
            if (comp instanceof JTextComponent) {
                TextUndoManager.applyTo((JTextComponent) comp);
            }
        }

    }

    /**
     * Has an empty body, so the calls made before dispose in the Cancel and OK paths do nothing.
     */
    private void destroy() {

    }

    /**
     * Appends each string in order and then selects the first one. An empty array leaves the box
     * empty, and setSelectedIndex(0) then throws IllegalArgumentException.
     */
    public void setDays(String[] days) {
        for (int i = 0; i < days.length; i++) {
            dayComboBox.addItem(days[i]);
        }

        dayComboBox.setSelectedIndex(0);
    }

    /**
     * Works like setDays. The chosen month text is turned into digits later by
     * Utils.lookupMonthDigit during a search.
     */
    public void setMonths(String[] months) {
        for (int i = 0; i < months.length; i++) {
            monthComboBox.addItem(months[i]);
        }

        monthComboBox.setSelectedIndex(0);
    }

    /**
     * Puts two sentinel entries ahead of the real fact types. Index -1 ("No Fact") means a
     * name-only search, and index 0 ("All Facts") means any fact type. Each FactType then follows
     * with its own id as the index that the search query uses.
     */
    public void setFactTypes(List<FactType> list) {
        factTypeComboBox.addItem(new ListItem(-1, "No Fact"));
        factTypeComboBox.addItem(new ListItem(0, "All Facts"));
        for (FactType factType : list) {
            // The display text is the fact type's getFtype value; the id is what ends up in the
            // SQL as FACT_TYPE_ID.
            factTypeComboBox.addItem(new ListItem(factType.getId(), factType.getFtype()));
        }

        factTypeComboBox.setSelectedIndex(0);
        // SwingX decorates the box after it is filled, making it editable with type-ahead
        // completion over the items now present.
        AutoCompleteDecorator.decorate(factTypeComboBox);
    }

    /**
     * Enables or disables every fact input, then, when enabling, turns off the date input that the
     * radio buttons did not choose. For example, enabled=true with Select chosen leaves day, month
     * and year on and the custom date field off. When disabling, every fact input, including the
     * radio buttons, is switched off.
     */
    private void setFactColumnsEnabled(boolean enabled) {
        dateTextField.setEnabled(enabled);
        customRadioButton.setEnabled(enabled);
        selectRadioButton.setEnabled(enabled);
        monthComboBox.setEnabled(enabled);
        dayComboBox.setEnabled(enabled);
        yearTextField.setEnabled(enabled);
        containsTextField.setEnabled(enabled);
        // Only the enabled case needs this second pass; in the disabled case the setEnabled(false)
        // calls above are already final.
        if (enabled && (customRadioButton.isSelected() == false)) {
            dateTextField.setEnabled(!enabled);
        } else if (enabled && (customRadioButton.isSelected() == true)) {
            monthComboBox.setEnabled(!enabled);
            dayComboBox.setEnabled(!enabled);
            yearTextField.setEnabled(!enabled);
        }
    }

    /**
     * Resets the name, date and contains inputs and empties the table. The fact-type choice and
     * the Select/Custom radio selection are left as they are.
     */
    private void clear() {

        yearTextField.setText("");
        dayComboBox.setSelectedIndex(0);
        monthComboBox.setSelectedIndex(0);
        dateTextField.setText("");
        containsTextField.setText("");
        firstNameTextField.setText("");
        lastNameTextField.setText("");
        // Passing null to the table panel is how this class empties the result list; the OK path
        // uses the same call.
        table.setModelData(null);

    }

    /** This method is called from within the constructor to
     * initialise the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Components are created first and configured afterwards, because the layouts below refer
        // to all of them at once.
        buttonGroup = new javax.swing.ButtonGroup();
        centrePanel = new javax.swing.JPanel();
        namePanel = new javax.swing.JPanel();
        firstNameLabel = new javax.swing.JLabel();
        firstNameTextField = new javax.swing.JTextField();
        lastNameLabel = new javax.swing.JLabel();
        lastNameTextField = new javax.swing.JTextField();
        factPanel = new javax.swing.JPanel();
        factTypeLabel = new javax.swing.JLabel();
        factTypeComboBox = new javax.swing.JComboBox<>();
        containsLabel = new javax.swing.JLabel();
        containsTextField = new javax.swing.JTextField();
        dateLabel = new javax.swing.JLabel();
        yearTextField = new javax.swing.JTextField();
        dayComboBox = new javax.swing.JComboBox<>();
        monthComboBox = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();
        selectRadioButton = new javax.swing.JRadioButton();
        customRadioButton = new javax.swing.JRadioButton();
        dateTextField = new javax.swing.JTextField();
        table = new SearchPeopleTablePanel();
        buttonsPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        infoButton = new javax.swing.JButton();
        searchButton = new javax.swing.JButton();
        clearButton = new javax.swing.JButton();

        // Closing the window disposes it, the same end state as the Cancel and OK paths reach
        // through dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(null);
        setName("Form"); // NOI18N
        setResizable(false);

        // Labels, titles, colours and button texts come from the resource map for this class,
        // looked up by keys that start with each component's name.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(SearchDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        namePanel.setBackground(resourceMap.getColor("namePanel.background")); // NOI18N
        namePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("namePanel.border.title"))); // NOI18N
        namePanel.setName("namePanel"); // NOI18N
        namePanel.setOpaque(false);

        firstNameLabel.setText(resourceMap.getString("firstNameLabel.text")); // NOI18N
        firstNameLabel.setName("firstNameLabel"); // NOI18N

        firstNameTextField.setText(resourceMap.getString("firstNameTextField.text")); // NOI18N
        firstNameTextField.setName("firstNameTextField"); // NOI18N

        lastNameLabel.setText(resourceMap.getString("lastNameLabel.text")); // NOI18N
        lastNameLabel.setName("lastNameLabel"); // NOI18N

        lastNameTextField.setText(resourceMap.getString("lastNameTextField.text")); // NOI18N
        lastNameTextField.setName("lastNameTextField"); // NOI18N

        // The two name rows each pair a label with a field that can grow, the first field with a
        // preferred width of 264 and the second 265.
        GroupLayout namePanelLayout = new GroupLayout(namePanel);
        namePanel.setLayout(namePanelLayout);
        namePanelLayout.setHorizontalGroup(
                namePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, namePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(namePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(namePanelLayout.createSequentialGroup()
                .addComponent(firstNameLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(firstNameTextField, GroupLayout.DEFAULT_SIZE, 264, Short.MAX_VALUE))
                .addGroup(namePanelLayout.createSequentialGroup()
                .addComponent(lastNameLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(lastNameTextField, GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)))
                .addContainerGap())
                );
        // The flexible bottom gap of at least 107 pixels keeps the name panel about as tall as the
        // fact panel beside it.
        namePanelLayout.setVerticalGroup(
                namePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(namePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(namePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(firstNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(firstNameLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(namePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(lastNameLabel)
                .addComponent(lastNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(107, Short.MAX_VALUE))
                );

        factPanel.setBackground(resourceMap.getColor("factPanel.background")); // NOI18N
        factPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("factPanel.border.title"))); // NOI18N
        factPanel.setName("factPanel"); // NOI18N
        factPanel.setOpaque(false);

        factTypeLabel.setText(resourceMap.getString("factTypeLabel.text")); // NOI18N
        factTypeLabel.setName("factTypeLabel"); // NOI18N

        factTypeComboBox.setName("factTypeComboBox"); // NOI18N
        // Each selection change in the fact-type box passes through this listener to
        // factTypeComboBoxItemStateChanged, which enables or disables the fact inputs.
        factTypeComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                factTypeComboBoxItemStateChanged(evt);
            }
        });

        containsLabel.setText(resourceMap.getString("containsLabel.text")); // NOI18N
        containsLabel.setName("containsLabel"); // NOI18N

        containsTextField.setName("containsTextField"); // NOI18N

        dateLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dateLabel.setText(resourceMap.getString("dateLabel.text")); // NOI18N
        dateLabel.setName("dateLabel"); // NOI18N

        yearTextField.setName("yearTextField"); // NOI18N

        dayComboBox.setName("dayComboBox"); // NOI18N

        monthComboBox.setName("monthComboBox"); // NOI18N

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        // The button group makes Select and Custom exclusive. Select starts selected, so day,
        // month and year are the date inputs a search reads by default.
        buttonGroup.add(selectRadioButton);
        selectRadioButton.setSelected(true);
        selectRadioButton.setText(resourceMap.getString("selectRadioButton.text")); // NOI18N
        selectRadioButton.setName("selectRadioButton"); // NOI18N
        selectRadioButton.setOpaque(false);

        buttonGroup.add(customRadioButton);
        customRadioButton.setText(resourceMap.getString("customRadioButton.text")); // NOI18N
        customRadioButton.setName("customRadioButton"); // NOI18N
        customRadioButton.setOpaque(false);

        dateTextField.setName("dateTextField"); // NOI18N

        // Fact rows, top to bottom: fact type; the Select/Custom radios beside the custom date
        // field; day, month and year; then the contains text.
        GroupLayout factPanelLayout = new GroupLayout(factPanel);
        factPanel.setLayout(factPanelLayout);
        factPanelLayout.setHorizontalGroup(
                factPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(factPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(factPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(factPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(factTypeLabel)
                .addComponent(containsLabel)
                .addComponent(dateLabel, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE))
                .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(factPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(containsTextField, GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)
                .addComponent(factTypeComboBox, 0, 266, Short.MAX_VALUE)
                .addGroup(factPanelLayout.createSequentialGroup()
                .addGroup(factPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(selectRadioButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(dayComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(factPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(factPanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(monthComboBox, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE))
                .addGroup(factPanelLayout.createSequentialGroup()
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(customRadioButton)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(factPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(dateTextField, GroupLayout.DEFAULT_SIZE, 138, Short.MAX_VALUE)
                .addComponent(yearTextField, GroupLayout.DEFAULT_SIZE, 138, Short.MAX_VALUE))))
                .addContainerGap())
                );
        factPanelLayout.setVerticalGroup(
                factPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(factPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(factPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(factTypeLabel)
                .addComponent(factTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(factPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(selectRadioButton)
                .addComponent(customRadioButton)
                .addComponent(dateTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(factPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(dateLabel)
                .addComponent(dayComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(yearTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(monthComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(factPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(containsLabel)
                .addComponent(containsTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(55, Short.MAX_VALUE))
                );

        // The results table is a SearchPeopleTablePanel; actionPerformed fills it with
        // setModelData and reads the chosen row through getselectedSearchResult.
        table.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("table.border.lineColor"))); // NOI18N
        table.setName("table"); // NOI18N

        // The name and fact panels sit side by side above the table, which spans the full width
        // with a preferred width of 727 and a height of 235.
        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setHorizontalGroup(
                centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(table, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 727, Short.MAX_VALUE)
                .addGroup(centrePanelLayout.createSequentialGroup()
                .addComponent(namePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(factPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
                );
        centrePanelLayout.setVerticalGroup(
                centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                .addComponent(factPanel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(namePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(table, GroupLayout.DEFAULT_SIZE, 235, Short.MAX_VALUE)
                .addContainerGap())
                );

        getContentPane().add(centrePanel, java.awt.BorderLayout.CENTER);

        // Only the top edge of the button bar gets a one-pixel line, which separates it from the
        // centre panel.
        buttonsPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        // Help opens through its own listener rather than actionPerformed, so its text never needs
        // to match a command there.
        infoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        searchButton.setText(resourceMap.getString("searchButton.text")); // NOI18N
        searchButton.setName("searchButton"); // NOI18N

        clearButton.setText(resourceMap.getString("clearButton.text")); // NOI18N
        clearButton.setName("clearButton"); // NOI18N

        // Default button order: info, clear, a flexible gap, then Search, Save and Cancel.
        // macButtonLayout replaces this on macOS.
        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
                buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 402, Short.MAX_VALUE)
                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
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
                .addComponent(saveButton)
                .addComponent(searchButton)
                .addComponent(clearButton))
                .addContainerGap())
                );

        getContentPane().add(buttonsPanel, java.awt.BorderLayout.SOUTH);

        // pack sizes the dialog from these layouts; since the dialog is not resizable, that size
        // is final.
        pack();
    }//GEN-END:initComponents

    /**
     * Reacts only to SELECTED events, since each change also fires a DESELECTED event for the old
     * item. It compares the item's text, not its index, so only the exact "No Fact" entry turns
     * the fact inputs off. Any other entry turns them on.
     */
    private void factTypeComboBoxItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            ListItem item = (ListItem) evt.getItem();
            setFactColumnsEnabled(!"No Fact".equals(item.getText()));
        }

    }

    /**
     * Opens the help page for the search topic through the shared HelpController.
     */
    private void infoButtonActionPerformed(ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        controller.goTo("search");
    }
    
    /**
     * Dispatches on the action command string. For a button or radio button without an explicit
     * command, that is its text, here taken from the resource map. So the texts must stay
     * "Cancel", "OK", "Clear", "Select", "Custom" and "Search", or the matching branch never runs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();

        if ("Cancel".equals(command)) {
            destroy();
            dispose();
        } else if ("OK".equals(command)) {
            // A null result means no row is selected; the dialog shows an error and stays open.
            SearchResult searchResult = table.getselectedSearchResult();
            if (searchResult == null) {
                JOptionPane.showMessageDialog(null,
                        "Please select an individual.", "Try again",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

            ((PeopleController) Config.controllers.get("PeopleController")).
                    goToIndividual(searchResult.getId());
            table.setModelData(null);
            clear();
            destroy();
            dispose();
        } else if ("Clear".equals(command)) {
            clear();
        } else if ("Select".equals(command)) {
            // Select mode reads the date from the day and month boxes and the year field, so only
            // those stay enabled.
            yearTextField.setEnabled(true);
            dayComboBox.setEnabled(true);
            monthComboBox.setEnabled(true);
            dateTextField.setEnabled(false);
        } else if ("Custom".equals(command)) {
            // Custom mode reads one free-text date, matched against the fact's stored date string
            // as a substring.
            yearTextField.setEnabled(false);
            dayComboBox.setEnabled(false);
            monthComboBox.setEnabled(false);
            dateTextField.setEnabled(true);
        } else if ("Search".equals(command)) {

            // The selected item is always a ListItem here because only ListItem objects are added
            // to this box. Its index is -1 for "No Fact", 0 for "All Facts", or a fact type id.
            ListItem item = (ListItem) factTypeComboBox.getSelectedItem();
            int factTypeId = item.getIndex();
            String firstName = firstNameTextField.getText().trim();
            String lastName = lastNameTextField.getText().trim();
            // Custom means the Custom radio is chosen; the two radios share a group, so one of
            // them is always selected.
            Boolean isCustom = !selectRadioButton.isSelected();
            String contains = containsTextField.getText().trim();
            String dateString = "";
            String date = "";
            String year = "";
            String month = "";
            String day = "";
            String customDate = "";
            // Custom mode uses the free-text date both as the match value and as dateString for
            // the emptiness check below. The day, month and year strings stay empty.
            if (isCustom) {
                customDate = dateTextField.getText().trim();
                dateString = customDate;
            } else {
                day = (String) dayComboBox.getSelectedItem();
                month = Utils.lookupMonthDigit((String) monthComboBox.getSelectedItem());
                year = yearTextField.getText().trim();
                // date joins the raw day, month digits and year and is used only to test whether
                // any date part was given. For example, day "5", month digit "3" and year "1900"
                // give "531900".
                date = day + month + year;

                // Once any part is given, each empty part becomes "%%", which as a LIKE pattern
                // matches any value. For example, year "1900" alone gives day "%%", month "%%" and
                // year "1900". With no part given, all three stay empty and no date clause is
                // added.
                if (!date.isEmpty()) {
                    if (day.isEmpty()) {
                        day = "%%";
                    }
                    if (month.isEmpty()) {
                        month = "%%";
                    }
                    if (year.isEmpty()) {
                        year = "%%";
                    }
                }
                // Single-digit day and month values get a leading zero so they match the
                // two-character SUBSTR slices of STRING_DATE. For example, day "5" becomes "05".
                // This changes only the bind values; date and dateString keep the raw text.
                if (day.length() == 1) {
                    day = "0" + day;
                }
                if (month.length() == 1) {
                    month = "0" + month;
                }
                dateString = date;
            }


            // The search is refused in two cases. The first is both names blank with "No Fact".
            // The second is both names blank with a fact type but no date and no contains text. So
            // a blank-name search is allowed only when some fact filter is present.
            if ((firstName.isEmpty() && lastName.isEmpty() && factTypeId == -1)
                    || (firstName.isEmpty() && lastName.isEmpty() && factTypeId != -1 && dateString.isEmpty() && contains.isEmpty())) {
                JOptionPane.showMessageDialog(null, "Please enter a Last Name.", "Try again", JOptionPane.ERROR_MESSAGE);
                return;
            }


            IndividualDao individualDao = IndividualDao.getInstance();

            List<SearchResult> listEntries = new ArrayList<>();
            PreparedStatement queryStatement = null;
            ResultSet results = null;

            String getResult = "";

            // Name-only search returns each matching individual once, with no fact attached. Each
            // name is wrapped in % so it matches anywhere in the field, and UPPER on both sides
            // makes the match case-insensitive.
            if (factTypeId == -1) {

                getResult = "SELECT ID FROM INDIVIDUAL WHERE UPPER(GIVEN_NAME) LIKE UPPER(?) AND UPPER(SURNAME) LIKE UPPER(?) ";

                try {

                    queryStatement = Config.connection.
                            prepareStatement(getResult);
                    // With a blank first name the pattern is "%%", which matches any given name
                    // that is not NULL.
                    queryStatement.clearParameters();
                    queryStatement.setString(1, "%" + firstName + "%");
                    queryStatement.setString(2, "%" + lastName + "%");

                    results = queryStatement.executeQuery();

                    while (results.next()) {
                        int id = results.getInt("ID");
                        // Each id from the query is reloaded as a full Individual through the DAO,
                        // one extra lookup per row.
                        Individual individual = individualDao.getRecordById(id);
                        // A birth date flagged as recognised (1) is shown formatted; otherwise the
                        // raw stored string is shown. No birth fact gives an empty string.
                        String birth = individual.getBirth() != null ?
                                individual.getBirth().getRecognisedDate().shortValue() == 1 ?
                                individual.getBirth().getFormattedDate() :
                                individual.getBirth().getStringDate() :
                                "";
                        String death = individual.getDeath() != null ?
                                individual.getDeath().getRecognisedDate().shortValue() == 1 ?
                                individual.getDeath().getFormattedDate() :
                                individual.getDeath().getStringDate() :
                                "";

                        // The null fact marks a name-only result.
                        SearchResult searchResult = new SearchResult(id, individual.getNewName(), birth, death, null);
                        listEntries.add(searchResult);
                    }

                    queryStatement.close();
                    results.close();

                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "SQLException", ex);
                    NetworkUtils.reportError(ex, false);
                }

            } else {

                try {
                    // The fact type id is a number from the selected ListItem and is joined into
                    // the SQL text. The name, contains and date values are bound as parameters
                    // instead.
                    String factTypeQuery = "AND B.FACT_TYPE_ID = " + factTypeId + " ";
                    // For "All Facts" (0) the clause accepts any fact type id other than 0 in
                    // place of an exact match.
                    if (factTypeId == 0) {
                        factTypeQuery = "AND B.FACT_TYPE_ID != 0 ";
                    }
                    String factDetailsQuery = "";
                    String factDateQuery = "";



                    // The branches below differ only in which optional clauses are added.
                    // Parameter positions always begin with the two names. Any contains text then
                    // takes positions 3 to 5 for place, cause and details. The date values follow
                    // last, so the order of the setString calls must follow the order of the
                    // clauses.
                    if (!contains.isEmpty()) {
                        // The same contains pattern is tested against PLACE, CAUSE and DETAILS, so
                        // a match in any one of them keeps the fact.
                        factDetailsQuery = "AND (UPPER(B.PLACE) LIKE UPPER(?) OR UPPER(B.CAUSE) LIKE UPPER(?) OR UPPER(B.DETAILS)  LIKE UPPER(?)) ";
                        if (isCustom) {

                            // The custom date is matched as a substring of STRING_DATE for any
                            // fact, whether or not its date is flagged as recognised.
                            factDateQuery += "AND STRING_DATE LIKE ? ";
                            getResult = "SELECT  A.ID AS AID, B.* FROM INDIVIDUAL A INNER JOIN FACT B ON A.ID = B.INDI_ID WHERE UPPER(A.GIVEN_NAME) LIKE UPPER(?) "
                                    + "AND UPPER(A.SURNAME) LIKE UPPER(?) "
                                    + factTypeQuery
                                    + factDetailsQuery
                                    + factDateQuery;

                            queryStatement = Config.connection.prepareStatement(getResult);
                            queryStatement.clearParameters();
                            queryStatement.setString(1, "%" + firstName + "%");
                            queryStatement.setString(2, "%" + lastName + "%");
                            // For example, contains "London" with custom date "1850" binds
                            // %London% at positions 3, 4 and 5 and %1850% at position 6.
                            queryStatement.setString(3, "%" + contains + "%");
                            queryStatement.setString(4, "%" + contains + "%");
                            queryStatement.setString(5, "%" + contains + "%");
                            queryStatement.setString(6, "%" + customDate + "%");
                            results = queryStatement.executeQuery();

                        } else if (!date.isEmpty()) {
                            // A select-mode date only matches facts whose date is flagged as
                            // recognised. Their STRING_DATE is read as YYYYMMDD: characters 1 to 4
                            // are the year, 5 to 6 the month and 7 to 8 the day.
                            factDateQuery += "AND B.RECOGNISED_DATE = 1 AND SUBSTR(B.STRING_DATE,1,4) LIKE ? ";
                            factDateQuery += "AND SUBSTR(B.STRING_DATE,5,2) LIKE ? ";
                            factDateQuery += "AND SUBSTR(B.STRING_DATE,7,2) LIKE ? ";

                            getResult = "SELECT  A.ID AS AID, B.* FROM INDIVIDUAL A INNER JOIN FACT B ON A.ID = B.INDI_ID WHERE UPPER(A.GIVEN_NAME) LIKE UPPER(?) "
                                    + "AND UPPER(A.SURNAME) LIKE UPPER(?) "
                                    + factTypeQuery
                                    + factDetailsQuery
                                    + factDateQuery;

                            queryStatement = Config.connection.prepareStatement(getResult);
                            queryStatement.clearParameters();
                            queryStatement.setString(1, "%" + firstName + "%");
                            queryStatement.setString(2, "%" + lastName + "%");
                            queryStatement.setString(3, "%" + contains + "%");
                            queryStatement.setString(4, "%" + contains + "%");
                            queryStatement.setString(5, "%" + contains + "%");
                            // Year, month and day are bound without added wildcards, so each must
                            // equal its slice unless it was set to "%%". For example, "1900", "03"
                            // and "05" only match a stored date starting "19000305".
                            queryStatement.setString(6, year);
                            queryStatement.setString(7, month);
                            queryStatement.setString(8, day);
                            results = queryStatement.executeQuery();
                        } else {
                            getResult = "SELECT  A.ID AS AID, B.* FROM INDIVIDUAL A INNER JOIN FACT B ON A.ID = B.INDI_ID WHERE UPPER(A.GIVEN_NAME) LIKE UPPER(?) "
                                    + "AND UPPER(A.SURNAME) LIKE UPPER(?) "
                                    + factTypeQuery
                                    + factDetailsQuery
                                    + factDateQuery;

                            queryStatement = Config.connection.prepareStatement(getResult);
                            queryStatement.clearParameters();
                            queryStatement.setString(1, "%" + firstName + "%");
                            queryStatement.setString(2, "%" + lastName + "%");
                            queryStatement.setString(3, "%" + contains + "%");
                            queryStatement.setString(4, "%" + contains + "%");
                            queryStatement.setString(5, "%" + contains + "%");
                            results = queryStatement.executeQuery();

                        }
                    } else {
                        if (isCustom) {
                            // The same custom-date clause as above, but with no contains text the
                            // date pattern moves up to parameter 3.
                            factDateQuery += "AND STRING_DATE LIKE ? ";
                            getResult = "SELECT  A.ID AS AID, B.* FROM INDIVIDUAL A INNER JOIN FACT B ON A.ID = B.INDI_ID WHERE UPPER(A.GIVEN_NAME) LIKE UPPER(?) "
                                    + "AND UPPER(A.SURNAME) LIKE UPPER(?) "
                                    + factTypeQuery
                                    + factDetailsQuery
                                    + factDateQuery;
                            queryStatement = Config.connection.prepareStatement(getResult);
                            queryStatement.clearParameters();
                            queryStatement.setString(1, "%" + firstName + "%");
                            queryStatement.setString(2, "%" + lastName + "%");
                            queryStatement.setString(3, "%" + customDate + "%");
                            results = queryStatement.executeQuery();
                        } else {
                            // Without contains text, the select-mode date values take parameters 3
                            // to 5.
                            if (!date.isEmpty()) {
                                //YYYYMMDD
                                factDateQuery += "AND B.RECOGNISED_DATE = 1 AND SUBSTR(B.STRING_DATE,1,4) LIKE ? ";
                                factDateQuery += "AND SUBSTR(B.STRING_DATE,5,2) LIKE ? ";
                                factDateQuery += "AND SUBSTR(B.STRING_DATE,7,2) LIKE ? ";
                                getResult = "SELECT  A.ID AS AID, B.* FROM INDIVIDUAL A INNER JOIN FACT B ON A.ID = B.INDI_ID WHERE UPPER(A.GIVEN_NAME) LIKE UPPER(?) "
                                        + "AND UPPER(A.SURNAME) LIKE UPPER(?) "
                                        + factTypeQuery
                                        + factDetailsQuery
                                        + factDateQuery;

                                queryStatement = Config.connection.prepareStatement(getResult);
                                queryStatement.clearParameters();
                                queryStatement.setString(1, "%" + firstName + "%");
                                queryStatement.setString(2, "%" + lastName + "%");
                                queryStatement.setString(3, year);
                                queryStatement.setString(4, month);
                                queryStatement.setString(5, day);

                                results = queryStatement.executeQuery();
                            } else {
                                getResult = "SELECT  A.ID AS AID, B.* FROM INDIVIDUAL A INNER JOIN FACT B ON A.ID = B.INDI_ID WHERE UPPER(A.GIVEN_NAME) LIKE UPPER(?) "
                                        + "AND UPPER(A.SURNAME) LIKE UPPER(?) "
                                        + factTypeQuery
                                        + factDetailsQuery
                                        + factDateQuery;

                                queryStatement = Config.connection.prepareStatement(getResult);
                                queryStatement.clearParameters();
                                queryStatement.setString(1, "%" + firstName + "%");
                                queryStatement.setString(2, "%" + lastName + "%");
                                results = queryStatement.executeQuery();
                            }

                        }
                    }


                    // Fact queries return one row per matching fact. So an individual with several
                    // matching facts appears several times, once with each fact.
                    while (results.next()) {
                        // AID is the individual's id. ID in the same row is the fact's own id,
                        // because B.* brings in the FACT columns.
                        int aId = results.getInt("AID");

                        Individual individual = individualDao.getRecordById(aId);
                        String birth = individual.getBirth() != null ?
                                individual.getBirth().getRecognisedDate().shortValue() == 1 ?
                                individual.getBirth().getFormattedDate() :
                                individual.getBirth().getStringDate() :
                                "";
                        String death = individual.getDeath() != null ?
                                individual.getDeath().getRecognisedDate().shortValue() == 1 ?
                                individual.getDeath().getFormattedDate() :
                                individual.getDeath().getStringDate() :
                                "";

                        int id = results.getInt("ID");
                        int indiId = results.getInt("INDI_ID");
                        int familyId = results.getInt("FAMILY_ID");
                        // Reuses the local factTypeId for the row's own fact type. This matters
                        // under "All Facts", where rows carry different types. The query is
                        // already built, so the change only affects the Fact and its type lookup
                        // below.
                        factTypeId = results.getInt("FACT_TYPE_ID");
                        String customType = results.getString("CUSTOM_TYPE");
                        String stringDate = results.getString("STRING_DATE");
                        // getShort returns 0 for an SQL NULL, so a missing flag is treated as an
                        // unrecognised date.
                        Short recognisedDate = results.getShort("RECOGNISED_DATE");
                        String place = results.getString("PLACE");
                        String cause = results.getString("CAUSE");
                        String details = results.getString("DETAILS");
                        Short isPrivate = results.getShort("IS_PRIVATE");
                        Timestamp timestamp = results.getTimestamp("TIMESTAMP");
                        Timestamp created = results.getTimestamp("CREATED");

                        Fact fact = new Fact(id,
                                indiId,
                                familyId,
                                factTypeId,
                                customType,
                                stringDate,
                                recognisedDate,
                                place,
                                cause,
                                details,
                                isPrivate,
                                timestamp,
                                created);

                        // Only recognised dates get a formatted date and year, month and day
                        // parts. The three getters take no argument, so they read from the
                        // DateHandler instance right after getFormattedDate. Keep these calls
                        // together and in this order.
                        if (recognisedDate.shortValue() == 1) {
                            fact.setFormattedDate(DateHandler.getInstance().getFormattedDate(stringDate));
                            fact.setYear(DateHandler.getInstance().getYear());
                            fact.setMonth(DateHandler.getInstance().getMonth());
                            fact.setDay(DateHandler.getInstance().getDay());
                        }


                        FactTypeDao factTypeDao = FactTypeDao.getInstance();
                        // The fact type is loaded by id once for every row, with no caching across
                        // rows.
                        fact.setFactType(factTypeDao.getRecordById(factTypeId));

                        SearchResult searchResult = new SearchResult(aId, individual.getNewName(), birth, death, fact);
                        listEntries.add(searchResult);

                    }
                    queryStatement.close();
                    results.close();

                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "SQLException", ex);
                    NetworkUtils.reportError(ex, false);
                }
            }

            // Save is enabled only when this search found at least one row. An empty or failed
            // search disables it again.
            saveButton.setEnabled(listEntries.size() > 0);
            // The table's contents are replaced by this search's results, so each search discards
            // the previous list.
            table.setModelData(listEntries);


        }

    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel centrePanel;
    private javax.swing.JButton clearButton;
    private javax.swing.JLabel containsLabel;
    private javax.swing.JTextField containsTextField;
    private javax.swing.JRadioButton customRadioButton;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JTextField dateTextField;
    /**
     * Holds the day strings given to setDays; the first entry is selected after filling and after
     * clear.
     */
    private javax.swing.JComboBox dayComboBox;
    private javax.swing.JPanel factPanel;
    /**
     * Holds only ListItem entries, the two sentinels followed by one per fact type, made editable
     * by the autocomplete decorator.
     */
    private javax.swing.JComboBox factTypeComboBox;
    private javax.swing.JLabel factTypeLabel;
    private javax.swing.JLabel firstNameLabel;
    private javax.swing.JTextField firstNameTextField;
    private javax.swing.JButton infoButton;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel lastNameLabel;
    private javax.swing.JTextField lastNameTextField;
    /**
     * Holds month names; a search turns the selected name into digits through
     * Utils.lookupMonthDigit.
     */
    private javax.swing.JComboBox monthComboBox;
    private javax.swing.JPanel namePanel;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JRadioButton selectRadioButton;
    /**
     * Shows the SearchResult rows of the latest search; the OK path reads the selected row from
     * it.
     */
    private uk.co.milerix.views.tables.SearchPeopleTablePanel table;
    private javax.swing.JTextField yearTextField;
    // End of variables declaration//GEN-END:variables
}
