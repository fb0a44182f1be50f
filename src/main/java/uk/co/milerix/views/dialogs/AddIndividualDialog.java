/*
 * Collects a new person's names, email, nickname and sex, plus an optional birth and death date
 * and place, and stores them in one transaction before showing the new person in the people view.
 * The constructor builds the form through initComponents, then wires Save and Cancel to
 * actionPerformed, which tells the two apart by action command. On Save the individual row is
 * written first, so that its returned id can key the birth and death facts. The problem report,
 * the individual list and the view are updated only after the commit. The dialog closes after a
 * Save whether the work committed or was rolled back.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.ProblemController;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.DatePickerPanel;

/**
 * Form for a new, unrelated individual with birth and death; saves the person and shows them.
 */
public class AddIndividualDialog extends JDialog implements ActionListener {

    private JLabel birthDateLabel;
    /**
     * Date pickers hand their value over as a string through getDateValue; an empty date together
     * with an empty place means no fact is stored for that event.
     */
    private DatePickerPanel birthDatePicker;
    private JLabel birthPlaceLabel;
    private JTextField birthPlaceTextField;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JLabel deathDateLabel;
    private DatePickerPanel deathDatePicker;
    private JLabel deathPlaceLabel;
    private JTextField deathPlaceTextField;
    private JLabel emailLabel;
    private JTextField emailTextField;
    /**
     * The three sex radio buttons share one ButtonGroup built in initComponents, and male starts
     * selected, so exactly one of them is always on.
     */
    private JRadioButton femaleRadioButton;
    private JLabel firstNameLabel;
    private JTextField firstNameTextField;
    private JButton infoButton;
    private JRadioButton maleRadioButton;
    private JLabel nicknameLabel;
    private JTextField nicknameTextField;
    private JButton saveButton;
    private JLabel sexLabel;
    private JPanel sexPanel;
    private JLabel surnameLabel;
    private JTextField surnameTextField;
    private JRadioButton unknownRadioButton;

    /**
     * modal is passed straight to JDialog; initComponents must run first because every later step
     * uses the components it creates.
     */
    public AddIndividualDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Registers each free-text field with TextUndoManager; the date pickers and radio buttons
        // are not included.
        for (JTextComponent field : new JTextComponent[] {firstNameTextField, surnameTextField, emailTextField, nicknameTextField,
                birthPlaceTextField, deathPlaceTextField}) {
            TextUndoManager.applyTo(field);
        }
        // On macOS the centre panel is made see-through so the native window background shows, and
        // the info button takes the Aqua round help style through the JButton.buttonType client
        // property.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }
        // Both buttons route to actionPerformed below; the info button has its own listener, set
        // in initComponents.
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        // Pressing Enter in the dialog fires Save.
        getRootPane().setDefaultButton(saveButton);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        centrePanel = new JPanel();
        firstNameLabel = new JLabel();
        firstNameTextField = new JTextField();
        surnameLabel = new JLabel();
        surnameTextField = new JTextField();
        emailLabel = new JLabel();
        emailTextField = new JTextField();
        nicknameLabel = new JLabel();
        nicknameTextField = new JTextField();
        sexLabel = new JLabel();
        sexPanel = new JPanel();
        maleRadioButton = new JRadioButton();
        femaleRadioButton = new JRadioButton();
        unknownRadioButton = new JRadioButton();
        birthDateLabel = new JLabel();
        birthDatePicker = new DatePickerPanel();
        birthPlaceLabel = new JLabel();
        birthPlaceTextField = new JTextField();
        deathDateLabel = new JLabel();
        deathDatePicker = new DatePickerPanel();
        deathPlaceLabel = new JLabel();
        deathPlaceTextField = new JTextField();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        infoButton = new JButton();

        // Closing the window disposes the dialog, which has the same effect as Cancel; the fixed
        // size comes from the pack call at the end.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        setResizable(false);

        // Colours and every visible text are read from this class's resource map, so labels are
        // changed there and not here.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(AddIndividualDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        centrePanel.setName("centrePanel"); // NOI18N

        firstNameLabel.setText(resourceMap.getString("firstNameLabel.text")); // NOI18N
        surnameLabel.setText(resourceMap.getString("surnameLabel.text")); // NOI18N
        emailLabel.setText(resourceMap.getString("emailLabel.text")); // NOI18N
        nicknameLabel.setText(resourceMap.getString("nicknameLabel.text")); // NOI18N
        sexLabel.setText(resourceMap.getString("sexLabel.text")); // NOI18N
        // The group allows a single choice; each button is made transparent so the panel colour
        // shows through, and they are added in the order male, female, unknown.
        ButtonGroup genderButtonGroup = new ButtonGroup();
        for (JRadioButton radioButton : new JRadioButton[] {maleRadioButton, femaleRadioButton, unknownRadioButton}) {
            genderButtonGroup.add(radioButton);
            radioButton.setOpaque(false);
            sexPanel.add(radioButton);
        }
        maleRadioButton.setSelected(true);
        maleRadioButton.setText(resourceMap.getString("maleRadioButton.text")); // NOI18N
        femaleRadioButton.setText(resourceMap.getString("femaleRadioButton.text")); // NOI18N
        unknownRadioButton.setText(resourceMap.getString("unknownRadioButton.text")); // NOI18N
        // Zero horizontal and vertical gaps keep the radio buttons tight against the leading edge
        // of the field column.
        sexPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        sexPanel.setOpaque(false);
        birthDateLabel.setText(resourceMap.getString("birthDateLabel.text")); // NOI18N
        birthDatePicker.setOpaque(false);
        birthPlaceLabel.setText(resourceMap.getString("birthPlaceLabel.text")); // NOI18N
        deathDateLabel.setText(resourceMap.getString("deathDateLabel.text")); // NOI18N
        deathDatePicker.setOpaque(false);
        deathPlaceLabel.setText(resourceMap.getString("deathPlaceLabel.text")); // NOI18N

