/*
 * Asks a fixed update endpoint for the latest version in the background and keeps the answer for
 * getVersion. doInBackground optionally shows the blocking dialog and then calls checkForUpdate.
 * That method posts the action, the client version and OS details, parses the reply as a flat JSON
 * object of strings and takes its "version" entry. finished hides the dialog only if it was shown,
 * but always fires the "done" and "state" events.
 */
package uk.co.milerix.tasks;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.NetworkUtils;

public class CheckForUpdateTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(CheckForUpdateTask.class.getName());
    /**
     * Starts as "" and stays "" when the reply is empty or any error occurs. It is null when the
     * reply has no "version" key.
     */
    private String version;
    private boolean showBlocker;

    public CheckForUpdateTask(Application app, boolean showBlocker) {
        super(app);
        this.version = "";
        this.showBlocker = false;
        this.showBlocker = showBlocker;
        setUserCanCancel(false);
    }

    @Override
    protected Void doInBackground() {

        if (showBlocker) {
            ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
            // status update
            setMessage("Checking for updates...");
            firePropertyChange("started", false, true);
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                logger.log(Level.WARNING, "thread sleep interrupted", ex);
            }
        }
        version = checkForUpdate();
        return null;
    }

    public String checkForUpdate() {

        String version = "";
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            //send data
            nameValuePairs.add(new BasicNameValuePair("action", "readLatestUpdate"));
            // The server receives the client's own version string along with the OS name, OS
            // version and architecture from Config.
            nameValuePairs.add(new BasicNameValuePair("version", "1.3.12"));
            nameValuePairs.add(new BasicNameValuePair("os", Config.os));
            nameValuePairs.add(new BasicNameValuePair("osVersion", Config.osVersion));
            nameValuePairs.add(new BasicNameValuePair("osArch", Config.osArch));
            // Posts to the endpoint given here and passes no request config.
            String responseString = NetworkUtils.sendPost("https://updates.example/api/update/", nameValuePairs, null);
            if (!responseString.isEmpty()) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the Map<String, String> generic type for
                // Gson; for example {"version":"2.0.1"} yields "2.0.1".
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                Map<String, String> map = gson.fromJson(responseString, type);
                version = map.get("version");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "failed to send out check for update request ", ex);
        }
        return version;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The "done" and "state" events fire whether or not the blocker was shown.
     */
    @Override
    protected void finished() {

        if (showBlocker) {
            setMessage("Done");
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                logger.log(Level.WARNING, "thread sleep interrupted", ex);
            }
            ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
        }
        firePropertyChange("done", false, true);
        firePropertyChange("state", false, SwingWorker.StateValue.DONE);
    }

    /**
     * Runs only for exceptions escaping doInBackground; it hides the blocker only if it was shown
     * and fires no "state" event.
     */
    @Override
    protected void failed(Throwable throwable) {

        if (showBlocker) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                logger.log(Level.WARNING, "thread sleep interrupted", ex);
            }
            ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
        }
        firePropertyChange("done", false, true);
    }
}
