/*
 * Collects GEDCOM export options, asks for a .ged destination, then runs the export as a
 * background task and closes. The options are everyone or a hand-picked subset of the individuals
 * that AppController returns, multimedia, private facts, private notes, privatising living people,
 * and a character set. The constructor builds the widgets through initComponents, fills and
 * disables the people list, and routes the two radio buttons, Save and Cancel through one
 * actionPerformed; the info button has its own listener that opens help. Save leads to export(),
 * which validates the choice, picks and checks the file, hides the dialog, queues an
 * ExportGedcomTask and disposes the dialog. A finished listener on the task shows the task's
 * message, if it has one, over the main frame.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.tasks.ExportGedcomTask;

/**
 * Exports the open tree (everybody or the selected people) as a GEDCOM file
 */
public class ExportDialog extends JDialog implements ActionListener {

    private JRadioButton allIndividualsRadioButton;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JComboBox<String> characterSetComboBox;
    private JLabel characterSetLabel;
    private JCheckBox includePrivateFactsCheckBox;
    private JCheckBox includePrivateNotesCheckBox;
    /**
     * Filled from AppController in the constructor and enabled only while the "selected" radio
     * button is chosen; export() reads its selection in both modes.
     */
    private JList<Individual> individualList;
    private JScrollPane individualScrollPane;
    private JButton infoButton;
    private JCheckBox multimediaCheckBox;
    /**
     * Holds both radio buttons, so choosing one deselects the other; the "all" button starts
     * selected.
     */
    private ButtonGroup peopleButtonGroup;
    private JCheckBox privatiseLivingPeopleCheckBox;
    private JButton saveButton;
    private JRadioButton selectedIndividualsRadioButton;

    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public ExportDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // Must run first: every later statement in the constructor dereferences fields that
        // initComponents creates, and would throw NullPointerException without it.
        initComponents();

        // On the Mac the centre panel is made see-through and the info button gets a client
        // property that the Mac look and feel draws as a help-style button.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }

        // The controller is looked up by its string key and cast, so that key must map to an
        // AppController. A null list of individuals leaves the list empty.
        List<Individual> individuals = ((AppController) Config.controllers.get("AppController")).getIndividuals();
        if (individuals != null) {
            individualList.setListData(individuals.toArray(new Individual[0]));
        }
        // Starts disabled to match the default "all" choice; actionPerformed enables it when
        // "selected" is picked.
        individualList.setEnabled(false);

        allIndividualsRadioButton.addActionListener(this);
        selectedIndividualsRadioButton.addActionListener(this);
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        // Pressing Enter in the dialog triggers Save, and so export().
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * Creates every widget and takes its text and colours from the ResourceMap for this class. It
     * then lays out the options panel in the centre and the button row at the bottom with
     * GroupLayout, and packs the window.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        peopleButtonGroup = new ButtonGroup();
        centrePanel = new JPanel();
        allIndividualsRadioButton = new JRadioButton();
        selectedIndividualsRadioButton = new JRadioButton();
        individualScrollPane = new JScrollPane();
        individualList = new JList<>();
        multimediaCheckBox = new JCheckBox();
        includePrivateFactsCheckBox = new JCheckBox();
        includePrivateNotesCheckBox = new JCheckBox();
        privatiseLivingPeopleCheckBox = new JCheckBox();
        characterSetLabel = new JLabel();
        characterSetComboBox = new JComboBox<>();
        buttonsPanel = new JPanel();
        infoButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Closing the window disposes the dialog, while Cancel in actionPerformed only hides it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");
        setResizable(false);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ExportDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        peopleButtonGroup.add(allIndividualsRadioButton);
        // Defaults: all people, with multimedia, private facts and private notes ticked, and
        // living people not privatised.
        allIndividualsRadioButton.setSelected(true);
        allIndividualsRadioButton.setText(resourceMap.getString("allIndividualsRadioButton.text")); // NOI18N
        allIndividualsRadioButton.setName("allIndividualsRadioButton"); // NOI18N
        allIndividualsRadioButton.setOpaque(false);

