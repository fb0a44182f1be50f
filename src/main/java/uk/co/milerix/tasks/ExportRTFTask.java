/*
 * Asks the user where to save an RTF export, then has the report controller write it.
 * doInBackground shows a blocking dialog, runs the save chooser, adds a missing extension and
 * confirms any overwrite, leaving the file field set or null. succeeded hands that file to the
 * listener's exportRTF, records success or a failure message, then fires "done" and hides the
 * dialog. Callers read isExported and getMessage afterwards.
 */
package uk.co.milerix.tasks;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Application;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.ReportController;
import uk.co.milerix.listeners.ViewListener;
import uk.co.milerix.utils.NetworkUtils;

public class ExportRTFTask extends ProjectStatusTask {

    private final static Logger LOGGER = Logger.getLogger(ExportRTFTask.class.getName());

    private ViewListener listener;
    private File file;
    private boolean exported = false;
    private String message = "";

    public ExportRTFTask(Application app, ViewListener listener) {
        super(app);
        setUserCanCancel(false);
        this.listener = listener;

    }

    @Override
    public Void doInBackground() {

        showBlockingDialog("Exporting...");
        firePropertyChange("started", false, true);

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Export As ...");
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Directories are accepted so the user can browse into them; files show only if their name
        // ends in .rtf, in any case.
        chooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                return f.getName().toLowerCase().endsWith(".rtf");
            }

            @Override
            public String getDescription() {
                return "Rich Text Format (.rtf)";
            }
        });

        // Cancelling or closing the chooser ends the task with file still null, so succeeded
        // exports nothing.
        if (chooser.showDialog(Config.app.getMainFrame(), "Save") != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        file = chooser.getSelectedFile();
        // "report" becomes "report.rtf" in the same folder, while "Report.RTF" is kept as it is.
        if (!file.getName().toLowerCase().endsWith(".rtf")) {
            file = new File(file.getParentFile(), file.getName() + ".rtf");
        }
        if (file.exists()) {
            int n = JOptionPane.showConfirmDialog(Config.app.getMainFrame(),
                            "This file already exists. Would you like to overwrite it?",
                            "File exists",
                            JOptionPane.YES_NO_OPTION);

            if (n != JOptionPane.YES_OPTION) {
                // the user declined to overwrite, so nothing is exported
                file = null;
                return null;
            }
        }
        return null;
    }

    @Override
    protected void succeeded(Void v) {
        try {
            // file is null when the user cancelled or refused to overwrite, and the listener must
            // be a ReportController for this cast.
            if (file != null) {
                ((ReportController) listener).exportRTF(file);
                exported = true;
            }
        } catch (Exception ex) {
            // "java.io.FileNotFoundException: out.rtf" becomes " out.rtf", keeping the leading
            // space; any other failure gets a generic message and is logged and passed to
            // NetworkUtils.reportError.
            if (ex.getMessage() != null && ex.getMessage().startsWith("java.io.FileNotFoundException")) {
                message = ex.getMessage().replace("java.io.FileNotFoundException:", "");
            } else {
                message = "Failed to export a rtf file.";
                LOGGER.log(Level.WARNING, "export exception", ex);
                NetworkUtils.reportError(ex, false);
            }
        }

        firePropertyChange("done", false, true);
        super.hideBlockingDialog();
    }

    public boolean isExported() {
        return exported;
    }

    /**
     * exported and message keep their values after this.
     */
    public void clear() {
        listener = null;
        file = null;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
