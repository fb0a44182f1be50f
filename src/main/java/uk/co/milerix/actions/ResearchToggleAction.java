/*
 * Switches the main window's card panel to the Research view. It pushes the current view name onto
 * the back history and disables individual actions. It then marks the Research toggles in the
 * toolbar and menu bar. Finally it shows the ResearchController singleton's panel and calls index
 * on it.
 */
package uk.co.milerix.actions;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.ResearchController;

/**
 * Class: ResearchToggleAction
 *
 */

public class ResearchToggleAction extends AbstractAction {

    /**
     * Set after the first trigger so the research panel joins the card container once and later
     * triggers only show the card.
     */
    private boolean isViewAdded = false;

    @Override
    public void actionPerformed(ActionEvent e) {

       AppController appController = (AppController)Config.controllers.get("AppController");

       // Pushed before setView so the history keeps the view being left.
       appController.getBackHistory().push(appController.getView());
       appController.updateHistory();
       
       appController.setIndividualActionsEnabled(false);
       appController.setView("Research");
       appController.getAppFrameView().setToolBarToggleButtonSelected("Research");
       appController.getAppFrameView().setMenuBarToggleButtonSelected("Research");
       JPanel subMainPanel = appController.getAppFrameView().getSubMainPanel();
       JPanel panel = ResearchController.getInstance().getView();


        if(!isViewAdded) {
            subMainPanel.add(panel, "research");
            isViewAdded = true;
        }
        CardLayout cl = (CardLayout)(subMainPanel.getLayout());
        cl.show(subMainPanel, "research");

        appController.setActiveView(panel);
        // Index runs on every switch, after the panel is made active.
        ResearchController.getInstance().index();

    }
}
