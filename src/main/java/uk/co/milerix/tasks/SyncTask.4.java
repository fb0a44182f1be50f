package uk.co.milerix.tasks;

import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jdesktop.application.Task;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.ProblemController;
import uk.co.milerix.database.daos.ChildDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FactTypeDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Conflict;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Source;

/**
 * Task that synchronises remote records with the local database,
 * covering create, edit and delete cases and recording errors and conflicts.
 */
public class SyncTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SyncTask.class.getName());
    private volatile boolean error = false;
    private volatile Map<String, Conflict> conflicts;
    
    // Applies a remote child: deletes the local record if the remote one is deleted,
    // creates it if it does not exist locally, otherwise edits it
    private void syncRemoteChild(Child child) throws SQLException {

        if (child == null) {
            logger.log(Level.WARNING, "Child does not exist");
            return;
        }
        IndividualDao individualDao = IndividualDao.getInstance();
        FamilyDao familyDao = FamilyDao.getInstance();
        ChildDao childDao = ChildDao.getInstance();

        Child tempChild = childDao.getRecordByGuid(child.getGuid());
        
        if (tempChild != null && child.getDeleted() != null) {
            tempChild.setDeleted(child.getDeleted());
            tempChild.setUpdateSequenceNumber(child.getUpdateSequenceNumber());
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    childDao.deleteRecordById(tempChild.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this child. id:" + tempChild.getId() + " guid:" + child.getGuid(), ex);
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
            ProblemController.getInstance().updateByIndiId(tempChild.getIndiId());
        } else if (child.getDeleted() != null) {
            logger.log(Level.WARNING, "this child is already deleted");
            return;
        } else {
            String familyGuid = child.getFamilyGuid();
            String indiGuid = child.getIndiGuid();
            if (familyGuid.isEmpty()||indiGuid.isEmpty()) {
                logger.log(Level.SEVERE, "Both family and individual guid need to be set. child guid:" + child.getGuid());
                error = true;
                return;
            }
            child.setFamilyId(0);
            if (!familyGuid.isEmpty()){
                Family family = familyDao.getRecordByGuid(familyGuid);
                if (family == null) {
                    logger.log(Level.WARNING, "Family does not exist");
                    return;
                }
                else {
                    child.setFamilyId(family.getId());
                }
            }
            child.setIndiId(0);
            if (!indiGuid.isEmpty()){
                Individual individual = individualDao.getRecordByGuid(indiGuid);
                if (individual == null) {
                    logger.log(Level.WARNING, "Individual does not exist");
                    return;
                }
                else {
                    child.setIndiId(individual.getId());
                }
            }
            if (tempChild == null) {
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        childDao.saveRecord(child, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to create this child. guid:" + child.getGuid(), ex);
                        error = true;
                        return;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(b);
                        } catch (SQLException x) {
                            throw x;
                        }
                    }
                }
            } else {
                child.setId(tempChild.getId());
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        childDao.editRecord(child, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to edit this child. id:" + child.getId() + " guid:" + child.getGuid(), ex);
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
            ProblemController.getInstance().updateByIndiId(child.getIndiId());
        }
    }
    
    // Applies a remote fact type: deletes the local record if the remote one is deleted,
    // creates it if it does not exist locally, otherwise edits it
    private void syncRemoteFactType(FactType factType)throws SQLException{
        if (factType == null) {
            logger.log(Level.WARNING, "Fact type does not exist");
            return;
        }
        FactTypeDao factTypeDao = FactTypeDao.getInstance();

        FactType tempFactType = factTypeDao.getRecordByGuid(factType.getGuid());
        if (tempFactType != null && factType.getDeleted() != null) {
            tempFactType.setDeleted(factType.getDeleted());
            tempFactType.setUpdateSequenceNumber(factType.getUpdateSequenceNumber());
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    factTypeDao.deleteRecordById(tempFactType.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this fact. id:" + tempFactType.getId() + " guid:" + factType.getGuid(), ex);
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
        } else if (factType.getDeleted() != null) {
            logger.log(Level.WARNING, "this fact type is already deleted");
            return;
        } else {
            if (tempFactType == null) {
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        factTypeDao.saveRecord(factType, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to create this fact type. guid:" + factType.getGuid(), ex);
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
                factType.setId(tempFactType.getId());
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        factTypeDao.editRecord(factType, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to edit this fact type. id:" + factType.getId() + " guid:" + factType.getGuid(), ex);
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
    
    // Applies a remote fact: deletes the local record if the remote one is deleted,
    // creates it if it does not exist locally, otherwise edits it unless a conflict keeps the local one
    private void syncRemoteFact(Fact fact)throws SQLException{
        if (fact == null) {
            logger.log(Level.WARNING, "Fact does not exist");
            return;
        }
        PeopleController peopleController = (PeopleController)Config.controllers.get("PeopleController");
        FactDao factDao = FactDao.getInstance();
        
        Fact tempFact = factDao.getRecordByGuid(fact.getGuid());
        if (tempFact != null && fact.getDeleted() != null) {
            tempFact.setDeleted(fact.getDeleted());
            tempFact.setUpdateSequenceNumber(fact.getUpdateSequenceNumber());
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    factDao.deleteRecord(tempFact.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this fact. id:" + tempFact.getId() + " guid:" + fact.getGuid(), ex);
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
            peopleController.updateFact(tempFact);
        } else if (fact.getDeleted() != null) {
            logger.log(Level.WARNING, "this fact is already deleted");
            return;
        } else {
            String indiGuid = fact.getIndiGuid();
            String familyGuid = fact.getFamilyGuid();
            String factTypeGuid = fact.getFactTypeGuid();
            if (indiGuid.isEmpty()&&familyGuid.isEmpty()) {
                logger.log(Level.SEVERE, "Either individual or family guid needs to be set. fact guid:" + fact.getGuid());
            }
            fact.setIndiId(0);
            if (!indiGuid.isEmpty()){
                IndividualDao individualDao = IndividualDao.getInstance();
                Individual individual = individualDao.getRecordByGuid(indiGuid);
                if (individual == null) {
                    logger.log(Level.WARNING, "Individual does not exist");
                    return;
                }
                else {
                    fact.setIndiId(individual.getId());
                }
            }

            fact.setFamilyId(0);
            if (!familyGuid.isEmpty()){
                FamilyDao familyDao = FamilyDao.getInstance();
                Family family = familyDao.getRecordByGuid(familyGuid);
                if (family == null) {
                    logger.log(Level.WARNING, "Family does not exist");
                    return;
                }
                else {
                    fact.setFamilyId(family.getId());
                }
            }
                
            if (!factTypeGuid.isEmpty()){
                FactTypeDao factTypeDao = FactTypeDao.getInstance();
                FactType factType = factTypeDao.getRecordByGuid(factTypeGuid);
                if (factType == null) {
                    logger.log(Level.WARNING, "Fact type does not exist");
                    return;
                }
                else {
                    fact.setFactTypeId(factType.getId());
                }
            }

            if (tempFact == null) {
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        factDao.saveRecordWithoutParsingDate(fact);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to create this fact. guid:" + fact.getGuid(), ex);
                        error = true;
                        return;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(b);
                        } catch (SQLException x) {
                            throw x;
                        }
                    }
                }
            } else {
                if (conflicts.containsKey((fact.getGuid()))) {
                    Conflict conflict = conflicts.get(fact.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this fact has conflict. guid:" + fact.getGuid() + " choice:" + choice);
                    if (choice == 1) {
                        return;
                    }
                }
                if (tempFact.getUpdateSequenceNumber() == fact.getUpdateSequenceNumber()) {
                    logger.log(Level.WARNING, "this fact is already updated. USN:" + fact.getUpdateSequenceNumber());
                    return;
                }
                int rowId = tempFact.getId();
                fact.setId(rowId);
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        factDao.editRecordWithoutParsingDate(fact);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to edit this fact. id:" + fact.getId() + " guid:" + fact.getGuid(), ex);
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
            peopleController.updateFact(fact);
        }
    }
    
    // Applies a remote source: deletes the local record if the remote one is deleted,
    // creates it if it does not exist locally, otherwise edits it unless a conflict keeps the local one
    private void syncRemoteSource(Source source)throws SQLException{
        if (source == null) {
            logger.log(Level.WARNING, "Source does not exist");
            return;
        }
        SourceDao sourceDao = SourceDao.getInstance();

        Source tempSource = sourceDao.getRecordByGuid(source.getGuid());
        if (tempSource != null && source.getDeleted() != null) {
            tempSource.setDeleted(source.getDeleted());
            tempSource.setUpdateSequenceNumber(source.getUpdateSequenceNumber());
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    sourceDao.deleteRecord(tempSource.getId(), false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException e) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this source. id:" + tempSource.getId() + " guid:" + source.getGuid(), ex);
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
        } else if (source.getDeleted() != null) {
            System.out.println("this source is already deleted");
            return;
        } else {
            if (tempSource == null) {
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        sourceDao.saveRecord(source, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to create this source. guid:" + source.getGuid(), ex);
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
                if (conflicts.containsKey((source.getGuid()))) {
                    Conflict conflict = conflicts.get(source.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this source has conflict. guid:" + source.getGuid() + " choice:" + choice);
                    if (choice == 1) {
                        return;
                    }
                }
                if (tempSource.getUpdateSequenceNumber() == source.getUpdateSequenceNumber()) {
                    logger.log(Level.WARNING, "this source is already updated. USN:" + source.getUpdateSequenceNumber());
                    return;
                }
                int rowId = tempSource.getId();
                source.setId(rowId);
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        sourceDao.editRecord(source, false);
                        Config.db.getConnection().commit();
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException e) {
                        }
                        logger.log(Level.SEVERE, "Failed to edit this source. id:" + source.getId() + " guid:" + source.getGuid(), ex);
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
}
