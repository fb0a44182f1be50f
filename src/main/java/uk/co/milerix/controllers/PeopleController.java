/*
 * Coordinates the people view of a family-tree program: it keeps the people model and panel in
 * step, opens modal dialogs for individuals, facts, media, notes, citations, sources, repositories
 * and addresses, and writes their edits through the DAO singletons. Almost every write follows one
 * pattern on the shared Config.db connection: turn auto-commit off, run the DAO calls, commit,
 * roll back on SQLException, and restore auto-commit in finally. Helper methods that throw
 * SQLException, such as deleteFact(Fact) or deleteIndividual(Individual), do no transaction work
 * themselves and rely on the caller's open transaction. After a commit, changes go out to table
 * panels, to the TreeViewTabController and AppController found in Config.controllers, and to
 * ProblemController so problem flags are recomputed.
 */
package uk.co.milerix.controllers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.imgscalr.Scalr;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.AddressDao;
import uk.co.milerix.database.daos.ChildDao;
import uk.co.milerix.database.daos.CitationDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FactTypeDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.MediaDao;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.database.daos.RepositoryDao;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.database.daos.TreeDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.DefaultFamily;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.IndividualName;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.models.PeopleModel;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.tasks.AddImageTask;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.PeoplePanel;
import uk.co.milerix.views.dialogs.AddAddressDialog;
import uk.co.milerix.views.dialogs.AddChildDialog;
import uk.co.milerix.views.dialogs.AddCitationDialog;
import uk.co.milerix.views.dialogs.AddExistingMediaDialog;
import uk.co.milerix.views.dialogs.AddFactDialog;
import uk.co.milerix.views.dialogs.AddIndividualDialog;
import uk.co.milerix.views.dialogs.AddMediaDialog;
import uk.co.milerix.views.dialogs.AddNoteDialog;
import uk.co.milerix.views.dialogs.AddParentDialog;
import uk.co.milerix.views.dialogs.AddRepositoryDialog;
import uk.co.milerix.views.dialogs.AddSpouseDialog;
import uk.co.milerix.views.dialogs.UnlinkDialog;
import uk.co.milerix.views.dialogs.ViewAddressDialog;
import uk.co.milerix.views.dialogs.ViewCitationDialog;
import uk.co.milerix.views.dialogs.ViewFactDialog;
import uk.co.milerix.views.dialogs.ViewIndividualDialog;
import uk.co.milerix.views.dialogs.ViewMediaDialog;
import uk.co.milerix.views.dialogs.ViewNoteDialog;
import uk.co.milerix.views.dialogs.ViewRepositoryDialog;
import uk.co.milerix.views.dialogs.ViewSourceDialog;
import uk.co.milerix.views.tables.AddressTablePanel;
import uk.co.milerix.views.tables.ChildrenTablePanel;
import uk.co.milerix.views.tables.CitationsTablePanel;
import uk.co.milerix.views.tables.EventsTablePanel;
import uk.co.milerix.views.tables.MediaTablePanel;
import uk.co.milerix.views.tables.NotesTablePanel;
import uk.co.milerix.views.tables.RepositoriesTablePanel;
import uk.co.milerix.views.tables.SourcesTablePanel;

/**
 * Controller for the people tab. The constructor registers one PeopleModel and one PeoplePanel
 * with the base controller. A pending first and second selection is held back until the model has
 * an individual list to select from.
 */
public class PeopleController extends AbstractController {

    private static final Logger LOGGER = Logger.getLogger(PeopleController.class.getName());
    private PeopleModel model = new PeopleModel();
    private PeoplePanel view;
    public final static String individualListProperty = "IndividualList";
    public final static String selectedPersonProperty = "SelectedPerson";
    public final static String secondSelectedPersonProperty = "SecondSelectedPerson";
    public final static String viewProperty = "View";
    /**
     * Selections held back while the model has no individual list, or when null is passed in. init
     * applies them once both are set and then clears them.
     */
    private Individual firstPerson;
    private Individual secondPerson;

    /**
     * The model is registered before the panel is created. The panel receives this controller as
     * its owner and is then registered as the view.
     */
    public PeopleController() {
        addModel(model);
        view = new PeoplePanel(this);
        addView(view);
    }

    /**
     * Entry point for showing the tab. It only schedules init, so the work happens later on the
     * event thread.
     */
    public void index() {
        init();
    }

    /**
     * Resets the model through its own init. The pending selections in firstPerson and
     * secondPerson are left as they are.
     */
    public void clear() {
        model.init();
    }

