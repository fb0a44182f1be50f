/*
 * Builds and drives the report setup screen: a split pane with a scrollable setup form on the left
 * and an empty content panel on the right that the controller fills. Button clicks, combo changes
 * and divider moves are forwarded to ReportController (generate, pick a start person, export as
 * PDF or RTF, open the fact-type dialog, divider drags). The controller then reads the form back
 * through the getters here. updateFormStatus ties the visibility of the report-type, generation
 * and address controls to the selected report name, so it needs the name combo box to hold a
 * selection. initComponents must run before any other member touches a component field.
 */
package uk.co.milerix.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.swingx.JXTitledSeparator;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.ReportController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.reports.AbstractReport;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.custom.CustomListCellRenderer;
import uk.co.milerix.views.custom.CustomStatusBarPanel;
import uk.co.milerix.views.custom.CustomToolBarPanel;
import uk.co.milerix.views.custom.JSplitPaneWithZeroSizeDivider;

public class ReportsPanel extends AbstractViewPanel implements
        ListSelectionListener, MouseListener {

    /**
     * Receives every user command from this panel and supplies the report list, selected person
     * and status text back through the public setters.
     */
    private ReportController controller;
    /**
     * Selection model of reportList, kept so this panel can register itself as its selection
     * listener.
     */
    private ListSelectionModel listSelectionModel;
    /**
     * Backing model of reportList; the list is constructed on this model inside initComponents.
     */
    private DefaultListModel model;
    private JLabel blankLabel;
    private JPanel bottomPanel;
    private ButtonGroup buttonGroup;
    /**
     * Right-hand side of the split pane, empty after construction and handed out through
     * getContainerPanel for the controller to fill.
     */
    private JPanel contentPanel;
    private JButton createANewChartButton;
    /**
     * Holds four sample date strings; only the selected index leaves this panel, through
     * getDateDisplayFormat.
     */
    private JComboBox dateDisplayFormatComboBox;
    private JXTitledSeparator dateDisplayFormatSeparator;
    private JPanel existingPanel;
    private JXTitledSeparator factDataSeparator7;
    /**
     * Scrolled container whose single child is swapped by the New/Saved toggle buttons.
     */
    private JPanel formPanel;
    private JButton generateButton;
    /**
     * Number of generations for a narrative report; shown and enabled only while updateFormStatus
     * finds "Narrative Report" selected.
     */
    private JSpinner generationSpinner;
    private JXTitledSeparator generationTitledSeparator;
    private JButton hideButton;
    private JCheckBox includeAddressesCheckBox;
    private JButton includeButton;
    private JCheckBox includeMediaCheckBox;
    private JCheckBox includeNotesCheckBox;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JToolBar.Separator jSeparator1;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    /**
     * Setup form (start person, title, report choice, options, generate button) placed in
     * formPanel while the New toggle is selected.
     */
    private JPanel newPanel;
    private JToggleButton newToggleButton;
    /**
     * Export buttons, disabled at construction and switched together by enableToolBar.
     */
    private JButton pdfButton;
    private JToolBar printToolBar;
    private JButton recentChartsToOpenButton;
    private JList reportList;
    /**
     * Holds AbstractReport objects added by setReportList; updateFormStatus branches on their
     * toString text.
     */
    private JComboBox reportNameComboBox;
    private JXTitledSeparator reportNameTitledSeparator;
    /**
     * Report title read (trimmed) by getReportTitle and cleared after each generate.
     */
    private JTextArea reportTitleTextArea;
    /**
     * Holds the strings "Ancestors" and "Descendants", returned as-is by getSelectedReportType.
     */
    private JComboBox reportTypeComboBox;
    private JXTitledSeparator reportTypeTitledSeparator;
    private JPanel reportWizard;
    private JButton rtfButton;
    private JToggleButton savedToggleButton;
    private JButton selectButton;
    private JPanel setupPanel;
    private JToolBar setupToolBar;
    private JPanel setupToolbarPanel;
    private JButton showButton;
    /**
     * Divider position is reported to the controller on every change and is set to 0 to hide the
     * setup side.
     */
    private JSplitPaneWithZeroSizeDivider splitPane;
    private JTextField startPersonTextField;
    private JXTitledSeparator startPersonXTitledSeparator;
    private JXTitledSeparator startPersonXTitledSeparator1;
    /**
     * Shows "Index: " followed by the number passed to setStatus.
     */
    private JLabel statusLabel;

    /**
     * Wires the panel in a fixed order: build components, attach undo support, apply Mac styling,
     * attach list listeners, set the initial hidden and disabled state, then start reporting
     * divider moves.
     */
    public ReportsPanel(ReportController controller) {
        this.controller = controller;
        // Must be created before initComponents, because the JList is constructed on this model
        // there.
        model = new DefaultListModel();
        // Every component field is null until this runs, so every later statement depends on it.
        initComponents();
        applyUndoAction();
        // On macOS the status label, show/hide/export buttons, select button and include button
        // get a smaller font, no painted borders or the Aqua "textured" button style.
        if (Config.isMac) {
            final Font font = new Font("Lucida Grande", Font.PLAIN, 11);
            statusLabel.setFont(font);
            statusLabel.setForeground(Color.black);
            showButton.setBorderPainted(false);
            hideButton.setBorderPainted(false);
            pdfButton.setBorderPainted(false);
            pdfButton.setBorderPainted(false);
            rtfButton.setBorderPainted(false);
            rtfButton.setBorderPainted(false);
            // "JButton.buttonType" is a client property read by the macOS Aqua look and feel;
            // other looks and feels ignore it.
            selectButton.putClientProperty("JButton.buttonType", "textured");
            includeButton.setFont(font);
        }
        CustomListCellRenderer renderer = new CustomListCellRenderer();
        // Custom renderer controls how each entry of the list model is drawn.
        reportList.setCellRenderer(renderer);
        //Get the selection model for the JList. 
        listSelectionModel = reportList.getSelectionModel();
        //Listen for selection changes on the JList.
        listSelectionModel.addListSelectionListener(this);
        //Explicitly add a mouseListener to the JList
        reportList.addMouseListener(this);

        // Type, generation and title controls start hidden or disabled; updateFormStatus later
        // shows type and generation again when "Narrative Report" is selected.
        reportTypeComboBox.setEnabled(false);
        generationSpinner.setEnabled(false);
        // Only the hide button starts visible; toggleShowAndHideButton keeps exactly one of the
        // two shown afterwards.
        showButton.setVisible(false);
        savedToggleButton.setVisible(false);
        startPersonXTitledSeparator1.setVisible(false);
        jScrollPane1.setVisible(false);
        reportTitleTextArea.setVisible(false);
        // Export stays disabled until enableToolBar(true) is called.
        enableToolBar(false);

        // Added after initComponents, so the initial setDividerLocation(180) there does not reach
        // the controller. Later moves do, whether dragged by the user or set by toggleLeftPanel.
        splitPane.addPropertyChangeListener("dividerLocation", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // JSplitPane fires this property with a boxed int, so the cast to Integer holds.
                Integer location = (Integer) evt.getNewValue();
                controller.onDividerDragged(location);
            }
        });
    }

    /**
     * Puts keyboard focus on the start-person select button; it only succeeds once the panel is
     * displayable in a window.
     */
    public void initFocus() {
        selectButton.requestFocusInWindow();
    }

    /**
     * Attaches TextUndoManager's undo handling to the report title area.
     */
    private void applyUndoAction() {
        TextUndoManager.applyTo(reportTitleTextArea);
        TextUndoManager.applyTo(reportTitleTextArea);
    }

    /**
     * true collapses the setup side by moving the divider to 0. false restores JSplitPane's last
     * divider location. Example: divider at 180, hide clicked: location becomes 0 and the last
     * location becomes 180; show clicked: divider returns to 180. Each call also flips which of
     * show/hide is visible.
     */
    public void toggleLeftPanel(boolean enable) {
        if (enable) {
            splitPane.setDividerLocation(0);
        } else {
            splitPane.setDividerLocation(splitPane.getLastDividerLocation());
        }
        toggleShowAndHideButton(!enable);
    }

    /**
     * Shows exactly one of the two buttons: true shows hide (panel open), false shows show (panel
     * collapsed).
     */
    public void toggleShowAndHideButton(boolean enabled) {
        hideButton.setVisible(enabled);
        showButton.setVisible(!enabled);
    }

    /**
     * Writes the given count into the status label with an "Index: " prefix.
     */
    public void setStatus(int size) {
        statusLabel.setText("Index: " + size);
    }

    public JList getList() {
        return reportList;
    }

    /**
     * Appends to whatever the combo already holds, so calling this twice lists each report twice.
     * The first addItem into an empty combo selects that item and fires the item listener, which
     * runs updateFormStatus before the explicit call below.
     */
    public void setReportList(List<AbstractReport> reports) {
        for (AbstractReport report : reports) {
            reportNameComboBox.addItem(report);
        }

        updateFormStatus();
    }

    /**
     * Right-hand panel with a BorderLayout, into which the controller places generated output.
     */
    public JPanel getContainerPanel() {
        return contentPanel;
    }

    //This method is required by ListSelectionListener.
    @Override
    public void valueChanged(ListSelectionEvent e) {
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        int selectedIndex = reportList.getSelectedIndex();
        boolean isAdjusting = e.getValueIsAdjusting();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void modelPropertyChange(PropertyChangeEvent evt) {
    }

    /**
     * Shows the person's getNewName text in the read-only start-person field; individual must not
     * be null.
     */
    public void setSelectedPerson(Individual individual) {
        startPersonTextField.setText(individual.getNewName());
    }

    /**
     * Expects a selected item; the branch compares its toString text. Example: "Narrative Report"
     * shows and enables the type combo, the generation spinner and their separators, and hides the
     * address box. "Individual Report" hides type and generation and shows the address box. Any
     * other name hides all of them.
     */
    public void updateFormStatus() {
        AbstractReport reportItem = (AbstractReport) reportNameComboBox.getSelectedItem();
        if (!"Narrative Report".equals(reportItem.toString())) {
            reportTypeTitledSeparator.setVisible(false);
            reportTypeComboBox.setEnabled(false);
            reportTypeComboBox.setVisible(false);
            generationTitledSeparator.setVisible(false);
            generationSpinner.setEnabled(false);
            generationSpinner.setVisible(false);
        } else {
            reportTypeTitledSeparator.setVisible(true);
            reportTypeComboBox.setEnabled(true);
            reportTypeComboBox.setVisible(true);
            generationTitledSeparator.setVisible(true);
            generationSpinner.setEnabled(true);
            generationSpinner.setVisible(true);
        }

        // Hiding the box leaves its selected state unchanged, so shouldIncludeAddresses can return
        // true while the box is hidden; it starts selected.
        includeAddressesCheckBox.setEnabled("Individual Report".equals(reportItem.toString()));
        // Visibility follows the enabled flag set on the line above, so the box appears only for
        // "Individual Report".
        includeAddressesCheckBox.setVisible(includeAddressesCheckBox.isEnabled());
    }

    /**
     * Switches the PDF and RTF export buttons together.
     */
    public void enableToolBar(boolean enable) {
        pdfButton.setEnabled(enable);
        rtfButton.setEnabled(enable);
    }

    /**
     * Leading and trailing whitespace is removed, so a title of only spaces comes back as an empty
     * string.
     */
    public String getReportTitle() {
        return reportTitleTextArea.getText().trim();
    }

    /**
     * Returns the selected AbstractReport as Object, or null when the combo is empty.
     */
    public Object getSelectedReportName() {
        return reportNameComboBox.getSelectedItem();
    }

    /**
     * The cast holds because the model contains only the two strings set in initComponents.
     */
    public String getSelectedReportType() {
        return (String) reportTypeComboBox.getSelectedItem();
    }

    /**
     * Unboxes the spinner value; the model keeps it at 1 or above, with no upper limit.
     */
    public int getSelectedReportGeneration() {
        return (Integer) generationSpinner.getValue();
    }

    public boolean shouldIncludeMedia() {
        return includeMediaCheckBox.isSelected();
    }

    public boolean shouldIncludeNotes() {
        return includeNotesCheckBox.isSelected();
    }

    public boolean shouldIncludeAddresses() {
        return includeAddressesCheckBox.isSelected();
    }

    /**
     * Index 0 to 3 follows the order of the four sample strings in the combo model, or -1 if
     * nothing is selected.
     */
    public int getDateDisplayFormat() {
        return dateDisplayFormatComboBox.getSelectedIndex();
    }

    /**
     * Creates every component first, then configures each one and nests it. Text, colours, fonts
     * and icons come from the ResourceMap for this class, looked up by
     * "<componentName>.<property>" keys, so renaming a component means renaming its resource keys.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        existingPanel = new JPanel();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        jSeparator5 = new JSeparator();
        // The stock locationToIndex returns the nearest row even for clicks in empty space below
        // the last row. This override returns -1 unless the point lies inside that row's bounds.
        // Example: three rows of 20 px and a click at y=100: super returns 2, whose bounds (y
        // 40–60) do not contain the point, so the result is -1.
        reportList = new JList(model) {
            @Override
            public int locationToIndex(Point location) {
                int index = super.locationToIndex(location);
                if (index != -1 && !getCellBounds(index, index).contains(location)) {
                    return -1;
                } else {
                    return index;
                }
            }
        }
        ;
        buttonGroup = new ButtonGroup();
        reportWizard = new JPanel();
        createANewChartButton = new JButton();
        recentChartsToOpenButton = new JButton();
        bottomPanel = new CustomStatusBarPanel();
        printToolBar = new JToolBar();
        jLabel1 = new JLabel();
        showButton = new JButton();
        hideButton = new JButton();
        jLabel4 = new JLabel();
        jSeparator1 = new JToolBar.Separator();
        jLabel5 = new JLabel();
        statusLabel = new JLabel();
        splitPane = new JSplitPaneWithZeroSizeDivider();
        setupPanel = new JPanel();
        setupToolbarPanel = new CustomToolBarPanel();
        setupToolBar = new JToolBar();
        blankLabel = new JLabel();
        newToggleButton = new JToggleButton();
        savedToggleButton = new JToggleButton();
        jLabel7 = new JLabel();
        pdfButton = new JButton();
        jLabel8 = new JLabel();
        rtfButton = new JButton();
        jScrollPane2 = new JScrollPane();
        formPanel = new JPanel();
        newPanel = new JPanel();
        jPanel1 = new JPanel();
        generationTitledSeparator = new JXTitledSeparator();
        startPersonXTitledSeparator1 = new JXTitledSeparator();
        generationSpinner = new JSpinner();
        reportNameTitledSeparator = new JXTitledSeparator();
        jScrollPane1 = new JScrollPane();
        reportTitleTextArea = new JTextArea();
        reportTypeComboBox = new JComboBox();
        startPersonXTitledSeparator = new JXTitledSeparator();
        reportTypeTitledSeparator = new JXTitledSeparator();
        reportNameComboBox = new JComboBox();
        startPersonTextField = new JTextField();
        selectButton = new JButton();
        generateButton = new JButton();
        includeMediaCheckBox = new JCheckBox();
        includeNotesCheckBox = new JCheckBox();
        factDataSeparator7 = new JXTitledSeparator();
        includeButton = new JButton();
        includeAddressesCheckBox = new JCheckBox();
        dateDisplayFormatSeparator = new JXTitledSeparator();
        dateDisplayFormatComboBox = new JComboBox();
        jPanel3 = new JPanel();
        jLabel3 = new JLabel();
        jSeparator6 = new JSeparator();
        contentPanel = new JPanel();

        // Resource map tied to ReportsPanel; every getString, getColor, getFont and getIcon below
        // reads from it.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ReportsPanel.class);
        existingPanel.setBackground(resourceMap.getColor("existingPanel.background")); // NOI18N
        existingPanel.setName("existingPanel"); // NOI18N
        existingPanel.setLayout(new BorderLayout());

        jPanel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setOpaque(false);
        jPanel2.setLayout(new BorderLayout());

        jLabel2.setHorizontalAlignment(JLabel.LEFT);
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jLabel2.setName("jLabel2"); // NOI18N
        jPanel2.add(jLabel2, BorderLayout.PAGE_START);

        jSeparator5.setName("jSeparator5"); // NOI18N
        jPanel2.add(jSeparator5, BorderLayout.CENTER);

        existingPanel.add(jPanel2, BorderLayout.NORTH);

        reportList.setBackground(resourceMap.getColor("reportList.background")); // NOI18N
        // At most one entry can be selected, so getSelectedIndex identifies the whole selection.
        reportList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        reportList.setName("reportList"); // NOI18N
        reportList.setOpaque(false);
        existingPanel.add(reportList, BorderLayout.CENTER);

        reportWizard.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("reportWizard.border.title")));
        reportWizard.setName("reportWizard"); // NOI18N
        reportWizard.setOpaque(false);

        createANewChartButton.setText(resourceMap.getString("createANewChartButton.text"));
        createANewChartButton.setName("createANewChartButton"); // NOI18N
        // Clicks go to createANewReportButtonActionPerformed, which switches to the New form or
        // shows a hint.
        createANewChartButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                createANewReportButtonActionPerformed(evt);
            }
        });

        recentChartsToOpenButton.setText(resourceMap.getString("recentChartsToOpenButton.text"));
        recentChartsToOpenButton.setName("recentChartsToOpenButton"); // NOI18N
        recentChartsToOpenButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                recentReportsToOpenButtonActionPerformed(evt);
            }
        });

        // The two wizard buttons sit side by side at fixed preferred widths of 183 and 181 px and
        // stretch vertically.
        javax.swing.GroupLayout reportWizardLayout = new javax.swing.GroupLayout(reportWizard);
        reportWizard.setLayout(reportWizardLayout);
        reportWizardLayout.setHorizontalGroup(
                reportWizardLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(reportWizardLayout.createSequentialGroup().addContainerGap().addComponent(createANewChartButton, GroupLayout.PREFERRED_SIZE, 183, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(recentChartsToOpenButton, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        reportWizardLayout.setVerticalGroup(
                reportWizardLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(reportWizardLayout.createSequentialGroup().addContainerGap().addGroup(reportWizardLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(createANewChartButton, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE).addComponent(recentChartsToOpenButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));

        setName("Form"); // NOI18N
        setLayout(new BorderLayout());

        bottomPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("bottomPanel.border.matteColor")));
        bottomPanel.setName("bottomPanel"); // NOI18N
        bottomPanel.setOpaque(false);
        // Fixes the status bar height at 25 px, matching the 25 px toolbar and status label
        // heights.
        bottomPanel.setPreferredSize(new Dimension(244, 25));
        bottomPanel.setLayout(new BorderLayout());

        printToolBar.setFloatable(false);
        printToolBar.setRollover(true);
        printToolBar.setName("printToolBar"); // NOI18N
        printToolBar.setOpaque(false);
        printToolBar.setPreferredSize(new Dimension(94, 25));

        jLabel1.setText(resourceMap.getString("jLabel1.text"));
        jLabel1.setName("jLabel1"); // NOI18N
        printToolBar.add(jLabel1);

        // Application-framework action map for this class bound to this instance; the show and
        // hide buttons take the actions named "showLeftPanel" and "hideLeftPanel" from it.
        ActionMap actionMap = Application.getInstance().getContext().getActionMap(ReportsPanel.class, this);
        // setAction copies the action's properties onto the button, so the icon and tooltip set
        // afterwards take precedence. A click runs the mapped action, if any, and the listener
        // added below.
        showButton.setAction(actionMap.get("showLeftPanel"));
        showButton.setIcon(resourceMap.getIcon("showButton.icon"));
        showButton.setToolTipText(resourceMap.getString("showButton.toolTipText"));
        showButton.setFocusable(false);
        showButton.setHorizontalTextPosition(SwingConstants.CENTER);
        showButton.setMaximumSize(new Dimension(25, 25));
        showButton.setMinimumSize(new Dimension(25, 25));
        showButton.setName("showButton"); // NOI18N
        showButton.setOpaque(false);
        showButton.setPreferredSize(new Dimension(25, 25));
        showButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The listener collapses or restores the setup side through toggleLeftPanel; hideButton
        // below does the opposite.
        showButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                showButtonActionPerformed(evt);
            }
        });
        printToolBar.add(showButton);

        hideButton.setAction(actionMap.get("hideLeftPanel"));
        hideButton.setIcon(resourceMap.getIcon("hideButton.icon"));
        hideButton.setToolTipText(resourceMap.getString("hideButton.toolTipText"));
        hideButton.setFocusable(false);
        hideButton.setHorizontalTextPosition(SwingConstants.CENTER);
        hideButton.setMaximumSize(new Dimension(25, 25));
        hideButton.setMinimumSize(new Dimension(25, 25));
        hideButton.setName("hideButton"); // NOI18N
        hideButton.setOpaque(false);
        hideButton.setPreferredSize(new Dimension(25, 25));
        hideButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        hideButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                hideButtonActionPerformed(evt);
            }
        });
        printToolBar.add(hideButton);

        jLabel4.setText(resourceMap.getString("jLabel4.text"));
        jLabel4.setName("jLabel4"); // NOI18N
        printToolBar.add(jLabel4);

        jSeparator1.setName("jSeparator1"); // NOI18N
        printToolBar.add(jSeparator1);

        jLabel5.setText(resourceMap.getString("jLabel5.text"));
        jLabel5.setName("jLabel5"); // NOI18N
        printToolBar.add(jLabel5);

        bottomPanel.add(printToolBar, BorderLayout.CENTER);

        // Resource font and colour apply first; on macOS the constructor then overrides them.
        statusLabel.setFont(resourceMap.getFont("statusLabel.font")); // NOI18N
        statusLabel.setForeground(resourceMap.getColor("statusLabel.foreground")); // NOI18N
        statusLabel.setName("statusLabel"); // NOI18N
        statusLabel.setPreferredSize(new Dimension(150, 25));
        bottomPanel.add(statusLabel, BorderLayout.EAST);

        add(bottomPanel, BorderLayout.SOUTH);

        splitPane.setBackground(resourceMap.getColor("splitPane.background")); // NOI18N
        splitPane.setBorder(null);
        // Initial setup-side width of 180 px, matching setupToolbarPanel's preferred width.
        splitPane.setDividerLocation(180);
        splitPane.setName("splitPane"); // NOI18N

        setupPanel.setBackground(resourceMap.getColor("setupPanel.background")); // NOI18N
        // A zero minimum size lets the divider be dragged fully left; JSplitPane respects
        // component minimums while dragging.
        setupPanel.setMinimumSize(new Dimension(0, 0));
        setupPanel.setName("setupPanel"); // NOI18N
        setupPanel.setLayout(new BorderLayout());

        setupToolbarPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, resourceMap.getColor("setupToolbarPanel.border.matteColor")));
        setupToolbarPanel.setMinimumSize(new Dimension(2, 25));
        setupToolbarPanel.setName("setupToolbarPanel"); // NOI18N
        setupToolbarPanel.setOpaque(false);
        setupToolbarPanel.setPreferredSize(new Dimension(180, 25));
        setupToolbarPanel.setLayout(new BorderLayout());

        setupToolBar.setFloatable(false);
        setupToolBar.setRollover(true);
        setupToolBar.setMinimumSize(new Dimension(2, 25));
        setupToolBar.setName("setupToolBar"); // NOI18N
        setupToolBar.setOpaque(false);

        blankLabel.setText(resourceMap.getString("blankLabel.text"));
        blankLabel.setName("blankLabel"); // NOI18N
        setupToolBar.add(blankLabel);

        // The group makes New and Saved mutually exclusive; New starts selected, matching the form
        // that is shown first.
        buttonGroup.add(newToggleButton);
        newToggleButton.setIcon(resourceMap.getIcon("newToggleButton.icon")); // NOI18N
        newToggleButton.setSelected(true);
        newToggleButton.setToolTipText(resourceMap.getString("newToggleButton.toolTipText"));
        // reportToggleButtonActionPerformed compares the action command with the literals "New"
        // and "Saved", so these resource values must equal those strings.
        newToggleButton.setActionCommand(resourceMap.getString("newToggleButton.actionCommand"));
        newToggleButton.setFocusable(false);
        newToggleButton.setName("newToggleButton"); // NOI18N
        newToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        newToggleButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                reportToggleButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(newToggleButton);

        buttonGroup.add(savedToggleButton);
        savedToggleButton.setIcon(resourceMap.getIcon("savedToggleButton.icon")); // NOI18N
        savedToggleButton.setToolTipText(resourceMap.getString("savedToggleButton.toolTipText"));
        savedToggleButton.setActionCommand(resourceMap.getString("savedToggleButton.actionCommand"));
        savedToggleButton.setFocusable(false);
        savedToggleButton.setName("savedToggleButton"); // NOI18N
        savedToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        savedToggleButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                reportToggleButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(savedToggleButton);

        jLabel7.setText(resourceMap.getString("jLabel7.text"));
        jLabel7.setName("jLabel7"); // NOI18N
        setupToolBar.add(jLabel7);

        pdfButton.setIcon(resourceMap.getIcon("pdfButton.icon")); // NOI18N
        pdfButton.setToolTipText(resourceMap.getString("pdfButton.toolTipText"));
        pdfButton.setFocusable(false);
        pdfButton.setHorizontalAlignment(SwingConstants.TRAILING);
        pdfButton.setName("pdfButton"); // NOI18N
        pdfButton.setOpaque(false);
        pdfButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Clicks ask the controller to export as PDF; rtfButton below does the same for RTF.
        pdfButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                pdfButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(pdfButton);

        jLabel8.setText(resourceMap.getString("jLabel8.text"));
        jLabel8.setName("jLabel8"); // NOI18N
        setupToolBar.add(jLabel8);

        rtfButton.setIcon(resourceMap.getIcon("rtfButton.icon")); // NOI18N
        rtfButton.setToolTipText(resourceMap.getString("rtfButton.toolTipText"));
        rtfButton.setFocusable(false);
        rtfButton.setHorizontalTextPosition(SwingConstants.CENTER);
        rtfButton.setName("rtfButton"); // NOI18N
        rtfButton.setOpaque(false);
        rtfButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        rtfButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                rtfButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(rtfButton);

        setupToolbarPanel.add(setupToolBar, BorderLayout.WEST);

        setupPanel.add(setupToolbarPanel, BorderLayout.NORTH);

        jScrollPane2.setBorder(null);
        jScrollPane2.setName("jScrollPane2"); // NOI18N

        formPanel.setBackground(resourceMap.getColor("formPanel.background")); // NOI18N
        formPanel.setName("formPanel"); // NOI18N
        formPanel.setLayout(new BorderLayout());

        newPanel.setName("newPanel"); // NOI18N
        newPanel.setOpaque(false);
        newPanel.setLayout(new BorderLayout());

        jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setOpaque(false);
        jPanel1.setPreferredSize(new Dimension(170, 450));

        generationTitledSeparator.setName("generationTitledSeparator"); // NOI18N
        generationTitledSeparator.setTitle(resourceMap.getString("generationTitledSeparator.title")); // NOI18N

        startPersonXTitledSeparator1.setName("startPersonXTitledSeparator1"); // NOI18N
        startPersonXTitledSeparator1.setTitle(resourceMap.getString("startPersonXTitledSeparator1.title")); // NOI18N

        // Starts at 1 with minimum 1, no maximum and a step of 1, so getSelectedReportGeneration
        // always returns at least 1.
        generationSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(1), Integer.valueOf(1), null, Integer.valueOf(1)));
        generationSpinner.setName("generationSpinner"); // NOI18N

        reportNameTitledSeparator.setName("reportNameTitledSeparator"); // NOI18N
        reportNameTitledSeparator.setTitle(resourceMap.getString("reportNameTitledSeparator.title")); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        reportTitleTextArea.setColumns(20);
        reportTitleTextArea.setFont(resourceMap.getFont("reportTitleTextArea.font"));
        reportTitleTextArea.setLineWrap(true);
        reportTitleTextArea.setRows(5);
        reportTitleTextArea.setWrapStyleWord(true);
        reportTitleTextArea.setName("reportTitleTextArea"); // NOI18N
        jScrollPane1.setViewportView(reportTitleTextArea);

        reportTypeComboBox.setModel(new DefaultComboBoxModel(new String[]{"Ancestors", "Descendants"}));
        reportTypeComboBox.setFocusable(false);
        reportTypeComboBox.setName("reportTypeComboBox"); // NOI18N
        // Fires for both the deselected and the selected item, so updateFormStatus runs twice per
        // change; it only sets visibility and enabled flags, so repeats are harmless.
        reportTypeComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                reportTypeComboBoxItemStateChanged(evt);
            }
        });

        startPersonXTitledSeparator.setName("startPersonXTitledSeparator"); // NOI18N
        startPersonXTitledSeparator.setTitle(resourceMap.getString("startPersonXTitledSeparator.title")); // NOI18N

        reportTypeTitledSeparator.setName("reportTypeTitledSeparator"); // NOI18N
        reportTypeTitledSeparator.setTitle(resourceMap.getString("reportTypeTitledSeparator.title")); // NOI18N

        reportNameComboBox.setFocusable(false);
        reportNameComboBox.setName("reportNameComboBox"); // NOI18N
        // Any change of report name re-runs updateFormStatus, which shows or hides the
        // report-specific options.
        reportNameComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                reportNameComboBoxItemStateChanged(evt);
            }
        });

        // Not editable, so its text changes only through setSelectedPerson after the select button
        // asks the controller to choose someone.
        startPersonTextField.setEditable(false);
        startPersonTextField.setColumns(10);
        startPersonTextField.setName("startPersonTextField"); // NOI18N

        selectButton.setText(resourceMap.getString("selectButton.text"));
        selectButton.setName("selectButton"); // NOI18N
        selectButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        generateButton.setText(resourceMap.getString("generateButton.text"));
        generateButton.setName("generateButton"); // NOI18N
        generateButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                generateButtonActionPerformed(evt);
            }
        });

        // Media, notes and address options all start selected, so their getters return true until
        // the user clears them.
        includeMediaCheckBox.setSelected(true);
        includeMediaCheckBox.setText(resourceMap.getString("includeMediaCheckBox.text"));
        includeMediaCheckBox.setName("includeMediaCheckBox"); // NOI18N
        includeMediaCheckBox.setOpaque(false);

        includeNotesCheckBox.setSelected(true);
        includeNotesCheckBox.setText(resourceMap.getString("includeNotesCheckBox.text"));
        includeNotesCheckBox.setName("includeNotesCheckBox"); // NOI18N
        includeNotesCheckBox.setOpaque(false);

        factDataSeparator7.setName("factDataSeparator7"); // NOI18N
        factDataSeparator7.setTitle(resourceMap.getString("factDataSeparator7.title")); // NOI18N

        includeButton.setText(resourceMap.getString("includeButton.text"));
        includeButton.setName("includeButton"); // NOI18N
        includeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                includeButtonActionPerformed(evt);
            }
        });

        includeAddressesCheckBox.setSelected(true);
        includeAddressesCheckBox.setText(resourceMap.getString("includeAddressesCheckBox.text"));
        includeAddressesCheckBox.setName("includeAddressesCheckBox"); // NOI18N
        includeAddressesCheckBox.setOpaque(false);

        dateDisplayFormatSeparator.setName("dateDisplayFormatSeparator"); // NOI18N
        dateDisplayFormatSeparator.setTitle(resourceMap.getString("dateDisplayFormatSeparator.title"));

        // The four samples show the supported layouts; only the chosen index reaches the
        // controller.
        dateDisplayFormatComboBox.setModel(new DefaultComboBoxModel(new String[]{"1 Jan 1900", "1 January 1900", "Jan 1, 1900", "January 1, 1900"}));
        dateDisplayFormatComboBox.setFocusable(false);
        dateDisplayFormatComboBox.setName("dateDisplayFormatComboBox"); // NOI18N

        // All form controls share one stretched column. The vertical order is: start person,
        // title, report name, report type, generation, facts, date format, the three include
        // boxes, then generate. Components hidden by updateFormStatus take no space, because
        // GroupLayout honours visibility by default.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(factDataSeparator7, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(startPersonXTitledSeparator, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(jPanel1Layout.createSequentialGroup().addComponent(startPersonTextField).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(selectButton, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)).addComponent(startPersonXTitledSeparator1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(generationSpinner).addComponent(generationTitledSeparator, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(reportTypeComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(reportTypeTitledSeparator, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(reportNameComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(reportNameTitledSeparator, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(generateButton, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)).addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE).addComponent(includeNotesCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(includeButton, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE).addComponent(dateDisplayFormatSeparator, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(dateDisplayFormatComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(includeAddressesCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(includeMediaCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addComponent(startPersonXTitledSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE).addComponent(startPersonTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(selectButton)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(startPersonXTitledSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(reportNameTitledSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(reportNameComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(reportTypeTitledSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(reportTypeComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(generationTitledSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(generationSpinner, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(factDataSeparator7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(includeButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(dateDisplayFormatSeparator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(dateDisplayFormatComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(includeMediaCheckBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(includeNotesCheckBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(includeAddressesCheckBox).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(generateButton).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Places the form in newPanel; the header panel built below goes above it.
        newPanel.add(jPanel1, BorderLayout.CENTER);

        jPanel3.setBorder(BorderFactory.createEmptyBorder(1, 5, 5, 5));
        jPanel3.setName("jPanel3"); // NOI18N
        jPanel3.setOpaque(false);
        jPanel3.setLayout(new BorderLayout());

        jLabel3.setHorizontalAlignment(JLabel.LEFT);
        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jLabel3.setName("jLabel3"); // NOI18N
        jPanel3.add(jLabel3, BorderLayout.CENTER);

        jSeparator6.setName("jSeparator6"); // NOI18N
        jPanel3.add(jSeparator6, BorderLayout.SOUTH);

        newPanel.add(jPanel3, BorderLayout.NORTH);

        formPanel.add(newPanel, BorderLayout.CENTER);

        // formPanel scrolls inside jScrollPane2, so a tall form on a short window stays reachable.
        jScrollPane2.setViewportView(formPanel);

        setupPanel.add(jScrollPane2, BorderLayout.CENTER);

        // Setup form on the left, output container on the right.
        splitPane.setLeftComponent(setupPanel);

        contentPanel.setName("contentPanel"); // NOI18N
        contentPanel.setLayout(new BorderLayout());
        splitPane.setRightComponent(contentPanel);

        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Empties formPanel on every click, then re-adds the setup form only for "New", so "Saved"
     * leaves the area blank. updateUI reinstalls the look-and-feel delegate, which also makes the
     * changed panel lay out and repaint.
     */
    private void reportToggleButtonActionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        formPanel.removeAll();
        if ("New".equals(command)) {
            formPanel.add(newPanel, BorderLayout.CENTER);
        } else if ("Saved".equals(command)) {
        }
        formPanel.updateUI();
    }

    /**
     * The controller reads the title through getReportTitle during generate, so the title is
     * cleared only after that call returns; clearing first would send an empty title.
     */
    private void generateButtonActionPerformed(ActionEvent evt) {
        controller.generate();
        reportTitleTextArea.setText("");
    }

    /**
     * Report type changes do not affect visibility in updateFormStatus; the call just re-applies
     * the same state.
     */
    private void reportTypeComboBoxItemStateChanged(ItemEvent evt) {
        updateFormStatus();
    }

    private void reportNameComboBoxItemStateChanged(ItemEvent evt) {
        updateFormStatus();
    }

    /**
     * The controller picks an individual and is expected to report it back through
     * setSelectedPerson.
     */
    private void selectButtonActionPerformed(ActionEvent evt) {
        controller.selectIndividual();
    }

    /**
     * Restores the divider to its previous location and brings back the hide button.
     */
    private void showButtonActionPerformed(ActionEvent evt) {
        toggleLeftPanel(false);
    }

    /**
     * Collapses the setup side to divider location 0 and shows the show button.
     */
    private void hideButtonActionPerformed(ActionEvent evt) {
        toggleLeftPanel(true);
    }

    /**
     * If Saved is already selected, shows an information message. Otherwise doClick selects the
     * Saved toggle and fires its listener, which empties the form area. doClick works even though
     * the constructor hid that button.
     */
    private void recentReportsToOpenButtonActionPerformed(ActionEvent evt) {
        if (savedToggleButton.isSelected()) {
            JOptionPane.showMessageDialog(null, "Please select a recent report to start.", "Information", JOptionPane.INFORMATION_MESSAGE);
        } else {
            savedToggleButton.doClick();
        }
    }

    /**
     * Same pattern for New: with New already selected, the user is pointed to the setup form;
     * otherwise doClick selects New and its listener puts the setup form back.
     */
    private void createANewReportButtonActionPerformed(ActionEvent evt) {
        if (newToggleButton.isSelected()) {
            JOptionPane.showMessageDialog(null, "Please generate a chart from the report setup panel on the left.", "Information", JOptionPane.INFORMATION_MESSAGE);
        } else {
            newToggleButton.doClick();
        }
    }

    /**
     * Export is enabled only after enableToolBar(true), so this runs only once the toolbar has
     * been enabled.
     */
    private void pdfButtonActionPerformed(ActionEvent evt) {
        controller.exportAsPDF();
    }

    /**
     * Opens the controller's fact-type selection dialog; this panel does not read its result.
     */
    private void includeButtonActionPerformed(ActionEvent evt) {
        controller.launchIncludeFactTypeDialog();
    }

    private void rtfButtonActionPerformed(ActionEvent evt) {
        controller.exportAsRTF();
    }
}
