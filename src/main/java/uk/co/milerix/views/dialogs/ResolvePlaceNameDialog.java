/*
 * A dialog for choosing one geocoded location to stand for a place name. The caller sets the
 * current name and a list of GeoLocation suggestions, then shows the dialog. The list displays one
 * formatted line per suggestion, and a selected index maps to the same index in the stored
 * locations. The place counts as resolved when the user presses Save with a row selected, or
 * double-clicks a row. The caller then checks isResolved and fetches getSelectedGeolocation.
 * destroy empties both the stored list and the display so the dialog can be reused.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.entities.GeoLocation;

/**
 * Resolves an unrecognised place name: picks one of the geocoded suggestions
 */
public class ResolvePlaceNameDialog extends JDialog implements ActionListener {

    /**
     * Set true by Save with a selection or by a double click; Cancel leaves it unchanged.
     */
    private boolean resolved = false;
    /**
     * Runs parallel to listModel: row i of the list shows locations.get(i). Starting empty means
     * getSelectedGeolocation returns null before any suggestions are set.
     */
    private List<GeoLocation> locations = new ArrayList<>();
    /**
     * Holds only the display strings; the GeoLocation objects live in locations.
     */
    private DefaultListModel<String> listModel;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JLabel currentPlaceNameLabel;
    private JTextField currentPlaceNameTextField;
    private JButton infoButton;
    private JList<String> list;
    private JScrollPane listScrollPane;
    private JLabel replaceLabel;
    private JButton saveButton;

    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public ResolvePlaceNameDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // Must run first, because the tweaks and listeners below use the list and buttons it
        // creates.
        initComponents();

        // On Mac the panel is transparent and Aqua draws the info button as its round help button.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }

        // A double click acts like Save, but only when a row is selected. It sets resolved and
        // hides the dialog directly, bypassing actionPerformed.
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && list.getSelectedIndex() > -1) {
                    resolved = true;
                    setVisible(false);
                }
            }
        });
        // Save and Cancel share actionPerformed; the info button has its own listener in
        // initComponents.
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        // Enter activates Save.
        getRootPane().setDefaultButton(saveButton);
    }

    public void setCurrentPlaceName(String placeName) {
        // The text is shown read-only, since the field is made non-editable in initComponents.
        currentPlaceNameTextField.setText(placeName);
    }

    /**
     * Lists the suggested places with their coordinates
     * @param locations
     */
    public void setReplaceList(List<GeoLocation> locations) {
        // Only a reference is kept. Indexes in the display match this list, so the list must not
        // change while the dialog is in use.
        this.locations = locations;
        // Clearing first stops a second call from appending to the previous suggestions.
        listModel.clear();
        for (GeoLocation location : locations) {
            // Five decimals per coordinate: a name Foo at 51.5, -0.1 shows as "Foo  (51.50000,
            // -0.10000)". String.format uses the default locale, so the decimal mark can be a
            // comma.
            listModel.addElement(String.format("%s  (%.5f, %.5f)", location.getPlaceName(), location.getLatitude(), location.getLongitude()));
        }
        // Preselects the first suggestion so Save works immediately. With an empty list nothing is
        // selected, and Save then shows the error message.
        if (!locations.isEmpty()) {
            list.setSelectedIndex(0);
        }
    }

    public boolean isResolved() {
        return resolved;
    }

    public GeoLocation getSelectedGeolocation() {
        // No selection gives index -1 and a null result; otherwise the same index picks the
        // matching GeoLocation.
        int index = list.getSelectedIndex();
        return index < 0 ? null : locations.get(index);
    }

    public void destroy() {
        // Assigns a new empty list instead of clearing the caller's list, and empties the display,
        // which also drops the selection.
        locations = new ArrayList<>();
        listModel.clear();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        centrePanel = new JPanel();
        currentPlaceNameLabel = new JLabel();
        currentPlaceNameTextField = new JTextField();
        replaceLabel = new JLabel();
        listScrollPane = new JScrollPane();
        list = new JList<>();
        buttonsPanel = new JPanel();
        infoButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ResolvePlaceNameDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        currentPlaceNameLabel.setText(resourceMap.getString("currentPlaceNameLabel.text")); // NOI18N
        currentPlaceNameLabel.setName("currentPlaceNameLabel"); // NOI18N
        // The current name is display-only; the user changes it by picking a suggestion.
        currentPlaceNameTextField.setEditable(false);
        currentPlaceNameTextField.setName("currentPlaceNameTextField"); // NOI18N

        replaceLabel.setText(resourceMap.getString("replaceLabel.text")); // NOI18N
        replaceLabel.setName("replaceLabel"); // NOI18N

        listModel = new DefaultListModel<>();
        list.setModel(listModel);
        // Single selection guarantees one index, which maps to exactly one entry of locations.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setName("list"); // NOI18N
        listScrollPane.setBorder(BorderFactory.createLineBorder(resourceMap.getColor("list.border.lineColor"))); // NOI18N
        listScrollPane.setName("listScrollPane"); // NOI18N
        listScrollPane.setViewportView(list);

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // The label and text field share the top row, then the replace label, then the list. The
        // list prefers 420 by 200 and takes any extra space.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(centrePanelLayout.createSequentialGroup()
                        .addComponent(currentPlaceNameLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(currentPlaceNameTextField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                    .addComponent(replaceLabel)
                    .addComponent(listScrollPane, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE))
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(currentPlaceNameLabel)
                    .addComponent(currentPlaceNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(replaceLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(listScrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                .addContainerGap())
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

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // Info sits at the left, and a stretching gap pushes Save and Cancel to the right.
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

        // Sizes the dialog to the layouts' preferred sizes.
        pack();
    }

    /**
     * Show help popup
     * @param evt
     */
    private void infoButtonActionPerformed(ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        // Opens the help controller at this dialog's topic key.
        controller.goTo("resolvePlaceName");
    }

    /**
     * Action performed listener
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only Save checks for a selection; Cancel goes straight to hiding with resolved
        // untouched.
        if (e.getSource() == saveButton) {
            // Returning after the message keeps the dialog open so the user can pick a row and try
            // again.
            if (list.getSelectedIndex() < 0) {
                JOptionPane.showMessageDialog(this, "Sorry, please select a place first.", "Try again", JOptionPane.ERROR_MESSAGE);
                return;
            }
            resolved = true;
        }
        // The dialog is hidden, not disposed, so the caller can still read the selection after a
        // modal show returns.
        setVisible(false);
    }
}
