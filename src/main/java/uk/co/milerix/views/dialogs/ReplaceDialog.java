/*
 * Builds and runs a modal-capable Swing dialog that searches chosen text columns in the genealogy
 * database and rewrites the selected matches in a single transaction. The constructor builds the
 * form, adds undo support to the text fields and routes every button except the help button
 * through one actionPerformed method, which picks a branch by the button's action command. Find
 * asks the shared SystemDao for matching Replace rows and loads them into the results table.
 * Replace writes the ticked rows back through the same DAO, then refreshes the affected views.
 * Select All and Replace stay disabled until a Find returns at least one row, and clear() puts
 * them back to that state.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.ListController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.SystemDao;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Replace;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.tables.FindReplaceTablePanel;

/**
 * Dialog for Find/Replace window and main action for replacing found values with new
 * Search only covers names/facts/notes/sources/citations/media
 *
 */
public class ReplaceDialog extends JDialog implements ActionListener {

    /**
     * Shared by every dialog instance; SQL failures from both Find and Replace are logged here at
     * SEVERE before being passed to NetworkUtils.reportError.
     */
    private final static Logger logger = Logger.getLogger(ReplaceDialog.class.getName());

    /**
     * Creates new form ReplaceDialog
     *
     * @param parent
     * @param modal
     */
    public ReplaceDialog(java.awt.Frame parent, boolean modal) {
        // The parent frame and modality go straight to JDialog, so the caller decides whether
        // opening the dialog blocks input to the rest of the application.
        super(parent, modal);
        // Must run first: every component field is null until initComponents creates it, and
        // applyUndoAction and the listener wiring below both read those fields.
        initComponents();
        applyUndoAction();

        // On Mac the centre panel is made transparent, the info button takes the native round help
        // style, and the button row is rebuilt so Cancel sits before Find instead of after Save.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
            macButtonLayout();
        }