    /**
     * All work is deferred to the Swing event thread with invokeLater. The panel is therefore
     * touched only on that thread, after any events already queued.
     */
    public void init() {
    	SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// The individual list is loaded from AppController only when the model has none.
				// Later calls keep the model's current list and do not read AppController's list
				// again.
				if (model.getIndividualList() == null) {
		            AppController appController = (AppController) Config.controllers.get(AppController.class.getSimpleName());
		            setIndividualList(appController.getIndividuals());
		        }

		        // Pending selections are used only when both are non-null; otherwise both
		        // selections come from the tree view. Example: firstPerson set but secondPerson
		        // null takes the tree-view branch, and firstPerson is not applied on this call.
		        if (firstPerson == null || secondPerson == null) {
		            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
		            Individual individual = treeViewTabController.getCurrentId();
		            setSelectedPerson(individual);

		            Individual secondIndividual = treeViewTabController.getSecondId();
		            if (secondIndividual != null) {
		                setSecondSelectedPerson(secondIndividual);
		            } else {
		                // With no second id in the tree view, the same individual fills both
		                // selections.
		                setSecondSelectedPerson(individual);
		            }
		        } else {
		            setSelectedPerson(firstPerson);
		            setSecondSelectedPerson(secondPerson);
		            // Clearing after use makes the next init go back to the tree view's ids.
		            firstPerson = null;
		            secondPerson = null;
		        }
		        // revalidate and repaint refresh the panel after the model changes. initFocus runs
		        // last, on the refreshed layout.
		        view.revalidate();
		        view.repaint();
		        view.initFocus();
			}
		});
    }

    public void setIndividualList(List<Individual> individuals) {
        model.setIndividualList(individuals);
    }

    /**
     * The choice goes into the model only when the model has a list and the individual is
     * non-null; otherwise it is parked in firstPerson for init. Passing null therefore clears the
     * pending first selection without touching the model.
     */
    public void setSelectedPerson(Individual individual) {
        if (model.getIndividualList() != null && individual != null) {
            model.setSelectedPerson(individual);
        } else {
            firstPerson = individual;
        }
    }

    /**
     * Same rule as setSelectedPerson, applied to the second selection and the secondPerson field.
     */
    public void setSecondSelectedPerson(Individual individual) {
        if (model.getIndividualList() != null && individual != null) {
            model.setSecondSelectedPerson(individual);
        } else {
            secondPerson = individual;
        }
    }

    public void setView(String view) {
        model.setView(view);
    }

    public PeoplePanel getView() {
        return view;
    }

    /**
     * Shows a modal AddMediaDialog and, if the user added a file, imports it on the task service
     * with AddImageTask. The database work runs later, in the task's finished callback. type is a
     * link-type code such as "i", or null for media with no owner; linkId is the owner's id.
     */
    public void launchAddMediaDialog(final JDialog parentDialog, final String type, final int linkId, final MediaTablePanel tablePanel) {
        JFrame mainFrame = Config.app.getMainFrame();
        final AddMediaDialog dialog = new AddMediaDialog(mainFrame, true);
        dialog.setTitle("Add Media");
        dialog.setLocationRelativeTo(mainFrame);
        Main.getApplication().show(dialog);
        // show returns once the modal dialog closes, so the values entered by the user are read
        // here.
        if (dialog.isAdded()) {
            // The dialog values are copied into final locals because the listener runs after the
            // task finishes. By then the dialog has been destroyed and disposed at the end of this
            // method.
            final String title = dialog.getTitle();
            final String details = dialog.getDetails();
            final String date = dialog.getDate();
            final String fileAddress = dialog.getFileAddress();
            // AddImageTask takes a list, so the one selected file is wrapped in a one-element
            // list. The callback below still loops over every Media the task returns from
            // getMedia.
            List<File> files = new ArrayList<File>();
            files.add(new File(fileAddress));

            AddImageTask task = new AddImageTask(Main.getInstance(), files);

            task.addTaskListener(new TaskListener.Adapter<Void, Void>() {

                @Override
                public void finished(TaskEvent<Void> event) {
                    AddImageTask task = (AddImageTask) event.getSource();
                    MediaDao mediaDao = MediaDao.getInstance();
                    try {
                        // All media from the task are saved in one transaction. A failure on any
                        // of them rolls back every save made in this callback.
                        Config.db.getConnection().setAutoCommit(false);
                        for (Media media : task.getMedia()) {
                            media.setTitle(title);
                            media.setDetails(details);
                            media.setStringDate(date);
                            // saveRecord returns the new id. The row is read back by that id so
                            // that the fields copied below come from the stored row, not from the
                            // in-memory object.
                            int id = mediaDao.saveRecord(media, true);
                            media = mediaDao.getRecordById(id);
                            Media mediaLink = null;
                            // With a link type, a separate link row joins the media to its owner,
                            // starting as non-default (0). The media's display fields are copied
                            // onto that link object so the table row carries both the link data
                            // and the media data.
                            if (type != null) {
                                mediaLink = new Media();
                                mediaLink.setId(media.getId());
                                mediaLink.setLinkId(linkId);
                                mediaLink.setLinkType(type);
                                mediaLink.setDefault((short) 0);
                                mediaDao.saveLinkRecord(mediaLink, true);

                                mediaLink.setAddress(media.getAddress());
                                mediaLink.setFormat(media.getFormat());
                                mediaLink.setTitle(media.getTitle());
                                mediaLink.setStringDate(media.getStringDate());
                                mediaLink.setRecognisedDate(media.getRecognisedDate());
                                mediaLink.setFormattedDate(media.getFormattedDate());
                                mediaLink.setDetails(media.getDetails());
                                mediaLink.setGuid(media.getGuid());
                                mediaLink.setStatus(media.getStatus());
                            }

                            // The table receives the link object when the media is linked, and the
                            // plain media row otherwise.
                            tablePanel.addElement(type != null ? mediaLink : media);

                            // Only individual links refresh the tree view. "i".equals is used so
                            // that a null type does not fail at this point.
                            if ("i".equals(type)) {
                                notifyIndividualMediaChanged(linkId);
                            }
                        }
                        Config.db.commit();
                    } catch (SQLException ex) {
                        try {
                            // Errors from rollback are ignored, so the SQLException that is logged
                            // and reported is the original one.
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        LOGGER.log(Level.SEVERE, "Failed to add media.", ex);
                        NetworkUtils.reportError(ex, false);
                    } finally {
                        // Auto-commit is restored in every outcome, so later code on the shared
                        // connection does not run inside this transaction.
                        Config.db.autoCommitTrue();
                    }

                    // clear runs on the task after the loop, whether the saves were committed or
                    // rolled back.
                    task.clear();
                }
            });

            // StatusBlocker is set as the input blocker before execute, so it is already attached
            // when the task service starts the task.
            task.setInputBlocker(new StatusBlocker(task));
            ApplicationContext ctx = Config.app.getContext();
            ctx.getTaskService().execute(task);

        }
        // The dialog is destroyed whether or not a file was added. The background task keeps only
        // the File list and the captured strings.
        dialog.destroy();
        dialog.dispose();
    }

    /**
     * Links an existing media record to an owner instead of importing a new file. All media rows
     * are loaded first; if that load fails, the error is reported and the method returns before
     * any dialog is shown.
     */
    public void launchAddExistingMediaDialog(final JDialog parentDialog, final String type, final int linkId, final MediaTablePanel tablePanel) {
        MediaDao mediaDao = MediaDao.getInstance();
        List<Media> medias = null;
        try {
            medias = mediaDao.getRecords();
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        }

        // An empty media table ends the call with a message, and no dialog is created.
        if (medias.size() < 1) {
            JOptionPane.showMessageDialog(null, "Sorry, you do not have any existing media records at the moment.", "Try again", JOptionPane.ERROR_MESSAGE);
            return;
        }

        JFrame mainFrame = Config.app.getMainFrame();
        final AddExistingMediaDialog dialog = new AddExistingMediaDialog(mainFrame, true);
        dialog.setTitle("Add Existing Media");
        dialog.setLocationRelativeTo(mainFrame);
        dialog.setMediaModelData(medias);
        Main.getApplication().show(dialog);
        if (dialog.isAdded()) {
            try {
                Config.db.getConnection().setAutoCommit(false);

                Media selectedMedia = dialog.getSelectedMedia();

                // A new Media object serves as the link row. It reuses the selected record's id,
                // carries the owner's id and type, and starts as non-default.
                Media media = new Media();
                media.setId(selectedMedia.getId());
                media.setLinkId(linkId);
                media.setLinkType(type);
                media.setDefault((short) 0);
                mediaDao.saveLinkRecord(media, true);
                // The commit happens before the display fields are copied. Those copies are used
                // only for the table row and are not written by this method.
                Config.db.commit();

                media.setAddress(selectedMedia.getAddress());
                media.setFormat(selectedMedia.getFormat());
                media.setTitle(selectedMedia.getTitle());
                media.setStringDate(selectedMedia.getStringDate());
                media.setRecognisedDate(selectedMedia.getRecognisedDate());
                media.setFormattedDate(selectedMedia.getFormattedDate());
                media.setDetails(selectedMedia.getDetails());
                media.setGuid(selectedMedia.getGuid());
                media.setStatus(selectedMedia.getStatus());

                tablePanel.addElement(media);

                // type.equals requires a non-null type here, unlike the null-tolerant check in
                // launchAddMediaDialog.
                if (type.equals("i")) {
                    notifyIndividualMediaChanged(linkId);
                }

            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException e) {
                }
                LOGGER.log(Level.SEVERE, "Failed to add this media. id:" + linkId, ex);
                NetworkUtils.reportError(ex, false);
            } finally {
                Config.db.autoCommitTrue();
            }
        }
        dialog.destroy();
        dialog.dispose();
    }

    /**
     * Opens the media viewer for an existing media row or link row. After it closes, any changed
     * file, title, details or date is saved, and the table and tree view are refreshed. A failure
     * loading the media's notes ends the call before the dialog opens.
     */
    public void launchEditMediaDialog(final String type, final Media media, JPanel parent) {
        JFrame mainFrame = Config.app.getMainFrame();
        final ViewMediaDialog dialog = new ViewMediaDialog(mainFrame, true);
        dialog.setTitle(type);
        dialog.setLocationRelativeTo(mainFrame);
        dialog.setParent(parent);
        dialog.setMedia(media);

        NoteDao noteDao = NoteDao.getInstance();
        try {
            dialog.setNoteModelData(noteDao.getRecordsByMediaId(media.getId()));
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        }

        Main.getApplication().show(dialog);
        // A delete made inside the dialog ends the call without comparing or saving any fields.
        if (dialog.isDeleted()) {
            dialog.destroy();
            dialog.dispose();
            return;
        }

        // The date compared depends on recognisedDate. A value of 1 means the formatted date is
        // used; any other value means the raw string date, with null treated as empty. Both forms
        // are trimmed before the comparison.
        String originalDate = media.getRecognisedDate().shortValue() == 1 ? media.getFormattedDate().trim() : (media.getStringDate() == null ? "" : media.getStringDate().trim());
        // Nothing is written unless at least one of file address, title, details or date differs
        // from the stored values.
        if (!dialog.getFileAddress().equals(media.getAddress())
                || !dialog.getTitle().equals(media.getTitle())
                || !dialog.getDetails().equals(media.getDetails())
                || !dialog.getDate().equals(originalDate)) {
            /**
             * Copy the new file into the project folder
             */
            if (!dialog.getFileAddress().equals(media.getAddress())) {
            	 // getProjectDirectory is joined without adding a separator, so it must already
            	 // end with one. Example: project Smith under /data/ gives
            	 // /data/SmithProject/Photos/, and thumbnails go in its Thumbs subfolder.
            	 String projectName = ((AppController) Config.controllers.get(AppController.class.getSimpleName())).getProjectName()+"Project";
                 String photoAddress = ((AppController) Config.controllers.get(AppController.class.getSimpleName())).getProjectDirectory() + projectName + Config.separator + "Photos" + Config.separator;
                 File oldFile = new File(dialog.getFileAddress());
                 // A null extension becomes empty, so the string joins below do not produce the
                 // text null.
                 String extension = Utils.getExtension(oldFile);
                 if (extension == null) {
                     extension = "";
                 }
                 String fileName = oldFile.getName();
                 int index = 1;
                 String newAddress = "";
                 String thumbAddress = photoAddress + "Thumbs" + Config.separator;

                 try {
                     // forceMkdir creates the Photos and Thumbs folders as needed. If that fails,
                     // the method returns with the media unchanged.
                     FileUtils.forceMkdir(new File(thumbAddress));
                 } catch (IOException ex) {
                     LOGGER.log(Level.WARNING, "thumb folder failed to create", ex);
                     return;
                 }

                 String sequence = "";
                 // The extension is removed to get the base name. The loop then places the
                 // sequence between the base name and the extension.
                 fileName = fileName.replace("." + extension, "");
                 File newFile = null;
                 // find a file name not yet taken in the photo folder
                 while (true) {
                     newAddress = photoAddress + fileName + sequence + "." + extension;
                     thumbAddress = photoAddress + "Thumbs" + Config.separator + fileName + sequence + ".jpg";
                     newFile = new File(newAddress);
                     if (!newFile.exists()) {
                         break;
                     }
                     // Example for photo.png: photo.png is tried first, then photo (1).png, photo
                     // (2).png and so on until a free name is found. The thumbnail uses the same
                     // base and suffix with a .jpg extension.
                     sequence = " (" + index + ")";
                     index++;
                 }

                 try {
                     // The chosen file is copied, not moved, so the user's file stays where it
                     // was.
                     FileUtils.copyFile(oldFile, newFile);
                     // Thumbnails are made only for files that FileUtil.isImage accepts. They use
                     // the image the dialog already loaded rather than reading the copied file
                     // again.
                     if (FileUtil.isImage(oldFile)) {
                         BufferedImage image = dialog.getFileImage();
                         BufferedImage thumbnail = null;
                         // Images that fit within 100 by 100 are used unchanged; larger ones are
                         // scaled to fit a 100 by 100 box along their longer side. Example: 400 by
                         // 200 is wider, so FIT_TO_WIDTH gives 100 by 50; 150 by 300 uses
                         // FIT_TO_HEIGHT and gives 50 by 100.
                         if (image.getHeight() <= 100 && image.getWidth() <= 100) {
                             thumbnail = image;
                         } else {
                             thumbnail = Scalr.resize(image, Scalr.Method.QUALITY, image.getHeight() > image.getWidth() ? Scalr.Mode.FIT_TO_HEIGHT : Scalr.Mode.FIT_TO_WIDTH, 100, 100, Scalr.OP_ANTIALIAS);
                         }
                         // The thumbnail is always written as JPEG, which matches the .jpg name
                         // built in the loop.
                         ImageIO.write(thumbnail, "jpg", new File(thumbAddress));
                         thumbnail.flush();
                         thumbnail = null;
                     }
                 } catch (IOException ex) {
                     // If the copy or the thumbnail fails, a message is shown and the method
                     // returns before any field is changed or saved.
                     LOGGER.log(Level.WARNING, "file could not be copied to project folder", ex);
                     JOptionPane.showMessageDialog(null, "Sorry, the file could not be copied to your project folder.", "Try again", JOptionPane.ERROR_MESSAGE);
                     return;
                 }

                 media.setAddress(newAddress);
                 media.setFormat(extension);
                 // The match ignores case: jpg, PNG, Gif and bmp give status 2, and every other
                 // extension, including an empty one, gives status 0.
                 if (extension.matches("(?i)(jpg|png|gif|bmp)") == false) {
                     media.setStatus((short) 0);
                 } else {
                     media.setStatus((short) 2);
                 }
            }
            
            // Text fields and the timestamp are copied even when only the file changed, so the
            // single save below carries all the edits.
            media.setTitle(dialog.getTitle());
            media.setStringDate(dialog.getDate());
            media.setDetails(dialog.getDetails());
            media.setTimestamp(new Timestamp(System.currentTimeMillis()));

            Media mediaToUpdate = media;
            // An empty link type marks a plain media row, which is saved directly. Otherwise the
            // object came from a link table: the media row is loaded by id and given the new
            // values before saving.
            if (!media.getLinkType().isEmpty()) {
                // linked media: the underlying media record has to be updated
                try {
                    mediaToUpdate = MediaDao.getInstance().getRecordById(media.getId());
                    mediaToUpdate.setTitle(media.getTitle());
                    mediaToUpdate.setDetails(media.getDetails());
                    // The raw dialog date is used here, the same value that was set on the link
                    // object above.
                    mediaToUpdate.setStringDate(dialog.getDate());
                    mediaToUpdate.setTimestamp(new Timestamp(System.currentTimeMillis()));
                    // media file details
                    mediaToUpdate.setAddress(media.getAddress());
                    mediaToUpdate.setFormat(media.getFormat());
                    mediaToUpdate.setStatus(media.getStatus());
                } catch (SQLException ex) {
                    LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
                    NetworkUtils.reportError(ex, true);
                    return;
                }
            }

            try {
                Config.db.getConnection().setAutoCommit(false);
                MediaDao.getInstance().editRecord(mediaToUpdate, true);
                Config.db.commit();
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException e) {
                }
                LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
                return;
            } finally {
                Config.db.autoCommitTrue();
            }

            // Only a MediaTablePanel parent is refreshed; any other panel, or null, is left
            // unchanged.
            if (parent != null && parent instanceof MediaTablePanel) {
                ((MediaTablePanel) parent).fireModelDataChanged();
            }

            // Only individual links notify the tree view, using the link's owner id.
            if (media.getLinkType().equals("i")) {
                notifyIndividualMediaChanged(media.getLinkId());
            }
        }
        dialog.destroy();
        dialog.dispose();
    }

    /**
     * Removes the link between the media and its owner; the media record is kept
     */
    public void unlinkMedia(final Media media, JPanel parent) {
        // showConfirmDialog returns 0 for Yes, 1 for No and -1 when the window is closed. Anything
        // other than Yes returns before any database work.
        int answer = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "Do you wish to unlink this media?", "Confirmation", JOptionPane.YES_NO_OPTION);

        if (answer > 0) {
            return;
        } else if (answer == -1) {
            System.out.println("X");
            return;
        }

        try {
            Config.db.getConnection().setAutoCommit(false);
            MediaDao mediaDao = MediaDao.getInstance();
            // Only the link row identified by getLinkTableId is deleted; the media record itself
            // stays. parent is cast to MediaTablePanel without a check, so it must be one.
            mediaDao.deleteLinkRecordById(media.getLinkTableId(), true);

            Config.db.commit();
            ((MediaTablePanel) parent).fireModelDataDeleted(media);

            if (media.getLinkType().equals("i")) {
                notifyIndividualMediaChanged(media.getLinkId());
            }

        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "Failed to delete this media link. id:" + media.getLinkTableId(), ex);
            NetworkUtils.reportError(ex, true);
            return;
        } finally {
            Config.db.autoCommitTrue();
        }
    }

    /**
     * Makes one media link the default for its owner. In one transaction,
     * editLinkRecordDefaultStatus is called with status 0, then the chosen link row is reloaded by
     * its link table id, set to default 1 with a new timestamp, and saved.
     */
    public void setDefaultMedia(Media media, JPanel parent) {
        try {
            AppController appController = (AppController) Config.controllers.get(AppController.class.getSimpleName());
            MediaDao mediaDao = MediaDao.getInstance();
            Config.db.getConnection().setAutoCommit(false);
            mediaDao.editLinkRecordDefaultStatus(media, (short) 0, appController.isSyncRequired());
            Media tempMedia = mediaDao.getLinkRecordById(media.getLinkTableId());
            // If the link row no longer exists, the second step is skipped and the transaction
            // commits with only the first change.
            if (tempMedia != null) {
                tempMedia.setDefault((short) 1);
                tempMedia.setTimestamp(new Timestamp(System.currentTimeMillis()));
                mediaDao.editLinkRecord(tempMedia, true);
            }
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "Failed to update media link. id:" + media.getLinkTableId(), ex);
            NetworkUtils.reportError(ex, true);
        } finally {
            Config.db.autoCommitTrue();
        }

        // The table rows are updated in memory to match: the chosen link becomes 1, and every row
        // with a different link table id becomes 0. Example: rows with link ids 4, 7 and 9,
        // choosing 7, end as 0, 1, 0.
        media.setDefault((short) 1);
        // parent is cast without a check and must be a MediaTablePanel.
        List<Media> medias = ((MediaTablePanel) parent).getModelData();
        for (Media m : medias) {
            if (media.getLinkTableId() != m.getLinkTableId()) {
                m.setDefault((short) 0);
            }
        }

        ((MediaTablePanel) parent).fireModelDataChanged();
        if (media.getLinkType().equals("i")) {
            notifyIndividualMediaChanged(media.getLinkId());
        }
    }

    /**
     * Deletes the media record together with its notes
     */
    public void deleteMedia(Media media, JPanel parent) {
        // Only Yes continues; No and closing the window both return before the transaction starts.
        int answer = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "Do you wish to delete this media?", "Confirmation", JOptionPane.YES_NO_OPTION);

        if (answer > 0) {
            return;
        } else if (answer == -1) {
            System.out.println("X");
            return;
        }

        try {
            Config.db.getConnection().setAutoCommit(false);
            // The table row is removed and the tree view notified only when both the media row and
            // its notes were deleted. The commit runs either way.
            if (deleteMedia(media)) {
                // A null parent skips the table update, so this method can be called without a
                // panel.
                if (parent != null) {
                    ((MediaTablePanel) parent).fireModelDataDeleted(media);
                }
                if (media.getLinkType().equals("i")) {
                    notifyIndividualMediaChanged(media.getLinkId());
                }
            }
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "Failed to delete this media. id:" + media.getId(), ex);
            NetworkUtils.reportError(ex, true);
            return;
        } finally {
            Config.db.autoCommitTrue();
        }
    }

    public boolean deleteMedia(Media media) throws SQLException {
        // Runs inside the caller's transaction. The && short-circuits, so notes for the media are
        // deleted only when deleteRecord returns true, and the result is true only when both calls
        // return true.
        return MediaDao.getInstance().deleteRecord(media, true) && NoteDao.getInstance().deleteRecordsByMediaId(media.getId(), true);
    }

    /**
     * Overload that notifies by the individual's id.
     */
    public void notifyIndividualMediaChanged(Individual individual) {
        notifyIndividualMediaChanged(individual.getId());
    }

    /**
     * Forwards to the controller registered as TreeViewTabController in Config.controllers; that
     * entry must exist before this is called.
     */
    public void notifyIndividualMediaChanged(int indiId) {
        TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
        treeViewTabController.notifyIndividualMediaChanged(indiId);
    }

    /**
     * Saves a fact after resolving a non-empty custom type to a FactType id. An existing type with
     * the same name is reused; otherwise a new type is saved. This method runs no transaction of
     * its own and throws SQLException to the caller.
     */
    public int addFact(Fact fact) throws SQLException {
        if (!fact.getCustomType().isEmpty()) {
            FactType factType = new FactType(fact.getCustomType());
            FactType factTypeFound = FactTypeDao.getInstance().getDetailsByFactType(fact.getCustomType());
            if (factTypeFound == null) {
                int factTypeId = FactTypeDao.getInstance().saveRecord(factType, true);
                // A save result of -1 leaves the fact's type id as it was.
                if (factTypeId != -1) {
                    // save is successful
                    fact.setFactTypeId(factTypeId);
                }
            } else {
                fact.setFactTypeId(factTypeFound.getId());
            }
        }
        int factId = FactDao.getInstance().saveRecord(fact, true);
        // After the save, the FactType for the final id is loaded and attached, so callers get the
        // type details without another query.
        fact.setFactType(FactTypeDao.getInstance().getRecordById(fact.getFactTypeId()));
        return factId;
    }

    /**
     * Opens AddFactDialog for an individual (type "i") or a family (any other type). The dialog
     * gets the known fact types and every place already used as suggestions. The new fact is then
     * saved, and the table, the individual and the family views are refreshed.
     */
    public void launchAddFactDialog(final JDialog parentDialog, final String type, final int linkId, final EventsTablePanel tablePanel) {
        JFrame mainFrame = Config.app.getMainFrame();
        final AddFactDialog dialog = new AddFactDialog(mainFrame, true);

        FactTypeDao factTypeDao = FactTypeDao.getInstance();
        List<FactType> factTypes = null;
        try {
            // The three reads share one try block; a failure in any of them reports the error and
            // returns before the dialog is shown. addResiFactType runs before getFactTypeRecords
            // reads the list.
            factTypeDao.addResiFactType();
            factTypes = factTypeDao.getFactTypeRecords();
            dialog.setSuggestedPlace(FactDao.getInstance().getAllPlaces());
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        }
        dialog.setFactTypes(factTypes);

        if (type.equals("i")) {
            dialog.setTitle("Add Fact");
        } else {
            dialog.setTitle("Add Family Fact");
        }

        dialog.setLocationRelativeTo(mainFrame);
        Main.getApplication().show(dialog);

        if (dialog.isAdded()) {
            try {
                Config.db.getConnection().setAutoCommit(false);

                Fact fact = new Fact();
                fact.setStringDate(dialog.getDate());
                fact.setPlace(dialog.getPlace());
                fact.setCause(dialog.getCause());
                fact.setDetails(dialog.getDetails());
                // The link id goes into indiId for individual facts and into familyId for every
                // other type.
                if (type.equals("i")) {
                    fact.setIndiId(linkId);
                } else {
                    fact.setFamilyId(linkId);
                }
                // A type id of 0 from the dialog means the user typed a custom type instead of
                // choosing a listed one.
                if (dialog.getFactTypeId() != 0) {
                    fact.setFactTypeId(dialog.getFactTypeId());
                } else {

                    fact.setCustomType(dialog.getCustomFactType());
                }

                FactDao factDao = FactDao.getInstance();

                // customized fact type: save it as a new fact type
                if (dialog.getFactTypeId() == 0 && !fact.getCustomType().isEmpty()) {
                    FactType factType = new FactType(fact.getCustomType());

                    // Unlike addFact, this path does not look the name up first. It always saves a
                    // new FactType, including the sentence entered in the dialog.
                    factType.setSentence(dialog.getCustomFactTypeSentence());

                    int factTypeId = factTypeDao.saveRecord(factType, true);
                    fact.setFactTypeId(factTypeId);

                }

                int factId = factDao.saveRecord(fact, true);
                // The commit comes before the reads below, so they see the stored fact.
                Config.db.commit();

                fact.setFactType(factTypeDao.getRecordById(fact.getFactTypeId()));
                // The table receives the fact as re-read by its id.
                fact = FactDao.getInstance().getRecordById(factId);

                tablePanel.addElement(fact);
                // updateFact refreshes the owning individual when needed and re-runs problem
                // checks. Family facts also notify the tree view through notifyFamilyFactChanged.
                updateFact(fact);
                if (fact.getFamilyId() > 0) {
                    notifyFamilyFactChanged(fact);
                }
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException e) {
                }
                LOGGER.log(Level.SEVERE, "Failed to create add fact.", ex);
                NetworkUtils.reportError(ex, false);
            } finally {
                Config.db.autoCommitTrue();
            }
        }

        dialog.destroy();
        dialog.dispose();
    }

    /**
     * Opens ViewFactDialog for one fact with its citations, notes and media, and wires the privacy
     * and delete actions into it. Afterwards it saves any change to type, date, place, cause or
     * details and resyncs the fact's citation, note and media flags. selectedIndex picks the panel
     * the dialog opens on.
     */
    public void launchEditFactDialog(final Fact fact, final EventsTablePanel tablePanel, int selectedIndex) {
        JFrame mainFrame = Config.app.getMainFrame();
        final ViewFactDialog dialog = new ViewFactDialog(mainFrame, true, this);
        // Closing with the window button does nothing, so the dialog closes only through its own
        // controls.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        dialog.setTitle("Edit Fact");
        dialog.setLocationRelativeTo(mainFrame);
        FactTypeDao factTypeDao = FactTypeDao.getInstance();
        List<FactType> factTypes = null;
        try {
            dialog.setSuggestedPlace(FactDao.getInstance().getAllPlaces());
            factTypes = factTypeDao.getFactTypeRecords();
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        }

        // Fact types are passed as [id, name] string pairs. For example, a type with id 12 named
        // Occupation becomes {"12", "Occupation"}.
        List<String[]> types = new ArrayList<String[]>();
        String[] pair;
        for (FactType factType : factTypes) {
            pair = new String[2];
            pair[0] = Integer.toString(factType.getId());
            pair[1] = factType.getFtype();
            types.add(pair);
        }
        dialog.setFactTypes(types);
        dialog.setFact(fact);
        dialog.setPrivatiseFact(new Runnable() {
            @Override
            public void run() {
                // The toggle reads the current flag, saves the opposite, and reports based on the
                // state before the change. A fact with private 1 becomes 0, and the message says
                // it is no longer private.
                boolean isPrivate = fact.getPrivate().shortValue() == 1;
                setPrivateFact(fact, tablePanel, !isPrivate);
                JOptionPane.showMessageDialog(null, "This fact is " + (isPrivate ? "no longer private." : "now private."), "Success", JOptionPane.INFORMATION_MESSAGE);
            }
        });
        dialog.setDeleteFact(new Runnable() {
            @Override
            public void run() {
                // Hiding the dialog after a confirmed delete lets the modal setVisible call below
                // return.
                boolean deleted = deleteFact(fact, tablePanel);
                if (deleted) {
                    dialog.setVisible(false);
                }
            }
        });
        CitationDao citationDao = CitationDao.getInstance();
        SourceDao sourceDao = SourceDao.getInstance();
        NoteDao noteDao = NoteDao.getInstance();

        List<Citation> citations = null;
        List<Note> notes = null;
        List<Media> medias = null;
        try {
            // Citations on a fact use link type "f". Each citation with a source id above 0 has
            // its Source loaded and attached before the list goes to the dialog.
            citations = citationDao.getRecordsByTypeId("f", fact.getId());
            for (Citation citation : citations) {
                if (citation.getSourceId() > 0) {
                    Source source = sourceDao.getRecordById(citation.getSourceId());
                    citation.setSource(source);
                }
            }
            dialog.setCitationModelData(citations);

            notes = noteDao.getRecordsByFactId(fact.getId());
            dialog.setNoteModelData(notes);

            MediaDao mediaDao = MediaDao.getInstance();
            dialog.setMediaModelData(mediaDao.getLinkRecordsByTypeId("f", fact.getId()));
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        }

        dialog.setSelectedPanel(selectedIndex);
        dialog.pack();
        // setVisible on the modal dialog blocks until it is hidden, so everything below runs after
        // the user closes it.
        dialog.setVisible(true);

        if (dialog.isDeleted()) {
            dialog.destroy();
            dialog.dispose();
            return;
        }

        // originalDate follows the same rule as for media: the formatted date when recognisedDate
        // is 1, otherwise the string date, both trimmed.
        int typeId = fact.getFactTypeId();
        String customFactType = fact.getCustomType();
        String originalDate = fact.getRecognisedDate().shortValue() == 1 ? fact.getFormattedDate().trim() : fact.getStringDate().trim();

        // The fact counts as unchanged only if the type is the same and date, place, cause and
        // details all match. Same type means an equal non-zero id, or both ids 0 with equal custom
        // names. Example: stored id 0 with custom Apprenticeship and dialog id 0 with
        // Apprenticeship is unchanged; stored id 5 and dialog id 0 is a change.
        if ((typeId == dialog.getFactTypeId() && typeId != 0 || (typeId == 0 && dialog.getFactTypeId() == 0 && customFactType.equals(dialog.getCustomFactType())))
                && originalDate.equals(dialog.getDate()) && fact.getPlace().equals(dialog.getPlace())
                && fact.getCause().equals(dialog.getCause()) && fact.getDetails().equals(dialog.getDetails())) {
            // nothing to update
        } else {
            try {
                Config.db.getConnection().setAutoCommit(false);

                fact.setStringDate(dialog.getDate());
                fact.setPlace(dialog.getPlace());
                fact.setCause(dialog.getCause());
                fact.setDetails(dialog.getDetails());
                // Choosing a listed type clears any custom name. A custom name resets the id to 0
                // until it is resolved below.
                if (dialog.getFactTypeId() != 0) {
                    fact.setFactTypeId(dialog.getFactTypeId());
                    fact.setCustomType("");
                } else {
                    fact.setCustomType(dialog.getCustomFactType());
                    fact.setFactTypeId(0);
                }

                FactDao factDao = FactDao.getInstance();
                // check if a customized fact type

                if (!fact.getCustomType().isEmpty()) {
                    // new fact type check
                    FactType factType = new FactType(fact.getCustomType());
                    // The name lookup reuses an existing FactType. A missing one is saved and its
                    // id used, unless save returns -1, in which case the id stays 0.
                    FactType factTypeFound = factTypeDao.getDetailsByFactType(fact.getCustomType());

                    if (factTypeFound == null) {
                        // no exact fact type found
                        int factTypeId = factTypeDao.saveRecord(factType, true);
                        if (factTypeId != -1) {
                            // save is successful
                            fact.setFactTypeId(factTypeId);
                        }
                    } else {
                        fact.setFactTypeId(factTypeFound.getId());
                    }
                }
                fact.setTimestamp(new Timestamp(System.currentTimeMillis()));

                factDao.editRecord(fact, true);
                Config.db.commit();

                // tablePanel may be null when the dialog is opened without a table, so it is
                // checked before each refresh.
                if (tablePanel != null) {
                    tablePanel.fireModelDataChanged();
                }
                updateFact(fact);
                if (fact.getFamilyId() > 0) {
                    notifyFamilyFactChanged(fact);
                }
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException e) {
                }
                LOGGER.log(Level.SEVERE, "Failed to edit fact.", ex);
                NetworkUtils.reportError(ex, false);
            } finally {
                Config.db.autoCommitTrue();
            }
        }

        // reloading a model data which might have been changed in sub dialogs
        try {
            citations = CitationDao.getInstance().getRecordsByTypeId("f", fact.getId());
            notes = NoteDao.getInstance().getRecordsByFactId(fact.getId());
            medias = MediaDao.getInstance().getLinkRecordsByTypeId("f", fact.getId());

            // Each has-flag is compared with isEmpty, so equal values mean the flag disagrees with
            // the data. Example: hasNotes true while notes is empty gives true == true, so all
            // three flags are reset and the table is refreshed. When every flag agrees, nothing
            // changes.
            if (fact.hasCitations() == citations.isEmpty() || fact.hasNotes() == notes.isEmpty() || fact.hasMedia() == medias.isEmpty()) {
                fact.setHasMedia(!medias.isEmpty());
                fact.setHasCitations(!citations.isEmpty());
                fact.setHasNotes(!notes.isEmpty());
                if (tablePanel != null) {
                    tablePanel.fireModelDataChanged();
                }
            }

        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }

        dialog.destroy();
        dialog.dispose();
    }

    /**
     * Sets the fact's private flag to 1 or 0 and saves it with editRecordWithoutParsingDate rather
     * than editRecord, in its own transaction. The in-memory flag and timestamp are changed before
     * the save and stay changed if the save fails.
     */
    public void setPrivateFact(final Fact fact, EventsTablePanel tablePanel, Boolean enabled) {
        fact.setPrivate((short) ((enabled) ? 1 : 0));
        FactDao factDao = FactDao.getInstance();

        fact.setTimestamp(new Timestamp(System.currentTimeMillis()));

        try {
            Config.db.getConnection().setAutoCommit(false);
            factDao.editRecordWithoutParsingDate(fact);
            Config.db.commit();

            if (tablePanel != null) {
                tablePanel.fireModelDataChanged();
            }
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        } finally {
            Config.db.autoCommitTrue();
        }
    }

    /**
     * Asks for confirmation, then deletes the fact and its notes in one transaction. On success it
     * removes the table row and notifies the family view for family facts. Returns false on No, on
     * close, or when the delete did not happen.
     */
    public boolean deleteFact(final Fact fact, EventsTablePanel tablePanel) {
        int answer = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "Do you wish to delete this fact?", "Confirmation", JOptionPane.YES_NO_OPTION);

        if (answer > 0) {
            return false;
        } else if (answer == -1) {
            System.out.println("X");
            return false;
        }

        boolean deleted = false;
        try {
            Config.db.getConnection().setAutoCommit(false);
            deleted = deleteFact(fact);
            // The commit comes before the UI updates, so views are refreshed only after the data
            // is committed.
            Config.db.commit();
            if (deleted) {

                if (tablePanel != null) {
                    tablePanel.fireModelDataDeleted(fact);
                }
                if (fact.getFamilyId() > 0) {
                    notifyFamilyFactChanged(fact);
                }
            }
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return deleted;
        } finally {
            Config.db.autoCommitTrue();
        }
        return deleted;
    }

    /**
     * Runs inside the caller's transaction. Notes are deleted only when the fact row delete
     * returns true, and updateFact then refreshes the views. ProblemController.updateByFact runs
     * whether or not the delete happened.
     */
    public boolean deleteFact(Fact fact) throws SQLException {
        boolean isDeleted = FactDao.getInstance().deleteRecord(fact, true) && NoteDao.getInstance().deleteRecordsByFactId(fact.getId(), true);
        if (isDeleted) {
            updateFact(fact);
        }

        ProblemController.getInstance().updateByFact(fact);
        return isDeleted;
    }

    /**
     * Updates the individual's row in the people panel and asks the tree view to refresh that
     * individual's facts.
     */
    public void notifyIndividualFactChanged(Individual individual) {
        view.updateIndividualRow(individual);
        TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
        treeViewTabController.notifyIndividualFactChanged(individual.getId());
    }

    public void notifyFamilyFactChanged(Fact fact) {
        TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
        treeViewTabController.notifyFamilyFactChanged(fact);
    }

    /**
     * For individual facts whose type id is 7 or 15, the individual is read again,
     * setBirthAndDeath is applied, and the panel and tree view are notified. Family facts, whose
     * indiId is not above 0, skip that step. Every call then informs AppController, re-runs
     * problem checks for the fact, and pushes problem changes to the tree view.
     */
    public void updateFact(Fact fact) {
        if (fact.getIndiId() > 0 && fact.getFactTypeId() != 0 && (fact.getFactTypeId() == 7 || fact.getFactTypeId() == 15)) {
            Individual individual = null;
            try {
                individual = IndividualDao.getInstance().getRecordById(fact.getIndiId());
            } catch (SQLException ex) {
                LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            }

            // refresh the individual's birth and death details
            if (individual != null) {
                IndividualDao.getInstance().setBirthAndDeath(individual);
                notifyIndividualFactChanged(individual);
            }
        }
        notifyFactChanged(fact);
        ProblemController.getInstance().updateByFact(fact);
        notifyProblemChanged();
    }

    public void notifyFactChanged(Fact fact) {
        AppController appController = (AppController) Config.controllers.get(AppController.class.getSimpleName());
        appController.onFactChanged(fact);
    }

    /**
     * Sends one tree-view notification per id in ProblemController's problem-individual set. It
     * then clears the updated flag so the data counts as delivered.
     */
    public void notifyProblemChanged() {
        TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
        Set<Integer> ids = ProblemController.getInstance().getProblemIndividuals();
        // iterate over a copy of the problem individuals
        Set<Integer> changes = new HashSet<Integer>(ids);

        // The loop runs over a HashSet copy rather than the set ProblemController returned.
        // Changes to that set during the notifications therefore do not affect this iteration.
        for (Integer indiId : changes) {
            treeViewTabController.notifyProblemChanged(indiId);
        }

        // unset problems updated flag in problems controller
        ProblemController.getInstance().setProblemDataUpdated(false);
    }

    /**
     * Re-checks problems for the individual, asks the tree view to redraw it through the
     * media-change notification, and then pushes problem changes.
     */
    public void updateIndividualSex(Individual individual) {
        ProblemController.getInstance().update(individual);
        notifyIndividualMediaChanged(individual.getId());
        notifyProblemChanged();
    }

    /**
     * Builds and shows the ViewIndividualDialog for one individual. It loads alternative names,
     * the families the individual is a child of as default-family choices, all facts with their
     * citation, note and media flags, and the individual's citations, addresses, notes and media.
     * Any SQLException while loading reports the error, and no dialog is shown.
     */
    public void launchEditIndividualDialog(int indiId, int selectedIndex) {
        try {
            JFrame mainFrame = Config.app.getMainFrame();
            ViewIndividualDialog viewIndividualDialog = new ViewIndividualDialog(mainFrame, true, this);

            IndividualDao individualDao = IndividualDao.getInstance();
            Individual individual = individualDao.getRecordById(indiId);

            List<IndividualName> individualNames = individualDao.getAltNameRecordsByIndiId(indiId);
            individual.setAlternativeNames(individualNames);

            viewIndividualDialog.setIndividual(individual);

            List<DefaultFamily> families = new ArrayList<DefaultFamily>();
            DefaultFamily defaultFamily = null;

            ChildDao childDao = ChildDao.getInstance();
            FamilyDao familyDao = FamilyDao.getInstance();

            // below produces many sql queries
            List<Child> childrenList = childDao.getRecordsByIndiId(individual.getId());
            // Each child row names a family the individual belongs to as a child; family id 0 is
            // skipped.
            for (Child child : childrenList) {
                int familyId = child.getFamilyId();
                if (familyId != 0) {
                    Family family = familyDao.getRecordById(familyId);
                    String parentsPair = "";
                    // Labels come from the two spouse slots. Both set gives A & B; only the first
                    // gives A & Unknown; only the second gives B & Unknown. A family with neither
                    // spouse, or one that cannot be read, gets an empty label and is left out.
                    if (family != null && (family.getSpouse1() != 0 || family.getSpouse2() != 0)) {
                        if (family.getSpouse1() != 0) {
                            Individual individual1 = individualDao.getRecordById(family.getSpouse1());
                            parentsPair += individual1.getNewName();
                        }
                        if (family.getSpouse2() != 0) {
                            if (family.getSpouse1() != 0) {
                                parentsPair += " & ";
                            }
                            Individual individual2 = individualDao.getRecordById(family.getSpouse2());
                            parentsPair += individual2.getNewName();
                            if (family.getSpouse1() == 0) {
                                parentsPair += " & Unknown";
                            }
                        } else if (family.getSpouse1() != 0) {
                            parentsPair += " & Unknown";
                        }
                    }
                    if (!parentsPair.isEmpty()) {
                        DefaultFamily fam = new DefaultFamily(familyId, parentsPair);
                        // The option matching the individual's default family id becomes the
                        // preselected choice. If none matches, defaultFamily stays null.
                        if (familyId == individual.getDefaultFamilyId()) {
                            defaultFamily = fam;
                        }
                        families.add(fam);
                    }
                }

            }

            // The choice is shown only when there are at least two labelled families. With one or
            // none, the dialog gets no options.
            if (families.size() > 1) {
                viewIndividualDialog.setDefaultFamilyOptions(families, defaultFamily);
            }

            List<Fact> facts = getIndiFacts(indiId);

            // Each fact costs three extra queries to set its citation, note and media flags, using
            // the same link type "f" as launchEditFactDialog.
            for (Fact fact : facts) {
                List<Citation> citations = CitationDao.getInstance().getRecordsByTypeId("f", fact.getId());
                fact.setHasCitations(!citations.isEmpty());
                List<Note> notes = NoteDao.getInstance().getRecordsByFactId(fact.getId());
                fact.setHasNotes(!notes.isEmpty());
                List<Media> medias = MediaDao.getInstance().getLinkRecordsByTypeId("f", fact.getId());
                fact.setHasMedia(!medias.isEmpty());
            }
            viewIndividualDialog.setFactModelData(facts);

            CitationDao citationDao = CitationDao.getInstance();
            SourceDao sourceDao = SourceDao.getInstance();

            // Citations on the individual use link type "i" and get their Source attached the same
            // way as fact citations.
            List<Citation> citations = citationDao.getRecordsByTypeId("i", indiId);
            for (Citation citation : citations) {
                if (citation.getSourceId() > 0) {
                    Source source = sourceDao.getRecordById(citation.getSourceId());
                    citation.setSource(source);
                }
            }

            viewIndividualDialog.setCitationModelData(citations);

            AddressDao addressDao = AddressDao.getInstance();
            List<Address> addresses = addressDao.getRecordsByIndiId(indiId);
            viewIndividualDialog.setAddressModelData(addresses);

            NoteDao noteDao = NoteDao.getInstance();
            List<Note> notes = noteDao.getRecordsByIndiId(indiId);
            viewIndividualDialog.setNoteModelData(notes);

            MediaDao mediaDao = MediaDao.getInstance();
            List<Media> media = mediaDao.getLinkRecordsByTypeId("i", indiId);
            viewIndividualDialog.setMediaModelData(media);

            viewIndividualDialog.setTitle("Edit Individual:" + individual.getNewName());
            viewIndividualDialog.setLocationRelativeTo(mainFrame);
            viewIndividualDialog.setSelectedPanel(selectedIndex);
            viewIndividualDialog.pack();
            // The dialog is modal, so dispose runs only after it has closed.
            viewIndividualDialog.setVisible(true);

            if (viewIndividualDialog != null) {
                viewIndividualDialog.dispose();
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
    }

    /**
     * Shows AddIndividualDialog modally; nothing is read back from it afterwards.
     */
    public void launchAddIndividualDialog() {
        JFrame mainFrame = Config.app.getMainFrame();
        AddIndividualDialog dialog = new AddIndividualDialog(mainFrame, true);

        dialog.setTitle("Add Individual");
        dialog.setLocationRelativeTo(mainFrame);
        Main.getApplication().show(dialog);

    }

    /**
     * Opens one of three add dialogs for an individual, chosen by the exact titles Add Father, Add
     * Mother, Add Spouse or Add Child; any other type does nothing. Each dialog gets a list of
     * [family id, label] choices whose first entry, id 0, stands for a new family or a new spouse.
     */
    public void launchDialog(String type, int indiId) {
        try {

            JFrame mainFrame = Config.app.getMainFrame();

            if ("Add Father".equals(type) || "Add Mother".equals(type)) {
                AddParentDialog dialog = new AddParentDialog(mainFrame, true);
                dialog.setTitle(type);
                dialog.setLocationRelativeTo(mainFrame);
                if ("Add Father".equals(type)) {
                    // Gender is fixed by the title: M for a father, F for a mother.
                    dialog.setGender("M");
                } else {
                    dialog.setGender("F");
                }
                dialog.setPedigrees(Utils.getPedigrees());

                List<String[]> addSpouseTo = new ArrayList<String[]>();
                String[] spousePair = new String[2];
                spousePair[0] = "0";
                spousePair[1] = "Add to a new family";
                addSpouseTo.add(spousePair);

                IndividualDao individualDao = IndividualDao.getInstance();
                Individual individual = individualDao.getRecordById(indiId);

                if ("Add Father".equals(type)) {
                    // Only a father is prefilled, with the child's surname.
                    dialog.setFatherSurname(individual.getSurname());
                }

                int defaultFamilyId = individual.getDefaultFamilyId();

                ChildDao childDao = ChildDao.getInstance();
                List<Child> childrenList = childDao.getRecordsByIndiId(indiId);
                FamilyDao familyDao = FamilyDao.getInstance();

                for (Child child : childrenList) {
                    int familyId = child.getFamilyId();
                    // When the child has a default family, only that family is considered.
                    // Example: default family 12 with child rows for 12 and 15 offers at most
                    // family 12; default 0 considers both.
                    if (defaultFamilyId != 0 && defaultFamilyId != familyId) {
                        continue;
                    }
                    Family family = familyDao.getRecordById(familyId);
                    if (family == null) {
                        continue;
                    }
                    int spouse1 = family.getSpouse1();
                    int spouse2 = family.getSpouse2();

                    // A family qualifies only when exactly one spouse slot is filled, and the
                    // option is labelled with the known parent's name. Families with both parents
                    // or neither are skipped.
                    if ((spouse1 == 0 && spouse2 != 0) || (spouse2 == 0 && spouse1 != 0)) {
                        // family with a single known parent
                        int parentId = spouse1 == 0 ? spouse2 : spouse1;
                        Individual parentIndividual = individualDao.getRecordById(parentId);

                        String[] pair = new String[2];
                        pair[0] = Integer.toString(familyId);
                        pair[1] = parentIndividual.getNewName();
                        addSpouseTo.add(pair);

                    }
                }
                dialog.setAddAsSpouseTo(addSpouseTo);
                dialog.setChildId(indiId);
                Main.getApplication().show(dialog);
            } else if ("Add Spouse".equals(type)) {
                AddSpouseDialog dialog = new AddSpouseDialog(mainFrame, true);
                dialog.setTitle(type);
                dialog.setLocationRelativeTo(mainFrame);
                dialog.setSearchVisible(false);

                List<String[]> relationTo = new ArrayList<String[]>();
                String[] pair = new String[2];
                pair[0] = "0";
                pair[1] = "New Spouse";
                relationTo.add(pair);

                ChildDao childDao = ChildDao.getInstance();
                IndividualDao individualDao = IndividualDao.getInstance();
                Individual parent = individualDao.getRecordById(indiId);

                FamilyDao familyDao = FamilyDao.getInstance();
                List<Family> families = familyDao.getRecordsBySpouseId(indiId);

                // A family is offered only when the individual has no partner in it and it has at
                // least one child. The label names the individual and the first child that can be
                // read, with and etc. added when there are more. Example: two children gives
                // Spouse:Ann & Children:Tom and etc.
                if (!families.isEmpty()) {
                    for (Family family : families) {
                        int familyId = family.getId();
                        if (family.getSpouse1() == 0 || family.getSpouse2() == 0) {
                            List<Child> faimilyChildren = childDao.getRecordsByFamilyId(familyId);

                            if (!faimilyChildren.isEmpty()) {
                                Individual childIndividual = null;
                                for (Child childEntity : faimilyChildren) {
                                    childIndividual = individualDao.getRecordById(childEntity.getIndiId());
                                    if (childIndividual != null) {
                                        break;
                                    }
                                }
                                String plural = "";
                                if (faimilyChildren.size() > 1) {
                                    plural = " and etc.";
                                }
                                String[] familyPair = new String[2];
                                familyPair[0] = Integer.toString(familyId);
                                familyPair[1] = "Spouse:" + parent.getNewName() + " & Children:" + childIndividual.getNewName() + plural;
                                relationTo.add(familyPair);
                            }
                        }
                    }
                }
                dialog.setRelationTo(relationTo);

                dialog.setSpouseId(indiId);

                // Relationship choices as [id, label] pairs. The ids are passed to the dialog as
                // strings, unchanged.
                String[][] list = {
                    {"1", "not married"},
                    {"23", "Marriage Bann"},
                    {"24", "Marriage Contract"},
                    {"25", "Marriage License"},
                    {"26", "Marriage"},
                    {"27", "Marriage Settlement"}
                };

                List<String[]> relationship = new ArrayList<String[]>();
                for (int i = 0; i < list.length; i++) {
                    String[] relationshipPair = new String[2];
                    relationshipPair[0] = list[i][0];
                    relationshipPair[1] = list[i][1];
                    relationship.add(relationshipPair);
                }
                dialog.setRelations(relationship);
                // The new spouse's default gender is the opposite of the individual's; any value
                // other than M or F gives U.
                if ("M".equals(parent.getSex())) {
                    dialog.setGender("F");
                } else if ("F".equals(parent.getSex())) {
                    dialog.setGender("M");
                } else {
                    dialog.setGender("U");
                }

                Main.getApplication().show(dialog);
            } else if ("Add Child".equals(type)) {
                AddChildDialog dialog = new AddChildDialog(mainFrame, true);
                dialog.setTitle(type);
                dialog.setLocationRelativeTo(mainFrame);
                dialog.setSearchVisible(false);
                dialog.setParentId(indiId);

                List<String[]> familyTo = new ArrayList<String[]>();
                String[] pair = new String[2];
                pair[0] = "0";
                pair[1] = "New Family";
                familyTo.add(pair);

                IndividualDao individualDao = IndividualDao.getInstance();
                Individual parent = individualDao.getRecordById(indiId);
                boolean isChildSurnameSet = false;
                // A male parent's surname becomes the child's default surname.
                if (parent.getSex().equals("M")) {
                    dialog.setChildSurname(parent.getSurname());
                    isChildSurnameSet = true;
                }

                FamilyDao familyDao = FamilyDao.getInstance();
                List<Family> families = familyDao.getRecordsBySpouseId(indiId);

                if (!families.isEmpty()) {
                    // If the parent is not male and has exactly one family, a male spouse in that
                    // family supplies the surname instead. Example: a mother with one family whose
                    // husband is Smith gives Smith; with two families, no surname is set.
                    boolean canSetChildSurname = !isChildSurnameSet && families.size() == 1;
                    for (Family family : families) {
                        int familyId = family.getId();
                        // The spouse is whichever slot does not hold the parent; 0 there means the
                        // other parent is unknown.
                        int spouseId = family.getSpouse1() == indiId ? family.getSpouse2() : family.getSpouse1();

                        String spouseName = "";
                        if (spouseId == 0) {
                            spouseName = " & Unknown";
                        } else {
                            Individual spouse = individualDao.getRecordById(spouseId);
                            spouseName = " & " + spouse.getNewName();

                            if (canSetChildSurname && spouse.getSex().equals("M")) {
                                dialog.setChildSurname(spouse.getSurname());
                            }
                        }

                        // Each of the parent's families is offered, labelled as parent name and
                        // spouse name, for example Ann & Unknown.
                        String[] p = new String[2];
                        p[0] = Integer.toString(familyId);
                        p[1] = parent.getNewName() + spouseName;
                        familyTo.add(p);
                    }

                }

                dialog.setFamilyTo(familyTo);
                dialog.setPedigrees(Utils.getPedigrees());
                Main.getApplication().show(dialog);
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
    }

    /**
     * Returns the individual's own facts followed by the facts of every family in which the
     * individual is a spouse, in the order the DAO returns the families. The facts are not
     * de-duplicated or sorted.
     */
    public List<Fact> getIndiFacts(int indiId) throws SQLException {
        FactDao factDao = FactDao.getInstance();

        List<Fact> facts = new ArrayList<Fact>();
        List<Fact> individualFacts = factDao.getRecordsByIndiId(indiId);
        facts.addAll(individualFacts);

        FamilyDao familyDao = FamilyDao.getInstance();
        List<Family> families = familyDao.getRecordsBySpouseId(indiId);

        if (!families.isEmpty()) {
            for (Family family : families) {
                int familyId = family.getId();
                List<Fact> familyFacts = factDao.getRecordsByFamilyId(familyId);
                facts.addAll(familyFacts);
            }
        }
        return facts;
    }

    /**
     * Saves the individual with a fresh timestamp, then notifies the views and, when checkProblem
     * is true, re-runs problem checks. Notifications run only after a successful commit; on
     * failure nothing is notified.
     */
    public void updateIndividual(Individual individual, boolean checkProblem) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        individual.setTimestamp(now);
        try {
            Config.db.getConnection().setAutoCommit(false);
            IndividualDao.getInstance().editRecord(individual, true);
            Config.db.commit();

            notifyIndividualChanged(individual);
            if (checkProblem) {
                ProblemController.getInstance().update(individual);
            }
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        } finally {
            Config.db.autoCommitTrue();
        }
    }

    /**
     * Updates the panel row, the tree view's name display and AppController, in that order, for
     * one individual.
     */
    public void notifyIndividualChanged(Individual individual) {
        view.updateIndividualRow(individual);
        TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
        treeViewTabController.notifyIndividualNameChanged(individual.getId());
        AppController appController = (AppController) Config.controllers.get(AppController.class.getSimpleName());
        appController.onIndividualChanged(individual);
    }

    /**
     * Saves an alternative name with a new timestamp in its own transaction; no views are
     * notified.
     */
    public void updateIndividualName(IndividualName individualName) {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        individualName.setTimestamp(now);
        try {
            Config.db.getConnection().setAutoCommit(false);
            IndividualDao.getInstance().editAltNameRecord(individualName, true);
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        } finally {
            Config.db.autoCommitTrue();
        }
    }

    /**
     * Opens add dialogs for an individual's citation, address or note. Citations and notes get
     * link type "i" and the individual's id; the address dialog gets only the id. parent is passed
     * through to each dialog.
     */
    public void launchDialog(String type, int id, JPanel parent) {
        JFrame mainFrame = Config.app.getMainFrame();

        if ("Add Citation".equals(type)) {
            AddCitationDialog dialog = new AddCitationDialog(mainFrame, true);
            dialog.setTitle(type);
            dialog.setLocationRelativeTo(mainFrame);
            dialog.setParent(parent);
            dialog.setType("i");
            dialog.setId(id);
            dialog.setQualitylist(Utils.getQualities());

            SourceDao sourceDao = SourceDao.getInstance();
            List<Source> sources = null;
            try {
                sources = sourceDao.getRecords();
            } catch (SQLException ex) {
                LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
                return;
            }
            // Sources are listed as [id, title] pairs. When there are no sources, hideExisting is
            // called instead of passing an empty list.
            List<String[]> sourceList = new ArrayList<String[]>();
            for (Source source : sources) {
                String[] pair = new String[2];
                pair[0] = Integer.toString(source.getId());
                pair[1] = source.getTitle();
                sourceList.add(pair);
            }
            if (sourceList.size() > 0) {
                dialog.setSourceList(sourceList);
            } else {
                dialog.hideExisting();
            }
            Main.getApplication().show(dialog);
        } else if ("Add Address".equals(type)) {
            AddAddressDialog dialog = new AddAddressDialog(mainFrame, true);
            dialog.setTitle(type);
            dialog.setLocationRelativeTo(mainFrame);
            dialog.setParent(parent);
            dialog.setIndiId(id);
            Main.getApplication().show(dialog);
        } else if ("Add Note".equals(type)) {
            AddNoteDialog dialog = new AddNoteDialog(mainFrame, true);
            dialog.setTitle(type);
            dialog.setLocationRelativeTo(mainFrame);
            dialog.setParent(parent);
            dialog.setType("i");
            dialog.setId(id);
            Main.getApplication().show(dialog);
        }
    }

    /**
     * Same as the individual version for citations and notes, but with link type "f", so they
     * attach to the fact with this id.
     */
    public void launchFactDialog(String type, int id, JPanel parent) {
        JFrame mainFrame = Config.app.getMainFrame();

        if ("Add Citation".equals(type)) {
            AddCitationDialog dialog = new AddCitationDialog(mainFrame, true);
            dialog.setTitle(type);
            dialog.setLocationRelativeTo(mainFrame);
            dialog.setParent(parent);
            dialog.setType("f");
            dialog.setId(id);
            dialog.setQualitylist(Utils.getQualities());

            SourceDao sourceDao = SourceDao.getInstance();
            List<Source> sources = null;
            try {
                sources = sourceDao.getRecords();
            } catch (SQLException ex) {
                LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
                return;
            }
            List<String[]> sourceList = new ArrayList<String[]>();
            for (Source source : sources) {
                String[] pair = new String[2];
                pair[0] = Integer.toString(source.getId());
                pair[1] = source.getTitle();
                sourceList.add(pair);
            }
            if (sourceList.size() > 0) {
                dialog.setSourceList(sourceList);
            } else {
                dialog.hideExisting();
            }

            Main.getApplication().show(dialog);
        } else if ("Add Note".equals(type)) {
            AddNoteDialog dialog = new AddNoteDialog(mainFrame, true);
            dialog.setTitle(type);
            dialog.setLocationRelativeTo(mainFrame);
            dialog.setParent(parent);
            dialog.setType("f");
            dialog.setId(id);
            Main.getApplication().show(dialog);
        }
    }

    /**
     * Only Add Note is handled here, with link type "c" for a citation.
     */
    public void launchCitationDialog(String type, int id, JPanel parent) {

        JFrame mainFrame = Config.app.getMainFrame();
        if ("Add Note".equals(type)) {
            AddNoteDialog dialog = new AddNoteDialog(mainFrame, true);
            dialog.setTitle(type);
            dialog.setLocationRelativeTo(mainFrame);
            dialog.setParent(parent);
            dialog.setType("c");
            dialog.setId(id);
            Main.getApplication().show(dialog);
        }
    }

    /**
     * Notes use link type "s". Add Repository loads every repository so the dialog can offer
     * existing ones, and returns without showing a dialog if that read fails.
     */
    public void launchSourceDialog(String type, int id, JPanel parent) {
        JFrame mainFrame = Config.app.getMainFrame();
        if ("Add Note".equals(type)) {
            AddNoteDialog dialog = new AddNoteDialog(mainFrame, true);
            dialog.setTitle(type);
            dialog.setLocationRelativeTo(mainFrame);
            dialog.setParent(parent);
            dialog.setType("s");
            dialog.setId(id);
            Main.getApplication().show(dialog);
        } else if ("Add Repository".equals(type)) {
            AddRepositoryDialog dialog = new AddRepositoryDialog(mainFrame, true);
            dialog.setTitle(type);
            dialog.setLocationRelativeTo(mainFrame);
            dialog.setParent(parent);
            dialog.setId(id);

            List<Repository> repositories = null;
            try {
                repositories = RepositoryDao.getInstance().getRecords();
            } catch (SQLException ex) {
                LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
                return;
            }
            dialog.setExistingRepository(repositories);

            Main.getApplication().show(dialog);
        }
    }

    /**
     * Only Add Note is handled, with link type "r" for a repository.
     */
    public void launchRepositoryDialog(String type, int id, JPanel parent) {
        JFrame mainFrame = Config.app.getMainFrame();
        if ("Add Note".equals(type)) {
            AddNoteDialog dialog = new AddNoteDialog(mainFrame, true);
            dialog.setTitle(type);
            dialog.setLocationRelativeTo(mainFrame);
            dialog.setParent(parent);
            dialog.setType("r");
            dialog.setId(id);
            Main.getApplication().show(dialog);
        }
    }

    /**
     * Only Add Note is handled, with link type "a" for an address. These codes match the ones
     * unlinkNote switches on.
     */
    public void launchAddressDialog(String type, int id, JPanel parent) {
        JFrame mainFrame = Config.app.getMainFrame();
        if ("Add Note".equals(type)) {
            AddNoteDialog dialog = new AddNoteDialog(mainFrame, true);
            dialog.setTitle(type);
            dialog.setLocationRelativeTo(mainFrame);
            dialog.setParent(parent);
            dialog.setType("a");
            dialog.setId(id);
            Main.getApplication().show(dialog);
        }
    }

    /**
     * Citations on a note use link type "n"; the source list is built the same way as for
     * individuals and facts.
     */
    public void launchNoteDialog(String type, int id, JPanel parent) {
        JFrame mainFrame = Config.app.getMainFrame();

        if ("Add Citation".equals(type)) {
            AddCitationDialog dialog = new AddCitationDialog(mainFrame, true);
            dialog.setTitle(type);
            dialog.setLocationRelativeTo(mainFrame);
            dialog.setParent(parent);
            dialog.setType("n");
            dialog.setId(id);
            dialog.setQualitylist(Utils.getQualities());

            SourceDao sourceDao = SourceDao.getInstance();
            List<Source> sources = null;
            try {
                sources = sourceDao.getRecords();
            } catch (SQLException ex) {
                LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
                return;
            }
            List<String[]> sourceList = new ArrayList<String[]>();
            for (Source source : sources) {
                String[] pair = new String[2];
                pair[0] = Integer.toString(source.getId());
                pair[1] = source.getTitle();
                sourceList.add(pair);
            }
            if (sourceList.size() > 0) {
                dialog.setSourceList(sourceList);
            } else {
                dialog.hideExisting();
            }
            Main.getApplication().show(dialog);
        }
    }

    /**
     * Only Add Note is handled, with link type "m" for a media record.
     */
    public void launchMediaDialog(String type, int id, JPanel parent) {

        JFrame mainFrame = Config.app.getMainFrame();
        if ("Add Note".equals(type)) {
            AddNoteDialog dialog = new AddNoteDialog(mainFrame, true);
            dialog.setTitle(type);
            dialog.setLocationRelativeTo(mainFrame);
            dialog.setParent(parent);
            dialog.setType("m");

            dialog.setId(id);
            Main.getApplication().show(dialog);
        }
    }

    /**
     * Add Child variant that can preselect a family. It differs from the two-argument version in
     * one rule: a family whose other spouse is unknown is offered only when it already has
     * children.
     */
    public void launchDialog(String type, int indiId, int selectedFamilyId) {
        try {
            JFrame mainFrame = Config.app.getMainFrame();
            if ("Add Child".equals(type)) {
                AddChildDialog dialog = new AddChildDialog(mainFrame, true);
                dialog.setTitle(type);
                dialog.setLocationRelativeTo(mainFrame);
                dialog.setSearchVisible(false);
                dialog.setParentId(indiId);

                List<String[]> familyTo = new ArrayList<String[]>();
                String[] pair = new String[2];
                pair[0] = "0";
                pair[1] = "New Family";
                familyTo.add(pair);

                IndividualDao individualDao = IndividualDao.getInstance();
                Individual parent = individualDao.getRecordById(indiId);
                boolean isChildSurnameSet = false;
                if (parent.getSex().equals("M")) {
                    dialog.setChildSurname(parent.getSurname());
                    isChildSurnameSet = true;
                }

                FamilyDao familyDao = FamilyDao.getInstance();
                ChildDao childDao = ChildDao.getInstance();
                List<Family> families = familyDao.getRecordsBySpouseId(indiId);

                if (!families.isEmpty()) {
                    boolean canSetChildSurname = !isChildSurnameSet && families.size() == 1;
                    for (Family family : families) {
                        int familyId = family.getId();
                        int spouseId = family.getSpouse1() == indiId ? family.getSpouse2() : family.getSpouse1();

                        String spouseName = "";
                        if (spouseId == 0) {
                            List<Child> faimilyChildren = childDao.getRecordsByFamilyId(familyId);
                            // Example: the parent is alone in family 8 with no children, so family
                            // 8 is left out; with one child it appears as Ann & Unknown.
                            if (faimilyChildren.isEmpty()) {
                                continue;
                            }
                            spouseName = " & Unknown";
                        } else {
                            Individual spouse = individualDao.getRecordById(spouseId);
                            spouseName = " & " + spouse.getNewName();

                            if (canSetChildSurname && spouse.getSex().equals("M")) {
                                dialog.setChildSurname(spouse.getSurname());
                            }
                        }

                        List<Child> children = new ArrayList<Child>();

                        String[] p = new String[2];
                        p[0] = Integer.toString(familyId);
                        p[1] = parent.getNewName() + spouseName;
                        familyTo.add(p);
                    }
                }

                dialog.setFamilyTo(familyTo);
                // A value of 0 leaves the dialog's default choice.
                if (selectedFamilyId != 0) {
                    dialog.setFamily(selectedFamilyId);
                }

                dialog.setPedigrees(Utils.getPedigrees());
                Main.getApplication().show(dialog);
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
    }

    /**
     * Prepares UnlinkDialog to detach an individual from parents or spouses. The exact title
     * Unlink From Parents lists the families the individual is a child of; any other title lists
     * the families where the individual is a spouse. For each family, the dialog gets a [family
     * id, label] pair and the family's child individuals keyed by family id.
     */
    public void launchUnlinkDialog(String type, int indiId) {

        try {
            JFrame mainFrame = Config.app.getMainFrame();

            UnlinkDialog dialog = new UnlinkDialog(mainFrame, true);
            dialog.setTitle(type);
            dialog.setLocationRelativeTo(mainFrame);
            dialog.setId(indiId);

            List<String[]> parents = new ArrayList<String[]>();
            HashMap<Integer, List<Individual>> children = new HashMap<Integer, List<Individual>>();
            IndividualDao individualDao = IndividualDao.getInstance();
            FamilyDao familyDao = FamilyDao.getInstance();
            ChildDao childDao = ChildDao.getInstance();

            individualDao.getRecordById(indiId);
            if ("Unlink From Parents".equals(type)) {
                dialog.setType("parents");
                List<Child> childrenList = childDao.getRecordsByIndiId(indiId);

                for (Child child : childrenList) {
                    int familyId = child.getFamilyId();
                    Family family = familyDao.getRecordById(familyId);
                    // Families that cannot be read, or that have no parent at all, are skipped.
                    if (family == null || (family.getSpouse1() == 0 && family.getSpouse2() == 0)) {
                        continue;
                    }
                    String parentsPair = "";
                    // A missing spouse shows as Unknown on either side. Example: slots 0 and Mary
                    // give Unknown & Mary.
                    if (family.getSpouse1() > 0) {
                        Individual spouse1 = individualDao.getRecordById(family.getSpouse1());
                        parentsPair += spouse1.getNewName();
                    } else {
                        parentsPair += "Unknown";
                    }
                    parentsPair += " & ";
                    if (family.getSpouse2() > 0) {
                        Individual spouse2 = individualDao.getRecordById(family.getSpouse2());
                        parentsPair += spouse2.getNewName();
                    } else {
                        parentsPair += "Unknown";
                    }

                    String[] pair = new String[2];
                    pair[0] = Integer.toString(familyId);
                    pair[1] = parentsPair;
                    parents.add(pair);

                    List<Individual> childIndividuals = new ArrayList<Individual>();
                    List<Child> childListInFamily = childDao.getRecordsByFamilyId(familyId);
                    for (Child c : childListInFamily) {
                        // Each child row is turned into its Individual, so the map holds full
                        // records for each family.
                        childIndividuals.add(individualDao.getRecordById(c.getIndiId()));
                    }
                    children.put(familyId, childIndividuals);

                }
                // With no listable families, a message is shown and no dialog opens.
                if (parents.size() < 1) {
                    JOptionPane.showMessageDialog(null, "Sorry, this individual does not have any parents.", "Try again", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            } else {
                dialog.setType("spouses");
                List<Family> families = familyDao.getRecordsBySpouseId(indiId);
                if (!families.isEmpty()) {
                    for (Family family : families) {
                        int familyId = family.getId();
                        String parentsPair = "";
                        if (family.getSpouse1() > 0) {
                            Individual spouse1 = individualDao.getRecordById(family.getSpouse1());
                            parentsPair += spouse1.getNewName();
                        } else {
                            parentsPair += "Unknown";
                        }
                        parentsPair += " & ";
                        if (family.getSpouse2() > 0) {
                            Individual spouse2 = individualDao.getRecordById(family.getSpouse2());
                            parentsPair += spouse2.getNewName();
                        } else {
                            parentsPair += "Unknown";
                        }
                        String[] pair = new String[2];
                        pair[0] = Integer.toString(familyId);
                        pair[1] = parentsPair;
                        parents.add(pair);

                        List<Individual> childIndividuals = new ArrayList<Individual>();
                        List<Child> childListInFamily = childDao.getRecordsByFamilyId(familyId);
                        for (Child c : childListInFamily) {
                            childIndividuals.add(individualDao.getRecordById(c.getIndiId()));
                        }
                        children.put(familyId, childIndividuals);
                    }
                }
                if (parents.size() < 1) {
                    JOptionPane.showMessageDialog(null, "Sorry, this individual does not have any spouses.", "Try again", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            dialog.setParents(parents);
            dialog.setChildren(children);

            Main.getApplication().show(dialog);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }

    }

    /**
     * Reads the stored individual and copies the given object's name, sex, email, default family
     * and timestamp fields onto it with setIndividual. It then applies setBirthAndDeath to that
     * stored copy, which is not returned. A read failure reports the error and stops.
     */
    public void refreshIndividual(Individual individual) {
        IndividualDao individualDao = IndividualDao.getInstance();
        Individual originalIndividual = null;
        try {
            originalIndividual = individualDao.getRecordById(individual.getId());
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        }

        originalIndividual.setIndividual(
                individual.getDefaultFamilyId(),
                individual.getGivenName(),
                individual.getNamePrefix(),
                individual.getName(),
                individual.getNameSuffix(),
                individual.getSurnPrefix(),
                individual.getSurname(),
                individual.getEmail(),
                individual.getNickname(),
                individual.getAlias(),
                individual.getPhyDescription(),
                individual.getSex(),
                individual.getTimestamp(),
                individual.getCreated());

        individualDao.setBirthAndDeath(originalIndividual);
    }

    /**
     * Shows the source viewer with its repositories and notes, then saves the six text fields if
     * any changed. A failure loading either list reports the error and returns before the dialog
     * opens.
     */
    public void launchEditSourceDialog(String title, final Source source, JPanel parent) {
        JFrame mainFrame = Config.app.getMainFrame();
        final ViewSourceDialog dialog = new ViewSourceDialog(mainFrame, true);
        dialog.setTitle(title);
        dialog.setLocationRelativeTo(mainFrame);
        dialog.setParent(parent);
        dialog.setSource(source);

        try {
            RepositoryDao repositoryDao = RepositoryDao.getInstance();
            dialog.setRepositoryModelData(repositoryDao.getRecordsBySourceId(source.getId()));

            NoteDao noteDao = NoteDao.getInstance();
            dialog.setNoteModelData(noteDao.getRecordsBySourceId(source.getId()));

            Main.getApplication().show(dialog);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        }

        if (dialog.isDeleted()) {
            dialog.destroy();
            dialog.dispose();
            return;
        }

        // Title, reference and text are compared directly. Author, abbreviation and publication
        // treat a stored null as empty, so null against an empty field is not a change.
        if (!source.getTitle().equals(dialog.getTitle())
                || !source.getReferenceNumber().equals(dialog.getReference())
                || !source.getText().equals(dialog.getSourceText())
                || !dialog.getAuthor().equals((source.getAuthor() == null ? "" : source.getAuthor()))
                || !dialog.getAbbreviation().equals((source.getAbbreviation() == null ? "" : source.getAbbreviation()))
                || !dialog.getPublication().equals((source.getPublication() == null ? "" : source.getPublication()))) {
            source.setTitle(dialog.getTitle());
            source.setReferenceNumber(dialog.getReference());
            source.setText(dialog.getSourceText());
            source.setAbbreviation(dialog.getAbbreviation());
            source.setAuthor(dialog.getAuthor());
            source.setPublication(dialog.getPublication());
            source.setTimestamp(new Timestamp(System.currentTimeMillis()));

            try {
                Config.db.getConnection().setAutoCommit(false);
                SourceDao.getInstance().editRecord(source, true);
                Config.db.commit();
                // Whichever table type opened the dialog is the one refreshed.
                if (parent != null && parent instanceof CitationsTablePanel) {
                    ((CitationsTablePanel) parent).fireModelDataChanged();
                }
                if (parent != null && parent instanceof SourcesTablePanel) {
                    ((SourcesTablePanel) parent).fireModelDataChanged();
                }
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException e) {
                }
                LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            } finally {
                Config.db.autoCommitTrue();
            }
        }
        dialog.destroy();
        dialog.dispose();
    }

    /**
     * After confirmation, deleteSource does the work. A SourcesTablePanel drops the row, and a
     * CitationsTablePanel is told the source was removed; any other parent, or null, gets no
     * update.
     */
    public void deleteSource(final Source source, JPanel parent) {
        int answer = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "Do you wish to delete this source?", "Confirmation", JOptionPane.YES_NO_OPTION);

        if (answer > 0) {
            return;
        } else if (answer == -1) {
            System.out.println("X");
            return;
        }

        if (deleteSource(source)) {
            if (parent != null && parent instanceof SourcesTablePanel) {
                ((SourcesTablePanel) parent).fireModelDataDeleted(source);
            } else if (parent != null && parent instanceof CitationsTablePanel) {
                ((CitationsTablePanel) parent).notifySourceRemoved(source);
            }
        }
    }

    /**
     * In one transaction: deletes the source, gives a new timestamp to every repository returned
     * by getRecordsBySourceId and saves it, then deletes the source's notes and the citations that
     * use it. The repositories are read after the source delete, within the same transaction.
     */
    public boolean deleteSource(Source source) {
        SourceDao sourceDao = SourceDao.getInstance();
        NoteDao noteDao = NoteDao.getInstance();
        CitationDao citationDao = CitationDao.getInstance();
        try {
            Config.db.getConnection().setAutoCommit(false);
            sourceDao.deleteRecord(source.getId(), true);

            RepositoryDao repositoryDao = RepositoryDao.getInstance();
            List<Repository> repositories = repositoryDao.getRecordsBySourceId(source.getId());
            for (Repository repository : repositories) {
                repository.setTimestamp(new Timestamp(System.currentTimeMillis()));
                repositoryDao.editRecord(repository, true);
            }
            noteDao.deleteRecordsBySourceId(source.getId(), true);
            citationDao.deleteRecordsBySourceId(source.getId(), true);
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return true;
        } finally {
            Config.db.autoCommitTrue();
        }
        return true;
    }

    /**
     * Shows the citation viewer with its notes and saves page, quality and text when any of them
     * changed. A failure loading notes is reported, but the dialog still opens.
     */
    public void launchEditCitationDialog(String title, final Citation citation, JPanel parent) {
        JFrame mainFrame = Config.app.getMainFrame();
        final ViewCitationDialog dialog = new ViewCitationDialog(mainFrame, true);
        dialog.setTitle(title);
        dialog.setLocationRelativeTo(mainFrame);
        dialog.setQualitylist(Utils.getQualities());
        dialog.setParent(parent);
        dialog.setCitation(citation);

        NoteDao noteDao = NoteDao.getInstance();
        try {
            dialog.setNoteModelData(noteDao.getRecordsByCitationId(citation.getId()));
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }

        Main.getApplication().show(dialog);

        if (dialog.isDeleted()) {
            dialog.destroy();
            dialog.dispose();
            return;
        }

        if (!citation.getPage().equals(dialog.getPage())
                || !citation.getQuality().equals(dialog.getQuality())
                || !citation.getText().equals(dialog.getCitationText())) {
            citation.setPage(dialog.getPage());
            citation.setQuality(dialog.getQuality());
            citation.setText(dialog.getCitationText());
            citation.setTimestamp(new Timestamp(System.currentTimeMillis()));

            try {
                Config.db.getConnection().setAutoCommit(false);
                CitationDao.getInstance().editRecord(citation, true);
                Config.db.commit();
                if (parent != null && parent instanceof CitationsTablePanel) {
                    ((CitationsTablePanel) parent).fireModelDataChanged();
                }
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException e) {
                }
                LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            } finally {
                Config.db.autoCommitTrue();
            }
        }
        dialog.destroy();
        dialog.dispose();
    }

    /**
     * Nine address fields are compared, and any difference saves all nine with a new timestamp. A
     * failure loading notes is reported, but the dialog still opens.
     */
    public void launchEditAddressDialog(String title, Address address, JPanel parent) {
        JFrame mainFrame = Config.app.getMainFrame();
        final ViewAddressDialog dialog = new ViewAddressDialog(mainFrame, true);
        dialog.setTitle(title);
        dialog.setLocationRelativeTo(mainFrame);
        dialog.setParent(parent);
        dialog.setAddress(address);

        NoteDao noteDao = NoteDao.getInstance();
        try {
            dialog.setNoteModelData(noteDao.getRecordsByAddressId(address.getId()));
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
        Main.getApplication().show(dialog);

        if (dialog.isDeleted()) {
            dialog.destroy();
            dialog.dispose();
            return;
        }

        if (!address.getStreetAddress().equals(dialog.getStreet())
                || !address.getCity().equals(dialog.getCity())
                || !address.getProvince().equals(dialog.getProvince())
                || !address.getPostcode().equals(dialog.getPostcode())
                || !address.getCountry().equals(dialog.getCountry())
                || !address.getPhone().equals(dialog.getPhone())
                || !address.getFax().equals(dialog.getFax())
                || !address.getEmail().equals(dialog.getEmail())
                || !address.getWebsite().equals(dialog.getWebsite())) {

            address.setStreetAddress(dialog.getStreet());
            address.setCity(dialog.getCity());
            address.setProvince(dialog.getProvince());
            address.setPostcode(dialog.getPostcode());
            address.setCountry(dialog.getCountry());
            address.setPhone(dialog.getPhone());
            address.setFax(dialog.getFax());
            address.setEmail(dialog.getEmail());
            address.setWebsite(dialog.getWebsite());
            address.setTimestamp(new Timestamp(System.currentTimeMillis()));

            try {
                Config.db.getConnection().setAutoCommit(false);
                AddressDao.getInstance().editRecord(address, true);
                Config.db.commit();
                if (parent != null && parent instanceof AddressTablePanel) {
                    ((AddressTablePanel) parent).fireModelDataChanged();
                }
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException e) {
                }
                LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            } finally {
                Config.db.autoCommitTrue();
            }
        }
        dialog.destroy();
        dialog.dispose();
    }

    /**
     * parent is cast to AddressTablePanel without a null check when the delete succeeds, so it
     * must be that panel.
     */
    public void deleteAddress(final Address address, JPanel parent) {
        int answer = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "Do you wish to delete this address?", "Confirmation", JOptionPane.YES_NO_OPTION);

        if (answer > 0) {
            return;
        } else if (answer == -1) {
            System.out.println("X");
            return;
        }

        try {
            Config.db.getConnection().setAutoCommit(false);
            if (deleteAddress(address)) {
                ((AddressTablePanel) parent).fireModelDataDeleted(address);
            }
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        } finally {
            Config.db.autoCommitTrue();
        }
    }

    /**
     * Notes linked to the address are removed only after the address delete returns true, and the
     * result needs both to succeed.
     */
    public boolean deleteAddress(Address address) throws SQLException {
        boolean deleted = AddressDao.getInstance().deleteRecord(address, true) && NoteDao.getInstance().deleteRecordsByAddressId(address.getId(), true);
        return deleted;
    }

    /**
     * Shows the note viewer with its citations (link type "n") and their sources. A load failure
     * returns before the dialog opens.
     */
    public void launchEditNoteDialog(String title, Note note, JPanel parent) {
        JFrame mainFrame = Config.app.getMainFrame();
        final ViewNoteDialog dialog = new ViewNoteDialog(mainFrame, true);
        dialog.setTitle(title);
        dialog.setLocationRelativeTo(mainFrame);
        dialog.setParent(parent);
        dialog.setNote(note);

        CitationDao citationDao = CitationDao.getInstance();
        SourceDao sourceDao = SourceDao.getInstance();

        try {
            List<Citation> citations = citationDao.getRecordsByTypeId("n", note.getId());
            for (Citation citation : citations) {
                if (citation.getSourceId() > 0) {
                    Source source = sourceDao.getRecordById(citation.getSourceId());
                    citation.setSource(source);
                }
            }
            dialog.setCitationModelData(citations);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        }

        Main.getApplication().show(dialog);

        if (dialog.isDeleted()) {
            dialog.destroy();
            dialog.dispose();
            return;
        }

        // The stored text is trimmed before the comparison, so leading or trailing spaces in the
        // stored copy alone do not cause a save.
        if (!note.getText().trim().equals(dialog.getNoteText())) {
            note.setText(dialog.getNoteText());
            note.setTimestamp(new Timestamp(System.currentTimeMillis()));
            try {
                Config.db.getConnection().setAutoCommit(false);
                NoteDao.getInstance().editRecord(note, true);
                Config.db.commit();
                if (parent != null && parent instanceof NotesTablePanel) {
                    ((NotesTablePanel) parent).fireModelDataChanged();
                }
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException e) {
                }
                LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            } finally {
                Config.db.autoCommitTrue();
            }
        }
        dialog.destroy();
        dialog.dispose();
    }

    /**
     * A null parent skips the table update; otherwise it must be a NotesTablePanel.
     */
    public void deleteNote(final Note note, JPanel parent) {
        int answer = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "Do you wish to delete this note?", "Confirmation", JOptionPane.YES_NO_OPTION);

        if (answer > 0) {
            return;
        } else if (answer == -1) {
            System.out.println("X");
            return;
        }

        try {
            Config.db.getConnection().setAutoCommit(false);
            if (deleteNote(note) && parent != null) {
                ((NotesTablePanel) parent).fireModelDataDeleted(note);
            }
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        } finally {
            Config.db.autoCommitTrue();
        }
    }

    /**
     * Citations attached to the note (link type "n") are removed only after the note row has been
     * deleted.
     */
    public boolean deleteNote(Note note) throws SQLException {
        boolean deleted = NoteDao.getInstance().deleteRecord(note, true);
        if (deleted) {
            CitationDao.getInstance().deleteRecordsByTypeId("n", note.getId(), true);
        }
        return deleted;
    }

    /**
     * Detaches a note from its owner by zeroing the id field that matches its link type, then
     * saves the note; the note itself is kept. Codes: a address, c citation, f fact, i individual,
     * s source, fam family, m media, r repository. An unknown code changes only the timestamp. The
     * row leaves the NotesTablePanel when editRecord returns true.
     */
    public boolean unlinkNote(Note note, JPanel parent) {
        NoteDao noteDao = NoteDao.getInstance();

        if ("a".equals(note.getLinkType())) {
            note.setAddressId(0);
        } else if ("c".equals(note.getLinkType())) {
            note.setCitationId(0);
        } else if ("f".equals(note.getLinkType())) {
            note.setFactId(0);
        } else if ("i".equals(note.getLinkType())) {
            note.setIndiId(0);
        } else if ("s".equals(note.getLinkType())) {
            note.setSourceId(0);
        } else if ("fam".equals(note.getLinkType())) {
            note.setFamilyId(0);
        } else if ("m".equals(note.getLinkType())) {
            note.setMediaId(0);
        } else if ("r".equals(note.getLinkType())) {
            note.setRepositoryId(0);
        }

        note.setTimestamp(new Timestamp(System.currentTimeMillis()));
        try {
            Config.db.getConnection().setAutoCommit(false);
            if (noteDao.editRecord(note, true)) {
                ((NotesTablePanel) parent).fireModelDataDeleted(note);
            }
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return true;
        } finally {
            Config.db.autoCommitTrue();
        }
        return true;
    }

    /**
     * Shows the repository viewer with its address and notes, then saves the name and the nine
     * address fields when any of them changed. A repository without a stored address gets a blank
     * Address, which is inserted on the first change.
     */
    public void launchEditRepositoryDialog(String title, final Repository repository, JPanel parent) {
        JFrame mainFrame = Config.app.getMainFrame();
        final ViewRepositoryDialog dialog = new ViewRepositoryDialog(mainFrame, true);
        dialog.setTitle(title);
        dialog.setLocationRelativeTo(mainFrame);
        dialog.setParent(parent);
        dialog.setRepository(repository);

        AddressDao addressDao = AddressDao.getInstance();
        Address address = null;
        boolean newAddress = false;
        try {
            address = addressDao.getRecordById(repository.getAddressId());

            // newAddress records that this Address is not yet in the database, which decides
            // between saveRecord and editRecord below.
            if (address == null) {
                address = new Address();
                newAddress = true;
            }
            dialog.setAddress(address);

            NoteDao noteDao = NoteDao.getInstance();
            dialog.setNoteModelData(noteDao.getRecordsByRepositoryId(repository.getId()));
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
        Main.getApplication().show(dialog);

        if (dialog.isDeleted()) {
            dialog.destroy();
            dialog.dispose();
            return;
        }
        if (!repository.getName().equals(dialog.getName())
                || !address.getStreetAddress().equals(dialog.getStreet())
                || !address.getCity().equals(dialog.getCity())
                || !address.getProvince().equals(dialog.getProvince())
                || !address.getPostcode().equals(dialog.getPostcode())
                || !address.getCountry().equals(dialog.getCountry())
                || !address.getPhone().equals(dialog.getPhone())
                || !address.getFax().equals(dialog.getFax())
                || !address.getEmail().equals(dialog.getEmail())
                || !address.getWebsite().equals(dialog.getWebsite())) {
            try {
                Config.db.getConnection().setAutoCommit(false);

                address.setStreetAddress(dialog.getStreet());
                address.setCity(dialog.getCity());
                address.setProvince(dialog.getProvince());
                address.setPostcode(dialog.getPostcode());
                address.setCountry(dialog.getCountry());
                address.setPhone(dialog.getPhone());
                address.setFax(dialog.getFax());
                address.setEmail(dialog.getEmail());
                address.setWebsite(dialog.getWebsite());
                // For a new address, the repository is pointed at the id read from the address
                // after saveRecord. An existing address only gets a new timestamp and an edit.
                if (newAddress) {
                    addressDao.saveRecord(address, true);
                    repository.setAddressId(address.getId());
                } else {
                    address.setTimestamp(new Timestamp(System.currentTimeMillis()));
                    addressDao.editRecord(address, true);
                }

                // The repository row is saved last, so its address id is already set when it is
                // written.
                repository.setName(dialog.getName());
                repository.setTimestamp(new Timestamp(System.currentTimeMillis()));
                RepositoryDao.getInstance().editRecord(repository, true);
                Config.db.commit();
                if (parent != null && parent instanceof RepositoriesTablePanel) {
                    ((RepositoriesTablePanel) parent).fireModelDataChanged();
                }
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException e) {
                }
                LOGGER.log(Level.SEVERE, "sql exception occurred.", ex);
                NetworkUtils.reportError(ex, false);
            } finally {
                Config.db.autoCommitTrue();
            }
        }
        dialog.destroy();
        dialog.dispose();
    }

    /**
     * parent must be a RepositoriesTablePanel, since it is cast without a check when the delete
     * succeeds.
     */
    public void deleteRepository(final Repository repository, JPanel parent) {
        int answer = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "Do you wish to delete this repository?", "Confirmation", JOptionPane.YES_NO_OPTION);
        if (answer > 0) {
            return;
        } else if (answer == -1) {
            System.out.println("X");
            return;
        }
        if (deleteRepository(repository)) {
            ((RepositoriesTablePanel) parent).fireModelDataDeleted(repository);
        }
    }

    public boolean deleteRepository(Repository repository) {
        boolean deleted = false;

        NoteDao noteDao = NoteDao.getInstance();
        RepositoryDao repositoryDao = RepositoryDao.getInstance();
        try {
            Config.db.getConnection().setAutoCommit(false);
            // Notes are deleted only after the repository delete returns true, and deleted needs
            // both to succeed.
            deleted = repositoryDao.deleteRecord(repository, true) && noteDao.deleteRecordsByRepositoryId(repository.getId(), true);
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return deleted;
        } finally {
            Config.db.autoCommitTrue();
        }
        return deleted;
    }

    /**
     * Removes only the link between this repository and the source; both records remain. The table
     * row is dropped when deleteLinkRecord returns true.
     */
    public boolean unlinkRepository(Repository repository, Source source, JPanel parent) {
        RepositoryDao repositoryDao = RepositoryDao.getInstance();
        try {
            Config.db.getConnection().setAutoCommit(false);
            if (repositoryDao.deleteLinkRecord(repository.getId(), source.getId(), true)) {
                ((RepositoriesTablePanel) parent).fireModelDataDeleted(repository);
            }
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return true;
        } finally {
            Config.db.autoCommitTrue();
        }
        return true;
    }

    /**
     * A null parent skips the table update; otherwise it must be a CitationsTablePanel.
     */
    public void deleteCitation(final Citation citation, JPanel parent) {
        int answer = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "Do you wish to delete this citation?", "Confirmation", JOptionPane.YES_NO_OPTION);
        if (answer > 0) {
            return;
        } else if (answer == -1) {
            System.out.println("X");
            return;
        }
        try {
            Config.db.getConnection().setAutoCommit(false);
            if (deleteCitation(citation) && parent != null) {
                ((CitationsTablePanel) parent).fireModelDataDeleted(citation);
            }
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        } finally {
            Config.db.autoCommitTrue();
        }
    }

    /**
     * Notes on the citation are removed only if the citation row was deleted.
     */
    public boolean deleteCitation(Citation citation) throws SQLException {
        boolean deleted = CitationDao.getInstance().deleteRecord(citation, true) && NoteDao.getInstance().deleteRecordsByCitationId(citation.getId(), true);
        return deleted;
    }

    /**
     * Confirms, refuses to delete the only individual, and runs deleteIndividual(Individual) in
     * one transaction. If that succeeded, it removes the individual from the shared list, reloads
     * the view, and drops the row from a ChildrenTablePanel parent.
     */
    public boolean deleteIndividual(final Individual individual, JPanel parent) {
        int answer = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "Do you wish to delete this individual?", "Confirmation", JOptionPane.YES_NO_OPTION);

        if (answer > 0) {
            return false;
        } else if (answer == -1) {
            System.out.println("X");
            return false;
        }

        IndividualDao individualDao = IndividualDao.getInstance();
        int count = 0;
        try {
            // If the count cannot be read, count stays 0, the last-individual check does not
            // trigger, and the delete goes ahead.
            count = individualDao.getRecordCount();
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
        // Example: a tree with one individual shows the message and returns false; with two
        // individuals, the delete proceeds.
        if (count == 1) {
            JOptionPane.showMessageDialog(null, "Sorry, the last individual cannot be removed from the tree.", "Try again", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        boolean deleted = false;
        try {
            Config.db.getConnection().setAutoCommit(false);
            deleted = deleteIndividual(individual);
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        } finally {
            Config.db.autoCommitTrue();
        }

        // The list and view updates run after the transaction has finished, and only when deleted
        // is true.
        if (deleted) {
            removeFromIndividualList(individual);
            reloadView();
            if (parent != null && parent instanceof ChildrenTablePanel) {
                ((ChildrenTablePanel) parent).fireModelDataDeleted(individual);
            }
        }
        return deleted;
    }

    /**
     * Removes an individual and everything tied to it, inside the caller's transaction: the
     * record, facts, media links, notes, citations with their notes, problems, the tree root, and
     * the individual's place in families. Returns true when no SQLException was thrown; any
     * exception propagates so the caller rolls back.
     */
    public boolean deleteIndividual(Individual individual) throws SQLException {
        boolean deleted = false;
        try {

            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
            AppController appController = (AppController) Config.controllers.get(AppController.class.getSimpleName());
            Individual root = treeViewTabController.getCurrentId();

            // If the deleted individual is the tree view's current person, both tree ids are reset
            // to 0 so the view no longer points at it.
            if (root != null && root.getId() == individual.getId()) {
                // current viewing individual is deleted
                treeViewTabController.setCurrentId(0);
                treeViewTabController.setSecondId(0);
            }

            IndividualDao individualDao = IndividualDao.getInstance();
            individualDao.deleteRecord(individual, true);

            // clear individual problems
            ProblemController.getInstance().removeProblemsByIndiId(individual.getId());
            FactDao.getInstance().deleteRecordsByIndiId(individual.getId(), true);
            MediaDao.getInstance().deleteLinkRecordByTypeId("i", individual.getId(), true);
            NoteDao.getInstance().deleteRecordsByIndiId(individual.getId(), true);

            TreeDao treeDao = TreeDao.getInstance();
            Tree tree = treeDao.getRecord();

            // clear root individual
            if (tree.getRootIndi() > 0 && tree.getRootIndi() == individual.getId()) {
                tree.setRootIndi(0);
                treeDao.editRecord(tree);
            }

            CitationDao citationDao = CitationDao.getInstance();
            // Notes on the individual's citations are deleted first, because they are found
            // through the citations deleted next.
            List<Citation> citations = citationDao.getRecordsByTypeId("i", individual.getId());
            for (Citation citation : citations) {
                NoteDao.getInstance().deleteRecordsByCitationId(citation.getId(), true);
            }
            citationDao.deleteRecordsByTypeId("i", individual.getId(), true);

            // remove family relations
            ChildDao childDao = ChildDao.getInstance();
            FamilyDao familyDao = FamilyDao.getInstance();
            // As a child: a family that cannot be read has its facts, notes and child rows removed
            // by id. A family with both parents keeps existing and loses the individual's child
            // rows. A family with one parent or none is deleted entirely when this is its only
            // child or it has no parent; otherwise only the child rows go.
            List<Child> children = childDao.getRecordsByIndiId(individual.getId());
            for (Child child : children) {
                int familyId = child.getFamilyId();
                Family family = familyDao.getRecordById(familyId);
                if (family == null) {
                    FactDao.getInstance().deleteRecordsByFamilyId(familyId, true);
                    NoteDao.getInstance().deleteRecordsByFamilyId(familyId, true);
                    childDao.deleteFamilyChildrenRecord(familyId, true);
                } else if (family.getSpouse1() != 0 && family.getSpouse2() != 0) {
                    childDao.deleteRecordsByIndiId(individual.getId(), true);
                } else {
                    // Example: a single-parent family with 3 children keeps the family; with 1
                    // child, it is removed along with its facts and notes.
                    int numberOfChildren = childDao.getRecordsByFamilyId(familyId).size();
                    if (numberOfChildren == 1 || (family.getSpouse1() == 0 && family.getSpouse2() == 0)) {
                        FactDao.getInstance().deleteRecordsByFamilyId(familyId, true);
                        NoteDao.getInstance().deleteRecordsByFamilyId(familyId, true);
                        familyDao.deleteRecordById(familyId, true);
                        childDao.deleteFamilyChildrenRecord(familyId, true);
                    } else {
                        childDao.deleteRecordsByIndiId(individual.getId(), true);
                    }
                }
            }

            // As a spouse: the individual's slot is cleared when the other spouse exists. The
            // family is kept and saved only if that happened and it has children. Otherwise it is
            // deleted with its facts, notes and child rows, its children get problem checks, and
            // editRecordByDefaultFamilyId is called with the family id.
            List<Family> families = familyDao.getRecordsBySpouseId(individual.getId());
            for (Family family : families) {
                boolean needUpdate = false;
                // check if this family has other members as children
                // or if one of the parents will get empty family
                List<Child> familyChildren = childDao.getRecordsByFamilyId(family.getId());
                if (family.getSpouse1() == individual.getId() && family.getSpouse2() != 0) {
                    // one of the parents needs to be left
                    family.setSpouse1(0);
                    needUpdate = true;
                }
                if (family.getSpouse2() == individual.getId() && family.getSpouse1() != 0) {
                    // one of the parents needs to be left
                    family.setSpouse2(0);
                    needUpdate = true;
                }

                // Example: spouses 5 and 9 with two children, deleting 5, sets spouse1 to 0 and
                // saves the family. Spouses 5 and 0, deleting 5, leaves needUpdate false, and the
                // family is deleted. Spouses 5 and 9 with no children is deleted as well.
                if (needUpdate && familyChildren.size() > 0) {
                    family.setTimestamp(new Timestamp(System.currentTimeMillis()));
                    familyDao.editRecord(family, true);
                    // re-check problems of the family
                    ProblemController.getInstance().updateByFamilyId(family.getId());
                } else {
                    FactDao.getInstance().deleteRecordsByFamilyId(family.getId(), true);
                    NoteDao.getInstance().deleteRecordsByFamilyId(family.getId(), true);
                    familyDao.deleteRecordById(family.getId(), true);
                    // re-check problems of the deleted family's children
                    for (Child child : familyChildren) {
                        int indiId = child.getIndiId();
                        ProblemController.getInstance().updateByIndiId(indiId);
                    }
                    childDao.deleteFamilyChildrenRecord(family.getId(), true);
                    individualDao.editRecordByDefaultFamilyId(family.getId(), appController.isSyncRequired());
                }
            }
        } catch (SQLException ex) {
            throw ex;
        }
        deleted = true;
        return deleted;
    }

    /**
     * Deletes one alternative name by id in its own transaction and returns the DAO's result, or
     * false if an exception came before it was set.
     */
    public boolean deleteIndividualName(IndividualName individualName) {
        boolean deleted = false;
        IndividualDao individualDao = IndividualDao.getInstance();
        try {
            Config.db.getConnection().setAutoCommit(false);
            deleted = individualDao.deleteAltNameRecord(individualName.getId(), true);
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return deleted;
        } finally {
            Config.db.autoCommitTrue();
        }
        return deleted;
    }

    /**
     * Removes an individual from a family it is a child of, in one transaction, using the same
     * rules as the child branch of deleteIndividual. If that family was the individual's default,
     * the default is reset to 0 and saved.
     */
    public void unlinkIndividualFromParentsByFamilyId(int id, int familyId) {
        FamilyDao familyDao = FamilyDao.getInstance();
        FactDao factDao = FactDao.getInstance();

        ChildDao childDao = ChildDao.getInstance();
        NoteDao noteDao = NoteDao.getInstance();
        IndividualDao individualDao = IndividualDao.getInstance();
        AppController appController = (AppController) Config.controllers.get(AppController.class.getSimpleName());
        try {
            Family family = familyDao.getRecordById(familyId);
            Individual individual = individualDao.getRecordById(id);
            Config.db.getConnection().setAutoCommit(false);

            if (family == null) {
                factDao.deleteRecordsByFamilyId(familyId, true);
                noteDao.deleteRecordsByFamilyId(familyId, true);
                childDao.deleteFamilyChildrenRecord(familyId, true);
            } else if (family.getSpouse1() != 0 && family.getSpouse2() != 0) {
                unlinkIndividualFromFamily(id, familyId);
            } else {
                int numberOfChildren = childDao.getRecordsByFamilyId(familyId).size();
                // Deleting the whole family here also calls editRecordByDefaultFamilyId with its
                // id, which the matching branch in deleteIndividual does not do.
                if (numberOfChildren == 1 || (family.getSpouse1() == 0 && family.getSpouse2() == 0)) {
                    factDao.deleteRecordsByFamilyId(familyId, true);
                    noteDao.deleteRecordsByFamilyId(familyId, true);
                    familyDao.deleteRecordById(familyId, true);
                    childDao.deleteFamilyChildrenRecord(familyId, true);
                    individualDao.editRecordByDefaultFamilyId(familyId, appController.isSyncRequired());
                } else {
                    unlinkIndividualFromFamily(id, familyId);
                }
            }

            if (individual.getDefaultFamilyId() == familyId) {
                individual.setDefaultFamilyId(0);
                individualDao.editRecord(individual, true);
            }
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        } finally {
            Config.db.autoCommitTrue();
        }
    }

    /**
     * Deletes only this individual's child rows that point at the given family, one row at a time
     * by row id; other families are untouched. Exceptions are thrown to the caller's transaction.
     */
    public void unlinkIndividualFromFamily(int id, int familyId) throws SQLException {
        ChildDao childDao = ChildDao.getInstance();
        try {
            // only the child link to this family is removed
            List<Child> children = childDao.getRecordsByIndiId(id);
            for (Child child : children) {
                if (child.getFamilyId() == familyId) {
                    childDao.deleteRecordById(child.getId(), true);
                }
            }
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Removes an individual as a spouse from one family, using the same keep-or-delete rule as the
     * spouse branch of deleteIndividual, in one transaction. The family's children are read first
     * and get problem checks after the commit, whichever branch ran.
     */
    public void unlinkIndividualFromSpouseByFamily(int id, Family family) {
        FactDao factDao = FactDao.getInstance();
        ChildDao childDao = ChildDao.getInstance();
        FamilyDao familyDao = FamilyDao.getInstance();
        NoteDao noteDao = NoteDao.getInstance();
        IndividualDao individualDao = IndividualDao.getInstance();
        AppController appController = (AppController) Config.controllers.get(AppController.class.getSimpleName());
        boolean needUpdate = false;
        List<Child> familyChildren = null;
        try {
            familyChildren = childDao.getRecordsByFamilyId(family.getId());
            // check if this family has other members as children
            // or if one of the parents will get empty family
            if (family.getSpouse1() == id && family.getSpouse2() != 0) {
                // one of the parents needs to be left
                family.setSpouse1(0);
                needUpdate = true;
            }
            if (family.getSpouse2() == id && family.getSpouse1() != 0) {
                // one of the parents needs to be left
                family.setSpouse2(0);
                needUpdate = true;
            }

            Config.db.getConnection().setAutoCommit(false);
            // Example: Ann and Bob with one child, unlinking Ann, keeps the family with Ann's slot
            // set to 0; with no children, the family and its facts and notes are deleted.
            if (needUpdate && familyChildren.size() > 0) {
                family.setTimestamp(new Timestamp(System.currentTimeMillis()));
                familyDao.editRecord(family, true);
            } else {
                factDao.deleteRecordsByFamilyId(family.getId(), true);
                noteDao.deleteRecordsByFamilyId(family.getId(), true);
                familyDao.deleteRecordById(family.getId(), true);
                childDao.deleteFamilyChildrenRecord(family.getId(), true);
                individualDao.editRecordByDefaultFamilyId(family.getId(), appController.isSyncRequired());
            }
            Config.db.commit();
            for (Child child : familyChildren) {
                int indiId = child.getIndiId();
                ProblemController.getInstance().updateByIndiId(indiId);
            }
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        } finally {
            Config.db.autoCommitTrue();
        }
    }

    /**
     * Carries out a choice from UnlinkDialog. "parents" runs the parent unlink for the given
     * family if the individual is a child of it; "spouses" runs the spouse unlink if the
     * individual is a spouse in it. Afterwards problems are re-checked, the selection is cleared,
     * and the view moves to the tree's current individual.
     */
    public void unlinkIndividual(int id, String type, int familyId) {
        ChildDao childDao = ChildDao.getInstance();
        FamilyDao familyDao = FamilyDao.getInstance();

        try {
            if ("parents".equals(type)) {
                List<Child> children = childDao.getRecordsByIndiId(id);
                // Membership is checked before unlinking, so a family id the individual is not
                // linked to does nothing.
                for (Child child : children) {
                    if (child.getFamilyId() == familyId) {
                        unlinkIndividualFromParentsByFamilyId(id, familyId);
                    }
                }
            } else if ("spouses".equals(type)) {
                List<Family> families = familyDao.getRecordsBySpouseId(id);
                for (Family family : families) {
                    if (family.getId() == familyId) {
                        unlinkIndividualFromSpouseByFamily(id, family);
                    }
                }
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }

        ProblemController.getInstance().updateByIndiId(id);
        // reset to current individual
        model.setSelectedPerson(null);
        TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
        Individual root = treeViewTabController.getCurrentId();
        // goToIndividual reads the individual's id, so the tree view's current individual must be
        // non-null here.
        goToIndividual(root);
    }

    /**
     * Makes the individual the tree's root. The tree record is saved first; only after a
     * successful commit is the tree view pointed at the individual, the pending first selection
     * cleared, and the view moved there.
     */
    public void makeDefaultIndividual(Individual individual) {
        try {
            TreeDao treeDao = TreeDao.getInstance();
            Tree tree = treeDao.getRecord();
            tree.setRootIndi(individual.getId());

            Config.db.getConnection().setAutoCommit(false);
            treeDao.editRecord(tree);
            Config.db.commit();

            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
            treeViewTabController.setCurrentId(individual.getId());
            // With a null argument, setSelectedPerson only clears firstPerson.
            setSelectedPerson(null);
            goToIndividual(individual);
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        } finally {
            Config.db.autoCommitTrue();
        }
    }

    /**
     * When set is true, the individual's id is stored as the tree's me value; when false, 0 is
     * stored, clearing it whoever it was.
     */
    public void makeMeIndividual(Individual individual, final Boolean set) {
        try {
            TreeDao treeDao = TreeDao.getInstance();
            Tree tree = treeDao.getRecord();
            if (set) {
                tree.setMe(individual.getId());
            } else {
                tree.setMe(0);
            }

            Config.db.getConnection().setAutoCommit(false);
            treeDao.editRecord(tree);
            Config.db.commit();
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        } finally {
            Config.db.autoCommitTrue();
        }
    }

    /**
     * Saves the note's private flag as 1 or 0 with a new timestamp. A non-null parent must be a
     * NotesTablePanel.
     */
    public void setPrivateNote(final Note note, JPanel parent, Boolean enabled) {
        note.setPrivate((short) ((enabled) ? 1 : 0));
        NoteDao noteDao = NoteDao.getInstance();

        note.setTimestamp(new Timestamp(System.currentTimeMillis()));

        try {
            Config.db.getConnection().setAutoCommit(false);
            noteDao.editRecord(note, true);
            Config.db.commit();
            if (parent != null) {
                ((NotesTablePanel) parent).fireModelDataChanged();
            }
        } catch (SQLException ex) {
            try {
                Config.db.getConnection().rollback();
            } catch (SQLException e) {
            }
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        } finally {
            Config.db.autoCommitTrue();
        }
    }

    /**
     * Reads the individual, applies setBirthAndDeath, and appends it to the model's list. The
     * model list must already be loaded, since it is used without a null check.
     */
    public void addToIndividualList(final int id) {
        try {
            IndividualDao individualDao = IndividualDao.getInstance();
            Individual individual = individualDao.getRecordById(id);
            individualDao.setBirthAndDeath(individual);
            List<Individual> individuals = model.getIndividualList();

            individuals.add(individual);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
    }

    /**
     * Removes from AppController's list at the index found by getIndividualIndex, which scans that
     * same list. An index of -1 means not present, and nothing is removed.
     */
    public void removeFromIndividualList(final Individual individual) {
        List<Individual> individuals = ((AppController) Config.controllers.get(AppController.class.getSimpleName())).getIndividuals();
        int index = getIndividualIndex(individual);
        if (index != -1) {
            individuals.remove(index);
        }
    }

    /**
     * Linear scan by id rather than object identity. Returns the position of the first match, or
     * -1 when there is none or the list is null. Example: ids [4, 9, 12], searching for 9, gives
     * 1.
     */
    public int getIndividualIndex(final Individual individual) {
        int index = -1;
        int i = 0;
        List<Individual> individuals = ((AppController) Config.controllers.get(AppController.class.getSimpleName())).getIndividuals();
        if (individuals != null) {
            for (Individual indi : individuals) {
                if (indi.getId() == individual.getId()) {
                    index = i;
                    break;
                }
                i++;
            }
        }
        return index;
    }

    /**
     * Points both tree ids at the individual and rebuilds the tree view with index before updating
     * the selections, so the panel and tree show the same person.
     */
    public void goToIndividual(Individual individual) {

        // update tree id.
        TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
        treeViewTabController.setCurrentId(individual.getId());
        treeViewTabController.setSecondId(individual.getId());
        treeViewTabController.index();

        setSelectedPerson(individual);
        setSecondSelectedPerson(individual);
    }

    /**
     * Loads the individual by id first. If the read fails, the error is reported and no navigation
     * happens.
     */
    public void goToIndividual(int id) {
        try {
            Individual individual = IndividualDao.getInstance().getRecordById(id);
            goToIndividual(individual);
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
    }

    /**
     * Refreshes the list, clears both model selections, and moves to the tree view's current
     * individual, so both selections end up on that person.
     */
    public void reloadView() {
        view.updateIndividualList();
        model.setSelectedPerson(null);
        model.setSecondSelectedPerson(null);
        TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
        Individual individual = treeViewTabController.getCurrentId();
        goToIndividual(individual);
    }
    
    /**
     * Preferences changes and sync changes both trigger the full reloadView.
     */
    public void onPreferencesChanged() {
    	reloadView();
    }
    
    public void onSyncChanged() {
    	reloadView();
    }

    /**
     * Called before a sync starts
     */
    public void beforeSyncStart() {
        view.clearFilter();
    }

    public void filter(String searchText) {
        view.filter(searchText);
    }

    public void beforeViewChanges() {
        view.clearFilter();
    }
}
