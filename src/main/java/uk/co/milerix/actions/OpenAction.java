/*
 * Lets the user pick a .ged or .tvdb file after switching to the Trees view, then routes it by
 * extension. A .tvdb file is opened as a project by the app controller. A .ged file goes to the
 * New action with tab 1 and the path preset, so the New Tree dialog opens prefilled. A cancelled
 * dialog, a null file or extension, or any other extension does nothing.
 */
package uk.co.milerix.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.utils.GenericFileFilter;
import uk.co.milerix.utils.Utils;

/**
 * Class: OpenAction
 *
 */

public class OpenAction extends AbstractAction {

    /**
     * Built lazily on first use and then reused.
     */
    private JFileChooser fileChooser;

    @Override
    public void actionPerformed(ActionEvent e) {

        ((AppController)Config.controllers.get("AppController")).triggerView("Trees");

        File file;
        JFrame mainFrame = Config.app.getMainFrame();
        initOpenFileChooser();

        int returnValue = fileChooser.showDialog(mainFrame, "Open");

        if (returnValue == JFileChooser.APPROVE_OPTION) {

            file = fileChooser.getSelectedFile();

            if (file == null) {
                return;
            }

            String extension = Utils.getExtension(file);
            String path = file.getAbsolutePath();

            if (extension == null) {
                return;
            }
            else {

                if (extension.equals("tvdb")) {
                    ((AppController)Config.controllers.get("AppController")).openProjectFile(file);
                }
                else if (extension.equals("ged")) {

                    // Reuses the registered New action so its one-shot tab and path apply to this
                    // one call; the same event is passed on.
                    NewAction action = (NewAction)((AppController)Config.controllers.get("AppController")).getAction("New");

                    action.setSelectedTab(1);
                    action.setFileLocation(path);
                    action.actionPerformed(e);

                }
            }
        }
        // Clears the selection so the next opening has no file preselected; the early returns
        // above skip this step.
        fileChooser.setSelectedFile(null);
    }

    private void initOpenFileChooser() {
        if (fileChooser == null) {
            String fileChooserTitle = "Select A TreeView File";
            fileChooser = new JFileChooser();
            String []extensions = {"ged", "tvdb"};
            String description = "Genealogy File(*.ged, *.tvdb)";

            fileChooser.setDialogTitle(fileChooserTitle);
            // Only the combined .ged/.tvdb filter is offered, with no all-files choice.
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.addChoosableFileFilter(new GenericFileFilter(extensions, description));
        }
    }
}
