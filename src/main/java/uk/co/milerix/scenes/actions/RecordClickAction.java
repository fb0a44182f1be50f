/*
 * A primary click on a RecordWidget inside an IndividualWidget switches the application to the
 * research view for that individual. The shared research controller is given its default site and
 * the search individual before the view is triggered, so both are set when the view opens.
 */
package uk.co.milerix.scenes.actions;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.ResearchController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.scenes.widgets.IndividualWidget;
import uk.co.milerix.scenes.widgets.RecordWidget;

/**
 * The Class RecordClickAction.
 */
public class RecordClickAction extends WidgetAction.Adapter {

    @Override
    public WidgetAction.State mouseClicked(Widget widget, WidgetAction.WidgetMouseEvent event) {
        if (event.getButton() == 1) {
            RecordWidget w = (RecordWidget) widget;
            IndividualWidget individualWidget = (IndividualWidget) w.getParentWidget();
            Individual individual = individualWidget.getIndividual();
            
            // The default site and the individual are set on the controller's shared instance
            // rather than passed to the view, so both calls must come before triggerView.
            ResearchController.getInstance().setDefaultSite();
            ResearchController.getInstance().setSearchIndividual(individual);

            AppController appController = (AppController) Config.controllers.get("AppController");

            appController.triggerView("Research");
            return State.CONSUMED;
        } else if (event.getButton() == 2) {
            //Middle mouse button
            return State.CONSUMED;
        } else if (event.getButton() == 3) {
            //Right mouse button
            return State.CONSUMED;
        } else {
            // Only buttons outside 1 to 3 are rejected; middle and right clicks are consumed above
            // without any effect.
            return State.REJECTED;
        }
    }
}
