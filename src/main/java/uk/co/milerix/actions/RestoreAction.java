/*
 * Switches to the Trees view, then opens the modal Restore dialog centred on the main frame,
 * starting in the default project folder from Config.settings.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.views.dialogs.RestoreDialog;

/**
 * RestoreAction
 *
 */

public class RestoreAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        ((AppController)Config.controllers.get("AppController")).triggerView("Trees");

        JFrame mainFrame = Config.app.getMainFrame();
        // A new dialog on each trigger, so its directory is read from settings every time.
        RestoreDialog dlg = new RestoreDialog(mainFrame, true);
        dlg.setTitle("Restore");

        /* Updating dialog settings */

        dlg.setLocationRelativeTo(mainFrame);
        dlg.setDefaultDirectory(Config.settings.getDefaultProjectFolder());
        // Shown through the application's show method, like the other dialog actions in this
        // package.
        Main.getApplication().show(dlg);

    }

}