        // No action command is set on these buttons, so Swing reports each button's text as its
        // command; actionPerformed only works while the resource texts match the strings it
        // compares against, such as "Find", "Replace" and "Cancel".
        clearButton.addActionListener(this);
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        selectAllButton.addActionListener(this);
        // Select All and Replace only make sense once results exist; the Find branch enables them
        // when it returns one or more rows, and clear() disables them again.
        selectAllButton.setEnabled(false);
        findButton.addActionListener(this);
        replaceButton.addActionListener(this);
        replaceButton.setEnabled(false);
        saveButton.requestFocus();
        // Pressing Enter anywhere in the dialog fires saveButton, which runs whichever
        // actionPerformed branch matches that button's text.
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * Change layout of buttons to suit Mac
     */
    private void macButtonLayout() {

        // Replaces the GroupLayout that initComponents installed on the same panel; the widths and
        // gaps match that layout, and only Cancel's position in the sequence changes.
        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(selectAllButton, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 82, Short.MAX_VALUE)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(findButton, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(replaceButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // All seven buttons share a baseline row pushed to the bottom of the panel by the flexible
        // top gap, as in the generated layout.
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(cancelButton)
                    .addComponent(saveButton)
                    .addComponent(replaceButton)
                    .addComponent(findButton)
                    .addComponent(selectAllButton)
                    .addComponent(clearButton))
                .addContainerGap())
        );
    }

    /**
     * Find all text input fields and add undo manager
     */
    private void applyUndoAction() {

        // Only the direct children of detailsPanel are checked, so just the find and replace-with
        // fields get undo support; the checkboxes and labels are not JTextComponents and are
        // skipped.
        Component[] comps = detailsPanel.getComponents();
        for (Component comp : comps) {
            if (comp instanceof JTextComponent) {
                TextUndoManager.applyTo((JTextComponent) comp);
            }
        }
    }

    /**
     * Called before dispose on both Cancel and OK, so closing through those buttons also empties
     * the fields and the results table; closing with the window's close box does not run it.
     */
    private void destroy() {
        this.clear();
    }

    /**
     * Reset all controls to default state
     */
    private void clear() {

        // Resets text and results only; the option and search-area checkboxes keep whatever the
        // user last ticked.
        findTextField.setText("");
        replaceWithTextField.setText("");

        // Passing null empties the results table, so a Replace after clear() has no rows to work
        // on; that is also why the two buttons below are disabled.
        table.setModelData(null);
        selectAllButton.setEnabled(false);
        // The button's text also acts as its toggle state, because actionPerformed tells Select
        // All from Deselect All by the command string; resetting it here keeps the next click a
        // Select All.
        selectAllButton.setText("Select All");
        replaceButton.setEnabled(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Form-editor code: each widget is created here and then placed in detailsPanel's
        // GridBagLayout, which has a label in column 0 and controls in columns 1 to 3.
        centrePanel = new JPanel();
        detailsPanel = new JPanel();
        findLabel = new JLabel();
        findTextField = new JTextField();
        replaceWithLabel = new JLabel();
        replaceWithTextField = new JTextField();
        optionsLabel = new JLabel();
        matchCaseCheckBox = new JCheckBox();
        findInLabel = new JLabel();
        namesCheckBox = new JCheckBox();
        factsCheckBox = new JCheckBox();
        notesCheckBox = new JCheckBox();
        sourcesCheckBox = new JCheckBox();
        citationsCheckBox = new JCheckBox();
        mediaCheckBox = new JCheckBox();
        wildcardCheckBox = new JCheckBox();
        matchExactTextCheckBox = new JCheckBox();
        table = new FindReplaceTablePanel();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        infoButton = new JButton();
        replaceButton = new JButton();
        findButton = new JButton();
        selectAllButton = new JButton();
        clearButton = new JButton();

        // Closing the window disposes the dialog without going through actionPerformed, so clear()
        // is skipped on that path.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(null);
        setName("Form"); // NOI18N
        setResizable(false);

        // Colours, border titles and every visible label and button text come from the
        // ReplaceDialog resource bundle, so the button texts used as action commands live there
        // too.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ReplaceDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        detailsPanel.setBackground(resourceMap.getColor("detailsPanel.background")); // NOI18N
        detailsPanel.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("detailsPanel.border.title"))); // NOI18N
        detailsPanel.setName("detailsPanel"); // NOI18N
        detailsPanel.setOpaque(false);
        detailsPanel.setLayout(new GridBagLayout());

        findLabel.setText(resourceMap.getString("findLabel.text")); // NOI18N
        findLabel.setName("findLabel"); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 3);
        detailsPanel.add(findLabel, gridBagConstraints);

        findTextField.setName("findTextField"); // NOI18N
        // This preferred width sets the width of the whole details grid, because the replace-with
        // field below spans the same three columns with fill BOTH.
        findTextField.setPreferredSize(new Dimension(400, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        detailsPanel.add(findTextField, gridBagConstraints);

        replaceWithLabel.setText(resourceMap.getString("replaceWithLabel.text")); // NOI18N
        replaceWithLabel.setName("replaceWithLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 3);
        detailsPanel.add(replaceWithLabel, gridBagConstraints);

        replaceWithTextField.setName("replaceWithTextField"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        detailsPanel.add(replaceWithTextField, gridBagConstraints);

        optionsLabel.setText(resourceMap.getString("optionsLabel.text")); // NOI18N
        optionsLabel.setName("optionsLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 3);
        detailsPanel.add(optionsLabel, gridBagConstraints);

        // Row 2 holds the three search options: wildcard in column 1, exact text in column 2 and
        // match case in column 3.
        matchCaseCheckBox.setText(resourceMap.getString("matchCaseCheckBox.text")); // NOI18N
        matchCaseCheckBox.setName("matchCaseCheckBox"); // NOI18N
        matchCaseCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 5, 2, 0);
        detailsPanel.add(matchCaseCheckBox, gridBagConstraints);

        findInLabel.setText(resourceMap.getString("findInLabel.text")); // NOI18N
        findInLabel.setName("findInLabel"); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 3);
        detailsPanel.add(findInLabel, gridBagConstraints);

        // Rows 3 to 5 hold the six search areas, two per row, all ticked by default, so an
        // untouched dialog searches all 13 columns listed in the Find branch.
        namesCheckBox.setSelected(true);
        namesCheckBox.setText(resourceMap.getString("namesCheckBox.text")); // NOI18N
        namesCheckBox.setName("namesCheckBox"); // NOI18N
        namesCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        detailsPanel.add(namesCheckBox, gridBagConstraints);

        factsCheckBox.setSelected(true);
        factsCheckBox.setText(resourceMap.getString("factsCheckBox.text")); // NOI18N
        factsCheckBox.setName("factsCheckBox"); // NOI18N
        factsCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        detailsPanel.add(factsCheckBox, gridBagConstraints);

        notesCheckBox.setSelected(true);
        notesCheckBox.setText(resourceMap.getString("notesCheckBox.text")); // NOI18N
        notesCheckBox.setName("notesCheckBox"); // NOI18N
        notesCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        detailsPanel.add(notesCheckBox, gridBagConstraints);

        sourcesCheckBox.setSelected(true);
        sourcesCheckBox.setText(resourceMap.getString("sourcesCheckBox.text")); // NOI18N
        sourcesCheckBox.setName("sourcesCheckBox"); // NOI18N
        sourcesCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        detailsPanel.add(sourcesCheckBox, gridBagConstraints);

        citationsCheckBox.setSelected(true);
        citationsCheckBox.setText(resourceMap.getString("citationsCheckBox.text")); // NOI18N
        citationsCheckBox.setName("citationsCheckBox"); // NOI18N
        citationsCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        detailsPanel.add(citationsCheckBox, gridBagConstraints);

        mediaCheckBox.setSelected(true);
        mediaCheckBox.setText(resourceMap.getString("mediaCheckBox.text")); // NOI18N
        mediaCheckBox.setName("mediaCheckBox"); // NOI18N
        mediaCheckBox.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        detailsPanel.add(mediaCheckBox, gridBagConstraints);

        wildcardCheckBox.setText(resourceMap.getString("wildcardCheckBox.text")); // NOI18N
        wildcardCheckBox.setName("wildcardCheckBox"); // NOI18N
        wildcardCheckBox.setOpaque(false);
        wildcardCheckBox.setPreferredSize(new Dimension(110, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        detailsPanel.add(wildcardCheckBox, gridBagConstraints);

        // Exact-text matching starts ticked, while wildcard and match case start unticked; the
        // Find branch passes all three to SystemDao.setSearchMethod.
        matchExactTextCheckBox.setSelected(true);
        matchExactTextCheckBox.setText(resourceMap.getString("matchExactTextCheckBox.text")); // NOI18N
        matchExactTextCheckBox.setName("matchExactTextCheckBox"); // NOI18N
        matchExactTextCheckBox.setOpaque(false);
        matchExactTextCheckBox.setPreferredSize(new Dimension(110, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        detailsPanel.add(matchExactTextCheckBox, gridBagConstraints);

        table.setBorder(BorderFactory.createLineBorder(resourceMap.getColor("table.border.lineColor"))); // NOI18N
        table.setName("table"); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(table, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 573, Short.MAX_VALUE)
                    .addComponent(detailsPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 573, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The details panel keeps a fixed height of 202 while the results table takes any extra
        // vertical space.
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(detailsPanel, GroupLayout.PREFERRED_SIZE, 202, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(table, GroupLayout.DEFAULT_SIZE, 211, Short.MAX_VALUE)
                .addContainerGap())
        );

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        // The info button is the only button with its own listener; it is not registered with the
        // dialog's actionPerformed in the constructor.
        infoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        replaceButton.setText(resourceMap.getString("replaceButton.text")); // NOI18N
        replaceButton.setName("replaceButton"); // NOI18N

        findButton.setText(resourceMap.getString("findButton.text")); // NOI18N
        findButton.setName("findButton"); // NOI18N

        selectAllButton.setText(resourceMap.getString("selectAllButton.text")); // NOI18N
        selectAllButton.setName("selectAllButton"); // NOI18N

        clearButton.setText(resourceMap.getString("clearButton.text")); // NOI18N
        clearButton.setName("clearButton"); // NOI18N

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(selectAllButton, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(clearButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 82, Short.MAX_VALUE)
                .addComponent(findButton, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(replaceButton, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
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
                    .addComponent(replaceButton)
                    .addComponent(findButton)
                    .addComponent(selectAllButton)
                    .addComponent(clearButton))
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        // Sizes the window to the preferred sizes set above; the dialog is not resizable, so that
        // size stays fixed.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void infoButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_infoButtonActionPerformed

        HelpController controller = HelpController.getInstance();
        // Opens the help topic keyed "replace" through the shared HelpController instance.
        controller.goTo("replace");

    }//GEN-LAST:event_infoButtonActionPerformed

    /**
     * Action events for all buttons in Find/Replace dialog
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        // With no explicit action command set, this is the clicked button's current text, so
        // Select All and Deselect All both arrive from selectAllButton.
        String command = e.getActionCommand();

        // Cancel and OK do the same thing: reset the form, then close and release the window.
        if ("Cancel".equals(command)) {
            destroy();
            this.dispose();
        } else if ("OK".equals(command)) {
            destroy();
            this.dispose();
        } else if ("Clear".equals(command)) {
            clear();
        } else if ("Replace".equals(command)) {

            // getSelectedCount counts ticked rows in the results table, so a non-empty result list
            // with nothing ticked still stops here.
            if (this.table.getSelectedCount() < 1) {
                JOptionPane.showMessageDialog(null, "Sorry, please select at least one row.", "Try again", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The confirmation is parented to the application's main frame, unlike the other
            // message boxes here, which use a null parent.
            int answer = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "Warning: this cannot be undone! We recommend making a backup of your database before doing this.\n\nAre you sure you want to replace these entries?", "Warning", JOptionPane.YES_NO_OPTION);

            // Only an explicit "Yes" proceeds; closing the dialog counts as a refusal
            if (answer != JOptionPane.YES_OPTION) {
                return;
            }

            // SystemDao and IndividualDao are shared singletons; the search options set on
            // SystemDao by the last Find are still in place when replace runs.
            SystemDao systemDao = SystemDao.getInstance();
            IndividualDao individualDao = IndividualDao.getInstance();
            PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
            List<Replace> replaces = this.table.getModelData();
            AppController appController = (AppController) Config.controllers.get("AppController");
            // Read once before the loop and passed to every replace call, so all rows in one run
            // use the same sync setting.
            short isSyncRequired = appController.isSyncRequired();
            int selected = 0;

            try {
                // Turning off auto-commit makes every replace below part of one transaction, so an
                // SQLException from any row rolls back the rows written before it.
                Config.db.getConnection().setAutoCommit(false);

                for (Replace replace : replaces) {

                    // Rows that are not ticked stay in the model but are skipped; for example,
                    // with 5 found rows and rows 1 and 4 ticked, systemDao.replace runs twice.
                    if (replace.getSelected()) {

                        systemDao.replace(replace, isSyncRequired);

                        // Changed name rows reload their person record and refresh it in the
                        // people view; rows from other tables only refresh the current list, and
                        // only while the app is showing the Lists view.
                        if ("INDIVIDUAL".equals(replace.getTable())) {

                            Individual individual = null;
                            try {
                                // An error while reloading the person is logged and reported but
                                // does not stop the loop or undo the transaction; the refresh call
                                // below still runs.
                                individual = individualDao.getRecordByIdWithoutCache(replace.getId());
                            } catch (SQLException ex) {
                                logger.log(Level.SEVERE, "sql exception occurred", ex);
                                NetworkUtils.reportError(ex, true);
                            }

                            peopleController.refreshIndividual(individual);
                        } else if ("Lists".equals(appController.getView())) {
                            ((ListController) Config.controllers.get("ListController")).refreshCurrentList();
                        }
                    }
                }

                // Reached only if every ticked row was replaced without an SQLException; nothing
                // is written permanently before this point.
                Config.db.commit();

            } catch (SQLException ex) {
                try {
                    // Rolls back every replace made in this run; a failure of the rollback itself
                    // is ignored so the original error is still logged and reported below.
                    Config.db.getConnection().rollback();
                } catch (SQLException ex1) {
                }
                logger.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
                // Returning here skips clear() and the success message, so the found rows stay in
                // the table after a failed run.
                return;
            } finally {
                // Runs on success and on failure alike, putting the shared connection back into
                // auto-commit for the rest of the application.
                Config.db.autoCommitTrue();
            }

            // The results are cleared after a successful run because the listed values no longer
            // match the database, and both buttons return to disabled.
            clear();

            JOptionPane.showMessageDialog(null, "All rows were replaced.", "Success", JOptionPane.INFORMATION_MESSAGE);
            peopleController.reloadView();
        } else if ("Find".equals(command)) {

            // Both inputs are trimmed, so leading or trailing spaces never reach the search; only
            // the find text must be non-empty, while an empty replacement is allowed.
            String find = findTextField.getText().trim();
            String replace = replaceWithTextField.getText().trim();

            boolean findNames = namesCheckBox.isSelected();
            boolean findFacts = factsCheckBox.isSelected();
            boolean findNotes = notesCheckBox.isSelected();
            boolean findSources = sourcesCheckBox.isSelected();
            boolean findCitations = citationsCheckBox.isSelected();
            boolean findMedia = mediaCheckBox.isSelected();

            if (find.isEmpty()) {
                JOptionPane.showMessageDialog(null, "Sorry, please make sure to fill in the necessary columns.", "Try again", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // At least one search area must be ticked, otherwise the loop below would make no
            // queries and always show an empty table.
            if (!findNames && !findFacts && !findNotes && !findSources && !findCitations && !findMedia) {
                JOptionPane.showMessageDialog(null, "Sorry, please select at least one search data.", "Try again", JOptionPane.ERROR_MESSAGE);
                return;
            }

            boolean useWildcard = wildcardCheckBox.isSelected();
            boolean matchExactText = matchExactTextCheckBox.isSelected();
            boolean matchCase = matchCaseCheckBox.isSelected();

            List<Replace> replaces = new ArrayList<>();
            SystemDao systemDao = SystemDao.getInstance();

            // Sets the matching mode on the shared DAO before any find call, because each find
            // call below uses whatever mode was set last.
            systemDao.setSearchMethod(useWildcard, matchExactText, matchCase);
            // Fixes the order of results: names first, then facts, notes, sources, citations and
            // media; each pass of the loop matches exactly one of the blocks below.
            String[] tables = new String[]{"INDIVIDUAL", "FACT", "NOTE", "SOURCE", "CITATION", "MEDIA"};

            try {

                for (int i = 0; i < tables.length; i++) {

                    String table = tables[i];

                    if ("INDIVIDUAL".equals(table) && findNames) {
                        // Each column is queried separately and the results appended, so a person
                        // whose given name and surname both match shows up as two rows.
                        String[] columns = {"GIVEN_NAME", "SURNAME"};
                        for (String column : columns) {
                            replaces.addAll(systemDao.find("Name", table, column, find, replace));
                        }
                    }

                    if ("FACT".equals(table) && findFacts) {
                        String[] columns = {"PLACE", "CAUSE", "DETAILS"};
                        for (String column : columns) {
                            replaces.addAll(systemDao.find("Fact", table, column, find, replace));
                        }
                    }

                    if ("NOTE".equals(table) && findNotes) {
                        String[] columns = {"TEXT"};
                        for (String column : columns) {
                            replaces.addAll(systemDao.find("Note", table, column, find, replace));
                        }
                    }

                    if ("SOURCE".equals(table) && findSources) {
                        // Sources cover the most columns; with every area ticked the loop makes
                        // 2+3+1+4+1+2 = 13 find calls.
                        String[] columns = {"TITLE", "TEXT", "AUTHOR", "PUBLICATION"};
                        for (String column : columns) {
                            replaces.addAll(systemDao.find("Source", table, column, find, replace));
                        }
                    }

                    if ("CITATION".equals(table) && findCitations) {
                        String[] columns = {"TEXT"};
                        for (String column : columns) {
                            replaces.addAll(systemDao.find("Citation", table, column, find, replace));
                        }
                    }

                    if ("MEDIA".equals(table) && findMedia) {
                        String[] columns = {"TITLE", "DETAILS"};
                        for (String column : columns) {
                            replaces.addAll(systemDao.find("Media", table, column, find, replace));
                        }
                    }
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            }

            // Zero matches leaves both buttons disabled and the table empty, which stops Replace
            // from running on an empty list.
            selectAllButton.setEnabled(replaces.size() > 0);
            replaceButton.setEnabled(replaces.size() > 0);

            // Replaces whatever the table held from a previous Find, including any ticks the user
            // had set.
            this.table.setModelData(replaces);
        } else if ("Select All".equals(command)) {
            // The button's text flips so the next click arrives as the opposite command, then
            // every row in the table is ticked.
            selectAllButton.setText("Deselect All");
            this.table.setSelectAll(true);
        } else if ("Deselect All".equals(command)) {
            // Unticks every row; Replace will then refuse to run until at least one row is ticked
            // again.
            selectAllButton.setText("Select All");
            this.table.setSelectAll(false);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox citationsCheckBox;
    private JButton clearButton;
    private JButton cancelButton;
    private JPanel buttonsPanel;
    private JPanel centrePanel;
    private JPanel detailsPanel;
    private JCheckBox factsCheckBox;
    private JButton findButton;
    private JLabel findInLabel;
    private JLabel findLabel;
    private JTextField findTextField;
    private JButton infoButton;
    private JCheckBox matchCaseCheckBox;
    private JCheckBox matchExactTextCheckBox;
    private JCheckBox mediaCheckBox;
    private JCheckBox namesCheckBox;
    private JCheckBox notesCheckBox;
    private JLabel optionsLabel;
    private JButton replaceButton;
    private JLabel replaceWithLabel;
    private JTextField replaceWithTextField;
    private JCheckBox sourcesCheckBox;
    private JButton saveButton;
    private JButton selectAllButton;
    /**
     * The results table holding the Replace rows found by Find; Replace reads both the rows and
     * their ticks from it.
     */
    private FindReplaceTablePanel table;
    private JCheckBox wildcardCheckBox;
    // End of variables declaration//GEN-END:variables
}
