/*
 * Shows the platform file dialog through JavaFX's FileChooser and blocks the calling thread until
 * it closes. Each public method goes through choose. That method starts the JavaFX toolkit once,
 * builds and shows the chooser on the JavaFX thread, and hands the chosen files back through a
 * one-element list guarded by a latch. A cancelled dialog, a dialog that threw or an interrupted
 * wait all give null.
 */
package uk.co.milerix.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.stage.FileChooser;

/*
 * The system's own file dialog through JavaFX's FileChooser. Each method waits
 * until the dialog is closed.
 */
public class JavaFXFileDialog
{

    private static final Logger logger = Logger.getLogger(JavaFXFileDialog.class.getName());

    private static final String[] IMAGE_EXTENSIONS = {"*.jpg", "*.jpeg", "*.png", "*.gif", "*.bmp",
        "*.JPG", "*.JPEG", "*.PNG", "*.GIF", "*.BMP"};

    /**
     * Guarded by the class lock in choose so the toolkit is started only once.
     */
    private static boolean initialised = false;

    /** Asks for one image; null if cancelled. */
    public static File getMedia()
    {
        List<File> files = choose("Select an image", null, true, false);
        return files == null || files.isEmpty() ? null : files.get(0);
    }

    /** Asks for one media file, starting in the folder of location; null if cancelled. */
    public static File getMedia(String location)
    {
        List<File> files = choose("Select a file", location, false, false);
        return files == null || files.isEmpty() ? null : files.get(0);
    }

    /** Asks for several media files; null if cancelled. */
    public static List<File> getMultipleMedia()
    {
        return choose("Select files", null, false, true);
    }

    /**
     * Must not be called on the JavaFX application thread: the runnable could not run while that
     * thread waits on the latch.
     */
    private static List<File> choose(final String title, final String location, final boolean imagesOnly, final boolean multiple)
    {
        synchronized (JavaFXFileDialog.class)
        {
            if (!initialised)
            {
                new JFXPanel(); // starts the JavaFX toolkit if nothing has yet
                // Without this, closing the last JavaFX window would end the toolkit and later
                // dialogs would never open.
                Platform.setImplicitExit(false);
                initialised = true;
            }
        }

        // Stays empty if the chooser threw; otherwise it holds one entry, which is null when the
        // user cancelled.
        final List<List<File>> answer = new ArrayList<List<File>>();
        final CountDownLatch closed = new CountDownLatch(1);
        Platform.runLater(() ->
        {
            try
            {
                FileChooser chooser = new FileChooser();
                chooser.setTitle(title);
                FileChooser.ExtensionFilter images = new FileChooser.ExtensionFilter("Images", IMAGE_EXTENSIONS);
                if (imagesOnly)
                {
                    chooser.getExtensionFilters().add(images);
                }
                else
                {
                    chooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("All Files", "*"), images);
                }
                // A path to a file opens its parent folder; a location whose folder does not exist
                // is ignored and the chooser keeps its default.
                if (location != null && !location.trim().isEmpty())
                {
                    File start = new File(location.trim());
                    File folder = start.isDirectory() ? start : start.getParentFile();
                    if (folder != null && folder.isDirectory())
                    {
                        chooser.setInitialDirectory(folder);
                    }
                }
                if (multiple)
                {
                    answer.add(chooser.showOpenMultipleDialog(null));
                }
                else
                {
                    File file = chooser.showOpenDialog(null);
                    answer.add(file == null ? null : Collections.singletonList(file));
                }
            }
            catch (RuntimeException ex)
            {
                logger.log(Level.SEVERE, "file dialog failed", ex);
            }
            finally
            {
                // Counting down in finally releases the waiting caller even when the chooser
                // fails.
                closed.countDown();
            }
        });

        try
        {
            closed.await();
        }
        catch (InterruptedException ex)
        {
            logger.log(Level.WARNING, "waiting for the file dialog was interrupted", ex);
            // Restores the interrupt flag for the caller and reports the call as cancelled.
            Thread.currentThread().interrupt();
            return null;
        }
        return answer.isEmpty() ? null : answer.get(0);
    }
}
