package uk.co.milerix.tasks;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jdesktop.application.Task;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.AddressDao;
import uk.co.milerix.database.daos.CitationDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.database.daos.RepositoryDao;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Conflict;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.RepositoryLink;
import uk.co.milerix.entities.Source;

public class SyncTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SyncTask.class.getName());

    private volatile boolean error;
    private volatile Map<String, Conflict> conflicts;

    /**
     * Applies a citation received from the remote side to the local DB.
     *
     * @param citation
     * @throws java.sql.SQLException
     */
    private void syncRemoteCitation(Citation citation) throws SQLException {
        if (citation == null) {
            logger.log(Level.WARNING, "Citation does not exist");
            return;
        }

        CitationDao citationDao = CitationDao.getInstance();
        Citation tempCitation = citationDao.getRecordByGuid(citation.getGuid());

        //already existing citation and citation was deleted from remote
        if (tempCitation != null && citation.getDeleted() != null) {
            tempCitation.setDeleted(citation.getDeleted());
            //update citation usn
            tempCitation.setUpdateSequenceNumber(citation.getUpdateSequenceNumber());

            //delete this citation from local DB. equivalent to tempCitation object.
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    citationDao.deleteRecord(tempCitation.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this citation. id:" + tempCitation.getId() + " guid:" + citation.getGuid(), ex);
                    this.error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            return;
        }
        //this citation is already deleted in remote side.So we can do nothing
        if (citation.getDeleted() != null) {
            System.out.println("this citation is already deleted");
            return;
        }

        //get source ref guid
        String sourceGuid = citation.getSourceGuid();

        //get the relative object information owned by the Citation
        //types: i, f, n
        String citationType = citation.getCitationType();
        String linkGuid = citation.getLinkGuid();

        if (citationType.isEmpty() && linkGuid.isEmpty()) {
            logger.log(Level.SEVERE, "Both citation type and link guid need to be set. citation guid:" + citation.getGuid());
            this.error = true;
            return;
        }

        //sourceGuid isn't empty, then check if existing in local DB
        if (!sourceGuid.isEmpty()) {
            SourceDao sourceDao = SourceDao.getInstance();
            Source source = sourceDao.getRecordByGuid(sourceGuid);
            if (source == null) {
                logger.log(Level.WARNING, "Source does not exist");
                return;
            }
            //set the source Id in this citation
            citation.setSourceId(source.getId());
        }

        //check if existing the link object
        if ("i".equals(citationType)) {     //link object is an individual
            IndividualDao individualDao = IndividualDao.getInstance();
            Individual individual = individualDao.getRecordByGuid(linkGuid);
            if (individual == null) {
                logger.log(Level.WARNING, "Individual does not exist");
                return;
            }
            //set the individual Id 
            citation.setLinkId(individual.getId());

        } else if ("f".equals(citationType)) {      //link object is a fact
            FactDao factDao = FactDao.getInstance();
            Fact fact = factDao.getRecordByGuid(linkGuid);
            if (fact == null) {
                logger.log(Level.WARNING, "Fact does not exist");
                return;
            }
            //set the fact Id 
            citation.setLinkId(fact.getId());
        } else if ("n".equals(citationType)) {   //link object is a note
            NoteDao noteDao = NoteDao.getInstance();
            Note note = noteDao.getRecordByGuid(linkGuid);
            if (note == null) {
                logger.log(Level.WARNING, "Note does not exist");
                return;
            }
            //set the note Id 
            citation.setLinkId(note.getId());
        } else {         //log the invalid citation type.
            logger.log(Level.WARNING, citationType + ": This citation type does not exist");
            return;
        }

        //create new citation in db
        if (tempCitation == null) {
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    citationDao.saveRecord(citation, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to create this citation. guid:" + citation.getGuid(), ex);
                    this.error = true;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            return;
        }

        //handle conflict
        if (this.conflicts.containsKey(citation.getGuid())) {
            Conflict conflict = this.conflicts.get(citation.getGuid());
            int choice = conflict.getChoice();
            logger.log(Level.WARNING, "this citation has conflict. guid:" + citation.getGuid() + " choice:" + choice);

            if (choice == 1) {
                return;
            }
        }

        // Check whether the local citation already has the remote update sequence number.
        if (tempCitation.getUpdateSequenceNumber() == citation.getUpdateSequenceNumber()) {
            //this citation is already updated.  
            logger.log(Level.WARNING, "this citation is already updated. USN:" + citation.getUpdateSequenceNumber());
            return;
        }

        //update citation
        //the same as temp citation, to keep the original row id in local db
        int rowId = tempCitation.getId();
        citation.setId(rowId);

        synchronized ("") {
            boolean b = Config.db.getConnection().getAutoCommit();
            try {
                Config.db.getConnection().setAutoCommit(false);

                citationDao.editRecord(citation, false);
                Config.db.getConnection().commit();
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException ex1) {
                }
                logger.log(Level.SEVERE, "Failed to edit this citation. id:" + citation.getId() + " guid:" + citation.getGuid(), ex);
                this.error = true;
                throw ex;
            } finally {
                try {
                    Config.db.getConnection().setAutoCommit(b);
                } catch (SQLException ex) {
                    throw ex;
                }
            }
        }

    }

    private void syncRemoteAddress(Address address) throws SQLException {
        if (address == null) {
            logger.log(Level.WARNING, "Address does not exist");
            return;
        }

        AddressDao addressDao = AddressDao.getInstance();
        Address tempAddress = addressDao.getRecordByGuid(address.getGuid());

        //already existing Address and Addr was deleted from remote
        if (tempAddress != null && address.getDeleted() != null) {
            tempAddress.setDeleted(address.getDeleted());
            //update Addr usn
            tempAddress.setUpdateSequenceNumber(address.getUpdateSequenceNumber());

            //delete this Addr from local DB.
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    addressDao.deleteRecord(tempAddress.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this address. id:" + tempAddress.getId() + " guid:" + address.getGuid(), ex);
                    this.error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            return;
        }
        //this address is already deleted in remote side.So we can do nothing
        if (address.getDeleted() != null) {
            logger.log(Level.WARNING, "this address is already deleted");
            return;
        }
        //get indi ref guid
        String indiGuid = address.getIndiGuid();
        if (!indiGuid.isEmpty()) {
            IndividualDao individualDao = IndividualDao.getInstance();
            Individual individual = individualDao.getRecordByGuid(indiGuid);
            if (individual == null) {
                logger.log(Level.WARNING, "Individual does not exist");
                return;
            }
            //set the individual Id 
            address.setIndiId(individual.getId());
        }

        //create new Addr in db
        if (tempAddress == null) {
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    addressDao.saveRecord(address, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to create this address. guid:" + address.getGuid(), ex);
                    this.error = true;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }
            return;
        }

        //handle conflict
        if (this.conflicts.containsKey(address.getGuid())) {
            Conflict conflict = this.conflicts.get(address.getGuid());
            int choice = conflict.getChoice();
            logger.log(Level.WARNING, "this address has conflict. guid:" + address.getGuid() + " choice:" + choice);

            if (choice == 1) {
                return;
            }
        }

        // Check whether the local Addr already has the remote update sequence number.
        if (tempAddress.getUpdateSequenceNumber() == address.getUpdateSequenceNumber()) {
            //this Addr is already updated.
            logger.log(Level.WARNING, "this address is already updated. USN:" + address.getUpdateSequenceNumber());
            return;
        }

        //update Addr
        //the same as temp Addr, to keep the original row id in local db
        int rowId = tempAddress.getId();
        address.setId(rowId);

        synchronized ("") {
            boolean b = Config.db.getConnection().getAutoCommit();
            try {
                Config.db.getConnection().setAutoCommit(false);
                addressDao.editRecord(address, false);
                Config.db.getConnection().commit();
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException ex1) {
                }
                logger.log(Level.SEVERE, "Failed to edit this address. id:" + address.getId() + " guid:" + address.getGuid(), ex);
                this.error = true;
                throw ex;
            } finally {
                try {
                    Config.db.getConnection().setAutoCommit(b);
                } catch (SQLException ex) {
                    throw ex;
                }
            }
        }
    }

    private void syncRemoteRepository(Repository repository) throws SQLException {
        if (repository == null) {
            logger.log(Level.WARNING, "Repository does not exist");
            return;
        }
        //find local Repository 
        RepositoryDao repositoryDao = RepositoryDao.getInstance();
        Repository tempRepository = repositoryDao.getRecordByGuid(repository.getGuid());

        //already existing Repository and Repository was deleted from remote
        if (tempRepository != null && repository.getDeleted() != null) {
            tempRepository.setDeleted(repository.getDeleted());
            tempRepository.setUpdateSequenceNumber(repository.getUpdateSequenceNumber());

            //delete this Repository from local DB.
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    repositoryDao.deleteRecord(tempRepository.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this repository. id:" + tempRepository.getId() + " guid:" + repository.getGuid(), ex);
                    this.error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            return;
        }
        //this Repository is already deleted in remote side.So we can do nothing
        if (repository.getDeleted() != null) {
            logger.log(Level.WARNING, "this repository is already deleted");
            return;
        }
        //get address ref guid
        String addressGuid = repository.getAddressGuid();
        //firstly set repository address id to 0
        repository.setAddressId(0);
        if (addressGuid.isEmpty()) {
            logger.log(Level.WARNING, "Address couldn't be found in a repository");
        } else {
            AddressDao addressDao = AddressDao.getInstance();
            Address address = addressDao.getRecordByGuid(addressGuid);
            if (address == null) {
                logger.log(Level.WARNING, "Address does not exist in a repository");
                return;
            }
            //update with the real address id in a repository
            repository.setAddressId(address.getId());

        }

        //create new Repository in db
        if (tempRepository == null) {
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    repositoryDao.saveRecord(repository, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to create this repository. guid:" + repository.getGuid(), ex);
                    this.error = true;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }
            return;
        }

        //handle conflict
        if (this.conflicts.containsKey(repository.getGuid())) {
            Conflict conflict = this.conflicts.get(repository.getGuid());
            int choice = conflict.getChoice();
            logger.log(Level.WARNING, "this repository has conflict. guid:" + repository.getGuid() + " choice:" + choice);

            if (choice == 1) {
                return;
            }
        }

        // Check whether the local Repository already has the remote update sequence number.
        if (tempRepository.getUpdateSequenceNumber() == repository.getUpdateSequenceNumber()) {
            //this Repository is already updated.
            logger.log(Level.WARNING, "this repository is already updated. USN:" + repository.getUpdateSequenceNumber());
            return;
        }

        //update Repository
        //the same as temp Repository, to keep the original row id in local db
        int rowId = tempRepository.getId();
        repository.setId(rowId);

        synchronized ("") {
            boolean b = Config.db.getConnection().getAutoCommit();
            try {
                Config.db.getConnection().setAutoCommit(false);
                repositoryDao.editRecord(repository, false);
                Config.db.getConnection().commit();
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException ex1) {
                }
                logger.log(Level.SEVERE, "Failed to edit this repository. id:" + repository.getId() + " guid:" + repository.getGuid(), ex);
                this.error = true;
                throw ex;
            } finally {
                try {
                    Config.db.getConnection().setAutoCommit(b);
                } catch (SQLException ex) {
                    throw ex;
                }
            }
        }
    }

    private void syncRemoteRepositoryLink(RepositoryLink repositoryLink) throws SQLException {
        if (repositoryLink == null) {
            logger.log(Level.WARNING, "repositoryLink does not exist");
            return;
        }
        RepositoryDao repositoryDao = RepositoryDao.getInstance();
        //find local RepositoryLink 
        RepositoryLink tempRepositoryLink = repositoryDao.getLinkRecordByGuid(repositoryLink.getGuid());

        //already existing RepositoryLink and RepositoryLink was deleted from remote
        if (tempRepositoryLink != null && repositoryLink.getDeleted() != null) {
            tempRepositoryLink.setDeleted(repositoryLink.getDeleted());
            tempRepositoryLink.setUpdateSequenceNumber(repositoryLink.getUpdateSequenceNumber());

            //delete this RepositoryLink from local DB.
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    repositoryDao.deleteLinkRecordById(tempRepositoryLink.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this repository link. id:" + tempRepositoryLink.getId() + " guid:" + repositoryLink.getGuid(), ex);
                    this.error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            return;
        }
        //this RepositoryLink is already deleted in remote side.So we can do nothing
        if (repositoryLink.getDeleted() != null) {
            logger.log(Level.WARNING, "this repository link is already deleted");
            return;
        }

        //get repository and source ref guids
        String repositoryGuid = repositoryLink.getRepositoryGuid();
        String sourceGuid = repositoryLink.getSourceGuid();
        if (!repositoryGuid.isEmpty() && !sourceGuid.isEmpty()) {
            Repository repository = repositoryDao.getRecordByGuid(repositoryGuid);
            if (repository == null) {
                logger.log(Level.WARNING, "repository does not exist");
                return;
            }
            //set the repository Id 
            repositoryLink.setRepositoryId(repository.getId());

            SourceDao sourceDao = SourceDao.getInstance();
            Source source = sourceDao.getRecordByGuid(sourceGuid);
            if (source == null) {
                logger.log(Level.WARNING, "Source does not exist");
                return;
            }
            //set the source Id 
            repositoryLink.setSourceId(source.getId());

            //create new RepositoryLink in db
            if (tempRepositoryLink == null) {
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        repositoryDao.saveLinkRecord(repositoryLink, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException ex1) {
                        }
                        logger.log(Level.SEVERE, "Failed to create this repository link. guid:" + repositoryLink.getGuid(), ex);
                        this.error = true;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(b);
                        } catch (SQLException ex) {
                            throw ex;
                        }
                    }
                }
                return;
            }

            //update the id
            repositoryLink.setId(tempRepositoryLink.getId());

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    repositoryDao.editLinkRecord(repositoryLink, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ex1) {
                    }
                    logger.log(Level.SEVERE, "Failed to edit this repository link. id:" + repositoryLink.getId() + " guid:" + repositoryLink.getGuid(), ex);
                    this.error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

        } else { //one or both guids are empty. invalid
            logger.log(Level.SEVERE, "both repository and source links should be set");
            this.error = true;
        }

    }

}
