package uk.co.milerix.tasks;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;

/**
 * Runs a task to restore the project and it's media files
 */
public class RestoreProjectTask extends Task<Void, Void> {

	private static final Logger logger = Logger.getLogger(RestoreProjectTask.class.getName());

	/**
	 * Zip file location
	 */
	private String fileName;

	/**
	 * Where the project will be saved
	 */
	private String directory;

	/**
	 * Default constructor
	 * @param app - application reference
	 * @param archive - zip file location
	 * @param path - save location
	 */
	public RestoreProjectTask(final Application app, final String archive, final String path) {

		super(app);

		// Cancelling is disabled because files are overwritten partway through the run.
		setUserCanCancel(false);

		this.fileName = archive;
		this.directory = path;
	}

	/**
	 * Unzips the backup file into new location ands copy the database file back to the correct location
	 * @return always null
	 */
	@Override
	public Void doInBackground() {

        final AppController appController = (AppController)Config.controllers.get("AppController");

		/**
		 * Set status blocker
		 */
		((StatusBlocker)getInputBlocker()).showBlockingDialog(true);

		/**
		 * Set preloader message
		 */
		setMessage("Restoring...");

		/**
		 * Tell the application that we have started getting data.
		 */
		firePropertyChange("started", false, true);

		/**
		 * Pause briefly so that user can have a look at the loading
		 * process and it will also move the progress bar to the right time
		 */
		try {
			Thread.sleep(300);
		} catch (InterruptedException ex) {
			logger.log(Level.WARNING, "thread sleep interrupted", ex);
		}

		/**
		 * Set 0% progress
		 */
		setProgress(0);

		final String separator = Config.separator;
		// Makes sure the path ends in a separator so that names can be appended directly. For
		// example, "/x/y" becomes "/x/y/".
		final String dir = directory.endsWith(separator) ? directory : directory + separator;
		String tvdbFileName = "";
		// A unique name keeps this restore apart from leftovers of earlier restores.
		String temp = Config.tempDir + Utils.getUniqueName();
		File tempProjectFile = null;

        // The archive is unzipped twice. The first copy goes to a private temp folder so the
        // project database can be edited there. The second copy goes into the target directory,
        // where the edited project file then overwrites the unedited one.
        if (FileUtil.unzipFileIntoDirectory(this.fileName, temp)) {

			/**
			 * Get project name (the first .tvdb file found)
			 */
			final File folder = new File(temp);
			final File[] listOfFiles = folder.listFiles();

            // Only the top level of the archive is searched, and the first .tvdb file in listing
            // order wins.
            for (File f : listOfFiles){
				String extension = Utils.getExtension(f);
                if (extension != null){
                    if (extension.equals("tvdb")){
						tvdbFileName = f.getName();
						tempProjectFile = f;
						break;
					}
                }
			}

            if (tvdbFileName.isEmpty()){
				JOptionPane.showMessageDialog(null, "Sorry, the backup file was corrupted.", "Try again", JOptionPane.ERROR_MESSAGE);
				return null;
			}

			String newProjectFileAddress = dir + tvdbFileName;

            if (Utils.isFileExists(newProjectFileAddress)){

                int n = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "This file already exists. Would you like to overwrite it?", "File exists", JOptionPane.YES_NO_OPTION);

                // 0 is the "yes" answer. An open copy of the target project is closed before its
                // file is replaced.
                if (n == 0){ // overwrite

					setProgress(30);

                    if (appController.isProjectOpen(newProjectFileAddress)){
                        appController.closeProject();
                        final TreeController treeController = (TreeController)Config.controllers.get("TreeController");
                        treeController.closeTree();
					}

					setProgress(50);

                } else {

					try {
						FileUtils.deleteDirectory(new File(temp));
					} catch (IOException ex) {
						logger.log(Level.WARNING, "Directory couldn't be removed completely.", ex);
					}

					return null;
				}
			}

            Connection connection = null;
            try {
				Class.forName("org.sqlite.JDBC");
			} catch (ClassNotFoundException ex) {
				logger.log(Level.SEVERE, "failed to load db driver", ex);
				NetworkUtils.reportError(ex, false);
				return null;
			}

            try {

                // Every media ADDRESS gets the restore directory put in front of it, and its sync
                // flag is cleared. For example, with dir "/home/u/proj/", "media/a.jpg" becomes
                // "/home/u/proj/media/a.jpg". This edits only the copy in the temp folder.
                final String sql = "UPDATE MEDIA SET ADDRESS = ? || ADDRESS, SYNC_REQUIRED = 0";
                connection = DriverManager.getConnection("jdbc:sqlite:"+tempProjectFile.getAbsolutePath());
                final PreparedStatement stmt = connection.prepareStatement(sql);
				stmt.setString(1, dir);
				stmt.executeUpdate();
				stmt.close();

            } catch (SQLException ex) {

				logger.log(Level.SEVERE, "SQLException", ex);
				try {
					FileUtils.deleteDirectory(new File(temp));
				} catch (IOException e) {
					logger.log(Level.WARNING, "Directory couldn't be removed completely.", e);
				}
				// Rethrowing makes the task fail, so failed() shows the error dialog and releases
				// the blocker.
				throw new RuntimeException(ex);

            } finally {
                try {
                    if (connection != null) connection.close();
                } catch (SQLException ex) {
					logger.log(Level.SEVERE, "SQLException", ex);
					return null;
				}
			}

			FileUtil.unzipFileIntoDirectory(this.fileName, this.directory);

			try {
				// This must run after the unzip into the target directory. Otherwise the unedited
				// project file from the archive would replace the edited one.
				FileUtils.copyFile(tempProjectFile, new File(newProjectFileAddress));
			} catch (IOException ex) {
				logger.log(Level.SEVERE, "failed to copy the project file to the given directory", ex);
				NetworkUtils.reportError(ex, false);
				return null;
			}

			setProgress(80);

			try {
				FileUtils.deleteDirectory(new File(temp));
			} catch (IOException ex) {
				logger.log(Level.WARNING, "Directory couldn't be removed completely.", ex);
			}

			setProgress(90);

            // The project is opened from the target directory, not from the temp copy, which has
            // already been deleted.
            appController.openProjectFile(new File(dir + tvdbFileName));

			setProgress(100);

        } else {
			JOptionPane.showMessageDialog(null, "Sorry, the backup file was corrupted.", "Try again", JOptionPane.ERROR_MESSAGE);
			return null;
		}

		return null;
	}

	/**
	 * Runs once a task has finish running successfully.
	 */
	@Override
	protected void succeeded(final Void t) {

		/**
		 * Set status message
		 */
		setMessage("Done");

		try {
			/**
			 * Stop loading for one seconds
			 */
			Thread.sleep(1000);
		} catch (InterruptedException ex) {
			logger.log(Level.WARNING, "thread sleep interrupted", ex);
		}

		/**
		 * Tell the application that we have finished getting data
		 */
		firePropertyChange("done", false, true);

		((StatusBlocker)getInputBlocker()).showBlockingDialog(false);

	}

	/**
	 * Runs once a task has finish running unsuccessfully. An error message
	 * is shown to the user.
	 * @param ex - the cause of the failure
	 */
	@Override
	protected void failed(final Throwable ex) {
		JOptionPane.showMessageDialog(null, "Failed to restore this project. Please try again later.", "Try again", JOptionPane.ERROR_MESSAGE);

		/**
		 * Pause briefly
		 */
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, "thread sleep interrupted", e);
		}

		firePropertyChange("done", false, true);

		((StatusBlocker)getInputBlocker()).showBlockingDialog(false);

	}

}
