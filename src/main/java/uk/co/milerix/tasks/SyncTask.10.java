package uk.co.milerix.tasks;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jdesktop.application.Task;
import uk.co.milerix.application.config.Config;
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
import uk.co.milerix.entities.IndividualName;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.SyncData;

public class SyncTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SyncTask.class.getName());

    private volatile Map<String, Conflict> conflicts;


    private Map<String, String> buildIndividualRequest(SyncData item) throws SQLException {
        Map<String, String> requestObj = new HashMap<>();
        String action = item.getAction();
        String guid = item.getGuid();

        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Individual guid hasn't been set");
                return null;
            }
            requestObj.put("target", "individual");
            requestObj.put("action", "delete");
            requestObj.put("guid", guid);
        } else {
            Individual individual = IndividualDao.getInstance().getRecordById(item.getRowId());
            if (individual == null) {
                logger.log(Level.WARNING, "Individual doesn't exist any more and could have been removed.");
                return null;
            }
            int defaultFamilyId = individual.getDefaultFamilyId();
            if (defaultFamilyId != 0) {
                Family family = FamilyDao.getInstance().getRecordById(defaultFamilyId);
                if (family == null) {
                    logger.log(Level.WARNING, "Family doesn't exist.");
                    return null;
                }
                if (family.getGuid().isEmpty()) {
                    System.out.println("Family guid needs to be set.");
                    return requestObj;
                }
                individual.setDefaultFamilyGuid(family.getGuid());
            } else {
                individual.setDefaultFamilyGuid("");
            }
            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Individual guid shouldn't have been set for new insert");
                    return null;
                }
                requestObj.put("target", "individual");
                requestObj.put("action", "create");
                requestObj.put("defaultFamilyGuid", individual.getDefaultFamilyGuid());
                requestObj.put("givenName", individual.getGivenName());
                requestObj.put("namePrefix", individual.getNamePrefix());
                requestObj.put("name", individual.getName());
                requestObj.put("nameSuffix", individual.getNameSuffix());
                requestObj.put("surnPrefix", individual.getSurnPrefix());
                requestObj.put("surname", individual.getSurname());
                requestObj.put("email", individual.getEmail());
                requestObj.put("nickname", individual.getNickname());
                requestObj.put("alias", individual.getAlias());
                requestObj.put("phyDescription", individual.getPhyDescription());
                requestObj.put("sex", individual.getSex());
            } else {
                if (individual.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Individual guid should have been set for update");
                    return null;
                }
                if (conflicts.containsKey(individual.getGuid())) {
                    Conflict conflict = conflicts.get(individual.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this individual has conflict. guid:"+individual.getGuid()+" choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }
                requestObj.put("target", "individual");
                requestObj.put("action", "update");
                requestObj.put("guid", individual.getGuid());
                requestObj.put("defaultFamilyGuid", individual.getDefaultFamilyGuid());
                requestObj.put("givenName", individual.getGivenName());
                requestObj.put("namePrefix", individual.getNamePrefix());
                requestObj.put("name", individual.getName());
                requestObj.put("nameSuffix", individual.getNameSuffix());
                requestObj.put("surnPrefix", individual.getSurnPrefix());
                requestObj.put("surname", individual.getSurname());
                requestObj.put("email", individual.getEmail());
                requestObj.put("nickname", individual.getNickname());
                requestObj.put("alias", individual.getAlias());
                requestObj.put("phyDescription", individual.getPhyDescription());
                requestObj.put("sex", individual.getSex());
            }
        }
        return requestObj;
    }

    private Map<String, String> buildIndividualNameRequest(SyncData item) throws SQLException {
        Map<String, String> requestObj = new HashMap<>();
        String action = item.getAction();
        String guid = item.getGuid();

        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Individual name guid hasn't been set");
                return null;
            }
            requestObj.put("target", "individualAltName");
            requestObj.put("action", "delete");
            requestObj.put("guid", guid);
        } else {
            IndividualName individualName = IndividualDao.getInstance().getAltNameRecordById(item.getRowId());
            if (individualName == null) {
                logger.log(Level.WARNING, "Individual name doesn't exist any more and could have been removed.");
                return null;
            }
            int indiId = individualName.getIndiId();
            if (indiId == 0) {
                logger.log(Level.WARNING, "individual id should be set.");
                return null;
            }
            if (indiId != 0) {
                Individual individual = IndividualDao.getInstance().getRecordById(indiId);
                if (individual == null) {
                    logger.log(Level.WARNING, "Individual doesn't exist.");
                    return null;
                }
                if (individual.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Individual needs to be set.");
                    return requestObj;
                }
                individualName.setIndiGuid(individual.getGuid());
            } else {
                individualName.setIndiGuid("");
            }
            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Individual guid shouldn't have been set for new insert");
                    return null;
                }
                requestObj.put("target", "individualAltName");
                requestObj.put("action", "create");
                requestObj.put("indiGuid", individualName.getIndiGuid());
                requestObj.put("givenName", individualName.getGivenName());
                requestObj.put("namePrefix", individualName.getNamePrefix());
                requestObj.put("name", individualName.getName());
                requestObj.put("nameSuffix", individualName.getNameSuffix());
                requestObj.put("surnPrefix", individualName.getSurnPrefix());
                requestObj.put("surname", individualName.getSurname());
                requestObj.put("nickname", individualName.getNickname());
            } else {
                if (individualName.getGuid().isEmpty()) {
                    logger.log(Level.SEVERE, "Individual name guid should have been set for update");
                    return null;
                }
                if (conflicts.containsKey(individualName.getGuid())) {
                    Conflict conflict = conflicts.get(individualName.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this individualName has conflict. guid:"+individualName.getGuid()+" choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }
                requestObj.put("target", "individualAltName");
                requestObj.put("action", "update");
                requestObj.put("guid", individualName.getGuid());
                requestObj.put("indiGuid", individualName.getIndiGuid());
                requestObj.put("givenName", individualName.getGivenName());
                requestObj.put("namePrefix", individualName.getNamePrefix());
                requestObj.put("name", individualName.getName());
                requestObj.put("nameSuffix", individualName.getNameSuffix());
                requestObj.put("surnPrefix", individualName.getSurnPrefix());
                requestObj.put("surname", individualName.getSurname());
                requestObj.put("nickname", individualName.getNickname());
            }
        }
        return requestObj;
    }

    private Map<String, String> buildMediaRequest(SyncData item) throws SQLException {
        Map<String, String> requestObj = new HashMap<>();
        String action = item.getAction();
        String guid = item.getGuid();

        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Media guid hasn't been set");
                return null;
            }
            requestObj.put("target", "media");
            requestObj.put("action", "delete");
            requestObj.put("guid", guid);
        } else {
            Media media = MediaDao.getInstance().getRecordById(item.getRowId());
            if (media == null) {
                logger.log(Level.WARNING, "Media doesn't exist any more and could have been removed.");
                return null;
            }
            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Media guid shouldn't have been set for new insert");
                    return null;
                }
                requestObj.put("target", "media");
                requestObj.put("action", "create");
                int index = media.getAddress().lastIndexOf(Config.separator);
                String mediaFileName = media.getAddress().substring(index + 1);
                requestObj.put("address", mediaFileName);
                requestObj.put("format", media.getFormat());
                requestObj.put("title", media.getTitle());
                requestObj.put("stringDate", media.getStringDate());
                requestObj.put("recognisedDate", Short.toString(media.getRecognisedDate()));
                requestObj.put("details", media.getDetails());
            } else {
                if (media.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Media guid should have been set for update");
                    return null;
                }
                if (conflicts.containsKey(media.getGuid())) {
                    Conflict conflict = conflicts.get(media.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this media has conflict. guid:"+media.getGuid()+" choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }
                requestObj.put("target", "media");
                requestObj.put("action", "update");
                int index = media.getAddress().lastIndexOf(Config.separator);
                String mediaFileName = media.getAddress().substring(index + 1);
                requestObj.put("address", mediaFileName);
                requestObj.put("guid", media.getGuid());
                requestObj.put("format", media.getFormat());
                requestObj.put("title", media.getTitle());
                requestObj.put("stringDate", media.getStringDate());
                requestObj.put("recognisedDate", Short.toString(media.getRecognisedDate()));
                requestObj.put("details", media.getDetails());
            }
        }
        return requestObj;
    }

    private Map<String, String> buildMediaLinkRequest(SyncData item) throws SQLException {
        Map<String, String> requestObj = new HashMap<>();
        String action = item.getAction();
        String guid = item.getGuid();

        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Media link guid hasn't been set");
                return null;
            }
            requestObj.put("target", "mediaLink");
            requestObj.put("action", "delete");
            requestObj.put("guid", guid);
        } else {
            Media media = MediaDao.getInstance().getLinkRecordById(item.getRowId());
            if (media == null) {
                logger.log(Level.WARNING, "Media link doesn't exist any more and could have been removed.");
                return null;
            }

            int mediaId = media.getId();
            String linkType = media.getLinkType();
            int linkId = media.getLinkId();
            if (mediaId == 0 || linkType.isEmpty() || linkId == 0) {
                logger.log(Level.WARNING, "Media link data is corrupted.");
                return null;
            }

            Media linkedMedia = MediaDao.getInstance().getRecordById(mediaId);
            if (linkedMedia == null) {
                logger.log(Level.WARNING, "Linked media doesn't exist.");
                return null;
            }
            if (linkedMedia.getGuid().isEmpty()) {
                logger.log(Level.WARNING, "Linked media guid doesn't exist.");
                return requestObj;
            }
            media.setMediaGuid(linkedMedia.getGuid());

            if ("i".equals(linkType)) {
                Individual individual = IndividualDao.getInstance().getRecordById(linkId);
                if (individual == null) {
                    logger.log(Level.WARNING, "Linked individual id doesn't exist.");
                    return null;
                }
                if (individual.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked individual guid doesn't exist.");
                    return requestObj;
                }
                media.setLinkGuid(individual.getGuid());
            } else if ("f".equals(linkType)) {
                Fact fact = FactDao.getInstance().getRecordById(linkId);
                if (fact == null) {
                    logger.log(Level.WARNING, "Linked fact id doesn't exist.");
                    return null;
                }
                if (fact.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked fact guid doesn't exist.");
                    return requestObj;
                }
                media.setLinkGuid(fact.getGuid());
            } else {
                logger.log(Level.WARNING, "Not supported media type.");
                return null;
            }

            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Media link guid shouldn't have been set for new insert");
                    return null;
                }
                requestObj.put("target", "mediaLink");
                requestObj.put("action", "create");
                requestObj.put("mediaGuid", media.getMediaGuid());
                requestObj.put("linkType", media.getLinkType());
                requestObj.put("linkGuid", media.getLinkGuid());
                requestObj.put("isDefault", Short.toString(media.getDefault()));
            } else {
                if (media.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Media link guid should have been set for update");
                    return null;
                }
                requestObj.put("target", "mediaLink");
                requestObj.put("action", "update");
                requestObj.put("guid", media.getGuid());
                requestObj.put("mediaGuid", media.getMediaGuid());
                requestObj.put("linkType", media.getLinkType());
                requestObj.put("linkGuid", media.getLinkGuid());
                requestObj.put("isDefault", Short.toString(media.getDefault()));
            }
        }
        return requestObj;
    }

    private Map<String, String> buildNoteRequest(SyncData item) throws SQLException {
        Map<String, String> requestObj = new HashMap<>();
        String action = item.getAction();
        String guid = item.getGuid();

        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Note guid hasn't been set");
                return null;
            }
            requestObj.put("target", "note");
            requestObj.put("action", "delete");
            requestObj.put("guid", guid);
        } else {
            Note note = NoteDao.getInstance().getRecordById(item.getRowId());
            if (note == null) {
                logger.log(Level.WARNING, "Note doesn't exist any more and could have been removed.");
                return null;
            }

            int indiId = note.getIndiId();
            if (indiId != 0) {
                Individual individual = IndividualDao.getInstance().getRecordById(indiId);
                if (individual == null) {
                    logger.log(Level.WARNING, "Linked Individual doesn't exist.");
                    return null;
                }
                if (individual.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked individual guid doesn't exist.");
                    return requestObj;
                }
                note.setIndiGuid(individual.getGuid());
            } else {
                note.setIndiGuid("");
            }

            int factId = note.getFactId();
            if (factId != 0) {
                Fact fact = FactDao.getInstance().getRecordById(factId);
                if (fact == null) {
                    logger.log(Level.WARNING, "Linked fact doesn't exist.");
                    return null;
                }
                if (fact.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked fact guid doesn't exist.");
                    return requestObj;
                }
                note.setFactGuid(fact.getGuid());
            } else {
                note.setFactGuid("");
            }

            int familyId = note.getFamilyId();
            if (familyId != 0) {
                Family family = FamilyDao.getInstance().getRecordById(familyId);
                if (family == null) {
                    logger.log(Level.WARNING, "Linked family doesn't exist.");
                    return null;
                }
                if (family.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked family guid doesn't exist.");
                    return requestObj;
                }
                note.setFamilyGuid(family.getGuid());
            } else {
                note.setFamilyGuid("");
            }

            int sourceId = note.getSourceId();
            if (sourceId != 0) {
                Source source = SourceDao.getInstance().getRecordById(sourceId);
                if (source == null) {
                    logger.log(Level.WARNING, "Linked source doesn't exist.");
                    return null;
                }
                if (source.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked source guid doesn't exist.");
                    return requestObj;
                }
                note.setSourceGuid(source.getGuid());
            } else {
                note.setSourceGuid("");
            }

            int repositoryId = note.getRepositoryId();
            if (repositoryId != 0) {
                Repository repository = RepositoryDao.getInstance().getRecordById(repositoryId);
                if (repository == null) {
                    logger.log(Level.WARNING, "Linked repository doesn't exist.");
                    return null;
                }
                if (repository.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked repository guid doesn't exist.");
                    return requestObj;
                }
                note.setRepositoryGuid(repository.getGuid());
            } else {
                note.setRepositoryGuid("");
            }

            int citationId = note.getCitationId();
            if (citationId != 0) {
                Citation citation = CitationDao.getInstance().getRecordById(citationId);
                if (citation == null) {
                    logger.log(Level.WARNING, "Linked citation doesn't exist.");
                    return null;
                }
                if (citation.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked citation guid doesn't exist.");
                    return requestObj;
                }
                note.setCitationGuid(citation.getGuid());
            } else {
                note.setCitationGuid("");
            }

            int addressId = note.getAddressId();
            if (addressId != 0) {
                Address address = AddressDao.getInstance().getRecordById(addressId);
                if (address == null) {
                    logger.log(Level.WARNING, "Linked address doesn't exist.");
                    return null;
                }
                if (address.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked address guid doesn't exist.");
                    return requestObj;
                }
                note.setAddressGuid(address.getGuid());
            } else {
                note.setAddressGuid("");
            }

            int mediaId = note.getMediaId();
            if (mediaId != 0) {
                Media media = MediaDao.getInstance().getRecordById(mediaId);
                if (media == null) {
                    logger.log(Level.WARNING, "Linked media doesn't exist.");
                    return null;
                }
                if (media.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked media guid doesn't exist.");
                    return requestObj;
                }
                note.setMediaGuid(media.getGuid());
            } else {
                note.setMediaGuid("");
            }

            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Note guid shouldn't have been set for new insert");
                    return null;
                }
                requestObj.put("target", "note");
                requestObj.put("action", "create");
                requestObj.put("indiGuid", note.getIndiGuid());
                requestObj.put("factGuid", note.getFactGuid());
                requestObj.put("familyGuid", note.getFamilyGuid());
                requestObj.put("sourceGuid", note.getSourceGuid());
                requestObj.put("repositoryGuid", note.getRepositoryGuid());
                requestObj.put("citationGuid", note.getCitationGuid());
                requestObj.put("addressGuid", note.getAddressGuid());
                requestObj.put("mediaGuid", note.getMediaGuid());
                requestObj.put("text", note.getText());
            } else {
                if (note.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Note guid should have been set for update");
                    return null;
                }
                if (conflicts.containsKey(note.getGuid())) {
                    Conflict conflict = conflicts.get(note.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this note has conflict. guid:"+note.getGuid()+" choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }
                requestObj.put("target", "note");
                requestObj.put("action", "update");
                requestObj.put("guid", note.getGuid());
                requestObj.put("indiGuid", note.getIndiGuid());
                requestObj.put("factGuid", note.getFactGuid());
                requestObj.put("familyGuid", note.getFamilyGuid());
                requestObj.put("sourceGuid", note.getSourceGuid());
                requestObj.put("repositoryGuid", note.getRepositoryGuid());
                requestObj.put("citationGuid", note.getCitationGuid());
                requestObj.put("addressGuid", note.getAddressGuid());
                requestObj.put("mediaGuid", note.getMediaGuid());
                requestObj.put("text", note.getText());
            }
        }
        return requestObj;
    }

    private Map<String, String> buildRepositoryRequest(SyncData item) throws SQLException {
        Map<String, String> requestObj = new HashMap<>();
        String action = item.getAction();
        String guid = item.getGuid();

        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Repository guid hasn't been set");
                return null;
            }
            requestObj.put("target", "repository");
            requestObj.put("action", "delete");
            requestObj.put("guid", guid);
        } else {
            Repository repository = RepositoryDao.getInstance().getRecordById(item.getRowId());
            if (repository == null) {
                logger.log(Level.WARNING, "Repository doesn't exist any more and could have been removed.");
                return null;
            }

            int addressId = repository.getAddressId();
            if (addressId == 0) {
                logger.log(Level.WARNING, "Linked address doesn't exist.");
                repository.setAddressGuid("");
            } else {
                Address address = AddressDao.getInstance().getRecordById(addressId);
                if (address == null) {
                    logger.log(Level.WARNING, "Linked address doesn't exist.");
                    return null;
                }
                if (address.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked address guid doesn't exist.");
                    return requestObj;
                }
                repository.setAddressGuid(address.getGuid());
            }

            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Repository guid shouldn't have been set for new insert");
                    return null;
                }
                requestObj.put("target", "repository");
                requestObj.put("action", "create");
                requestObj.put("name", repository.getName());
                requestObj.put("addressGuid", repository.getAddressGuid());
            } else {
                if (repository.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Repository guid should have been set for update");
                    return null;
                }
                if (conflicts.containsKey(repository.getGuid())) {
                    Conflict conflict = conflicts.get(repository.getGuid());
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this repository has conflict. guid:"+repository.getGuid()+" choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }
                requestObj.put("target", "repository");
                requestObj.put("action", "update");
                requestObj.put("guid", repository.getGuid());
                requestObj.put("name", repository.getName());
                requestObj.put("addressGuid", repository.getAddressGuid());
            }
        }
        return requestObj;
    }

}
