/*
 * Collects a street address and contact details for one individual, writes them as one database
 * transaction and hands the new record to the table panel that opened the dialog. The caller
 * builds the dialog, then calls setParent and setIndiId before the user can press Save, because
 * the save handler reads both fields. initComponents lays out the form as label/field rows above a
 * bottom button bar. The save handler copies the trimmed text into an Address, saves it through
 * AddressDao with auto-commit switched off, and appends it to the parent table only once the
 * commit succeeds; after a commit or a rolled-back SQLException it restores auto-commit and
 * disposes the dialog.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.database.daos.AddressDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.tables.AddressTablePanel;

/**
 * Form for a new address of an individual; saves it and adds it to the parent address table.
 */
public class AddAddressDialog extends JDialog {

    /**
     * Table panel that receives the saved address; the save handler casts it to AddressTablePanel,
     * so setParent must be given a panel of that type.
     */
    private JPanel parent;
    /**
     * Id of the individual the new address belongs to; it stays 0 unless setIndiId is called
     * before Save.
     */
    private int indiId;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JLabel cityLabel;
    private JTextField cityTextField;
    private JLabel countryLabel;
    private JTextField countryTextField;
    private JLabel emailLabel;
    private JTextField emailTextField;
    private JLabel faxLabel;
    private JTextField faxTextField;
    private JButton infoButton;
    private JLabel phoneLabel;
    private JTextField phoneTextField;
    private JLabel postcodeLabel;
    private JTextField postcodeTextField;
    private JLabel provinceLabel;
    private JTextField provinceTextField;
    private JButton saveButton;
    private JLabel streetLabel;
    private JScrollPane streetScrollPane;
    private JTextArea streetTextArea;
    private JLabel websiteLabel;
    private JTextField websiteTextField;

    /**
     * Builds the components first, because the steps below work on fields that initComponents
     * creates.
     */
    public AddAddressDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Applies TextUndoManager to each of the nine editable fields; a field added to the form
        // needs adding to this array too.
        for (JTextComponent field : new JTextComponent[] {streetTextArea, cityTextField, provinceTextField, postcodeTextField,
                countryTextField, phoneTextField, faxTextField, emailTextField, websiteTextField}) {
            TextUndoManager.applyTo(field);
        }
        // On Mac the centre panel is made transparent and the info button gets the "help" button
        // type through its client property.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }
        // Enter in a single-line field presses Save; the street text area keeps Enter for new
        // lines.
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * Must be an AddressTablePanel, because that is what the save handler casts it to.
     */
    public void setParent(JPanel tablePanel) {
        parent = tablePanel;
    }

