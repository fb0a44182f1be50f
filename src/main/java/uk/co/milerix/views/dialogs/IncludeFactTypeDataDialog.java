/*
 * A dialog that lets the user edit a table of fact-type settings and returns the edited grid. The
 * caller first calls setModelData, then setUpFactTypeColumn, then shows the dialog. When the
 * dialog hides, the caller reads isSaved and getModelData. Save and Cancel both go through
 * actionPerformed. That method commits any open cell edit, records which button was pressed, and
 * hides the dialog. Because the dialog is hidden rather than disposed, the model can still be read
 * afterwards.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
 * Chooses the fact types shown in chart boxes: rows of
 * {FactType, Boolean date, Boolean place, Boolean detail, String title}
 */
public class IncludeFactTypeDataDialog extends JDialog implements ActionListener {

    /**
     * Rewritten on every Save or Cancel press: true for Save, false for Cancel. It stays false if
     * the window is closed from its title bar before any press.
     */
    private boolean saved = false;
    /**
     * The model has no columns until setModelData runs. Before that, getModelData returns an empty
     * array and column 0 does not exist for setUpFactTypeColumn.
     */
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
    public IncludeFactTypeDataDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // Must run first, because the Mac tweaks and listener wiring below use the panel and
        // buttons it creates.
        initComponents();

        // On Mac the centre panel becomes transparent. The client property asks the Aqua look and
        // feel to draw the info button as its round help button.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }

        // Only Save and Cancel reach actionPerformed; the info button gets its own listener in
        // initComponents.
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        // Pressing Enter in the dialog activates Save.
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * Fills the table with a copy of the rows (the caller's array is left as it is)
     * @param data
     */
    public void setModelData(Object[][] data) {
        // setDataVector replaces both rows and column names and fires a structure change. JTable
        // then rebuilds its columns, dropping earlier widths and editors. The widths below and the
        // combo editor must therefore be applied after every call.
        model.setDataVector(data, new Object[] { "Fact Type", "Date", "Place", "Detail", "Title" });
        // Widths are set after the rebuild: 160 for the fact type and 140 for the title. The three
        // check-box columns share whatever width is left.
        table.getColumnModel().getColumn(0).setPreferredWidth(160);
        table.getColumnModel().getColumn(4).setPreferredWidth(140);
    }

    /**
     * Lets the fact type column be chosen from a combo box
     * @param factTypes
     */
    public void setUpFactTypeColumn(List<FactType> factTypes) {
        // The combo is filled from an array copy of the list, so later changes to the list do not
        // appear in it.
        JComboBox<FactType> comboBox = new JComboBox<>(factTypes.toArray(new FactType[0]));
        // Choosing an item commits that FactType object itself, not its text, into column 0.
        table.getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(comboBox));
    }

    public Object[][] getModelData() {
        // The array is sized from the live model, so 4 rows give a 4 by 5 array. Each cell holds
        // the same object the model holds, including edits committed in actionPerformed.
        Object[][] data = new Object[model.getRowCount()][model.getColumnCount()];
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                data[i][j] = model.getValueAt(i, j);
            }
        }
        return data;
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

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(IncludeFactTypeDataDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        model = new DefaultTableModel() {
            @Override
            public Class<?> getColumnClass(int column) {
                // Columns 1 to 3 report Boolean, so JTable draws and edits them as check boxes.
                // For example, column 2 gives Boolean and column 4 gives Object. isCellEditable is
                // not overridden, so the fact type and title cells stay editable too.
                return column >= 1 && column <= 3 ? Boolean.class : Object.class;
            }
        };
        table.setModel(model);
        table.setRowHeight(22);
        // Ends an edit in progress when focus leaves the table, so a value is not left hanging in
        // the editor.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.setName("table"); // NOI18N
        tableScrollPane.setBorder(BorderFactory.createLineBorder(resourceMap.getColor("table.border.lineColor"))); // NOI18N
        tableScrollPane.setName("tableScrollPane"); // NOI18N
        tableScrollPane.setViewportView(table);

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // The table's scroll pane prefers 480 wide and 260 high inside standard gaps, and
        // stretches to fill the panel.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tableScrollPane, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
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
        // The info button sits at the left; a stretching gap pushes Save and Cancel to the right
        // edge.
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

        // Sizes the dialog to the preferred sizes given by the layouts above.
        pack();
    }

    /**
     * Show help popup
     * @param evt
     */
    private void infoButtonActionPerformed(ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        // Opens the help controller at this dialog's topic key.
        controller.goTo("includeFactType");
    }

    /**
     * Action performed listener
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Commits a cell still being edited, so a typed title or ticked box reaches the model
        // before the caller reads getModelData.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        // Any source other than the Save button yields false.
        saved = e.getSource() == saveButton;
        // The dialog is hidden, not disposed, so a modal show returns to the caller with the table
        // data still available.
        setVisible(false);
    }
}
