/*
 * Builds a citation for one linked record, taking its source either from a chosen existing source
 * or from a title typed in for a new one, and saves both in one database transaction before
 * appending the citation to the parent citations table. The caller sets the parent table, type and
 * id and fills the quality list, then calls either setSourceList when sources exist or
 * hideExisting when none do. Both of these, like the two radio buttons, go through
 * setExistingVisible, which shows only one of the two source rows. The save handler reads the
 * radio selection to pick the listed source, a new Source saved first, or no source when the title
 * is blank. After a commit or a rolled-back SQLException it restores auto-commit and disposes the
 * dialog.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.database.daos.CitationDao;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Source;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.tables.CitationsTablePanel;

/**
 * Form for a new citation of an individual ("i"), a fact ("f") or a note ("n"). It cites an existing source,
 * a new source made from the title typed in, or none; it is saved and added to the parent citations table.
 */
public class AddCitationDialog extends JDialog {

    /**
     * Must be a CitationsTablePanel, because the save handler casts it to that type.
     */
    private JPanel parent;
    /**
     * Type code copied unchanged onto the new citation.
     */
    private String type;
    /**
     * Id of the record the citation links to, stored as the citation's link id.
     */
    private int id;
    /**
     * Kept in the same order as the combo items, so a selected combo index is also the index of
     * its {id, title} pair here.
     */
    private List<String[]> sourceList;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JRadioButton existingRadioButton;
    private JLabel existingSourceLabel;
    private JButton infoButton;
    private JRadioButton newRadioButton;
    private JLabel pageLabel;
    private JTextField pageTextField;
    private JComboBox<String> qualityComboBox;
    private JLabel qualityLabel;
    private JButton saveButton;
    private JComboBox<String> sourceComboBox;
    private JLabel sourceLabel;
    private JLabel sourceTitleLabel;
    private JTextField sourceTitleTextField;
    private JPanel sourceTypePanel;
    private JTextArea textArea;
    private JLabel textLabel;
    private JScrollPane textScrollPane;

    public AddCitationDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // Builds the components first, because the steps below work on fields that initComponents
        // creates.
        initComponents();
        // Applies TextUndoManager to the three free-text inputs; the combo boxes are not included.
        for (JTextComponent field : new JTextComponent[] {sourceTitleTextField, pageTextField, textArea}) {
            TextUndoManager.applyTo(field);
        }
        // On Mac the centre panel is made transparent and the info button gets the "help" button
        // type through its client property.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }
        // Starts in new-source mode, which matches newRadioButton being selected in
        // initComponents.
        setExistingVisible(false);
        // Enter in a single-line field presses Save; the text area keeps Enter for new lines.
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * Shows either the new-title row or the existing-source row, never both. It then packs,
     * because GroupLayout leaves hidden components out by default and the dialog's height changes.
     */
    private void setExistingVisible(boolean existing) {
        sourceTitleLabel.setVisible(!existing);
        sourceTitleTextField.setVisible(!existing);
        existingSourceLabel.setVisible(existing);
        sourceComboBox.setVisible(existing);
        pack();
    }

