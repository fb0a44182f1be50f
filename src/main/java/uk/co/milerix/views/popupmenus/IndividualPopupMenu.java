/*
 * Builds a context menu for one individual and turns each selection into a call on the shared
 * controllers fetched from Config.controllers. The constructor picks the item set from the
 * application's current view: outside the tree views it offers only pedigree, family and edit,
 * while inside them it adds parent, spouse and child creation, more chart views, research, delete,
 * unlink and make-default. Every item registers the menu itself as its listener, and
 * actionPerformed dispatches on the action command, which is the item's visible text. Every
 * selection ends with destroy clearing the individual and panel references, so an instance serves
 * one selection.
 */
package uk.co.milerix.views.popupmenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.ResearchController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.utils.Utils;

/**
 * The Individual Popup Menu bean implementation
 */
public class IndividualPopupMenu extends JPopupMenu implements ActionListener {

    /**
     * The person every command acts on; its id goes to the dialog and tree calls, while the object
     * itself goes to selection, research, delete and make-default.
     */
    private Individual individual;
    /**
     * Panel the menu was opened from; only the delete command reads it, passing it on to the
     * people controller.
     */
    private JPanel tablePanel;
    /**
     * Each item below is created only in the constructor branch that uses it, so outside the tree
     * views every field except the pedigree, family and edit items stays null.
     */
    private JMenuItem addChildMenuItem;
    private JMenuItem addFatherMenuItem;
    private JMenuItem addMotherMenuItem;
    private JMenuItem addSpouseMenuItem;
    private JMenuItem deleteIndividualMenuItem;
    private JMenu unlinkMenu;
    private JMenuItem unlinkIndividualFromParentsMenuItem;
    private JMenuItem unlinkIndividualFromSpousesMenuItem;
    private JMenuItem editIndividualMenuItem;
    private Separator individualSeparator1;
    private Separator individualSeparator2;
    private Separator individualSeparator3;
    private JMenuItem viewFamilyMenuItem;
    private JMenuItem viewPedigreeMenuItem;
    private JMenuItem viewHourglassMenuItem;
    private JMenuItem viewAncestorsMenuItem;
    private JMenuItem viewDescendantsMenuItem;
    private JMenuItem viewRelationshipMenuItem;
    private JMenuItem viewFullMenuItem;
    private JMenuItem viewResearchMenuItem;
    private JMenuItem viewFanMenuItem;
    private JMenuItem viewCircleMenuItem;
    private JMenuItem makeDefaultMenuItem;

