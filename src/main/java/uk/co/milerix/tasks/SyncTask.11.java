package uk.co.milerix.tasks;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.jdesktop.application.Task;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.database.daos.AddressDao;
import uk.co.milerix.database.daos.MediaDao;
import uk.co.milerix.database.daos.RepositoryDao;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.database.daos.SubmitterDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Conflict;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.RepositoryLink;
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.Submitter;
import uk.co.milerix.entities.SyncData;
import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;

public class SyncTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SyncTask.class.getName());

    private volatile boolean keepRunning, syncRunning, error;
    private volatile LinkedBlockingQueue<String> workQueue;
    private AppController controller;
    private String clientToken;
    private volatile Map<String, Conflict> conflicts;
    private volatile boolean continueSync;

    private Map<String, String> buildRepositoryLinkRequest(SyncData syncData) throws SQLException {
        Map<String, String> request = new HashMap<>();

        String action = syncData.getAction();
        String guid = syncData.getGuid();

        //if deleted, then don't load the actual record. Do this check as return some records might have been deleted permanently in the database.
        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Repository link guid hasn't been set");
                return null;
            }
            request.put("target", "repositoryLink");
            request.put("action", "delete");
            request.put("guid", guid);
        } else {
            RepositoryLink repositoryLink = RepositoryDao.getInstance().getLinkRecordById(syncData.getRowId());
            if (repositoryLink == null) {
                logger.log(Level.WARNING, "Repository link doesn't exist any more and could have been removed.");
                return null;
            }

            int repositoryId = repositoryLink.getRepositoryId();
            if (repositoryId == 0) {
                logger.log(Level.WARNING, "Linked repository doesn't exist.");
                return null;
            }
            Repository repository = RepositoryDao.getInstance().getRecordById(repositoryId);
            if (repository == null) {
                logger.log(Level.WARNING, "Linked repository or guid doesn't exist.");
                return null;
            } else if (repository.getGuid().isEmpty()) {
                logger.log(Level.WARNING, "Linked repository guid doesn't exist.");
                return request;
            }
            repositoryLink.setRepositoryGuid(repository.getGuid());

            int sourceId = repositoryLink.getSourceId();
            if (sourceId == 0) {
                logger.log(Level.WARNING, "Linked repository source doesn't exist.");
                return null;
            }
            Source source = SourceDao.getInstance().getRecordById(sourceId);
            if (source == null) {
                logger.log(Level.WARNING, "Linked source or guid doesn't exist.");
                return null;
            } else if (source.getGuid().isEmpty()) {
                logger.log(Level.WARNING, "Linked source guid doesn't exist.");
                return request;
            }
            repositoryLink.setSourceGuid(source.getGuid());

            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Repository link guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "repositoryLink");
                request.put("action", "create");
                request.put("repositoryGuid", repositoryLink.getRepositoryGuid());
                request.put("sourceGuid", repositoryLink.getSourceGuid());
            } else {
                if (repositoryLink.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Repository link guid should have been set for update");
                    return null;
                }
                request.put("target", "repositoryLink");
                request.put("action", "update");
                request.put("guid", repositoryLink.getGuid());
                request.put("repositoryGuid", repositoryLink.getRepositoryGuid());
                request.put("sourceGuid", repositoryLink.getSourceGuid());
            }
        }
        return request;
    }

    private Map<String, String> buildSourceRequest(SyncData syncData) throws SQLException {
        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String guid = syncData.getGuid();
        //if deleted, then don't load the actual record. Do this check as return some records might have been deleted permanently in the database.
        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Source guid hasn't been set");
                return null;
            }
            request.put("target", "source");
            request.put("action", "delete");
            request.put("guid", guid);
        } else {
            Source source = SourceDao.getInstance().getRecordById(syncData.getRowId());
            if (source == null) {
                logger.log(Level.WARNING, "Source doesn't exist any more and could have been removed.");
                return null;
            }
            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Source guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "source");
                request.put("action", "create");
                request.put("referenceNumber", source.getReferenceNumber());
                request.put("abbreviation", source.getAbbreviation());
                request.put("title", source.getTitle());
                request.put("text", source.getText());
                request.put("author", source.getAuthor());
                request.put("publication", source.getPublication());
            } else {
                if (source.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Source guid should have been set for update");
                    return null;
                }
                if (conflicts.containsKey(source.getGuid())) {
                    Conflict conflict = conflicts.get(source.getGuid());
                    int userChoice = conflict.getChoice();
                    logger.log(Level.WARNING, "this source has conflict. guid:" + source.getGuid() + " choice:" + userChoice);
                    if (userChoice == 0) {
                        return null;
                    }
                }
                request.put("target", "source");
                request.put("action", "update");
                request.put("guid", source.getGuid());
                request.put("referenceNumber", source.getReferenceNumber());
                request.put("abbreviation", source.getAbbreviation());
                request.put("title", source.getTitle());
                request.put("text", source.getText());
                request.put("author", source.getAuthor());
                request.put("publication", source.getPublication());
            }
        }
        return request;
    }

    private Map<String, String> buildSubmitterRequest(SyncData syncData) throws SQLException {
        Map<String, String> request = new HashMap<>();
        String action = syncData.getAction();
        String guid = syncData.getGuid();
        //if deleted, then don't load the actual record. Do this check as return some records might have been deleted permanently in the database.
        if ("DELETE".equals(action)) {
            if (guid.isEmpty()) {
                logger.log(Level.WARNING, "Submitter guid hasn't been set");
                return null;
            }
            request.put("target", "submitter");
            request.put("action", "delete");
            request.put("guid", guid);
        } else {
            Submitter submitter = SubmitterDao.getInstance().getRecordById(syncData.getRowId());
            if (submitter == null) {
                logger.log(Level.WARNING, "Submitter doesn't exist any more and could have been removed.");
                return null;
            }

            int addressId = submitter.getAddressId();
            if (addressId != 0) {
                Address address = AddressDao.getInstance().getRecordById(addressId);
                if (address == null) {
                    logger.log(Level.WARNING, "Linked address doesn't exist.");
                    return null;
                }
                if (address.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Linked address guid doesn't exist.");
                    return request;
                }
                submitter.setAddressGuid(address.getGuid());
            } else {
                submitter.setAddressGuid("");
            }

            if ("INSERT".equals(action)) {
                if (!guid.isEmpty()) {
                    logger.log(Level.SEVERE, "Submitter guid shouldn't have been set for new insert");
                    return null;
                }
                request.put("target", "submitter");
                request.put("action", "create");
                request.put("name", submitter.getName());
                request.put("addressGuid", submitter.getAddressGuid());
            } else {
                if (submitter.getGuid().isEmpty()) {
                    logger.log(Level.WARNING, "Submitter guid should have been set for update");
                    return null;
                }
                if (conflicts.containsKey(submitter.getGuid())) {
                    Conflict conflict = conflicts.get(submitter.getGuid());
                    int userChoice = conflict.getChoice();
                    logger.log(Level.WARNING, "this submitter has conflict. guid:" + submitter.getGuid() + " choice:" + userChoice);
                    if (userChoice == 0) {
                        return null;
                    }
                }
                request.put("target", "submitter");
                request.put("action", "update");
                request.put("guid", submitter.getGuid());
                request.put("name", submitter.getName());
                request.put("addressGuid", submitter.getAddressGuid());
            }
        }
        return request;
    }

    private void sendLocalMediaResource(Media media) throws SQLException {
        //if it is a local update of a media that need to get uploaded to the server.
        //get the file directory, if it doesn't exist or an error, then means the resource file doesn't exist. So skip this one. 
        boolean isFileExist = true;
        MediaDao mediaDao = MediaDao.getInstance();

        if (media.getAddress().isEmpty()) {
            isFileExist = false;
        } else {
            try {
                File origFile = new File(media.getAddress());
                if (!origFile.exists()) {
                    isFileExist = false;
                } else {
                    String extension = Utils.getExtension(origFile);
                    if (extension == null) {
                        isFileExist = false;
                    } else if (!extension.matches("(?i)(jpg|png|gif|bmp)")) {
                        isFileExist = false;
                    }
                }
            } catch (Exception ex) {
                isFileExist = false;
            }
        }

        if (!isFileExist) {
            media.setStatus((short) 0);
            //the interned empty string is the lock shared by database writers
            synchronized ("") {
                boolean autoCommit = Config.db.getConnection().getAutoCommit();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    mediaDao.editRecordWithoutParsingDate(media);
                    Config.db.getConnection().commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException exe) {
                        throw exe;
                    }
                    media.setStatus((short) 2);
                    logger.log(Level.SEVERE, "Media upload status update failed.");
                    error = true;
                    throw ex;
                } finally {
                    try {
                        Config.db.getConnection().setAutoCommit(autoCommit);
                    } catch (SQLException ex) {
                        throw ex;
                    }
                }
            }
            return;
        }

        //upload the media
        SyncResponse syncResponse = uploadFile(media.getGuid(), media.getAddress());
        if (syncResponse == null || syncResponse.getStatus() == 0) {//status 0 means the upload failed, 1 means uploaded.
            if (syncResponse == null) {
                logger.log(Level.WARNING, "Media upload action failed.");
            } else {
                if (syncResponse.getMsg().equals("the file already exists.")) {
                    media.setStatus((short) 0);
                    synchronized ("") {
                        //update OK status to media.
                        boolean autoCommit = Config.db.getConnection().getAutoCommit();
                        try {
                            Config.db.getConnection().setAutoCommit(false);
                            mediaDao.editRecordWithoutParsingDate(media);
                            Config.db.getConnection().commit();
                        } catch (SQLException ex) {
                            try {
                                Config.db.getConnection().rollback();
                            } catch (SQLException exe) {
                                throw exe;
                            }
                            media.setStatus((short) 2);
                            logger.log(Level.SEVERE, "Media upload status update failed.");
                            error = true;
                            throw ex;
                        } finally {
                            try {
                                Config.db.getConnection().setAutoCommit(autoCommit);
                            } catch (SQLException ex) {
                                throw ex;
                            }
                        }
                    }
                }
                logger.log(Level.INFO, syncResponse.getMsg());
            }
            return;
        } else if (syncResponse.getStatus() > 1) {
            return;
        }

        //Upload success
        setMessage("Uploading success");
        media.setStatus((short) 0);
        synchronized ("") {
            //update OK status to media.
            boolean autoCommit = Config.db.getConnection().getAutoCommit();
            try {
                Config.db.getConnection().setAutoCommit(false);
                mediaDao.editRecordWithoutParsingDate(media);
                Config.db.getConnection().commit();
            } catch (SQLException ex) {
                try {
                    Config.db.getConnection().rollback();
                } catch (SQLException exe) {
                    throw exe;
                }
                media.setStatus((short) 2);
                logger.log(Level.SEVERE, "Media upload status update failed.");
                error = true;
                throw ex;
            } finally {
                try {
                    Config.db.getConnection().setAutoCommit(autoCommit);
                } catch (SQLException ex) {
                    throw ex;
                }
            }
        }
    }

    /**
     * ensure only one sync action can be processed at one time.
     *
     * @param syncWork: the client site has triggered this sync.
     */
    public void syncStart(String syncWork) {
        //check network connection status
        controller.checkConnectionStatus();
        if (!controller.isConnected()) {
            return;
        }

        if (!syncRunning) {
            isSyncingResource = false;
            boolean isAdded = addSyncWork(syncWork);
            if (isAdded) {
                syncRunning = true;
            }
        }
    }

    /**
     * back to default mode. Ready for next sync job.
     */
    public void syncComplete() {
        syncRunning = false;
    }

    private boolean addSyncWork(String work) {
        return workQueue.offer(work);
    }

    public void setKeepRunning(boolean flag) {
        keepRunning = flag;
        syncRunning = !flag;
    }

    public void setContinueSync(boolean continueSync) {
        this.continueSync = continueSync;
    }

    private static String byteArrayToHexString(byte[] b) {
        StringBuilder buf = new StringBuilder();
        for (byte element : b) {
            int halfbyte = (element >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = element & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * set while media resources are being synced; clearing it cancels running transfers.
     */
    private static boolean isSyncingResource = false;

    public boolean downloadFile(String fileGuid, String fileDownloadAddress) {
        //send out the request to retrieve the file.
        boolean result = false;
        //----------------------------------Send out download file request and receive the response.----------------------------------
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("target", "resource"));
        nameValuePairs.add(new BasicNameValuePair("action", "download"));
        nameValuePairs.add(new BasicNameValuePair("client", clientToken));
        nameValuePairs.add(new BasicNameValuePair("guid", fileGuid));

        InputStream in_stream = null;
        OutputStream out_stream = null;
        CloseableHttpResponse postResponse;
        try {
            postResponse = NetworkUtils.getPostResponse(nameValuePairs, null);
            try {
                if (postResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity content = postResponse.getEntity();
                    in_stream = content.getContent();
                    long maxLength = postResponse.getEntity().getContentLength();
                    File dlfile = new File(fileDownloadAddress);
                    out_stream = new FileOutputStream(dlfile);
                    byte buf[] = new byte[1024];
                    int len;
                    int amountComplete = 0;
                    while ((len = in_stream.read(buf)) != -1) {
                        if (isSyncingResource) {
                            out_stream.write(buf, 0, len);
                            amountComplete += len;
                        } else {
                            throw new IOException("download cancelled.");
                        }
                    }
                    result = true;
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "failed to send out download file request ", ex);
            } finally {
                postResponse.close();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "failed to send out download file request ", ex);
        } finally {
            IOUtils.closeQuietly(out_stream);
            IOUtils.closeQuietly(in_stream);
        }
        return result;
    }

    public SyncResponse uploadFile(String fileGuid, String fileUploadAddress) {
        SyncResponse syncResponse = null;
        try {
            File uploadedFile = new File(fileUploadAddress);

            //----------------------------------Send out update file request and receive the response.----------------------------------
            //prepare parameter for the file
            MultipartEntityBuilder mpEntityBuilder = MultipartEntityBuilder.create();
            mpEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            mpEntityBuilder.addPart("file", new MyFileBody(uploadedFile, ContentType.APPLICATION_OCTET_STREAM));
            mpEntityBuilder.addPart("target", new StringBody("resource", ContentType.APPLICATION_FORM_URLENCODED));
            mpEntityBuilder.addPart("action", new StringBody("upload", ContentType.APPLICATION_FORM_URLENCODED));
            mpEntityBuilder.addPart("client", new StringBody(clientToken, ContentType.APPLICATION_FORM_URLENCODED));
            mpEntityBuilder.addPart("guid", new StringBody(fileGuid, ContentType.APPLICATION_FORM_URLENCODED));

            HttpEntity multiEntity = mpEntityBuilder.build();
            String response = NetworkUtils.sendMultipartPost(multiEntity, null);
            if (!response.isEmpty()) {
                //parse the JSON sync response
                Gson json = new Gson();
                syncResponse = json.fromJson(response, SyncResponse.class);
            }
            response = null;
            //----------------------------------------------------------------------------------------------------------------------------
        } catch (Exception ex) {
            logger.log(Level.WARNING, "failed to send out update file request ", ex);
        }
        return syncResponse;
    }

    private class TimestampDeserializer implements JsonDeserializer<Timestamp> {

        @Override
        public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Date d = null;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                d = sdf.parse(json.getAsString());
            } catch (ParseException ex) {
                logger.log(Level.WARNING, "failed to parse timestamp in json file ", ex);
            }
            return d == null ? null : new Timestamp(d.getTime());
        }
    }

    public class MyFileBody extends FileBody implements Cloneable {

        protected final File file;
        private long transferredBytes;

        public MyFileBody(final File file, final ContentType contentType) {
            super(file, contentType);
            if (file == null) {
                throw new IllegalArgumentException("File may not be null");
            }
            this.file = file;
            this.transferredBytes = 0;
        }

        public boolean isRepeatable() {
            return true;
        }

        @Override
        public long getContentLength() {
            return this.file.length();
        }

        public InputStream getContent() throws IOException {
            return new FileInputStream(this.file);
        }

        @Override
        public void writeTo(final OutputStream outstream) {
            if (outstream == null) {
                throw new IllegalArgumentException("Output stream may not be null");
            }
            long totalSent = getContentLength();
            if (totalSent <= 0) {
                return;
            }
            InputStream instream = null;
            try {
                instream = new FileInputStream(this.file);
                byte[] tmp = new byte[4096];
                int l;
                while ((l = instream.read(tmp)) != -1) {
                    if (isSyncingResource) {
                        outstream.write(tmp, 0, l);
                        transferredBytes += l;
                    } else {
                        instream.close();
                        throw new IOException("upload cancelled.");
                    }
                }
                outstream.flush();
            } catch (Exception ex) {
                throw new IllegalArgumentException("Output stream may not be cancelled");
            } finally {
                if (outstream != null) {
                    try {
                        outstream.flush();
                    } catch (IOException ex) {
                        logger.log(Level.WARNING, "failed to flush outstream ", ex);
                    }
                }
                if (instream != null) {
                    IOUtils.closeQuietly(instream);
                }
            }
        }

        public boolean isStreaming() {
            return false;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    private boolean hasImcompleleMedia() throws SQLException {
        MediaDao mediaDao = MediaDao.getInstance();
        List<Media> mediaList = mediaDao.getIncompleteRecords();
        if (mediaList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    private void syncResource() throws SQLException {
        MediaDao mediaDao = MediaDao.getInstance();
        List<Media> mediaList = mediaDao.getIncompleteRecords();
        int maxProgress = mediaList.size();
        if (maxProgress > 0) {
            String resourcePhotosPath = controller.getProjectPhotosFolderDirectory();
            String resourceThumbsPath = controller.getProjectThumbsFolderDirectory();

            //create folders if not exits.
            try {
                if (!Utils.isFileExists(resourcePhotosPath)) {
                    FileUtils.forceMkdir(new File(resourcePhotosPath));
                    FileUtils.forceMkdir(new File(resourceThumbsPath));
                }
            } catch (IOException ex) {
                logger.log(Level.WARNING, "failed to create folders after receiving sync data ", ex);
                return;
            }

            firePropertyChange("started", false, true);
            setMessage("Sync media");

        }

        isSyncingResource = true;
        Timestamp emptyTS = new Timestamp(0);
        int progress = 1;
        setProgress(0);
        for (int i = 0; i < mediaList.size() && keepRunning && isSyncingResource; i++) {
            Media media = mediaList.get(i);
            if (media.getDeleted() == null || media.getDeleted().equals(emptyTS)) {
                short status = media.getStatus();
                //skip rows which have an empty guid.
                if (!media.getGuid().isEmpty()) {
                    if (status == 1) {//if it is a remote media that need to be added or updated to the local project.
                        syncRemoteMediaResource(media);
                    } else {
                        sendLocalMediaResource(media);
                    }
                }
            }
            if (progress <= maxProgress) {
                double currentProgressPercentage = (double) progress / maxProgress;
                setProgress((int) (currentProgressPercentage * 100));
                progress++;
            }
        }
        setProgress(100);
        isSyncingResource = false;
    }

    private void hideBlockingDialog() {
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }

    private void showBlockingDialog() {
        ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(true);
        firePropertyChange("started", false, true);
    }

    @Override
    protected void succeeded(Void ignored) {
        setKeepRunning(false);
        setMessage("Done");
        hideBlockingDialog();
    }

    @Override
    protected void cancelled() {
        setKeepRunning(false);
        setMessage("Canceled");
        hideBlockingDialog();
    }

    @Override
    protected void failed(Throwable throwable) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        hideBlockingDialog();
    }

}
