/*
 * A primary click on an individual's image opens the edit dialog for the individual shown by the
 * parent IndividualWidget. Middle and right clicks are consumed with no effect, and other buttons
 * are rejected.
 */
package uk.co.milerix.scenes.actions;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.ImageWidget;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.scenes.widgets.IndividualWidget;

/**
 * The Class ImageClickAction.
 */
public class ImageClickAction extends WidgetAction.Adapter {

    @Override
    public WidgetAction.State mouseClicked(Widget widget, WidgetAction.WidgetMouseEvent event) {
        if (event.getButton() == 1) {
            ImageWidget imageWidget = (ImageWidget) widget;
            // The image must sit directly inside an IndividualWidget, as this cast on the parent
            // requires; otherwise a ClassCastException is thrown.
            IndividualWidget individualwidget = (IndividualWidget) imageWidget.getParentWidget();
            Individual individual = individualwidget.getIndividual();

            PeopleController peopleController
                    = (PeopleController) Config.controllers.get("PeopleController");

            peopleController.launchEditIndividualDialog(individual.getId(), 4);
            return State.CONSUMED;
        } else if (event.getButton() == 2) {
            //Middle mouse button
            return State.CONSUMED;
        } else if (event.getButton() == 3) {
            //Right mouse button
            return State.CONSUMED;
        } else {
            return State.REJECTED;
        }
    }
}
