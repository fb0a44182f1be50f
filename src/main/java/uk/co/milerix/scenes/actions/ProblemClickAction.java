/*
 * A primary click on a widget whose parent is an IndividualWidget loads that individual's problems
 * and opens the problem finder dialog with them. The lookup and the dialog run later on the Swing
 * event thread through invokeLater, so the click returns CONSUMED at once. An SQLException is
 * logged and reported inside the Runnable and never reaches this handler.
 */
package uk.co.milerix.scenes.actions;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.ProblemController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Problem;
import uk.co.milerix.scenes.widgets.IndividualWidget;
import uk.co.milerix.utils.NetworkUtils;

/**
 * The Class ProblemClickAction.
 */
public class ProblemClickAction extends WidgetAction.Adapter {
    
    /** The logger. */
    private static final Logger logger = Logger.getLogger(ProblemClickAction.class.getName());

    @Override
    public WidgetAction.State mouseClicked(Widget widget, WidgetAction.WidgetMouseEvent event) {
        if (event.getButton() == 1) {
            IndividualWidget individualWidget = (IndividualWidget) widget.getParentWidget();
            // Declared final so the anonymous Runnable can still use it after this method has
            // returned.
            final Individual individual = individualWidget.getIndividual();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The database lookup runs on the event thread, so the interface waits
                        // until it finishes.
                        List<Problem> problems = ProblemController.getInstance()
                                .getProblemsByIndiId(individual.getId());
                        AppController appController = (AppController) Config.controllers.get("AppController");

                        appController.launchProblemFinderDialog(problems, individual.getId());

                    } catch (SQLException ex) {
                        // After the failure is logged and reported no dialog opens, and the click
                        // has already been consumed.
                        logger.log(Level.SEVERE, "sql exception occurred", ex);
                        NetworkUtils.reportError(ex, true);
                    }
                }
            });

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
