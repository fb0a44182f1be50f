/*
 * Draws a fixed family view: a root person and a spouse on the left, each joined by two routed
 * lines to father and mother boxes on the right, with a navigation widget beside every parent box.
 * The constructor builds every widget and line once, at fixed positions. After that, callers
 * change only the content, through setRoot, setParents, setSpouse and setSpouseParents, and
 * reapply colours through setCustomColour. setSpouse reads the root widget's individual, so
 * setRoot must run first. Boxes and lines sit on two layers rather than being registered as
 * GraphScene nodes.
 */
package uk.co.milerix.scenes;

import java.awt.Point;
import java.util.List;

import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.router.Router;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.scenes.routers.PedigreeRouter;
import uk.co.milerix.scenes.widgets.IndividualWidget;
import uk.co.milerix.scenes.widgets.NavigationWidget;

public class FamilyScene extends GraphScene {

    /**
     * Holds every person box and navigation widget; setCustomColour scans its children to recolour
     * the boxes.
     */
    private LayerWidget mainLayer = new LayerWidget(this);
    /**
     * Receives each ConnectionWidget made in attachEdgeWidget, so setCustomColour finds every line
     * here.
     */
    private LayerWidget connectionLayer = new LayerWidget(this);
    /**
     * Person whose family is shown; setRoot fills it, and setSpouse reads it for the spouse box's
     * related person and its placeholder.
     */
    private IndividualWidget root;
    private IndividualWidget spouse;
    private IndividualWidget rootFather;
    private IndividualWidget rootMother;
    private IndividualWidget spouseFather;
    private IndividualWidget spouseMother;
    /**
     * Each navigation widget sits beside its parent box and is visible only while that slot holds
     * a real parent; for placeholder slots it is cleared and hidden.
     */
    private NavigationWidget rootFatherNavigation;
    private NavigationWidget rootMotherNavigation;
    private NavigationWidget spouseFatherNavigation;
    private NavigationWidget spouseMotherNavigation;
    /**
     * One PedigreeRouter instance is shared by all four lines and by every FamilyScene.
     */
    private static final Router ROUTER_FAMILY = new PedigreeRouter();

    /**
     * Order matters: each connection step builds anchors from the root, spouse and parent fields,
     * so those widgets must be created before it.
     */
    public FamilyScene() {
        addChild(mainLayer);
        addChild(connectionLayer);
        createRoot();
        createRootFather();
        createRootMother();
        createRootConnection();
        createSpouse();
        createSpouseFather();
        createSpouseMother();
        createSpouseConnection();
    }

    /**
     * Changes only the root box; parent and spouse boxes keep what they showed until their own
     * setters run.
     */
    public void setRoot(Individual root) {
        this.root.setIndividual(root);
    }

    @Override
    protected Widget attachNodeWidget(Object node) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Called by GraphScene.addEdge, which returns this widget; that is why the connection methods
     * cast addEdge's result to ConnectionWidget. The line colour is read from Config only here, at
     * creation.
     */
    @Override
    protected Widget attachEdgeWidget(Object edge) {
        ConnectionWidget connectionWidget = new ConnectionWidget(this);
        connectionWidget.setLineColor(Config.settings.getConnectionLineColour());
        connectionLayer.addChild(connectionWidget);
        return connectionWidget;
    }

