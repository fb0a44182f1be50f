/*
 * Provides a dialog that searches stored records for a piece of text and lists every match in a
 * results table. When Find runs, it reads the text, the six "find in" check boxes and the three
 * match options, and gives the options to the SystemDao singleton. It then queries a fixed set of
 * columns for each selected table and gathers the returned Replace rows into one list for the
 * table panel. Double-clicking a row loads that record by id through the DAO for its table and
 * opens the matching edit dialog via PeopleController. Afterwards it clicks Find again so the list
 * reflects the edit.
 */
package uk.co.milerix.views.dialogs;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.database.daos.CitationDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.MediaDao;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.database.daos.SystemDao;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Replace;
import uk.co.milerix.entities.Source;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.TextUndoManager;

/**
 * Handles the Cancel, Clear and Find buttons in one actionPerformed, and acts as the TableListener
 * for its own results panel.
 */
public class FindDialog extends JDialog implements ActionListener, TableListener {
    
    private static final Logger logger = Logger.getLogger(FindDialog.class.getName());
    
    /** Creates new form FindDialog */
    public FindDialog(java.awt.Frame parent, boolean modal) {
        // initComponents must run before anything else here, because every component field is null
        // until it does.
        super(parent, modal);
        initComponents();
        applyUndoAction();
        
        // On Mac the panel lets the window background show through, the info button takes the
        // round help style, and the button bar is rebuilt so Find sits at the far right.
        if(Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType","help");
            macButtonLayout();
        }
        // The Find, Clear and Cancel buttons all report to actionPerformed, which tells them apart
        // by action command. The info button has its own listener, added in initComponents.
        table.addTableListener(this);
        clearButton.addActionListener(this);
        cancelButton.addActionListener(this);
        findButton.addActionListener(this);
        findButton.requestFocus();
        // Pressing Enter anywhere in the dialog fires Find.
        getRootPane().setDefaultButton(findButton);
    }
    
