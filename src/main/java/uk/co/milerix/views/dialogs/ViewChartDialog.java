/*
 * Shows a chart's name in an editable field and reports the user's choice through flags instead of
 * saving anything itself. A caller constructs it, calls setChart, shows it, and once it is hidden
 * reads isDeleted and getTitle. getTitle returns the typed name only after Save has passed its
 * blank-name check; otherwise it returns the chart's stored name. Delete calls ChartController's
 * deleteChart and sets the deleted flag. The info button opens help through its own listener, and
 * destroy drops the chart reference.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.ChartController;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.entities.Chart;
import uk.co.milerix.utils.TextUndoManager;

/**
 * Edits the name of a chart, or deletes the chart
 */
public class ViewChartDialog extends JDialog implements ActionListener {

    /**
     * Set only by the Delete button and never reset, so a reused dialog keeps reporting a
     * deletion.
     */
    private boolean deleted = false;
    /**
     * Set only after Save passes validation; it switches getTitle from the chart's stored name to
     * the field's trimmed text.
     */
    private boolean saved = false;
    /**
     * Kept so getTitle can fall back to the stored name; it is null before setChart and after
     * destroy.
     */
    private Chart chart;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JButton deleteButton;
    private JButton infoButton;
    private JLabel nameLabel;
    private JTextField nameTextField;
    private JButton saveButton;

    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public ViewChartDialog(Frame parent, boolean modal) {
        super(parent, modal);

        // Must run before the lines below, which all use components that initComponents creates;
        // called earlier, they would throw NullPointerException.
        initComponents();

        // On macOS the centre panel is made transparent, and the "JButton.buttonType" client
        // property gives the info button the help-button style.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }

        TextUndoManager.applyTo(nameTextField);

        // The dialog listens to these three buttons only; the info button gets its own listener in
        // initComponents, so actionPerformed never sees it.
        deleteButton.addActionListener(this);
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        // Pressing Enter fires Save, so the blank-name check also applies to Enter.
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * The chart must be non-null, since its name is read at once; the saved and deleted flags are
     * not reset here.
     */
    public void setChart(Chart chart) {
        this.chart = chart;
        nameTextField.setText(chart.getName());
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * @return the chart name (unchanged unless saved)
     */
    @Override
    public String getTitle() {
        // Until initComponents has created the field, the ordinary window title is returned
        // instead.
        if (nameTextField == null) {
            return super.getTitle();
        }
        // Example: for a chart named "Main", typing " Draft " and pressing Save gives "Draft",
        // while Cancel gives "Main"; with no chart set, the trimmed field text is returned.
        return saved || chart == null ? nameTextField.getText().trim() : chart.getName();
    }

    /**
     * Clears only the chart reference; the saved flag is kept, and with no chart getTitle returns
     * the trimmed field text.
     */
    public void destroy() {
        chart = null;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        centrePanel = new JPanel();
        nameLabel = new JLabel();
        nameTextField = new JTextField();
        buttonsPanel = new JPanel();
        infoButton = new JButton();
        deleteButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Closing the window disposes it and leaves both flags false, the same result as Cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");
        setResizable(false);

        // Texts and colours are looked up in this class's resource map under keys such as
        // "nameLabel.text".
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ViewChartDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        nameLabel.setText(resourceMap.getString("nameLabel.text")); // NOI18N
        nameLabel.setName("nameLabel"); // NOI18N
        nameTextField.setName("nameTextField"); // NOI18N

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // The name field starts 300 pixels wide and stretches to fill any spare width.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(nameLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nameTextField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel)
                    .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(centrePanel, BorderLayout.CENTER);

        // A one-pixel line along the top of the button row separates it from the form.
        buttonsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("buttonsPanel.border.matteColor"))); // NOI18N
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        deleteButton.setText(resourceMap.getString("deleteButton.text")); // NOI18N
        deleteButton.setName("deleteButton"); // NOI18N

        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(resourceMap.getString("cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // The stretchable gap between Delete and Save keeps Info and Delete on the left and Save
        // and Cancel on the right.
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteButton)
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
                    .addComponent(deleteButton)
                    .addComponent(saveButton)
                    .addComponent(cancelButton))
                .addContainerGap())
        );

        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        // Sizes the non-resizable dialog to its components' preferred sizes.
        pack();
    }

    /**
     * Show help popup
     * @param evt
     */
    private void infoButtonActionPerformed(ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        // Opens the help topic "viewChart".
        controller.goTo("viewChart");
    }

    /**
     * Action performed listener
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Delete calls deleteChart with no chart argument, then marks the dialog deleted and hides
        // it.
        if (e.getSource() == deleteButton) {
            ((ChartController) Config.controllers.get("ChartController")).deleteChart();
            deleted = true;
            setVisible(false);
        } else if (e.getSource() == saveButton) {
            // A name that is empty or only whitespace shows an error and returns, leaving the
            // dialog open and saved false.
            if (nameTextField.getText().trim().isEmpty()) {
                JOptionPane.showMessageDialog(this, "Please enter a chart name.", "Try again", JOptionPane.ERROR_MESSAGE);
                return;
            }
            saved = true;
            setVisible(false);
        } else if (e.getSource() == cancelButton) {
            // Cancel only hides the dialog and leaves both flags unchanged.
            setVisible(false);
        }
    }
}