    public void setIndiId(int indiId) {
        this.indiId = indiId;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        centrePanel = new JPanel();
        streetLabel = new JLabel();
        streetScrollPane = new JScrollPane();
        streetTextArea = new JTextArea();
        cityLabel = new JLabel();
        cityTextField = new JTextField();
        provinceLabel = new JLabel();
        provinceTextField = new JTextField();
        postcodeLabel = new JLabel();
        postcodeTextField = new JTextField();
        countryLabel = new JLabel();
        countryTextField = new JTextField();
        phoneLabel = new JLabel();
        phoneTextField = new JTextField();
        faxLabel = new JLabel();
        faxTextField = new JTextField();
        emailLabel = new JLabel();
        emailTextField = new JTextField();
        websiteLabel = new JLabel();
        websiteTextField = new JTextField();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        infoButton = new JButton();

        // Closing the window disposes the dialog without saving, just as Cancel does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        setResizable(false);

        // Label texts, button texts and colours are looked up by key in the application
        // framework's resource map for this class.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(AddAddressDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        centrePanel.setName("centrePanel"); // NOI18N

        streetLabel.setText(resourceMap.getString("streetLabel.text")); // NOI18N
        // Three rows of 20 columns, with word wrap, so long street lines break at spaces instead
        // of scrolling sideways.
        streetTextArea.setColumns(20);
        streetTextArea.setLineWrap(true);
        streetTextArea.setRows(3);
        streetTextArea.setWrapStyleWord(true);
        streetScrollPane.setViewportView(streetTextArea);
        cityLabel.setText(resourceMap.getString("cityLabel.text")); // NOI18N
        provinceLabel.setText(resourceMap.getString("provinceLabel.text")); // NOI18N
        postcodeLabel.setText(resourceMap.getString("postcodeLabel.text")); // NOI18N
        countryLabel.setText(resourceMap.getString("countryLabel.text")); // NOI18N
        phoneLabel.setText(resourceMap.getString("phoneLabel.text")); // NOI18N
        faxLabel.setText(resourceMap.getString("faxLabel.text")); // NOI18N
        emailLabel.setText(resourceMap.getString("emailLabel.text")); // NOI18N
        websiteLabel.setText(resourceMap.getString("websiteLabel.text")); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setAutoCreateGaps(true);
        GroupLayout.ParallelGroup labelGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup fieldGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rowGroup = centrePanelLayout.createSequentialGroup();
        // Each pair goes into three groups: the label into a shared label column, the field into a
        // shared field column, and both into one baseline-aligned row. The rows stack top to
        // bottom in array order.
        for (JComponent[] row : new JComponent[][] {{streetLabel, streetScrollPane}, {cityLabel, cityTextField},
                {provinceLabel, provinceTextField}, {postcodeLabel, postcodeTextField}, {countryLabel, countryTextField},
                {phoneLabel, phoneTextField}, {faxLabel, faxTextField}, {emailLabel, emailTextField}, {websiteLabel, websiteTextField}}) {
            labelGroup.addComponent(row[0]);
            // The field column prefers a width of 350 and may grow without limit, so every field
            // lines up with the same width.
            fieldGroup.addComponent(row[1], GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE);
            rowGroup.addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(row[0])
                .addComponent(row[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        // The label column sits left of the field column and the rows stack vertically, so each
        // component belongs to exactly one group on each axis, as GroupLayout requires.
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
                // Passes the key "addAddress" to the help controller.
                HelpController.getInstance().goTo("addAddress");
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // The gap after the info button prefers 250 and can grow, which pushes Save and Cancel to
        // the right edge.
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

        // Sizes the dialog to its preferred layout; the dialog was made non-resizable above, so it
        // keeps this size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Builds the Address from the form, saves it and updates the parent table.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        Address address = new Address();
        address.setIndiId(indiId);
        // Each value is trimmed, and no field is required, so a blank field is stored as an empty
        // string.
        address.setStreetAddress(streetTextArea.getText().trim());
        address.setCity(cityTextField.getText().trim());
        address.setProvince(provinceTextField.getText().trim());
        address.setPostcode(postcodeTextField.getText().trim());
        address.setCountry(countryTextField.getText().trim());
        address.setPhone(phoneTextField.getText().trim());
        address.setFax(faxTextField.getText().trim());
        address.setEmail(emailTextField.getText().trim());
        address.setWebsite(websiteTextField.getText().trim());
        try {
            // Turning auto-commit off makes the save and the commit below one transaction on the
            // shared connection.
            Config.db.getConnection().setAutoCommit(false);
            AddressDao.getInstance().saveRecord(address, true);
            // The table is updated only after the commit, so an address whose save fails never
            // appears in it.
            Config.db.commit();
            ((AddressTablePanel) parent).addElement(address);
        } catch (SQLException ex) {
            try {
                // Rolls back the open transaction. A failure of the rollback itself is ignored, so
                // the error reported below is the original one.
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            // Reports the save failure; the dialog still closes below.
            NetworkUtils.reportError(ex, false);
        } finally {
            // Restores auto-commit for other code that uses the same connection, whether the save
            // succeeded or failed.
            Config.db.autoCommitTrue();
        }
        // The dialog closes after a successful save and after a reported failure alike.
        dispose();
    }
}
