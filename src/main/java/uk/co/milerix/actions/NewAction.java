/*
 * Switches to the Trees view, then opens the modal New Tree dialog with a preset tab and file
 * path. OpenAction sets both through the two setters and then calls actionPerformed. Each value is
 * reset once applied, so it affects only the next dialog. Importing into the current project is
 * enabled only while the app controller reports an open project.
 */
package uk.co.milerix.actions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.views.dialogs.NewTreeDialog;

/**
 * Class: NewAction
 *
 */
public class NewAction extends AbstractAction {

    /**
     * Pending path for the next dialog; an empty string means no path is prefilled.
     */
    private String fileLocation = "";
    private int SelectedTab = 0;

    @Override
    public void actionPerformed(ActionEvent e) {
        ((AppController)Config.controllers.get("AppController")).triggerView("Trees");

        JFrame mainFrame = Config.app.getMainFrame();
        NewTreeDialog newTreeDialog = new NewTreeDialog(mainFrame, true);
        newTreeDialog.setTitle("New Tree");

        /* Updating dialog settings */

        if(((AppController)Config.controllers.get("AppController")).isCurrentProjectOpen()) {
             newTreeDialog.setImportToCurrentProjectEnabled(true);
        }

        newTreeDialog.setLocationRelativeTo(mainFrame);
        newTreeDialog.setDefaultNewTreeSettings();

        if(!fileLocation.isEmpty()) {
            newTreeDialog.setFileLocationText(fileLocation);
            fileLocation = "";
        }

        // Selects the requested tab, then resets it to 0 so a plain trigger later opens on the
        // first tab.
        newTreeDialog.getTabbedPane().setSelectedIndex(SelectedTab);
        SelectedTab = 0;

        newTreeDialog.pack();
        Dimension d = newTreeDialog.getSize();
        // Using the packed size as the minimum stops the dialog being shrunk below its laid-out
        // size.
        newTreeDialog.setMinimumSize(d);
        newTreeDialog.setVisible(true);

    }
    
    public void setSelectedTab(int index) {
        this.SelectedTab = index;
    }

    public void setFileLocation(String location) {
        this.fileLocation = location;
    }

}
