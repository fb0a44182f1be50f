/*
 * Ends the user's server session on a background task and records whether it worked.
 * doInBackground shows the blocking dialog and posts a user/logout request through logout. It sets
 * loggedOut on status 1, takes the server's message on a status above 1, and uses a generic text
 * otherwise. finished and failed both pause, fire "done" and hide the dialog, and only finished
 * fires the DONE state change as well.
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
import org.jdesktop.application.Task;

import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.NetworkUtils;

public class LogoutTask extends Task<Void, Void>{

    private static final Logger logger = Logger.getLogger(LogoutTask.class.getName());

    private boolean loggedOut = false;

    /**
     * Read by the caller through getMessage, which returns this field instead of the progress text
     * given to setMessage.
     */
    private String message = "";

    public LogoutTask(Application app) {
        super(app);
        setUserCanCancel(false);
    }

    @Override
    protected Void doInBackground() {
        ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(true);
        setMessage("Logging out ...");
        firePropertyChange("started", false, true);
        try{
            Thread.sleep(300);
        } catch (InterruptedException ex){
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        SyncResponse syncResponse = logout();
        // Example: status 2 leaves loggedOut false and copies getMsg, while status 0 or a null
        // reply gives the generic retry text.
        if (syncResponse != null && syncResponse.getStatus() == 1) {
            loggedOut = true;
        } else if (syncResponse != null && syncResponse.getStatus() >1 ){
            message = syncResponse.getMsg();
        } else {
            message = "Failed to log out. Please try again later.";
        }
        
        return null;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Returns null on an empty reply or on any exception. Here a failed request is also passed to
     * NetworkUtils.reportError as well as being logged.
     */
    public SyncResponse logout() {
        SyncResponse syncResponse = null;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("target", "user"));
        nameValuePairs.add(new BasicNameValuePair("action", "logout"));
        try {
            String response = NetworkUtils.sendPost(nameValuePairs, null);
            if (!response.isEmpty()) {
                Gson gson = new Gson();
                syncResponse = gson.fromJson(response, SyncResponse.class);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE,
                    "failed to send out log out request ", ex);
            NetworkUtils.reportError(ex, false);
        }
        
        return syncResponse;
    }

    public boolean isLoggedout(){
        return this.loggedOut;
    }

    @Override
    protected void finished() {
        setMessage("Done");
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(false);
        firePropertyChange("state", false, StateValue.DONE);
    }

    @Override
    protected void failed(Throwable cause) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(false);
        
    }

}
