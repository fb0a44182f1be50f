/*
 * Collects one new fact from the user in three steps: pick an existing fact type from a list, or
 * define a custom type with its sentence, then enter details, date, cause and place. The
 * constructor builds the components, adds undo support and right-click edit menus, and opens the
 * list step. The caller fills the list with setFactTypes and can add place suggestions before
 * showing the dialog. One actionPerformed handler moves between the steps using panelType and
 * prevPanelType, and only Save sets isAdded. Once the dialog is hidden, the caller reads the
 * values through the getters and calls destroy to remove the toolkit mouse listeners and empty the
 * list.
 */
package uk.co.milerix.views.dialogs;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.database.daos.FactTypeDao;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.utils.AutoCompleteDecorator;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.TextUndoManager;
import uk.co.milerix.views.popupmenus.EditPopupMenu;

/**
 * Acts as its own ActionListener for the cancel, save, next, back and add-custom buttons, and as
 * its own ListSelectionListener for the fact list. panelType records which step is showing: 1 for
 * the fact list, 2 for the custom fact, 3 for the details step. prevPanelType records which step
 * led to step 3.
 */
public class AddFactDialog extends javax.swing.JDialog implements ActionListener, ListSelectionListener {

    /**
     * Used only to log a database failure while checking whether a custom fact type name already
     * exists.
     */
    private static final Logger logger = Logger.getLogger(AddFactDialog.class.getName());
    /**
     * The fact model
     */
    private DefaultListModel factListModel;
    /**
     * The fact model list selection
     */
    private ListSelectionModel listSelectionModel;
    /**
     * The previous panel type
     */
    private int prevPanelType = 0;
    /**
     * The panel type
     */
    private int panelType = 1; // 1 - fact list, 2 - custom fact, 3 - add fact
    /**
     * The selected fact type
     */
    private Object selectedFactType;
    /**
     * Whether added or not
     */
    private boolean isAdded = false;
    /**
     * Holds the toolkit-wide mouse listeners added by addGlobalJPanelListen, one for each panel
     * passed in (two from the constructor). They are kept so destroy can remove exactly these,
     * because the toolkit keeps them registered even after the dialog is hidden.
     */
    private final List<AWTEventListener> globalMouseListeners = new ArrayList<>();

    /**
     * Creates new form AddFactDialog
     *
     * @param parent The parent component
     * @param modal Whether or not modal
     */
    public AddFactDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first, because every later statement uses components that initComponents
        // creates.
        initComponents();
        // Adds the right-click edit menu to everything inside the details step and the custom fact
        // step. The fact list panel gets none.
        addGlobalJPanelListen(centrePanel);
        addGlobalJPanelListen(customFactPanel);

        // The model is set after initComponents, so factTypeList stays empty until setFactTypes is
        // called.
        factListModel = new DefaultListModel();
        factTypeList.setModel(factListModel);
        listSelectionModel = factTypeList.getSelectionModel();
        // Each selection change calls valueChanged, which keeps selectedFactType in step with the
        // list.
        listSelectionModel.addListSelectionListener(this);

        // Covers the text components placed directly in centrePanel plus the two custom fact
        // fields, so the components must already exist.
        applyUndoAction();

        // On mac the button row is rebuilt by macButtonLayout, replacing the generated horizontal
        // order.
        if (Config.isMac) {
            // centre panel
            centrePanel.setOpaque(false);
            // info button
            infoButton.putClientProperty("JButton.buttonType", "help");
            macButtonLayout();
        }

        // Attach listeners
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        nextButton.addActionListener(this);
        backButton.addActionListener(this);
        addCustomFactButton.addActionListener(this);