    public void setParent(JPanel tablePanel) {
        parent = tablePanel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Replaces the combo model with the given qualities; if this is never called, the combo stays
     * empty and Save stores an empty quality.
     */
    public void setQualitylist(String[] qualities) {
        qualityComboBox.setModel(new DefaultComboBoxModel<String>(qualities));
    }

    /**
     * @param list pairs {source id, source title}
     */
    public void setSourceList(List<String[]> list) {
        // For example, the list {"12","Census"}, {"7","Parish register"} adds the items Census and
        // Parish register; picking the second one later makes Save load the source with id 7.
        sourceList = list;
        for (String[] pair : list) {
            sourceComboBox.addItem(pair[1]);
        }
        // Switches to existing-source mode as the starting choice, because sources are now
        // available.
        existingRadioButton.setSelected(true);
        setExistingVisible(true);
    }

    /**
     * No source exists yet: only a new source can be cited.
     */
    public void hideExisting() {
        // Hides the source label and both radio buttons, leaving only the title row, so the user
        // can only type a new source or leave it blank.
        sourceLabel.setVisible(false);
        sourceTypePanel.setVisible(false);
        newRadioButton.setSelected(true);
        setExistingVisible(false);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        centrePanel = new JPanel();
        sourceLabel = new JLabel();
        sourceTypePanel = new JPanel();
        newRadioButton = new JRadioButton();
        existingRadioButton = new JRadioButton();
        sourceTitleLabel = new JLabel();
        sourceTitleTextField = new JTextField();
        existingSourceLabel = new JLabel();
        sourceComboBox = new JComboBox<String>();
        pageLabel = new JLabel();
        pageTextField = new JTextField();
        qualityLabel = new JLabel();
        qualityComboBox = new JComboBox<String>();
        textLabel = new JLabel();
        textScrollPane = new JScrollPane();
        textArea = new JTextArea();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        infoButton = new JButton();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        setResizable(false);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(AddCitationDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        centrePanel.setName("centrePanel"); // NOI18N

        sourceLabel.setText(resourceMap.getString("sourceLabel.text")); // NOI18N
        // The group makes the two radio buttons mutually exclusive; the save handler reads only
        // existingRadioButton.
        ButtonGroup sourceButtonGroup = new ButtonGroup();
        sourceButtonGroup.add(newRadioButton);
        sourceButtonGroup.add(existingRadioButton);
        newRadioButton.setSelected(true);
        newRadioButton.setText(resourceMap.getString("newRadioButton.text")); // NOI18N
        newRadioButton.setOpaque(false);
        // The two radio buttons swap which source row is visible.
        newRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setExistingVisible(false);
            }
        });
        existingRadioButton.setText(resourceMap.getString("existingRadioButton.text")); // NOI18N
        existingRadioButton.setOpaque(false);
        existingRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setExistingVisible(true);
            }
        });
        // A flow layout with zero gaps lines the radio buttons up with the edge of the field
        // column.
        sourceTypePanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        sourceTypePanel.setOpaque(false);
        sourceTypePanel.add(newRadioButton);
        sourceTypePanel.add(existingRadioButton);
        sourceTitleLabel.setText(resourceMap.getString("sourceTitleLabel.text")); // NOI18N
        existingSourceLabel.setText(resourceMap.getString("existingSourceLabel.text")); // NOI18N
        pageLabel.setText(resourceMap.getString("pageLabel.text")); // NOI18N
        qualityLabel.setText(resourceMap.getString("qualityLabel.text")); // NOI18N
        qualityLabel.setToolTipText(resourceMap.getString("qualityLabel.toolTipText")); // NOI18N
        textLabel.setText(resourceMap.getString("textLabel.text")); // NOI18N
        textArea.setColumns(20);
        textArea.setLineWrap(true);
        textArea.setRows(5);
        textArea.setWrapStyleWord(true);
        textScrollPane.setViewportView(textArea);

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setAutoCreateGaps(true);
        GroupLayout.ParallelGroup labelGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup fieldGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rowGroup = centrePanelLayout.createSequentialGroup();
        for (JComponent[] row : new JComponent[][] {{sourceLabel, sourceTypePanel}, {sourceTitleLabel, sourceTitleTextField},
                {existingSourceLabel, sourceComboBox}, {pageLabel, pageTextField}, {qualityLabel, qualityComboBox},
                {textLabel, textScrollPane}}) {
            labelGroup.addComponent(row[0]);
            // The field column prefers a width of 350 and may grow, so every field in the form
            // shares one width.
            fieldGroup.addComponent(row[1], GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE);
            // The radio panel is centred against its label instead of aligned on a baseline,
            // because a plain panel reports no baseline; every other row aligns on the baseline.
            rowGroup.addGroup(centrePanelLayout.createParallelGroup(row[1] instanceof JPanel ? GroupLayout.Alignment.CENTER : GroupLayout.Alignment.BASELINE)
                .addComponent(row[0])
                .addComponent(row[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        // The label column sits left of the field column and the rows stack vertically, so each
        // component belongs to exactly one group on each axis.
        centrePanelLayout.setHorizontalGroup(centrePanelLayout.createSequentialGroup().addGroup(labelGroup).addGroup(fieldGroup));
        centrePanelLayout.setVerticalGroup(rowGroup);

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        // A one-pixel line along the top edge separates the buttons from the form.
        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Cancel disposes the dialog without touching the database.
                dispose();
            }
        });

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Passes the key "addCitation" to the help controller.
                HelpController.getInstance().goTo("addCitation");
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // The growable gap after the info button, preferred 250, pushes Save and Cancel to the
        // right.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 250, Short.MAX_VALUE)
                .addComponent(saveButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap()
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(saveButton)
                    .addComponent(cancelButton))
                .addContainerGap()
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        // Sizes the dialog once; setExistingVisible packs again whenever the visible rows change.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Fills the citation from the form, resolves its source, saves both and updates the parent
     * table.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        Citation citation = new Citation();
        citation.setCitationType(type);
        citation.setLinkId(id);
        citation.setPage(pageTextField.getText().trim());
        // A null selection, for example from an empty quality list, is stored as an empty string.
        citation.setQuality(qualityComboBox.getSelectedItem() == null ? "" : (String) qualityComboBox.getSelectedItem());
        citation.setText(textArea.getText().trim());
        try {
            // With auto-commit off, a new source and the citation are committed or rolled back
            // together.
            Config.db.getConnection().setAutoCommit(false);
            SourceDao sourceDao = SourceDao.getInstance();
            Source source = null;
            if (existingRadioButton.isSelected()) {
                // Maps the combo index to its pair, parses the id held as text and loads that
                // source; for example, index 1 gives "7", which loads source 7.
                source = sourceDao.getRecordById(Integer.parseInt(sourceList.get(sourceComboBox.getSelectedIndex())[0]));
            } else if (!sourceTitleTextField.getText().trim().isEmpty()) {
                // Only a non-blank title creates a source. It is saved before the citation, inside
                // the same transaction, so a rollback also drops it.
                source = new Source();
                source.setTitle(sourceTitleTextField.getText().trim());
                sourceDao.saveRecord(source, true);
            }
            // When the title in new mode is blank, source stays null and the citation is saved
            // with no source set.
            if (source != null) {
                citation.setSourceId(source.getId());
                citation.setSource(source);
            }
            CitationDao.getInstance().saveRecord(citation, true);
            // The table is updated only after the commit, so a citation whose save fails never
            // appears in it.
            Config.db.commit();
            ((CitationsTablePanel) parent).addElement(citation);
        } catch (SQLException ex) {
            try {
                // Rolls back the open transaction. A failure of the rollback itself is ignored, so
                // the original error is the one reported.
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            NetworkUtils.reportError(ex, false);
        } finally {
            // Restores auto-commit for other code that uses the same connection, on success and on
            // failure.
            Config.db.autoCommitTrue();
        }
        // The dialog closes after a successful save and after a reported failure alike.
        dispose();
    }
}
