/*
 * Opens a new modal Relationship Calculator dialog centred on the main frame, shown through the
 * application's show method instead of setVisible.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.views.dialogs.RelationshipCalculatorDialog;

/**
 * RelationshipAction
 *
 */

public class RelationshipAction extends AbstractAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        JFrame mainFrame = Config.app.getMainFrame();
        // A fresh dialog is built on each trigger, so nothing carries over between uses.
        RelationshipCalculatorDialog dlg = new RelationshipCalculatorDialog(mainFrame, true);
        dlg.setTitle("Relationship Calculator");
                
        /* Updating dialog settings */
        
        dlg.setLocationRelativeTo(mainFrame);
        Main.getApplication().show(dlg);       
        
    }

}
