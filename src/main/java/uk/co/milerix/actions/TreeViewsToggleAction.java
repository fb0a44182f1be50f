/*
 * Switches the main card panel to the tree views panel held by the TreeViewController. It pushes
 * the current view onto the back history and marks the TreeViews toggles in the toolbar and menu
 * bar. It then shows the panel and calls index on the controller. Unlike the Trees, Reports and
 * Research toggles, it enables individual actions.
 */
package uk.co.milerix.actions;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.TreeViewController;
import uk.co.milerix.views.TreeViewsPanel;

/**
 * Class: TreeViewsToggleAction
 *
 */

public class TreeViewsToggleAction extends AbstractAction {

    /**
     * Set after the first trigger so the panel goes into the card container once; later triggers
     * only show the "treeviews" card.
     */
    private boolean isViewAdded = false;

    @Override
    public void actionPerformed(ActionEvent e) {

       AppController appController = (AppController)Config.controllers.get("AppController");

       appController.getBackHistory().push(appController.getView());
       appController.updateHistory();
       
       appController.setIndividualActionsEnabled(true);
       appController.setView("TreeViews");
       appController.getAppFrameView().setToolBarToggleButtonSelected("TreeViews");
       appController.getAppFrameView().setMenuBarToggleButtonSelected("TreeViews");
       JPanel subMainPanel = appController.getAppFrameView().getSubMainPanel();


        TreeViewController controller = (TreeViewController)Config.controllers.get("TreeViewController");
        // The panel comes from a controller fetched through Config.controllers, not from a
        // singleton as in the Reports and Research toggles.
        JPanel panel = (TreeViewsPanel)controller.getView("TreeViewsPanel");

        if(!isViewAdded) {
            subMainPanel.add(panel, "treeviews");
            isViewAdded = true;
        }

        CardLayout cl = (CardLayout)(subMainPanel.getLayout());
        cl.show(subMainPanel, "treeviews");

        appController.setActiveView(panel);
        // Index runs on every switch, after the panel becomes the active view.
        controller.index();

    }
}
