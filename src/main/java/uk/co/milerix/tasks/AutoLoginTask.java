/*
 * Sends an automatic-authentication request to the server in the background and records whether it
 * logged in or found the session expired. doInBackground optionally shows the blocking dialog,
 * calls login, and maps the parsed SyncResponse onto two flags. Callers read those flags through
 * isConnected and isExpired after the task ends. finished and failed hide the dialog and fire
 * "done".
 */
package uk.co.milerix.tasks;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.message.BasicNameValuePair;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.NetworkUtils;

public class AutoLoginTask extends Task<Void, Void> {

    private final static Logger LOGGER = Logger.getLogger(AutoLoginTask.class.getName());
    /**
     * Both flags start false and stay false on no response, a parse failure or any other status or
     * message, so two false values mean the outcome was neither success nor expiry.
     */
    private boolean connected = false;
    private boolean expired = false;
    private boolean blockVisible = false;

    public AutoLoginTask(Application app, boolean blockVisible) {
        super(app);
        setUserCanCancel(false);
        this.blockVisible = blockVisible;
    }

    @Override
    protected Void doInBackground() {

        // blockVisible only decides whether the blocker is shown; finished and failed hide it
        // either way.
        if (blockVisible) {
            ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
            // status update
            setMessage("Logging in...");
            firePropertyChange("started", false, true);
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                LOGGER.log(Level.WARNING, "thread sleep interrupted", ex);
            }
        }

        // mark the task as connected or the session as expired depending on the response
        SyncResponse syncResponse = login();
        // Status 1 means connected. Status 0 with exactly "Session is not available." means
        // expired, and the message check is case-sensitive.
        if (syncResponse != null && syncResponse.getStatus() == 1) {
            connected = true;
        } else if (syncResponse != null && syncResponse.getStatus() == 0 && syncResponse.getMsg().equals("Session is not available.")) {
            expired = true;
        }
        return null;
    }

    /**
     * Posts target=user and action=autoAuth through NetworkUtils.sendPost with 3-second connect
     * and socket timeouts. It returns the parsed response, or null when the reply is empty or any
     * exception occurs; the exception is logged and not rethrown.
     */
    public SyncResponse login() {

        SyncResponse syncResponse = null;
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("target", "user"));
        nameValuePairs.add(new BasicNameValuePair("action", "autoAuth"));

        // Custom request config
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(3 * 1000) // set socket timeout to 3 seconds
                .setConnectTimeout(3 * 1000) // set connection timeout to 3 seconds
                .build();

        try {
            String responseString = NetworkUtils.sendPost(nameValuePairs, requestConfig);
            // An empty reply skips parsing, so the method returns null.
            if (!responseString.isEmpty()) {
                Gson gson = new Gson();
                syncResponse = gson.fromJson(responseString, SyncResponse.class);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "failed to send out log in request ", ex);
        }
        return syncResponse;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isExpired() {
        return expired;
    }

    @Override
    protected void finished() {
        setMessage("Done");
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            LOGGER.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
        firePropertyChange("state", false, SwingWorker.StateValue.DONE);
    }

    /**
     * Unlike finished, this does not fire the "state" event.
     */
    @Override
    protected void failed(Throwable throwable) {
        setMessage("Done");
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            LOGGER.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }
}