        // Opens on the list step. This also packs the dialog and centres it over the main frame,
        // so Config.app must already hold that frame.
        goToFactList();
    }

    /**
     * Turns placeComboBox into an autocomplete field over the given places. Call it before showing
     * the dialog. Any exception from the decorator is swallowed without being logged.
     */
    public void setSuggestedPlace(List<String> suggestedPlaces) {
        try {
            // Auto combo box
            AutoCompleteDecorator.decorate(placeComboBox, suggestedPlaces);
        } catch (Exception ex) {
            // Decoration errors are ignored
        }
    }

    /**
     * The button layout for mac
     */
    private void macButtonLayout() {
        // Replaces the generated button layout. Cancel comes right after a flexible gap of at
        // least 18 following info, and save comes last. Info, cancel, add-custom and save get
        // fixed widths of 46, 74, 140 and 65.
        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
                buttonsPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(backButton)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(nextButton)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(addCustomFactButton, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));
        // Places every button on one shared baseline, with a flexible gap above, so the row stays
        // at the bottom of the panel.
        buttonsPanelLayout.setVerticalGroup(
                buttonsPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(-1, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(Alignment.BASELINE)
                .addComponent(cancelButton)
                .addComponent(saveButton)
                .addComponent(infoButton)
                .addComponent(addCustomFactButton)
                .addComponent(nextButton)
                .addComponent(backButton))
                .addContainerGap()));
    }

    /**
     * Shows the fact list panel
     */
    private void goToFactList() {
        // Each goTo method sets panelType first and then shows exactly one step panel in
        // containerPanel, so actionPerformed can tell which step is visible. Back is disabled here
        // because this is the first step.
        panelType = 1;
        nextButton.setEnabled(true);
        backButton.setEnabled(false);
        saveButton.setVisible(false);
        addCustomFactButton.setVisible(true);
        // Swaps the step panel: remove, add, then validate so the new panel is laid out at once
        // instead of on a later layout pass.
        containerPanel.removeAll();
        containerPanel.add(factListPanel, BorderLayout.CENTER);
        containerPanel.validate();
        // Focus and the default button go to Next, so pressing Enter on the list advances.
        nextButton.requestFocus();
        getRootPane().setDefaultButton(nextButton);
        // The dialog is not resizable, so pack is what resizes it to the new panel; it is then
        // re-centred because its size changed.
        pack();
        setLocationRelativeTo(Config.app.getMainFrame());
    }

    /**
     * Shows the custom fact panel
     */
    private void goToCustomFact() {
        // Clearing the selection fires valueChanged with a null selected value, so
        // selectedFactType becomes null. goToAddFact and getFactTypeId then treat the fact as
        // custom.
        panelType = 2;
        // Clear the selected factType 
        factTypeList.clearSelection();

        // Back is enabled to return to the list, and Add Custom is hidden because this is already
        // the custom step.
        nextButton.setEnabled(true);
        backButton.setEnabled(true);
        saveButton.setVisible(false);
        addCustomFactButton.setVisible(false);
        containerPanel.removeAll();
        containerPanel.add(customFactPanel, BorderLayout.CENTER);
        containerPanel.validate();
        // Enter on this step triggers Next, which checks the name before moving on.
        nextButton.requestFocus();
        getRootPane().setDefaultButton(nextButton);
        pack();
        setLocationRelativeTo(Config.app.getMainFrame());
    }

    /**
     * Shows the add fact panel
     */
    private void goToAddFact() {
        // The last step: Next is disabled and Save is shown instead.
        panelType = 3;
        backButton.setEnabled(true);
        nextButton.setEnabled(false);
        saveButton.setVisible(true);
        addCustomFactButton.setVisible(false);
        containerPanel.removeAll();
        containerPanel.add(centrePanel, BorderLayout.CENTER);
        containerPanel.validate();
        // The header shows the selected type's name, or the trimmed custom text when no list entry
        // is selected. The cast relies on the list holding only FactType objects, which
        // setFactTypes ensures.
        factTypeLabel.setText(selectedFactType != null ? ((FactType) selectedFactType).getFtype()
                : customTypeTextField.getText().trim());

        // Reset
        causeTextField.setVisible(false);
        // The cause row is hidden each time this step opens, so it does not stay visible after
        // going back and picking another type.
        causeLabel.setVisible(false);

        // show the cause field only for fact type 15
        if (selectedFactType != null && ((FactType) selectedFactType).getId() == 15) {
            // Only a list type with id 15 shows the cause row. A custom type has a null selection,
            // so it never shows it.
            causeTextField.setVisible(true);
            causeLabel.setVisible(true);
        }

        saveButton.requestFocus();
        getRootPane().setDefaultButton(saveButton);
        // Packs after the visibility change, so the height includes or leaves out the cause row.
        pack();
        setLocationRelativeTo(Config.app.getMainFrame());

    }

    /**
     * Applies undo action on text components
     */
    private void applyUndoAction() {
        // Only direct children of centrePanel are checked. Text fields nested inside other
        // containers, such as a combo box editor, are not reached by this loop.
        Component[] comps = centrePanel.getComponents();
        for (Component comp : comps) {
            if (comp instanceof JTextComponent) {
                TextUndoManager.applyTo((JTextComponent) comp);
            }
        }

        // These two fields sit in customFactPanel, not centrePanel, so they are added here by
        // name.
        TextUndoManager.applyTo(customTypeTextField);
        TextUndoManager.applyTo(sentenceTextField);
    }

    /**
     * Set fact type to be shown in list
     *
     * @param factTypes The fact types
     */
    public void setFactTypes(List<FactType> factTypes) {

        // Appends without clearing, so calling this twice lists each type twice. A null list
        // throws at the loop.
        for (FactType factType : factTypes) {
            factListModel.addElement(factType);
        }

    }

    /**
     * Destroys the list model
     */
    public void destroy() {
        // Removes each toolkit listener. Without this they keep receiving the application's mouse
        // events and keep this dialog reachable.
        for (AWTEventListener listener : globalMouseListeners) {
            getToolkit().removeAWTEventListener(listener);
        }
        // Empties the model but leaves it attached to the list, so setFactTypes can fill it again.
        factListModel.removeAllElements();
    }

    /**
     * Initializes the form components.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every component is created before any is configured, because the layouts below refer to
        // several at once.
        factListPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        factTypeList = new javax.swing.JList<FactType>();
        jLabel1 = new javax.swing.JLabel();
        customFactPanel = new javax.swing.JPanel();
        customTypeLabel = new javax.swing.JLabel();
        customTypeTextField = new javax.swing.JTextField();
        setenceLabel = new javax.swing.JLabel();
        sentenceTextField = new javax.swing.JTextField();
        centrePanel = new javax.swing.JPanel();
        dateLabel = new javax.swing.JLabel();
        placeLabel = new javax.swing.JLabel();
        causeLabel = new javax.swing.JLabel();
        causeTextField = new javax.swing.JTextField();
        detailsLabel = new javax.swing.JLabel();
        detailsTextField = new javax.swing.JTextField();
        datePicker = new uk.co.milerix.views.DatePickerPanel();
        typeLabel = new javax.swing.JLabel();
        factTypeLabel = new javax.swing.JLabel();
        placeComboBox = new javax.swing.JComboBox<String>();
        placeTextField = new javax.swing.JTextField();
        containerPanel = new javax.swing.JPanel();
        buttonsPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        infoButton = new javax.swing.JButton();
        addCustomFactButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        backButton = new javax.swing.JButton();

        // Texts and colours come from the application framework's resource map for this class. The
        // button texts set from it also become the action commands tested in actionPerformed.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(AddFactDialog.class);
        factListPanel.setBackground(resourceMap.getColor("factListPanel.background")); // NOI18N
        factListPanel.setName("factListPanel"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Single selection, so getSelectedValue returns the one chosen type.
        factTypeList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        factTypeList.setName("factTypeList"); // NOI18N
        jScrollPane1.setViewportView(factTypeList);

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        // The list fills the panel width, preferring 480 wide and 266 tall, with the caption above
        // it.
        javax.swing.GroupLayout factListPanelLayout = new javax.swing.GroupLayout(factListPanel);
        factListPanel.setLayout(factListPanelLayout);
        factListPanelLayout.setHorizontalGroup(
            factListPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(factListPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(factListPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                    .addGroup(factListPanelLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        factListPanelLayout.setVerticalGroup(
            factListPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, factListPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)
                .addContainerGap())
        );

        customFactPanel.setBackground(resourceMap.getColor("customFactPanel.background")); // NOI18N
        customFactPanel.setName("customFactPanel"); // NOI18N

        customTypeLabel.setText(resourceMap.getString("customTypeLabel.text")); // NOI18N
        customTypeLabel.setName("customTypeLabel"); // NOI18N

        customTypeTextField.setText(resourceMap.getString("customTypeTextField.text")); // NOI18N
        customTypeTextField.setName("customTypeTextField"); // NOI18N

        setenceLabel.setText(resourceMap.getString("setenceLabel.text")); // NOI18N
        setenceLabel.setName("setenceLabel"); // NOI18N

        sentenceTextField.setText(resourceMap.getString("sentenceTextField.text")); // NOI18N
        sentenceTextField.setName("sentenceTextField"); // NOI18N

        // The labels share a right-aligned column and the fields share a second column; the
        // sentence field prefers a width of 410.
        javax.swing.GroupLayout customFactPanelLayout = new javax.swing.GroupLayout(customFactPanel);
        customFactPanel.setLayout(customFactPanelLayout);
        customFactPanelLayout.setHorizontalGroup(
            customFactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(customFactPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(customFactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(setenceLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(customTypeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(customFactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(customTypeTextField)
                    .addComponent(sentenceTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE))
                .addContainerGap())
        );
        customFactPanelLayout.setVerticalGroup(
            customFactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(customFactPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(customFactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(customTypeLabel)
                    .addComponent(customTypeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(customFactPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(setenceLabel)
                    .addComponent(sentenceTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        dateLabel.setText(resourceMap.getString("dateLabel.text")); // NOI18N
        dateLabel.setName("dateLabel"); // NOI18N

        placeLabel.setLabelFor(placeTextField);
        placeLabel.setText(resourceMap.getString("placeLabel.text")); // NOI18N
        placeLabel.setName("placeLabel"); // NOI18N

        causeLabel.setLabelFor(causeTextField);
        causeLabel.setText(resourceMap.getString("causeLabel.text")); // NOI18N
        causeLabel.setName("causeLabel"); // NOI18N

        causeTextField.setText(resourceMap.getString("causeTextField.text")); // NOI18N
        causeTextField.setName("causeTextField"); // NOI18N

        detailsLabel.setLabelFor(detailsTextField);
        detailsLabel.setText(resourceMap.getString("detailsLabel.text")); // NOI18N
        detailsLabel.setName("detailsLabel"); // NOI18N

        detailsTextField.setText(resourceMap.getString("detailsTextField.text")); // NOI18N
        detailsTextField.setName("detailsTextField"); // NOI18N

        datePicker.setName("datePicker"); // NOI18N
        datePicker.setOpaque(false);
        datePicker.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                datePickerFocusLost(evt);
            }
        });

        typeLabel.setText(resourceMap.getString("typeLabel.text")); // NOI18N
        typeLabel.setName("typeLabel"); // NOI18N

        factTypeLabel.setText(resourceMap.getString("factTypeLabel.text")); // NOI18N
        factTypeLabel.setName("factTypeLabel"); // NOI18N

        // Editable, so getPlace can return a typed place that is not among the items.
        placeComboBox.setEditable(true);
        placeComboBox.setName("placeComboBox"); // NOI18N

        // A label column and a field column, with rows in this order: type, details, date, cause,
        // place. The labels in most rows are fixed at 21 high.
        javax.swing.GroupLayout centrePanelLayout = new javax.swing.GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(typeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(detailsLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 66, Short.MAX_VALUE)
                    .addComponent(dateLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(causeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(placeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(causeTextField, javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(datePicker, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(detailsTextField)
                    .addComponent(factTypeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 408, Short.MAX_VALUE)
                    .addComponent(placeComboBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(typeLabel)
                    .addComponent(factTypeLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(detailsLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(detailsTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(dateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(datePicker, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(causeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(causeTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(centrePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(placeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(placeComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        placeTextField.setText(resourceMap.getString("placeTextField.text")); // NOI18N
        placeTextField.setName("placeTextField"); // NOI18N

        // Closing the window disposes it without going through actionPerformed, so isAdded stays
        // false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        // Not resizable, so the size comes only from the pack calls in the goTo methods.
        setResizable(false);

        containerPanel.setName("containerPanel"); // NOI18N
        // containerPanel holds the current step in its CENTER slot; the goTo methods swap what is
        // there.
        containerPanel.setLayout(new java.awt.BorderLayout());
        getContentPane().add(containerPanel, java.awt.BorderLayout.CENTER);

        // A one-pixel matte border on the top edge only, separating the button row from the step
        // above it.
        buttonsPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        // The info button is handled here and never reaches actionPerformed.
        infoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        addCustomFactButton.setText(resourceMap.getString("addCustomFactButton.text")); // NOI18N
        addCustomFactButton.setName("addCustomFactButton"); // NOI18N

        nextButton.setText(resourceMap.getString("nextButton.text")); // NOI18N
        nextButton.setName("nextButton"); // NOI18N

        backButton.setText(resourceMap.getString("backButton.text")); // NOI18N
        backButton.setName("backButton"); // NOI18N

        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // Default order is info, a flexible gap of at least 54, then back, next, add custom, save
        // and cancel.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 54, Short.MAX_VALUE)
                .addComponent(backButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nextButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addCustomFactButton, javax.swing.GroupLayout.PREFERRED_SIZE, 139, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 65, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(saveButton)
                    .addComponent(infoButton)
                    .addComponent(addCustomFactButton)
                    .addComponent(nextButton)
                    .addComponent(backButton))
                .addContainerGap())
        );

        // The button row stays fixed at SOUTH; only the centre content changes between steps.
        getContentPane().add(buttonsPanel, java.awt.BorderLayout.SOUTH);

        // Gives an initial size; the constructor's call to goToFactList packs again after the list
        // panel is added.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void infoButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_infoButtonActionPerformed
        // Opens the help at the "addFact" topic through the shared HelpController instance.
        HelpController controller = HelpController.getInstance();
        controller.goTo("addFact");
    }//GEN-LAST:event_infoButtonActionPerformed

    private void datePickerFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_datePickerFocusLost
    }//GEN-LAST:event_datePickerFocusLost

    @Override
    public void actionPerformed(ActionEvent e) {
        // The command is the clicked button's text unless an action command was set, so these
        // literals must match the resource texts exactly.
        String command = e.getActionCommand();
        if ("Cancel".equals(command)) {
            // Hides the dialog without setting isAdded, so the caller sees false. The entered
            // values can still be read.
            setVisible(false);
        } else if ("Save".equals(command)) {
            // Sets the flag before hiding, so a modal caller that resumes after setVisible sees
            // true. No field is checked on this step, so empty details, date or place are passed
            // through.
            isAdded = true;
            setVisible(false);
        } else if ("Add Custom Fact".equals(command)) {
            goToCustomFact();
        } else if ("Next >".equals(command)) {
            // On the list step a selection is required. The error box has no parent, and the
            // return keeps the user on the same step.
            if (panelType == 1) {
                if (factTypeList.getSelectedValue() == null) {

                    JOptionPane.showMessageDialog(null,
                            "Sorry, please select a fact type.",
                            "Try again",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Records the origin step so Back on the details step returns to the list.
                prevPanelType = 1;
                goToAddFact();
            } else if (panelType == 2) {
                // Blank or whitespace-only names are rejected, matching the trim used by
                // getCustomFactType.
                if (customTypeTextField.getText().trim().isEmpty()) {

                    JOptionPane.showMessageDialog(null,
                            "Sorry, please enter a new fact type.",
                            "Try again",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // check if this already exists
                FactType factTypeFound = null;
                // Looks up the trimmed name. On an SQLException the error is logged and reported,
                // factTypeFound stays null, and the flow goes on to the details step as if the
                // name were new.
                try {
                    factTypeFound = FactTypeDao.getInstance().getDetailsByFactType(customTypeTextField.getText().trim());
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "sql exception occurred", ex);
                    NetworkUtils.reportError(ex, true);
                }
                // A match keeps the user on the custom step, so an existing type name cannot be
                // entered as a new one.
                if (factTypeFound != null) {
                    // Show message
                    JOptionPane.showMessageDialog(null,
                            "Sorry, this fact type already exists.",
                            "Try again",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Records the origin step so Back on the details step returns to the custom step
                // with its text still in place.
                prevPanelType = 2;
                goToAddFact();
            }
        } else if ("< Back".equals(command)) {
            // Back from the custom step returns to the list and resets prevPanelType. Back on the
            // list step never arrives here because that button is disabled.
            if (panelType == 2) {
                prevPanelType = 0;
                goToFactList();
            } else if (panelType == 3) {
                // prevPanelType is 1 or 2 here, because both Next paths set it before calling
                // goToAddFact.
                if (prevPanelType == 2) {
                    goToCustomFact();
                } else if (prevPanelType == 1) {
                    goToFactList();
                }
            }
        }

    }

    /**
     * Returns the added date
     *
     * @return The date
     */
    public String getDate() {
        // Trims whatever string the date picker reports; its format is decided by DatePickerPanel.
        return datePicker.getDateValue().trim();
    }

    /**
     * Returns the added place
     *
     * @return The place
     */
    public String getPlace() {
        // A null selection, with nothing chosen or typed, gives an empty string rather than null.
        if (placeComboBox.getSelectedItem() == null) {
            return "";
        }
        // The cast assumes the combo item is a String, matching the combo's String element type.
        return ((String) placeComboBox.getSelectedItem()).trim();
    }

    /**
     * Returns the added cause
     *
     * @return The cause
     */
    public String getCause() {
        // Returns the field's text whether or not the cause row was shown for the chosen type.
        return causeTextField.getText().trim();
    }

    /**
     * Returns the added details
     *
     * @return The details
     */
    public String getDetails() {
        return detailsTextField.getText().trim();
    }

    /**
     * Returns the added fact type id
     *
     * @return The fact type id
     */
    public int getFactTypeId() {
        // 0 means no list type is selected, which is the custom path. For example, picking the
        // list type with id 15 returns 15, while a custom type returns 0 and its name comes from
        // getCustomFactType.
        int factTypeId = 0;
        if (selectedFactType != null) {
            factTypeId = ((FactType) selectedFactType).getId();
        }
        return factTypeId;
    }

    /**
     * Returns the new custom fact type
     *
     * @return The new custom fact type
     */
    public String getCustomFactType() {
        // Returns the field's text on either path. The text is kept after Back to the list, so
        // check getFactTypeId to know which path applies.
        return customTypeTextField.getText().trim();
    }

    /**
     * Returns the new custom fact types sentence
     *
     * @return The custom fact types sentence
     */
    public String getCustomFactTypeSentence() {
        // Trimmed like the type name. It can be empty, because Next only checks the type name.
        return sentenceTextField.getText().trim();
    }

    /**
     * Method to check if fact has been added
     *
     * @return added A boolean true if added
     */
    public boolean isAdded() {
        // True only after Save. Cancel and closing the window leave it false, and nothing resets
        // it, so a reused dialog keeps true after one Save.
        return isAdded;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addCustomFactButton;
    private javax.swing.JButton backButton;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel causeLabel;
    private javax.swing.JTextField causeTextField;
    private javax.swing.JPanel centrePanel;
    private javax.swing.JPanel containerPanel;
    private javax.swing.JPanel customFactPanel;
    private javax.swing.JLabel customTypeLabel;
    private javax.swing.JTextField customTypeTextField;
    private javax.swing.JLabel dateLabel;
    /**
     * Read by getDate; it is set non-opaque in initComponents so the panel background shows
     * through.
     */
    private uk.co.milerix.views.DatePickerPanel datePicker;
    private javax.swing.JLabel detailsLabel;
    private javax.swing.JTextField detailsTextField;
    private javax.swing.JPanel factListPanel;
    private javax.swing.JLabel factTypeLabel;
    /**
     * Typed to FactType, so the selected value from this list is cast to FactType elsewhere.
     */
    private javax.swing.JList<FactType> factTypeList;
    private javax.swing.JButton infoButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton nextButton;
    /**
     * Holds String items; it is editable and can be decorated with suggestions by
     * setSuggestedPlace.
     */
    private javax.swing.JComboBox<String> placeComboBox;
    private javax.swing.JLabel placeLabel;
    private javax.swing.JTextField placeTextField;
    private javax.swing.JButton saveButton;
    private javax.swing.JTextField sentenceTextField;
    private javax.swing.JLabel setenceLabel;
    private javax.swing.JLabel typeLabel;
    // End of variables declaration//GEN-END:variables

    /**
     * On value change
     *
     * @param e The list selection event
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        boolean isAdjusting = e.getValueIsAdjusting();
        // While the selection is still adjusting, for example during a drag, selectedFactType is
        // null. The final event sets it to the list's selected value, which is null after
        // clearSelection.
        if (!isAdjusting) {
            selectedFactType = factTypeList.getSelectedValue();
        } else {
            selectedFactType = null;
        }
    }

    /**
     * Adds the global listener
     */
    private void addGlobalJPanelListen(final JPanel panel) {
        panel.addMouseListener(new java.awt.event.MouseAdapter() {
        });

        // Sees mouse events from the whole application through the toolkit, and keeps only those
        // whose component is the panel itself or lies inside it.
        AWTEventListener listener = new AWTEventListener() {
            @Override
            public void eventDispatched(final AWTEvent e) {
                if (e instanceof MouseEvent) {
                    MouseEvent me = (MouseEvent) e;
                    if (SwingUtilities.isDescendingFrom(me.getComponent(), panel)) {
                        // Forwards the event to getEditPopup, which acts only on a single right
                        // click.
                        getEditPopup(me, me.getComponent());
                    }
                }
            }
        };
        // Stored before registering, so destroy can remove the exact instance later.
        globalMouseListeners.add(listener);
        // MOUSE_EVENT_MASK covers press, release, click, enter and exit, but not motion, so drags
        // do not reach this listener.
        getToolkit().addAWTEventListener(listener, AWTEvent.MOUSE_EVENT_MASK);
    }

    /**
     * Shows the edit popup menu on a single right click
     */
    private void getEditPopup(MouseEvent evt, Component component) {
        // Requires one click, button 3, and an event that is not the platform popup trigger. Focus
        // moves to the clicked component first, so the edit menu acts on that component.
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3 && !evt.isPopupTrigger()) {
            component.requestFocusInWindow();
            // A new menu is built for each qualifying click and shown at the click position
            // relative to the component.
            EditPopupMenu popup = new EditPopupMenu();
            popup.show(component, evt.getX(), evt.getY());
        }
    }
}
