/*
 * Shows a tabbed preferences dialog whose controls also hold the values being edited. setSettings
 * copies a Setting into the check boxes, combo boxes, spinners and colour swatches, and the public
 * getters read those controls straight back. Save, Cancel, Reset and Change... all go through one
 * actionPerformed, which tells them apart by action command. The colour swatches share one lazily
 * built ColorChooserDialog. The dictionary tab loads its custom words on a background thread the
 * first time it is shown. The expected order is: construct, call setDefaultSettings, show, then
 * check isUpdated and read the getters, getAddedWords and getRemovedWords.
 */
package uk.co.milerix.views.dialogs;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.entities.Setting;
import uk.co.milerix.utils.DictionaryUtils;

/**
 * PreferencesDialog.java
 * 
 * 
 * Displays the preference settings
 */
public class PreferencesDialog extends javax.swing.JDialog implements java.awt.event.ActionListener, ListSelectionListener {

    /**
     * Controller passed in by the caller. Only the canvas colour handler uses it, to push a new
     * canvas colour out as soon as it is picked rather than waiting for Save.
     */
    private AppController controller;
    /**
     * Created lazily by initColorChooser and then reused by all four colour swatches. It stays
     * non-null after each use until destroy() clears it.
     */
    private ColorChooserDialog colorChooser;
    /**
     * Created on the first "Change..." click and kept, so later clicks reuse the same chooser.
     */
    private JFileChooser folderChooser;
    /**
     * The Setting last loaded by setSettings: either Config.settings or the Setting returned by
     * getDefaultSetting() when "Reset to default" is pressed.
     */
    private Setting setting;
    /**
     * Selection model of customWordList. The dialog registers itself on it so that valueChanged
     * tracks the chosen word.
     */
    private ListSelectionModel listSelectionModel;
    /**
     * Word currently selected in the dictionary list, set by valueChanged. It is null while a
     * selection is adjusting, when the selection is cleared, or after destroy(); the remove
     * handler checks for that before acting.
     */
    private Object selectedCustomWord;
    /**
     * Backing model for customWordList. It is filled by the background loader on the first visit
     * to the dictionary tab and then changed by the add and remove handlers.
     */
    private DefaultListModel listModel;
    /**
     * Becomes true once the loader thread has copied every custom word into listModel, so later
     * visits to the dictionary tab skip loading.
     */
    private boolean isListLoaded = false;
    /**
     * Words the user added in this session, kept in the order added. The caller reads them through
     * getAddedWords.
     */
    private java.util.List<String> addedWords;
    /**
     * Words removed from the list in this session. Removing a word only appends here; addedWords
     * is not touched.
     */
    private java.util.List<String> removedWords;
    private javax.swing.JButton addCustomButton;
    /**
     * Spinners age1 to age7 feed, in order, getAgeAtDeath, getAgeAtMarriageFrom and To,
     * getAgeForFatherFrom and To, and getAgeForMotherFrom and To.
     */
    private javax.swing.JSpinner age1Spinner;
    private javax.swing.JSpinner age2Spinner;
    private javax.swing.JSpinner age3Spinner;
    private javax.swing.JSpinner age4Spinner;
    private javax.swing.JSpinner age5Spinner;
    private javax.swing.JSpinner age6Spinner;
    private javax.swing.JSpinner age7Spinner;
    private javax.swing.JCheckBox askForBackupCheckBox;
    private javax.swing.JCheckBox automaticRecordMatchCheckBox;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton cancelButton;
    /**
     * The DisplayLabel swatches store the chosen colours in their background property. setSettings
     * writes it, the click handlers replace it, and the colour getters read it back.
     */
    private javax.swing.JLabel canvasBackgroundColourDisplayLabel;
    private javax.swing.JLabel canvasBackgroundColourLabel;
    private javax.swing.JPanel centrePanel;
    private javax.swing.JButton changeButton;
    private javax.swing.JCheckBox checkForUpdatesCheckBox;
    private javax.swing.JLabel connectionLineColourDisplayLabel;
    private javax.swing.JLabel connectionLineColourLabel;
    /**
     * An anonymous JList subclass created in initComponents, so that clicks on empty space below
     * the last row select nothing.
     */
    private javax.swing.JList customWordList;
    private javax.swing.JComboBox dateDisplayComboBox;
    private javax.swing.JComboBox dateDisplayFormatComboBox;
    private javax.swing.JLabel dateDisplayFormatLabel;
    private javax.swing.JLabel dateDisplayLabel;
    private javax.swing.JPanel dateFormatPanel;
    private javax.swing.JButton defaultButton;
    private javax.swing.JTextField defaultDirectoryTextField;
    private javax.swing.JPanel displayPanel;
    private javax.swing.JComboBox emptyForenameComboBox;
    private javax.swing.JLabel emptyForenameLabel;
    private javax.swing.JComboBox emptySurnameComboBox;
    private javax.swing.JLabel emptySurnameLabel;
    private javax.swing.JPanel generalPanel;
    private javax.swing.JLabel individualBoxBackgroundColourDisplayLabel;
    private javax.swing.JLabel individualBoxBackgroundColourLabel;
    private javax.swing.JLabel individualBoxBorderColourDisplayLabel;
    private javax.swing.JLabel individualBoxBorderColourLabel;
    private javax.swing.JButton infoButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JComboBox nameDisplayFormatComboBox;
    private javax.swing.JLabel nameDisplayFormatLabel;
    private javax.swing.JPanel nameFormatPanel;
    private javax.swing.JPanel namesAnddatesPanel;
    private javax.swing.JCheckBox openPreviousProjectCheckBox;
    /**
     * Each p CheckBox is filled from one Setting flag in setSettings and read back by one
     * shouldFind getter; for example p5 maps to shouldFindBirthBeforeParentMarriage.
     */
    private javax.swing.JCheckBox p10CheckBox;
    private javax.swing.JCheckBox p11CheckBox;
    private javax.swing.JCheckBox p12CheckBox;
    private javax.swing.JCheckBox p1CheckBox;
    private javax.swing.JCheckBox p2CheckBox;
    private javax.swing.JCheckBox p3CheckBox;
    private javax.swing.JCheckBox p5CheckBox;
    private javax.swing.JCheckBox p6CheckBox;
    private javax.swing.JCheckBox p7CheckBox;
    private javax.swing.JCheckBox p9CheckBox;
    private javax.swing.JPanel problemFinderPanel;
    private javax.swing.JPanel projectDirectoryPanel;
    private javax.swing.JButton removeCustomButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JCheckBox showNamePrefixesCheckBox;
    private javax.swing.JCheckBox showNameSufixesCheckBox;
    private javax.swing.JCheckBox showNewsCheckBox;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JPanel viewChartDisplayPanel;
    /**
     * Set to true only by the "OK" command. Cancel, the window close box and Reset leave it
     * unchanged, so a caller reading isUpdated after the dialog hides can tell a save from a
     * dismissal.
     */
    private boolean isUpdated;

