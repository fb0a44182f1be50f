/*
 * Authenticates a user against the server on a background task and keeps the access token for the
 * caller. doInBackground shows the blocking dialog and posts the email and password through login.
 * It counts the reply as success only when the status is 1 and a non-empty token is present;
 * otherwise it records a failure text that getMessage returns. finished and failed each pause
 * briefly, fire "done" and hide the dialog, and only finished also fires a DONE state change.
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

public class LoginTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(LoginTask.class.getName());

    private boolean loggedin = false;

    private String email;

    private String password;

    private String accessToken;

    /**
     * Failure text for the caller, empty on success; the progress strings given to setMessage do
     * not change it because getMessage is overridden.
     */
    protected String message = "";

    public LoginTask(Application app, String email, String password) {
        super(app);
        setUserCanCancel(false);

        this.email = email;
        this.password = password;

        // Empty until a successful login, and null after destroy.
        this.accessToken = "";
    }

    @Override
    protected Void doInBackground() {
        ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(true);
        setMessage("Logging in...");
        firePropertyChange("started", false, true);
        try{
            Thread.sleep(300);
        } catch (InterruptedException ex){
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        SyncResponse syncResponse = login(email, password);
        // Example: status 1 with an empty token is a failure and, since the status is not above 1,
        // gets the generic credentials text. Status 3 takes the server's getMsg instead.
        if (syncResponse != null && syncResponse.getStatus() == 1 && !syncResponse.getAccessToken().isEmpty()) {
            accessToken = syncResponse.getAccessToken();
            loggedin = true;
        } else if (syncResponse != null && syncResponse.getStatus() > 1){
            message = syncResponse.getMsg();
        } else {
            message = "Please make sure you have entered the correct email or password.";
        }
        return null;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Drops the credential and token references; getAccessToken returns null afterwards, so read
     * the token before calling this.
     */
    public void destroy() {
        email = null;
        password = null;
        accessToken = null;
    }

    public boolean isLoggedin() {
        return loggedin;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Posts target=user and action=auth with the given credentials. Returns null when the reply is
     * empty or when the post or parse throws, after logging the exception.
     */
    public SyncResponse login(String email, String password) {
        SyncResponse syncResponse = null;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("target", "user"));
        nameValuePairs.add(new BasicNameValuePair("action", "auth"));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        try {
            String response = NetworkUtils.sendPost(nameValuePairs, null);
            if (!response.isEmpty()) {
                Gson gson = new Gson();
                syncResponse = gson.fromJson(response, SyncResponse.class);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE,
                    "failed to send out log in request ", ex);
        }
        return syncResponse;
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
        setMessage("Done");
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) this.getInputBlocker()).showBlockingDialog(false);
    }
    
}
