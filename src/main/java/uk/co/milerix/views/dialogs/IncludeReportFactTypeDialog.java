/*
 * A dialog that lists fact types with an include check box and writes the choices back onto the
 * FactType objects when Save is pressed. setModelData keeps the caller's list and builds one row
 * per entry, holding the FactType itself in column 1. actionPerformed commits any open edit. On
 * Save it copies each row's check box into setSelected on that row's FactType, then sets saved and
 * hides. getModelData then hands back the same list, whose objects carry the new choices.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.entities.FactType;

/**
 * Chooses which fact types appear in reports (FactType.selected)
 */
public class IncludeReportFactTypeDialog extends JDialog implements ActionListener {

    /**
     * Becomes true only on Save; the caller checks it after the dialog hides.
     */
    private boolean saved = false;
    /**
     * Held by reference. The rows contain these same FactType objects, so Save changes the
     * caller's entries directly.
     */
    private List<FactType> factTypes;
    private DefaultTableModel model;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JButton infoButton;
    private JButton saveButton;
    private JTable table;
    private JScrollPane tableScrollPane;

    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public IncludeReportFactTypeDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // Must run before the Mac tweaks and listener wiring, which use the components it creates.
        initComponents();

        // On Mac the panel is transparent and Aqua draws the info button as its round help button.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }

        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        // Enter activates Save.
        getRootPane().setDefaultButton(saveButton);
    }

    public void setModelData(List<FactType> factTypes) {
        this.factTypes = factTypes;
        // Clearing the rows first stops a repeated call from appending duplicates.
        model.setRowCount(0);
        for (FactType factType : factTypes) {
            // Boolean.TRUE.equals treats a null getSelected as unticked: null gives false and TRUE
            // gives true. The FactType in column 1 is displayed through its toString.
            model.addRow(new Object[] { Boolean.TRUE.equals(factType.getSelected()), factType });
        }
    }

    /**
     * @return the fact types, with the chosen ones marked selected
     */
    public List<FactType> getModelData() {
        // Returns the list given to setModelData. Its entries change only when Save is pressed;
        // after Cancel they are as they were.
        return factTypes;
    }

    public boolean isSaved() {
        return saved;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        centrePanel = new JPanel();
        tableScrollPane = new JScrollPane();
        table = new JTable();
        buttonsPanel = new JPanel();
        infoButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(IncludeReportFactTypeDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        // The column names are fixed here with zero rows, so both columns exist before any data is
        // set.
        model = new DefaultTableModel(new Object[] { "Include", "Fact Type" }, 0) {
            @Override
            public Class<?> getColumnClass(int column) {
                // Column 0 reports Boolean, so JTable renders and edits it as a check box.
                return column == 0 ? Boolean.class : Object.class;
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the check box can be edited; the fact type column is read-only.
                return column == 0;
            }
        };
        table.setModel(model);
        // Caps the check-box column at 70 pixels so the fact type name gets the rest.
        table.getColumnModel().getColumn(0).setMaxWidth(70);
        table.setName("table"); // NOI18N
        tableScrollPane.setBorder(BorderFactory.createLineBorder(resourceMap.getColor("table.border.lineColor"))); // NOI18N
        tableScrollPane.setName("tableScrollPane"); // NOI18N
        tableScrollPane.setViewportView(table);

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // The scroll pane prefers 320 by 320 and stretches with the dialog.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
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
        controller.goTo("includeReportFactType");
    }

    /**
     * Action performed listener
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Commits a check box still being edited, so the loop below reads its final value.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        if (e.getSource() == saveButton) {
            // For each row, the Boolean in column 0 becomes that row's FactType selected flag.
            // Column 0 only ever holds Booleans, from setModelData or from the check box editor.
            for (int i = 0; i < model.getRowCount(); i++) {
                ((FactType) model.getValueAt(i, 1)).setSelected((Boolean) model.getValueAt(i, 0));
            }
            // saved is set before hiding, so a modal caller sees true as soon as show returns.
            saved = true;
            setVisible(false);
        } else if (e.getSource() == cancelButton) {
            // Cancel hides without touching any FactType.
            setVisible(false);
        }
    }
}