    /**
     * Creates a new instance of individual popup menu
     *
     * @param individual the individual for which the menu is to be displayed
     * @param tablePanel the JPanel there this popup will appear
     */
    public IndividualPopupMenu(Individual individual, JPanel tablePanel) {
        this.individual = individual;
        this.tablePanel = tablePanel;

        // The view name is read once at construction, so the item set reflects the view at the
        // moment the menu is built, not when it is shown.
        AppController appController = (AppController) Config.controllers.get("AppController");
        if (!"TreeViews".equals(appController.getView())) {

            // Short branch for views other than the tree views: only three items are created and
            // added, in the order pedigree, family, edit.
            viewPedigreeMenuItem = new JMenuItem();
            viewFamilyMenuItem = new JMenuItem();
            editIndividualMenuItem = new JMenuItem();

            setName("individualPopupMenu");

            viewPedigreeMenuItem.setIcon(Utils.IMAGE_PEDIGREE);
            // No action command is set, so Swing reports this text as the command; changing any
            // label here also changes which branch of actionPerformed it reaches.
            viewPedigreeMenuItem.setText("View Pedigree");
            viewPedigreeMenuItem.setName("viewPedigreeMenuItem");
            // Every item routes to this menu's own actionPerformed rather than to a separate
            // listener.
            viewPedigreeMenuItem.addActionListener(this);
            add(viewPedigreeMenuItem);

            viewFamilyMenuItem.setIcon(Utils.IMAGE_FAMILY);
            viewFamilyMenuItem.setText("View Family");
            viewFamilyMenuItem.setName("viewFamilyMenuItem");
            viewFamilyMenuItem.addActionListener(this);
            add(viewFamilyMenuItem);

            editIndividualMenuItem.setIcon(Utils.IMAGE_EDIT);
            editIndividualMenuItem.setText("Edit Individual");
            editIndividualMenuItem.setName("editIndividualMenuItem");
            editIndividualMenuItem.addActionListener(this);
            add(editIndividualMenuItem);
        } else {
            // Full branch for the tree views: all components are created first, then configured
            // and added in display order with separators between the add, view, edit and default
            // groups.
            addFatherMenuItem = new JMenuItem();
            addMotherMenuItem = new JMenuItem();
            addSpouseMenuItem = new JMenuItem();
            addChildMenuItem = new JMenuItem();
            individualSeparator1 = new Separator();
            viewPedigreeMenuItem = new JMenuItem();
            viewFamilyMenuItem = new JMenuItem();
            viewHourglassMenuItem = new JMenuItem();
            viewAncestorsMenuItem = new JMenuItem();
            viewDescendantsMenuItem = new JMenuItem();
            viewRelationshipMenuItem = new JMenuItem();
            viewFullMenuItem = new JMenuItem();
            viewResearchMenuItem = new JMenuItem();
            viewFanMenuItem = new JMenuItem();
            viewCircleMenuItem = new JMenuItem();
            individualSeparator2 = new Separator();
            editIndividualMenuItem = new JMenuItem();
            deleteIndividualMenuItem = new JMenuItem();
            // The unlink entry is a submenu with no listener of its own; its two child items carry
            // the commands.
            unlinkMenu = new JMenu();
            unlinkIndividualFromParentsMenuItem = new JMenuItem();
            unlinkIndividualFromSpousesMenuItem = new JMenuItem();
            individualSeparator3 = new Separator();
            makeDefaultMenuItem = new JMenuItem();

            setName("individualPopupMenu");

            addFatherMenuItem.setIcon(Utils.IMAGE_ADD);
            addFatherMenuItem.setText("Add Father");
            addFatherMenuItem.setName("addFatherMenuItem");
            addFatherMenuItem.addActionListener(this);
            add(addFatherMenuItem);

            addMotherMenuItem.setIcon(Utils.IMAGE_ADD);
            addMotherMenuItem.setText("Add Mother");
            addMotherMenuItem.setName("addMotherMenuItem");
            addMotherMenuItem.addActionListener(this);
            add(addMotherMenuItem);

            addSpouseMenuItem.setIcon(Utils.IMAGE_ADD);
            addSpouseMenuItem.setText("Add Spouse");
            addSpouseMenuItem.setName("addSpouseMenuItem");
            addSpouseMenuItem.addActionListener(this);
            add(addSpouseMenuItem);

            addChildMenuItem.setIcon(Utils.IMAGE_ADD);
            addChildMenuItem.setText("Add Child");
            addChildMenuItem.setName("addChildMenuItem");
            addChildMenuItem.addActionListener(this);
            add(addChildMenuItem);

            individualSeparator1.setName("individualSeparator1");
            add(individualSeparator1);

            viewPedigreeMenuItem.setIcon(Utils.IMAGE_PEDIGREE);
            viewPedigreeMenuItem.setText("View Pedigree");
            viewPedigreeMenuItem.setName("viewPedigreeMenuItem");
            viewPedigreeMenuItem.addActionListener(this);
            add(viewPedigreeMenuItem);

            viewFamilyMenuItem.setIcon(Utils.IMAGE_FAMILY);
            viewFamilyMenuItem.setText("View Family");
            viewFamilyMenuItem.setName("viewFamilyMenuItem");
            viewFamilyMenuItem.addActionListener(this);
            add(viewFamilyMenuItem);

            viewHourglassMenuItem.setIcon(Utils.IMAGE_HOURGLASS);
            viewHourglassMenuItem.setText("View Hourglass");
            viewHourglassMenuItem.setName("viewHourglassMenuItem");
            viewHourglassMenuItem.addActionListener(this);
            add(viewHourglassMenuItem);

            viewAncestorsMenuItem.setIcon(Utils.IMAGE_ANCESTORS);
            viewAncestorsMenuItem.setText("View Ancestors");
            viewAncestorsMenuItem.setName("viewAncestorsMenuItem");
            viewAncestorsMenuItem.addActionListener(this);
            add(viewAncestorsMenuItem);

            viewDescendantsMenuItem.setIcon(Utils.IMAGE_DESCENDANTS);
            viewDescendantsMenuItem.setText("View Descendants");
            viewDescendantsMenuItem.setName("viewDescendantsMenuItem");
            viewDescendantsMenuItem.addActionListener(this);
            add(viewDescendantsMenuItem);

            viewRelationshipMenuItem.setIcon(Utils.IMAGE_RELATIONSHIP);
            viewRelationshipMenuItem.setText("View Relationship");
            viewRelationshipMenuItem.setName("viewRelationshipMenuItem");
            viewRelationshipMenuItem.addActionListener(this);
            add(viewRelationshipMenuItem);

            viewFullMenuItem.setIcon(Utils.IMAGE_FULL);
            viewFullMenuItem.setText("View Full");
            viewFullMenuItem.setName("viewFullMenuItem");
            viewFullMenuItem.addActionListener(this);
            add(viewFullMenuItem);

            viewFanMenuItem.setIcon(Utils.IMAGE_FAN);
            viewFanMenuItem.setText("View Fan");
            viewFanMenuItem.setName("viewFanMenuItem");
            viewFanMenuItem.addActionListener(this);
            add(viewFanMenuItem);

            viewCircleMenuItem.setIcon(Utils.IMAGE_FAN);
            viewCircleMenuItem.setText("View Circle");
            viewCircleMenuItem.setName("viewCircleMenuItem");
            viewCircleMenuItem.addActionListener(this);
            add(viewCircleMenuItem);

            viewResearchMenuItem.setIcon(Utils.IMAGE_RESEARCH);
            viewResearchMenuItem.setText("View Research");
            viewResearchMenuItem.setName("viewResearchMenuItem");
            viewResearchMenuItem.addActionListener(this);
            add(viewResearchMenuItem);

            individualSeparator2.setName("individualSeparator2");
            add(individualSeparator2);

            editIndividualMenuItem.setIcon(Utils.IMAGE_EDIT);
            editIndividualMenuItem.setText("Edit Individual");
            editIndividualMenuItem.setName("editIndividualMenuItem");
            editIndividualMenuItem.addActionListener(this);
            add(editIndividualMenuItem);

            deleteIndividualMenuItem.setIcon(Utils.IMAGE_DELETE);
            deleteIndividualMenuItem.setText("Delete Individual");
            deleteIndividualMenuItem.setName("deleteIndividualMenuItem");
            deleteIndividualMenuItem.addActionListener(this);
            add(deleteIndividualMenuItem);

            unlinkMenu.setIcon(Utils.IMAGE_UNLINK);
            unlinkMenu.setText("Unlink");
            unlinkMenu.setName("unlinkMenu");

            // The command for this item is just "Parents", which actionPerformed maps to the
            // unlink-from-parents dialog.
            unlinkIndividualFromParentsMenuItem.setText("Parents");
            unlinkIndividualFromParentsMenuItem.setName("unlinkParentsMenuItem");
            unlinkMenu.add(unlinkIndividualFromParentsMenuItem);
            unlinkIndividualFromParentsMenuItem.addActionListener(this);

            // Likewise "Spouses" is the command that actionPerformed maps to the
            // unlink-from-spouses dialog.
            unlinkIndividualFromSpousesMenuItem.setText("Spouses");
            unlinkIndividualFromSpousesMenuItem.setName("unlinkSpousesMenuItem");
            unlinkMenu.add(unlinkIndividualFromSpousesMenuItem);
            unlinkIndividualFromSpousesMenuItem.addActionListener(this);

            // The submenu is added only after both children are attached, placing it between
            // Delete Individual and the last separator.
            add(unlinkMenu);

            individualSeparator3.setName("individualSeparator3");
            add(individualSeparator3);

            makeDefaultMenuItem.setIcon(Utils.IMAGE_DEFAULT);
            makeDefaultMenuItem.setText("Make Default");
            makeDefaultMenuItem.setName("makeDefaultMenuItem");
            makeDefaultMenuItem.addActionListener(this);
            add(makeDefaultMenuItem);
        }
    }