        // Two-column form: every label goes into one parallel column and every field into a
        // second, so labels share one width and fields all start at the same x.
        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setAutoCreateGaps(true);
        GroupLayout.ParallelGroup labelGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup fieldGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rowGroup = centrePanelLayout.createSequentialGroup();
        // Each pair is one row, label first. Adding a pair here places it in both columns and in
        // the vertical sequence at once.
        for (JComponent[] row : new JComponent[][] {{firstNameLabel, firstNameTextField}, {surnameLabel, surnameTextField},
                {emailLabel, emailTextField}, {nicknameLabel, nicknameTextField}, {sexLabel, sexPanel},
                {birthDateLabel, birthDatePicker}, {birthPlaceLabel, birthPlaceTextField},
                {deathDateLabel, deathDatePicker}, {deathPlaceLabel, deathPlaceTextField}}) {
            labelGroup.addComponent(row[0]);
            // Fields prefer 350 pixels of width and may grow without limit, though
            // setResizable(false) keeps the dialog at its packed width.
            fieldGroup.addComponent(row[1], GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE);
            // Rows whose field is a JPanel are centred, since a plain panel normally reports no
            // text baseline; text fields line up on the label's baseline. Setting minimum and
            // maximum to the preferred size fixes each row at its natural height.
            rowGroup.addGroup(centrePanelLayout.createParallelGroup(row[1] instanceof JPanel ? GroupLayout.Alignment.CENTER : GroupLayout.Alignment.BASELINE)
                .addComponent(row[0])
                .addComponent(row[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        centrePanelLayout.setHorizontalGroup(centrePanelLayout.createSequentialGroup().addGroup(labelGroup).addGroup(fieldGroup));
        centrePanelLayout.setVerticalGroup(rowGroup);

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        // A one-pixel top line separates the buttons from the form.
        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        // Opens help at the addIndividual topic without closing the dialog.
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                HelpController.getInstance().goTo("addIndividual");
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // Info sits at the left, and a stretchable gap of at least 250 pixels pushes Save and
        // Cancel to the right edge.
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

        pack();
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent e) {
        // A button's action command is its text unless set otherwise, so this relies on the
        // resource texts being exactly Save and Cancel; any other command does nothing.
        String command = e.getActionCommand();
        if ("Cancel".equals(command)) {
            dispose();
        } else if ("Save".equals(command)) {
            try {
                // Auto-commit is switched off so that the individual and its facts are stored
                // together or rolled back together.
                Config.db.getConnection().setAutoCommit(false);
                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
                Individual individual = new Individual();
                individual.setGivenName(firstNameTextField.getText().trim());
                individual.setSurname(surnameTextField.getText().trim());
                individual.setEmail(emailTextField.getText().trim());
                individual.setNickname(nicknameTextField.getText().trim());
                // Sex is stored as one letter: M, F, or U when the third button is chosen.
                individual.setSex(maleRadioButton.isSelected() ? "M" : (femaleRadioButton.isSelected() ? "F" : "U"));
                // The individual has to be saved before the facts, because the id returned here
                // links them to it.
                int id = IndividualDao.getInstance().saveRecord(individual, true);

                Fact birth = new Fact();
                birth.setStringDate(birthDatePicker.getDateValue());
                birth.setPlace(birthPlaceTextField.getText().trim());
                birth.setIndiId(id);
                birth.setFactTypeId(7);
                // A fact is stored when either the date or the place is given. For example, an
                // empty date with place London still saves a place-only fact, while an empty date
                // and an empty place skip it.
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
                // The problem report and the view below are touched only once this commit has
                // succeeded.
                Config.db.commit();

                // update problem report
                ProblemController.getInstance().updateByIndiId(id);

                // Adds the new id to the list, refreshes the view, then selects the new person.
                peopleController.addToIndividualList(id);
                peopleController.reloadView();
                peopleController.goToIndividual(id);
            } catch (SQLException ex) {
                // A failed rollback is ignored so that the original error still gets reported.
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException e1) {
                }
                NetworkUtils.reportError(ex, false);
            } finally {
                // Auto-commit is restored in every outcome, including when an exception other than
                // SQLException escapes.
                Config.db.autoCommitTrue();
            }
            // Runs after success and after a reported failure alike, so a failed save also
            // discards what was typed.
            dispose();
        }
    }
}
