/*
 * Shows the people in two filterable tables under a search field, with a status line that counts
 * people, and keeps the tables in step with the people model. Model changes arrive in
 * modelPropertyChange, which fills both tables, selects rows or switches the Relationship layout.
 * User actions come back through the TableListener callbacks and go to the PeopleController and to
 * the TreeViewTabController taken from Config.controllers. The relationshipView flag is set to
 * false at construction and then by the view property. It decides whether a selection in the first
 * table moves only the current person or goes through goToIndividual.
 */
package uk.co.milerix.views;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.swingx.JXSearchField;
import org.jdesktop.swingx.JXTextField;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.views.custom.CustomStatusBarPanel;
import uk.co.milerix.views.custom.CustomToolBar;
import uk.co.milerix.views.popupmenus.IndividualPopupMenu;
import uk.co.milerix.views.tables.PeopleTablePanel;

/**
 * The people list left of the tree views. Selecting a person moves the diagram to
 * that person. The Relationship view shows a second list for the second person.
 */
public class PeoplePanel extends AbstractViewPanel implements TableListener {

    /**
     * Target of the selection, navigation and edit calls made from the table callbacks.
     */
    private PeopleController controller;
    /**
     * Either a JXSearchField or a JXTextField, depending on the platform. It is assigned in
     * createSearchField, so it is null until the constructor has called that.
     */
    private JTextField searchTextField;
    /**
     * True only while the model reports the Relationship view; onTableRowSelected reads it to
     * route selections from the first table.
     */
    private boolean relationshipView;

