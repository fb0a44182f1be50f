package uk.co.milerix.tasks;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import org.imgscalr.Scalr;
import org.jdesktop.application.Task;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.database.daos.AddressDao;
import uk.co.milerix.database.daos.CitationDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.MediaDao;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.database.daos.RepositoryDao;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Conflict;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.Source;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.Utils;

public class SyncTask extends Task<Void, Void> {
    
    private static final Logger logger = Logger.getLogger(SyncTask.class.getName());
    private AppController controller;
    private volatile boolean error;
    private volatile Map<String, Conflict> conflicts;
    
    private void syncRemoteMedia(Media media) throws SQLException {
        if (media == null) {
            logger.log(Level.WARNING, "Media does not exist");
            return;
        }
        
        MediaDao mediaDao =MediaDao.getInstance();
        Media tempMedia = mediaDao.getRecordByGuid(media.getGuid());
        if (tempMedia != null && media.getDeleted() != null) {//delete media record
            tempMedia.setDeleted(media.getDeleted());
            tempMedia.setUpdateSequenceNumber(media.getUpdateSequenceNumber());
            synchronized(Config.db.lock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.deleteRecord(tempMedia.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to delete this media. id:" + tempMedia.getId() + " guid:" + media.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
            return;
        }
        
        if (media.getDeleted() != null) {
            logger.log(Level.WARNING, "this media is already deleted");
            return;
        }
        
        if (tempMedia == null) {//new
            if (media.getFormat() == null || media.getFormat().isEmpty()) {
                String extension = Utils.getExtension(media.getAddress());
                media.setFormat((extension != null)? extension : "");
            }
            synchronized(Config.db.lock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.saveRecord(media, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to create this media. guid:" + media.getGuid(), ex);
                    error = true;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        } else {
            if (conflicts.containsKey(media.getGuid())) {//conflict
                Conflict conflict = conflicts.get(media.getGuid());
                int choice = conflict.getChoice();
                logger.log(Level.WARNING, "this media has conflict. guid:" + media.getGuid() + " choice:" + choice);
                if(choice == 1)
                    return;
            }
            //to be sure we skip if the updated version was sent already
            if (tempMedia.getUpdateSequenceNumber() == media.getUpdateSequenceNumber()) { // The same version was updated before
                logger.log(Level.WARNING, "this media is already updated. USN:" + media.getUpdateSequenceNumber());
                return;
            }
            
            int rowId = tempMedia.getId(); // we should use this it instead of the one sent in params
            media.setId(rowId);
            synchronized(Config.db.lock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.editRecordWithoutParsingDate(media);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to edit this media. id:" + media.getId() + " guid:" + media.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        }
    }
    
    private void syncRemoteMediaLink(Media mediaLink) throws SQLException {
        if (mediaLink == null) {
            logger.log(Level.WARNING, "mediaLink does not exist");
            return;
        }
        
        MediaDao mediaDao =MediaDao.getInstance();
        Media tempMediaLink = mediaDao.getLinkRecordByGuid(mediaLink.getGuid());
        if (tempMediaLink != null && mediaLink.getDeleted() != null) {//delete media link record
            tempMediaLink.setDeleted(mediaLink.getDeleted());
            tempMediaLink.setUpdateSequenceNumber(mediaLink.getUpdateSequenceNumber());
            synchronized(Config.db.lock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.deleteLinkRecordById(tempMediaLink.getLinkTableId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to delete this media link. id:" + tempMediaLink.getId() + " guid:" + mediaLink.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
            return;
        }
        
        if (mediaLink.getDeleted() != null) {
            logger.log(Level.WARNING, "this media link is already deleted");
            return;
        }
        //check valid link_type
        String mediaGuid = mediaLink.getMediaGuid();
        String linkType = mediaLink.getLinkType();
        String linkGuid = mediaLink.getLinkGuid();
        if (linkType.isEmpty() || linkGuid.isEmpty() || mediaGuid.isEmpty()) {
            logger.log(Level.SEVERE, "Link guids of this media link should be set.");
            error = true;
            return;
        }
        Media linkedMedia = mediaDao.getRecordByGuid(mediaGuid);
        if (linkedMedia == null) {
            logger.log(Level.WARNING, "Linked media does not exist");
            return;
        }
        mediaLink.setId(linkedMedia.getId());
        // We need to establish a link between individual or fact having the link_guid and media using media_guid
        if ("i".equals(linkType)) { //individual
            IndividualDao individualDao =IndividualDao.getInstance();
            Individual individual = individualDao.getRecordByGuid(linkGuid);
            if (individual == null) {
                logger.log(Level.WARNING, "Individual does not exist");
                return;
            }
            mediaLink.setLinkId(individual.getId());
        } else if ("f".equals(linkType)) { //Fact
            FactDao factDao =FactDao.getInstance();
            Fact fact = factDao.getRecordByGuid(linkGuid);
            if (fact == null) {
                logger.log(Level.WARNING, "Fact does not exist");
                return;
            }
            mediaLink.setLinkId(fact.getId());
        } else {
            logger.log(Level.WARNING, linkType + ": this link type is not supported");
            return;
        }
        if (tempMediaLink == null) {//new
            synchronized(Config.db.lock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.saveLinkRecord(mediaLink, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to create this media Link. guid:" + mediaLink.getGuid(), ex);
                    error = true;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        } else {
            mediaLink.setLinkTableId(tempMediaLink.getLinkTableId());
            synchronized(Config.db.lock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.editLinkRecord(mediaLink, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to edit this media link. id:" + mediaLink.getId() + " guid:" + mediaLink.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        }
    }
    
    private void syncRemoteMediaResource(Media media) throws SQLException {
        if (media == null) {
            logger.log(Level.WARNING, "Media does not exist");
            return;
        }
        
        MediaDao mediaDao =MediaDao.getInstance();
        //download the file if it is a missing image
        String localAddress = media.getAddress();
        boolean shouldDownload = true;
        File file = new File(localAddress);
        String extension = Utils.getExtension(file);
        if (extension == null || !extension.matches("(?i)(jpg|png|gif|bmp)")) {
           shouldDownload = false; 
        }
        if (shouldDownload && !file.exists()) {
            boolean isDownloaded = downloadFile(media.getGuid(), localAddress);

            if (isDownloaded) {
                file = new File(localAddress);
                if (file.exists()) {
                    String fileName = file.getName();
                    // Create appropriate thumb address
                    String newThumbAddress = controller.getProjectThumbsFolderDirectory();
                    try {
                        newThumbAddress = newThumbAddress + fileName.substring(0, fileName.lastIndexOf('.')) + ".jpg";

                        BufferedImage image;
                        if (FileUtil.isImage(file)) {
                            //Save a jpeg thumbnail of at most 100x100
                            image = FileUtil.getImage(file, null);
                            if (image != null) {
                                BufferedImage thumbnail = null;
                                if(image.getHeight() <= 100 && image.getWidth() <= 100) {
                                    thumbnail = image;
                                } else {
                                    thumbnail = Scalr.resize(image, Scalr.Method.QUALITY, ((image.getHeight()) > image.getWidth()) ? Scalr.Mode.FIT_TO_HEIGHT : Scalr.Mode.FIT_TO_WIDTH, 100, 100, Scalr.OP_ANTIALIAS);
                                }
                                ImageIO.write(thumbnail, "jpg", new File(newThumbAddress));
                                thumbnail.flush();
                                thumbnail = null;
                            } else {
                                logger.log(Level.WARNING, "Cannot get this media image. Address:" + localAddress);
                            }
                        } else {
                            logger.log(Level.WARNING, "This media is not an image. Address:" + localAddress);
                        }
                        media.setStatus((short)0);
                        synchronized(Config.db.lock) {
                            boolean b = Config.db.getConnection().getAutoCommit();
                            try {
                                Config.db.getConnection().setAutoCommit(false);
                                mediaDao.editRecord(media, false);
                                Config.db.getConnection().commit();
                            } catch (SQLException ex) {
                                try {
                                    Config.db.getConnection().rollback();
                                } catch (SQLException e) {}
                                media.setStatus((short)1);
                                logger.log(Level.SEVERE, "Media download status update failed.");
                                error = true;
                                throw ex;
                            } finally {
                                try {
                                    Config.db.getConnection().setAutoCommit(b);
                                } catch (SQLException x) {
                                   throw x;
                                }
                            }
                        }
                    } catch (IOException ex) {
                        logger.log(Level.WARNING, "failed to create a thumb image for " + localAddress, ex);
                    }
                } else {
                    logger.log(Level.WARNING, "The media file wasn't downloaded properly." + localAddress);
                }
            } else {
                logger.log(Level.WARNING, "Media download failed." + localAddress);
            }
        } else {
            media.setStatus((short)0);
            synchronized(Config.db.lock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.editRecord(media, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    media.setStatus((short)1);
                    logger.log(Level.SEVERE, "Media download status update failed.");
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                       throw x;
                    }
                }
            }
            logger.log(Level.WARNING, "The media file cannot be downloaded or already exists. Address:" + localAddress);
        }

    }
    
    private void syncRemoteNote(Note note) throws SQLException {
        if (note == null) {
            logger.log(Level.WARNING, "Note does not exist");
            return;
        }
        NoteDao noteDao =NoteDao.getInstance();
        Note tempNote = noteDao.getRecordByGuid(note.getGuid());
        if (tempNote != null && note.getDeleted() != null) {//delete note record
            tempNote.setDeleted(note.getDeleted());
            tempNote.setUpdateSequenceNumber(note.getUpdateSequenceNumber());
            synchronized(Config.db.lock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    noteDao.deleteRecord(tempNote.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to delete this note. id:" + tempNote.getId() + " guid:" + note.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
            return;
        }
        
        if (note.getDeleted() != null) {
            logger.log(Level.WARNING, "this note is already deleted");
            return;
        }
        //check links   
        String indiGuid = note.getIndiGuid();
        if (!indiGuid.isEmpty()) {
            IndividualDao individualDao =IndividualDao.getInstance();
            Individual individual = individualDao.getRecordByGuid(indiGuid);
            if (individual == null) {
                logger.log(Level.WARNING, "Individual does not exist");
                return;
            }
            note.setIndiId(individual.getId());
        }

        String factGuid = note.getFactGuid();
        if (!factGuid.isEmpty()) {
            FactDao factDao =FactDao.getInstance();
            Fact fact = factDao.getRecordByGuid(factGuid);
            if (fact == null) {
                logger.log(Level.WARNING, "Fact does not exist");
                return;
            }
            note.setFactId(fact.getId());
        }

        String familyGuid = note.getFamilyGuid();
        if (!familyGuid.isEmpty()) {
            FamilyDao familyDao =FamilyDao.getInstance();
            Family family = familyDao.getRecordByGuid(familyGuid);
            if (family == null) {
                logger.log(Level.WARNING, "Family does not exist");
                return;
            }
            note.setFamilyId(family.getId());
        }

        String sourceGuid = note.getSourceGuid();
        if (!sourceGuid.isEmpty()) {
            SourceDao sourceDao =SourceDao.getInstance();
            Source source = sourceDao.getRecordByGuid(sourceGuid);
            if (source == null) {
                logger.log(Level.WARNING, "Source does not exist");
                return;
            }
            note.setSourceId(source.getId());
        }

        String repositoryGuid = note.getRepositoryGuid();
        if (!repositoryGuid.isEmpty()) {
            RepositoryDao repositoryDao =RepositoryDao.getInstance();
            Repository repository = repositoryDao.getRecordByGuid(repositoryGuid);
            if (repository == null) {
                logger.log(Level.WARNING, "Repository does not exist");
                return;
            }
            note.setRepositoryId(repository.getId());
        }

        String citationGuid = note.getCitationGuid();
        if (!citationGuid.isEmpty()) {
            CitationDao citationDao =CitationDao.getInstance();
            Citation citation = citationDao.getRecordByGuid(citationGuid);
            if (citation == null) {
                logger.log(Level.WARNING, "Citation does not exist");
                return;
            }
            note.setCitationId(citation.getId());
        }

        String addressGuid = note.getAddressGuid();
        if (!addressGuid.isEmpty()) {
            AddressDao addressDao = AddressDao.getInstance();
            Address address = addressDao.getRecordByGuid(addressGuid);
            if (address == null) {
                logger.log(Level.WARNING, "Address does not exist");
                return;
            }
            note.setAddressId(address.getId());
        }   

        String mediaGuid = note.getMediaGuid();
        if (!mediaGuid.isEmpty()) {
            MediaDao mediaDao =MediaDao.getInstance();
            Media media = mediaDao.getRecordByGuid(mediaGuid);
            if (media == null) {
                logger.log(Level.WARNING, "Media does not exist");
                return;
            }
            note.setMediaId(media.getId());
        }
        //Finally link with the tree
        if (tempNote == null) {//new            
            synchronized(Config.db.lock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    noteDao.saveRecord(note, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to create this note. guid:" + note.getGuid(), ex);
                    error = true;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        } else {
            if (conflicts.containsKey(note.getGuid())) {//conflict
                Conflict conflict = conflicts.get(note.getGuid());
                int choice = conflict.getChoice();
                logger.log(Level.WARNING, "this note has conflict. guid:" + note.getGuid() + " choice:" + choice);
                if(choice == 1)
                    return;
            }
            //to be sure we skip if the updated version was sent already
            if (tempNote.getUpdateSequenceNumber() == note.getUpdateSequenceNumber()) { // The same version was updated before
                logger.log(Level.WARNING, "this note is already updated. USN:" + note.getUpdateSequenceNumber());
                return;
            }
            
            int rowId = tempNote.getId(); // we should use this it instead of the one sent in params
            note.setId(rowId);           
            synchronized(Config.db.lock) {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    noteDao.editRecord(note, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch(SQLException e) {}
                    logger.log(Level.SEVERE, "Failed to edit this note. id:" + note.getId() + " guid:" + note.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException x) {
                        throw x;
                    }
                }
            }
        }
    }
}