        peopleButtonGroup.add(selectedIndividualsRadioButton);
        selectedIndividualsRadioButton.setText(resourceMap.getString("selectedIndividualsRadioButton.text")); // NOI18N
        selectedIndividualsRadioButton.setName("selectedIndividualsRadioButton"); // NOI18N
        selectedIndividualsRadioButton.setOpaque(false);

        individualScrollPane.setName("individualScrollPane"); // NOI18N
        individualList.setName("individualList"); // NOI18N
        individualScrollPane.setViewportView(individualList);

        multimediaCheckBox.setSelected(true);
        multimediaCheckBox.setText(resourceMap.getString("multimediaCheckBox.text")); // NOI18N
        multimediaCheckBox.setName("multimediaCheckBox"); // NOI18N
        multimediaCheckBox.setOpaque(false);

        includePrivateFactsCheckBox.setSelected(true);
        includePrivateFactsCheckBox.setText(resourceMap.getString("includePrivateFactsCheckBox.text")); // NOI18N
        includePrivateFactsCheckBox.setName("includePrivateFactsCheckBox"); // NOI18N
        includePrivateFactsCheckBox.setOpaque(false);

        includePrivateNotesCheckBox.setSelected(true);
        includePrivateNotesCheckBox.setText(resourceMap.getString("includePrivateNotesCheckBox.text")); // NOI18N
        includePrivateNotesCheckBox.setName("includePrivateNotesCheckBox"); // NOI18N
        includePrivateNotesCheckBox.setOpaque(false);

        privatiseLivingPeopleCheckBox.setText(resourceMap.getString("privatiseLivingPeopleCheckBox.text")); // NOI18N
        privatiseLivingPeopleCheckBox.setName("privatiseLivingPeopleCheckBox"); // NOI18N
        privatiseLivingPeopleCheckBox.setOpaque(false);

        characterSetLabel.setText(resourceMap.getString("characterSetLabel.text")); // NOI18N
        characterSetLabel.setName("characterSetLabel"); // NOI18N

