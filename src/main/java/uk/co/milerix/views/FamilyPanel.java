/*
 * Shows one family and routes the user's actions on it to the controllers. setFamilyData pushes
 * the people into the scene and the children and facts into two tables. The table listeners turn
 * double clicks and popup triggers into calls on the people controller or into popup menus. The
 * citation, note and media buttons act on the fact last selected in the facts table, which is held
 * in selectedFact and cleared whenever new data is set.
 */
package uk.co.milerix.views;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.scenes.FamilyScene;
import uk.co.milerix.views.popupmenus.FactPopupMenu;
import uk.co.milerix.views.popupmenus.IndividualPopupMenu;
import uk.co.milerix.views.tables.ChildrenTablePanel;
import uk.co.milerix.views.tables.EventsTablePanel;

/**
 * The Family tree view: the person, the selected spouse and both sets of parents
 * (drawn by the family scene), the children of that family and the family facts.
 */
public class FamilyPanel extends JPanel {

    /**
     * Draws the person, spouse and parents; its view is placed at the top of the layout.
     */
    private FamilyScene scene;
    private JComponent sceneView;
    /**
     * Fact last selected in the facts table, or null; the citation, note and media buttons act on
     * it.
     */
    private Fact selectedFact;

    public FamilyPanel() {
        // The scene and its view must exist before initComponents, which names sceneView and adds
        // it to the layout.
        scene = new FamilyScene();
        sceneView = scene.createView();
        initComponents();

        childrenTablePanel.addTableListener(new TableListener() {
            @Override
            public void onTableDataItemChanged(int number) {
            }

            @Override
            public void onTableRowSelected(int index, Object object) {
            }

            @Override
            public void onTableRowDoubleClicked(int index, Object object) {
                // A negative index means no row, so a click outside the data does nothing.
                if (index > -1 && object instanceof Individual) {
                    // Moves the tree view to the double-clicked child.
                    getPeopleController().goToIndividual((Individual) object);
                }
            }

            @Override
            public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
                // The menu opens at the point given by the table, in the invoker's coordinates.
                if (point != null && object instanceof Individual) {
                    new IndividualPopupMenu((Individual) object, childrenTablePanel).show(invoker, point.x, point.y);
                }
            }
        });

