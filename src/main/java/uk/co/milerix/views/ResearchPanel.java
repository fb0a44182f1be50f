/*
 * Builds a research screen: a split pane with a filterable people table on the left and, on the
 * right, a search form above a small browser area with back, forward, location and refresh
 * controls. User actions become calls on ResearchController: search, back, forward, loadURL, and
 * setResearchData when a table row is selected. The controller pushes state back through the
 * public setters: fillTable, setSearchData, setSitList, setBrowserLocation and the button
 * enablers. Whatever renders pages is placed into the container returned by getBrowserPanel. The
 * constructor must call initComponents before anything else, because every later step dereferences
 * fields that it creates.
 */
package uk.co.milerix.views;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.swingx.JXSearchField;
import org.jdesktop.swingx.JXTextField;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.ResearchController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.views.custom.CustomStatusBarPanel;
import uk.co.milerix.views.custom.CustomToolBar;
import uk.co.milerix.views.custom.JSplitPaneWithZeroSizeDivider;
import uk.co.milerix.views.popupmenus.EditPopupMenu;
import uk.co.milerix.views.tables.PeopleTablePanel;

/**
 * Registers itself as the people table's TableListener, but only row selection does anything; the
 * data-changed, double-click and popup callbacks are left empty.
 */
public class ResearchPanel extends JPanel implements TableListener {

    /**
     * Receives every search, navigation, page-load and selection request raised by this panel.
     */
    private ResearchController controller;
    /**
     * Not built by initComponents but by createSearchField, so it stays null until the constructor
     * has called that method.
     */
    private JTextField searchTextField;
    private JButton backButton;
    private JLabel birthLabel;
    private JTextField birthTextField;
    /**
     * Empty BorderLayout container handed out by getBrowserPanel; it sits in the centre of
     * browserPanel, below the navigation toolbar.
     */
    private JPanel browserHolderPanel;
    private JPanel browserPanel;
    private JToolBar browserToolBar;
    private JLabel deathLabel;
    private JTextField deathTextField;
    private JLabel forenameLabel;
    private JTextField forenameTextField;
    private JButton forwardButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel keywordLabel;
    private JTextField keywordTextField;
    private JPanel listPanel;
    /**
     * The address that refreshPage loads, taken exactly as typed; it is disabled until
     * setBrowserLocation is first called.
     */
    private JTextField locationTextField;
    private JPanel paramPanel;
    /**
     * Holds the individuals shown on the left; fillTable replaces its data and filter narrows what
     * it displays.
     */
    private PeopleTablePanel peopleTablePanel;
    private JButton refreshButton;
    private JToolBar rightToolBar;
    private JButton searchButton;
    /**
     * Raw-typed combo; its items come from setSitList, and its selected index goes to the
     * controller with each search.
     */
    private JComboBox siteComboBox;
    private JLabel siteLabel;
    private JSplitPaneWithZeroSizeDivider splitPane;
    private JLabel surnameLabel;
    private JTextField surnameTextField;
    private JPanel toolbarPanel;
    /**
     * Toolbar above the table that receives the search field once createSearchField runs.
     */
    private JToolBar topToolBarA;
    private JPanel webviewPanel;