    /**
     * Builds the components, applies the Mac arrangement when Config.isMac is set, wires the
     * listeners and creates the word lists, but loads no values. setDefaultSettings must be called
     * before showing, or the controls keep the initial values set in initComponents.
     */
    public PreferencesDialog(java.awt.Frame parent, boolean modal, AppController controller) {
        super(parent, modal);
        this.isUpdated = false;
        this.controller = controller;

        // Must run first, because every statement below uses the components it creates.
        initComponents();

        // Get the MacOS look in place using HI guidelines
        if (Config.isMac) {
            // On the Mac the tab panels are made non-opaque, so whatever is painted behind them
            // shows through instead of their own resource background colour.
            generalPanel.setOpaque(false);
            namesAnddatesPanel.setOpaque(false);
            displayPanel.setOpaque(false);
            // The Aqua look and feel reads this client property and draws the button as its round
            // help button; look and feels that do not know the property ignore it.
            infoButton.putClientProperty("JButton.buttonType", "help");
            // Replaces the layout that initComponents gave buttonsPanel, so it has to come after
            // initComponents.
            macButtonLayout();
        }

        // Add listeners
        cancelButton.addActionListener(this);
        // These four buttons reach actionPerformed below, which tells them apart by action
        // command. None is given an explicit command, so Swing uses each button's text, loaded
        // from the resource map. Help, add and remove use their own anonymous listeners instead.
        saveButton.addActionListener(this);
        defaultButton.addActionListener(this);
        changeButton.addActionListener(this);

        // The model is created here, after initComponents, so customWordList shows this empty
        // model until the dictionary tab is first opened and the loader fills it.
        listModel = (DefaultListModel) new DefaultListModel();
        customWordList.setModel(listModel);

        // Listens on the selection model rather than the list, so valueChanged receives every
        // change of the single selection, including ones caused by removing a row.
        listSelectionModel = customWordList.getSelectionModel();
        listSelectionModel.addListSelectionListener(this);

        // Remove starts disabled because nothing is selected yet; valueChanged enables it.
        removeCustomButton.setEnabled(false);

        // Both lists start empty for each dialog instance and only ever grow; the caller reads
        // them after the dialog closes.
        addedWords = new ArrayList<String>();
        removedWords = new ArrayList<String>();

        // Queued on the event thread, so it runs only after the current event-thread task,
        // including this constructor, has finished, and the dialog then opens on the General tab
        // at index 0.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                tabbedPane.setSelectedIndex(0);
            }

        });

        // Making Save the root pane's default button means Enter anywhere in the dialog presses
        // it, which reaches actionPerformed with the same command as a mouse click.
        saveButton.requestFocus();
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * Builds a new GroupLayout for buttonsPanel with the same four buttons as initComponents, but
     * with Cancel placed before Save and a wider reset button (150 instead of 130). It is called
     * only from the constructor, and only on the Mac.
     */
    private void macButtonLayout() {
        // Rearrange the buttons in the Mac order (cancel before save)
        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // Left to right: info, defaults, a stretchable gap that takes any spare width, then cancel
        // and save, each held at its preferred width.
        buttonsPanelLayout.setHorizontalGroup(
                buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(defaultButton, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 214, Short.MAX_VALUE)
                .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 55, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));

        // All four buttons share one centre-aligned row, pushed to the bottom of the panel by the
        // flexible top gap.
        buttonsPanelLayout.setVerticalGroup(
                buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                .addComponent(cancelButton)
                .addComponent(saveButton)
                .addComponent(defaultButton)
                .addComponent(infoButton))
                .addContainerGap()));
    }

    /**
     * Loads the live application settings from Config.settings into every tab except the
     * dictionary list.
     */
    public void setDefaultSettings() {
        setSettings(Config.settings);
    }

    /**
     * Copies each value of the given Setting into its control and remembers the Setting in the
     * field. Combo boxes are set by position, using the Setting's own index lookup for each stored
     * format value, so the item order in initComponents must match those lookups.
     */
    private void setSettings(Setting setting) {
        this.setting = setting;

        // General Tab
        defaultDirectoryTextField.setText(setting.getDefaultProjectFolder());
        // General tab check boxes. The getters read these states back exactly as the user leaves
        // them.
        openPreviousProjectCheckBox.setSelected(setting.isOpenPreviousProject());
        askForBackupCheckBox.setSelected(setting.isAskForBackupWhenExits());
        automaticRecordMatchCheckBox.setSelected(setting.isAutomaticRecordMatch());
        checkForUpdatesCheckBox.setSelected(setting.isAutomaticCheckForUpdates());
        showNewsCheckBox.setSelected(setting.isShowNews());
        // Names and Dates format Tab
        nameDisplayFormatComboBox.setSelectedIndex(setting.getNameFormatIndex(setting.getNameDisplayFormat()));
        // Both empty-name combos use the same getEmptyNameFormatIndex lookup, matching their
        // identical item lists " ", "Unknown", "?", "-".
        emptyForenameComboBox.setSelectedIndex(setting.getEmptyNameFormatIndex(setting.getEmptyForename()));
        emptySurnameComboBox.setSelectedIndex(setting.getEmptyNameFormatIndex(setting.getEmptySurname()));
        showNamePrefixesCheckBox.setSelected(setting.isShowPrefixes());
        showNameSufixesCheckBox.setSelected(setting.isShowSuffixes());
        // The date display format combo has four items and the view date combo three, so each
        // lookup must return a position within its own list. JComboBox.setSelectedIndex throws
        // IllegalArgumentException for any index below -1 or at or beyond the item count.
        dateDisplayFormatComboBox.setSelectedIndex(setting.getDateFormatIndex(setting.getDateDisplayFormat()));
        dateDisplayComboBox.setSelectedIndex(setting.getViewDateFormatIndex(setting.getViewDateDisplayFormat()));
        // Listing and Chart View Tab
        canvasBackgroundColourDisplayLabel.setBackground(setting.getCanvasBackgroundColour());
        // Setting the swatch background is all that is needed. The labels are opaque, so the
        // colour is painted, and the colour getters read it back from here.
        individualBoxBackgroundColourDisplayLabel.setBackground(setting.getIndividualBoxBackgroundColour());
        individualBoxBorderColourDisplayLabel.setBackground(setting.getIndividualBoxBorderColour());
        connectionLineColourDisplayLabel.setBackground(setting.getConnectionLineColour());
        // Problem Finder Tab
        p1CheckBox.setSelected(setting.isFindUnknownSex());
        // Problem finder check boxes, each paired with one shouldFind getter further down.
        p2CheckBox.setSelected(setting.isFindBirthBeforeParentBirth());
        p3CheckBox.setSelected(setting.isFindBirthAfterFatherDeath());
        p5CheckBox.setSelected(setting.isFindBirthBeforeParentMarriage());
        p6CheckBox.setSelected(setting.isFindBirthAfterMotherDeath());
        p7CheckBox.setSelected(setting.isFindInvalidEventOrder());
        p9CheckBox.setSelected(setting.isFindAgeAtDeath());
        p10CheckBox.setSelected(setting.isFindAgeAtMarriage());
        p11CheckBox.setSelected(setting.isFindFatherAge());
        p12CheckBox.setSelected(setting.isFindMotherAge());
        // Each spinner gets a fresh SpinnerNumberModel with minimum 0, no maximum (null) and step
        // 1, replacing the model from initComponents. The value keeps whatever type the Setting
        // getter's result boxes to, and the Integer casts in the age getters rely on that.
        age1Spinner.setModel(new javax.swing.SpinnerNumberModel(setting.getAgeAtDeath(), 0, null, 1));
        age2Spinner.setModel(new javax.swing.SpinnerNumberModel(setting.getAgeAtMarriageFrom(), 0, null, 1));
        age3Spinner.setModel(new javax.swing.SpinnerNumberModel(setting.getAgeAtMarriageTo(), 0, null, 1));
        age4Spinner.setModel(new javax.swing.SpinnerNumberModel(setting.getAgeForFatherFrom(), 0, null, 1));
        age5Spinner.setModel(new javax.swing.SpinnerNumberModel(setting.getAgeForFatherTo(), 0, null, 1));
        age6Spinner.setModel(new javax.swing.SpinnerNumberModel(setting.getAgeForMotherFrom(), 0, null, 1));
        age7Spinner.setModel(new javax.swing.SpinnerNumberModel(setting.getAgeForMotherTo(), 0, null, 1));
        // Problem Finder Tab ends
        // *** Dictionary Tab is taken care elsewhere in this class ***
    }

    /**
     * Drops the helper references and the selected word, so a later colour click builds a new
     * chooser and a later Change... click a new file chooser. The word lists, the list model and
     * the controls are left as they are, so the getters still return the edited values afterwards.
     */
    public void destroy() {
        colorChooser = null;
        folderChooser = null;
        setting = null;
        listSelectionModel = null;
        selectedCustomWord = null;
    }

    /**
     * Creates the colour chooser only when the field is null, with the main frame as its parent
     * and centred over it. Every colour handler calls this first, so they all share one instance.
     */
    private void initColorChooser() {
        if (colorChooser == null) {
            final JFrame mainFrame = Config.app.getMainFrame();
            colorChooser = new ColorChooserDialog(mainFrame, true);
            colorChooser.setTitle("Select a colour");
            colorChooser.setLocationRelativeTo(mainFrame);
        }
    }

    // Methods for Dictionary tab starts
    public void valueChanged(ListSelectionEvent e) {

        // Runs for every selection change on customWordList. While the selection is still
        // adjusting, the word is cleared and Remove is disabled. Once the change settles, the
        // selected value is taken and Remove is enabled; that value is null if the selection was
        // cleared, and the remove handler then does nothing.
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        boolean isAdjusting = e.getValueIsAdjusting();

        if (!isAdjusting) {
            selectedCustomWord = customWordList.getSelectedValue();
            removeCustomButton.setEnabled(true);
        } else {
            selectedCustomWord = null;
            removeCustomButton.setEnabled(false);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Creates, configures and lays out every component, then packs the dialog. The five tabs
        // are added in this order: generalPanel, namesAnddatesPanel, displayPanel,
        // problemFinderPanel and the dictionary tab jPanel2. Texts, colours and icons come from
        // the Swing Application Framework resource map, keyed by component name.
        centrePanel = new javax.swing.JPanel();
        tabbedPane = new javax.swing.JTabbedPane();
        generalPanel = new javax.swing.JPanel();
        openPreviousProjectCheckBox = new javax.swing.JCheckBox();
        projectDirectoryPanel = new javax.swing.JPanel();
        defaultDirectoryTextField = new javax.swing.JTextField();
        changeButton = new javax.swing.JButton();
        askForBackupCheckBox = new javax.swing.JCheckBox();
        automaticRecordMatchCheckBox = new javax.swing.JCheckBox();
        checkForUpdatesCheckBox = new javax.swing.JCheckBox();
        showNewsCheckBox = new javax.swing.JCheckBox();
        namesAnddatesPanel = new javax.swing.JPanel();
        nameFormatPanel = new javax.swing.JPanel();
        nameDisplayFormatLabel = new javax.swing.JLabel();
        nameDisplayFormatComboBox = new javax.swing.JComboBox();
        emptyForenameLabel = new javax.swing.JLabel();
        emptyForenameComboBox = new javax.swing.JComboBox();
        emptySurnameLabel = new javax.swing.JLabel();
        emptySurnameComboBox = new javax.swing.JComboBox();
        showNamePrefixesCheckBox = new javax.swing.JCheckBox();
        showNameSufixesCheckBox = new javax.swing.JCheckBox();
        dateFormatPanel = new javax.swing.JPanel();
        dateDisplayFormatLabel = new javax.swing.JLabel();
        dateDisplayFormatComboBox = new javax.swing.JComboBox();
        dateDisplayLabel = new javax.swing.JLabel();
        dateDisplayComboBox = new javax.swing.JComboBox();
        displayPanel = new javax.swing.JPanel();
        viewChartDisplayPanel = new javax.swing.JPanel();
        canvasBackgroundColourLabel = new javax.swing.JLabel();
        canvasBackgroundColourDisplayLabel = new javax.swing.JLabel();
        individualBoxBackgroundColourLabel = new javax.swing.JLabel();
        individualBoxBackgroundColourDisplayLabel = new javax.swing.JLabel();
        individualBoxBorderColourLabel = new javax.swing.JLabel();
        individualBoxBorderColourDisplayLabel = new javax.swing.JLabel();
        connectionLineColourLabel = new javax.swing.JLabel();
        connectionLineColourDisplayLabel = new javax.swing.JLabel();
        problemFinderPanel = new javax.swing.JPanel();
        p1CheckBox = new javax.swing.JCheckBox();
        p5CheckBox = new javax.swing.JCheckBox();
        p2CheckBox = new javax.swing.JCheckBox();
        p6CheckBox = new javax.swing.JCheckBox();
        p3CheckBox = new javax.swing.JCheckBox();
        p7CheckBox = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        p9CheckBox = new javax.swing.JCheckBox();
        age1Spinner = new javax.swing.JSpinner();
        p10CheckBox = new javax.swing.JCheckBox();
        age2Spinner = new javax.swing.JSpinner();
        jLabel1 = new javax.swing.JLabel();
        age3Spinner = new javax.swing.JSpinner();
        p11CheckBox = new javax.swing.JCheckBox();
        age4Spinner = new javax.swing.JSpinner();
        jLabel2 = new javax.swing.JLabel();
        age5Spinner = new javax.swing.JSpinner();
        p12CheckBox = new javax.swing.JCheckBox();
        age6Spinner = new javax.swing.JSpinner();
        jLabel3 = new javax.swing.JLabel();
        age7Spinner = new javax.swing.JSpinner();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        // JList.locationToIndex returns the nearest row even for a point below the last row, so a
        // click in the empty area would select the last word. This override maps such points to
        // -1.
        customWordList = new javax.swing.JList() {

            public int locationToIndex(Point location) {
                int index = super.locationToIndex(location);
                // Example: with three words, a click under the third row gives a super index of 2,
                // but row 2's bounds do not contain the point, so -1 is returned and no row is
                // selected. The index != -1 test avoids calling getCellBounds when there is no
                // row, since getCellBounds returns null for an invalid index.
                if (index != -1 && !getCellBounds(index, index).contains(location)) {
                    return -1;
                } else {
                    return index;
                }
            }
        };
        jToolBar1 = new javax.swing.JToolBar();
        addCustomButton = new javax.swing.JButton();
        removeCustomButton = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        buttonsPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        infoButton = new javax.swing.JButton();
        defaultButton = new javax.swing.JButton();

        // Closing the window through its frame disposes the dialog without touching isUpdated, so
        // the caller sees it as a cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(null);
        setName("Form"); // NOI18N
        setResizable(false);

        centrePanel.setName("centrePanel"); // NOI18N

        tabbedPane.setName("tabbedPane"); // NOI18N
        // Registered before any tab is added. tabbedPaneStateChanged fires on every selection
        // change, including the one JTabbedPane makes when the first tab is added; that selects
        // index 0 and so has no effect there.
        tabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {

            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                tabbedPaneStateChanged(evt);
            }
        });

        // Looks up the resource map for this class from the running Swing Application Framework
        // instance. All getString, getColor and getIcon calls below read keys of the form
        // componentName.property from it.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(PreferencesDialog.class);
        generalPanel.setBackground(resourceMap.getColor("generalPanel.background")); // NOI18N
        generalPanel.setName("generalPanel"); // NOI18N

        // This and the other General tab selected states are only initial values; setSettings
        // overwrites every one of them.
        openPreviousProjectCheckBox.setSelected(true);
        openPreviousProjectCheckBox.setText(resourceMap.getString("openPreviousProjectCheckBox.text")); // NOI18N
        openPreviousProjectCheckBox.setName("openPreviousProjectCheckBox"); // NOI18N
        openPreviousProjectCheckBox.setOpaque(false);

        projectDirectoryPanel.setBackground(resourceMap.getColor("projectDirectoryPanel.background")); // NOI18N
        projectDirectoryPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("projectDirectoryPanel.border.title"))); // NOI18N
        projectDirectoryPanel.setName("projectDirectoryPanel"); // NOI18N
        projectDirectoryPanel.setOpaque(false);

        // The folder path cannot be typed. It changes only through the Change... chooser or
        // through setSettings.
        defaultDirectoryTextField.setEditable(false);
        defaultDirectoryTextField.setName("defaultDirectoryTextField"); // NOI18N

        changeButton.setText(resourceMap.getString("changeButton.text")); // NOI18N
        changeButton.setName("changeButton"); // NOI18N

        javax.swing.GroupLayout projectDirectoryPanelLayout = new javax.swing.GroupLayout(projectDirectoryPanel);
        projectDirectoryPanel.setLayout(projectDirectoryPanelLayout);
        projectDirectoryPanelLayout.setHorizontalGroup(
            projectDirectoryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, projectDirectoryPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(defaultDirectoryTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(changeButton)
                .addContainerGap())
        );
        projectDirectoryPanelLayout.setVerticalGroup(
            projectDirectoryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(projectDirectoryPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(projectDirectoryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(defaultDirectoryTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(changeButton))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        askForBackupCheckBox.setSelected(true);
        askForBackupCheckBox.setText(resourceMap.getString("askForBackupCheckBox.text")); // NOI18N
        askForBackupCheckBox.setName("askForBackupCheckBox"); // NOI18N
        askForBackupCheckBox.setOpaque(false);

        automaticRecordMatchCheckBox.setSelected(true);
        automaticRecordMatchCheckBox.setText(resourceMap.getString("automaticRecordMatchCheckBox.text")); // NOI18N
        automaticRecordMatchCheckBox.setName("automaticRecordMatchCheckBox"); // NOI18N
        automaticRecordMatchCheckBox.setOpaque(false);

        checkForUpdatesCheckBox.setSelected(true);
        checkForUpdatesCheckBox.setText(resourceMap.getString("checkForUpdatesCheckBox.text")); // NOI18N
        checkForUpdatesCheckBox.setName("checkForUpdatesCheckBox"); // NOI18N
        checkForUpdatesCheckBox.setOpaque(false);

        showNewsCheckBox.setSelected(true);
        showNewsCheckBox.setText(resourceMap.getString("showNewsCheckBox.text")); // NOI18N
        showNewsCheckBox.setName("showNewsCheckBox"); // NOI18N
        showNewsCheckBox.setOpaque(false);

        javax.swing.GroupLayout generalPanelLayout = new javax.swing.GroupLayout(generalPanel);
        generalPanel.setLayout(generalPanelLayout);
        generalPanelLayout.setHorizontalGroup(
            generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(generalPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(projectDirectoryPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(generalPanelLayout.createSequentialGroup()
                        .addGroup(generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(showNewsCheckBox)
                            .addComponent(checkForUpdatesCheckBox)
                            .addComponent(automaticRecordMatchCheckBox)
                            .addComponent(askForBackupCheckBox)
                            .addComponent(openPreviousProjectCheckBox))
                        .addGap(0, 268, Short.MAX_VALUE)))
                .addContainerGap())
        );
        generalPanelLayout.setVerticalGroup(
            generalPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(generalPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(projectDirectoryPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(openPreviousProjectCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(askForBackupCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(automaticRecordMatchCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(checkForUpdatesCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(showNewsCheckBox)
                .addContainerGap(205, Short.MAX_VALUE))
        );

        tabbedPane.addTab(resourceMap.getString("generalPanel.TabConstraints.tabTitle"), generalPanel); // NOI18N

        namesAnddatesPanel.setBackground(resourceMap.getColor("namesAnddatesPanel.background")); // NOI18N
        namesAnddatesPanel.setName("namesAnddatesPanel"); // NOI18N

        nameFormatPanel.setBackground(resourceMap.getColor("nameFormatPanel.background")); // NOI18N
        nameFormatPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("nameFormatPanel.border.title"))); // NOI18N
        nameFormatPanel.setName("nameFormatPanel"); // NOI18N
        nameFormatPanel.setOpaque(false);

        nameDisplayFormatLabel.setText(resourceMap.getString("nameDisplayFormatLabel.text")); // NOI18N
        nameDisplayFormatLabel.setName("nameDisplayFormatLabel"); // NOI18N

        // The item order here defines the index that getNameDisplayFormat returns: 0 is "Forename
        // Surname" and 1 is "Surname, Forename".
        nameDisplayFormatComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Forename Surname", "Surname, Forename" }));
        nameDisplayFormatComboBox.setName("nameDisplayFormatComboBox"); // NOI18N

        emptyForenameLabel.setText(resourceMap.getString("emptyForenameLabel.text")); // NOI18N
        emptyForenameLabel.setName("emptyForenameLabel"); // NOI18N

        // The empty forename and empty surname combos use the same four items, so getEmptyForename
        // and getEmptySurname return positions 0 to 3 in this order.
        emptyForenameComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { " ", "Unknown", "?", "-" }));
        emptyForenameComboBox.setName("emptyForenameComboBox"); // NOI18N

        emptySurnameLabel.setText(resourceMap.getString("emptySurnameLabel.text")); // NOI18N
        emptySurnameLabel.setName("emptySurnameLabel"); // NOI18N

        emptySurnameComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { " ", "Unknown", "?", "-" }));
        emptySurnameComboBox.setName("emptySurnameComboBox"); // NOI18N

        showNamePrefixesCheckBox.setText(resourceMap.getString("showNamePrefixesCheckBox.text")); // NOI18N
        showNamePrefixesCheckBox.setName("showNamePrefixesCheckBox"); // NOI18N
        showNamePrefixesCheckBox.setOpaque(false);

        showNameSufixesCheckBox.setText(resourceMap.getString("showNameSufixesCheckBox.text")); // NOI18N
        showNameSufixesCheckBox.setName("showNameSufixesCheckBox"); // NOI18N
        showNameSufixesCheckBox.setOpaque(false);

        javax.swing.GroupLayout nameFormatPanelLayout = new javax.swing.GroupLayout(nameFormatPanel);
        nameFormatPanel.setLayout(nameFormatPanelLayout);
        nameFormatPanelLayout.setHorizontalGroup(
            nameFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(nameFormatPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(nameFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(showNameSufixesCheckBox)
                    .addGroup(nameFormatPanelLayout.createSequentialGroup()
                        .addGroup(nameFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(nameDisplayFormatLabel)
                            .addComponent(emptyForenameLabel)
                            .addComponent(emptySurnameLabel)
                            .addComponent(showNamePrefixesCheckBox))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(nameFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(nameDisplayFormatComboBox, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(emptyForenameComboBox, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(emptySurnameComboBox, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        nameFormatPanelLayout.setVerticalGroup(
            nameFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(nameFormatPanelLayout.createSequentialGroup()
                .addContainerGap(20, Short.MAX_VALUE)
                .addGroup(nameFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(nameDisplayFormatComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameDisplayFormatLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(nameFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(emptyForenameLabel)
                    .addComponent(emptyForenameComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(nameFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(emptySurnameLabel)
                    .addComponent(emptySurnameComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(showNamePrefixesCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(showNameSufixesCheckBox)
                .addContainerGap())
        );

        dateFormatPanel.setBackground(resourceMap.getColor("dateFormatPanel.background")); // NOI18N
        dateFormatPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("dateFormatPanel.border.title"))); // NOI18N
        dateFormatPanel.setName("dateFormatPanel"); // NOI18N
        dateFormatPanel.setOpaque(false);

        dateDisplayFormatLabel.setText(resourceMap.getString("dateDisplayFormatLabel.text")); // NOI18N
        dateDisplayFormatLabel.setName("dateDisplayFormatLabel"); // NOI18N

        // Four choices at positions 0 to 3; getDateDisplayFormat returns the position.
        dateDisplayFormatComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1 Jan 1900", "1 January 1900", "Jan 1, 1900", "January 1, 1900" }));
        dateDisplayFormatComboBox.setName("dateDisplayFormatComboBox"); // NOI18N

        dateDisplayLabel.setText(resourceMap.getString("dateDisplayLabel.text")); // NOI18N
        dateDisplayLabel.setName("dateDisplayLabel"); // NOI18N

        // Three choices at positions 0 to 2; getDateDisplay returns the position.
        dateDisplayComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "1 Jan 1900", "Jan 1900", "1900" }));
        dateDisplayComboBox.setName("dateDisplayComboBox"); // NOI18N

        javax.swing.GroupLayout dateFormatPanelLayout = new javax.swing.GroupLayout(dateFormatPanel);
        dateFormatPanel.setLayout(dateFormatPanelLayout);
        dateFormatPanelLayout.setHorizontalGroup(
            dateFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(dateFormatPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dateFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(dateDisplayLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(dateDisplayFormatLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 201, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(dateFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(dateDisplayFormatComboBox, 0, 272, Short.MAX_VALUE)
                    .addComponent(dateDisplayComboBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        dateFormatPanelLayout.setVerticalGroup(
            dateFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(dateFormatPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dateFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(dateDisplayComboBox)
                    .addComponent(dateDisplayLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(dateFormatPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(dateDisplayFormatComboBox)
                    .addComponent(dateDisplayFormatLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(118, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout namesAnddatesPanelLayout = new javax.swing.GroupLayout(namesAnddatesPanel);
        namesAnddatesPanel.setLayout(namesAnddatesPanelLayout);
        namesAnddatesPanelLayout.setHorizontalGroup(
            namesAnddatesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, namesAnddatesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(namesAnddatesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(dateFormatPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(nameFormatPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        namesAnddatesPanelLayout.setVerticalGroup(
            namesAnddatesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(namesAnddatesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(nameFormatPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dateFormatPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        tabbedPane.addTab(resourceMap.getString("namesAnddatesPanel.TabConstraints.tabTitle"), namesAnddatesPanel); // NOI18N

        displayPanel.setBackground(resourceMap.getColor("displayPanel.background")); // NOI18N
        displayPanel.setName("displayPanel"); // NOI18N

        viewChartDisplayPanel.setBackground(resourceMap.getColor("viewChartDisplayPanel.background")); // NOI18N
        viewChartDisplayPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("viewChartDisplayPanel.border.title"))); // NOI18N
        viewChartDisplayPanel.setName("viewChartDisplayPanel"); // NOI18N
        viewChartDisplayPanel.setOpaque(false);

        canvasBackgroundColourLabel.setText(resourceMap.getString("canvasBackgroundColourLabel.text")); // NOI18N
        canvasBackgroundColourLabel.setName("canvasBackgroundColourLabel"); // NOI18N

        // Initial swatch colour from the resource map; setSettings replaces it with the stored
        // colour.
        canvasBackgroundColourDisplayLabel.setBackground(resourceMap.getColor("canvasBackgroundColourDisplayLabel.background")); // NOI18N
        canvasBackgroundColourDisplayLabel.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("canvasBackgroundColourDisplayLabel.border.lineColor"))); // NOI18N
        canvasBackgroundColourDisplayLabel.setName("canvasBackgroundColourDisplayLabel"); // NOI18N
        // A JLabel paints its background only when opaque, and the background is the only thing
        // this swatch shows.
        canvasBackgroundColourDisplayLabel.setOpaque(true);
        // A click anywhere on the swatch opens the colour chooser for that colour. The other three
        // swatches below are wired the same way to their own handlers.
        canvasBackgroundColourDisplayLabel.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                canvasBackgroundColourDisplayLabelMouseClicked(evt);
            }
        });

        individualBoxBackgroundColourLabel.setText(resourceMap.getString("individualBoxBackgroundColourLabel.text")); // NOI18N
        individualBoxBackgroundColourLabel.setName("individualBoxBackgroundColourLabel"); // NOI18N

        individualBoxBackgroundColourDisplayLabel.setBackground(resourceMap.getColor("individualBoxBackgroundColourDisplayLabel.background")); // NOI18N
        individualBoxBackgroundColourDisplayLabel.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("individualBoxBackgroundColourDisplayLabel.border.lineColor"))); // NOI18N
        individualBoxBackgroundColourDisplayLabel.setName("individualBoxBackgroundColourDisplayLabel"); // NOI18N
        individualBoxBackgroundColourDisplayLabel.setOpaque(true);
        individualBoxBackgroundColourDisplayLabel.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                individualBoxBackgroundColourDisplayLabelMouseClicked(evt);
            }
        });

        individualBoxBorderColourLabel.setText(resourceMap.getString("individualBoxBorderColourLabel.text")); // NOI18N
        individualBoxBorderColourLabel.setName("individualBoxBorderColourLabel"); // NOI18N

        individualBoxBorderColourDisplayLabel.setBackground(resourceMap.getColor("individualBoxBorderColourDisplayLabel.background")); // NOI18N
        individualBoxBorderColourDisplayLabel.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("individualBoxBorderColourDisplayLabel.border.lineColor"))); // NOI18N
        individualBoxBorderColourDisplayLabel.setName("individualBoxBorderColourDisplayLabel"); // NOI18N
        individualBoxBorderColourDisplayLabel.setOpaque(true);
        individualBoxBorderColourDisplayLabel.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                individualBoxBorderColourDisplayLabelMouseClicked(evt);
            }
        });

        connectionLineColourLabel.setText(resourceMap.getString("connectionLineColourLabel.text")); // NOI18N
        connectionLineColourLabel.setName("connectionLineColourLabel"); // NOI18N

        connectionLineColourDisplayLabel.setBackground(resourceMap.getColor("connectionLineColourDisplayLabel.background")); // NOI18N
        connectionLineColourDisplayLabel.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("connectionLineColourDisplayLabel.border.lineColor"))); // NOI18N
        connectionLineColourDisplayLabel.setName("connectionLineColourDisplayLabel"); // NOI18N
        connectionLineColourDisplayLabel.setOpaque(true);
        connectionLineColourDisplayLabel.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                connectionLineColourDisplayLabelMouseClicked(evt);
            }
        });

        javax.swing.GroupLayout viewChartDisplayPanelLayout = new javax.swing.GroupLayout(viewChartDisplayPanel);
        viewChartDisplayPanel.setLayout(viewChartDisplayPanelLayout);
        viewChartDisplayPanelLayout.setHorizontalGroup(
            viewChartDisplayPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(viewChartDisplayPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(viewChartDisplayPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(canvasBackgroundColourLabel)
                    .addComponent(individualBoxBackgroundColourLabel)
                    .addComponent(individualBoxBorderColourLabel)
                    .addComponent(connectionLineColourLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(viewChartDisplayPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(connectionLineColourDisplayLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(individualBoxBorderColourDisplayLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(individualBoxBackgroundColourDisplayLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(canvasBackgroundColourDisplayLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 51, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(217, Short.MAX_VALUE))
        );
        viewChartDisplayPanelLayout.setVerticalGroup(
            viewChartDisplayPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(viewChartDisplayPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(viewChartDisplayPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(canvasBackgroundColourLabel)
                    .addComponent(canvasBackgroundColourDisplayLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(viewChartDisplayPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(individualBoxBackgroundColourLabel)
                    .addComponent(individualBoxBackgroundColourDisplayLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(viewChartDisplayPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(individualBoxBorderColourLabel)
                    .addComponent(individualBoxBorderColourDisplayLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(viewChartDisplayPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(connectionLineColourLabel)
                    .addComponent(connectionLineColourDisplayLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout displayPanelLayout = new javax.swing.GroupLayout(displayPanel);
        displayPanel.setLayout(displayPanelLayout);
        displayPanelLayout.setHorizontalGroup(
            displayPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(displayPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(viewChartDisplayPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        displayPanelLayout.setVerticalGroup(
            displayPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(displayPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(viewChartDisplayPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(251, Short.MAX_VALUE))
        );

        tabbedPane.addTab(resourceMap.getString("displayPanel.TabConstraints.tabTitle"), displayPanel); // NOI18N

        problemFinderPanel.setName("problemFinderPanel"); // NOI18N
        problemFinderPanel.setOpaque(false);

        p1CheckBox.setText(resourceMap.getString("p1CheckBox.text")); // NOI18N
        p1CheckBox.setName("p1CheckBox"); // NOI18N
        p1CheckBox.setOpaque(false);

        p5CheckBox.setText(resourceMap.getString("p5CheckBox.text")); // NOI18N
        p5CheckBox.setName("p5CheckBox"); // NOI18N
        p5CheckBox.setOpaque(false);

        p2CheckBox.setText(resourceMap.getString("p2CheckBox.text")); // NOI18N
        p2CheckBox.setName("p2CheckBox"); // NOI18N
        p2CheckBox.setOpaque(false);

        p6CheckBox.setText(resourceMap.getString("p6CheckBox.text")); // NOI18N
        p6CheckBox.setName("p6CheckBox"); // NOI18N
        p6CheckBox.setOpaque(false);

        p3CheckBox.setText(resourceMap.getString("p3CheckBox.text")); // NOI18N
        p3CheckBox.setName("p3CheckBox"); // NOI18N
        p3CheckBox.setOpaque(false);

        p7CheckBox.setText(resourceMap.getString("p7CheckBox.text")); // NOI18N
        p7CheckBox.setName("p7CheckBox"); // NOI18N
        p7CheckBox.setOpaque(false);

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("jPanel1.border.title"))); // NOI18N
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setOpaque(false);

        p9CheckBox.setText(resourceMap.getString("p9CheckBox.text")); // NOI18N
        p9CheckBox.setName("p9CheckBox"); // NOI18N
        p9CheckBox.setOpaque(false);

        // The initial spinner models use the Number constructor, because the maximum is null
        // (unbounded). The int literals box to Integer, so getValue returns an Integer that the
        // age getters can cast. setSettings replaces these models.
        age1Spinner.setModel(new javax.swing.SpinnerNumberModel(100, 0, null, 1));
        age1Spinner.setName("age1Spinner"); // NOI18N

        p10CheckBox.setText(resourceMap.getString("p10CheckBox.text")); // NOI18N
        p10CheckBox.setName("p10CheckBox"); // NOI18N
        p10CheckBox.setOpaque(false);

        age2Spinner.setModel(new javax.swing.SpinnerNumberModel(14, 0, null, 1));
        age2Spinner.setName("age2Spinner"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        age3Spinner.setModel(new javax.swing.SpinnerNumberModel(70, 0, null, 1));
        age3Spinner.setName("age3Spinner"); // NOI18N

        p11CheckBox.setText(resourceMap.getString("p11CheckBox.text")); // NOI18N
        p11CheckBox.setName("p11CheckBox"); // NOI18N
        p11CheckBox.setOpaque(false);

        age4Spinner.setModel(new javax.swing.SpinnerNumberModel(17, 0, null, 1));
        age4Spinner.setName("age4Spinner"); // NOI18N

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        age5Spinner.setModel(new javax.swing.SpinnerNumberModel(70, 0, null, 1));
        age5Spinner.setName("age5Spinner"); // NOI18N

        p12CheckBox.setText(resourceMap.getString("p12CheckBox.text")); // NOI18N
        p12CheckBox.setName("p12CheckBox"); // NOI18N
        p12CheckBox.setOpaque(false);

        age6Spinner.setModel(new javax.swing.SpinnerNumberModel(14, 0, null, 1));
        age6Spinner.setName("age6Spinner"); // NOI18N

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        age7Spinner.setModel(new javax.swing.SpinnerNumberModel(50, 0, null, 1));
        age7Spinner.setName("age7Spinner"); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(p9CheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(age1Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(p10CheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(age2Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(age3Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(p11CheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(age4Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(age5Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(p12CheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(age6Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(age7Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(p9CheckBox)
                    .addComponent(age1Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(p10CheckBox)
                    .addComponent(age2Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(age3Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(p11CheckBox)
                    .addComponent(age4Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2)
                    .addComponent(age5Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(p12CheckBox)
                    .addComponent(age6Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3)
                    .addComponent(age7Spinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout problemFinderPanelLayout = new javax.swing.GroupLayout(problemFinderPanel);
        problemFinderPanel.setLayout(problemFinderPanelLayout);
        problemFinderPanelLayout.setHorizontalGroup(
            problemFinderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(problemFinderPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(problemFinderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(problemFinderPanelLayout.createSequentialGroup()
                        .addGroup(problemFinderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(p1CheckBox)
                            .addComponent(p2CheckBox)
                            .addComponent(p3CheckBox))
                        .addGap(98, 98, 98)
                        .addGroup(problemFinderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(p7CheckBox)
                            .addComponent(p5CheckBox)
                            .addComponent(p6CheckBox))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        problemFinderPanelLayout.setVerticalGroup(
            problemFinderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(problemFinderPanelLayout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(problemFinderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(p1CheckBox)
                    .addComponent(p5CheckBox))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(problemFinderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(p2CheckBox)
                    .addComponent(p6CheckBox))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(problemFinderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(p3CheckBox)
                    .addComponent(p7CheckBox))
                .addGap(25, 25, 25)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(145, Short.MAX_VALUE))
        );

        tabbedPane.addTab(resourceMap.getString("problemFinderPanel.TabConstraints.tabTitle"), problemFinderPanel); // NOI18N

        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setOpaque(false);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Single selection keeps selectedCustomWord to one word, which is all the remove handler
        // deals with.
        customWordList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        customWordList.setName("customWordList"); // NOI18N
        jScrollPane1.setViewportView(customWordList);

        // Only the top, left and right edges get a line. The vertical layout puts a zero gap
        // between the toolbar and the list, so the two sit flush.
        jToolBar1.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, resourceMap.getColor("jToolBar1.border.matteColor"))); // NOI18N
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setName("jToolBar1"); // NOI18N

        addCustomButton.setIcon(resourceMap.getIcon("addCustomButton.icon")); // NOI18N
        addCustomButton.setToolTipText(resourceMap.getString("addCustomButton.toolTipText")); // NOI18N
        addCustomButton.setName("addCustomButton"); // NOI18N
        addCustomButton.setOpaque(false);
        // The add and remove buttons carry only an icon and a tool tip, with no text to serve as
        // an action command. They therefore use their own listeners instead of the command
        // dispatch in actionPerformed.
        addCustomButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addCustomButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(addCustomButton);

        removeCustomButton.setIcon(resourceMap.getIcon("removeCustomButton.icon")); // NOI18N
        removeCustomButton.setToolTipText(resourceMap.getString("removeCustomButton.toolTipText")); // NOI18N
        removeCustomButton.setName("removeCustomButton"); // NOI18N
        removeCustomButton.setOpaque(false);
        removeCustomButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeCustomButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(removeCustomButton);

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE)
                    .addComponent(jToolBar1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel4)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jToolBar1, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Added fifth, so this tab has index 4, which is the index tabbedPaneStateChanged tests
        // for.
        tabbedPane.addTab(resourceMap.getString("jPanel2.TabConstraints.tabTitle"), jPanel2); // NOI18N

        javax.swing.GroupLayout centrePanelLayout = new javax.swing.GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane)
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane)
                .addContainerGap())
        );

        // The tabs fill the centre of the content pane, and the button row is added to the south
        // below.
        getContentPane().add(centrePanel, java.awt.BorderLayout.CENTER);

        buttonsPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        // The button's text also serves as its action command, so actionPerformed recognises a
        // save only when this resource text is "OK". The same holds for cancel ("Cancel"),
        // defaults ("Reset to default") and change ("Change...").
        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        // Help goes through its own listener, not through the command dispatch in actionPerformed.
        infoButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        defaultButton.setText(resourceMap.getString("defaultButton.text")); // NOI18N
        defaultButton.setName("defaultButton"); // NOI18N

        // The default (non-Mac) order puts Save before Cancel; macButtonLayout replaces this
        // layout on the Mac.
        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(defaultButton, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 227, Short.MAX_VALUE)
                .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 55, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 73, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(cancelButton)
                    .addComponent(saveButton)
                    .addComponent(defaultButton)
                    .addComponent(infoButton))
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, java.awt.BorderLayout.SOUTH);

        // Sizes the dialog to the preferred sizes of the layouts above. The dialog is not
        // resizable, so this size stays.
        pack();
    }

    /**
     * Shows the chooser preset to the swatch's current colour. If the chooser reports a change,
     * stores the new colour in the swatch and tells the controller at once, so the canvas changes
     * even before Save. Nothing in this dialog reverts that call on Cancel.
     */
    private void canvasBackgroundColourDisplayLabelMouseClicked(java.awt.event.MouseEvent evt) {
        initColorChooser();
        colorChooser.setColor(canvasBackgroundColourDisplayLabel.getBackground());
        // The isUpdated check on the next line only makes sense once the chooser has closed, so it
        // relies on this show call returning after the user is done with the chooser.
        Main.getApplication().show(colorChooser);
        if (colorChooser.isUpdated()) {
            canvasBackgroundColourDisplayLabel.setBackground(colorChooser.getColor());
            controller.onCanvasColourChanged(colorChooser.getColor());
        }
        // The chooser is cleaned up and disposed after each use, but the field keeps it, so
        // initColorChooser reuses this same instance on the next click.
        colorChooser.destroy();
        colorChooser.dispose();
    }

    /**
     * Same flow as the canvas handler, but the new colour is only kept in the swatch. It reaches
     * the caller through getIndividualBoxBackgroundColour after the dialog closes.
     */
    private void individualBoxBackgroundColourDisplayLabelMouseClicked(java.awt.event.MouseEvent evt) {
        initColorChooser();
        colorChooser.setColor(individualBoxBackgroundColourDisplayLabel.getBackground());
        Main.getApplication().show(colorChooser);
        if (colorChooser.isUpdated()) {
            individualBoxBackgroundColourDisplayLabel.setBackground(colorChooser.getColor());
        }
        colorChooser.destroy();
        colorChooser.dispose();
    }

    /**
     * Same flow as the background swatch; the new border colour lives only in the swatch until the
     * caller reads getIndividualBoxBorderColour.
     */
    private void individualBoxBorderColourDisplayLabelMouseClicked(java.awt.event.MouseEvent evt) {
        initColorChooser();
        colorChooser.setColor(individualBoxBorderColourDisplayLabel.getBackground());
        Main.getApplication().show(colorChooser);
        if (colorChooser.isUpdated()) {
            individualBoxBorderColourDisplayLabel.setBackground(colorChooser.getColor());
        }
        colorChooser.destroy();
        colorChooser.dispose();
    }

    /**
     * Same flow again; the line colour is kept in the swatch for getConnectionLineColour.
     */
    private void connectionLineColourDisplayLabelMouseClicked(java.awt.event.MouseEvent evt) {
        initColorChooser();
        colorChooser.setColor(connectionLineColourDisplayLabel.getBackground());
        Main.getApplication().show(colorChooser);
        if (colorChooser.isUpdated()) {
            connectionLineColourDisplayLabel.setBackground(colorChooser.getColor());
        }
        colorChooser.destroy();
        colorChooser.dispose();
    }

    /**
     * Opens the help at the "preference" topic. The local variable shadows the controller field
     * and refers to the HelpController singleton.
     */
    private void infoButtonActionPerformed(java.awt.event.ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        controller.goTo("preference");
    }

    /**
     * Asks for a word and rejects a cancelled prompt (null), blank input and case-insensitive
     * duplicates. Any other word is appended to both the visible list and addedWords.
     */
    private void addCustomButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // This four-argument showInputDialog returns the typed text as an Object, or null if the
        // user cancels or closes the prompt.
        String word = (String) JOptionPane.showInputDialog(
                this,
                "Please enter a new word:",
                "Add new word",
                JOptionPane.INFORMATION_MESSAGE);

        if (word == null) {
            return;
        }

        // Only the trimmed copy is tested; the word itself is stored as typed, so "  Smith " is
        // accepted with its spaces.
        if (word.trim().isEmpty()) {
            JOptionPane.showMessageDialog(
                    this,
                    "Sorry, please enter a new word.",
                    "Try again",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Check if the word already existed in the list
        boolean detectSameWord = false;
        // Scans every row already in the model. Because of equalsIgnoreCase, "smith" matches an
        // existing "Smith", but " smith" with a leading space does not.
        for (int i = 0; i < listModel.size(); i++) {
            // The cast holds because the model receives only Strings, from getCustomWords and from
            // this input dialog.
            String element = (String) listModel.getElementAt(i);
            if (element.equalsIgnoreCase(word)) {
                detectSameWord = true;
            }
        }

        // A new word goes into addedWords as well as the model, so the caller receives it; the
        // dictionary itself is not changed here.
        if (!detectSameWord) {
            addedWords.add(word);
            listModel.addElement(word);
        } else {
            JOptionPane.showMessageDialog(
                    this,
                    "Sorry, the word is already in the list.",
                    "Try again",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Removes the word remembered by valueChanged from the model and records it in removedWords,
     * and disables Remove once the list is empty. Removing the row changes the selection, which
     * runs valueChanged again.
     */
    private void removeCustomButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (selectedCustomWord != null) {
            // Recorded even if the word was only added in this session, so such a word then
            // appears in both addedWords and removedWords.
            removedWords.add((String) selectedCustomWord);
            listModel.removeElement(selectedCustomWord);
            // With one word left, removing it brings the size to 0 and disables the button; with
            // more rows the button stays enabled.
            if (listModel.getSize() < 1) {
                removeCustomButton.setEnabled(false);
            }
        }
    }

    /**
     * Loads the custom words the first time the dictionary tab (index 4) is selected; isListLoaded
     * stops later visits from loading again.
     */
    private void tabbedPaneStateChanged(javax.swing.event.ChangeEvent evt) {
        int index = tabbedPane.getSelectedIndex();
        // Dictionary tab
        if (index == 4) {

            // Returns early once loading has finished, so switching back to the tab does not add
            // the words a second time.
            if (isListLoaded) {
                return;
            }

            // The custom words are read on a new thread, so the tab switch is not held up by
            // DictionaryUtils.getCustomWords. Each word is appended to listModel from that thread.
            Thread updater = new Thread() {

                @Override
                public void run() {
                    // The words are appended in the order getCustomWords returns them.
                    java.util.List<String> words = DictionaryUtils.getCustomWords();
                    for (String word : words) {
                        listModel.addElement(word);
                    }

                    // Set only after the last word is added. If getCustomWords throws, the thread
                    // ends with the flag still false, and the next visit to the tab tries again.
                    isListLoaded = true;
                }

            };

            // start() returns immediately, so the list fills in after the tab is already showing.
            updater.start();
        }
    }

    /**
     * Handles the four buttons registered with this listener, telling them apart by action
     * command, which for these buttons is their resource text. Any other command is ignored.
     */
    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();

        // Cancel only hides the dialog. Edits stay in the controls, but isUpdated stays false.
        if ("Cancel".equals(command)) {
            setVisible(false);
        } else if ("OK".equals(command)) {
            // Set before hiding, so isUpdated is already true when the caller of a modal show
            // regains control.
            isUpdated = true;
            setVisible(false);
        } else if ("Reset to default".equals(command)) {
            // Reloads every control from the default Setting but leaves the dialog open and
            // isUpdated unchanged. The dictionary list, addedWords and removedWords are not reset.
            setSettings(Config.settings.getDefaultSetting());
        } else if ("Change...".equals(command)) {

            // Built once and reused on later clicks, so it keeps its state between uses.
            if (folderChooser == null) {
                folderChooser = new JFileChooser();
            }

            // Starts in the folder currently shown. If that path is not a directory, JFileChooser
            // uses its nearest traversable parent instead.
            folderChooser.setCurrentDirectory(new File(defaultDirectoryTextField.getText()));
            folderChooser.setDialogTitle("Select a location");
            // Only folders can be chosen, so the selected file read below is a directory.
            folderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            folderChooser.setAcceptAllFileFilterUsed(true);

            // Open dialog
            if ((folderChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)) {
                // Only an approved choice changes the field; cancelling the chooser leaves the
                // previous path. The absolute path is stored, so getDefaultDirectory returns it in
                // full.
                defaultDirectoryTextField.setText(folderChooser.getSelectedFile().getAbsolutePath());
            }
        }
    }

    /**
     * True only if the dialog was closed with the save button; check it before using the values
     * from the other getters.
     */
    public boolean isUpdated() {
        return isUpdated;
    }

    /**
     * Returns the field's list itself, so it reflects every word added up to the moment it is
     * read.
     */
    public java.util.List<String> getAddedWords() {
        return addedWords;
    }

    /**
     * Returns the field's list itself; it can hold words that also appear in getAddedWords.
     */
    public java.util.List<String> getRemovedWords() {
        return removedWords;
    }

    /**
     * Returns the path shown in the read-only field, as set by setSettings or by the folder
     * chooser.
     */
    public String getDefaultDirectory() {
        return defaultDirectoryTextField.getText();
    }

    /**
     * The should getters read the check box state at call time, so they return whatever the user
     * left, whether or not the dialog was saved.
     */
    public boolean shouldOpenPreviousProject() {
        return openPreviousProjectCheckBox.isSelected();
    }

    public boolean shouldAskForBackup() {
        return askForBackupCheckBox.isSelected();
    }

    public boolean shouldAutomaticRecordMatch() {
        return automaticRecordMatchCheckBox.isSelected();
    }

    public boolean shouldCheckForUpdates() {
        return checkForUpdatesCheckBox.isSelected();
    }

    public boolean shouldShowNews() {
        return showNewsCheckBox.isSelected();
    }

    /**
     * Returns the combo position, not a stored format value: 0 for "Forename Surname", 1 for
     * "Surname, Forename", or -1 if nothing is selected. It is the counterpart of the
     * getNameFormatIndex lookup in setSettings.
     */
    public int getNameDisplayFormat() {
        return nameDisplayFormatComboBox.getSelectedIndex();
    }

    /**
     * Position in the " ", "Unknown", "?", "-" list, so a return of 2 means "?".
     */
    public int getEmptyForename() {
        return emptyForenameComboBox.getSelectedIndex();
    }

    /**
     * Same list as the forename combo; for example, 1 means "Unknown".
     */
    public int getEmptySurname() {
        return emptySurnameComboBox.getSelectedIndex();
    }

    public boolean shouldShowNamePrefixes() {
        return showNamePrefixesCheckBox.isSelected();
    }

    public boolean shouldShowNameSufixes() {
        return showNameSufixesCheckBox.isSelected();
    }

    /**
     * Position 0 to 3 in the list built in initComponents; for example, 2 means "Jan 1, 1900".
     */
    public int getDateDisplayFormat() {
        return dateDisplayFormatComboBox.getSelectedIndex();
    }

    /**
     * Position 0 to 2; for example, 1 means "Jan 1900".
     */
    public int getDateDisplay() {
        return dateDisplayComboBox.getSelectedIndex();
    }

    /**
     * The colour getters return the swatch background, which holds either the colour loaded by
     * setSettings or the last colour picked.
     */
    public Color getCanvasBackgroundColour() {
        return canvasBackgroundColourDisplayLabel.getBackground();
    }

    public Color getIndividualBoxBackgroundColour() {
        return individualBoxBackgroundColourDisplayLabel.getBackground();
    }

    public Color getIndividualBoxBorderColour() {
        return individualBoxBorderColourDisplayLabel.getBackground();
    }

    public Color getConnectionLineColour() {
        return connectionLineColourDisplayLabel.getBackground();
    }

    /**
     * The cast relies on the spinner value being an Integer. With the models built from int
     * values, an entry of 95 comes back as Integer 95 and unboxes to 95.
     */
    public int getAgeAtDeath() {
        return (Integer) age1Spinner.getValue();
    }

    /**
     * Read from age2. Its partner value for getAgeAtMarriageTo comes from age3, the spinner beside
     * it in the same row.
     */
    public int getAgeAtMarriageFrom() {
        return (Integer) age2Spinner.getValue();
    }

    public int getAgeAtMarriageTo() {
        return (Integer) age3Spinner.getValue();
    }

    public int getAgeForFatherFrom() {
        return (Integer) age4Spinner.getValue();
    }

    public int getAgeForFatherTo() {
        return (Integer) age5Spinner.getValue();
    }

    public int getAgeForMotherFrom() {
        return (Integer) age6Spinner.getValue();
    }

    public int getAgeForMotherTo() {
        return (Integer) age7Spinner.getValue();
    }

    /**
     * p1 maps to the unknown sex check; like the other should getters, it is read at call time.
     */
    public boolean shouldFindUnknownSex() {
        return p1CheckBox.isSelected();
    }

    public boolean shouldFindBirthBeforeParentBirth() {
        return p2CheckBox.isSelected();
    }

    public boolean shouldFindBirthAfterFatherDeath() {
        return p3CheckBox.isSelected();
    }

    public boolean shouldFindBirthBeforeParentMarriage() {
        return p5CheckBox.isSelected();
    }

    public boolean shouldFindBirthAfterMotherDeath() {
        return p6CheckBox.isSelected();
    }

    public boolean shouldFindInvalidEventOrder() {
        return p7CheckBox.isSelected();
    }

    /**
     * p9 to p12 switch on the age checks whose limits come from the spinners in the same rows: p9
     * with age1, p10 with age2 and age3, p11 with age4 and age5, and p12 with age6 and age7.
     */
    public boolean shouldFindAgeAtDeath() {
        return p9CheckBox.isSelected();
    }

    public boolean shouldFindAgeAtMarriage() {
        return p10CheckBox.isSelected();
    }

    public boolean shouldFindFatherAge() {
        return p11CheckBox.isSelected();
    }

    public boolean shouldFindMotherAge() {
        return p12CheckBox.isSelected();
    }
}
