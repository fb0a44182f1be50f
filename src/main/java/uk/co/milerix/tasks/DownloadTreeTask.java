/*
 * Downloads a remote tree into a new local project, fills the project database from the server's
 * reply and opens the result. doInBackground drives everything: it creates the project and its
 * photo and thumbnail folders, then calls downloadTree to fetch and parse the JSON reply. It saves
 * every record kind inside one database transaction, fetching each media file through
 * downloadFile, and then registers and opens the tree. Every failure path, and a cancel seen after
 * the transaction, calls removeProject so no half-built project remains. The outcome text goes
 * into the message field, and isDownloaded reports success once the task ends.
 */
package uk.co.milerix.tasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.imgscalr.Scalr;
import org.jdesktop.application.Application;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.ProblemController;
import uk.co.milerix.controllers.TreeController;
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
import uk.co.milerix.database.daos.SystemDao;
import uk.co.milerix.database.daos.TreeDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.IndividualName;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Problem;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.RepositoryLink;
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.utils.DateHandler;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;

public class DownloadTreeTask extends ProjectTask {

    private static final Logger LOGGER
            = Logger.getLogger(DownloadTreeTask.class.getName());
    /**
     * Name given to the new local project; it also names the media folder removed by removeProject
     * and the download log file.
     */
    private String treeName;
    /**
     * Location of the local project file; removeProject passes it to the app controller to
     * unregister the project.
     */
    private String path;
    /**
     * Remote tree to fetch; only its guid is read, both for the download request and to stamp the
     * new local tree.
     */
    private Tree syncTree;
    /**
     * Set to true only at the very end of a run that was not cancelled and threw nothing, so
     * callers can tell success from an early return.
     */
    private boolean downloaded = false;
    /**
     * When true the server is asked to keep the local copy linked (link=1), and the client token
     * from the reply is stored on the tree; otherwise an empty token is stored.
     */
    private boolean requireSync;
    /**
     * Outcome text returned by getMessage: an error or the server's own text on failure, or the
     * HTML summary on success.
     */
    private String message = "";

    /**
     * This task is used to download a tree from the TreeView website. The
     * downloaded tree will have been added to the local tree list and opened.
     *
     * @param application A reference to the main application singleton
     * @param treeName name of the local tree project
     * @param path path of the local project file
     * @param syncTree a tree object in remote server
     * @param requireSync true if keep link with remote
     *
     */
    public DownloadTreeTask(Application application,
            String treeName,
            String path,
            Tree syncTree,
            boolean requireSync) {

        super(application);
        //make sure that the task can be cancelled
        this.setUserCanCancel(true);
        // The constructor only stores its arguments; no network or disk work happens until the
        // background method runs.
        this.treeName = treeName;
        this.path = path;
        this.syncTree = syncTree;
        this.requireSync = requireSync;
    }

    @Override
    protected void cancelled() {
        // Cancellation only records text here; the background method notices isCancelled at its
        // checkpoints and does the cleanup itself.
        message = "The download is cancelled.";
    }

    /**
     * Undoes a partly built project by closing it, unregistering the project file and deleting its
     * media folder. The folder is "<treeName>Project" in the same directory as the tree's file
     * address. For example, a file address "/home/u/Smith.db" with tree name Smith deletes
     * "/home/u/SmithProject". If the address has no separator, lastIndexOf gives -1, the directory
     * prefix is empty and the folder name is used as a relative path.
     */
    private void removeProject(Tree tree) {
        AppController appController = (AppController) Config.controllers.get("AppController");
        appController.closeProject();
        appController.removeProjectFile(path);

        int i = tree.getFileAddress().lastIndexOf(Config.separator);
        String projectDir = tree.getFileAddress().substring(0, i + 1);

        String mediaPath = projectDir + tree.getTreeName() + "Project";
        File mediaFolder = new File(mediaPath);

        // The folder may not exist yet when a failure happens before the media folders are made,
        // so deletion is skipped then.
        if (mediaFolder.exists()) {
            Utils.deleteDir(mediaFolder);
        }

    }

