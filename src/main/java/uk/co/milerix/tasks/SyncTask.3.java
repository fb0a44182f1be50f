package uk.co.milerix.tasks;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jdesktop.application.Task;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.ProblemController;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Conflict;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.IndividualName;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.RepositoryLink;
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.Submitter;
import uk.co.milerix.entities.SyncChunk;

public class SyncTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SyncTask.class.getName());

    private AppController controller;

    private volatile boolean error;
    private volatile boolean keepRunning;
    private volatile Map<String, Conflict> conflicts;

    private void syncRemoteData(SyncChunk chunk) throws SQLException {
        // IMPORTANT must be in the following order

        logger.log(Level.INFO, "Sync remote individuals.");
        List<Individual> individuals = chunk.getIndividuals();
        for (int i = 0; i < individuals.size() && keepRunning; i++) {
            syncRemoteIndividual(individuals.get(i));
        }

        logger.log(Level.INFO, "Sync remote individual names.");
        List<IndividualName> individualNames = chunk.getIndividualNames();
        for (int i = 0; i < individualNames.size() && keepRunning; i++) {
            syncRemoteIndividualName(individualNames.get(i));
        }

        logger.log(Level.INFO, "Sync remote families.");
        List<Family> families = chunk.getFamilies();
        for (int i = 0; i < families.size() && keepRunning; i++) {
            syncRemoteFamily(families.get(i));
        }

        logger.log(Level.INFO, "Setting default family ids.");
        IndividualDao individualDao = IndividualDao.getInstance();
        FamilyDao familyDao = FamilyDao.getInstance();
        for (int i = 0; i < individuals.size() && keepRunning; i++) {
            Individual individual = individuals.get(i);
            String defaultFamilyGuid = individual.getDefaultFamilyGuid();
            if (defaultFamilyGuid == null || individual.getDefaultFamilyGuid().isEmpty()) {
                // no default family
                continue;
            }
            Family family = familyDao.getRecordByGuid(defaultFamilyGuid);
            if (family != null) {
                individual.setDefaultFamilyId(family.getId());
                individualDao.editRecord(individual, false);
            } else {
                logger.log(Level.WARNING, "Default family:" + defaultFamilyGuid + " does not exist! But may exist in other sync chunk.");
            }
        }

        logger.log(Level.INFO, "Sync remote children.");
        List<Child> children = chunk.getChildren();
        for (int i = 0; i < children.size() && keepRunning; i++) {
            syncRemoteChild(children.get(i));
        }

        logger.log(Level.INFO, "Sync remote fact types.");
        List<FactType> factTypes = chunk.getFactTypes();
        for (int i = 0; i < factTypes.size() && keepRunning; i++) {
            syncRemoteFactType(factTypes.get(i));
        }

        logger.log(Level.INFO, "Sync remote facts.");
        List<Fact> facts = chunk.getFacts();
        for (int i = 0; i < facts.size() && keepRunning; i++) {
            syncRemoteFact(facts.get(i));
        }

        logger.log(Level.INFO, "Sync remote sources.");
        List<Source> sources = chunk.getSources();
        for (int i = 0; i < sources.size() && keepRunning; i++) {
            syncRemoteSource(sources.get(i));
        }

        logger.log(Level.INFO, "Sync remote citations.");
        List<Citation> citations = chunk.getCitations();
        for (int i = 0; i < citations.size() && keepRunning; i++) {
            Citation citation = citations.get(i);
            String citationType = citation.getCitationType();
            if (!"n".equals(citationType)) {
                syncRemoteCitation(citation);
            }
        }

        logger.log(Level.INFO, "Sync remote addresses.");
        List<Address> addresses = chunk.getAddresses();
        for (int i = 0; i < addresses.size() && keepRunning; i++) {
            syncRemoteAddress(addresses.get(i));
        }

        logger.log(Level.INFO, "Sync remote repositories.");
        List<Repository> repositories = chunk.getRepositories();
        for (int i = 0; i < repositories.size() && keepRunning; i++) {
            syncRemoteRepository(repositories.get(i));
        }

        logger.log(Level.INFO, "Sync remote repository links.");
        List<RepositoryLink> repositoryLinks = chunk.getRepositoryLinks();
        for (int i = 0; i < repositoryLinks.size() && keepRunning; i++) {
            syncRemoteRepositoryLink(repositoryLinks.get(i));
        }

        logger.log(Level.INFO, "Sync remote media.");
        String photosFolderDirectory = controller.getProjectPhotosFolderDirectory();
        List<Media> medias = chunk.getMedias();
        for (int i = 0; i < medias.size() && keepRunning; i++) {
            Media media = medias.get(i);
            if (media.getDeleted() == null) {
                if (hasParentSegment(media.getAddress())) {
                    logger.log(Level.WARNING, "Media address leaves the photos folder. guid:" + media.getGuid());
                    continue;
                }
                String localAddress = photosFolderDirectory + media.getAddress();
                media.setStatus((short) 1);
                media.setAddress(localAddress);
            }
            syncRemoteMedia(media);
        }

        logger.log(Level.INFO, "Sync remote media links.");
        List<Media> mediaLinks = chunk.getMediaLinks();
        for (int i = 0; i < mediaLinks.size() && keepRunning; i++) {
            syncRemoteMediaLink(mediaLinks.get(i));
        }

        logger.log(Level.INFO, "Sync remote notes.");
        List<Note> notes = chunk.getNotes();
        for (int i = 0; i < notes.size() && keepRunning; i++) {
            syncRemoteNote(notes.get(i));
        }

        logger.log(Level.INFO, "Sync remote citation note links.");
        for (int i = 0; i < citations.size() && keepRunning; i++) {
            Citation citation = citations.get(i);
            String citationType = citation.getCitationType();
            if ("n".equals(citationType)) {
                syncRemoteCitation(citation);
            }
        }

        logger.log(Level.INFO, "Sync remote submitters.");
        List<Submitter> submitters = chunk.getSubmitters();
        for (int i = 0; i < submitters.size() && keepRunning; i++) {
            Submitter submitter = submitters.get(i);
            syncRemoteSubmitter(submitter);
        }
    }

    private static boolean hasParentSegment(String address) {
        if (address == null) {
            return false;
        }
        for (String segment : address.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    private void syncRemoteIndividual(Individual individual) throws SQLException {

        if (individual == null) {
            logger.log(Level.WARNING, "Individual does not exist.");
            return;
        }

        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");

        IndividualDao individualDao = IndividualDao.getInstance();

        Individual tempIndividual = individualDao.getRecordByGuid(individual.getGuid());

        if (tempIndividual != null && individual.getDeleted() != null) { // DELETE

            // updated local data
            tempIndividual.setDeleted(individual.getDeleted());
            tempIndividual.setUpdateSequenceNumber(individual.getUpdateSequenceNumber());

            // database transactions are serialised on the shared lock
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    individualDao.deleteRecord(tempIndividual, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this individual. id:" + tempIndividual.getId(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            peopleController.removeFromIndividualList(tempIndividual);
            ProblemController.getInstance().removeProblemsByIndiId(tempIndividual.getId());

            // update problems of the families where the individual is a spouse
            List<Family> families = FamilyDao.getInstance().getRecordsBySpouseId(tempIndividual.getId());
            for (Family family : families) {
                ProblemController.getInstance().updateByFamilyId(family.getId());
            }

            return;

        } else if (individual.getDeleted() != null) {
            logger.log(Level.WARNING, "this individual is already deleted");
            return;
        }

        String defaultFamilyGuid = individual.getDefaultFamilyGuid();
        if (defaultFamilyGuid == null || defaultFamilyGuid.isEmpty()) {
            individual.setDefaultFamilyId(0); // no default family
        }

        if (tempIndividual == null) { // CREATE

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    individualDao.saveRecord(individual, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to create this individual. guid:" + individual.getGuid(), ex);
                    error = true;
                    return;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            peopleController.addToIndividualList(individual.getId());

        } else { // EDIT

            if (conflicts.containsKey(individual.getGuid())) {
                Conflict conflict = conflicts.get(individual.getGuid());
                int choice = conflict.getChoice();
                logger.log(Level.WARNING, "this individual has conflict. guid:" + individual.getGuid() + " choice:" + choice);
                if (choice == 1) {
                    // ignore remote change
                    return;
                }
            }

            if (tempIndividual.getUpdateSequenceNumber() == individual.getUpdateSequenceNumber()) {
                logger.log(Level.WARNING, "this individual is already updated. USN:" + tempIndividual.getUpdateSequenceNumber());
                return;
            }

            int rowId = tempIndividual.getId();
            individual.setId(rowId);
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    individualDao.editRecord(individual, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to edit this individual. id:" + tempIndividual.getId() + " guid:" + individual.getGuid(), ex);
                    error = true;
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

        // update problems
        ProblemController.getInstance().update(individual);
    }

    private void syncRemoteIndividualName(IndividualName individualName) throws SQLException {

        if (individualName == null) {
            logger.log(Level.WARNING, "IndividualName does not exist");
            return;
        }

        IndividualDao individualDao = IndividualDao.getInstance();

        IndividualName tempIndividualName = individualDao.getAltNameRecordByGuid(individualName.getGuid());

        if (tempIndividualName != null && individualName.getDeleted() != null) { // DELETE

            // updated local data
            tempIndividualName.setDeleted(individualName.getDeleted());
            tempIndividualName.setUpdateSequenceNumber(individualName.getUpdateSequenceNumber());

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    individualDao.deleteAltNameRecord(tempIndividualName.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this individual name. id:" + tempIndividualName.getId() + " guid:" + individualName.getGuid(), ex);
                    error = true;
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

        } else if (individualName.getDeleted() != null) {
            logger.log(Level.WARNING, "this individual name is already deleted");
            return;
        }

        String indiGuid = individualName.getIndiGuid();
        // guid must be set
        if (indiGuid.isEmpty()) {
            logger.log(Level.SEVERE, "individual guid needs to be set");
            error = true;
            return;
        }
        individualName.setIndiId(0);
        Individual individual = individualDao.getRecordByGuid(indiGuid);
        if (individual == null) {
            logger.log(Level.SEVERE, "the Individual does not exist. guid:" + indiGuid);
            error = true;
            return;
        }
        individualName.setIndiId(individual.getId());

        if (tempIndividualName == null) { // CREATE

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    individualDao.saveAltNameRecord(individualName, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to create this individual name. guid:" + individualName.getGuid(), ex);
                    error = true;
                    return;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

        } else { // EDIT

            if (conflicts.containsKey(individualName.getGuid())) {
                Conflict conflict = conflicts.get(individualName.getGuid());
                int choice = conflict.getChoice();
                logger.log(Level.WARNING, "this indivdual name has conflict. guid:" + individualName.getGuid() + " choice:" + choice);
                if (choice == 1) {
                    // ignore remote change
                    return;
                }
            }

            if (tempIndividualName.getUpdateSequenceNumber() == individualName.getUpdateSequenceNumber()) {
                logger.log(Level.WARNING, "this individual name is already updated. USN:" + tempIndividualName.getUpdateSequenceNumber());
                return;
            }

            int rowId = tempIndividualName.getId();
            individualName.setId(rowId);

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    individualDao.editAltNameRecord(individualName, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to edit this individual name. id:" + individualName.getId() + " guid:" + individualName.getGuid(), ex);
                    error = true;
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

    }

    private void syncRemoteFamily(Family family) throws SQLException {

        if (family == null) {
            logger.log(Level.WARNING, "Family does not exist");
            return;
        }

        FamilyDao familyDao = FamilyDao.getInstance();

        Family tempFamily = familyDao.getRecordByGuid(family.getGuid());

        if (tempFamily != null && family.getDeleted() != null) { // DELETE

            // updated local data
            tempFamily.setDeleted(family.getDeleted());
            tempFamily.setUpdateSequenceNumber(family.getUpdateSequenceNumber());

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    familyDao.deleteRecordById(tempFamily.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this family. id:" + tempFamily.getId() + " guid:" + family.getGuid(), ex);
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

            ProblemController.getInstance().updateByFamilyId(tempFamily.getId());

            return;

        } else if (family.getDeleted() != null) {
            logger.log(Level.WARNING, "this family is already deleted");
            return;
        }

        IndividualDao individualDao = IndividualDao.getInstance();

        String spouse1Guid = family.getSpouse1Guid();
        String spouse2Guid = family.getSpouse2Guid();

        family.setSpouse1(0); // no spouse unless a GUID is given
        if (!spouse1Guid.isEmpty()) {
            Individual spouse1 = individualDao.getRecordByGuid(spouse1Guid);
            if (spouse1 == null) {
                logger.log(Level.WARNING, "Spouse1 does not exist yet. guid:" + spouse1Guid);
                return;
            }
            family.setSpouse1(spouse1.getId());
        }

        family.setSpouse2(0); // no spouse unless a GUID is given
        if (!spouse2Guid.isEmpty()) {
            Individual spouse2 = individualDao.getRecordByGuid(spouse2Guid);
            if (spouse2 == null) {
                logger.log(Level.WARNING, "Spouse2 does not exist yet. guid:" + spouse2Guid);
                return;
            }
            family.setSpouse2(spouse2.getId());
        }

        if (family.getSpouse1() == 0 && family.getSpouse2() == 0) {
            // a family without any spouse is not saved
            return;
        }

        if (tempFamily == null) { // CREATE

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    familyDao.saveRecord(family, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to create this family. guid:" + family.getGuid(), ex);
                    error = true;
                    return;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(b);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }

        } else { // EDIT

            family.setId(tempFamily.getId());

            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    familyDao.editRecord(family, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException ignore) {
                    }
                    logger.log(Level.SEVERE, "Failed to edit this family. id:" + family.getId() + " guid:" + family.getGuid(), ex);
                    error = true;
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

        ProblemController.getInstance().updateByFamilyId(family.getId());
    }

}
