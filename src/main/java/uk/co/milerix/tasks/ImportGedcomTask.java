/*
 * Imports a GEDCOM file into either a newly created tree project or the active one, running as a
 * background task behind a blocking dialog. doInBackground first prepares the tree and, for a new
 * project, can register it remotely and store the returned token and identifiers. It then reads
 * and parses the file with a GedcomReader and opens the tree. Inside one manual-commit transaction
 * it saves the parsed maps in a fixed order, so that each later step can read the database ids of
 * records saved before it. Finally it writes a warning and error log and leaves the outcome text
 * in the message field. On cancellation or failure it deletes a newly created project's file and
 * folder.
 */
package uk.co.milerix.tasks;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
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
import uk.co.milerix.database.daos.SubmitterDao;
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
import uk.co.milerix.entities.Link;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Problem;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.RepositoryLink;
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.Submitter;
import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.gedcom.GedcomReader;
import uk.co.milerix.utils.DateHandler;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;

/**
 * ImportGedcomTask reads a GEDCOM file and imports all data into the database.
 *
 */
public class ImportGedcomTask  extends ProjectTask {

    /**
     * Shared by every instance; records failures that are not shown to the user, such as rollbacks
     * and thumbnail errors.
     */
    private static final Logger logger = Logger.getLogger(ImportGedcomTask.class.getName());
    
    /**
     * Name of the tree to create. It is also used for the import log file name and for the remote
     * registration.
     */
    private String treeName;
    /**
     * Path of the GEDCOM file, passed unchanged to GedcomReader.buildTreeByPath.
     */
    private String path;
    /**
     * When true and a new project is created, the tree is registered remotely before any data is
     * read.
     */
    private boolean requireSync;
    /**
     * Sent with the remote tree registration only. The constructor always overwrites this initial
     * value.
     */
    private int privacy = 2;
    /**
     * True imports into the tree that is already active; false closes the current project and
     * creates a new one under treeLocationPath.
     */
    private boolean toCurrentProject;
    /**
     * Folder handed to the new Tree; unused when importing into the current project.
     */
    private String treeLocationPath;
    
    /**
     * Becomes true only when the whole run finishes without cancellation; read through isImported.
     */
    private boolean imported = false;    
    
    /**
     * Outcome text for the caller: an HTML summary on success, or a plain failure reason. It stays
     * null if no branch sets it.
     */
    private String message;

    /**
    * Construct an instance of ImportGedcomTask
     * @param application
     * @param treeName
     * @param path
     * @param requireSync
     * @param toCurrentProject
     * @param treeLocationPath
     * @param privacy
    */

    public ImportGedcomTask ( Application application, String treeName, String path, boolean requireSync, boolean toCurrentProject, String treeLocationPath, int privacy ) {
        // The task runs behind a blocking dialog, so the user gets no cancel control. The
        // isCancelled checks below react to cancel(true), which this class calls itself after a
        // rollback.
        super(application);        
        setUserCanCancel(false);
        this.treeName = treeName;
        this.path = path;
        this.requireSync = requireSync;
        this.toCurrentProject = toCurrentProject;
        this.treeLocationPath = treeLocationPath;
        this.privacy = privacy;
    }
    
    /**
     * Runs when the task ends in the cancelled state and replaces any earlier outcome text.
     */
    @Override
    protected void cancelled () {
        message = "The import is cancelled.";
    }

