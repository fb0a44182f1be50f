/*
 * Shows one Source record in a three-tab dialog: a details form, the linked repositories and the
 * linked notes. Every repository and note action goes to the PeopleController fetched from
 * Config.controllers. A caller builds the dialog, then fills it with setSource,
 * setRepositoryModelData, setNoteModelData and setParent before showing it, because the button
 * handlers read the stored source and parent. The two table panels report selection, double-click
 * and popup events back through the TableListener methods. Those methods store the clicked item in
 * one shared field, which the row buttons then cast and pass to the controller. Once the dialog is
 * hidden, the caller can read isDeleted and the trimmed field getters, and destroy drops the
 * references the dialog holds.
 */
package uk.co.milerix.views.dialogs;

import java.awt.Component;
import java.awt.Point;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.LayoutStyle;
import javax.swing.text.JTextComponent;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.Source;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.popupmenus.NotePopupMenu;
import uk.co.milerix.views.popupmenus.RepositoryPopupMenu;

/**
 * Acts as the TableListener for both table panels, so each table callback tells repositories from
 * notes by the runtime type of the item it receives, not by which table fired it.
 */
public class ViewSourceDialog extends javax.swing.JDialog implements TableListener {

    /**
     * Source shown in the details tab, set by setSource. Undo, delete, the add buttons, repository
     * unlinking and the repository popup all read it, and each of them would throw a
     * NullPointerException if it were still null.
     */
    private Source source;
    /**
     * Panel handed to the controller when the source is deleted. It stays null unless setParent is
     * called, and destroy resets it to null.
     */
    private JPanel parent;
    /**
     * Item from the most recent row selection, double-click or popup, either a Repository or a
     * Note. The edit, remove, unlink and private buttons cast it to the type of their own tab,
     * relying on those buttons being enabled only after a row event in that tab's table.
     */
    private Object object;
    /**
     * Set to true only by the delete handler, so after the dialog closes a caller can tell whether
     * the source was deleted or the dialog was merely cancelled.
     */
    private boolean deleted = false;

    public ViewSourceDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Builds every component first, because the undo wiring, Mac styling and listener
        // registration below all dereference fields that stay null until this call.
        initComponents();

        applyUndoAction();

        // On the Mac the three tab panels are made non-opaque so the tabbed pane background shows
        // through them. The info button also takes the Aqua look-and-feel help style through the
        // JButton.buttonType client property.
        if (Config.isMac) {
            detailsPanel.setOpaque(false);
            repositoriesPanel.setOpaque(false);
            notesPanel.setOpaque(false);

            infoButton.putClientProperty("JButton.buttonType", "help");

            macButtonLayout();
        }

        // Registers this dialog with both tables so their row events reach the onTableRow methods;
        // without it the row buttons would never become enabled and object would never be set.
        repositoriesTablePanel.addTableListener(this);
        notesTablePanel.addTableListener(this);

