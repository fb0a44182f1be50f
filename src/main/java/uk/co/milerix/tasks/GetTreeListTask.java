/*
 * Fetches the server's list of trees on a background task and keeps the outcome for the caller to
 * read once the task ends. doInBackground shows the blocking dialog and posts a tree/list request
 * through getTreeList. It then either stores the parsed trees and sets downloaded, or records a
 * failure text that getMessage returns.
 */
package uk.co.milerix.tasks;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jdesktop.application.Application;

import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.utils.NetworkUtils;

public class GetTreeListTask extends ProjectStatusTask {
    
    private static final Logger LOGGER = Logger.getLogger(GetTreeListTask.class.getName());
    
    /**
     * Null until a download with status 1 succeeds, and set back to null by clear.
     */
    private List<Tree> trees = null;
    
    private boolean downloaded = false;
    
    /**
     * Failure text for the caller, empty on success; getMessage returns this field, not the
     * progress text given to setMessage.
     */
    private String message = "";
    
    public GetTreeListTask(Application app) {
        super(app);
        setUserCanCancel(false);
    }
    
    @Override
    protected Void doInBackground() throws Exception {
        // block
        showBlockingDialog();
        // report
        setMessage("Downloading tree(s)");
        SyncResponse syncResponse = getTreeList();
        // Status 1 is success, and any status above 1 carries a server message (status 2 copies
        // getMsg into message). A null response or a status of 0 or below falls to the generic
        // text.
        if (syncResponse != null && syncResponse.getStatus() == 1) {
            trees = syncResponse.getTreeList();
            downloaded = true;
        } else if (syncResponse != null && syncResponse.getStatus() > 1){
            message = syncResponse.getMsg();
        } else {
            message = "Downloading tree list failed. Please try again later.";
        }
        return null;
    }
    
    public List<Tree> getTrees(){
        return trees;
    }
    
    public boolean isDownloaded(){
        return downloaded;
    }
    
    /**
     * Returns null when the reply is empty or when the post or JSON parsing throws. The exception
     * is only logged, so doInBackground sees a plain null.
     */
    private SyncResponse getTreeList() {
        SyncResponse syncResponse = null;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("target", "tree"));
        nameValuePairs.add(new BasicNameValuePair("action", "list"));
        try {
            String response = NetworkUtils.sendPost(nameValuePairs, null);
            if (!response.isEmpty()) {
                Gson gson = new Gson();
                syncResponse = gson.fromJson(response, SyncResponse.class);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,
                    "failed to send out get tree list request ", ex);
        }
        return syncResponse;
    }
    
    public void clear(){
        trees = null;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
