/*
 * Switches the main window's card panel to the Reports view. It pushes the current view name onto
 * the back history and disables individual actions. It then marks the Reports toggles in the
 * toolbar and menu bar. Finally it shows the ReportController singleton's panel and calls index on
 * it.
 */
package uk.co.milerix.actions;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.ReportController;

/**
 * Class: ReportsToggleAction
 *
 */

public class ReportsToggleAction extends AbstractAction {

    /**
     * Set after the first trigger so the report panel joins the card container once and later
     * triggers only show it.
     */
    private boolean isViewAdded = false;

    @Override
    public void actionPerformed(ActionEvent e) {

       AppController appController = (AppController)Config.controllers.get("AppController");

       // Pushed before setView so the history records the view being left.
       appController.getBackHistory().push(appController.getView());
       appController.updateHistory();
       appController.setIndividualActionsEnabled(false); 
       appController.setView("Reports");
       appController.getAppFrameView().setToolBarToggleButtonSelected("Reports");
       appController.getAppFrameView().setMenuBarToggleButtonSelected("Reports");
       JPanel subMainPanel = appController.getAppFrameView().getSubMainPanel();
       JPanel panel = ReportController.getInstance().getView();


        if(!isViewAdded) {
            subMainPanel.add(panel, "reports");
            isViewAdded = true;
        }
        CardLayout cl = (CardLayout)(subMainPanel.getLayout());
        cl.show(subMainPanel, "reports");

        appController.setActiveView(panel);

        // Index runs after the panel is shown, on every switch to this view.
        ReportController.getInstance().index();

    }
}
