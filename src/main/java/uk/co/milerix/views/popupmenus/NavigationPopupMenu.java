package uk.co.milerix.views.popupmenus;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.entities.Individual;

/**
 * The Navigation Popup Menu bean implementation
 */
public class NavigationPopupMenu extends JPopupMenu {

    /**
     * Creates a new instance of navigation popup menu
     *
     * @param children the list of children
     */
    public NavigationPopupMenu(List<Individual> children) {
        setName("navigationPopupMenu");

        for (Individual individual : children) {
            add(new ChildMenuItem(individual));
        }
    }

    /**
     * Child Menu Item extends jMenuItem to provide data and action listener
     */
    private class ChildMenuItem extends JMenuItem implements ActionListener {

        private Individual individual;

        public ChildMenuItem(Individual individual) {
            this.individual = individual;
            setText(individual.toString());
            addActionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
            treeViewTabController.setCurrentId(individual.getId());
            peopleController.setSelectedPerson(individual);
            treeViewTabController.triggerView("Pedigree");
            destroyAll();
        }

        public void destroy() {
            individual = null;
        }
    }

    /**
     * Method tidies up objects on disposal for all menu items
     */
    private void destroyAll() {
        for (int i = 0; i < getComponentCount(); i++) {
            Component item = getComponent(i);
            if (item instanceof ChildMenuItem) {
                ((ChildMenuItem)item).destroy();
            }
            item = null;
        }
    }
}