        factTablePanel.addTableListener(new TableListener() {
            @Override
            public void onTableDataItemChanged(int number) {
            }

            @Override
            public void onTableRowSelected(int index, Object object) {
                // Clearing the selection also sets a negative index, which resets the field so the
                // buttons do nothing.
                selectedFact = index > -1 && object instanceof Fact ? (Fact) object : null;
            }

            @Override
            public void onTableRowDoubleClicked(int index, Object object) {
                if (index > -1 && object instanceof Fact) {
                    // Tab 0 opens the fact dialog on its first tab; the three fact buttons use 1
                    // to 3.
                    getPeopleController().launchEditFactDialog((Fact) object, factTablePanel, 0);
                }
            }

            @Override
            public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
                if (point != null && object instanceof Fact) {
                    new FactPopupMenu((Fact) object, factTablePanel).show(invoker, point.x, point.y);
                }
            }
        });
        // Each button opens the same dialog on its own tab: citations 1, notes 2, media 3.
        factTablePanel.setCitationButtonActionListener(new FactButtonListener(1));
        factTablePanel.setNoteButtonActionListener(new FactButtonListener(2));
        factTablePanel.setMediaButtonActionListener(new FactButtonListener(3));
    }

    /**
     * Opens the selected fact on the citations (1), notes (2) or media (3) tab
     */
    private class FactButtonListener implements ActionListener {

        /**
         * Dialog tab index passed to launchEditFactDialog.
         */
        private int tab;

        FactButtonListener(int tab) {
            this.tab = tab;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Nothing happens when no fact row is selected.
            if (selectedFact != null) {
                getPeopleController().launchEditFactDialog(selectedFact, factTablePanel, tab);
            }
        }
    }

    private PeopleController getPeopleController() {
        // The controller is looked up by name on each call, so it must be registered under this
        // key before any listener fires.
        return (PeopleController) Config.controllers.get("PeopleController");
    }

    public FamilyScene getScene() {
        return scene;
    }

    public EventsTablePanel getFactTablePanel() {
        return factTablePanel;
    }

    /**
     * Shows a family: the person and their parents, the selected spouse (chosen from
     * all spouses) and the spouse's parents, the family's children and facts
     */
    public void setFamilyData(Individual root, List<Individual> parents, Individual selectedSpouse,
            List<Individual> spouseParents, List<Individual> children, List<Individual> spouses, List<Fact> facts) {
        // The root is set first because setParents takes it as the child the parents belong to.
        scene.setRoot(root);
        scene.setParents(parents, root);
        // The spouse is set before the spouse's parents, which are linked to selectedSpouse in the
        // next call.
        scene.setSpouse(spouses, selectedSpouse);
        scene.setSpouseParents(spouseParents, selectedSpouse);
        // Lays the scene out again after its people change.
        scene.validate();

        // The old fact is dropped so the buttons cannot open a fact that is no longer in the
        // table.
        selectedFact = null;
        childrenTablePanel.setModelData(children);
        factTablePanel.setModelData(facts);

        // Revalidates and repaints the panel, as the scene view's size can change with the family
        // shown.
        revalidate();
        repaint();
    }

    /**
     * Lets the caller hide the add button, for example when there is no family to add a fact to.
     */
    public void setAddFamilyFactButtonVisible(boolean visible) {
        addFamilyFactButton.setVisible(visible);
    }

    /**
     * Looked up by name like the people controller; the add buttons call it.
     */
    private TreeViewTabController getTreeViewTabController() {
        return (TreeViewTabController) Config.controllers.get("TreeViewTabController");
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        childrenLabel = new JLabel();
        addChildButton = new JButton();
        childrenTablePanel = new ChildrenTablePanel();
        factsLabel = new JLabel();
        addFamilyFactButton = new JButton();
        factTablePanel = new EventsTablePanel();

        // Labels, fonts and colours come from the resource map of this class.
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(FamilyPanel.class);
        setName("Form"); // NOI18N

        // sceneView is created in the constructor, not here, which is why it was needed before
        // this call.
        sceneView.setName("sceneView"); // NOI18N

        childrenLabel.setFont(resourceMap.getFont("childrenLabel.font")); // NOI18N
        childrenLabel.setText(resourceMap.getString("childrenLabel.text")); // NOI18N
        childrenLabel.setName("childrenLabel"); // NOI18N

        addChildButton.setText(resourceMap.getString("addChildButton.text")); // NOI18N
        addChildButton.setName("addChildButton"); // NOI18N
        addChildButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addChildButtonActionPerformed(evt);
            }
        });

        childrenTablePanel.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("childrenTablePanel.border.lineColor"))); // NOI18N
        childrenTablePanel.setName("childrenTablePanel"); // NOI18N

        factsLabel.setFont(resourceMap.getFont("factsLabel.font")); // NOI18N
        factsLabel.setText(resourceMap.getString("factsLabel.text")); // NOI18N
        factsLabel.setName("factsLabel"); // NOI18N

        addFamilyFactButton.setText(resourceMap.getString("addFamilyFactButton.text")); // NOI18N
        addFamilyFactButton.setName("addFamilyFactButton"); // NOI18N
        addFamilyFactButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addFamilyFactButtonActionPerformed(evt);
            }
        });

        factTablePanel.setBorder(javax.swing.BorderFactory.createLineBorder(resourceMap.getColor("factTablePanel.border.lineColor"))); // NOI18N
        factTablePanel.setName("factTablePanel"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // One column with 20 pixel margins: the scene, then each label with its button, then each
        // table at a fixed 700 pixel width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(sceneView, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(childrenLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(addChildButton))
                    .addComponent(childrenTablePanel, GroupLayout.PREFERRED_SIZE, 700, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(factsLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(addFamilyFactButton))
                    .addComponent(factTablePanel, GroupLayout.PREFERRED_SIZE, 700, GroupLayout.PREFERRED_SIZE))
                .addGap(20, 20, 20))
        );
        // Top to bottom with 20 pixel gaps; the children table is 140 pixels high and the facts
        // table 160.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addComponent(sceneView, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(childrenLabel)
                    .addComponent(addChildButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(childrenTablePanel, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(factsLabel)
                    .addComponent(addFamilyFactButton))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(factTablePanel, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void addChildButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addChildButtonActionPerformed
        // Adding is handled by the tree view controller, not by this panel.
        getTreeViewTabController().addChild();
    }//GEN-LAST:event_addChildButtonActionPerformed

    private void addFamilyFactButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addFamilyFactButtonActionPerformed
        // The new fact is added by the tree view controller, not in this panel.
        getTreeViewTabController().addFamilyFact();
    }//GEN-LAST:event_addFamilyFactButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addChildButton;
    private javax.swing.JButton addFamilyFactButton;
    private javax.swing.JLabel childrenLabel;
    private uk.co.milerix.views.tables.ChildrenTablePanel childrenTablePanel;
    private javax.swing.JLabel factsLabel;
    private uk.co.milerix.views.tables.EventsTablePanel factTablePanel;
    // End of variables declaration//GEN-END:variables
}