        unlinkNoteButton.setVisible(false); // static page
        saveButton.setVisible(false); // no editing of sources
    }

    private void macButtonLayout() {
    }

    /**
     * Enables or disables the row buttons of whichever tab is selected at call time, using the
     * addTab order: 0 details, 1 repositories, 2 notes. On tab 0 nothing changes, and the add
     * buttons are never touched, so adding stays possible with no row selected. Example: with the
     * notes tab showing, false greys out the edit, remove, unlink and private note buttons and
     * leaves the repository buttons as they were.
     */
    private void setTableRowButtonsEnabled(boolean enabled) {
        int index = tabbedPanel.getSelectedIndex();

        if (index == 2) {
            editNoteButton.setEnabled(enabled);
            removeNoteButton.setEnabled(enabled);
            unlinkNoteButton.setEnabled(enabled);
            setPrivateNoteButton.setEnabled(enabled);
        } else if (index == 1) {
            editRepositoryButton.setEnabled(enabled);
            removeRepositoryButton.setEnabled(enabled);
            unlinkRepositoryButton.setEnabled(enabled);
        }
    }

    private void applyUndoAction() {
        // getComponents returns only the direct children of formPanel, here the labels, the five
        // text fields and the scroll pane; labels fail the instanceof test and are skipped.
        Component[] comps = formPanel.getComponents();

        for (Component comp : comps) {
            if (comp instanceof JTextComponent) {
                TextUndoManager.applyTo((JTextComponent) comp);
            }
        }

        // The text area sits inside jScrollPane1 rather than directly in formPanel, so the loop
        // above never reaches it and it needs its own call.
        TextUndoManager.applyTo(textArea);
    }

    /**
     * Fills the form from the given source and keeps the source for later handlers. Title,
     * reference number and text are trimmed directly, so each must be non-null or a
     * NullPointerException is thrown. Abbreviation, author and publication map null to an empty
     * field. Example: an author of "  Smith " shows as "Smith", and a null publication shows as
     * "".
     */
    public void setSource(Source source) {
        this.source = source;

        titleTextField.setText(source.getTitle().trim());
        personalTextField.setText(source.getReferenceNumber().trim());
        textArea.setText(source.getText().trim());
        abbreviationTextField.setText(source.getAbbreviation() == null ? "" : source.getAbbreviation().trim());
        authorTextField.setText(source.getAuthor() == null ? "" : source.getAuthor().trim());
        publicationTextField.setText(source.getPublication() == null ? "" : source.getPublication().trim());
    }

    /**
     * Passes the note list straight to the notes table panel, which renders the rows of tab 2.
     */
    public void setNoteModelData(List<Note> notes) {
        notesTablePanel.setModelData(notes);
    }

    /**
     * Passes the repository list straight to the repositories table panel, which renders the rows
     * of tab 1.
     */
    public void setRepositoryModelData(List<Repository> repositories) {
        repositoriesTablePanel.setModelData(repositories);
    }

    /**
     * Stores the panel that the delete handler forwards, together with the source, to
     * PeopleController.deleteSource.
     */
    public void setParent(JPanel tablePanel) {
        parent = tablePanel;
    }

    /**
     * Releases the stored panel and source. Any later handler that reads source, such as delete,
     * undo or the add buttons, would then hit null, so call this only once the dialog is finished
     * with.
     */
    public void destroy() {
        parent = null;
        source = null;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every widget before any is configured, so the layout code further down can
        // reference any component regardless of the order it is set up in.
        tabbedPanel = new javax.swing.JTabbedPane();
        detailsPanel = new javax.swing.JPanel();
        buttonsPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        infoButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        undoButton = new javax.swing.JButton();
        formPanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        titleTextField = new javax.swing.JTextField();
        personalLabel = new javax.swing.JLabel();
        textLabel = new javax.swing.JLabel();
        personalTextField = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        textArea = new javax.swing.JTextArea();
        abbreviationLabel = new javax.swing.JLabel();
        abbreviationTextField = new javax.swing.JTextField();
        authorLabel = new javax.swing.JLabel();
        authorTextField = new javax.swing.JTextField();
        publicationLabel = new javax.swing.JLabel();
        publicationTextField = new javax.swing.JTextField();
        repositoriesPanel = new javax.swing.JPanel();
        repositoriesTablePanel = new uk.co.milerix.views.tables.RepositoriesTablePanel();
        addRepositoryButton = new javax.swing.JButton();
        editRepositoryButton = new javax.swing.JButton();
        removeRepositoryButton = new javax.swing.JButton();
        unlinkRepositoryButton = new javax.swing.JButton();
        notesPanel = new javax.swing.JPanel();
        notesTablePanel = new uk.co.milerix.views.tables.NotesTablePanel();
        addNoteButton = new javax.swing.JButton();
        editNoteButton = new javax.swing.JButton();
        removeNoteButton = new javax.swing.JButton();
        unlinkNoteButton = new javax.swing.JButton();
        setPrivateNoteButton = new javax.swing.JButton();

        // Closing the window with its title-bar control disposes the dialog, whereas the cancel
        // button only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(null);
        // The size is held at no less than 550 by 400 and the user cannot resize the dialog, so
        // the pack call at the end settles the final size from the layout's preferred sizes.
        setMinimumSize(new java.awt.Dimension(550, 400));
        setName("Form"); // NOI18N
        setResizable(false);

        tabbedPanel.setName("tabbedPanel"); // NOI18N
        // Every tab switch runs tabbedPanelStateChanged, which resets the row buttons, table
        // selection and focus for the newly selected tab.
        tabbedPanel.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                tabbedPanelStateChanged(evt);
            }
        });

        // Captions, tab titles, tooltips and colours below are looked up by key, such as
        // saveButton.text, in the Swing Application Framework resource map for this class.
        // Changing a caption therefore means editing the resources, not this code.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(ViewSourceDialog.class);
        detailsPanel.setBackground(resourceMap.getColor("detailsPanel.background")); // NOI18N
        detailsPanel.setName("detailsPanel"); // NOI18N
        detailsPanel.setLayout(new java.awt.BorderLayout());

        buttonsPanel.setBackground(resourceMap.getColor("buttonsPanel.background")); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N
        // Non-opaque, so the details panel's background colour shows behind the button row.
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

        undoButton.setText(resourceMap.getString("undoButton.text")); // NOI18N
        undoButton.setName("undoButton"); // NOI18N
        undoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                undoButtonActionPerformed(evt);
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // Info, delete and undo sit at the left. The related gap with a preferred 332 pixels and a
        // Short.MAX_VALUE maximum absorbs spare width and pushes save and cancel to the right
        // edge, while info, save and cancel are held at 46, 65 and 74 pixels wide.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(undoButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 332, Short.MAX_VALUE)
                .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // The leading container gap may stretch without limit, so the button row sinks to the
        // bottom of its panel, and all five buttons share one text baseline.
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(saveButton)
                    .addComponent(infoButton)
                    .addComponent(deleteButton)
                    .addComponent(undoButton))
                .addContainerGap())
        );

        // The button row takes the south edge of the details tab, and the form added further down
        // fills the centre.
        detailsPanel.add(buttonsPanel, java.awt.BorderLayout.SOUTH);

        formPanel.setName("formPanel"); // NOI18N
        formPanel.setOpaque(false);
        // Column 0 holds the labels and column 1 holds the fields, each spanning three columns.
        // The rows run title 0, reference 1, abbreviation 2, author 3, publication 4 and text 5.
        formPanel.setLayout(new java.awt.GridBagLayout());

        titleLabel.setLabelFor(titleTextField);
        titleLabel.setText(resourceMap.getString("titleLabel.text")); // NOI18N
        titleLabel.setName("titleLabel"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        // The only horizontal weights in the grid, 0.2 here and 0.8 on the title field, split
        // spare width between the label and field columns; for example, 100 extra pixels go about
        // 20 to the labels and 80 to the fields.
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(20, 20, 5, 5);
        formPanel.add(titleLabel, gridBagConstraints);

        titleTextField.setName("titleTextField"); // NOI18N
        titleTextField.setPreferredSize(new java.awt.Dimension(300, 21));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.8;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 5, 30);
        formPanel.add(titleTextField, gridBagConstraints);

        personalLabel.setLabelFor(personalTextField);
        personalLabel.setText(resourceMap.getString("personalLabel.text")); // NOI18N
        personalLabel.setName("personalLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 5);
        formPanel.add(personalLabel, gridBagConstraints);

        textLabel.setLabelFor(textArea);
        textLabel.setText(resourceMap.getString("textLabel.text")); // NOI18N
        textLabel.setName("textLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 20, 30, 5);
        formPanel.add(textLabel, gridBagConstraints);

        personalTextField.setName("personalTextField"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 30);
        formPanel.add(personalTextField, gridBagConstraints);

        // Minimum and preferred heights are both 100 pixels, so the text area keeps that height
        // when the form is squeezed, and longer text scrolls instead.
        jScrollPane1.setMinimumSize(new java.awt.Dimension(23, 100));
        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.setPreferredSize(new java.awt.Dimension(166, 100));

        textArea.setColumns(20);
        // Wrapping at word boundaries means long source text grows downward and never needs a
        // horizontal scroll bar.
        textArea.setLineWrap(true);
        textArea.setRows(3);
        textArea.setWrapStyleWord(true);
        textArea.setName("textArea"); // NOI18N
        jScrollPane1.setViewportView(textArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 30, 30);
        formPanel.add(jScrollPane1, gridBagConstraints);

        abbreviationLabel.setText(resourceMap.getString("abbreviationLabel.text")); // NOI18N
        abbreviationLabel.setName("abbreviationLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 5);
        formPanel.add(abbreviationLabel, gridBagConstraints);

        abbreviationTextField.setName("abbreviationTextField"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 30);
        formPanel.add(abbreviationTextField, gridBagConstraints);

        authorLabel.setText(resourceMap.getString("authorLabel.text")); // NOI18N
        authorLabel.setName("authorLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 5);
        formPanel.add(authorLabel, gridBagConstraints);

        authorTextField.setName("authorTextField"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 30);
        formPanel.add(authorTextField, gridBagConstraints);

        publicationLabel.setText(resourceMap.getString("publicationLabel.text")); // NOI18N
        publicationLabel.setName("publicationLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 20, 0, 5);
        formPanel.add(publicationLabel, gridBagConstraints);

        publicationTextField.setName("publicationTextField"); // NOI18N
        publicationTextField.setPreferredSize(new java.awt.Dimension(300, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 30);
        formPanel.add(publicationTextField, gridBagConstraints);

        detailsPanel.add(formPanel, java.awt.BorderLayout.CENTER);

        // The "Details" title is a literal while the other two tab titles come from the resource
        // map. The index checks in setTableRowButtonsEnabled and tabbedPanelStateChanged assume
        // details 0, repositories 1 and notes 2, so reordering or inserting tabs means updating
        // those numbers.
        tabbedPanel.addTab("Details", detailsPanel);

        repositoriesPanel.setBackground(resourceMap.getColor("repositoriesPanel.background")); // NOI18N
        repositoriesPanel.setName("repositoriesPanel"); // NOI18N

        repositoriesTablePanel.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("repositoriesTablePanel.border.lineColor"))); // NOI18N
        repositoriesTablePanel.setName("repositoriesTablePanel"); // NOI18N

        addRepositoryButton.setText(resourceMap.getString("addRepositoryButton.text")); // NOI18N
        addRepositoryButton.setToolTipText(resourceMap.getString("addRepositoryButton.toolTipText")); // NOI18N
        addRepositoryButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addRepositoryButton.setName("addRepositoryButton"); // NOI18N
        addRepositoryButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        addRepositoryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addRepositoryButtonActionPerformed(evt);
            }
        });

        editRepositoryButton.setText(resourceMap.getString("editRepositoryButton.text")); // NOI18N
        editRepositoryButton.setName("editRepositoryButton"); // NOI18N
        editRepositoryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editRepositoryButtonActionPerformed(evt);
            }
        });

        removeRepositoryButton.setText(resourceMap.getString("removeRepositoryButton.text")); // NOI18N
        removeRepositoryButton.setName("removeRepositoryButton"); // NOI18N
        removeRepositoryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeRepositoryButtonActionPerformed(evt);
            }
        });

        unlinkRepositoryButton.setText(resourceMap.getString("unlinkRepositoryButton.text")); // NOI18N
        unlinkRepositoryButton.setName("unlinkRepositoryButton"); // NOI18N
        unlinkRepositoryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                unlinkRepositoryButtonActionPerformed(evt);
            }
        });

        GroupLayout repositoriesPanelLayout = new GroupLayout(repositoriesPanel);
        repositoriesPanel.setLayout(repositoriesPanelLayout);
        // The table has a default minimum, a 655-pixel preferred width and unlimited growth.
        // Beneath it, a zero-minimum gap that grows without limit right-aligns the buttons, which
        // run unlink, remove, edit, add from left to right, leaving Add at the right edge.
        repositoriesPanelLayout.setHorizontalGroup(
            repositoriesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(repositoriesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(repositoriesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(repositoriesTablePanel, GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE)
                    .addGroup(repositoriesPanelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(unlinkRepositoryButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(removeRepositoryButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editRepositoryButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addRepositoryButton)))
                .addContainerGap())
        );
        // The table takes a default minimum, a 298-pixel preferred height and all spare height,
        // with the button row under it. The add button aligns at the leading edge beside a
        // baseline-aligned group of the other three buttons.
        repositoriesPanelLayout.setVerticalGroup(
            repositoriesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(repositoriesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(repositoriesTablePanel, GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(repositoriesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(addRepositoryButton)
                    .addGroup(repositoriesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(editRepositoryButton)
                        .addComponent(removeRepositoryButton)
                        .addComponent(unlinkRepositoryButton)))
                .addContainerGap())
        );

        tabbedPanel.addTab(resourceMap.getString("repositoriesPanel.TabConstraints.tabTitle"), repositoriesPanel); // NOI18N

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

        GroupLayout notesPanelLayout = new GroupLayout(notesPanel);
        notesPanel.setLayout(notesPanelLayout);
        // Same arrangement as the repositories tab, with one more button; from left to right the
        // row runs unlink, set private, remove, edit, add.
        notesPanelLayout.setHorizontalGroup(
            notesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(notesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(notesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(notesTablePanel, GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE)
                    .addGroup(notesPanelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(unlinkNoteButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(setPrivateNoteButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(removeNoteButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editNoteButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(addNoteButton)))
                .addContainerGap())
        );
        // Unlike the repositories tab, here the add button aligns with the trailing edge of the
        // baseline group formed by the other four note buttons.
        notesPanelLayout.setVerticalGroup(
            notesPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(notesPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(notesTablePanel, GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(notesPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(addNoteButton)
                    .addGroup(notesPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(editNoteButton)
                        .addComponent(removeNoteButton)
                        .addComponent(unlinkNoteButton)
                        .addComponent(setPrivateNoteButton)))
                .addContainerGap())
        );

        tabbedPanel.addTab(resourceMap.getString("notesPanel.TabConstraints.tabTitle"), notesPanel); // NOI18N

        // The content pane holds only the tabbed pane, inset by the default container gaps on
        // every side.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPanel)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPanel)
                .addContainerGap())
        );

        // Sizes the dialog to the preferred sizes computed above, never going below the 550 by 400
        // minimum.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Hides the dialog without disposing it, so a caller blocked on a modal setVisible(true)
     * resumes, and isDeleted still reports false.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
    }//GEN-LAST:event_saveButtonActionPerformed

    /**
     * Needs setSource to have run first, since source.getId() is dereferenced. Passes the source
     * id and the repositories table panel to the controller's launchSourceDialog under the title
     * "Add Repository".
     */
    private void addRepositoryButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addRepositoryButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchSourceDialog("Add Repository", source.getId(), repositoriesTablePanel);
    }//GEN-LAST:event_addRepositoryButtonActionPerformed

    /**
     * Same controller call as adding a repository, but titled "Add Note" and aimed at the notes
     * table panel.
     */
    private void addNoteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addNoteButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchSourceDialog("Add Note", source.getId(), notesTablePanel);
    }//GEN-LAST:event_addNoteButtonActionPerformed

    /**
     * Hands the source and parent panel to the controller, then sets the flag before hiding, so
     * the flag is already true when a modal caller resumes.
     */
    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.deleteSource(source, parent);

        deleted = true;

        setVisible(false);
    }//GEN-LAST:event_deleteButtonActionPerformed

    /**
     * Opens the help topic keyed "viewSource" through the HelpController instance.
     */
    private void infoButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_infoButtonActionPerformed
        HelpController controller = HelpController.getInstance();
        controller.goTo("viewSource");
    }//GEN-LAST:event_infoButtonActionPerformed

    /**
     * Reloads every field from the stored source, discarding edits typed since setSource, and
     * needs that source to be non-null.
     */
    private void undoButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_undoButtonActionPerformed
        setSource(source);
    }//GEN-LAST:event_undoButtonActionPerformed

    /**
     * Casts object to Note, relying on the item stored by the last notes-row event that enabled
     * this button.
     */
    private void editNoteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editNoteButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchEditNoteDialog("Edit Note", (Note) object, notesTablePanel);
    }//GEN-LAST:event_editNoteButtonActionPerformed

    /**
     * Sends the stored note and the notes table panel to the controller's deleteNote.
     */
    private void removeNoteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeNoteButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.deleteNote((Note) object, notesTablePanel);
    }//GEN-LAST:event_removeNoteButtonActionPerformed

    /**
     * The constructor hides this button, so this handler runs only if the button is made visible
     * again.
     */
    private void unlinkNoteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_unlinkNoteButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.unlinkNote((Note) object, notesTablePanel);
    }//GEN-LAST:event_unlinkNoteButtonActionPerformed

    /**
     * The third argument is true when the note is currently not private: a getPrivate() of 0
     * passes true, and any other value passes false. That matches the caption onTableRowSelected
     * chose for this button.
     */
    private void setPrivateNoteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setPrivateNoteButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.setPrivateNote((Note) object, notesTablePanel, ((Note) object).getPrivate() == 0);
    }//GEN-LAST:event_setPrivateNoteButtonActionPerformed

    /**
     * Opens the same edit dialog that double-clicking a repository row opens.
     */
    private void editRepositoryButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editRepositoryButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchEditRepositoryDialog("Edit Repository", (Repository) object, repositoriesTablePanel);
    }//GEN-LAST:event_editRepositoryButtonActionPerformed

    /**
     * Sends the stored repository and the repositories table panel to the controller's
     * deleteRepository.
     */
    private void removeRepositoryButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeRepositoryButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.deleteRepository((Repository) object, repositoriesTablePanel);
    }//GEN-LAST:event_removeRepositoryButtonActionPerformed

    /**
     * Unlike note unlinking, this also passes the current source, so the source must still be set
     * when it runs.
     */
    private void unlinkRepositoryButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_unlinkRepositoryButtonActionPerformed
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.unlinkRepository((Repository) object, source, repositoriesTablePanel);
    }//GEN-LAST:event_unlinkRepositoryButtonActionPerformed

    /**
     * Disables the row buttons first, and at that point the selected index is already the new
     * tab's. It then clears that tab's table selection so no highlighted row is left with its
     * buttons off. Focus goes to the add button on a table tab. On the details tab the save button
     * gets focus and becomes the root pane default button, which the Enter key activates.
     */
    private void tabbedPanelStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_tabbedPanelStateChanged
        setTableRowButtonsEnabled(false);
        
        int index = tabbedPanel.getSelectedIndex();

        if (index == 1) {
            repositoriesTablePanel.clearSelection();
            addRepositoryButton.requestFocus();
        } else if (index == 2) {
            notesTablePanel.clearSelection();
            addNoteButton.requestFocus();
        } else {
            saveButton.requestFocus();
            getRootPane().setDefaultButton(saveButton);
        }
    }//GEN-LAST:event_tabbedPanelStateChanged

    public void onTableDataItemChanged(int number) {
    }

    /**
     * An index of -1 means no row. For a real row, stores the item and enables the current tab's
     * row buttons. For a note, the private button caption follows its state: a getPrivate() of 0
     * gives "Set Private", any other value "Unset Private". With no row, object is cleared and the
     * buttons are disabled.
     */
    public void onTableRowSelected(int index, Object object) {
        if (index > -1) {
            this.object = object;
            setTableRowButtonsEnabled(true);

            if (object instanceof Repository) {

            } else if (object instanceof Note) {
                if (((Note) object).getPrivate() == 0) {
                    setPrivateNoteButton.setText("Set Private");
                } else {
                    setPrivateNoteButton.setText("Unset Private");
                }
            }
        } else {
            this.object = null;
            setTableRowButtonsEnabled(false);
        }
    }

    /**
     * Double-clicking a row opens the matching edit dialog at once, the same as selecting the row
     * and pressing Edit; an index of -1 only clears the stored item.
     */
    public void onTableRowDoubleClicked(int index, Object object) {
        if (index > -1) {
            this.object = object;

            PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");

            if (object instanceof Repository) {
                peopleController.launchEditRepositoryDialog("Edit Repository", (Repository) object, repositoriesTablePanel);
            } else if (object instanceof Note) {
                peopleController.launchEditNoteDialog("Edit Note", (Note) object, notesTablePanel);
            }
        } else {
            this.object = null;
        }
    }

    /**
     * Does nothing unless both a point and an item are supplied. Stores the item, then builds a
     * RepositoryPopupMenu, which also receives the source, or a NotePopupMenu, and shows it at
     * point, whose coordinates are relative to invoker.
     */
    public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
        if (point != null && object != null) {
            JPopupMenu popup = null;

            this.object = object;

            if (object instanceof Repository) {

                popup = new RepositoryPopupMenu((Repository) object, source, repositoriesTablePanel);

            } else if (object instanceof Note) {

                popup = new NotePopupMenu((Note) object, notesTablePanel);

            }

            popup.show(invoker, point.x, point.y);
        }
    }

    /**
     * Read by the caller after the dialog closes; true only once the delete button has run.
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Overrides Dialog.getTitle, so it returns the trimmed title field rather than the window
     * caption; any code asking this dialog for its title gets the source title as typed.
     */
    public String getTitle() {
        return titleTextField.getText().trim();
    }

    /**
     * Returns the reference number field, which setSource fills from getReferenceNumber;
     * whitespace-only input comes back as an empty string.
     */
    public String getReference() {
        return personalTextField.getText().trim();
    }

    /**
     * Returns the trimmed contents of the multi-line text area.
     */
    public String getSourceText() {
        return textArea.getText().trim();
    }

    /**
     * Blank input comes back as an empty string, the same value setSource writes for a null
     * abbreviation.
     */
    public String getAbbreviation() {
        return abbreviationTextField.getText().trim();
    }

    /**
     * Blank input comes back as an empty string, matching setSource's handling of a null author.
     */
    public String getAuthor() {
        return authorTextField.getText().trim();
    }

    /**
     * Blank input comes back as an empty string, matching setSource's handling of a null
     * publication.
     */
    public String getPublication() {
        return publicationTextField.getText().trim();
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel abbreviationLabel;
    private javax.swing.JTextField abbreviationTextField;
    private javax.swing.JButton addNoteButton;
    private javax.swing.JButton addRepositoryButton;
    private javax.swing.JLabel authorLabel;
    private javax.swing.JTextField authorTextField;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JButton editNoteButton;
    private javax.swing.JButton editRepositoryButton;
    private javax.swing.JPanel formPanel;
    private javax.swing.JButton infoButton;
    /**
     * Scroll pane wrapping textArea; it is the formPanel child that applyUndoAction's loop skips.
     */
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel notesPanel;
    /**
     * Registered in the constructor with this dialog as its TableListener, so its row events
     * arrive in the onTableRow methods.
     */
    private uk.co.milerix.views.tables.NotesTablePanel notesTablePanel;
    private javax.swing.JLabel personalLabel;
    private javax.swing.JTextField personalTextField;
    private javax.swing.JLabel publicationLabel;
    private javax.swing.JTextField publicationTextField;
    private javax.swing.JButton removeNoteButton;
    private javax.swing.JButton removeRepositoryButton;
    private javax.swing.JPanel repositoriesPanel;
    /**
     * Registered in the constructor with this dialog as its TableListener, like the notes table.
     */
    private uk.co.milerix.views.tables.RepositoriesTablePanel repositoriesTablePanel;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton setPrivateNoteButton;
    private javax.swing.JTabbedPane tabbedPanel;
    private javax.swing.JTextArea textArea;
    private javax.swing.JLabel textLabel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JTextField titleTextField;
    private javax.swing.JButton undoButton;
    private javax.swing.JButton unlinkNoteButton;
    private javax.swing.JButton unlinkRepositoryButton;
    // End of variables declaration//GEN-END:variables

}