    /**
     * Throws since edge ends are never set through the scene; anchors are put on each
     * ConnectionWidget directly.
     */
    @Override
    protected void attachEdgeSourceAnchor(Object edge, Object oldSourceNode, Object sourceNode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void attachEdgeTargetAnchor(Object edge, Object oldTargetNode, Object targetNode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void createRoot() {
        root = new IndividualWidget(this, "b");
        // Layout is fixed: people at x 0, parents at x 470 and navigation at x 690. The root's
        // parents use rows 0 and 45, and the spouse row starts at 95 with its parents at 95 and
        // 140, so each parent pair is 45 apart.
        root.setPreferredLocation(new Point(0, 0));
        mainLayer.addChild(root);
    }

    private void createRootFather() {
        rootFather = new IndividualWidget(this, "s");
        rootFather.setPreferredLocation(new Point(470, 0));
        mainLayer.addChild(rootFather);
        rootFatherNavigation = new NavigationWidget(this, null, "right");
        rootFatherNavigation.setPreferredLocation(new Point(690, 0));
        mainLayer.addChild(rootFatherNavigation);
    }

    private void createRootMother() {
        rootMother = new IndividualWidget(this, "s");
        rootMother.setPreferredLocation(new Point(470, 45));
        mainLayer.addChild(rootMother);
        rootMotherNavigation = new NavigationWidget(this, null, "right");
        rootMotherNavigation.setPreferredLocation(new Point(690, 45));
        mainLayer.addChild(rootMotherNavigation);
    }

    private void createSpouse() {
        spouse = new IndividualWidget(this, "b");
        spouse.setPreferredLocation(new Point(0, 95));
        mainLayer.addChild(spouse);
    }

    private void createSpouseFather() {
        spouseFather = new IndividualWidget(this, "s");
        spouseFather.setPreferredLocation(new Point(470, 95));
        mainLayer.addChild(spouseFather);
        spouseFatherNavigation = new NavigationWidget(this, null, "right");
        spouseFatherNavigation.setPreferredLocation(new Point(690, 95));
        mainLayer.addChild(spouseFatherNavigation);
    }

    private void createSpouseMother() {
        spouseMother = new IndividualWidget(this, "s");
        spouseMother.setPreferredLocation(new Point(470, 140));
        mainLayer.addChild(spouseMother);
        spouseMotherNavigation = new NavigationWidget(this, null, "right");
        spouseMotherNavigation.setPreferredLocation(new Point(690, 140));
        mainLayer.addChild(spouseMotherNavigation);
    }

    private void createRootConnection() {
        ConnectionWidget edge = (ConnectionWidget) addEdge(null);
        // Each line leaves the child box on a horizontal anchor and enters the parent box on a
        // vertical one; the shared router draws the path between them.
        edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(root, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
        edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(rootFather, AnchorFactory.DirectionalAnchorKind.VERTICAL));
        edge.setRouter(ROUTER_FAMILY);

        edge = (ConnectionWidget) addEdge(null);
        edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(root, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
        edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(rootMother, AnchorFactory.DirectionalAnchorKind.VERTICAL));
        edge.setRouter(ROUTER_FAMILY);
    }

    private void createSpouseConnection() {
        ConnectionWidget edge = (ConnectionWidget) addEdge(null);
        edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(spouse, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
        edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(spouseFather, AnchorFactory.DirectionalAnchorKind.VERTICAL));
        edge.setRouter(ROUTER_FAMILY);

        edge = (ConnectionWidget) addEdge(null);
        edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(spouse, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
        edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(spouseMother, AnchorFactory.DirectionalAnchorKind.VERTICAL));
        edge.setRouter(ROUTER_FAMILY);
    }

    /**
     * Fills the root's parent boxes from parents, which must not be null. The root argument is the
     * person a "+ Add" placeholder adds a parent to, separate from the root widget field.
     */
    public void setParents(List<Individual> parents, Individual root) {
        // Empty list: both slots become placeholders, and both navigation widgets are cleared and
        // hidden.
        if (parents.isEmpty()) {
            rootFather.setAddIndividual(root, "+ Add Father");
            rootMother.setAddIndividual(root, "+ Add Mother");
            rootFatherNavigation.setIndividual(null);
            rootMotherNavigation.setIndividual(null);
            rootFatherNavigation.setVisible(false);
            rootMotherNavigation.setVisible(false);
        } else {
            // A single parent goes to the father slot when its type is "f" and to the mother slot
            // for any other type; the other slot becomes a placeholder.
            if (parents.size() == 1) {
                if ("f".equals(parents.get(0).getType())) {
                    rootFather.setIndividual(parents.get(0));
                    rootMother.setAddIndividual(root, "+ Add Mother");
                    rootFatherNavigation.setIndividual(parents.get(0));
                    rootMotherNavigation.setIndividual(null);
                    rootFatherNavigation.setVisible(true);
                    rootMotherNavigation.setVisible(false);
                } else {
                    rootMother.setIndividual(parents.get(0));
                    rootFather.setAddIndividual(root, "+ Add Father");
                    rootFatherNavigation.setIndividual(null);
                    rootMotherNavigation.setIndividual(parents.get(0));
                    rootFatherNavigation.setVisible(false);
                    rootMotherNavigation.setVisible(true);
                }
            } else {
                // Two or more: each entry overwrites its slot in list order, so with two "f"
                // entries the last one wins. A slot no entry matches keeps what it showed before,
                // even a placeholder.
                for (Individual individual : parents) {
                    if ("f".equals(individual.getType())) {
                        rootFather.setIndividual(individual);
                        rootFatherNavigation.setIndividual(individual);
                        rootFatherNavigation.setVisible(true);
                    } else {
                        rootMother.setIndividual(individual);
                        rootMotherNavigation.setIndividual(individual);
                        rootMotherNavigation.setVisible(true);
                    }
                }
            }
        }
    }

    public void setSpouse(List<Individual> spouses, Individual selectedSpouse) {
        // && binds before ||, so people are shown when a selected spouse with a non-zero id
        // exists, or whenever there are at least two spouses even with none selected. For example,
        // one spouse with id 0 gives the placeholder.
        if (selectedSpouse != null && selectedSpouse.getId() != 0 || spouses.size() >= 2) {
            // Reads the root widget's individual, so setRoot must already have run.
            spouse.setRelatedIndividual(root.getIndividual());
            spouse.setIndividual(selectedSpouse, spouses);
        } else {
            spouse.setAddIndividual(root.getIndividual(), "+ Add Spouse");
        }
    }

    public void setSpouseParents(List<Individual> spouseParents, Individual selectedSpouse) {
        // Spouse parents are filled only for a selected spouse with a non-zero id; the branches
        // then mirror setParents, with placeholders adding to the selected spouse.
        if (selectedSpouse != null && selectedSpouse.getId() != 0) {
            if (spouseParents.isEmpty()) {
                spouseFather.setAddIndividual(selectedSpouse, "+ Add Father");
                spouseMother.setAddIndividual(selectedSpouse, "+ Add Mother");
                spouseFatherNavigation.setIndividual(null);
                spouseMotherNavigation.setIndividual(null);
                spouseFatherNavigation.setVisible(false);
                spouseMotherNavigation.setVisible(false);
            } else {
                if (spouseParents.size() == 1) {
                    if ("f".equals(spouseParents.get(0).getType())) {
                        spouseFather.setIndividual(spouseParents.get(0));
                        spouseMother.setAddIndividual(selectedSpouse, "+ Add Mother");
                        spouseFatherNavigation.setIndividual(spouseParents.get(0));
                        spouseMotherNavigation.setIndividual(null);
                        spouseFatherNavigation.setVisible(true);
                        spouseMotherNavigation.setVisible(false);
                    } else {
                        spouseMother.setIndividual(spouseParents.get(0));
                        spouseFather.setAddIndividual(selectedSpouse, "+ Add Father");
                        spouseFatherNavigation.setIndividual(null);
                        spouseMotherNavigation.setIndividual(spouseParents.get(0));
                        spouseFatherNavigation.setVisible(false);
                        spouseMotherNavigation.setVisible(true);
                    }
                } else {
                    // As in setParents, later entries overwrite earlier ones of the same slot, and
                    // an unmatched slot keeps its previous content.
                    for (Individual individual : spouseParents) {
                        if ("f".equals(individual.getType())) {
                            spouseFather.setIndividual(individual);
                            spouseFatherNavigation.setIndividual(individual);
                            spouseFatherNavigation.setVisible(true);
                        } else {
                            spouseMother.setIndividual(individual);
                            spouseMotherNavigation.setIndividual(individual);
                            spouseMotherNavigation.setVisible(true);
                        }
                    }
                }
            }
        } else {
            // No usable spouse: both boxes get a null individual, and their navigation widgets are
            // cleared and hidden, rather than showing add placeholders.
            spouseFather.setIndividual(null);
            spouseMother.setIndividual(null);
            spouseFatherNavigation.setIndividual(null);
            spouseMotherNavigation.setIndividual(null);
            spouseFatherNavigation.setVisible(false);
            spouseMotherNavigation.setVisible(false);
        }
    }

    /**
     * Reapplies Config colours to every box and line, which is needed after settings change
     * because lines take their colour only when attachEdgeWidget creates them.
     */
    public void setCustomColour() {
        // The instanceof test skips the navigation widgets that share mainLayer.
        for (Widget w : mainLayer.getChildren()) {
            if (w instanceof IndividualWidget) {
                ((IndividualWidget) w).setWidgetColour(Config.settings.getIndividualBoxBackgroundColour(), Config.settings.getIndividualBoxBorderColour());
            }
        }
        for (Widget w : connectionLayer.getChildren()) {
            if (w instanceof ConnectionWidget) {
                ((ConnectionWidget) w).setLineColor(Config.settings.getConnectionLineColour());
            }
        }
    }
}