    @Override
    protected Void doInBackground() {

        // result gathers the HTML success summary and error gathers one line per media file that
        // could not be fetched, for the log file.
        StringBuilder result = new StringBuilder();
        StringBuilder error = new StringBuilder();
        // The local tree starts with an empty third field; its guid, token, level, "me" and root
        // individual are copied from the server reply further down.
        Tree tree = new Tree(treeName, path, "");

        try {
            //start the blocking dialog
            this.showBlockingDialog();

            this.setMessage("Start downloading...");

            //create tree project
            AppController appController = (AppController) Config.controllers.get("AppController");
            // Any open project is closed first so the new project becomes the current one that
            // later controller and DAO calls work on.
            appController.closeProject();

            this.setMessage("Create a tree project");
            if (appController.createTree(tree) == false) {
                this.message = "Failed to create a project file.";
                return null;
            }

            //break here if the download has been cancelled
            if (isCancelled()) {
                removeProject(tree);
                return null;
            }

            // Tells listeners of the task that one phase has ended; the same event name is fired
            // again after the tree settings are saved.
            this.firePropertyChange("done", false, true);

            // Both folder paths are read after createTree because they belong to the project just
            // created, and the media loop writes into them.
            String photosFolderDirectory = ((AppController) Config.controllers.get("AppController")).getProjectPhotosFolderDirectory();
            String thumbsFolderDirectory = ((AppController) Config.controllers.get("AppController")).getProjectThumbsFolderDirectory();

            try {
                FileUtils.forceMkdir(new File(photosFolderDirectory));
                FileUtils.forceMkdir(new File(thumbsFolderDirectory));
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, "failed to create project folders", ex);
                removeProject(tree);
                NetworkUtils.reportError(ex, false);
                return null;
            }
            //download tree
            this.setMessage("Downloading tree...");
            SyncResponse syncResponse = null;

            // The cancel check before the request avoids a network call that would be thrown away;
            // the next check catches a cancel made while the request was running.
            if (isCancelled() == false) {
                syncResponse = downloadTree(syncTree, requireSync);
            }

            if (isCancelled()) {
                this.message = "Failed to download the selected tree from the TreeView website. "
                        + "Please make sure your network is available or try again later.";
                //remove project
                removeProject(tree);
                return null;
            }

            //break here if the download hasn't got any info
            if ((syncResponse == null) || (syncResponse.getStatus() == 0)) {
                //remove the created project and all media
                this.message = "Failed to download the selected tree from the TreeView website. "
                        + "Please make sure your network is available or try again later.";
                removeProject(tree);
                return null;
            }

            // A status above 1 carries a server-side refusal whose text is shown as is, so only
            // status 1 goes on to be saved.
            if ((syncResponse != null) && (syncResponse.getStatus() > 1)) {
                //break here and show the server's message
                this.message = syncResponse.getMsg();
                removeProject(tree);
                return null;
            }

            //don't put this in the transaction below
            this.setMessage("Update tree default settings...");
            tree.setGuid(syncTree.getGuid());
            tree.setClientToken(requireSync ? syncResponse.getClientToken() : "");
            tree.setLevel(syncResponse.getLevel());
            tree.setMe(syncResponse.getMe());
            tree.setRootIndi(syncResponse.getRootIndi());
            //save last checked time to tree
            tree.setLastSequenceDate(syncResponse.getCurrentTime());                        
            // Saved at once, outside the transaction below, so a rollback there leaves these tree
            // settings already written.
            TreeDao.getInstance().editRecord(tree);
            
            this.firePropertyChange("done", false, true);
            this.firePropertyChange("started", false, true);

            // The per-kind counts are taken from list sizes before saving, so after a cancel the
            // summary would still show the full counts.
            int individualCount = 0;
            int familyCount = 0;
            int factCount = 0;
            int sourceCount = 0;
            int citationCount = 0;
            int repositoryCount = 0;
            int noteCount = 0;
            int size = 0;
            int index = 0;

            //no problem found in above sections otherwise it returned.
            //start committing
            try {
                //disable auto commit
                Config.db.getConnection().setAutoCommit(false);
                //save individuals
                this.setMessage("Save individuals...");
                // Each record kind resets the progress bar and shows index/size as a percentage.
                // For example, the 3rd of 12 individuals gives 3/12*100 = 25. An empty list never
                // enters its loop, so the zero size is never divided by.
                this.setProgress(0);
                IndividualDao individualDao = IndividualDao.getInstance();
                List<Individual> individuals = syncResponse.getIndividuals();
                size = individuals.size();
                individualCount = size;
                index = 1;

                // Records are saved with the server's ids so that later rows, such as children,
                // facts, citations and links, keep pointing at the right individuals and families.
                // For this reason individuals and families go in before the rows that refer to
                // them.
                for (Individual individual : individuals) {
                    if (isCancelled()) {
                        break;
                    }
                    individualDao.saveRecordWithId(individual);
                    // A cancel only breaks out of the current loop; the following loops still
                    // start and each one breaks on its first check, so the run reaches commit with
                    // whatever was saved.
                    this.setProgress((int) (((double) index / (double) size) * 100));
                    index++;
                }

                List<IndividualName> individualNames = syncResponse.getIndividualNames();
                for (IndividualName individualName : individualNames) {
                    if (isCancelled()) {
                        break;
                    }
                    individualDao.saveAltNameRecordWithId(individualName);
                }

                //save families
                this.setMessage("Save families...");
                this.setProgress(0);
                FamilyDao familyDao = FamilyDao.getInstance();
                List<Family> families = syncResponse.getFamilies();
                size = families.size();
                familyCount = size;
                index = 1;

                for (Family family : families) {
                    if (isCancelled()) {
                        break;
                    }
                    familyDao.saveRecordWithId(family);
                    this.setProgress((int) (((double) index / (double) size) * 100));
                    index++;
                }

                ChildDao childDao = ChildDao.getInstance();
                List<Child> children = syncResponse.getChildren();
                for (Child child : children) {
                    if (isCancelled()) {
                        break;
                    }
                    childDao.saveRecordWithId(child);
                }
                //save facts
                this.setMessage("Save events...");
                this.setProgress(0);

                // Fact types are saved before facts because each fact is looked up against its
                // type right after it is saved.
                FactTypeDao factTypeDao = FactTypeDao.getInstance();
                List<FactType> factTypes = syncResponse.getFactTypes();

                for (FactType factType : factTypes) {
                    if (isCancelled()) {
                        break;
                    }
                    factTypeDao.saveRecordWithId(factType);
                }

                FactDao factDao = FactDao.getInstance();
                List<Fact> facts = syncResponse.getFacts();
                size = facts.size();
                factCount = size;
                index = 1;

                for (Fact fact : facts) {
                    if (isCancelled()) {
                        break;
                    }
                    factDao.saveRecordWithId(fact);
                    // For facts of type id 7 or 15 whose date was recognised, the shared
                    // DateHandler parses the date string, and its year, month and day are read
                    // back. Those readers return the parse just done, so the four calls must stay
                    // in this order.
                    if ((fact.getFactTypeId() == 7
                            || fact.getFactTypeId() == 15)
                            && fact.getRecognisedDate().shortValue() == 1) {
                        fact.setFormattedDate(DateHandler.getInstance().getFormattedDate(fact.getStringDate()));
                        fact.setYear(DateHandler.getInstance().getYear());
                        fact.setMonth(DateHandler.getInstance().getMonth());
                        fact.setDay(DateHandler.getInstance().getDay());
                    }

                    // Attaches the full fact type object, read back from the types saved just
                    // above, to the in-memory fact.
                    fact.setFactType(factTypeDao.
                            getRecordById(fact.getFactTypeId()));
                    this.setProgress((int) (((double) index / (double) size) * 100));
                    index++;
                }

                //save sources
                this.setMessage("Save sources...");
                this.setProgress(0);
                SourceDao sourceDao = SourceDao.getInstance();
                List<Source> sources = syncResponse.getSources();
                size = sources.size();
                sourceCount = size;
                index = 1;

                for (Source source : sources) {
                    if (isCancelled()) {
                        break;
                    }
                    sourceDao.saveRecordWithId(source);
                    this.setProgress((int) (((double) index / (double) size) * 100));
                    index++;
                }

                //save citations
                this.setMessage("Save citations...");
                this.setProgress(0);
                CitationDao citationDao = CitationDao.getInstance();
                List<Citation> citations = syncResponse.getCitations();
                size = citations.size();
                citationCount = size;
                index = 1;

                for (Citation citation : citations) {
                    if (isCancelled()) {
                        break;
                    }
                    //save citation to database
                    citationDao.saveRecordWithId(citation);
                    this.setProgress((int) (((double) index / (double) size) * 100));
                    index++;
                }

                //save repositories
                this.setMessage("Save repositories...");
                this.setProgress(0);
                RepositoryDao repositoryDao = RepositoryDao.getInstance();
                List<Repository> repositories = syncResponse.getRepositories();
                size = repositories.size();
                repositoryCount = size;
                index = 1;

                for (Repository repository : repositories) {
                    if (isCancelled()) {
                        break;
                    }
                    repositoryDao.saveRecordWithId(repository);
                    this.setProgress((int) (((double) index / (double) size) * 100));
                    index++;
                }

                // Repository links reuse the progress bar of the repositories step; they are not
                // counted in the summary.
                List<RepositoryLink> repositoryLinks = syncResponse.getRepositoryLinks();

                size = repositoryLinks.size();
                index = 1;

                for (RepositoryLink repositoryLink : repositoryLinks) {
                    if (isCancelled()) {
                        break;
                    }
                    repositoryDao.saveLinkRecordWithId(repositoryLink);
                    this.setProgress((int) (((double) index / (double) size) * 100));
                    index++;
                }

                //save notes
                this.setMessage("Save notes...");
                this.setProgress(0);

                NoteDao noteDao = NoteDao.getInstance();
                List<Note> notes = syncResponse.getNotes();

                size = notes.size();
                noteCount = size;
                index = 1;

                for (Note note : notes) {
                    if (isCancelled()) {
                        break;
                    }
                    //save note to database
                    noteDao.saveRecordWithId(note);
                    this.setProgress((int) (((double) index / (double) size) * 100));
                    index++;
                }

                //save addresses
                AddressDao addressDao = AddressDao.getInstance();
                // Addresses are saved without their own progress step or summary count.
                List<Address> addresses = syncResponse.getAddresses();

                for (Address address : addresses) {
                    if (isCancelled()) {
                        break;
                    }

                    addressDao.saveRecordWithId(address);
                }

                //save medias
                this.setMessage("Save Media...");
                this.setProgress(0);
                MediaDao mediaDao = MediaDao.getInstance();
                List<Media> medias = syncResponse.getMedias();
                // The token from this reply authenticates every media request, whether or not the
                // tree stays linked.
                String clientToken = syncResponse.getClientToken();

                size = medias.size();
                index = 1;
                // tries is declared outside the loop so the failure log line can report the
                // attempt number.
                int tries = 0;

                for (Media media : medias) {
                    if (isCancelled()) {
                        break;
                    }
                    //download media, up to three attempts
                    String localAddress = photosFolderDirectory + media.getAddress();
                    boolean isDownloaded = false;
                    boolean inPhotosFolder = isInsideFolder(photosFolderDirectory, localAddress);
                    if (!inPhotosFolder) {
                        LOGGER.log(Level.WARNING, media.getGuid() + ": media address is outside the photos folder");
                    }
                    // Up to three attempts per file. The loop breaks only after a successful
                    // download followed by thumbnail work or a non-image. A thumbnail IOException
                    // clears isDownloaded so the file is fetched again. A download whose file is
                    // missing afterwards also goes round again.
                    for (tries = 0; inPhotosFolder && tries < 3; tries++) {
                        isDownloaded = downloadFile(clientToken, media.getGuid(), localAddress);
                        if (isDownloaded) {

                            File file = new File(localAddress);
                            if (file.exists()) {

                                //make thumb image
                                String extension = Utils.getExtension(file);
                                String fileName = file.getName();

                                // The thumbnail keeps the file's base name with a .jpg extension.
                                // For example, "photo.tiff" becomes "photo.jpg", and a name
                                // without a dot keeps its whole name plus ".jpg".
                                String newThumbAddress = thumbsFolderDirectory;
                                try {
                                    newThumbAddress = newThumbAddress
                                            + (fileName.lastIndexOf('.') >= 0 ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName) + ".jpg";

                                    if (FileUtil.isImage(file)) {
                                        BufferedImage image = FileUtil.getImage(file, null);
                                        BufferedImage thumbnail = null;
                                        // Images already within 100x100 are written as they are.
                                        // Larger ones are fitted along their longer side. For
                                        // example, a 400x300 image fits to width, giving about
                                        // 100x75, and a 300x400 image fits to height, giving about
                                        // 75x100.
                                        if (image.getHeight() <= 100 && image.getWidth() <= 100) {
                                            thumbnail = image;
                                        } else {
                                            thumbnail = Scalr.resize(image,
                                                    Scalr.Method.QUALITY,
                                                    image.getHeight() > image.getWidth()
                                                    ? Scalr.Mode.FIT_TO_HEIGHT
                                                    : Scalr.Mode.FIT_TO_WIDTH,
                                                    100, 100, Scalr.OP_ANTIALIAS);
                                        }

                                        // Thumbnails are always written as JPEG into the thumbs
                                        // folder, whatever the source format was.
                                        ImageIO.write(thumbnail, "jpg", new File(newThumbAddress));
                                        thumbnail.flush();
                                        thumbnail = null;
                                    }
                                    break;
                                } catch (IOException ex) {

                                    LOGGER.log(Level.WARNING, "Thumb image failed to create", ex);
                                    isDownloaded = false;
                                }
                            }
                        } else {
                            LOGGER.log(Level.WARNING, media.getGuid() + ": failed to download. try - " + tries);
                        }
                    }

                    // Status 0 marks a fetched file and status 1 a failed one; a failure is also
                    // listed in the error text for the log.
                    if (isDownloaded) {
                        //download successfully
                        media.setStatus((short) 0);
                    } else {
                        //download failed and document the failed media item in the summary
                        error
                                .append("- Failed to download ")
                                .append(media.getTitle())
                                .append(" (")
                                .append(media.getAddress())
                                .append(")").append(System.lineSeparator());

                        //still added with the local address but with failed status
                        media.setStatus((short) 1);
                    }

                    //even it failed to download still save the media details into local database
                    media.setAddress(localAddress);
                    mediaDao.saveRecordWithId(media);

                    this.setProgress((int) (((double) index / (double) size) * 100));
                    index++;
                }

                // Media links are saved after all media records so they refer to rows that already
                // exist.
                List<Media> mediaLinks = syncResponse.getMediaLinks();
                for (Media media : mediaLinks) {
                    if (isCancelled()) {
                        break;
                    }
                    mediaDao.saveLinkRecordWithId(media);
                }

                this.setMessage("Checking problems...");
                SystemDao systemDao = SystemDao.getInstance();
                //recheck all individuals so that it can collect problems
                ProblemController problemController = ProblemController.getInstance();

                size = individuals.size();
                index = 1;

                for (Individual individual : individuals) {
                    if (isCancelled()) {
                        break;
                    }
                    //search one individual on the fly
                    List<Problem> problems = problemController.search(individual);
                    for (Problem problem : problems) {
                        systemDao.saveRecord(problem);
                    }

                    this.setProgress((int) (((double) index / (double) size) * 100));
                    index++;
                }

                // The single commit for everything saved since auto-commit was turned off. It also
                // runs after a cancel, so cancelled data is committed and then discarded by
                // removeProject below.
                Config.db.commit();

            } catch (SQLException ex) {
                LOGGER.log(Level.WARNING, "failed to commit then rollback", ex);
                // Rolls back the whole batch and rethrows. The outer catch then removes the
                // project and sets the failure message.
                Config.db.getConnection().rollback();
                throw ex;
            } finally {
                // Restores auto-commit on every path so that later database work outside this task
                // is not left in an open transaction.
                Config.db.autoCommitTrue();
            }

            this.setMessage("Preparing result");
            this.firePropertyChange("started", false, true);

            if (!isCancelled()) {
                // A tree downloaded with no individuals gets a placeholder person. If the save
                // returns an id other than -1, that person becomes the root individual, and the
                // tree is saved again either way.
                if (individualCount < 1) {
                    String firstIndi = "Forename Surname";
                    int individualId = IndividualDao.getInstance().saveRecordByName(firstIndi);
                    if (individualId != -1) {
                        tree.setRootIndi(individualId);
                    }
                    TreeDao.getInstance().editRecord(tree);
                }
            }

            // Registering and opening the tree happens only after commit, so the opened tree sees
            // all the downloaded rows.
            if (!isCancelled()) {
                tree.setLastOpenTime(new Date());
                //add this project to tree list
                ((TreeController) Config.controllers.get("TreeController")).addTree(tree);
                //open this tree now
                ((TreeController) Config.controllers.get("TreeController")).openTree(tree);

                appController.setRecentItems();
                appController.checkProjectStatus();

                this.loadTreeData();
            }

            //build the completion summary
            if (!isCancelled()) {

                // Builds the HTML summary from the counts taken earlier; the repository links,
                // addresses and media are not counted here.
                result.append("<b>The tree has successfully downloaded as follows:</b><br/>")
                        .append(individualCount)
                        .append(individualCount > 1 ? " Individuals" : " Individuals").append("<br/>")
                        .append(familyCount).append(familyCount > 1 ? " Families" : " Families").append("<br/>")
                        .append(factCount).append(factCount > 1 ? " Facts" : " Facts").append("<br/>")
                        .append(sourceCount).append(sourceCount > 1 ? " Sources" : " Sources").append("<br/>")
                        .append(citationCount).append(citationCount > 1 ? " Citations" : " Citations").append("<br/>")
                        .append(repositoryCount).append(repositoryCount > 1 ? " Repositories" : " Repositories").append("<br/>")
                        .append(noteCount).append(noteCount > 1 ? " Notes" : " Notes").append("<br/>")
                        .append("<br/>");

                // The summary is stored once before the log is written, so a log write failure
                // still leaves the summary without the log link.
                this.message = result.toString();

                // The log goes into the project directory, named after the tree, for example
                // "Smith_download_log.txt" for the tree name Smith.
                String logFilePath = appController.getProjectDirectory() + treeName + "_download_log.txt";

                try {
                    //write log file
                    File logFile = new File(logFilePath);
                    // The log holds an "Error(s):" heading followed by the media failure lines,
                    // and it is written even when that list is empty.
                    PrintWriter pw = new PrintWriter(new FileWriter(logFile));
                    pw.println("");
                    pw.println("Error(s):");
                    pw.flush();
                    pw.println(error.toString());
                    pw.flush();
                    pw.close();

                    //display log URL
                    result.append("<b>Log file:</b><br/>")
                            .append("<a href='" + logFilePath + "'>" + logFilePath + "</a>");
                } catch (FileNotFoundException ex) {
                    LOGGER.log(Level.SEVERE, "file not found exception", ex);
                } catch (IOException ex) {
                    LOGGER.log(Level.SEVERE, "io exception", ex);
                }

                this.message = result.toString();
            }

            // A cancel seen after commit deletes the project files and also takes the tree out of
            // the tree list and the recent items it was just added to.
            if (isCancelled()) {
                //remove project
                removeProject(tree);
                //have been cancelled, remove the select tree
                TreeController treeController = (TreeController) Config.controllers.get("TreeController");
                treeController.removeTree(tree);

                appController.setRecentItems();

            } else {
                this.setMessage("Downloading tree completes");
                this.downloaded = true;
            }
            syncResponse = null;
        } catch (Exception ex) {
            this.message = "Failed to download this tree.";
            LOGGER.log(Level.WARNING, "failed to download this tree properly", ex);
            removeProject(tree);
        }
        return null;
    }

    /**
     * True only when the last run finished without cancel or error; read it after the task has
     * completed.
     */
    public boolean isDownloaded() {
        return this.downloaded;
    }

    /**
     * Resolves both paths to canonical form, which removes ".." parts and links, then checks a
     * prefix that ends in a separator. For example, the base "/p/photos" accepts "/p/photos/a.jpg"
     * but rejects "/p/photos2/a.jpg" and "/p/photos/../x.jpg". An empty folder means the current
     * directory, and any IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String filePath) {
        try {
            String base = new File(folder.isEmpty() ? "." : folder).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Returns the outcome text set by this task, not the progress text passed to setMessage.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * Posts the download request for the tree's guid and parses the JSON reply into a
     * SyncResponse. It returns null on a non-200 status or on any exception while sending, reading
     * or parsing, and the caller treats null as a failed download.
     */
    public SyncResponse downloadTree(Tree tree, boolean requireSync) {

        SyncResponse syncResponse = null;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("target", "tree"));
        nameValuePairs.add(new BasicNameValuePair("action", "download"));
        nameValuePairs.add(new BasicNameValuePair("guid", tree.getGuid()));
        // "1" asks the server to keep the local copy linked for later syncing; "0" asks for a
        // one-off copy.
        nameValuePairs.add(new BasicNameValuePair("link", requireSync ? "1" : "0"));
        nameValuePairs.add(new BasicNameValuePair("version", "1.3.12"));
        nameValuePairs.add(new BasicNameValuePair("os", Config.os));
        nameValuePairs.add(new BasicNameValuePair("osv", Config.osVersion));

        try {
            // Execute HTTP Post Request
            this.firePropertyChange("started", false, true);
            this.setMessage("Request to download a tree");

            CloseableHttpResponse response = NetworkUtils.getPostResponse(nameValuePairs, null);
            try {

                this.firePropertyChange("done", false, true);
                if (response.getStatusLine().getStatusCode() == 200) {
                    this.setProgress(0);
                    this.setMessage("Downloading tree");
                    HttpEntity entity = response.getEntity();
                    InputStream remoteContentStream = entity.getContent();
                    // Content length is -1 when the server does not send it; progress is then not
                    // updated while reading.
                    long fileSize = entity.getContentLength();

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int sizeOfChunk = 0;
                    int amountComplete = 0;

                    // The whole reply is buffered in memory before decoding, because the UTF-8
                    // text must be complete for Gson. Progress is bytes read over content length.
                    // For example, 512 KB of 2048 KB gives 25.
                    while ((sizeOfChunk = remoteContentStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, sizeOfChunk);
                        amountComplete = amountComplete + sizeOfChunk;
                        if (fileSize != -1) {
                            this.setProgress((int) (((double) amountComplete / (double) fileSize) * 100));
                        }
                    }

                    String responseString = new String(baos.toByteArray(), "UTF-8");
                    System.out.println(responseString);
                    baos.close();
                    remoteContentStream.close();
                    this.setMessage("Parsing tree");

                    //use Gson to parse the json message
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Timestamps in the reply are plain "yyyy-MM-dd HH:mm:ss" strings, which Gson
                    // cannot map to Timestamp without this adapter.
                    gsonBuilder.registerTypeAdapter(Timestamp.class, new TimestampDeserializer());
                    Gson gson = gsonBuilder.create();

                    syncResponse = gson.fromJson(responseString, SyncResponse.class);

                    responseString = null;
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "failed to send out download tree request ", ex);
            } finally {
                // Closing the response in finally releases the HTTP connection on both the success
                // path and the error path.
                response.close();
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "failed to send out download tree request ", ex);
        }

        return syncResponse;
    }

    /**
     * Turns a JSON string in the pattern "yyyy-MM-dd HH:mm:ss" into a Timestamp, using the default
     * time zone of the JVM. A new SimpleDateFormat is built on each call, so no formatter state is
     * shared between calls.
     */
    private class TimestampDeserializer implements JsonDeserializer<Timestamp> {

        @Override
        public Timestamp deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {

            Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json.getAsString());
            } catch (ParseException ex) {
                LOGGER.log(Level.WARNING, "parse timestamp failed", ex);
            }

            return new Timestamp(date.getTime());
        }

    }

    /**
     * Fetches one media file by guid, authorised by the client token, and streams it straight to
     * fileAddress. It returns true only after a 200 reply has been fully written. A non-200 reply
     * writes nothing and returns false.
     */
    public boolean downloadFile(String clientToken, String guid, String fileAddress) {

        boolean isDownloaded = false;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("target", "resource"));
        nameValuePairs.add(new BasicNameValuePair("action", "download"));
        nameValuePairs.add(new BasicNameValuePair("client", clientToken));
        nameValuePairs.add(new BasicNameValuePair("guid", guid));

        try {
            // Execute HTTP Post Request
            CloseableHttpResponse response = NetworkUtils.getPostResponse(nameValuePairs, null);
            try {

                if (response.getStatusLine().getStatusCode() == 200) {

                    HttpEntity entity = response.getEntity();
                    InputStream remoteContentStream = entity.getContent();
                    long fileSize = response.getEntity().getContentLength();

                    File file = new File(fileAddress);

                    // The file is created or overwritten at once, so the target folder must
                    // already exist; the caller creates the photos folder beforehand.
                    OutputStream output = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int sizeOfChunk = 0;
                    int amountComplete = 0;

                    while ((sizeOfChunk = remoteContentStream.read(buffer)) != -1) {
                        output.write(buffer, 0, sizeOfChunk);
                        amountComplete = amountComplete + sizeOfChunk;
                    }

                    output.flush();
                    output.close();
                    remoteContentStream.close();
                    isDownloaded = true;
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "failed to send out download file request ", ex);
                // A failure while reading or writing deletes whatever was partly written, so a
                // retry or a later check does not find a truncated file.
                new File(fileAddress).delete();
            } finally {
                response.close();
            }

        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "failed to send out download file request ", ex);
        }
        return isDownloaded;
    }

    @Override
    public void clear() {
        // Adds nothing of its own; clearing is left entirely to the superclass.
        super.clear();

    }

}
