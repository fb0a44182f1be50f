package uk.co.milerix.tasks;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jdesktop.application.Task;
import uk.co.milerix.database.daos.AddressDao;
import uk.co.milerix.database.daos.ChildDao;
import uk.co.milerix.database.daos.CitationDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FactTypeDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Conflict;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.SyncData;

public class SyncTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SyncTask.class.getName());

    private volatile Map<String, Conflict> conflicts;

    private Map<String, String> buildAddressRequest(SyncData syncData) throws SQLException {

        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String syncGuid = syncData.getGuid();

        if ("DELETE".equals(action)) {
            if (syncGuid.isEmpty()) {
                logger.log(Level.WARNING, "Address guid hasn't been set. Only exists in local.");
                return null;
            }

            request.put("target", "address");
            request.put("action", "delete");
            request.put("guid", syncGuid);

        } else {
            AddressDao addressDao = AddressDao.getInstance();
            Address address = addressDao.getRecordById(syncData.getRowId());

            if (address == null) {
                logger.log(Level.WARNING, "Address doesn't exist any more and could have been removed.");
                return null;
            }

            int indiId = address.getIndiId();
            if (indiId != 0) {

                IndividualDao individualDao = IndividualDao.getInstance();
                Individual individual = individualDao.getRecordById(indiId);

                if (individual == null) {
                    logger.log(Level.WARNING, "Individual doesn't exist.");
                    return null;
                }

                String indiGuid = individual.getGuid();
                if (indiGuid.isEmpty()) {
                    return request;
                } else {
                    address.setIndiGuid(indiGuid);
                }
            } else {
                address.setIndiGuid("");
            }

            if ("INSERT".equals(action)) {
                if (!syncGuid.isEmpty()) {
                    logger.log(Level.SEVERE, "Address guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "address");
                request.put("action", "create");
                request.put("streetAddress", address.getStreetAddress());
                request.put("city", address.getCity());
                request.put("province", address.getProvince());
                request.put("postcode", address.getPostcode());
                request.put("country", address.getCountry());
                request.put("phone", address.getPhone());
                request.put("fax", address.getFax());
                request.put("email", address.getEmail());
                request.put("website", address.getWebsite());
                request.put("indiGuid", address.getIndiGuid());

            } else {
                // update
                if (address.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Address guid should have been set for update");
                    return null;
                }

                if (conflicts.containsKey(address.getGuid())) {

                    Conflict conflict = conflicts.get(address.getGuid());
                    // a choice of 0 skips this record
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this address has conflict. guid:"
                            + address.getGuid() + " choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }

                request.put("target", "address");
                request.put("action", "update");
                request.put("guid", address.getGuid());
                request.put("streetAddress", address.getStreetAddress());
                request.put("city", address.getCity());
                request.put("province", address.getProvince());
                request.put("postcode", address.getPostcode());
                request.put("country", address.getCountry());
                request.put("phone", address.getPhone());
                request.put("fax", address.getFax());
                request.put("email", address.getEmail());
                request.put("website", address.getWebsite());
                request.put("indiGuid", address.getIndiGuid());
            }
        }

        return request;
    }

    private Map<String, String> buildChildRequest(SyncData syncData) throws SQLException {

        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String syncGuid = syncData.getGuid();

        if ("DELETE".equals(action)) {
            if (syncGuid.isEmpty()) {
                logger.log(Level.WARNING, "Child guid hasn't been set. Only exists in local.");
                return null;
            }

            request.put("target", "child");
            request.put("action", "delete");
            request.put("guid", syncGuid);

        } else {
            ChildDao childDao = ChildDao.getInstance();
            Child child = childDao.getRecordById(syncData.getRowId());

            if (child == null) {
                logger.log(Level.WARNING, "child doesn't exist any more and could have been removed.");
                return null;
            }

            String indiGuid = "";
            String familyGuid = "";
            int indiId = child.getIndiId();
            int familyId = child.getFamilyId();

            if (indiId != 0) {

                IndividualDao individualDao = IndividualDao.getInstance();
                Individual individual = individualDao.getRecordById(indiId);

                if (individual == null) {
                    logger.log(Level.WARNING, "Individual doesn't exist.");
                    return null;
                }

                indiGuid = individual.getGuid();
            }

            if (familyId != 0) {

                FamilyDao familyDao = FamilyDao.getInstance();
                Family family = familyDao.getRecordById(familyId);

                if (family == null) {
                    logger.log(Level.WARNING, "Family doesn't exist.");
                    return null;
                }

                familyGuid = family.getGuid();
            }

            if (indiGuid.isEmpty() || familyGuid.isEmpty()) {
                logger.log(Level.WARNING, "child indi and family id need to be set.");
                return request;

            } else {
                child.setIndiGuid(indiGuid);
                child.setFamilyGuid(familyGuid);
            }

            if ("INSERT".equals(action)) {
                if (!syncGuid.isEmpty()) {
                    logger.log(Level.SEVERE, "Child guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "child");
                request.put("action", "create");
                request.put("pedigree", child.getPedigree());
                request.put("familyGuid", child.getFamilyGuid());
                request.put("indiGuid", child.getIndiGuid());

            } else {
                if (child.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Child guid should have been set for update");
                    return null;
                }
                request.put("target", "child");
                request.put("action", "update");
                request.put("guid", child.getGuid());
                request.put("pedigree", child.getPedigree());
                request.put("familyGuid", child.getFamilyGuid());
                request.put("indiGuid", child.getIndiGuid());
            }
        }

        return request;
    }

    private Map<String, String> buildCitationRequest(SyncData syncData) throws SQLException {

        String linkGuid;
        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String syncGuid = syncData.getGuid();

        if ("DELETE".equals(action)) {
            if (syncGuid.isEmpty()) {
                logger.log(Level.WARNING, "Citation guid hasn't been set");
                return null;
            }
            request.put("target", "citation");
            request.put("action", "delete");
            request.put("guid", syncGuid);

        } else {
            CitationDao citationDao = CitationDao.getInstance();
            Citation citation = citationDao.getRecordById(syncData.getRowId());

            if (citation == null) {
                logger.log(Level.WARNING, "Citation doesn't exist any more and could have been removed.");
                return null;
            }

            int sourceId = citation.getSourceId();
            int linkId = citation.getLinkId();
            String citationType = citation.getCitationType();

            if (sourceId != 0) {
                SourceDao sourceDao = SourceDao.getInstance();
                Source source = sourceDao.getRecordById(sourceId);

                if (source == null) {
                    logger.log(Level.WARNING, "Source doesn't exist.");
                    return null;
                }

                if (source.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Citation source link guid need to be set.");
                    return request;
                } else {
                    citation.setSourceGuid(source.getGuid());
                }
            } else {
                citation.setSourceGuid("");
            }

            if ("i".equals(citationType)) {
                IndividualDao individualDao = IndividualDao.getInstance();
                Individual individual = individualDao.getRecordById(linkId);

                if (individual == null) {
                    logger.log(Level.WARNING, "Individual doesn't exist.");
                    return null;
                }
                linkGuid = individual.getGuid();

            } else if ("f".equals(citationType)) {
                FactDao factDao = FactDao.getInstance();
                Fact fact = factDao.getRecordById(linkId);

                if (fact == null) {
                    logger.log(Level.WARNING, "Fact doesn't exist.");
                    return null;
                }
                linkGuid = fact.getGuid();

            } else if ("n".equals(citationType)) {
                NoteDao noteDao = NoteDao.getInstance();
                Note note = noteDao.getRecordById(linkId);

                if (note == null) {
                    logger.log(Level.WARNING, "Note doesn't exist.");
                    return null;
                }
                linkGuid = note.getGuid();

            } else if ("fam".equals(citationType)) {
                FamilyDao familyDao = FamilyDao.getInstance();
                Family family = familyDao.getRecordById(linkId);

                if (family == null) {
                    logger.log(Level.WARNING, "family doesn't exist.");
                    return null;
                }
                linkGuid = family.getGuid();

            } else {
                logger.log(Level.WARNING, "Not supported citation type. type:" + citationType);
                return null;
            }

            if (linkGuid.isEmpty()) {
                logger.log(Level.WARNING, "Citation link id needs to be set.");
                return request;
            }

            citation.setLinkGuid(linkGuid);

            if ("INSERT".equals(action)) {
                if (!syncGuid.isEmpty()) {
                    logger.log(Level.SEVERE, "Citation guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "citation");
                request.put("action", "create");
                request.put("page", citation.getPage());
                request.put("text", citation.getText());
                request.put("quality", citation.getQuality());
                request.put("citationType", citation.getCitationType());
                request.put("linkGuid", citation.getLinkGuid());
                request.put("sourceGuid", citation.getSourceGuid());

            } else {
                if (citation.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Citation guid should have been set for update");
                    return null;
                }

                if (conflicts.containsKey(citation.getGuid())) {

                    Conflict conflict = conflicts.get(citation.getGuid());
                    // a choice of 0 skips this record
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this citation has conflict. guid:"
                            + citation.getGuid() + " choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }

                request.put("target", "citation");
                request.put("action", "update");
                request.put("guid", citation.getGuid());
                request.put("page", citation.getPage());
                request.put("text", citation.getText());
                request.put("quality", citation.getQuality());
                request.put("citationType", citation.getCitationType());
                request.put("linkGuid", citation.getLinkGuid());
                request.put("sourceGuid", citation.getSourceGuid());
            }
        }

        return request;
    }

    private Map<String, String> buildFactRequest(SyncData syncData) throws SQLException {

        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String syncGuid = syncData.getGuid();

        if ("DELETE".equals(action)) {
            if (syncGuid.isEmpty()) {
                logger.log(Level.WARNING, "Fact guid hasn't been set");
                return null;
            }
            request.put("target", "fact");
            request.put("action", "delete");
            request.put("guid", syncGuid);

        } else {
            FactDao factDao = FactDao.getInstance();
            Fact fact = factDao.getRecordById(syncData.getRowId());

            if (fact == null) {
                logger.log(Level.WARNING, "Fact doesn't exist any more and could have been removed.");
                return null;
            }

            int indiId = fact.getIndiId();
            int familyId = fact.getFamilyId();
            int factTypeId = fact.getFactTypeId();

            if (indiId == 0 && familyId == 0) {

                logger.log(Level.WARNING, "Fact either individual or family id should be set.");
                return null;
            }

            if (indiId != 0) {
                IndividualDao individualDao = IndividualDao.getInstance();
                Individual individual = individualDao.getRecordById(indiId);

                if (individual == null) {
                    logger.log(Level.WARNING, "Individual doesn't exist.");
                    return null;
                }

                if (individual.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Individual needs to be set.");
                    return request;
                } else {
                    fact.setIndiGuid(individual.getGuid());
                }
            } else {
                fact.setIndiGuid("");
            }

            if (familyId != 0) {

                FamilyDao familyDao = FamilyDao.getInstance();
                Family family = familyDao.getRecordById(familyId);

                if (family == null) {
                    logger.log(Level.WARNING, "Family doesn't exist.");
                    return null;
                }

                if (family.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Family needs to be set.");
                    return request;
                } else {
                    fact.setFamilyGuid(family.getGuid());
                }
            } else {
                fact.setFamilyGuid("");
            }

            if (factTypeId < 42 || fact.getCustomType() == null || fact.getCustomType().equals("")) {

                fact.setFactTypeGuid("");

            } else {

                FactTypeDao factTypeDao = FactTypeDao.getInstance();
                FactType factType = factTypeDao.getRecordById(factTypeId);

                if (factType == null) {

                    logger.log(Level.WARNING, "Family type doesn't exist.");
                    return null;
                }

                if (factType.getGuid() == null){

                    fact.setFactTypeGuid("");

                } else {
                    if (factType.getGuid().isEmpty()) {

                        logger.log(Level.WARNING, "fact type needs to be set.");
                        return request;
                    } else {
                        fact.setFactTypeGuid(factType.getGuid());
                    }
                }

            }

            if ("INSERT".equals(action)) {
                if (!syncGuid.isEmpty()) {
                    logger.log(Level.SEVERE, "Fact guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "fact");
                request.put("action", "create");
                request.put("indiGuid", fact.getIndiGuid());
                request.put("familyGuid", fact.getFamilyGuid());
                request.put("factTypeId", Integer.toString(fact.getFactTypeId()));
                request.put("factTypeGuid", fact.getFactTypeGuid());
                request.put("customType", fact.getCustomType());
                request.put("stringDate", fact.getStringDate());
                request.put("recognisedDate", Short.toString(fact.getRecognisedDate().shortValue()));
                request.put("place", fact.getPlace());
                request.put("cause", fact.getCause());
                request.put("details", fact.getDetails());

            } else {
                if (fact.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Fact guid should have been set for update");
                    return null;
                }

                if (conflicts.containsKey(fact.getGuid())) {

                    Conflict conflict = conflicts.get(fact.getGuid());
                    // a choice of 0 skips this record
                    int choice = conflict.getChoice();
                    logger.log(Level.WARNING, "this fact has conflict. guid:"
                            + fact.getGuid() + " choice:" + choice);
                    if (choice == 0) {
                        return null;
                    }
                }

                request.put("target", "fact");
                request.put("action", "update");
                request.put("guid", fact.getGuid());
                request.put("indiGuid", fact.getIndiGuid());
                request.put("familyGuid", fact.getFamilyGuid());
                request.put("factTypeId", Integer.toString(fact.getFactTypeId()));
                request.put("factTypeGuid", fact.getFactTypeGuid());
                request.put("customType", fact.getCustomType());
                request.put("stringDate", fact.getStringDate());
                request.put("recognisedDate", Short.toString(fact.getRecognisedDate().shortValue()));
                request.put("place", fact.getPlace());
                request.put("cause", fact.getCause());
                request.put("details", fact.getDetails());
            }
        }

        return request;
    }

    private Map<String, String> buildFactTypeRequest(SyncData syncData) throws SQLException {

        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String syncGuid = syncData.getGuid();

        if ("DELETE".equals(action)) {
            if (syncGuid.isEmpty()) {
                logger.log(Level.WARNING, "Fact type guid hasn't been set");
                return null;
            }
            request.put("target", "factType");
            request.put("action", "delete");
            request.put("guid", syncGuid);

        } else {

            FactTypeDao factTypeDao = FactTypeDao.getInstance();
            FactType factType = factTypeDao.getRecordById(syncData.getRowId());

            if (factType == null) {
                logger.log(Level.WARNING, "Fact type doesn't exist any more and could have been removed.");
                return null;
            }

            if ("INSERT".equals(action)) {
                if (!syncGuid.isEmpty()) {
                    logger.log(Level.WARNING, "Fact type guid shouldn't have been set for new insert");
                    return null;
                }

                request.put("target", "factType");
                request.put("action", "create");
                request.put("gedcomTag", factType.getGedcomTag());
                request.put("fType", factType.getFtype());
                request.put("sentence", factType.getSentence());

            } else {
                if (factType.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Fact type guid should have been set for update");
                    return null;
                }

                request.put("target", "factType");
                request.put("action", "update");
                request.put("guid", factType.getGuid());
                request.put("gedcomTag", factType.getGedcomTag());
                request.put("ftype", factType.getFtype());
                request.put("sentence", factType.getSentence());
            }
        }

        return request;
    }

    private Map<String, String> buildFamilyRequest(SyncData syncData) throws SQLException {

        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String syncGuid = syncData.getGuid();

        if ("DELETE".equals(action)) {
            if (syncGuid.isEmpty()) {
                logger.log(Level.WARNING, "Family guid hasn't been set");
                return null;
            }

            request.put("target", "family");
            request.put("action", "delete");
            request.put("guid", syncGuid);

        } else {
            FamilyDao familyDao = FamilyDao.getInstance();
            Family family = familyDao.getRecordById(syncData.getRowId());

            if (family == null) {
                logger.log(Level.WARNING, "Family doesn't exist any more and could have been removed.");
                return null;
            }

            IndividualDao individualDao = IndividualDao.getInstance();
            Individual spouse1, spouse2;
            int spouse1Id = family.getSpouse1();
            int spouse2Id = family.getSpouse2();

            family.setSpouse1Guid("");
            if (spouse1Id != 0) {
                // spouse1Guid stays empty if spouse 1 has no guid yet
                spouse1 = individualDao.getRecordById(spouse1Id);

                if (spouse1 == null) {
                    logger.log(Level.WARNING, "Individual spouse1 doesn't exist.");
                    return null;
                }

                if (!spouse1.getGuid().isEmpty()) {
                    family.setSpouse1Guid(spouse1.getGuid());
                }
            }

            family.setSpouse2Guid("");
            if (spouse2Id != 0) {
                // spouse2Guid stays empty if spouse 2 has no guid yet
                spouse2 = individualDao.getRecordById(spouse2Id);

                if (spouse2 == null) {
                    logger.log(Level.WARNING, "Individual spouse2 doesn't exist.");
                    return null;
                }

                if (!spouse2.getGuid().isEmpty()) {
                    family.setSpouse2Guid(spouse2.getGuid());
                }
            }

            // return an empty map: the family is only uploaded once either
            // spouse is set
            if (family.getSpouse1Guid().isEmpty() && family.getSpouse2Guid().isEmpty()) {
                return request;
            }

            // return an empty map if an update lacks either spouse; an insert
            // may have only one, e.g. when one parent is unknown
            if ((family.getSpouse1Guid().isEmpty() || family.getSpouse2Guid().isEmpty()) && !"INSERT".equals(action)) {
                return request;
            }

            if ("INSERT".equals(action)) {
                if (!syncGuid.isEmpty()) {
                    logger.log(Level.WARNING, "Family guid shouldn't have been set for new insert");
                    return null;
                }

                request.put("target", "family");
                request.put("action", "create");
                request.put("spouse1Guid", family.getSpouse1Guid());
                request.put("spouse2Guid", family.getSpouse2Guid());

            } else {
                if (family.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Family guid should have been set for update");
                    return null;
                }

                request.put("target", "family");
                request.put("action", "update");
                request.put("guid", family.getGuid());
                request.put("spouse1Guid", family.getSpouse1Guid());
                request.put("spouse2Guid", family.getSpouse2Guid());
            }
        }
        return request;
    }

}
