/*
 * Draws a 180 by 20 box holding one label for an individual, with the label prefixed "Spouse: "
 * when the individual's type is "s" and "- " otherwise. Hover changes are handled in
 * notifyStateChanged. Entering hover turns the background light grey and, when the label is wider
 * than the box, widens the box and brings it to the front. Leaving hover restores the colours and
 * the original bounds saved in rect. A left click on an individual with an id of 1 or more makes
 * the tree view controller show that id and the people controller select that individual. The
 * scene passed in must be a TreeViewScene, since the constructor casts it.
 */
package uk.co.milerix.scenes.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.scenes.TreeViewScene;

public class FamilyWidget extends Widget {
    
     private LabelWidget name;

    private Individual individual;
    /**
     * Zero radii are passed to createRoundedBorder in both the normal and hovered borders.
     */
    private int roundedCornerW = 0;
    private int roundedCornerH = 0;
    /**
     * Both colours are read from the settings once, when the widget is built, so a later settings
     * change does not reach an existing widget.
     */
    private Color backgroundColour = Config.settings.getIndividualBoxBackgroundColour();
    private Color borderColour = Config.settings.getIndividualBoxBorderColour();

    /**
     * Besides sizing the box, boxWidth is the threshold a label must exceed before hover widens
     * the box.
     */
    private int boxWidth = 180;
    private int boxHeight = 20;

    /**
     * The normal 180 by 20 bounds, kept so that leaving hover can put them back after a widening.
     */
    private Rectangle rect;
    
    public FamilyWidget(Scene scene, Individual individual) {
        super(scene);
        this.individual = individual;
        
        // An absolute layout places the label at its preferred location inside the box.
        setLayout(LayoutFactory.createAbsoluteLayout());
        setOpaque(false);
        setCheckClipping(true);
        setBorder(BorderFactory.createRoundedBorder(roundedCornerW, roundedCornerH,
                3, 3, backgroundColour, borderColour));
                
        name = new LabelWidget(scene);
        name.setFont(scene.getDefaultFont().deriveFont(Font.PLAIN));
        name.setUseGlyphVector(true);
        
        // Calling equals on the literal keeps a null type from throwing, and a null type falls
        // through to the "- " branch.
        if ("s".equals(individual.getType()))  { // spouse
            name.setPreferredLocation(new Point(5, 13));            
            name.setLabel("Spouse: " + individual.getNewName());
        } else {
            name.setPreferredLocation(new Point(10, 13));            
            name.setLabel("- " + individual.getNewName());
        }
                
        addChild(name);
        
        getActions().addAction(new MyAction());
        // This cast throws ClassCastException unless the scene is a TreeViewScene.
        getActions().addAction(((TreeViewScene)scene).createHoverAction());
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        
        rect = new Rectangle();
        rect.setSize(new Dimension(boxWidth, boxHeight));
        rect.x = 0; rect.y = 0;
        setPreferredBounds(rect);
    }
    
    @Override
    protected void notifyStateChanged(ObjectState previousState, ObjectState state) {
        // State changes that leave hover as it was, such as selection, return here, so they never
        // reset the border or the bounds.
        if (previousState.isHovered() == state.isHovered()) {
            return;
        }
        
        if (state.isHovered()) {
            Rectangle rect = name.getPreferredBounds();
            
            // For example, a label 250 wide gives a box 270 by 20, while a label 150 wide leaves
            // the box at 180.
            if (rect.getWidth() > boxWidth) {
                // Bringing the widget to the front lets the widened box be drawn over the
                // neighbouring widgets it now overlaps.
                bringToFront();
                
                // Widen the box to fit the whole label plus padding.
                Rectangle rectangle = new Rectangle();
                rectangle.setSize(new Dimension((int)(rect.getWidth()+20), boxHeight));
                rectangle.x = 0; rectangle.y = 0;
                setPreferredBounds(rectangle);
                
            }
            setBorder(BorderFactory.createRoundedBorder(roundedCornerW, roundedCornerH,
                                                        3, 3, Color.LIGHT_GRAY, borderColour));
        } else {
            setBorder(BorderFactory.createRoundedBorder(roundedCornerW, roundedCornerH,
                    3, 3, backgroundColour, borderColour));
            // This puts back the saved 180 by 20 rectangle, which undoes any widening done on
            // hover.
            setPreferredBounds(this.rect);
        }
      }

    public LabelWidget getNameLabelWidget() {
        return name;
    }

    public Individual getIndividual() {
        return individual;
    }

    
    private class MyAction extends WidgetAction.Adapter {

        @Override
        public State mouseClicked(Widget widget, WidgetMouseEvent event) {

            if (event.getButton() == MouseEvent.BUTTON1) {

                // An id below 1 marks an empty entry, and the click is still consumed so that
                // nothing underneath reacts to it.
                if (individual.getId() < 1) return State.CONSUMED; // Empty widget
                
                // Both controllers are looked up by string key, and each cast requires the
                // registered object to be of that class.
                TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
                treeViewTabController.setCurrentId(individual.getId());
                treeViewTabController.index();

                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
                peopleController.setSelectedPerson(individual);
                return State.CONSUMED; // consume so widgets deeper in the stack wont receive the click
            }
            
            // Right and middle clicks are consumed with no effect, while any other button is
            // rejected so that other actions can take it.
            if (event.getButton() == MouseEvent.BUTTON3) {
                
                
                return State.CONSUMED; 
            }
            
            if (event.getButton() == MouseEvent.BUTTON2) {
                return State.CONSUMED;
            }
            
            return State.REJECTED;
        }
    }
    
}