        // The chosen string is passed to the task exactly as shown, and with no explicit selection
        // the first item, UTF-8, is the default.
        characterSetComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "UTF-8", "ANSI", "ASCII" }));
        characterSetComboBox.setName("characterSetComboBox"); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // Every option sits in one left-aligned column. The list is 340 wide by default and may
        // grow, and the character-set combo stays fixed at 120 beside its label.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(allIndividualsRadioButton)
                    .addComponent(selectedIndividualsRadioButton)
                    .addComponent(individualScrollPane, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
                    .addComponent(multimediaCheckBox)
                    .addComponent(includePrivateFactsCheckBox)
                    .addComponent(includePrivateNotesCheckBox)
                    .addComponent(privatiseLivingPeopleCheckBox)
                    .addGroup(centrePanelLayout.createSequentialGroup()
                        .addComponent(characterSetLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(characterSetComboBox, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // The list gets a fixed height of 160, and the last gap may stretch so that the options
        // stay at the top.
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(allIndividualsRadioButton)
                .addComponent(selectedIndividualsRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(individualScrollPane, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(multimediaCheckBox)
                .addComponent(includePrivateFactsCheckBox)
                .addComponent(includePrivateNotesCheckBox)
                .addComponent(privatiseLivingPeopleCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(characterSetLabel)
                    .addComponent(characterSetComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        // A one-pixel rule along the top edge of the button row separates it from the options.
        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // The stretchable gap after the info button pushes Save and Cancel to the right edge and
        // leaves info on the left.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(saveButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(saveButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        // The non-resizable dialog takes its final size from the preferred sizes computed here.
        pack();
    }

    /**
     * Show help popup
     * @param evt
     */
    private void infoButtonActionPerformed(ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        controller.goTo("export");
    }

    /**
     * Action performed listener
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Both radio buttons share this branch and read the current state of the "selected" button
        // instead of relying on the event source, so either click leaves the list enabled
        // correctly.
        if (e.getSource() == allIndividualsRadioButton || e.getSource() == selectedIndividualsRadioButton) {
            individualList.setEnabled(selectedIndividualsRadioButton.isSelected());
        } else if (e.getSource() == cancelButton) {
            // Only hides the dialog; the same instance can still be shown again.
            setVisible(false);
        } else if (e.getSource() == saveButton) {
            export();
        }
    }

    /**
     * Asks for the target file and runs the export task
     */
    private void export() {
        boolean all = allIndividualsRadioButton.isSelected();
        // Read in both modes and passed to the task even when "all" is chosen.
        List<Individual> selected = individualList.getSelectedValuesList();
        // Choosing "selected" with nothing highlighted shows an error and returns, leaving the
        // dialog open for another try.
        if (!all && selected.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select the people to export.", "Try again", JOptionPane.ERROR_MESSAGE);
            return;
        }

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Export GEDCOM");
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setFileFilter(new FileNameExtensionFilter("GEDCOM File(*.ged)", "ged"));
        // Starts in the default project folder and suggests the project name plus ".ged", so a
        // project called Smith proposes Smith.ged.
        chooser.setCurrentDirectory(new File(Config.settings.getDefaultProjectFolder()));
        chooser.setSelectedFile(new File(((AppController) Config.controllers.get("AppController")).getProjectName() + ".ged"));
        // Cancelling the chooser, or any result other than approve, returns with the dialog still
        // open and nothing exported.
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = chooser.getSelectedFile();
        // The extension check ignores case, so "TREE.GED" is kept as it is, while "tree" becomes
        // "tree.ged" and "tree.txt" becomes "tree.txt.ged".
        if (!file.getName().toLowerCase().endsWith(".ged")) {
            file = new File(file.getParentFile(), file.getName() + ".ged");
        }
        // An existing file needs an explicit Yes, and No or closing the prompt returns with the
        // dialog still open.
        if (file.exists()) {
            int n = JOptionPane.showConfirmDialog(this, "This file already exists. Would you like to overwrite it?",
                    "File exists", JOptionPane.YES_NO_OPTION);
            if (n != JOptionPane.YES_OPTION) {
                return;
            }
        }

        // Hidden before the task starts, and the widgets remain readable for the arguments that
        // follow.
        setVisible(false);

        // The arguments, in order, are: the all flag, multimedia, private facts, private notes,
        // privatise living, the target file, the character-set string, and the highlighted people.
        ExportGedcomTask task = new ExportGedcomTask(Main.getInstance(), all, multimediaCheckBox.isSelected(),
                includePrivateFactsCheckBox.isSelected(), includePrivateNotesCheckBox.isSelected(),
                privatiseLivingPeopleCheckBox.isSelected(), file, (String) characterSetComboBox.getSelectedItem(), selected);
        // Runs once the task ends. It shows the task's message, if any, with an information icon
        // when isExported is true and an error icon otherwise, and then calls clear on the task.
        task.addTaskListener(new TaskListener.Adapter<Void, Void>() {
            @Override
            public void finished(TaskEvent<Void> event) {
                ExportGedcomTask task = (ExportGedcomTask) event.getSource();
                if (task.getMessage() != null) {
                    JOptionPane.showMessageDialog(Config.app.getMainFrame(), task.getMessage(), "Export GEDCOM",
                            task.isExported() ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
                }
                task.clear();
            }
        });
        // A StatusBlocker is attached as the task's input blocker before the task is handed to the
        // task service.
        task.setInputBlocker(new StatusBlocker(task));
        // Hands the task to the application's task service, so export() returns without waiting
        // for the export to finish.
        Config.app.getContext().getTaskService().execute(task);

        // Disposed right after queuing; for that reason the finished listener shows its message
        // over the main frame instead of this dialog.
        dispose();
    }
}