    public ResearchPanel(ResearchController controller) {
        this.controller = controller;
        // Must run first: the panels, fields and toolbars used in the rest of the constructor are
        // all created here.
        this.initComponents();

        // Installs one application-wide mouse listener per panel, so right clicks anywhere inside
        // the form or the table side open the edit popup.
        addGlobalJPanelListen(paramPanel);
        addGlobalJPanelListen(listPanel);

        // Placed after initComponents because it appends the new field to topToolBarA.
        createSearchField();

        if (Config.isMac) {
        }

        // Selection changes in the table now reach onTableRowSelected, which forwards the chosen
        // Individual to the controller.
        peopleTablePanel.addTableListener(this);
        // Navigation stays disabled until the controller reports history through
        // setBackButtonEnabled and setForwardButtonEnabled; refresh and the location field are
        // enabled only by setBrowserLocation.
        backButton.setEnabled(false);
        forwardButton.setEnabled(false);
        refreshButton.setEnabled(false);
        locationTextField.setEnabled(false);

        // Every insertion, removal or attribute change refilters the table with the whole current
        // text. For example, typing "Sm" makes two calls, first with "S" and then with "Sm".
        searchTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                filter(searchTextField.getText());
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                filter(searchTextField.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filter(searchTextField.getText());
            }
        });

        // Pressing Enter in the location field loads the typed address through refreshPage; the
        // check runs on key release and ignores all other keys.
        locationTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    refreshPage();
                }
            }
        });
    }

    /**
     * Moves the table selection to the given individual; the table panel does the lookup.
     */
    public void goToIndividual(Individual individual) {
        peopleTablePanel.changeSelectedRow(individual);
    }

    /**
     * Chooses the field type from the platform: a JXSearchField unless Config.isMac10() is true,
     * and otherwise a JXTextField that is made opaque. Both are given "Search" as their prompt
     * text. On Mac the field is also narrowed to 10 columns.
     */
    private void createSearchField() {
        if (!Config.isMac10()) {
            searchTextField = new JXSearchField("Search");
        } else {
            searchTextField = new JXTextField("Search");
            searchTextField.setOpaque(true);
        }

        if (Config.isMac) {
            searchTextField.setColumns(10);
            // Runs before the constructor attaches the document listener, so emptying the text
            // here does not filter the table.
            searchTextField.setText("");
        }

        // Appended after anything already in the toolbar.
        topToolBarA.add(searchTextField);
    }

    /**
     * Passes the text unchanged to the table; the document listener calls this on every edit of
     * the search field.
     */
    public void filter(String text) {
        peopleTablePanel.newFilter(text);
    }

    /**
     * Replaces the table's data with the given list.
     */
    public void fillTable(List<Individual> individuals) {
        peopleTablePanel.setModelData(individuals);
    }

    /**
     * Clearing a non-empty field fires removeUpdate, which calls filter(""); if the field is
     * already empty, no event fires and no refilter happens.
     */
    public void clearFilter() {
        searchTextField.setText("");
    }

    /**
     * Returns the inner holder, not browserPanel, so content added by callers cannot displace the
     * navigation toolbar in browserPanel's north slot.
     */
    public JPanel getBrowserPanel() {
        return this.browserHolderPanel;
    }

    /**
     * Only fills the five form fields and starts no search. The values are trimmed later, when the
     * search button is pressed.
     */
    public void setSearchData(String forename, String surname, String birth, String death, String keyword) {
        forenameTextField.setText(forename);
        surnameTextField.setText(surname);
        birthTextField.setText(birth);
        deathTextField.setText(death);
        keywordTextField.setText(keyword);
    }

    /**
     * JComboBox accepts -1, which clears the selection, up to its item count minus one; any other
     * index throws IllegalArgumentException.
     */
    public void setSelectedSite(int selectedIndex) {
        siteComboBox.setSelectedIndex(selectedIndex);
    }

    /**
     * Appends the items after any already present, then selects by index. For example, items
     * {"A","B","C"} with selectedIndex 2 leave "C" selected.
     */
    public void setSitList(String[] items, int selectedIndex) {
        for (int i = 0; i < items.length; i++) {
            siteComboBox.addItem(items[i]);
        }
        siteComboBox.setSelectedIndex(selectedIndex);
    }

    /**
     * Returns -1 when nothing is selected.
     */
    public int getSelectedSiteIndex() {
        return siteComboBox.getSelectedIndex();
    }

    /**
     * Affects the search form only; the table and browser areas keep their own colours.
     */
    public void setBackgroundColor(Color color) {
        paramPanel.setBackground(color);
    }

    /**
     * Moving the caret to 0 keeps the start of a long address visible. This call also enables
     * refresh and the location field, which are disabled until a location is first set.
     */
    public void setBrowserLocation(String location) {
        locationTextField.setText(location);
        locationTextField.setCaretPosition(0);
        refreshButton.setEnabled(true);
        locationTextField.setEnabled(true);
    }

    /**
     * The controller decides this from its own history; this panel only mirrors the state.
     */
    public void setBackButtonEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
    }

    public void setForwardButtonEnabled(boolean enabled) {
        forwardButton.setEnabled(enabled);
    }

    /**
     * Loads whatever text is in the location field, including any edits by the user; both the
     * refresh button and the Enter key end here.
     */
    public void refreshPage() {
        controller.loadURL(locationTextField.getText());
    }

    public void updateIndividualList() {
        peopleTablePanel.updateIndividualList();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every component, then assembles them. A status strip goes at the bottom and the
        // split pane in the centre. The split pane holds the toolbar and table on its left and, on
        // its right, the search form above the browser area. Colours, fonts, icons and texts are
        // read from the resource map under keys of the form "componentName.property".
        toolbarPanel = new CustomStatusBarPanel();
        rightToolBar = new JToolBar();
        splitPane = new JSplitPaneWithZeroSizeDivider();
        listPanel = new JPanel();
        topToolBarA = new CustomToolBar();
        peopleTablePanel = new PeopleTablePanel();
        webviewPanel = new JPanel();
        paramPanel = new JPanel();
        forenameTextField = new JTextField();
        surnameTextField = new JTextField();
        birthTextField = new JTextField();
        deathTextField = new JTextField();
        siteComboBox = new JComboBox<String>();
        searchButton = new JButton();
        forenameLabel = new JLabel();
        surnameLabel = new JLabel();
        birthLabel = new JLabel();
        deathLabel = new JLabel();
        siteLabel = new JLabel();
        keywordLabel = new JLabel();
        keywordTextField = new JTextField();
        browserPanel = new JPanel();
        browserHolderPanel = new JPanel();
        browserToolBar = new JToolBar();
        jLabel3 = new JLabel();
        backButton = new JButton();
        jLabel4 = new JLabel();
        forwardButton = new JButton();
        jLabel1 = new JLabel();
        locationTextField = new JTextField();
        jLabel5 = new JLabel();
        refreshButton = new JButton();
        jLabel2 = new JLabel();
        
        setName("Form"); // NOI18N
        setLayout(new BorderLayout());

        // The lookup goes through Application.getInstance(), so an application instance must
        // already be running before this panel is built.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(ResearchPanel.class);
        // Gives the status strip a one-pixel top line in the resource colour.
        toolbarPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("toolbarPanel.border.matteColor"))); // NOI18N
        // Maximum, minimum and preferred heights are all 25, so the strip keeps that height while
        // its width follows the panel.
        toolbarPanel.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 25));
        toolbarPanel.setMinimumSize(new java.awt.Dimension(65, 25));
        toolbarPanel.setName("toolbarPanel"); // NOI18N
        toolbarPanel.setOpaque(false);
        toolbarPanel.setPreferredSize(new java.awt.Dimension(622, 25));
        toolbarPanel.setLayout(new BorderLayout());

        rightToolBar.setBorder(null);
        rightToolBar.setFloatable(false);
        rightToolBar.setRollover(true);
        rightToolBar.setName("rightToolBar"); // NOI18N
        rightToolBar.setOpaque(false);
        // Reserves 300 pixels of width on the left of the status strip.
        rightToolBar.setPreferredSize(new java.awt.Dimension(300, 0));
        toolbarPanel.add(rightToolBar, BorderLayout.WEST);

        add(toolbarPanel, BorderLayout.SOUTH);

        splitPane.setBackground(resourceMap.getColor("splitPane.background")); // NOI18N
        splitPane.setBorder(null);
        // Puts the divider 180 pixels from the left edge, which sets the table side's initial
        // width.
        splitPane.setDividerLocation(180);
        splitPane.setName("splitPane"); // NOI18N

        listPanel.setBackground(resourceMap.getColor("listPanel.background")); // NOI18N
        listPanel.setName("listPanel"); // NOI18N
        listPanel.setLayout(new BorderLayout());

        topToolBarA.setBackground(resourceMap.getColor("topToolBarA.background")); // NOI18N
        topToolBarA.setBorder(null);
        topToolBarA.setFloatable(false);
        topToolBarA.setRollover(true);
        // Fixed at 13x25, but BorderLayout's north slot stretches it to the panel's width, so in
        // practice only the 25-pixel height holds.
        topToolBarA.setMaximumSize(new java.awt.Dimension(13, 25));
        topToolBarA.setMinimumSize(new java.awt.Dimension(13, 25));
        topToolBarA.setName("topToolBarA"); // NOI18N
        topToolBarA.setPreferredSize(new java.awt.Dimension(13, 25));
        listPanel.add(topToolBarA, BorderLayout.NORTH);

        peopleTablePanel.setFont(resourceMap.getFont("peopleTablePanel.font")); // NOI18N
        peopleTablePanel.setName("peopleTablePanel"); // NOI18N
        listPanel.add(peopleTablePanel, BorderLayout.CENTER);

        splitPane.setLeftComponent(listPanel);

        webviewPanel.setName("webviewPanel"); // NOI18N
        webviewPanel.setLayout(new BorderLayout());

        // A one-pixel bottom line separates the search form from the browser area below it.
        paramPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, resourceMap.getColor("paramPanel.border.matteColor"))); // NOI18N
        paramPanel.setName("paramPanel"); // NOI18N
        paramPanel.setOpaque(false);

        forenameTextField.setName("forenameTextField"); // NOI18N
        // This preferred width is overridden by the GroupLayout below, which gives the field a
        // preferred width of 115 and lets it grow.
        forenameTextField.setPreferredSize(new java.awt.Dimension(250, 20));

        surnameTextField.setName("surnameTextField"); // NOI18N

        birthTextField.setName("birthTextField"); // NOI18N
        birthTextField.setPreferredSize(new java.awt.Dimension(50, 20));

        deathTextField.setName("deathTextField"); // NOI18N
        deathTextField.setPreferredSize(new java.awt.Dimension(50, 20));

        siteComboBox.setToolTipText(resourceMap.getString("siteComboBox.toolTipText")); // NOI18N
        siteComboBox.setName("siteComboBox"); // NOI18N

        searchButton.setText(resourceMap.getString("searchButton.text")); // NOI18N
        searchButton.setName("searchButton"); // NOI18N
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchButtonActionPerformed(evt);
            }
        });

        forenameLabel.setText(resourceMap.getString("forenameLabel.text")); // NOI18N
        forenameLabel.setName("forenameLabel"); // NOI18N

        surnameLabel.setText(resourceMap.getString("surnameLabel.text")); // NOI18N
        surnameLabel.setName("surnameLabel"); // NOI18N

        birthLabel.setText(resourceMap.getString("birthLabel.text")); // NOI18N
        birthLabel.setName("birthLabel"); // NOI18N

        deathLabel.setText(resourceMap.getString("deathLabel.text")); // NOI18N
        deathLabel.setName("deathLabel"); // NOI18N

        siteLabel.setText(resourceMap.getString("siteLabel.text")); // NOI18N
        siteLabel.setName("siteLabel"); // NOI18N

        keywordLabel.setText(resourceMap.getString("keywordLabel.text")); // NOI18N
        keywordLabel.setName("keywordLabel"); // NOI18N

        keywordTextField.setText(resourceMap.getString("keywordTextField.text")); // NOI18N
        keywordTextField.setName("keywordTextField"); // NOI18N

        // Columns run left to right. The name labels come first, right-aligned, then a 10-pixel
        // gap and the name fields, which stretch from a preferred width of 115. Next are the birth
        // and death labels, then their fields at a fixed 65 pixels. After an 18-pixel gap comes
        // the site label, then one column holding the site combo and search button. Because that
        // group is not resizable on its own terms, the combo (min 0, preferred 157) and the button
        // share one width.
        GroupLayout paramPanelLayout = new GroupLayout(paramPanel);
        paramPanel.setLayout(paramPanelLayout);
        paramPanelLayout.setHorizontalGroup(
            paramPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(paramPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(paramPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(keywordLabel)
                    .addComponent(surnameLabel)
                    .addComponent(forenameLabel))
                .addGap(10, 10, 10)
                .addGroup(paramPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(surnameTextField)
                    .addComponent(forenameTextField, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE)
                    .addComponent(keywordTextField))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(paramPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(birthLabel)
                    .addComponent(deathLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(paramPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(birthTextField, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                    .addComponent(deathTextField, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(siteLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(paramPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(searchButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(siteComboBox, 0, 157, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Three rows follow an 11-pixel top gap: forename, birth and site centre-aligned; surname
        // beside death; keyword with the search button on a shared baseline.
        paramPanelLayout.setVerticalGroup(
            paramPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(paramPanelLayout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(paramPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(forenameLabel)
                    .addComponent(forenameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(birthTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(birthLabel)
                    .addComponent(siteComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(siteLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(paramPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(paramPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(deathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(deathLabel))
                    .addGroup(paramPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(surnameLabel)
                        .addComponent(surnameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(paramPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(keywordLabel)
                    .addComponent(keywordTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(searchButton))
                .addContainerGap())
        );

        // The search form stays above the browser area, so it is always visible whatever content
        // is loaded.
        webviewPanel.add(paramPanel, BorderLayout.NORTH);

        browserPanel.setName("browserPanel"); // NOI18N
        browserPanel.setOpaque(false);
        browserPanel.setLayout(new BorderLayout());

        browserHolderPanel.setName("browserHolderPanel"); // NOI18N
        browserHolderPanel.setLayout(new BorderLayout());
        browserPanel.add(browserHolderPanel, BorderLayout.CENTER);

        // A bottom line separates the navigation toolbar from the page content.
        browserToolBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, resourceMap.getColor("browserToolBar.border.matteColor"))); // NOI18N
        browserToolBar.setFloatable(false);
        browserToolBar.setRollover(true);
        browserToolBar.setName("browserToolBar"); // NOI18N

        // These labels sit between the toolbar's buttons and take their text from the resource
        // map.
        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N
        browserToolBar.add(jLabel3);

        backButton.setIcon(resourceMap.getIcon("backButton.icon")); // NOI18N
        // A non-focusable button does not take focus when clicked, so focus stays where the user
        // left it.
        backButton.setFocusable(false);
        backButton.setHorizontalTextPosition(SwingConstants.CENTER);
        backButton.setName("backButton"); // NOI18N
        backButton.setOpaque(false);
        backButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                backButtonActionPerformed(evt);
            }
        });
        browserToolBar.add(backButton);

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        browserToolBar.add(jLabel4);

        forwardButton.setIcon(resourceMap.getIcon("forwardButton.icon")); // NOI18N
        forwardButton.setFocusable(false);
        forwardButton.setHorizontalTextPosition(SwingConstants.CENTER);
        forwardButton.setName("forwardButton"); // NOI18N
        forwardButton.setOpaque(false);
        forwardButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        forwardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                forwardButtonActionPerformed(evt);
            }
        });
        browserToolBar.add(forwardButton);

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        browserToolBar.add(jLabel1);

        // Left and right lines only set the location field apart from the buttons beside it.
        locationTextField.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, resourceMap.getColor("locationTextField.border.matteColor"))); // NOI18N
        locationTextField.setName("locationTextField"); // NOI18N
        browserToolBar.add(locationTextField);

        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        browserToolBar.add(jLabel5);

        refreshButton.setIcon(resourceMap.getIcon("refreshButton.icon")); // NOI18N
        refreshButton.setFocusable(false);
        refreshButton.setHorizontalTextPosition(SwingConstants.CENTER);
        refreshButton.setName("refreshButton"); // NOI18N
        refreshButton.setOpaque(false);
        refreshButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                refreshButtonActionPerformed(evt);
            }
        });
        browserToolBar.add(refreshButton);

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        browserToolBar.add(jLabel2);

        browserPanel.add(browserToolBar, BorderLayout.NORTH);

        webviewPanel.add(browserPanel, BorderLayout.CENTER);

        // The right side holds both the search form and the browser, so the split divides the
        // table from them.
        splitPane.setRightComponent(webviewPanel);

        add(splitPane, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Trims every field before sending, so "  John " becomes "John". The site is sent as the
     * combo's index, or -1 if nothing is selected.
     */
    private void searchButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_searchButtonActionPerformed
        controller.setSearchAddress(forenameTextField.getText().trim(), surnameTextField.getText().trim(), birthTextField.getText().trim(), deathTextField.getText().trim(), keywordTextField.getText().trim(), siteComboBox.getSelectedIndex());
    }//GEN-LAST:event_searchButtonActionPerformed

    /**
     * The controller owns the navigation history; the button's enabled state comes back through
     * setBackButtonEnabled.
     */
    private void backButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_backButtonActionPerformed
        controller.goBack();
    }//GEN-LAST:event_backButtonActionPerformed

    private void forwardButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_forwardButtonActionPerformed
        controller.goForward();
    }//GEN-LAST:event_forwardButtonActionPerformed

    /**
     * Behaves the same as pressing Enter in the location field.
     */
    private void refreshButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_refreshButtonActionPerformed
        refreshPage();
    }//GEN-LAST:event_refreshButtonActionPerformed

    @Override
    public void onTableDataItemChanged(int number) {
    }

    @Override
    public void onTableRowSelected(int index, Object object) {
        // An index of -1 means the selection was cleared, so nothing is sent. Otherwise the object
        // is cast to Individual, and any other type would throw ClassCastException.
        if (index > -1) {
            controller.setResearchData((Individual) object);
        }
    }

    @Override
    public void onTableRowDoubleClicked(int index, Object object) {
    }

    @Override
    public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
    }

    // Shows the edit popup for right clicks on any component inside the given panel
    private void addGlobalJPanelListen(final JPanel panel) {
        panel.addMouseListener(new MouseAdapter() {
        });

        // Registered on the toolkit, so it sees mouse events for every component in the
        // application, including text fields that handle mouse input themselves. The descent check
        // then limits it to this panel. Each call adds another listener, and the constructor calls
        // this once per panel.
        Toolkit toolkit = getToolkit();
        toolkit.addAWTEventListener(new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent e) {
                if (e instanceof MouseEvent) {
                    MouseEvent me = (MouseEvent) e;
                    // isDescendingFrom is also true when the component is the panel itself.
                    // Pressed, released and clicked events all reach getEditPopup, which does its
                    // own filtering.
                    if (SwingUtilities.isDescendingFrom(me.getComponent(), panel)) {
                        getEditPopup(me, me.getComponent());
                    }
                }
            }
        }, AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Acts only on right-button events with a click count of 1 that the platform does not flag as
     * popup triggers. Focus moves to the clicked component first, then a new EditPopupMenu opens
     * at the event's coordinates, which are relative to that component.
     */
    private void getEditPopup(MouseEvent evt, Component com) {
        if (evt.getClickCount() == 1) {
            if (evt.getButton() == MouseEvent.BUTTON3) {
                if (!evt.isPopupTrigger()) {
                    com.requestFocusInWindow();
                    EditPopupMenu popup = new EditPopupMenu();
                    popup.show(com, evt.getX(), evt.getY());
                }
            }
        }
    }

}