    /**
     * Replaces the button layout that initComponents built, using the same sizes and the same
     * 314-pixel stretchable gap. The only change is the order of the last two buttons: Cancel then
     * Find, instead of Find then Cancel. The vertical group keeps all four buttons on one
     * baseline.
     */
    private void macButtonLayout() {
        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 314, Short.MAX_VALUE)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(findButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(cancelButton)
                    .addComponent(findButton)
                    .addComponent(clearButton))
                .addContainerGap())
        );
    }
    
    /**
     * Only direct children of detailsPanel are checked, so in the current form findTextField is
     * the only field that gets undo support. Text fields nested in sub-panels would be skipped.
     */
    private void applyUndoAction() {
        java.awt.Component[] comps = detailsPanel.getComponents();
        for(int i = 0; i < comps.length; i++) {
            java.awt.Component c = comps[i];
            if (c instanceof JTextComponent) {
                TextUndoManager.applyTo((JTextComponent) c);
            }
        }
    }
    
    /**
     * Called only from the Cancel branch, before dispose. Closing the window with its title-bar
     * control uses DISPOSE_ON_CLOSE and does not pass through here.
     */
    private void destroy() {
        clear();
    }

    /**
     * Shared by the Clear button and Cancel. The check boxes keep their current state; only the
     * search text and the results are reset.
     */
    private void clear() {
        findTextField.setText("");
        table.setModelData(null);
    }   
    
    /**
     * Builds the form. The details panel uses a grid: row 0 holds the label and the text field,
     * which spans columns 1 to 3. Row 1 holds wildcard, exact text and match case in columns 1, 2
     * and 3. Rows 2 to 4 hold the six table check boxes, two per row. All display text and colours
     * come from the application ResourceMap.
     */
    private void initComponents() {

        centrePanel = new javax.swing.JPanel();
        detailsPanel = new javax.swing.JPanel();
        findLabel = new javax.swing.JLabel();
        findTextField = new javax.swing.JTextField();
        optionsLabel = new javax.swing.JLabel();
        matchCaseCheckBox = new javax.swing.JCheckBox();
        findInLabel = new javax.swing.JLabel();
        namesCheckBox = new javax.swing.JCheckBox();
        factsCheckBox = new javax.swing.JCheckBox();
        notesCheckBox = new javax.swing.JCheckBox();
        sourcesCheckBox = new javax.swing.JCheckBox();
        citationsCheckBox = new javax.swing.JCheckBox();
        mediaCheckBox = new javax.swing.JCheckBox();
        wildcardCheckBox = new javax.swing.JCheckBox();
        matchExactTextCheckBox = new javax.swing.JCheckBox();
        table = new uk.co.milerix.views.tables.FindTablePanel();
        buttonsPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        infoButton = new javax.swing.JButton();
        findButton = new javax.swing.JButton();
        clearButton = new javax.swing.JButton();

        // Disposing on close releases the dialog rather than hiding it, so a new FindDialog has to
        // be built for each use.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(null);
        setName("Form"); // NOI18N
        setResizable(false);

        // Requires a running Application instance. The resource keys follow the pattern
        // component.property, such as "findLabel.text".
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(FindDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        detailsPanel.setBackground(resourceMap.getColor("detailsPanel.background")); // NOI18N
        detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("detailsPanel.border.title"))); // NOI18N
        detailsPanel.setName("detailsPanel"); // NOI18N
        detailsPanel.setOpaque(false);
        detailsPanel.setLayout(new java.awt.GridBagLayout());

        findLabel.setText(resourceMap.getString("findLabel.text")); // NOI18N
        findLabel.setName("findLabel"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 3);
        detailsPanel.add(findLabel, gridBagConstraints);

        findTextField.setName("findTextField"); // NOI18N
        // The fixed 400-pixel preferred width, with the three-column span, sets the overall width
        // of the details grid.
        findTextField.setPreferredSize(new Dimension(400, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        detailsPanel.add(findTextField, gridBagConstraints);

        optionsLabel.setText(resourceMap.getString("optionsLabel.text")); // NOI18N
        optionsLabel.setName("optionsLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 3);
        detailsPanel.add(optionsLabel, gridBagConstraints);

        matchCaseCheckBox.setText(resourceMap.getString("matchCaseCheckBox.text")); // NOI18N
        matchCaseCheckBox.setName("matchCaseCheckBox"); // NOI18N
        matchCaseCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 0);
        detailsPanel.add(matchCaseCheckBox, gridBagConstraints);

        findInLabel.setText(resourceMap.getString("findInLabel.text")); // NOI18N
        findInLabel.setName("findInLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 3);
        detailsPanel.add(findInLabel, gridBagConstraints);

        // All six table scopes start selected, so a search covers every table unless the user
        // unticks some.
        namesCheckBox.setSelected(true);
        namesCheckBox.setText(resourceMap.getString("namesCheckBox.text")); // NOI18N
        namesCheckBox.setName("namesCheckBox"); // NOI18N
        namesCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        detailsPanel.add(namesCheckBox, gridBagConstraints);

        factsCheckBox.setSelected(true);
        factsCheckBox.setText(resourceMap.getString("factsCheckBox.text")); // NOI18N
        factsCheckBox.setName("factsCheckBox"); // NOI18N
        factsCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        detailsPanel.add(factsCheckBox, gridBagConstraints);

        notesCheckBox.setSelected(true);
        notesCheckBox.setText(resourceMap.getString("notesCheckBox.text")); // NOI18N
        notesCheckBox.setName("notesCheckBox"); // NOI18N
        notesCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        detailsPanel.add(notesCheckBox, gridBagConstraints);

        sourcesCheckBox.setSelected(true);
        sourcesCheckBox.setText(resourceMap.getString("sourcesCheckBox.text")); // NOI18N
        sourcesCheckBox.setName("sourcesCheckBox"); // NOI18N
        sourcesCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        detailsPanel.add(sourcesCheckBox, gridBagConstraints);

        citationsCheckBox.setSelected(true);
        citationsCheckBox.setText(resourceMap.getString("citationsCheckBox.text")); // NOI18N
        citationsCheckBox.setName("citationsCheckBox"); // NOI18N
        citationsCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        detailsPanel.add(citationsCheckBox, gridBagConstraints);

        mediaCheckBox.setSelected(true);
        mediaCheckBox.setText(resourceMap.getString("mediaCheckBox.text")); // NOI18N
        mediaCheckBox.setName("mediaCheckBox"); // NOI18N
        mediaCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        detailsPanel.add(mediaCheckBox, gridBagConstraints);

        // Wildcard matching starts off, while exact-text matching below starts on.
        wildcardCheckBox.setText(resourceMap.getString("wildcardCheckBox.text")); // NOI18N
        wildcardCheckBox.setName("wildcardCheckBox"); // NOI18N
        wildcardCheckBox.setOpaque(false);
        wildcardCheckBox.setPreferredSize(new Dimension(110, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        detailsPanel.add(wildcardCheckBox, gridBagConstraints);

        matchExactTextCheckBox.setSelected(true);
        matchExactTextCheckBox.setText(resourceMap.getString("matchExactTextCheckBox.text")); // NOI18N
        matchExactTextCheckBox.setName("matchExactTextCheckBox"); // NOI18N
        matchExactTextCheckBox.setOpaque(false);
        matchExactTextCheckBox.setPreferredSize(new Dimension(110, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        detailsPanel.add(matchExactTextCheckBox, gridBagConstraints);

        table.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("table.border.lineColor"))); // NOI18N
        table.setName("table"); // NOI18N

        // Horizontally, the details panel (preferred width 579) and the results table share one
        // stretchable column between container gaps. Vertically, the details panel is held at its
        // preferred height, and the table starts at 232 pixels and takes any extra height.
        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(detailsPanel, GroupLayout.DEFAULT_SIZE, 579, Short.MAX_VALUE)
                    .addComponent(table, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(detailsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(table, GroupLayout.DEFAULT_SIZE, 232, Short.MAX_VALUE)
                .addContainerGap())
        );

        getContentPane().add(centrePanel, java.awt.BorderLayout.CENTER);

        buttonsPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        // The button texts matter to behaviour. No explicit action command is set, so Swing uses
        // the button text as the command, and actionPerformed compares it with "Cancel", "Clear"
        // and "Find". Changing these resource strings would stop the buttons working.
        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        // Info is handled here rather than in actionPerformed, so its label can change freely.
        infoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        findButton.setText(resourceMap.getString("findButton.text")); // NOI18N
        findButton.setName("findButton"); // NOI18N

        clearButton.setText(resourceMap.getString("clearButton.text")); // NOI18N
        clearButton.setName("clearButton"); // NOI18N

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // Default order, left to right: info, clear, a stretchable gap, Find, Cancel. The Mac
        // layout swaps the last two.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 314, Short.MAX_VALUE)
                .addComponent(findButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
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
                    .addComponent(findButton)
                    .addComponent(clearButton))
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, java.awt.BorderLayout.SOUTH);

        // pack sizes the dialog from the preferred sizes above. The dialog is not resizable, so
        // this size stays fixed.
        pack();
    }

    /**
     * Opens the help system at the "find" topic.
     */
    private void infoButtonActionPerformed(java.awt.event.ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        controller.goTo("find");
    }
    
    /**
     * The command string is the clicked button's text. Any other command, such as one from a
     * differently labelled button, is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if("Cancel".equals(command)) {
            destroy();
            dispose();
        }
        else if("Clear".equals(command)) {
            clear();
        }
        else if("Find".equals(command)) {
            // Leading and trailing spaces are dropped, so input made only of spaces counts as
            // empty.
            String find = findTextField.getText().trim();
            
            boolean findNames = namesCheckBox.isSelected();            
            boolean findFacts = factsCheckBox.isSelected();
            boolean findNotes = notesCheckBox.isSelected();
            boolean findSources = sourcesCheckBox.isSelected();
            boolean findCitations = citationsCheckBox.isSelected();
            boolean findMedia = mediaCheckBox.isSelected();
        
            // The text is checked before the scopes, so if both are missing only the empty-text
            // message appears. Either failure returns before SystemDao is touched, and the current
            // results stay as they are.
            if(find.isEmpty()) {
                JOptionPane.showMessageDialog(null, "Sorry, please make sure to fill in the necessary columns.", "Try again", JOptionPane.ERROR_MESSAGE);
                return;
            }
            else if(!findNames && !findFacts && !findNotes && !findSources && !findCitations && !findMedia) {
                JOptionPane.showMessageDialog(null, "Sorry, please select at least one search data.", "Try again", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            boolean useWildcard = wildcardCheckBox.isSelected();
            boolean matchExactText = matchExactTextCheckBox.isSelected();
            boolean matchCase = matchCaseCheckBox.isSelected();
            
            List<Replace> replaces = new ArrayList<Replace>();
            SystemDao systemDao = SystemDao.getInstance();
            // The match options are stored on the shared SystemDao before any find call, and every
            // query below uses them.
            systemDao.setSearchMethod(useWildcard, matchExactText, matchCase);
            
            // Tables are searched in this fixed order, and each table's columns in their array
            // order. Results are appended in that order, and nothing is merged or de-duplicated
            // here. For example, with only names and notes ticked, three queries run:
            // INDIVIDUAL.GIVEN_NAME, INDIVIDUAL.SURNAME, then NOTE.TEXT. With all six ticked,
            // there are 2+3+1+4+1+2 = 13 queries.
            String[] tables = {"INDIVIDUAL", "FACT", "NOTE", "SOURCE", "CITATION", "MEDIA"};
            try {
                for(int i = 0; i < tables.length; i++) {
                    // This local String hides the table field only inside the loop body. After the
                    // loop, the name table again means the results panel.
                    String table = tables[i];
                    if("INDIVIDUAL".equals(table) && findNames) {
                        String[] columns = {"GIVEN_NAME", "SURNAME"};
                        for(String column : columns) {
                            // The first argument is the category label sent with each query
                            // ("Name", "Fact" and so on). The search text is passed in both of the
                            // last two positions.
                            replaces.addAll(systemDao.find("Name", table, column, find, find));
                        }
                    }
                    if("FACT".equals(table) && findFacts) {
                        String[] columns = {"PLACE", "CAUSE", "DETAILS"};
                        for(String column : columns) {
                            replaces.addAll(systemDao.find("Fact", table, column, find, find));
                        }
                    }
                    if("NOTE".equals(table) && findNotes) {
                        String[] columns = {"TEXT"};
                        for(String column : columns) {
                            replaces.addAll(systemDao.find("Note", table, column, find, find));
                        }
                    }
                    if("SOURCE".equals(table) && findSources) {
                        String[] columns = {"TITLE", "TEXT", "AUTHOR", "PUBLICATION"};
                        for(String column : columns) {
                            replaces.addAll(systemDao.find("Source", table, column, find, find));
                        }
                    }
                    if("CITATION".equals(table) && findCitations) {
                        String[] columns = {"TEXT"};
                        for(String column : columns) {
                            replaces.addAll(systemDao.find("Citation", table, column, find, find));
                        }
                    }
                    if("MEDIA".equals(table) && findMedia) {
                        String[] columns = {"TITLE", "DETAILS"};
                        for(String column : columns) {
                            replaces.addAll(systemDao.find("Media", table, column, find, find));
                        }
                    }
                }
            }
            catch(SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            }            
            // The panel gets the list even when it is empty, so earlier results are always
            // replaced by this search's results.
            table.setModelData(replaces);
            // The "no data" notice also appears after a failed query that returned nothing
            // earlier.
            if(replaces.size() < 1) {
                JOptionPane.showMessageDialog(null, "Sorry, no data could be found.", "Try again", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * These TableListener callbacks need no action in this dialog; only a double-click does
     * anything.
     */
    public void onTableDataItemChanged(int number) {}
    public void onTableRowSelected(int index, Object object) {}

    /**
     * Double-clicks on anything other than a Replace row, or with no row (index -1), are ignored.
     * The Replace table name picks the DAO and edit dialog, and its id picks the record. An
     * unknown table name matches no branch and does nothing.
     */
    public void onTableRowDoubleClicked(int index, Object object) {
        if(index > -1 && object instanceof Replace) {
            // The people controller is looked up by name from the shared Config registry and cast.
            // It is only used inside a branch whose record was found.
            PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
            String table = ((Replace) object).getTable();
            int id = ((Replace) object).getId();
            // Set only when a record is found and its edit dialog launched. A row whose record no
            // longer exists opens nothing and triggers no search.
            boolean doNewSearch = false;
            try {
                if("INDIVIDUAL".equals(table)) {
                    Individual individual = IndividualDao.getInstance().getRecordById(id);
                    if(individual != null) {
                        // The individual edit dialog is given the id. The other branches pass the
                        // loaded record object.
                        peopleController.launchEditIndividualDialog(id, 0);
                        doNewSearch = true;
                    }
                }
                else if("FACT".equals(table)) {
                    Fact fact = FactDao.getInstance().getRecordById(id);
                    if(fact != null) {
                        peopleController.launchEditFactDialog(fact, null, 0);
                        doNewSearch = true;
                    }
                }
                else if("NOTE".equals(table)) {
                    Note note = NoteDao.getInstance().getRecordById(id);
                    if(note != null) {
                        peopleController.launchEditNoteDialog("Edit Note", note, null);
                        doNewSearch = true;
                    }
                }
                else if("SOURCE".equals(table)) {
                    Source source = SourceDao.getInstance().getRecordById(id);
                    if(source != null) {
                        peopleController.launchEditSourceDialog("Edit Source", source, null);
                        doNewSearch = true;
                    }
                }
                else if("CITATION".equals(table)) {
                    Citation citation = CitationDao.getInstance().getRecordById(id);
                    if(citation != null) {
                        peopleController.launchEditCitationDialog("Edit Citation", citation, null);
                        doNewSearch = true;
                    }
                }
                else if("MEDIA".equals(table)) {
                    Media media = MediaDao.getInstance().getRecordById(id);
                    if(media != null) {
                        peopleController.launchEditMediaDialog("Edit Media", media, null);
                        doNewSearch = true;
                    }
                }
            }
            catch(SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            }
            // doClick fires actionPerformed with the "Find" command, re-running the search with
            // whatever text and options are in the form now. If the text field has been emptied
            // meanwhile, this shows the empty-text message instead.
            if(doNewSearch == true) {
                findButton.doClick();
            }
        }
    }    
    
    /**
     * Right-click popups on result rows are not used.
     */
    public void onTableRowPopupTriggered(java.awt.Component c, java.awt.Point point, Object object) {}
    
    /**
     * Component fields, all assigned once in initComponents and shared by the layout, event and
     * search code.
     */
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel centrePanel;
    private javax.swing.JButton findButton;
    private javax.swing.JTextField findTextField;
    private javax.swing.JButton infoButton;
    private javax.swing.JLabel findLabel;
    private javax.swing.JLabel optionsLabel;
    private javax.swing.JLabel findInLabel;
    private javax.swing.JCheckBox namesCheckBox;
    private javax.swing.JCheckBox factsCheckBox;
    private javax.swing.JCheckBox notesCheckBox;
    private javax.swing.JCheckBox sourcesCheckBox;
    private javax.swing.JCheckBox citationsCheckBox;
    private javax.swing.JCheckBox mediaCheckBox;
    private javax.swing.JCheckBox wildcardCheckBox;
    private javax.swing.JCheckBox matchExactTextCheckBox;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JButton clearButton;
    private javax.swing.JCheckBox matchCaseCheckBox;
    /**
     * Results panel. actionPerformed fills it with Replace rows, clear() resets it, and it calls
     * back into this dialog through TableListener.
     */
    private uk.co.milerix.views.tables.FindTablePanel table;
    
}