    /**
     * Action listener for menu selections
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Holds the text of the chosen item, since no item sets an explicit command; the if/else
        // chain below compares it against those same literals.
        String command = e.getActionCommand();
        // Fetched for every command even though the tree-view commands only use it to set the
        // selected person.
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        // The add-father, add-mother and add-spouse branches all open the same people dialog, told
        // which kind by the first argument and which person by the id.
        if ("Add Father".equals(command)) {
            peopleController.launchDialog("Add Father", individual.getId());
        } else if ("Add Mother".equals(command)) {
            peopleController.launchDialog("Add Mother", individual.getId());
        } else if ("Add Spouse".equals(command)) {
            peopleController.launchDialog("Add Spouse", individual.getId());
        } else if ("Add Child".equals(command)) {
            // Add Child is the only add command that can bypass the dialog, depending on what the
            // tree view controller currently holds.
            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
            // When the controller's current id is this same individual object, the tree controller
            // adds the child itself; any other case falls back to the Add Child dialog with this
            // person's id.
            if (treeViewTabController.getCurrentId() == individual) {
                treeViewTabController.addChild();
            } else {
                peopleController.launchDialog("Add Child", individual.getId());
            }
        } else if ("View Pedigree".equals(command)) {
            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
            // Every view command first points the tree controller at this individual and selects
            // the person, so both controllers already hold this individual before any view is
            // switched.
            treeViewTabController.setCurrentId(individual.getId());
            peopleController.setSelectedPerson(individual);
            AppController appController = (AppController) Config.controllers.get("AppController");
            // Switches the whole application to the tree views only when it is not already there,
            // then selects the chart tab; the nine view branches differ only in the tab name
            // passed to triggerView.
            if (!"TreeViews".equals(appController.getView())) {
                appController.triggerView("TreeViews");
            }
            // The tab name passed matches the item text without its "View " prefix, for example
            // "View Pedigree" selects "Pedigree".
            treeViewTabController.triggerView("Pedigree");
        } else if ("View Family".equals(command)) {
            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
            treeViewTabController.setCurrentId(individual.getId());
            peopleController.setSelectedPerson(individual);
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (!"TreeViews".equals(appController.getView())) {
                appController.triggerView("TreeViews");
            }
            treeViewTabController.triggerView("Family");
        } else if ("View Hourglass".equals(command)) {
            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
            treeViewTabController.setCurrentId(individual.getId());
            peopleController.setSelectedPerson(individual);
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (!"TreeViews".equals(appController.getView())) {
                appController.triggerView("TreeViews");
            }
            treeViewTabController.triggerView("Hourglass");
        } else if ("View Ancestors".equals(command)) {
            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
            treeViewTabController.setCurrentId(individual.getId());
            peopleController.setSelectedPerson(individual);
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (!"TreeViews".equals(appController.getView())) {
                appController.triggerView("TreeViews");
            }
            treeViewTabController.triggerView("Ancestors");
        } else if ("View Descendants".equals(command)) {
            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
            treeViewTabController.setCurrentId(individual.getId());
            peopleController.setSelectedPerson(individual);
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (!"TreeViews".equals(appController.getView())) {
                appController.triggerView("TreeViews");
            }
            treeViewTabController.triggerView("Descendants");
        } else if ("View Relationship".equals(command)) {
            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
            treeViewTabController.setCurrentId(individual.getId());
            peopleController.setSelectedPerson(individual);
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (!"TreeViews".equals(appController.getView())) {
                appController.triggerView("TreeViews");
            }
            treeViewTabController.triggerView("Relationship");
        } else if ("View Full".equals(command)) {
            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
            treeViewTabController.setCurrentId(individual.getId());
            peopleController.setSelectedPerson(individual);
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (!"TreeViews".equals(appController.getView())) {
                appController.triggerView("TreeViews");
            }
            treeViewTabController.triggerView("Full");
        } else if ("View Fan".equals(command)) {
            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
            treeViewTabController.setCurrentId(individual.getId());
            peopleController.setSelectedPerson(individual);
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (!"TreeViews".equals(appController.getView())) {
                appController.triggerView("TreeViews");
            }
            treeViewTabController.triggerView("Fan");
        } else if ("View Circle".equals(command)) {
            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
            treeViewTabController.setCurrentId(individual.getId());
            peopleController.setSelectedPerson(individual);
            AppController appController = (AppController) Config.controllers.get("AppController");
            if (!"TreeViews".equals(appController.getView())) {
                appController.triggerView("TreeViews");
            }
            treeViewTabController.triggerView("Circle");
        } else if ("View Research".equals(command)) {
            // Research goes through the ResearchController singleton rather than the controller
            // map, and the search individual is set before the Research view is triggered.
            ResearchController.getInstance().setSearchIndividual(individual);
            AppController appController = (AppController) Config.controllers.get("AppController");
            appController.triggerView("Research");
        } else if ("Edit Individual".equals(command)) {
            // Opens the edit dialog by id; the second argument is passed through unchanged.
            peopleController.launchEditIndividualDialog(individual.getId(), 0);
        } else if ("Delete Individual".equals(command)) {
            // Deletion receives the panel as well as the individual, the one command that uses
            // tablePanel.
            peopleController.deleteIndividual(individual, tablePanel);
        } else if ("Parents".equals(command)) {
            // Both unlink commands open the same unlink dialog, distinguished by the title string
            // and given this person's id.
            peopleController.launchUnlinkDialog("Unlink From Parents", individual.getId());
        } else if ("Spouses".equals(command)) {
            peopleController.launchUnlinkDialog("Unlink From Spouses", individual.getId());
        } else if ("Make Default".equals(command)) {
            // Passes the individual object, not its id, to the people controller.
            peopleController.makeDefaultIndividual(individual);
        }
        // Runs after every command, including one that matched no branch, so the references are
        // always cleared once a selection has been handled.
        destroy();
    }

    /**
     * Method tidies up objects on disposal
     */
    private void destroy() {
        // After this, the next command that reads individual.getId() would find a null reference.
        individual = null;
        tablePanel = null;
    }
}
