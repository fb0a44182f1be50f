/*
 * Switches the main card panel to the trees panel held by the TreeController. It pushes the
 * current view onto the back history and disables individual actions. It marks the Trees toggles
 * in the toolbar and menu bar. It then shows the panel under the "trees" card and calls index on
 * the controller.
 */
package uk.co.milerix.actions;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.views.TreesPanel;

/**
 * Class: TreesToggleAction
 *
 */

public class TreesToggleAction extends AbstractAction {

    /**
     * Set after the first trigger so the trees panel is added to the card container once and later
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
       appController.setView("Trees");
            appController.getAppFrameView().setToolBarToggleButtonSelected("Trees");
            appController.getAppFrameView().setMenuBarToggleButtonSelected("Trees");
       JPanel subMainPanel = appController.getAppFrameView().getSubMainPanel();

            TreeController controller = (TreeController)Config.controllers.get("TreeController");
       JPanel panel = (TreesPanel)controller.getView("TreesPanel");

        if(!isViewAdded) {
            subMainPanel.add(panel, "trees");
            isViewAdded = true;
        }

           CardLayout cl = (CardLayout)(subMainPanel.getLayout());
        cl.show(subMainPanel, "trees");

        appController.setActiveView(panel);
        // Index runs on each switch, after the active view is set.
        controller.index();
    }
}
