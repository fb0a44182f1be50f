/*
 * Lets the user pick one chart widget from a list of names and confirm that pick for the caller.
 * setModelData fills a single-selection list with each widget's name label, in list order. This
 * keeps row i of the list and entry i of the widget list together. The caller shows the dialog
 * modally, then reads isSelected() and getSelectedWidget() once setVisible returns. Save or a
 * double-click on a row confirms the pick; Cancel or closing the window does not.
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
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;

/**
 * Picks one of the people removed from a chart, to put back
 */
public class RestoreIndividualChartDialog extends JDialog implements ActionListener {

    /**
     * Set to true only by a double-click on a row or by Save with a row selected; Cancel leaves it
     * unchanged.
     */
    private boolean selected = false;
    /**
     * Parallel to listModel: row i shows the name label of widgets.get(i).
     */
    private List<IndividualChartWidget> widgets = new ArrayList<>();
    private DefaultListModel<String> listModel;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JButton infoButton;
    private JList<String> list;
    private JScrollPane listScrollPane;
    private JButton saveButton;

    /**
     * Constructor
     *
     * @param parent
     * @param modal
     */
    public RestoreIndividualChartDialog(Frame parent, boolean modal) {
        super(parent, modal);

        initComponents();

        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }

        // A double-click confirms like Save. The index check stops a double-click on an empty list
        // from confirming.
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && list.getSelectedIndex() > -1) {
                    selected = true;
                    // Hiding, rather than disposing, returns control to a modal caller while the
                    // selection can still be read.
                    setVisible(false);
                }
            }
        });
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);
        // Enter triggers Save.
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * Lists the restorable people by name; null clears the list
     * @param widgets
     */
    public void setModelData(List<IndividualChartWidget> widgets) {
        // A null argument becomes an empty list so the size check in getSelectedWidget still
        // works. A non-null list is held by reference, so the caller's later changes to it are
        // seen here.
        this.widgets = widgets == null ? new ArrayList<IndividualChartWidget>() : widgets;
        // Clearing first means repeated calls replace the rows instead of appending to them.
        listModel.clear();
        for (IndividualChartWidget widget : this.widgets) {
            // Two people with the same name show identical rows and can be told apart only by
            // position.
            listModel.addElement(widget.getNameLabelWidget().getLabel());
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Maps the list selection back to its widget. It returns null when no row is selected (index
     * -1), or when the index no longer fits the widget list, for example after that list shrank.
     */
    public Widget getSelectedWidget() {
        int index = list.getSelectedIndex();
        return index < 0 || index >= widgets.size() ? null : widgets.get(index);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {
        centrePanel = new JPanel();
        listScrollPane = new JScrollPane();
        list = new JList<>();
        buttonsPanel = new JPanel();
        infoButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Closing by the window frame disposes the dialog without setting selected.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(RestoreIndividualChartDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setName("centrePanel"); // NOI18N

        // An explicit DefaultListModel is kept so setModelData can clear and refill the rows.
        listModel = new DefaultListModel<>();
        list.setModel(listModel);
        // Single selection keeps getSelectedIndex tied to exactly one widget.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setName("list"); // NOI18N
        listScrollPane.setBorder(BorderFactory.createLineBorder(resourceMap.getColor("list.border.lineColor"))); // NOI18N
        listScrollPane.setName("listScrollPane"); // NOI18N
        listScrollPane.setViewportView(list);

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        // The scroll pane fills the centre, with a preferred size of 300 by 240, and grows with
        // the dialog.
        centrePanelLayout.setHorizontalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(listScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addContainerGap())
        );
        centrePanelLayout.setVerticalGroup(
            centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centrePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(listScrollPane, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE)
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

        pack();
    }

    /**
     * Show help popup
     * @param evt
     */
    private void infoButtonActionPerformed(ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        // Opens the help page under the "restoreIndividualChart" topic.
        controller.goTo("restoreIndividualChart");
    }

    /**
     * Action performed listener
     * @param e
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Cancel hides the dialog without confirming anything.
        if (e.getSource() == cancelButton) {
            setVisible(false);
        } else if (e.getSource() == saveButton) {
            // Save needs a highlighted row; without one an error is shown and the dialog stays
            // open.
            if (list.getSelectedIndex() < 0) {
                JOptionPane.showMessageDialog(this, "Sorry, please select a person first.", "Try again", JOptionPane.ERROR_MESSAGE);
                return;
            }
            selected = true;
            setVisible(false);
        }
    }
}
