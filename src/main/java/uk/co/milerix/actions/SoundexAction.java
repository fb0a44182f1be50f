/*
 * Opens a new modal Soundex Calculator dialog centred on the main frame and shown through the
 * application's show method; the current view stays as it is.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.views.dialogs.SoundexCalculatorDialog;

/**
 * SoundexAction
 *
 */

public class SoundexAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {

        JFrame mainFrame = Config.app.getMainFrame();
        // Built afresh on each trigger, so no earlier input remains.
        SoundexCalculatorDialog dlg = new SoundexCalculatorDialog(mainFrame, true);
        dlg.setTitle("Soundex Calculator");

        /* Updating dialog settings */

        dlg.setLocationRelativeTo(mainFrame);
        Main.getApplication().show(dlg);    

    }

}
