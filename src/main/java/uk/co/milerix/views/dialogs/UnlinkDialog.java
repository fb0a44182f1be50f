/*
 * Lets the user pick one family from a combo box and lists that family's children under it. On
 * Save it asks the PeopleController to unlink the set individual from the picked family, using the
 * set type. Combo entries and the parents list share indexes: entry i resolves to a family id
 * through parents.get(i)[0], and that id is the key into the children map. Each change of combo
 * selection rebuilds the children list.
 */
package uk.co.milerix.views.dialogs;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Individual;

/**
 * Unlinks an individual from one pair of parents ("parents") or from one spouse ("spouses"): the family is
 * picked from a list, and the children of the picked family are shown.
 */
public class UnlinkDialog extends JDialog {

    /**
     * The individual to unlink. It stays 0 unless setId is called.
     */
    private int id;
    private String type;
    /**
     * Pairs of {family id as a decimal string, label}, kept in the same order as the combo
     * entries.
     */
    private List<String[]> parents;
    /**
     * Children keyed by the numeric family id parsed from parents. It is null until setChildren is
     * called.
     */
    private HashMap<Integer, List<Individual>> children;
    private JPanel buttonsPanel;
    private JButton cancelButton;
    private JPanel centrePanel;
    private JLabel childrenLabel;
    private JList<String> childrenList;
    private JScrollPane childrenScrollPane;
    private JComboBox<String> familyComboBox;
    private JLabel familyLabel;
    private JButton infoButton;
    private JButton saveButton;

    public UnlinkDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // On macOS the centre panel is see-through and the info button takes the platform
        // help-button style.
        if (Config.isMac) {
            centrePanel.setOpaque(false);
            infoButton.putClientProperty("JButton.buttonType", "help");
        }
        // Pressing Enter anywhere in the dialog triggers Save.
        getRootPane().setDefaultButton(saveButton);
    }

    public void setId(int indiId) {
        id = indiId;
    }

    /**
     * @param type "parents" or "spouses"
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param list pairs {family id, "A &amp; B"}
     */
    public void setParents(List<String[]> list) {
        // The list is stored before any item is added, because adding items can fire the combo's
        // listener, which reads parents. Items are appended to whatever the combo already holds,
        // so indexes match parents only when this runs once on an empty combo.
        parents = list;
        for (String[] pair : list) {
            familyComboBox.addItem(pair[1]);
        }
    }

    /**
     * @param children the children of each family, by family id
     */
    public void setChildren(HashMap<Integer, List<Individual>> children) {
        this.children = children;
        // Refreshes the list at once, because a family may already have been selected before the
        // map arrived.
        showChildren();
    }

    private void showChildren() {
        // A fresh model is built on every call, so switching families replaces the shown names
        // instead of adding to them.
        DefaultListModel<String> model = new DefaultListModel<String>();
        int index = familyComboBox.getSelectedIndex();
        // With no map yet, or nothing selected (index -1), the list is set empty.
        if (children != null && index > -1) {
            // For example, with parents [{"12", "A & B"}, {"15", "C & D"}] and index 1, the string
            // "15" becomes key 15. If the map has no list for that key, get returns null and the
            // loop throws NullPointerException. Every listed family therefore needs an entry,
            // empty if it has no children.
            for (Individual child : children.get(Integer.parseInt(parents.get(index)[0]))) {
                model.addElement(child.getNewName());
            }
        }
        childrenList.setModel(model);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        centrePanel = new JPanel();
        familyLabel = new JLabel();
        familyComboBox = new JComboBox<String>();
        childrenLabel = new JLabel();
        childrenScrollPane = new JScrollPane();
        childrenList = new JList<String>();
        buttonsPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();
        infoButton = new JButton();

        // Closing from the window frame disposes the dialog without unlinking anything.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setName("Form"); // NOI18N
        setResizable(false);

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(UnlinkDialog.class);
        centrePanel.setBackground(resourceMap.getColor("centrePanel.background")); // NOI18N
        centrePanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        centrePanel.setName("centrePanel"); // NOI18N

        familyLabel.setText(resourceMap.getString("familyLabel.text")); // NOI18N
        // Each selection change rebuilds the children list for the newly picked family.
        familyComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showChildren();
            }
        });
        childrenLabel.setText(resourceMap.getString("childrenLabel.text")); // NOI18N
        // The list only displays names: it is six rows tall and kept out of keyboard focus.
        childrenList.setVisibleRowCount(6);
        childrenList.setFocusable(false);
        childrenScrollPane.setViewportView(childrenList);

        GroupLayout centrePanelLayout = new GroupLayout(centrePanel);
        centrePanel.setLayout(centrePanelLayout);
        centrePanelLayout.setAutoCreateGaps(true);
        GroupLayout.ParallelGroup labelGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.ParallelGroup fieldGroup = centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING);
        GroupLayout.SequentialGroup rowGroup = centrePanelLayout.createSequentialGroup();
        // Builds a two-column form. Labels share one column, fields share another whose width
        // starts at 350 and can grow, and each label and field pair forms one row.
        for (JComponent[] row : new JComponent[][] {{familyLabel, familyComboBox}, {childrenLabel, childrenScrollPane}}) {
            labelGroup.addComponent(row[0]);
            fieldGroup.addComponent(row[1], GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE);
            rowGroup.addGroup(centrePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(row[0])
                .addComponent(row[1], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
        }
        centrePanelLayout.setHorizontalGroup(centrePanelLayout.createSequentialGroup().addGroup(labelGroup).addGroup(fieldGroup));
        centrePanelLayout.setVerticalGroup(rowGroup);

        getContentPane().add(centrePanel, BorderLayout.CENTER);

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
                dispose();
            }
        });

        infoButton.setText(resourceMap.getString("infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                HelpController.getInstance().goTo("unlink");
            }
        });

        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        // Info sits at the left and Save and Cancel at the right. The gap between them is at least
        // 250 pixels and absorbs any extra width.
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

    private void saveButtonActionPerformed(ActionEvent evt) {
        // Requires a selected family: the combo index is used directly to find the pair in
        // parents, and the pair's first element is parsed as the family id.
        int familyId = Integer.parseInt(parents.get(familyComboBox.getSelectedIndex())[0]);
        // The controller is fetched from Config.controllers under the key PeopleController. The
        // dialog is disposed only after unlinkIndividual returns.
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.unlinkIndividual(id, type, familyId);
        dispose();
    }
}
