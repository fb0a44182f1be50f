package uk.co.milerix.tasks;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jdesktop.application.Task;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.AddressDao;
import uk.co.milerix.database.daos.SubmitterDao;
import uk.co.milerix.database.daos.SyncDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Conflict;
import uk.co.milerix.entities.Submitter;
import uk.co.milerix.entities.SyncData;
import uk.co.milerix.entities.SyncRequest;
import uk.co.milerix.entities.SyncRequestResult;
import uk.co.milerix.entities.SyncResult;
import uk.co.milerix.entities.SyncStatistics;

public class SyncTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SyncTask.class.getName());
    private String clientToken;
    private int updateSequenceNumber;
    private volatile boolean error;
    private static int uploadChunkSize = 500;
    private volatile Map<String, Conflict> conflicts;
    private volatile String serverError = "";
    
    private void syncRemoteSubmitter(Submitter submitter) throws SQLException {
        if (submitter == null) {
            logger.log(Level.WARNING, "Submitter does not exist");
            return;
        }
        SubmitterDao submitterDao = SubmitterDao.getInstance();
        Submitter tempSubmitter = submitterDao.getRecordByGuid(submitter.getGuid());
        
        if (tempSubmitter != null && submitter.getDeleted() != null) {
            // remote is delete
            tempSubmitter.setDeleted(submitter.getDeleted());
            tempSubmitter.setUpdateSequenceNumber(submitter.getUpdateSequenceNumber());
            // shared database lock
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    submitterDao.deleteRecord(tempSubmitter.getId(), false);  
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException x) {
                    }
                    logger.log(Level.SEVERE, "Failed to delete this submitter. id:" + tempSubmitter.getId() + " guid:" + submitter.getGuid(), ex);
                    error = true;
                    throw ex;
                }finally{
                    try{
                        Config.db.getConnection().setAutoCommit(b);
                    }catch(SQLException x){
                        throw x;
                    }
                }
            }
            return;
        }
        
        if (submitter.getDeleted() != null) {
            logger.log(Level.WARNING, "this submitter is already deleted");
            return;
        }
        
        String addressGuid = submitter.getAddressGuid();
        submitter.setAddressId(0);
        if (!addressGuid.isEmpty()) {
            // an address exists
            AddressDao addressDao = AddressDao.getInstance();
            Address address = addressDao.getRecordByGuid(addressGuid);
            if (address == null) {
                logger.log(Level.WARNING, "Address does not exist");
                return;
            }
            submitter.setAddressId(address.getId());
        }
        
        if (tempSubmitter == null) {
            synchronized ("") {
                boolean b = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    submitterDao.saveRecord(submitter, false);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException x) {
                    }
                    logger.log(Level.SEVERE, "Failed to create this submitter. guid:" + submitter.getGuid(), ex);
                    error = true;
                }finally{
                    try{
                        Config.db.getConnection().setAutoCommit(b);
                    }catch(SQLException x){
                        throw x;
                    }
                }
            }
            return;
        }
        
        if (conflicts.containsKey(submitter.getGuid())) {
            Conflict conflict = conflicts.get(submitter.getGuid());
            int choice = conflict.getChoice();

            logger.log(Level.WARNING, "this submitter has conflict. guid:" + submitter.getGuid() + " choice:" + choice);
            if (choice == 1) {
                // skip the remote update
                return;
            }
        }
        
        if (tempSubmitter.getUpdateSequenceNumber() == submitter.getUpdateSequenceNumber()) {
            logger.log(Level.WARNING, "this submitter is already updated. USN:" + submitter.getUpdateSequenceNumber());
            return;
        }
        
        int rowId = tempSubmitter.getId();
        submitter.setId(rowId);
        
        synchronized ("") {
            boolean b = Config.db.getConnection().getAutoCommit();
            try {
                Config.db.getConnection().setAutoCommit(false);
                submitterDao.editRecord(submitter, false);
                Config.db.getConnection().commit();
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException x) {
                }
                logger.log(Level.SEVERE, "Failed to edit this submitter. id:" + submitter.getId() + " guid:" + submitter.getGuid(), ex);
                error = true;
                throw ex;
            }finally{
                try{
                Config.db.getConnection().setAutoCommit(b);
                }catch(SQLException x){
                    throw x;
                }
            }
            
       }
        
    }
    
    private volatile boolean keepRunning;

    private SyncStatistics getLocalSyncStatistics(List<SyncData> syncData){
        SyncStatistics syncStatistics = new SyncStatistics();
        int deleted = 0;
        int updated = 0;
        int created = 0;
        if(syncData != null){
            for (int i = 0; (i < syncData.size() && keepRunning && !error); i++) {
                SyncData data = syncData.get(i);
                String tableName = data.getTableName();
                String action = data.getAction();
                int rowId = data.getRowId();
                String guid = data.getGuid();
                if ("DELETE".equals(action) && !guid.isEmpty()) {
                    // Delete
                    ++deleted; 
                } else if ("INSERT".equals(action)) {
                    // It's a new insert
                    ++created;
                } else {
                    // Everything else must be update
                    ++updated;
                }
            
            }
            
        }
        syncStatistics.setName("Local");
        syncStatistics.setCreated(created);
        syncStatistics.setDeleted(deleted);
        syncStatistics.setUpdated(updated);
        return syncStatistics;
    }
    
    
    private void syncLocalToRemote(List<SyncData> syncData) throws SQLException {

        long start = System.currentTimeMillis();
        
        int size = syncData.size();
        
        //create request object
        SyncRequest request = null;
        
        List<Map<String, String>> items = null;
        if(size > 0){
            request = new SyncRequest();
            request.setClient(clientToken);
            request.setVersion("1.3.12");
            items = new ArrayList<Map<String, String>>();
        }
        List<Integer> emptyRequests = new ArrayList<Integer>();
        Map<Integer, SyncData> syncDataDictionary = new HashMap<Integer, SyncData>();
        
        firePropertyChange("started", false, true);
        
        setProgress(0);
        
        for(int i = 0; (i < size && keepRunning && !error); i++) {
            SyncData data = syncData.get(i);

             logger.log(Level.INFO, "Sync local data. table:" +data.getTableName()+ " action:"+data.getAction()+" id:" +data.getId()+" guid:"+data.getGuid());
             
             Map<String, String> item = buildRequest(data);
            
             // set usn manually
            if (item == null) {
                emptyRequests.add(data.getId());               
            } else if (item.size() > 0) {
                item.put("usn", Integer.toString(data.getId()));
                item.put("id", Integer.toString(data.getRowId()));
                items.add(item);

                syncDataDictionary.put(data.getId(), data);
            } else if (items.size() == 0 && item.size() == 0) {
                // nothing to send and nothing pending: drop the sync record
                synchronized ("") {
                    boolean b = Config.db.getConnection().getAutoCommit();
                    try {
                        Config.db.getConnection().setAutoCommit(false);
                        
                        boolean isDeleted = SyncDao.getInstance().deleteRecord(data.getId());
                        if (!isDeleted) {
                            error = true;

                             logger.log(Level.SEVERE, data.getId() + ": could not be deleted.");
                            break;
                        }
                        
                        Config.db.getConnection().commit();
                        continue;
                    } catch (SQLException ex) {
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException x) {
                            throw x;
                        }
                        logger.log(Level.SEVERE, "empty request could not be deleted.", ex);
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
            if ((items.size() == SyncTask.uploadChunkSize || (item != null && item.size() == 0) || i == (size - 1))) {

                request.setPrevious(updateSequenceNumber);
                request.setRequests(items); 
                // Send request to server
                SyncRequestResult result = sendRequest(request);

                if (result == null || result.getStatus() == 0) {
                    logger.log(Level.SEVERE, "send request failed.");
                    error = true;
                    break;
                } else if (result.getStatus() > 1) {

                    serverError = result.getMsg();
                    //Sync failed
                    error = true;
                    break;

                }
                for (SyncResult syncResult : result.getResults()) {
                    // Delete sync Data
                    
                    int usn = syncResult.getUsn();
                                    
                    SyncData resultData = syncDataDictionary.containsKey(usn) ? syncDataDictionary.get(usn) : null;
                    if (resultData == null) {
                        continue;
                    }
                    
                    if (syncResult == null || syncResult.getStatus() == 0) {
                        logger.log(Level.SEVERE, "sub request failed with error:" + (syncResult != null ? syncResult.getMsg() : ""));
                        error = true;
                        break;
                    } else if (syncResult.getStatus() > 1) {
                        serverError = syncResult.getMsg();
                        //Sync failed
                        error = true;
                        break;
                    }
                    
                    synchronized("") {
                        boolean b = Config.db.getConnection().getAutoCommit();
                        try {
                            Config.db.getConnection().setAutoCommit(false);
                            Iterator<Integer> iterator = emptyRequests.iterator();
                            while (iterator.hasNext()) {
                                Integer emptyRequest = iterator.next();
                                if (usn < emptyRequest){
                                    continue;
                                }
                                boolean isDeleted = SyncDao.getInstance().deleteRecord(emptyRequest);
                                if (!isDeleted) {
                                    error = true;

                                     logger.log(Level.SEVERE, emptyRequest + ": could not be deleted.");
                                    break;
                                }
                                iterator.remove();
                            }
                            Config.db.getConnection().commit();
                        } catch (SQLException ex) {
                            try {
                                Config.db.getConnection().rollback();
                            } catch (SQLException x) {
                            }
                            logger.log(Level.SEVERE, "empty request could not be deleted.", ex);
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
                    
                    
                    handleResult(resultData, syncResult);
                    
                    // update remote update sequence number
                    if (!error && syncResult.getUpdateSequenceNumber() > 0) {

                        boolean isEdited = updateSequenceData(syncResult.getCurrentTime(), syncResult.getUpdateSequenceNumber());
                        if (isEdited) {
                            updateSequenceNumber = syncResult.getUpdateSequenceNumber();
                        }
                    }

                     synchronized("") {
                        boolean b = Config.db.getConnection().getAutoCommit();
                        try {
                            Config.db.getConnection().setAutoCommit(false);
                            
                            boolean isDeleted = SyncDao.getInstance().deleteRecord(usn);
                            if (!isDeleted) {
                                error = true;

                                 logger.log(Level.SEVERE, data.getId() + ": could not be deleted.");
                            }
                            Config.db.getConnection().commit();
                        } catch (SQLException ex) {
                            try {
                                Config.db.getConnection().rollback();
                            } catch (SQLException x) {
                            }
                            logger.log(Level.SEVERE, data.getId() + " could not be deleted.", ex);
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
                
                if(items.isEmpty() || result.getResults().isEmpty()){
                    synchronized("") {
                        boolean b = Config.db.getConnection().getAutoCommit();
                        try {
                            Config.db.getConnection().setAutoCommit(false);
                            for (Integer emptyRequest : emptyRequests) {
                                
                                boolean isDeleted = SyncDao.getInstance().deleteRecord(emptyRequest);
                                if (!isDeleted) {
                                    error = true;

                                     logger.log(Level.SEVERE, emptyRequest + ": could not be deleted.");
                                    break;
                                }                                
                            }
                            Config.db.getConnection().commit();
                        } catch (SQLException ex) {
                            try {
                                Config.db.getConnection().rollback();
                            } catch (SQLException x) {
                            }
                            logger.log(Level.SEVERE, "empty request could not be deleted.", ex);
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
                syncDataDictionary.clear();
                items.clear();
                emptyRequests.clear();
                request.setRequests(null);
                request.setPrevious(updateSequenceNumber);
                
            }
            
            if(i > 0 && i <= size){
                setProgress((int)(((double)i / size) * 100.0));
            }
            
            if(item != null && item.size() <= 0){
                // the pending batch was sent first, so handle this entry again
                i--;
            }
        }
       
        
        if(items != null){
            items.clear();
            items = null;
        }
        
        if(request != null){
            request.setRequests(null);  
            request = null;
        }
        
        syncDataDictionary.clear();
        syncDataDictionary = null;
        
        long elapsedTimeMillis = System.currentTimeMillis()-start;
        float elapsedTimeSec = elapsedTimeMillis/1000F;
         logger.log(Level.INFO, "Local to Server Time spent:" +elapsedTimeMillis+" miniseconds or "+elapsedTimeSec+"seconds");
       
    }

    private Map<String, String> buildRequest(SyncData data) throws SQLException{
        String tableName = data.getTableName();
        Map<String, String> item = null;
        
        if ("ADDRESS".equals(tableName)) {
            item = buildAddressRequest(data);
        } else if ("CHILD".equals(tableName)) {
            item = buildChildRequest(data);
        } else if ("CITATION".equals(tableName)) {
            item = buildCitationRequest(data);
        } else if ("FACT".equals(tableName)) {
            item = buildFactRequest(data);
        } else if ("FACT_TYPE".equals(tableName)) {
            item = buildFactTypeRequest(data);
        } else if ("FAMILY".equals(tableName)) {
            item = buildFamilyRequest(data);
        } else if ("INDIVIDUAL".equals(tableName)) {
            item = buildIndividualRequest(data);
        } else if ("ALT_NAME".equals(tableName)) {
            item = buildIndividualNameRequest(data);
        } else if ("MEDIA".equals(tableName)) {
            item = buildMediaRequest(data);
        } else if ("MEDIA_LINK".equals(tableName)) {
            item = buildMediaLinkRequest(data);
        } else if ("NOTE".equals(tableName)) {
            item = buildNoteRequest(data);
        } else if ("REPOSITORY".equals(tableName)) {
            item = buildRepositoryRequest(data);
        } else if ("REPOSITORY_LINK".equals(tableName)) {
            item = buildRepositoryLinkRequest(data);
        } else if ("SOURCE".equals(tableName)) {
            item = buildSourceRequest(data);
        } else if ("SUBMITTER".equals(tableName)) {
            item = buildSubmitterRequest(data);
        } 
        
        return item;
    }
}
