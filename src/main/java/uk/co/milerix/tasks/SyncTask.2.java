package uk.co.milerix.tasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jdesktop.application.Task;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.AddressDao;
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
import uk.co.milerix.database.daos.TreeDao;
import uk.co.milerix.entities.Address;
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
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.Submitter;
import uk.co.milerix.entities.SyncChunk;
import uk.co.milerix.entities.SyncData;
import uk.co.milerix.entities.SyncState;
import uk.co.milerix.entities.SyncStatistics;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.utils.NetworkUtils;

/**
 * Background task that synchronises tree data with a remote server.
 */
public class SyncTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SyncTask.class.getName());
    
     /**
     * A tree contains the Ancestry Tree data
     */
    private Tree tree;
    
    /**
     * client token sent with each request to the sync server
     */
    private String clientToken;
    
    /**
     * represents the current update sequence number / sync token for the currently
     * active ancestry tree
     */
    private int updateSequenceNumber;
    
    /**
     * internal error flag set to true if a processing error occurs or a database
     * error occurs
     */
    private volatile boolean error;
    
    /**
     * internal flag for determining if background task is running
     */
    private volatile boolean keepRunning;
    
    /**
     * The size of each chunk of remote sync data to download
     */
    private static int downloadChunkSize = 50;
    
    /**
     * remoteSyncData this is an array of SyncChunk which each contain metadata informing
     * the application of changes that need to be applied to the local tree
     */
    private volatile List<SyncChunk> remoteSyncData;
    
    /**
     * localSyncData this is an array of SyncData which each contain metadata informing
     * the server of changes that have been applied to the local tree
     */
    private volatile List<SyncData> localSyncData;
    
    /**
     * A conflict dictionary where conflicts are added
     */
    private volatile Map<String,Conflict> conflicts;
    
    
    /**
     * This is a deserializer for the Gson library so that timestamps in the
     * "yyyy-MM-dd HH:mm:ss" format are mapped to java.sql.Timestamp objects
     */
    private class TimestampDeserializer implements JsonDeserializer<Timestamp> {
                    
        @Override
        public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            Date date = null;
            try {
                 date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json.getAsString());
            } catch (ParseException ex) {
                logger.log(Level.WARNING, "failed to parse timestamp in json file ", ex);
            }
            return new Timestamp(date.getTime());
        }
    };
    
    

    /**
     * Iterate through the sync chunks looking for matching local sync state data
     * Work out which individuals : family relationships exist
     * Identify the conflicts and store them in the conflicts map
     * @param remoteSyncData
     * @param localSyncData 
     * @throws java.sql.SQLException 
     */
    private void identifySyncConflicts(List<SyncChunk> remoteSyncData, List<SyncData> localSyncData) throws SQLException{
        
        HashSet<String> possibleLocalConflictGuidDictionary = getPossibleLocalUniqueConflictGuids(localSyncData);
        //now that we have all the changes that have occured locally we need to see what other changes are going on in the chunks and fold in those that match
        //this will start burrowing down and identifying where local changes and remote changes are conflicting i.e. the same guid has changed
    
        Map<String, Fact> stringFactMap = new HashMap<String, Fact>();
        Map<String, Individual> stringIndividualMap = new HashMap<String, Individual>();
        Map<String, Individual> individualDictionary = new HashMap<String, Individual>();
        Map<String, FactType> factTypeDictionary = new HashMap<String, FactType>();
        Map<String, Family> familyDictionary = new HashMap<String, Family>();
        
        String guid = null;
        
        for(SyncChunk chunk:remoteSyncData){
            //lets see if any naughty tables or records exist in any of our local change records
            //first lets grab data from individuals
            //
            IndividualDao individualDao = IndividualDao.getInstance();
            List<Individual> individuals = chunk.getIndividuals();
            for(Individual individual:individuals){
                
                guid = individual.getGuid();
                
                if((individual.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(guid);
                    if(stringIndividualMap.containsKey(guid)){
                        stringIndividualMap.remove(guid);
                    }
                    if(individualDictionary.containsKey(guid)){
                        individualDictionary.remove(guid);
                    }
                    continue;
                }
                if((individual.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Individual localIndividual = individualDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Individual",individual,localIndividual));
                    if(!(individual.getDefaultFamilyGuid().isEmpty())){
                        stringIndividualMap.put(guid,individual);
                    }
                    individualDictionary.put(guid,individual);
                }
            }
            
            List<IndividualName> individualNames = chunk.getIndividualNames();
            for(IndividualName individualName:individualNames){
                guid = individualName.getGuid();
                if((individualName.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(guid);
                    continue;
                }

                if((individualName.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    IndividualName localIndividualName = individualDao.getAltNameRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Individual Name",individualName,localIndividualName));
                }
                
            }
            
            FactDao factDao = FactDao.getInstance();
            FactTypeDao factTypeDao = FactTypeDao.getInstance();
            List<Fact> facts = chunk.getFacts();
            for(Fact fact:facts){
                guid = fact.getGuid();
                if((fact.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(guid);
                    if(stringFactMap.containsKey(guid)){
                        stringFactMap.remove(guid);
                    }
                    continue;
                }

                if((fact.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Fact localFact = factDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Fact",fact,localFact));
                    if(!fact.getFactTypeGuid().isEmpty()){
                        FactType factType = factTypeDao.getRecordByGuid(fact.getFactTypeGuid());
                        //we need to get the facts type description but only if it is new
                        if(factType == null){
                            stringFactMap.put(guid,fact);
                        }
                    }
                }
            }
            
            List<FactType> factTypes = chunk.getFactTypes();
            for(FactType factType:factTypes){
                guid = factType.getGuid();
                factTypeDictionary.put(guid,factType);
            }
            
            FamilyDao.getInstance();
            List<Family> families = chunk.getFamilies();
            for(Family family:families){
                guid = family.getGuid();
                familyDictionary.put(guid,family);
            }
            
            //sources
            SourceDao sourceDao = SourceDao.getInstance();
            List<Source> sources = chunk.getSources();
            for(Source source:sources){
                guid = source.getGuid();
                if((source.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(source.getGuid());
                    continue;
                }
                if((source.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Source localSource = sourceDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Source",source,localSource));
                }
            }
            
            //citations
            CitationDao citationDao = CitationDao.getInstance();
            List<Citation> citations = chunk.getCitations();
            for(Citation citation:citations){
                guid = citation.getGuid();
                if((citation.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(citation.getGuid());
                    continue;
                }
                if((citation.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Citation localCitation = citationDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Citation",citation,localCitation));
                }
            }
            
            //addresses
            AddressDao addressDao = AddressDao.getInstance();
            List<Address> addresses = chunk.getAddresses();
            for(Address address:addresses){
                guid = address.getGuid();
                if((address.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(address.getGuid());
                    continue;
                }
                if((address.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Address localAddress = addressDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Address",address,localAddress));
                }
            }
            
            //repositories
            RepositoryDao repositoryDao = RepositoryDao.getInstance();
            List<Repository> repositories = chunk.getRepositories();
            for(Repository repository:repositories){
                guid = repository.getGuid();
                if((repository.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(repository.getGuid());
                    continue;
                }
                if((repository.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Repository localRepository = repositoryDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Repository",repository,localRepository));
                }
            }
            
            //media
            MediaDao mediaDao = MediaDao.getInstance();
            List<Media> medias = chunk.getMedias();
            for(Media media:medias){
                guid = media.getGuid();
                if((media.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(media.getGuid());
                    continue;
                }
                if((media.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Media localMedia = mediaDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Media",media,localMedia));
                }
            }
            
            //notes
            NoteDao noteDao = NoteDao.getInstance();
            List<Note> notes = chunk.getNotes();
            for(Note note:notes){
                guid = note.getGuid();
                if((note.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(note.getGuid());
                    continue;
                }
                if((note.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Note localNote = noteDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Note",note,localNote));
                }
            }
            
            //submitters
            SubmitterDao submitterDao = SubmitterDao.getInstance();
            List<Submitter> submitters = chunk.getSubmitters();
            for(Submitter submitter:submitters){
                guid = submitter.getGuid();
                if((submitter.getDeleted() != null) && (conflicts.containsKey(guid))) {
                    conflicts.remove(submitter.getGuid());
                    continue;
                }
                if((submitter.getDeleted() == null) && (possibleLocalConflictGuidDictionary.contains(guid))) {
                    Submitter localSubmitter = submitterDao.getRecordByGuid(guid);
                    conflicts.put(guid, new Conflict(guid,"Submitter",submitter,localSubmitter));
                }
            }
        }
        IndividualDao individualDao = IndividualDao.getInstance();
        FamilyDao familyDao = FamilyDao.getInstance();
        for(String guidStr:stringIndividualMap.keySet()) {
            
            Individual individual = stringIndividualMap.get(guidStr);
                
            if(!(individual.getDefaultFamilyGuid().isEmpty())){
                Family serverFamilyData;
                String serverFamily = "";
                if(familyDictionary.containsKey(individual.getDefaultFamilyGuid())) {
                    //lets check this out quickly -
                    //- Its possible the individual might not have a known family type as yet as it may not yet
                    //have synced from the server yet, so we are going to sneak in a quick present of what the family
                    //will be
                    serverFamilyData = familyDictionary.get(individual.getDefaultFamilyGuid());
                    String spouse1Guid = serverFamilyData.getSpouse1Guid();
                    String spouse2Guid = serverFamilyData.getSpouse2Guid();

                    Individual spouse1Indi;
                    Individual spouse2Indi;
                    if(!(spouse1Guid.isEmpty())) {
                        if(individualDictionary.containsKey(spouse1Guid)) {
                            spouse1Indi = individualDictionary.get(spouse1Guid);
                            serverFamily += spouse1Indi.getNewName();
                        } else {
                            spouse1Indi = individualDao.getRecordByGuid(spouse1Guid);
                            serverFamily += spouse1Indi.getNewName();
                        }
                    } else {
                        serverFamily += " Unknown ";
                    }
                    serverFamily += " & ";
                    if(!(spouse2Guid.isEmpty())) {
                        if(individualDictionary.containsKey(spouse2Guid)) {
                            spouse2Indi = individualDictionary.get(spouse2Guid);
                            serverFamily += spouse2Indi.getNewName();
                        } else {
                            spouse2Indi = individualDao.getRecordByGuid(spouse2Guid);
                            serverFamily += spouse2Indi.getNewName();
                        }
                    } else {
                        serverFamily += " Unknown ";
                    }
                } else {

                    //the normal relationship we want to see, individual model pointing to a family model.
                    //that will only be saved when we persist the chunks to our local database
                    serverFamilyData = familyDao.getRecordByGuid(individual.getDefaultFamilyGuid());
                    if(serverFamilyData != null) {                    
                            int spouse1 = serverFamilyData.getSpouse1();
                            int spouse2 = serverFamilyData.getSpouse2();
                            Individual spouse1Indi;
                            Individual spouse2Indi;

                            if(spouse1 != 0) {
                                spouse1Indi = individualDao.getRecordById(spouse1);
                                serverFamily += spouse1Indi.getNewName();
                            } else {
                                serverFamily += " Unknown ";
                            }
                            serverFamily += " & ";
                            if(spouse2 != 0) {
                                spouse2Indi = individualDao.getRecordById(spouse2);
                                serverFamily += spouse2Indi.getNewName();
                            } else {
                                serverFamily += " Unknown ";
                            }                    
                    }
                }
                serverFamily = serverFamily.trim();
                individual.setDefaultFamilyString(serverFamily);
            }                
        }

        for(String guidStr:stringFactMap.keySet()) {
            Fact fact = stringFactMap.get(guidStr);
            if(!(fact.getFactTypeGuid().isEmpty())) {
                if(factTypeDictionary.containsKey(fact.getFactTypeGuid())) {
                    FactType factType = factTypeDictionary.get(fact.getFactTypeGuid());
                    fact.setFactTypeStr(factType.getFtype());
                }
            }
        }
        
        possibleLocalConflictGuidDictionary.clear();
        stringFactMap.clear();
        stringIndividualMap.clear();
        individualDictionary.clear();
        factTypeDictionary.clear();
        familyDictionary.clear();
    }    

    private HashSet<String> getPossibleLocalUniqueConflictGuids(List<SyncData> localSyncData) {
        
        HashSet<String> possibleConflictGuidDictionary = new HashSet<String>();
        //this will store all the SyncData records that look like they might directly impact
        //other local chunk items
        //this is to ensure that if two items directly converge, only one will be put on the master list
        //so they effectively cancel each other out
        //
        for(SyncData syncData:localSyncData) {
            String tableName = syncData.getTableName();
            String action = syncData.getAction();
            String guid = syncData.getGuid();
            
            if(("UPDATE".equals(action) || ("DELETE".equals(action))) 
                    && !(guid.isEmpty()) && ("ADDRESS".equals(tableName) 
                    || "CITATION".equals(tableName) || "FACT".equals(tableName) 
                    || "INDIVIDUAL".equals(tableName) ||  "MEDIA".equals(tableName) 
                    ||  "NOTE".equals(tableName) || "REPOSITORY".equals(tableName) 
                    || "SOURCE".equals(tableName) || "SUBMITTER".equals(tableName))){
                if("UPDATE".equals(action)) {
                    possibleConflictGuidDictionary.add(guid);
                } else {
                    possibleConflictGuidDictionary.remove(guid);
                }
            }
        }        
        return possibleConflictGuidDictionary;
    }
    
    
    /**
     * Write to column update sequence number to the database
     * @param sequenceDate
     * @param updateSequenceNumber
     * @return 
     * @throws java.sql.SQLException 
     */
    private boolean updateSequenceData(long sequenceDate,int updateSequenceNumber) throws SQLException {

        boolean savedCommitState;
        boolean isUpdated = false;
        
        TreeDao treeDao = TreeDao.getInstance();
        tree.setLastSequenceDate(sequenceDate);
        tree.setUpdateSequenceNumber(updateSequenceNumber);
        synchronized("") {

                savedCommitState = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        isUpdated = treeDao.editRecord(tree);
                        Config.db.getConnection().commit();
                    } catch(SQLException ex) {
                        try {

                            Config.db.getConnection().rollback();
                        } catch(SQLException x) {
                            throw x;
                        }                    
                        error = true;
                        throw ex;
                    } finally {
                        try {
                            Config.db.getConnection().setAutoCommit(savedCommitState);
                        } catch(SQLException x) {
                            throw x;
                        }
                    }
        }                    

        logger.log(Level.INFO, "USN:"+updateSequenceNumber+" - updated:"+isUpdated);
        return isUpdated;
    }
    /**
     * Requests the remote sync state from the server and returns the result
     */
    private SyncState getRemoteSyncState() {
        SyncState syncState = null;
        String responseString;
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("target","sync"));
        nameValuePairs.add(new BasicNameValuePair("action", "state"));
        nameValuePairs.add(new BasicNameValuePair("client", clientToken));
        nameValuePairs.add(new BasicNameValuePair("version", "1.3.12"));
        try {
            responseString = NetworkUtils.sendPost(nameValuePairs,null);
            if(!responseString.isEmpty()) {
                Gson gson = new Gson();
                syncState = gson.fromJson(responseString,SyncState.class);
            }
            responseString = null;
            
        } catch(Exception ex) {
            logger.log(Level.WARNING, "failed to send out get remote sync state request ", ex);
        }

        
        return syncState;
    }

    private SyncChunk getSyncChunk(int currentUpdateSequenceNumber,int chunkSize) {
        SyncChunk syncChunk = null;
        String responseString;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("target","sync"));
        nameValuePairs.add(new BasicNameValuePair("action", "chunk"));
        nameValuePairs.add(new BasicNameValuePair("client", clientToken));
        nameValuePairs.add(new BasicNameValuePair("size", Integer.toString(chunkSize)));
        nameValuePairs.add(new BasicNameValuePair("sequence", Integer.toString(currentUpdateSequenceNumber)));
        nameValuePairs.add(new BasicNameValuePair("version", "1.3.12"));
        
        try {
            responseString = NetworkUtils.sendPost(nameValuePairs,null);

            //parse responseString as JSON data
            if(!responseString.isEmpty()) {
                GsonBuilder gsonBuilder = new GsonBuilder();  
                gsonBuilder.registerTypeAdapter(Timestamp.class, new TimestampDeserializer());
                Gson gson = gsonBuilder.create();
                syncChunk = gson.fromJson(responseString,SyncChunk.class);
            }
            responseString = null;
            
        } catch(Exception ex) {
            logger.log(Level.WARNING, "failed to send out get sync chunk request ", ex);
        }
        
        return syncChunk;
    }    
    
    /**
     * Downloads remote changes chunk by chunk, starting from the current update
     * sequence number, until the server reports no higher sequence number.
     * Chunks without any created, updated or deleted items are skipped.
     * @return List // the downloaded SyncChunk structures, empty if an error
     * occurred
     */
    private List<SyncChunk> getRemoteSyncData() {

        List<SyncChunk> chunks = new ArrayList<SyncChunk>();
        int tempUpdateSequenceNumber = updateSequenceNumber;
        SyncChunk chunk;
        boolean more = true;
        boolean localError = false;
        while(more && keepRunning) {
            int currentUpdateSequenceNumber = tempUpdateSequenceNumber;
            chunk = getSyncChunk(currentUpdateSequenceNumber,downloadChunkSize);
            
            if((chunk == null)||(chunk.getStatus() == 0)) {
                logger.log(Level.INFO, chunk == null ? "chunk is null" : chunk.getMsg());
                localError = true;
                break;
            }
            if(chunk.getChunkHighUSN() <= tempUpdateSequenceNumber) {
                more = false;
            }
            if((chunk.getChunkHighUSN() > 0) && keepRunning) {
                tempUpdateSequenceNumber = chunk.getChunkHighUSN();
            }
            if((chunk.getCreated() == 0) && (chunk.getUpdated() == 0) && (chunk.getDeleted() == 0)) {
                continue;
            }
            chunks.add(chunk);
        }
        if(localError) {
            chunks.clear();
            error = true;
        }
        return chunks;
    }

    /**
     * Returns the remote server chunk statistics and can be used by the user
     * interface
     * @param syncChunks
     * @return 
     */
    private SyncStatistics getRemoteSyncStatistics(List<SyncChunk> syncChunks) {

        SyncStatistics syncStatistics = new SyncStatistics();
        int deleted = 0;
        int updated = 0;
        int created = 0;
        SyncChunk syncChunk;
        if(syncChunks != null) {
            for(int i = 0;(i < syncChunks.size()) && keepRunning && !error;i++) {
                syncChunk = syncChunks.get(i);
                deleted+= syncChunk.getDeleted();
                updated+= syncChunk.getUpdated();
                created+= syncChunk.getCreated();
            }
        }
        syncStatistics.setName("Online");
        syncStatistics.setCreated(created);
        syncStatistics.setDeleted(deleted);
        syncStatistics.setUpdated(updated);
        return syncStatistics;        
    }    
    
    /**
     * Sync data from remote to the local database
     * @param syncChunks
     * @throws java.sql.SQLException
     */
    private void syncRemoteToLocal(List<SyncChunk> syncChunks) throws SQLException {

        int progressPoint;
        
        int size = syncChunks.size();
        int index = 1;
        firePropertyChange("started", false, true);
        setProgress(0);
        for (SyncChunk chunk :syncChunks) {

            if (error) {
                return;
            }
            syncRemoteData(chunk);
            logger.log(Level.INFO, "Get chunk highest USN.");
            if (!(error) && chunk.getChunkHighUSN() > 0 && keepRunning) {
                boolean isEdited = updateSequenceData(chunk.getCurrentTime(), chunk.getChunkHighUSN());
                if (isEdited) {
                    updateSequenceNumber = chunk.getChunkHighUSN();
                }

            }
            
            progressPoint = (int) ((double) index / size * 100);
            setProgress(progressPoint);
            index++;
        }
    }
}
