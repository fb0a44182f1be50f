package uk.co.milerix.tasks;

import com.google.gson.Gson;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jdesktop.application.Task;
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
import uk.co.milerix.database.daos.SubmitterDao;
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
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.RepositoryLink;
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.Submitter;
import uk.co.milerix.entities.SyncData;
import uk.co.milerix.entities.SyncRequest;
import uk.co.milerix.entities.SyncRequestResult;
import uk.co.milerix.entities.SyncResult;
import uk.co.milerix.utils.NetworkUtils;

public class SyncTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SyncTask.class.getName());

    private volatile boolean error;

    private void handleResult(SyncData data, SyncResult syncResult) throws SQLException {
        boolean edited = false;
        String tableName = data.getTableName();
        String action = data.getAction();

        if ("DELETE".equals(action)) {
            return;
        }

        // only one local update of a server result runs at a time
        synchronized ("") {
            boolean autoCommit = Config.db.getConnection().getAutoCommit();
            try {
                if ("ADDRESS".equals(tableName)) {
                    Address address = AddressDao.getInstance().getRecordById(data.getRowId());

                    if (address == null) {
                        logger.log(Level.WARNING, "Address doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (address){
                        address.setSyncRequired((short) 0);
                        address.setGuid(syncResult.getGuid());
                        address.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = AddressDao.getInstance().editRecord(address, false);
                    }

                } else if ("CHILD".equals(tableName)) {
                    Child child = ChildDao.getInstance().getRecordById(data.getRowId());

                    if (child == null) {
                        logger.log(Level.WARNING, "child doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (child){
                        child.setSyncRequired((short) 0);
                        child.setGuid(syncResult.getGuid());
                        child.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = ChildDao.getInstance().editRecord(child, false);
                    }

                } else if ("CITATION".equals(tableName)) {
                    Citation citation = CitationDao.getInstance().getRecordById(data.getRowId());

                    if (citation == null) {
                        logger.log(Level.WARNING, "Citation doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (citation) {
                        citation.setSyncRequired((short) 0);
                        citation.setGuid(syncResult.getGuid());
                        citation.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = CitationDao.getInstance().editRecord(citation, false);
                    }

                } else if ("FACT".equals(tableName)) {
                    Fact fact = FactDao.getInstance().getRecordById(data.getRowId());

                    if (fact == null) {
                        logger.log(Level.WARNING, "Fact doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (fact) {
                        fact.setSyncRequired((short) 0);
                        fact.setGuid(syncResult.getGuid());
                        fact.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = FactDao.getInstance().editRecordWithoutParsingDate(fact);
                    }

                } else if ("FACT_TYPE".equals(tableName)) {
                    FactType factType = FactTypeDao.getInstance().getRecordById(data.getRowId());

                    if (factType == null) {
                        logger.log(Level.WARNING, "Fact type doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (factType) {
                        factType.setSyncRequired((short) 0);
                        factType.setGuid(syncResult.getGuid());
                        factType.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = FactTypeDao.getInstance().editRecord(factType, false);
                    }

                } else if ("FAMILY".equals(tableName)) {
                    Family family = FamilyDao.getInstance().getRecordById(data.getRowId());

                    if (family == null) {
                        logger.log(Level.WARNING, "Family doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (family){
                        family.setSyncRequired((short) 0);
                        family.setGuid(syncResult.getGuid());
                        family.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = FamilyDao.getInstance().editRecord(family, false);
                    }

                } else if ("INDIVIDUAL".equals(tableName)) {
                    Individual individual = IndividualDao.getInstance().getRecordById(data.getRowId());

                    if (individual == null) {
                        logger.log(Level.WARNING, "Individual doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (individual){
                        individual.setSyncRequired((short) 0);
                        individual.setGuid(syncResult.getGuid());
                        individual.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = IndividualDao.getInstance().editRecord(individual, false);
                    }

                } else if ("ALT_NAME".equals(tableName)) {
                    IndividualName individualName = IndividualDao.getInstance().getAltNameRecordById(data.getRowId());

                    if (individualName == null) {
                        logger.log(Level.WARNING, "Individual name doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (individualName){
                        individualName.setSyncRequired((short) 0);
                        individualName.setGuid(syncResult.getGuid());
                        individualName.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = IndividualDao.getInstance().editAltNameRecord(individualName, false);
                    }

                } else if ("MEDIA".equals(tableName)) {
                    Media media = MediaDao.getInstance().getRecordById(data.getRowId());

                    if (media == null) {
                        logger.log(Level.WARNING, "Media doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (media) {
                        media.setSyncRequired((short) 0);
                        media.setGuid(syncResult.getGuid());
                        if (syncResult.getUploadRequired() == 1)
                            media.setStatus((short) 2);
                        else media.setStatus((short) 0);
                        media.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = MediaDao.getInstance().editRecordWithoutParsingDate(media);
                    }

                } else if ("MEDIA_LINK".equals(tableName)) {
                    Media media = MediaDao.getInstance().getLinkRecordById(data.getRowId());

                    if (media == null) {
                        logger.log(Level.WARNING, "Media link doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (media){
                        media.setSyncRequired((short) 0);
                        media.setGuid(syncResult.getGuid());
                        media.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = MediaDao.getInstance().editLinkRecord(media, false);
                    }

                } else if ("NOTE".equals(tableName)) {
                    Note note = NoteDao.getInstance().getRecordById(data.getRowId());

                    if (note == null) {
                        logger.log(Level.WARNING, "Note doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (note) {
                        note.setSyncRequired((short) 0);
                        note.setGuid(syncResult.getGuid());
                        note.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = NoteDao.getInstance().editRecord(note, false);
                    }

                } else if ("REPOSITORY".equals(tableName)) {
                    Repository repository = RepositoryDao.getInstance().getRecordById(data.getRowId());

                    if (repository == null) {
                        logger.log(Level.WARNING, "Repository doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (repository){
                        repository.setSyncRequired((short) 0);
                        repository.setGuid(syncResult.getGuid());
                        repository.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = RepositoryDao.getInstance().editRecord(repository, false);
                    }

                } else if ("REPOSITORY_LINK".equals(tableName)) {
                    RepositoryLink repositoryLink = RepositoryDao.getInstance().getLinkRecordById(data.getRowId());

                    if (repositoryLink == null) {
                        logger.log(Level.WARNING, "Repository link doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (repositoryLink) {
                        repositoryLink.setSyncRequired((short) 0);
                        repositoryLink.setGuid(syncResult.getGuid());
                        repositoryLink.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = RepositoryDao.getInstance().editLinkRecord(repositoryLink, false);
                    }

                } else if ("SOURCE".equals(tableName)) {
                    Source source = SourceDao.getInstance().getRecordById(data.getRowId());

                    if (source == null) {
                        logger.log(Level.WARNING, "Source doesn't exist any more and could have been removed.");
                        return ;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (source) {
                        source.setSyncRequired((short) 0);
                        source.setGuid(syncResult.getGuid());
                        source.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = SourceDao.getInstance().editRecord(source, false);
                    }

                } else if ("SUBMITTER".equals(tableName)) {
                    Submitter submitter = SubmitterDao.getInstance().getRecordById(data.getRowId());

                    if (submitter == null) {
                        logger.log(Level.WARNING, "Submitter doesn't exist any more and could have been removed.");
                        return;
                    }

                    Config.db.getConnection().setAutoCommit(false);

                    synchronized (submitter) {
                        submitter.setSyncRequired((short) 0);
                        submitter.setGuid(syncResult.getGuid());
                        submitter.setUpdateSequenceNumber(syncResult.getUpdateSequenceNumber());
                        edited = SubmitterDao.getInstance().editRecord(submitter, false);
                    }
                }

                Config.db.getConnection().commit();
            } catch (SQLException e) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException e2) {
                }
                error = true;
                logger.log(Level.SEVERE, "local update for server return failed.");
                throw e;
            } finally {
                Config.db.getConnection().setAutoCommit(autoCommit);
            }
        }

        if (!edited) {
            error = true;
            logger.log(Level.SEVERE, "local update for server return failed.");
        }
    }

    private SyncRequestResult sendRequest(SyncRequest request) {
        Gson gson = new Gson();
        SyncRequestResult result = null;

        try {
            String responseString = NetworkUtils
                    .sendJsonRequest(
                            gson.toJson(request),
                            null,
                            true
                    );
            if (!responseString.isEmpty()) {
                result = gson.fromJson(responseString, SyncRequestResult.class);
            }
            responseString = null;
        } catch (Exception e) {
            logger.log(Level.WARNING, "failed to send out request ", e);
        }

        return result;
    }
}
