/*
 * Runs the registered TreeViews action first so the tree views panel is active, then opens a modal
 * Search Individual dialog centred on the main frame.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.views.dialogs.SearchDialog;

/**
 * Class: SearchIndividualAction
 *
 */

public class SearchIndividualAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {

        ((AppController)Config.controllers.get("AppController")).getAction("TreeViews").actionPerformed(e);
        // The same event goes to the TreeViews action, so its view switch and back-history push
        // happen before the dialog appears.
        JFrame mainFrame = Config.app.getMainFrame();
        SearchDialog dlg = new SearchDialog(mainFrame, true);
        dlg.setTitle("Search Individual");
        dlg.setLocationRelativeTo(mainFrame);
        Main.getApplication().show(dlg);

    }

}