    /**
     * Returns null on every path. The result is reported through message and imported instead, so
     * callers must read getMessage and isImported after the task ends.
     */
    @Override
    public Void doInBackground() {
        // setMessage and setProgress update the dialog text and bar in fixed steps (5, 20, 30, 40
        // and up to 100). The per-record percentages replace only the text.
        showBlockingDialog();
        setMessage("Start creating a new project");
        AppController appController = (AppController)Config.controllers.get("AppController");
        
        setProgress(0);
        Tree tree = null;
        try {
            // For the current project, saved system state is restored first so that getActiveTree
            // returns the open tree. Otherwise the open project is closed before the new tree file
            // is created.
            if ( this.toCurrentProject ) {
                appController.restoreSystemStatus();
                tree = appController.getActiveTree();
            }
            else {
                appController.closeProject();
                tree = new Tree(this.treeName, this.treeLocationPath, "");
                boolean res = appController.createTree(tree);
                // A false result from createTree stops the run before anything is read, so no file
                // removal is needed here.
                if ( !res ) {
                    this.message = "Failed to create a project file.";
                    return null;            
                }
            }
        }
        catch ( Exception ex ) {
            this.message = "Failed to import this GEDCOM file.";
            logger.log(Level.WARNING, "failed to create a tree project", ex);
            return null;
        }

        try {
            // register the tree to the TreeView website
            if ( !this.toCurrentProject && this.requireSync ) {
                SyncResponse syncResponse = appController.createTree(appController.getAccessToken(), this.treeName, this.privacy);
                // A null response or a status of 0 is reported as a network problem. The new
                // project is closed and its file deleted so that no half-registered tree remains.
                if ( syncResponse == null || syncResponse.getStatus() == 0 ) {
                    appController.closeProject();
                    appController.removeProjectFile(tree.getFileAddress());
                    tree = null;
                    this.message = "Failed to sync with the TreeView website. Please make sure your network is available.";
                    return null;
                }
                else if ( syncResponse != null && syncResponse.getStatus() > 1 ) {
                    appController.closeProject();
                    appController.removeProjectFile(tree.getFileAddress());
                    tree = null;
                    this.message = syncResponse.getMsg();
                    return null;
                }
                // save client token which will use to sync data to the Tree website
                tree.setClientToken(syncResponse.getClientToken());
                // editRecord persists the token, guid and sequence time on the tree record before
                // any data is imported.
                tree.setGuid(syncResponse.getTreeGuid());
                tree.setLastSequenceDate(syncResponse.getCurrentTime());
                TreeDao.getInstance().editRecord(tree);
            syncResponse = null;
            }
            
            // Each cancellation check deletes the project file only for a new project. An existing
            // project's file is kept.
            if ( this.isCancelled() ) {
                if ( !this.toCurrentProject )
                    appController.removeProjectFile(tree.getFileAddress());
                return null;
            }

            StringBuilder result = new StringBuilder();
            StringBuilder error = new StringBuilder();
            
            // Read GEDCOM file
            setMessage("Reading GEDCOM file...");
            setProgress(5);
            GedcomReader gedcomReader = new GedcomReader();
            // Reads the whole file into the reader's in-memory structure. Nothing is parsed or
            // saved yet.
            gedcomReader.buildTreeByPath(this.path);

            // An empty or unreadable file gives zero lines. The reader's root is released and the
            // run stops with a failure message.
            if (gedcomReader.getNumberOfLines() < 1) {
                // Display error message and abort activity
                gedcomReader.removeRoot();
                this.message = "Failed to import this GEDCOM file.";
                return null;
            }
            
            if ( this.isCancelled() ) {
                if ( !this.toCurrentProject )
                    appController.removeProjectFile(tree.getFileAddress());
                gedcomReader.removeRoot();
                return null;
            }

            // Parse GEDCOM data
            setMessage("Parsing GEDCOM data...");
            setProgress(20);
            // Turns the raw lines into the maps read below: individuals, families, facts and so
            // on, keyed by GEDCOM temporary ids, plus link lists.
            gedcomReader.parseTree();
            
            if ( this.isCancelled() ) {
                if ( !this.toCurrentProject )
                    appController.removeProjectFile(tree.getFileAddress());
                gedcomReader.removeRoot();
                gedcomReader.clearUp();
                return null;
            }            
            
            // Commit all records into database
            tree.setLastOpenTime(new Date());
           
            // Only a new tree needs registering with the tree controller. Both modes then open it.
            if ( !this.toCurrentProject ) {
                TreeController treeController = (TreeController)Config.controllers.get("TreeController");
                treeController.addTree(tree);
            }
            TreeController treeController = (TreeController)Config.controllers.get("TreeController");
            treeController.openTree(tree);
            appController.setRecentItems();
            appController.checkProjectStatus();    
            appController.restoreSystemStatus();
            setProgress(30);
            
            // Drops the raw line structure after parsing. The parsed maps and links stay available
            // until clearUp.
            gedcomReader.removeRoot();
             
            // The counts used in the summary are map sizes taken before each save loop. They
            // remain the same even if a loop stops early on cancellation.
            int individualCount = 0;
            int familyCount = 0;
            int factCount = 0;
            int sourceCount = 0;
            int citationCount = 0;
            int repositoryCount = 0;
            int noteCount = 0;
            int size = 0;
            int index = 0;
            
            try {
                // Disabling auto-commit speeds up the inserting process
                Config.db.getConnection().setAutoCommit(false);
            
                // Individuals are saved first because families, children, facts, addresses, media,
                // notes and citations all resolve their temporary ids to these database ids.
                IndividualDao indiDao = IndividualDao.getInstance();

                Map<String, Individual> individuals = gedcomReader.getIndividuals();
                int indiId;
                setMessage("Save individuals...");
                setProgress(40);
                size = individuals.size();
                individualCount = size;
                index = 0;
                // Each loop checks isCancelled and breaks out. Control still reaches commit, and
                // the cancelled state triggers project removal later.
                for (String id : individuals.keySet()) {
                    if ( this.isCancelled() ) 
                        break;
                    indiId = indiDao.saveRecord(individuals.get(id), true);
                    List<IndividualName> altNames = individuals.get(id).getAlternativeNames();

                    if (altNames != null && !altNames.isEmpty()) {
                        for ( IndividualName altName : altNames ) {
                            altName.setIndiId(indiId);
                            indiDao.saveAltNameRecord(altName, true);
                        }
                    }
                    
                    // Fires on the first record and then after every 10,000th (index 0, 10000,
                    // 20000, …), pausing 100 ms after requesting garbage collection.
                    if ( index % 10000 == 0 ) {
                        try {
                            System.gc();
                            Thread.sleep(100);
                        }
                        catch ( InterruptedException ex ) {
                            logger.log(Level.WARNING, "thread sleep interrupted", ex);
                        }
                    }
                    index++;
                    // Percentages are integer-truncated: for example, index 3 of size 7 gives
                    // 3/7·100 = 42.857, shown as 42%. An empty map never enters the loop, so size
                    // 0 is never divided by.
                    setMessage("Save individuals - " + (int)((double)index/(double)size * 100) + "%");
                }

                setMessage("Save families...");
                setProgress(50);
                FamilyDao familyDao = FamilyDao.getInstance();
                ChildDao childDao = ChildDao.getInstance();

                Map<String, Family> families = gedcomReader.getFamilies();
                size = families.size();
                familyCount = size;
                index = 0;
                // Families are saved before children because each Child needs the family's
                // database id.
                for (String familyId : families.keySet()) {
                    if ( this.isCancelled() ) 
                        break;
                    Family family = families.get(familyId);
                    int index2 = 0;
                    // Only parents found among the imported individuals count. The first becomes
                    // spouse1 and each later one overwrites spouse2; for parents A, B and C all
                    // known, spouse1 is A and spouse2 is C.
                    for (String tempId : family.getParents()) {
                        if (individuals.containsKey(tempId)) {
                            if (index2 == 0) {
                                family.setSpouse1(individuals.get(tempId).getId());
                            } else {
                                family.setSpouse2(individuals.get(tempId).getId());
                            }
                            index2++;
                        }
                    }
                    familyDao.saveRecord(family, true);
                    index++;
                    setMessage("Save families - " + (int)((double)index/(double)size * 100) + "%");
                }

                // Second pass over the same families, run after every family has been saved and
                // has its id.
                for (String familyId : families.keySet()) {
                    if ( this.isCancelled() ) 
                        break;
                    Family family = families.get(familyId);
                    // The braces-free if governs the whole inner for loop. Children whose
                    // temporary id has no imported individual are dropped.
                    if (family.getId() != -1) // skip families that were not saved
                        for (Child child : family.getChildren()) {
                            if (individuals.containsKey(child.getTempId())) {
                                child.setFamilyId(family.getId());
                                child.setIndiId(individuals.get(child.getTempId()).getId());
                                childDao.saveRecord(child, true);
                            }                        
                        }
                }

                setMessage("Save facts...");
                setProgress(60);
                FactDao factDao = FactDao.getInstance();
                FactTypeDao factTypeDao = FactTypeDao.getInstance();

                Map<String, Fact> facts = gedcomReader.getFacts();
                Fact fact = null;
                String factTempId = null;
                size = facts.size();
                factCount = size;
                // First pass: resolves custom fact types so that every fact has its type id before
                // any fact is saved in the next pass.
                for (String id : facts.keySet()) {
                    if ( this.isCancelled() ) 
                        break;
                    fact = facts.get(id);
                    // A custom type name is looked up by name first, so each name is stored at
                    // most once and repeated names reuse the saved type's id. If saving a new type
                    // returns -1, the fact keeps its previous type id.
                    if (!fact.getCustomType().isEmpty()) {
                        FactType factType = new FactType(fact.getCustomType());
                        if (fact.getCustomTag() != null) {
                            factType.setGedcomTag(fact.getCustomTag());
                        }
                        if (fact.getCustomSentence() != null) {
                            factType.setSentence(fact.getCustomSentence());
                        }
                        FactType res = factTypeDao.getDetailsByFactType(fact.getCustomType());
                        if (res == null) {
                            int factTypeId = factTypeDao.saveRecord(factType, true);
                            if (factTypeId != -1) {
                                fact.setFactTypeId(factTypeId);
                            }
                        }
                        else {
                            fact.setFactTypeId(res.getId());
                        }
                    }
                }
                index = 0;
                // Second pass: attaches each fact to its owner by temporary id. "i" links to an
                // individual and "fam" to a family; an unknown owner leaves the id unset.
                for (String id : facts.keySet()) {
                    if ( this.isCancelled() ) 
                        break;
                    fact = facts.get(id);
                    String linkType = fact.getLinkType();
                    factTempId = fact.getTempId();
                    if ("i".equals(linkType)) {
                        if (individuals.containsKey(factTempId)) {
                            fact.setIndiId(individuals.get(factTempId).getId());
                        }
                    } else if ("fam".equals(linkType)) {
                        if (families.containsKey(factTempId)) {
                            fact.setFamilyId(families.get(factTempId).getId());
                        }
                    }
                    factDao.saveRecord(fact, true);
                    // set year and date for birth and death for individuals
                    if ( ( fact.getFactTypeId() == 7 || fact.getFactTypeId() == 15 ) && fact.getRecognisedDate() == 1 ) {
                        // Filled on the in-memory Fact after it is saved. getYear, getMonth and
                        // getDay take no argument, so they are read from the same shared
                        // DateHandler straight after getFormattedDate.
                        fact.setFormattedDate(DateHandler.getInstance().getFormattedDate(fact.getStringDate()));
                        fact.setYear(DateHandler.getInstance().getYear());
                        fact.setMonth(DateHandler.getInstance().getMonth());
                        fact.setDay(DateHandler.getInstance().getDay());
                    }
                    // Attaches the full type record to the in-memory fact, looked up by the id
                    // resolved above.
                    fact.setFactType(factTypeDao.getRecordById(fact.getFactTypeId()));
                    index++;
                    setMessage("Save facts - " + (int)((double)index/(double)size * 100) + "%");
                }            

                setMessage("Save addresses...");
                setProgress(70);
                AddressDao addDao = AddressDao.getInstance();

                Map<String, Address> addresses = gedcomReader.getAddresses();
                size = addresses.size();
                index = 0;
                // Addresses are saved before repositories and submitters, which read their
                // database ids from this same map.
                for (String addressId : addresses.keySet()) {
                    if ( this.isCancelled() ) 
                        break;
                    Address address = addresses.get(addressId);
                    // Only individual owners are resolved here. An address whose temporary
                    // individual id is unknown is still saved, without an owner.
                    if (individuals.containsKey(address.getTempIndiId())) {
                        address.setIndiId(individuals.get(address.getTempIndiId()).getId());
                    }
                    addDao.saveRecord(address, true);
                    index++;
                    setMessage("Save addresses - " + (int)((double)index/(double)size * 100) + "%");
                }

                setMessage("Save sources...");
                setProgress(75);
                SourceDao sourceDao = SourceDao.getInstance();

                Map<String, Source> sources = gedcomReader.getSources();
                size = sources.size();
                sourceCount = size;
                index = 0;
                // Sources are saved before repository links, citations and notes, which all read
                // source ids.
                for (String id : sources.keySet()) {
                    if ( this.isCancelled() ) 
                        break;
                    Source source = sources.get(id);
                    sourceDao.saveRecord(source, true);
                    index++;
                    setMessage("Save sources - " + (int)((double)index/(double)size * 100) + "%");
                }

                setMessage("Save repositories...");
                setProgress(80);

                RepositoryDao repositoryDao = RepositoryDao.getInstance();

                Map<String, Repository> repositories = gedcomReader.getRepositories();
                size = repositories.size();
                repositoryCount = size;
                index = 0;
                for (String id : repositories.keySet()) {
                    if ( this.isCancelled() ) 
                        break;
                    Repository repository = repositories.get(id);
                    // A repository's address is linked only when its temporary address id was
                    // among the saved addresses.
                    if (repository.getTempAddressId() != null && addresses.containsKey(repository.getTempAddressId())) {
                        repository.setAddressId(addresses.get(repository.getTempAddressId()).getId());
                    }
                    repositoryDao.saveRecord(repository, true);
                    index++;
                    setMessage("Save repositories - " + (int)((double)index/(double)size * 100) + "%");
                }

                // Each link pairs a repository (temporary id) with a source (link id). A row is
                // written only when the repository has a nonzero id and the source was imported.
                for (Link link : gedcomReader.getRepositoryLinks()) {
                    if ( this.isCancelled() ) 
                        break;
                    String realId = link.getLinkId();
                    String tempId = link.getTempId();
                    if (repositories.containsKey(tempId)) {
                        Repository repository = repositories.get(tempId);
                        if (repository.getId() != 0) {
                            if (realId != null && sources.containsKey(realId)) {
                                RepositoryLink rLink = new RepositoryLink(repository.getId(), sources.get(realId).getId());
                                repositoryDao.saveLinkRecord(rLink, true);
                            }
                        }
                    }
                }

                setMessage("Save submitters...");
                setProgress(82);
                SubmitterDao submitterDao = SubmitterDao.getInstance();

                Map<String, Submitter> submitters = gedcomReader.getSubmitters();
                size = submitters.size();
                index = 0;
                for (String id : submitters.keySet()) {
                    if ( this.isCancelled() ) 
                        break;
                    Submitter submitter = submitters.get(id);
                    if (submitter.getTempAddressId() != null && addresses.containsKey(submitter.getTempAddressId())) {
                        submitter.setAddressId(addresses.get(submitter.getTempAddressId()).getId());
                    }
                    submitterDao.saveRecord(submitter, true);
                    index++;
                    setMessage("Save submitters - " + (int)((double)index/(double)size * 100) + "%");
                }

                setMessage("Save media...");
                setProgress(85);
                // The media folder comes from the active project: for a project named Smith it is
                // the project directory + "SmithProject" + separator + "Photos" + separator.
                String mediaFolderTempPath = ((AppController)Config.controllers.get("AppController")).getProjectName() + "Project";
        
                String mediaAddress = ((AppController)Config.controllers.get("AppController")).getProjectDirectory() + mediaFolderTempPath + Config.separator + "Photos" + Config.separator;
                MediaDao mediaDao = MediaDao.getInstance();

                Map<String, Media> medias = gedcomReader.getMedias();
                size = medias.size();
                index = 0;
                // Each media file is copied into the project before its record is saved, so the
                // stored address is the copy's path whenever copying worked.
                for (String id : medias.keySet()) {
                    if ( this.isCancelled() ) 
                        break;
                    Media media = medias.get(id);
                    // Copy or thumbnail failures do not stop the import. They add a line to error,
                    // which ends up in the log file.
                    loadMediaFile ( media, mediaAddress, error );
                    media.setStatus((short)2);
                    mediaDao.saveRecord(media, true);
                    index++;
                    setMessage("Save media - " + (int)((double)index/(double)size * 100) + "%");
                }

                // Media links are applied after individuals and facts are saved. The link type "i"
                // points at an individual and "f" at a fact; other types are skipped.
                for (Link link : gedcomReader.getMediaLinks()) {
                    if ( this.isCancelled() ) 
                        break;
                    String tempId = link.getLinkId();
                    String linkType = link.getLinkType();
                    String tempMediaId = link.getTempId();
                    if (medias.containsKey(tempMediaId)) {
                        Media media = medias.get(tempMediaId);
                        // A media record whose id is still 0 is skipped.
                        if (media.getId() == 0) {
                            continue;
                        }
                        media.setLinkType(linkType);
                        if ("i".equals(linkType)) {
                            media.setLinkId(individuals.get(tempId).getId());
                        } else if ("f".equals(linkType)) {
                            media.setLinkId(facts.get(tempId).getId());
                        } else {
                            continue;
                        }
                        mediaDao.saveLinkRecord(media, true);
                    }
                }

                setMessage("Save notes...");
                setProgress(90);
                NoteDao noteDao = NoteDao.getInstance();

                Map<String, Note> notes = gedcomReader.getNotes();
                size = notes.size();
                noteCount = size;
                index = 0;
                // Notes are handled in three stages: standalone notes here, linked notes next, and
                // citation-linked notes only after citations exist.
                for (String id : notes.keySet()) {
                    if ( this.isCancelled() ) 
                        break;
                    Note note = notes.get(id);
                    // The index advances before the referenced check, so the percentage covers
                    // every note, including those saved later through links.
                    index++;
                    setMessage("Save notes - " + (int)((double)index/(double)size * 100) + "%");
                    // A note no other record refers to is saved with every link id zeroed and an
                    // empty link type.
                    if (!note.isReferenced()) {
                        note.setLinkType("");
                        note.setSourceId(0);
                        note.setFactId(0);
                        note.setIndiId(0);
                        note.setFamilyId(0);
                        note.setRepositoryId(0);
                        note.setAddressId(0);
                        note.setMediaId(0);
                        note.setCitationId(0);
                        // Text that is non-null but only whitespace is not saved. Null text passes
                        // this check and is saved.
                        if ( note.getText() != null && note.getText().trim().isEmpty() ) 
                            continue;
                        noteDao.saveRecord(note, true);
                        System.out.println("note without reference.");
                    }  
                }

                // A note can have several links; all link ids are reset before each one, so each
                // save writes the note against exactly one target.
                for (Link link : gedcomReader.getNoteLinks()) {
                    if ( this.isCancelled() ) 
                        break;
                    String tempId = link.getLinkId();
                    String linkType = link.getLinkType();
                    String tempNoteId = link.getTempId();
                    if (notes.containsKey(tempNoteId)) {
                        // The same Note object is reused for each of its links and mutated in
                        // place before every save.
                        Note note = notes.get(tempNoteId);
                        note.setLinkType(linkType);
                        note.setSourceId(0);
                        note.setFactId(0);
                        note.setIndiId(0);
                        note.setFamilyId(0);
                        note.setRepositoryId(0);
                        note.setAddressId(0);
                        note.setMediaId(0);
                        note.setCitationId(0);
                        // The link type chooses which map resolves the target: "s" source, "f"
                        // fact, "i" individual, "fam" family, "r" repository, "a" address, "m"
                        // media.
                        if ("s".equals(linkType)) {
                            note.setSourceId(sources.get(tempId).getId());
                        } else if ("f".equals(linkType)) {
                            note.setFactId(facts.get(tempId).getId());
                        } else if ("i".equals(linkType)) {
                            note.setIndiId(individuals.get(tempId).getId());
                        } else if ("fam".equals(linkType)) {
                            note.setFamilyId(families.get(tempId).getId());
                        } else if ("r".equals(linkType)) {
                            note.setRepositoryId(repositories.get(tempId).getId());
                        } else if ("a".equals(linkType)) {
                            note.setAddressId(addresses.get(tempId).getId());
                        } else if ("m".equals(linkType)) {
                            note.setMediaId(medias.get(tempId).getId());
                        } else if ("c".equals(linkType)) {
                            // Citation-linked notes ("c") are postponed because citations have no
                            // database ids yet. They are saved in the pass after citations.
                            continue;
                        }
                        // Other link types are saved with only the link type set.
                        if ( note.getText() != null && note.getText().trim().isEmpty() ) 
                            continue;
                        noteDao.saveRecord(note, true);
                    }
                }

                setMessage("Save citations...");
                setProgress(95);
                CitationDao citationDao = CitationDao.getInstance();
                Map<String, Citation> citations = gedcomReader.getCitations();
                size = citations.size();
                citationCount = size;
                index = 0;
                // First citation pass. It covers notes, facts, individuals and families; other
                // link types are skipped.
                for (Link link : gedcomReader.getCitationLinks()) {
                    if ( this.isCancelled() ) 
                        break;
                    String citationRealId = link.getLinkId();
                    String linkType = link.getLinkType();
                    String citationTempId = link.getTempId();
                    Citation citation = null;
                    if (citations.containsKey(citationTempId)) {
                        citation = citations.get(citationTempId);
                        citation.setCitationType(linkType);
                        // A note target whose note was not saved yet (for example one linked only
                        // to a citation) resolves to id 0, so the citation is skipped here and
                        // retried in the final pass.
                        if ("n".equals(linkType)) {
                            citation.setLinkId(notes.get(citationRealId).getId());
                        } else if ("f".equals(linkType)) {
                            citation.setLinkId(facts.get(citationRealId).getId());
                        } else if ("i".equals(linkType)) {
                            citation.setLinkId(individuals.get(citationRealId).getId());
                        } else if ("fam".equals(linkType)) {
                            citation.setLinkId(families.get(citationRealId).getId());
                        } else {
                            continue;
                        }
                        // A zero target id means the owner was not saved, so the citation is not
                        // written.
                        if (citation.getLinkId() == 0) {
                            continue;
                        }
                        // The source is resolved through the citation's own Source temporary id.
                        // If it is not found, the source id is left unset.
                        if (citation.getSource() != null && sources.containsKey(citation.getSource().getTempId())) {
                            Source source = sources.get(citation.getSource().getTempId());
                            citation.setSourceId(source.getId());
                        }
                        citationDao.saveRecord(citation, true);
                        index++;
                        setMessage("Save citations - " + (int)((double)index/(double)size * 100) + "%");
                    }
                }

                // Now that citations have ids, the notes postponed with link type "c" are saved
                // against their citation.
                for (Link link : gedcomReader.getNoteLinks()) {
                    if ( this.isCancelled() ) 
                        break;
                    String tempId = link.getLinkId();
                    String linkType = link.getLinkType();
                    String tempNoteId = link.getTempId();
                    Note note = null;
                    if (notes.containsKey(tempNoteId)) {
                        note = notes.get(tempNoteId);
                        // The same reset-then-set pattern as the earlier note pass, limited to
                        // citation links.
                        if ("c".equals(linkType)) {
                            note.setLinkType(linkType);
                            note.setSourceId(0);
                            note.setFactId(0);
                            note.setIndiId(0);
                            note.setFamilyId(0);
                            note.setRepositoryId(0);
                            note.setAddressId(0);
                            note.setMediaId(0);
                            note.setCitationId(0);
                            note.setCitationId(citations.get(tempId).getId());
                            if ( note.getText() != null && note.getText().trim().isEmpty() ) 
                                continue;
                            noteDao.saveRecord(note, true);
                        }
                    }
                }
                // Final pass: citations on notes that still have id 0 (not saved earlier) are
                // retried, now that citation-linked notes have ids.
                for (Link link : gedcomReader.getCitationLinks()) {
                    if ( this.isCancelled() ) 
                        break;
                    String citationRealId = link.getLinkId();
                    String linkType = link.getLinkType();
                    String citationTempId = link.getTempId();
                    Citation citation = null;
                    if (citations.containsKey(citationTempId)) {
                        citation = citations.get(citationTempId);
                        if ("n".equals(linkType)) {
                            // The zero-id check stops a citation saved in the first pass from
                            // being written twice.
                            if (citation.getId() == 0) {
                                citation.setCitationType(linkType);
                                citation.setLinkId(notes.get(citationRealId).getId());
                                if (citation.getLinkId() == 0) {
                                    continue;
                                }
                                if (citation.getSource() != null && sources.containsKey(citation.getSource().getTempId())) {
                                    Source source = sources.get(citation.getSource().getTempId());
                                    citation.setSourceId(source.getId());
                                }
                                citationDao.saveRecord(citation, true);
                            }
                        }
                    }
                }

                SystemDao systemDao = SystemDao.getInstance();
                List<Problem> problems;
                ProblemController problemController = ProblemController.getInstance();
                setMessage("Checking problems...");
                size = individuals.size();
                index = 0;
                // Runs the problem checks for each imported individual and stores every problem
                // found, inside the same transaction as the data.
                for (String id : individuals.keySet()) {
                    if ( this.isCancelled() ) 
                        break;
                    // The list is cleared and dropped after each individual so that results do not
                    // build up across a large tree.
                    problems = problemController.search(individuals.get(id));
                    for (Problem problem : problems) {
                        systemDao.saveRecord(problem);
                    }
                    problems.clear();
                    problems = null;
                    index++;
                    setMessage("Checking problems - " + (int)((double)index/(double)size * 100) + "%");
                }
                // The single commit for the whole import. Until here, every save since auto-commit
                // was turned off can be rolled back together.
                Config.db.commit();
            }
            catch ( Exception ex ) {
                logger.log(Level.WARNING, "failed to commit then rollback", ex);
                // Rollback discards every row written since auto-commit was disabled, including
                // the problem records.
                Config.db.getConnection().rollback();
                // Marks the task cancelled, so the later isCancelled checks skip the summary and
                // delete a new project's files.
                this.cancel(true);
                NetworkUtils.reportError(ex, true);
            }
            finally {
                // Auto-commit is restored on both success and failure, so later database use by
                // the application commits normally.
                Config.db.autoCommitTrue();
            }
            
            setProgress(100);            

            // If tree size is zero, create first individual as root individual
            if ( !this.isCancelled() && individualCount < 1 ) {
                // create one individual
                String firstIndi = "Forename Surname";
                // An import with no individuals gets one placeholder person, set as root so the
                // tree has a starting point. A -1 id leaves the root unset, but the tree record is
                // saved in either case.
                int individualId = IndividualDao.getInstance().saveRecordByName(firstIndi);
                if ( individualId != -1 ) 
                    tree.setRootIndi(individualId);
                TreeDao.getInstance().editRecord(tree);
            }
            setMessage("Done");

            // The summary is HTML because it is shown as the dialog text, with the log path added
            // as a link.
            if ( !this.isCancelled() ) {
                result.append("<b>The tree has successfully imported:</b><br/>")
                    .append(individualCount).append(individualCount > 1 ? " Individuals" : " Individuals").append("<br/>")
                    .append(familyCount).append(familyCount > 1 ? " Families" : " Families").append("<br/>")
                    .append(factCount).append(factCount > 1 ? " Facts" : " Facts").append("<br/>")
                    .append(sourceCount).append(sourceCount > 1 ? " Sources" : " Sources").append("<br/>")
                    .append(citationCount).append(citationCount > 1 ? " Citations" : " Citations").append("<br/>")
                    .append(repositoryCount).append(repositoryCount > 1 ? " Repositories" : " Repositories").append("<br/>")
                    .append(noteCount).append(noteCount > 1 ? " Notes" : " Notes").append("<br/><br/>");

                // The log sits in the project directory and is named after the tree, for example
                // Smith_import_log.txt. Each run opens it with a new FileWriter, replacing any
                // previous log.
                String logFilePath = appController.getProjectDirectory() + this.treeName + "_import_log.txt";
                try {
                    File logFile = new File(logFilePath);
                    PrintWriter pw = new PrintWriter(new FileWriter(logFile));
                    pw.println("Warning(s):");
                    pw.flush();
                    for ( String warning : gedcomReader.getWarnings() ){
                        pw.println(warning);
                        pw.flush();
                    }             
                    pw.println("");
                    pw.println("Error(s):");
                    pw.flush();
                    for ( String err : gedcomReader.getErrors() ){
                        pw.println(err);
                        pw.flush();
                    }   
                    // Appends the media copy failures gathered by loadMediaFile after the reader's
                    // own warnings and errors.
                    pw.println(error.toString());
                    pw.flush();
                    pw.close();

                    // Added only if the log was written. On an IO failure the summary goes out
                    // without the log link.
                    result.append("<b>Log file:</b><br/>").append("<a href='" + logFilePath + "'>" + logFilePath + "</a>");
                } catch (FileNotFoundException ex) {
                    logger.log(Level.SEVERE, "file not found exception", ex);
                } catch (IOException ex) {
                    logger.log(Level.SEVERE, "io exception", ex);
                }

                setMessage("Importing tree completes");
                this.message = result.toString();
            }
            // Releases the parsed maps. Nothing below reads the reader.
            gedcomReader.clearUp();
            
            // Loads the newly committed tree data only on success.
            if ( !this.isCancelled() )
                this.loadTreeData();
            
            // For a new project, cancellation removes every trace: the project is closed, its file
            // and media folder deleted, and it is dropped from the tree list and the recent items.
            if ( this.isCancelled() ) {
                if ( !this.toCurrentProject ) {
                    appController.closeProject();
                    appController.removeProjectFile(tree.getFileAddress());
                    // The project directory is everything up to and including the last separator.
                    // For a file address a/b/t with "/" as separator, i is 3, projectDir is "a/b/"
                    // and the media folder is "a/b/" + tree name + "Project".
                    int i = tree.getFileAddress().lastIndexOf(Config.separator);
                    String projectDir = tree.getFileAddress().substring(0, i + 1);
                    String mediaFolder = projectDir + tree.getTreeName() + "Project";
                    File dir = new File(mediaFolder);
                    if ( dir.exists() ) 
                        Utils.deleteDir(dir);
                    treeController = (TreeController)Config.controllers.get("TreeController");
                    treeController.removeTree(tree);
                    appController.setRecentItems();                    
                }
            }
            else 
                this.imported = true;
        }
        catch ( Exception ex ) {
            // An unexpected failure after the tree was prepared leaves a generic message. For a
            // new project the file is removed, but its media folder and tree list entry are left
            // in place.
            this.message = "Failed to import this GEDCOM file.";
            logger.log(Level.WARNING, "failed to import gedcom properly", ex);
            if ( !this.toCurrentProject ) {
                appController.closeProject();
                appController.removeProjectFile(tree.getFileAddress());
            }
        }
           
        return null;
    }