    /**
     * initComponents must run first, because createSearchField adds to topToolBarA and the next
     * lines use the table panels it creates. Both table panels report to this panel as their
     * listener. setRelationshipView(false) hides the second list until the model names the
     * Relationship view.
     */
    public PeoplePanel(PeopleController controller) {
        this.controller = controller;
        initComponents();

        createSearchField();

        firstPeopleTablePanel.setReaction("first");
        secondPeopleTablePanel.setReaction("second");
        firstPeopleTablePanel.addTableListener(this);
        secondPeopleTablePanel.addTableListener(this);
        setRelationshipView(false);

        // The listener is attached only after createSearchField has assigned the field. Every
        // insert, removal or attribute change filters again with the whole current text, so
        // deleting the last character passes an empty string to filter.
        searchTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                filter(searchTextField.getText());
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                filter(searchTextField.getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                filter(searchTextField.getText());
            }
        });
    }

    /**
     * Config.isMac10 picks the class: a plain JXTextField, made opaque, on that platform and a
     * JXSearchField everywhere else. Both are given the string "Search".
     */
    private void createSearchField() {
        if (!Config.isMac10()) {
            searchTextField = new JXSearchField("Search");
        } else {
            searchTextField = new JXTextField("Search");
            searchTextField.setOpaque(true);
        }

        // On any Mac the field gets a width of 10 columns and its text is set to empty.
        if (Config.isMac) {
            searchTextField.setColumns(10);
            searchTextField.setText("");
        }

        // Added to the top toolbar, which initComponents must already have created.
        topToolBarA.add(searchTextField);
    }

    /**
     * Only the first table is asked for focus, and requestFocusInWindow may refuse it if the
     * window is not focusable.
     */
    public void initFocus() {
        firstPeopleTablePanel.getTable().requestFocusInWindow();
    }

    /**
     * Both tables get the same text, so the hidden second list is filtered as well and matches the
     * first when it appears.
     */
    public void filter(String text) {
        firstPeopleTablePanel.newFilter(text);
        secondPeopleTablePanel.newFilter(text);
    }

    /**
     * Clears the filter indirectly: if the field held text, removeUpdate passes the empty string
     * to filter. If it was already empty, no event fires and the filter is left as it is.
     */
    public void clearFilter() {
        searchTextField.setText("");
    }

    /**
     * The second list first: a selection in the first list moves the second one,
     * which must hold the new rows by then
     */
    public void updateIndividualList() {
        secondPeopleTablePanel.updateIndividualList();
        firstPeopleTablePanel.updateIndividualList();
    }

    /**
     * The changed person goes to both tables, so an edited row is refreshed in either list.
     */
    public void updateIndividualRow(Individual individual) {
        firstPeopleTablePanel.updateIndividualRow(individual);
        secondPeopleTablePanel.updateIndividualRow(individual);
    }

    /**
     * The second list is only shown in the Relationship view
     */
    private void setRelationshipView(boolean relationship) {
        // firstLabel is shown and hidden together with the second panel, so the single list has no
        // heading. revalidate and repaint are needed so that the Y_AXIS box gives or takes back
        // the second panel's space at once.
        relationshipView = relationship;
        firstLabel.setVisible(relationship);
        secondPanel.setVisible(relationship);
        tablesPanel.revalidate();
        tablesPanel.repaint();
    }

    /**
     * Follows the people model: the list, the first and second selected person
     * and the tree view shown
     */
    @Override
    @SuppressWarnings("unchecked")
    public void modelPropertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if (PeopleController.individualListProperty.equals(name)) {
            // The unchecked cast relies on the controller publishing a List of Individual under
            // this property. Both tables receive the same list.
            List<Individual> individuals = (List<Individual>) evt.getNewValue();
            firstPeopleTablePanel.setModelData(individuals);
            secondPeopleTablePanel.setModelData(individuals);
        } else if (PeopleController.selectedPersonProperty.equals(name)) {
            // A null new value leaves the current row selection as it is instead of clearing it.
            if (evt.getNewValue() != null) {
                selectRow(firstPeopleTablePanel, (Individual) evt.getNewValue());
            }
        } else if (PeopleController.secondSelectedPersonProperty.equals(name)) {
            if (evt.getNewValue() != null) {
                selectRow(secondPeopleTablePanel, (Individual) evt.getNewValue());
            }
        } else if (PeopleController.viewProperty.equals(name)) {
            // Any other view value, including null, goes back to the single list.
            setRelationshipView("Relationship".equals(evt.getNewValue()));
        }
    }

    /**
     * Selects the person's row unless it is selected already (the table would then
     * swallow the next user selection)
     */
    private void selectRow(PeopleTablePanel tablePanel, Individual individual) {
        // Compares by id rather than by object, so another object with the same id counts as
        // already selected. With nothing selected, the row is always changed.
        Individual selected = tablePanel.getSelectedIndividual();
        if (selected == null || selected.getId() != individual.getId()) {
            tablePanel.changeSelectedRow(individual);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Builds the layout: a toolbar at the top, the two list panels stacked in the centre and a
        // status bar at the bottom with the count label on the right. Colours, fonts and captions
        // come from the PeoplePanel resource map.
        topToolBarA = new CustomToolBar();
        tablesPanel = new JPanel();
        firstPanel = new JPanel();
        firstLabel = new JLabel();
        firstPeopleTablePanel = new PeopleTablePanel();
        secondPanel = new JPanel();
        secondLabel = new JLabel();
        secondPeopleTablePanel = new PeopleTablePanel();
        statusPanel = new CustomStatusBarPanel();
        statusLabel = new JLabel();

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(PeoplePanel.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setName("Form"); // NOI18N
        setLayout(new BorderLayout());

        topToolBarA.setBackground(resourceMap.getColor("topToolBarA.background")); // NOI18N
        topToolBarA.setBorder(null);
        topToolBarA.setFloatable(false);
        topToolBarA.setRollover(true);
        // BorderLayout.NORTH stretches the toolbar across the full width, so of these sizes only
        // the height of 25 takes effect.
        topToolBarA.setMaximumSize(new java.awt.Dimension(13, 25));
        topToolBarA.setMinimumSize(new java.awt.Dimension(13, 25));
        topToolBarA.setName("topToolBarA"); // NOI18N
        topToolBarA.setPreferredSize(new java.awt.Dimension(13, 25));
        add(topToolBarA, BorderLayout.NORTH);

        tablesPanel.setBackground(resourceMap.getColor("tablesPanel.background")); // NOI18N
        tablesPanel.setName("tablesPanel"); // NOI18N
        // Y_AXIS stacks the first list above the second.
        tablesPanel.setLayout(new BoxLayout(tablesPanel, BoxLayout.Y_AXIS));

        firstPanel.setName("firstPanel"); // NOI18N
        firstPanel.setOpaque(false);
        firstPanel.setLayout(new BorderLayout());

        firstLabel.setFont(resourceMap.getFont("firstLabel.font")); // NOI18N
        firstLabel.setText(resourceMap.getString("firstLabel.text")); // NOI18N
        firstLabel.setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 5));
        firstLabel.setName("firstLabel"); // NOI18N
        firstPanel.add(firstLabel, BorderLayout.NORTH);

        firstPeopleTablePanel.setFont(resourceMap.getFont("peopleTablePanel.font")); // NOI18N
        firstPeopleTablePanel.setName("firstPeopleTablePanel"); // NOI18N
        firstPanel.add(firstPeopleTablePanel, BorderLayout.CENTER);

        tablesPanel.add(firstPanel);

        // A one pixel line on top separates the second list from the first.
        secondPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("secondPanel.border.matteColor"))); // NOI18N
        secondPanel.setName("secondPanel"); // NOI18N
        secondPanel.setOpaque(false);
        secondPanel.setLayout(new BorderLayout());

        secondLabel.setFont(resourceMap.getFont("secondLabel.font")); // NOI18N
        secondLabel.setText(resourceMap.getString("secondLabel.text")); // NOI18N
        secondLabel.setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 5));
        secondLabel.setName("secondLabel"); // NOI18N
        secondPanel.add(secondLabel, BorderLayout.NORTH);

        // Both tables use the same font key, so the two lists look alike.
        secondPeopleTablePanel.setFont(resourceMap.getFont("peopleTablePanel.font")); // NOI18N
        secondPeopleTablePanel.setName("secondPeopleTablePanel"); // NOI18N
        secondPanel.add(secondPeopleTablePanel, BorderLayout.CENTER);

        tablesPanel.add(secondPanel);

        add(tablesPanel, BorderLayout.CENTER);

        // In SOUTH only the preferred height of 25 is kept; the width stretches to the panel.
        statusPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("statusPanel.border.matteColor"))); // NOI18N
        statusPanel.setName("statusPanel"); // NOI18N
        statusPanel.setPreferredSize(new java.awt.Dimension(100, 25));
        statusPanel.setLayout(new BorderLayout());

        statusLabel.setFont(resourceMap.getFont("statusLabel.font")); // NOI18N
        statusLabel.setForeground(resourceMap.getColor("statusLabel.foreground")); // NOI18N
        statusLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        statusLabel.setName("statusLabel"); // NOI18N
        // EAST keeps the count at the right end of the status bar.
        statusPanel.add(statusLabel, BorderLayout.EAST);

        add(statusPanel, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void onTableDataItemChanged(int number) {
        // For example, 1 gives "1 person", while 0 and 3 give "0 people" and "3 people".
        statusLabel.setText(number + (number == 1 ? " person" : " people"));
    }

    /**
     * Index 1 comes from the first list, index 2 from the second list. Outside the
     * Relationship view the first list moves both persons of the diagram.
     */
    @Override
    public void onTableRowSelected(int index, Object object) {
        // null and any object that is not an Individual are ignored.
        if (!(object instanceof Individual)) {
            return;
        }
        Individual individual = (Individual) object;
        // Looked up by key on every selection; the cast needs Config.controllers to hold a
        // TreeViewTabController under that key.
        TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
        // A selection from the second list sets the second id and the controller's second person,
        // and only then calls index().
        if (index == 2) {
            treeViewTabController.setSecondId(individual.getId());
            controller.setSecondSelectedPerson(individual);
            treeViewTabController.index();
        } else if (relationshipView) {
            // In the Relationship view the first list changes only the current id, and the second
            // id stays as it was.
            treeViewTabController.setCurrentId(individual.getId());
            controller.setSelectedPerson(individual);
            treeViewTabController.index();
        } else {
            // Outside the Relationship view the controller handles the whole move.
            controller.goToIndividual(individual);
        }
    }

    @Override
    public void onTableRowDoubleClicked(int index, Object object) {
        // A negative index means no row, so nothing opens. The id and 0 are passed on unchanged to
        // launchEditIndividualDialog.
        if (index > -1 && object instanceof Individual) {
            controller.launchEditIndividualDialog(((Individual) object).getId(), 0);
        }
    }

    @Override
    public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
        // A null point leaves no place to show the menu. The menu is always built with the first
        // table panel, even when the click came from the second list.
        if (point != null && object instanceof Individual) {
            IndividualPopupMenu popup = new IndividualPopupMenu((Individual) object, firstPeopleTablePanel);
            popup.show(invoker, point.x, point.y);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel firstLabel;
    private javax.swing.JPanel firstPanel;
    private uk.co.milerix.views.tables.PeopleTablePanel firstPeopleTablePanel;
    private javax.swing.JLabel secondLabel;
    private javax.swing.JPanel secondPanel;
    /**
     * Filled and filtered like the first list, but shown only in the Relationship view.
     */
    private uk.co.milerix.views.tables.PeopleTablePanel secondPeopleTablePanel;
    /**
     * Its text is set only by onTableDataItemChanged.
     */
    private javax.swing.JLabel statusLabel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JPanel tablesPanel;
    private javax.swing.JToolBar topToolBarA;
    // End of variables declaration//GEN-END:variables
}
