/*
 * Handles clicks on a widget that offers an add option. A primary click reads the widget's add
 * label and, for the father, mother or spouse labels, asks the shared people controller to open
 * the matching creation dialog for the related individual.
 */
package uk.co.milerix.scenes.actions;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.scenes.widgets.IndividualWidget;

/**
 * The Class AddClickAction.
 */
public class AddClickAction extends WidgetAction.Adapter {

    @Override
    public WidgetAction.State mouseClicked(Widget widget, WidgetAction.WidgetMouseEvent event) {
        // Button 1 is the primary button. A label other than the three matched below opens
        // nothing, but the click is still consumed.
        if( event.getButton() == 1 ) {
            widget.getScene();
            // The cast requires this action to sit on an IndividualWidget; any other widget type
            // throws ClassCastException here.
            final IndividualWidget individualwidget = (IndividualWidget)widget;
            String addString = individualwidget.getAddString();
            Individual individual = individualwidget.getRelatedIndividual();

            PeopleController peopleController
                    = (PeopleController) Config.controllers.get("PeopleController");

            // Labels must match exactly, including the leading plus and space, because equals
            // compares the whole string.
            if( "+ Add Father".equals(addString)) {
                //Open father creation dialog
                peopleController.launchDialog("Add Father",
                                              individual.getId());
            } else if ("+ Add Mother".equals(addString)) {
                //Open mother creation dialog
                peopleController.launchDialog("Add Mother",
                                              individual.getId());
            } else if ("+ Add Spouse".equals(addString)) {
                //Open spouse creation dialog
                peopleController.launchDialog("Add Spouse",
                                              individual.getId());
            }

            return State.CONSUMED;
        } else if (event.getButton() == 2) {
            //Middle mouse button
            return State.CONSUMED;
        } else if (event.getButton() == 3) {
            //Right mouse button
            return State.CONSUMED;
        } else {
            // Buttons other than 1 to 3 are rejected, so other actions on the widget can still see
            // the event.
            return State.REJECTED;
        }
    }
}
