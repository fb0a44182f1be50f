/*
 * Turns a small box in a tree scene into a clickable control that moves the tree view to a stored
 * individual. A left click reads the shared controllers from Config, sets the tree's current
 * individual and, for non-"left" boxes, its family, then re-runs index() and selects the same
 * person in PeopleController. For a "left" box, when the current root individual has more than one
 * child across all the families where they are a spouse, a popup listing those children is shown
 * instead. Right and middle clicks are consumed without action.
 */
package uk.co.milerix.scenes.widgets;

import java.awt.Dimension;
import java.awt.Point;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.popupmenus.NavigationPopupMenu;

public class NavigationWidget extends Widget {

    private static final Logger logger = Logger.getLogger(NavigationWidget.class.getName());
    // The individual to navigate to.
    private Individual individual;
    /**
     * Together with boxHeight this gives the 20 by 20 preferred size set in the constructor.
     */
    private int boxWidth = 20;
    private int boxHeight = 20;
    /**
     * Passed to the image child, and compared with "left" on a click to choose between the
     * child-listing path and the family-id path.
     */
    private String type;

    /**
     * Instantiates a new navigation widget.
     *
     * @param scene the scene
     * @param individual the individual to navigate to
     * @param type the widget type
     */
    public NavigationWidget(Scene scene, Individual individual, String type) {
        super(scene);

        this.individual = individual;
        this.type = type;

        // An absolute layout places the image child at its own preferred location.
        setLayout(LayoutFactory.createAbsoluteLayout());
        setOpaque(false);
        setCheckClipping(true);
        setPreferredSize(new Dimension(this.boxWidth, this.boxHeight));

        // Create the image child widget.
        Widget image = new NavigationImageWidget(scene, this.type);
        image.bringToFront();
        this.addChild(image);

        getActions().addAction(new MyAction());
    }

    /**
     * Gets the individual.
     *
     * @return the individual
     */
    public Individual getIndividual() {
        return this.individual;
    }

    /**
     * Sets the individual.
     *
     * @param individual the individual to set
     */
    public void setIndividual(Individual individual) {
        this.individual = individual;
    }

    // class to handle actions for this class
    private class MyAction extends WidgetAction.Adapter {

        @Override
        public WidgetAction.State mouseClicked(Widget widget, WidgetAction.WidgetMouseEvent event) {

            if (event.getButton() == java.awt.event.MouseEvent.BUTTON1) {

                // The controller is fetched by key from the shared Config registry and cast, so
                // the registered object must be a TreeViewTabController.
                TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");

                // Zero means no family dictionary is set below, which is always the case on the
                // "left" path when no popup is shown.
                int familyId = 0;
                // If more than one child then display menu to select the correct one.
                if (type.equals("left")) {
                    FamilyDao familyDao;
                    // The root is the tree's current individual, not the individual held by this
                    // widget.
                    Individual root = treeViewTabController.getCurrentId();
                    familyDao = FamilyDao.getInstance();
                    List<Individual> children = new ArrayList<>();
                    // Stays null if the query throws, so children stays empty and the click falls
                    // through to plain navigation.
                    List<Family> families = null;
                    try {
                        families = familyDao.getRecordsBySpouseId(root.getId());
                    }
                    catch (SQLException ex) {
                        logger.log(Level.SEVERE, "sql exception occurred", ex);
                        NetworkUtils.reportError(ex, true);
                    }
                    if (families != null) {
                        for (Family family : families) {
                            children.addAll(treeViewTabController.getChildrenByFamilyId(family.getId(), false));
                        }
                    }
                    // With two families holding one child each, children has size 2 and the popup
                    // opens; with a single child, navigation goes to this widget's individual.
                    if(children.size() > 1 && !event.isPopupTrigger()) {
                        Scene scene = widget.getScene();
                        // site visited by the mouse event
                        Point eventPoint = event.getPoint();
                        // site converted to a location on the scene
                        Point locationOnScene = widget.convertLocalToScene(eventPoint);
                        // location converted to a location on the view (component)
                        Point locationOnView = scene.convertSceneToView(locationOnScene);
                        NavigationPopupMenu popup = new NavigationPopupMenu(children);
                        popup.show(scene.getView(), locationOnView.x, locationOnView.y);
                        return State.CONSUMED;
                    }
                }
                else {
                    familyId = individual.getFamilyId();
                }

                // Current id and family are set before index() so that the call runs with the new
                // values.
                treeViewTabController.setCurrentId(individual.getId());// reset current id
                if (familyId != 0) {
                    treeViewTabController.setFamilyDictionary(familyId);
                }
                treeViewTabController.index();
                PeopleController peopleController = ((PeopleController)Config.controllers.get("PeopleController"));
                peopleController.setSelectedPerson(individual);
                return State.CONSUMED;
            }
            else if (event.getButton() == java.awt.event.MouseEvent.BUTTON3) {
                return State.CONSUMED;
            }
            else if (event.getButton() == java.awt.event.MouseEvent.BUTTON2) {
                return State.CONSUMED;
            }
            return State.REJECTED;
        }
    }

}