    /**
     * True only after a complete, uncancelled run; read it once the task has finished.
     */
    public boolean isImported() {
        return imported;
    }

    /**
     * Overrides the task's message property getter, so callers get the outcome text set by
     * doInBackground or cancelled() instead of the last progress text.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * Copies one media file into photoAddress under a unique name, writes a JPEG thumbnail for
     * images and updates media's address. Failures are logged and appended to error rather than
     * thrown.
     */
    private void loadMediaFile ( Media media, String photoAddress, StringBuilder error ) {
        // Media with an empty address is left unchanged and not reported.
        if (!media.getAddress().isEmpty()) {
            File oldFile = new File(media.getAddress());
            if (oldFile.exists()) {
                String extension = Utils.getExtension(oldFile);
                String newAddress = "";
                int index = 1;
                String fileName = oldFile.getName();
                String sequence = "";
                String tempFileName = "";
                File newFile = null;
                // The Thumbs folder sits under the photo folder and is created before any copy.
                String thumbAddress = photoAddress + "Thumbs" + Config.separator;

                try {
                    FileUtils.forceMkdir(new File(thumbAddress));
                    // ensure that this name is unique
                    tempFileName = fileName.replaceAll("." + extension, "");

                    // Tries the plain name first, then " (1)", " (2)" and so on. If photo.png
                    // exists the copy becomes "photo (1).png" and its thumbnail "photo (1).jpg".
                    while (true) {
                        newAddress = photoAddress + tempFileName + sequence + "." + extension;
                        thumbAddress = photoAddress + "Thumbs" + Config.separator + tempFileName + sequence + ".jpg";
                        newFile = new File(newAddress);
                        if (!newFile.exists())
                            break;
                        sequence = " (" + index + ")";
                        index++;
                    }
                    // The copy goes to the first free name found, so an existing file is never
                    // overwritten.
                    FileUtils.copyFile(oldFile, newFile);

                    // create a thumbnail image
                    // check if this file is a real image
                    if ( FileUtil.isImage ( oldFile ) ) {
                        BufferedImage img = FileUtil.getImage(oldFile, null);
                        BufferedImage thumbnail = null;
                        // Images no larger than 100×100 are used as their own thumbnail.
                        if ( img.getHeight() <= 100 && img.getWidth() <= 100 ) {
                            thumbnail = img;
                        }
                        else {
                            // Scales the longer side to 100 and keeps the aspect ratio. A 400×200
                            // image (width × height) has height ≤ width, so FIT_TO_WIDTH gives
                            // 100×50.
                            thumbnail = Scalr.resize(img, Scalr.Method.QUALITY, 
                                img.getHeight() > img.getWidth() ? Scalr.Mode.FIT_TO_HEIGHT : Scalr.Mode.FIT_TO_WIDTH,                             
                                100, 100, Scalr.OP_ANTIALIAS);
                        }
                        // Thumbnails are always written as JPEG, matching the ".jpg" name built
                        // above.
                        ImageIO.write(thumbnail, "jpg",new File(thumbAddress));            
                        thumbnail.flush();
                        thumbnail = null;
                    }
                    // Set only after copy and thumbnail both succeed. On failure the media keeps
                    // its original path, which is the one the error line shows.
                    media.setAddress(newFile.getAbsolutePath());
                } 
                catch ( Exception ex ) {
                    // Any copy, folder, read or resize failure lands here, and the media record is
                    // still saved by the caller.
                    logger.log(Level.WARNING, "failed to create a thumbnail image:" + thumbAddress, ex);
                    error.append("- Failed to import ").append(media.getTitle())
                    .append(" (").append(media.getAddress()).append(")").append(System.lineSeparator());
                }
            } 
            else {
                // A missing source file is reported to both the log and the error text, and the
                // media keeps its original address.
                logger.log(Level.WARNING, "failed to find the image:" + media.getAddress());
                error.append("- Failed to import ").append(media.getTitle())
                .append(" (").append(media.getAddress()).append(")").append(System.lineSeparator());
            }
        }
    }
}
