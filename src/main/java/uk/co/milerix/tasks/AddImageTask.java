/*
 * Copies a list of user-chosen files into the current project's Photos folder and builds one Media
 * record for each copy. For each image it also writes a JPEG thumbnail of at most 100 pixels into
 * a Thumbs subfolder. doInBackground runs the whole job behind the blocking dialog: it creates the
 * folders, then for each file picks a free name, copies the file, makes the thumbnail and records
 * the Media. finished and failed hide the dialog again. Callers read the result through getMedia
 * once the task ends and can release it with clear.
 */
package uk.co.milerix.tasks;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.imgscalr.Scalr;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.entities.Media;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.Utils;

public class AddImageTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(AddImageTask.class.getName());
    private List<File> files;
    private List<Media> medias;
    private static final int IMAGE_SIZE_LIMIT = 1024 * 1024; // 1 MB

    /**
     * The caller's list is kept by reference, not copied, so the caller sees it emptied once
     * doInBackground has handled every file.
     */
    public AddImageTask(Application app, List<File> files) {
        super(app);
        setUserCanCancel(false);
        this.files = files;
    }

    // files are copied to the project folder under a free name,
    // then each is added to the list of Media
    @Override
    protected Void doInBackground() {
        // The project name and directory come from the controller registered under "AppController"
        // in the shared Config map.
        AppController appController = (AppController) Config.controllers.get("AppController");
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
        // status update
        setMessage("Loading ...");
        // The "started" event lets listeners react before any work begins. The 300 ms pause
        // follows the blocker being shown, and an interrupt is only logged, so the task carries
        // on.
        firePropertyChange("started", false, true);
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        // create directory to store images
        String projectName = appController.getProjectName() + "Project";
        // The project directory is joined without a separator, so it must already end with one.
        // For example, "/home/u/" and project "Smith" give "/home/u/SmithProject/Photos/".
        String photoAddress = appController.getProjectDirectory() + projectName +  Config.separator + "Photos" + Config.separator;
        String thumbAddress = photoAddress + "Thumbs" + Config.separator;
        try {
            // forceMkdir creates Thumbs and its missing parents, Photos included, in one call and
            // does nothing if they already exist.
            FileUtils.forceMkdir(new File(thumbAddress));
        } catch (IOException ex) {
            logger.log(Level.WARNING, "thumb folder failed to create", ex);
            JOptionPane.showMessageDialog(null, "Sorry, the project folder could not be created.", "Try again", JOptionPane.ERROR_MESSAGE);
            // Returning null ends the task normally, so finished still hides the blocker, while
            // medias stays null and getMedia returns null.
            return null;
        }
        medias = new ArrayList<Media>();
        for (File file : files) {
            // A file with no extension gets an empty one, so its copy ends with a bare dot, for
            // example "notes" becomes "notes.".
            String extension = Utils.getExtension(file);
            if (extension == null) {
                extension = "";
            }
            // check if file name already exist, create a new name if it does.
            String fileName = file.getName();
            int index = 1;
            String newAddress = "";
            String sequence = "";
            int dotIndex = fileName.lastIndexOf('.');
            // Only the last extension is removed, so "a.b.png" gives "a.b" and ".png" gives "",
            // which later leaves the title unset.
            String tempFileName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
            File newFile = null;
            // The loop tries "cat.png", then "cat (1).png", "cat (2).png" and so on until no photo
            // exists at that path. The thumbnail path takes the same suffix, so photo and
            // thumbnail names stay paired, but only the photo path is checked.
            while (true) {
                newAddress = photoAddress + tempFileName + sequence + "." + extension; // full address
                thumbAddress = photoAddress + "Thumbs" + Config.separator + tempFileName + sequence + ".jpg"; // thumb address: any image will be compressed and copied as a jpg.
                newFile = new File(newAddress);
                if (!newFile.exists()) {
                    break;
                }
                sequence = " (" + index + ")";
                index++;
            }
            try {
                // set to true if file is an image
                boolean isImage = FileUtil.isImage(file);
                // copy image to new folder
                if(isImage && file.length() > IMAGE_SIZE_LIMIT){
                    FileUtils.copyFile(file, newFile);
                } else{
                    FileUtils.copyFile(file, newFile);
                }
                // obtain thumb
                if (isImage) {
                    // If getImage returns null, the raw file is copied as the thumbnail under its
                    // .jpg name.
                    BufferedImage image = FileUtil.getImage(file, new Dimension(200, 200));
                    if(image == null){
                        FileUtils.copyFile(file, new File(thumbAddress));
                    }else{
                        BufferedImage thumbnail = null;
                        // Images within 100x100 are kept as they are. Larger ones are scaled on
                        // their longer side to 100, keeping the aspect ratio: 400x300 fits to
                        // width and becomes 100x75, and 300x600 fits to height and becomes 50x100.
                        if(image.getHeight()<= 100 && image.getWidth() <= 100){
                           thumbnail = image;
                        }else{
                            thumbnail =  Scalr.resize(image, Scalr.Method.QUALITY,
                              (image.getHeight() > image.getWidth())? Scalr.Mode.FIT_TO_HEIGHT : Scalr.Mode.FIT_TO_WIDTH,
                                100, 100, Scalr.OP_ANTIALIAS);
                        }
                        // write image as jpg
                        ImageIO.write(thumbnail, "jpg", new File(thumbAddress));
                        // Flushing frees the pixel data of both images before the next file is
                        // read.
                        thumbnail.flush();
                        thumbnail = null;
                        image.flush();
                        image = null;
                    }
                }
            } catch (IOException ex) {
                logger.log(Level.WARNING, "file could not be copied to project folder", ex);
                JOptionPane.showMessageDialog(null, "Sorry, the file could not be copied to your project folder.", "Try again", JOptionPane.ERROR_MESSAGE);
                // Files already handled stay copied, but the remaining files are skipped and the
                // input list is left uncleared.
                return null;
            }
            Media media = new Media();
            media.setAddress(newAddress);
            media.setFormat(extension);
            // The title is set only when the name has text before its dot.
            if (!tempFileName.isEmpty()) {
                media.setTitle(tempFileName);
            }
            // The whole extension is matched case-insensitively, so "PNG" gets status 2 while
            // "jpeg" or "tiff" get status 0.
            if (!extension.matches("(?i)(jpg|png|gif|bmp)")) {
                media.setStatus((short) 0);
            } else {
                media.setStatus((short) 2);
            }
            medias.add(media);
        }
        files.clear(); // reset
        return null;
    }

    /**
     * Returns null before the task has run, after a folder failure, or after clear.
     */
    public List<Media> getMedia() {
        return medias;
    }

    /**
     * The list is emptied before it is dropped, so anyone still holding the list returned by
     * getMedia sees it empty.
     */
    public void clear() {
        medias.clear();
        medias = null;
    }

    /**
     * Runs after doInBackground ends, including its early null returns: it shows "Done", fires
     * "done", hides the blocker and then fires a "state" DONE event.
     */
    @Override
    protected void finished() {
        setMessage("Done");
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
        firePropertyChange("state", false, SwingWorker.StateValue.DONE);
    }

    /**
     * Runs only for exceptions that escape doInBackground, and hides the blocker without the
     * "Done" message or the "state" event.
     */
    @Override
    protected void failed(Throwable throwable) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }
}
