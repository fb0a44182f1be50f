/*
 * Computes the American Soundex code of a surname typed into the form and shows it in a read-only
 * field. Calculate, which is also the default button for Enter, passes the surname text to the
 * static soundex method and displays the result. Focus then goes back to the surname field.
 * soundex works only on its argument and the CODES table, so it does not depend on the dialog's
 * state. Cancel hides the dialog.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.utils.TextUndoManager;

/**
 * Soundex calculator: a surname in, its (American) Soundex code out
 */
public class SoundexCalculatorDialog extends JDialog implements ActionListener {

    /** Soundex digit of each letter A..Z; '0' = vowel (separates), '#' = H or W (ignored) */
    private static final String CODES = "0123012#02245501262301#202";

    private JPanel buttonsPanel;
    private JButton calculateButton;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JButton infoButton;
    private JLabel resultLabel;
    private JTextField resultTextField;
    private JLabel surnameLabel;
    private JTextField surnameTextField;

    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public SoundexCalculatorDialog(Frame parent, boolean modal) {
        super(parent, modal);

        initComponents();

        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }

        // Only the surname field gets this, since the result field cannot be edited.
        TextUndoManager.applyTo(surnameTextField);

        calculateButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Enter calculates, so the user can type a name and press Enter to get its code.
        getRootPane().setDefaultButton(calculateButton);
    }

    /**
     * Returns the Soundex code of a name: its first letter and three digits
     * (American Soundex; letters coded alike and side by side, or only split by H or W, count once).
     *
     * @param name
     * @return the code, or "" if the name holds no letter
     */
    static String soundex(String name) {
        // Upper-cases the name and drops everything outside A to Z, so spaces, apostrophes,
        // hyphens and digits vanish; "O'Brien" is coded as OBRIEN, giving O165. This also keeps
        // every charAt(i) - 'A' below within 0..25, so it is a valid index into CODES.
        String letters = name.toUpperCase().replaceAll("[^A-Z]", "");
        // A name without any letter yields "", which the dialog shows as an empty result.
        if (letters.isEmpty()) {
            return "";
        }

        // The first letter is kept as a letter, not as its digit.
        StringBuilder code = new StringBuilder().append(letters.charAt(0));
        // Seeding last with the first letter's own digit drops a following letter that codes
        // alike. For example, "Pfister" gives P236, because the F is dropped after the P.
        char last = CODES.charAt(letters.charAt(0) - 'A');
        // Stops as soon as the code reaches four characters, and the remaining letters are
        // ignored. "Robert" gives R, R1, R16 and R163, reached at the T.
        for (int i = 1; i < letters.length() && code.length() < 4; i++) {
            char digit = CODES.charAt(letters.charAt(i) - 'A');
            // H and W are skipped without updating last, so letters that code alike on both sides
            // of them merge. In "Ashcraft" the C after SH is dropped, giving A261.
            if (digit == '#') {
                continue;
            }
            // Vowels add no digit but do reset last at the update below, so a repeated digit after
            // a vowel counts again. "Tymczak" gives T522: the Z is dropped after the C, but the K
            // after the A adds a 2.
            if (digit != '0' && digit != last) {
                code.append(digit);
            }
            last = digit;
        }
        // Short codes are padded with zeros; "Lee" gives L000.
        while (code.length() < 4) {
            code.append('0');
        }
        return code.toString();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        centrePanel = new JPanel();
        surnameLabel = new JLabel();
        surnameTextField = new JTextField();
        resultLabel = new JLabel();
        resultTextField = new JTextField();
        buttonsPanel = new JPanel();
        infoButton = new JButton();
        calculateButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");
        setResizable(false);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(SoundexCalculatorDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        surnameLabel.setText(resourceMap.getString("surnameLabel.text")); // NOI18N
        surnameLabel.setName("surnameLabel"); // NOI18N
        surnameTextField.setName("surnameTextField"); // NOI18N

        resultLabel.setText(resourceMap.getString("resultLabel.text")); // NOI18N
        resultLabel.setName("resultLabel"); // NOI18N
        // The result can be read and copied but not typed into.
        resultTextField.setEditable(false);
        resultTextField.setFont(resourceMap.getFont("resultTextField.font")); // NOI18N
        resultTextField.setName("resultTextField"); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // The surname field grows from a preferred width of 240, while the result field stays
        // fixed at 80.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(surnameLabel)
                    .addComponent(resultLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(surnameTextField, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
                    .addComponent(resultTextField, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(surnameLabel)
                    .addComponent(surnameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(resultLabel)
                    .addComponent(resultTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        calculateButton.setText(resourceMap.getString("calculateButton.text")); // NOI18N
        calculateButton.setName("calculateButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(calculateButton)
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
                    .addComponent(calculateButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        pack();
    }

    /**
     * Show help popup
     * @param evt
     */
    private void infoButtonActionPerformed(ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        // Opens the help page under the "soundex" topic.
        controller.goTo("soundex");
    }

    /**
     * Action performed listener
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == calculateButton) {
            // Each calculation replaces the previous result, and focus goes back to the surname
            // field for the next name.
            resultTextField.setText(soundex(surnameTextField.getText()));
            surnameTextField.requestFocusInWindow();
        } else if (e.getSource() == cancelButton) {
            // Cancel only hides the dialog, so the last name and its code stay in place if the
            // same instance is shown again.
            setVisible(false);
        }
    }
}
