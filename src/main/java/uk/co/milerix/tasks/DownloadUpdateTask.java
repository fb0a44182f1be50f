/*
 * Downloads an installer for a requested version into an "updates" folder under the application
 * directory, as a background task that blocks input while it runs. doInBackground checks the
 * version, shows the blocking dialog, creates the folder and hands it to downloadUpdate.
 * downloadUpdate posts the version and platform details to the update server and streams a good
 * response to a file named by the server. The resulting path, or "" plus a reason in error, stays
 * in fields for the caller to read through getUpdateFilePath and getError. finished and failed
 * each hide the blocking dialog and fire a "done" property change.
 */
package uk.co.milerix.tasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.utils.NetworkUtils;

public class DownloadUpdateTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(DownloadUpdateTask.class.getName());
    /**
     * Version asked of the server; an empty string makes doInBackground return before any work is
     * done.
     */
    private String version;
    /**
     * Full path of the downloaded installer, or "" when nothing was downloaded; each run resets it
     * first.
     */
    private String updateFilePath = "";
    /**
     * Stays null until a step fails, then holds a user-facing reason; it is not reset between
     * runs.
     */
    private String error;

    public DownloadUpdateTask(Application app, String version) {
        super(app);
        setUserCanCancel(false);
        this.version = version;
    }

    @Override
    protected Void doInBackground() {

        // The reset keeps a failed rerun from reporting a file left over from an earlier run.
        updateFilePath = "";

        // An empty version returns before the blocking dialog is shown and sets no error, so the
        // caller sees path "" with error null.
        if (version.isEmpty()) {
            return null;
        }

        ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
        setMessage("Preparing ...");
        firePropertyChange("started", false, true);

        // An interrupted pause is only logged, and the download still goes ahead.
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }

        File directory = Config.getApplicationDirectory();
        // Without an application directory there is nowhere to save the file, so the run stops
        // with an error.
        if (directory == null) {
            error = "Failed to get cache folder.";
            return null;
        }

        // The trailing separator is required: downloadUpdate builds the file path by joining this
        // string and the file name directly.
        String updateFolderDirectory = directory.getAbsolutePath()
                        + File.separator + "updates" + File.separator;
        // forceMkdir also creates missing parent folders and does not fail when the folder already
        // exists.
        try {
            // create new version folder for download the installer
            FileUtils.forceMkdir(new File(updateFolderDirectory));
        } catch (IOException ex) {
            error = "Failed to create new version folder.";
            logger.log(Level.SEVERE, error, ex);
            return null;
        }

        // download the update from the server
        updateFilePath = downloadUpdate(version,
                                        updateFolderDirectory
        );

        // downloadUpdate returns "" for a non-200 status, a short body or any exception, so this
        // one check covers every download failure.
        if (updateFilePath.isEmpty()) {
            error = "Failed to download the update files.";
        }
        return null;
    }

    public String getUpdateFilePath() {
        return updateFilePath;
    }

    public String getError() {
        return error;
    }

    public void clear() {
    }

    /**
     * Returns the saved file's path, built as tempDir plus the server's file name, or "" on any
     * failure; tempDir must end with a separator.
     */
    public String downloadUpdate(String version, String tempDir) {

        // This stays "" unless a file name passes the folder check below.
        String tempFilePath = "";
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("action",
                        "downloadInstallerStream"));
        nameValuePairs.add(new BasicNameValuePair("versionNew",
                        version));
        // The current version is always sent as this fixed string, whatever version is running.
        nameValuePairs.add(new BasicNameValuePair("versionCurrent",
                        "1.3.12"));
        nameValuePairs.add(new BasicNameValuePair("os",
                        Config.os));
        nameValuePairs.add(new BasicNameValuePair("osVersion",
                        Config.osVersion));
        nameValuePairs.add(new BasicNameValuePair("osArch",
                        Config.osArch));

        try {
            // "started" is also fired in doInBackground, so listeners get it twice in one run.
            firePropertyChange("started", false, true);

            CloseableHttpResponse response = NetworkUtils.getPostResponse("https://updates.example/api/update/",
                            nameValuePairs,
                            null);

            // get response from server
            try {
                // "done" fires as soon as a response arrives, before its status is checked, so it
                // marks the end of the request phase and not success.
                firePropertyChange("done", false, true);
                // start download only if server response is good
                if (response.getStatusLine().getStatusCode() == 200) {

                    setProgress(0);
                    setMessage("Downloading files ...");
                    HttpEntity entity = response.getEntity();
                    InputStream remoteContentStream = entity.getContent();
                    // HttpEntity.getContentLength is negative when the length is unknown, so such
                    // a response also takes the short-body branch.
                    long fileSize = response.getEntity().getContentLength();

                    // A body under 100 bytes, e.g. Content-Length 42, is taken to be server error
                    // text: it is read out and tempFilePath stays "", so the method reports
                    // failure.
                    if (fileSize < 100) {
                        // handle error, if download is less than 100
                        StringBuffer result = new StringBuffer();
                        BufferedReader rd = new BufferedReader(
                                        new InputStreamReader(response.getEntity().getContent()));
                        String line = "";
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        setMessage("Downloading failed.");

                    } else {
                        // determine the file name and location
                        Header[] cd = response.getHeaders("Content-Disposition");
                        // The response must carry a Content-Disposition header with a filename
                        // parameter; without the header the array access throws, without the
                        // parameter getValue throws, and the catch below returns "".
                        HeaderElement[] cdElements = cd[0].getElements();
                        NameValuePair cdElementsNv = cdElements[0].getParameterByName("filename");
                        String fileName = cdElementsNv.getValue();
                        File file = new File(tempDir, fileName);
                        // Both paths are made canonical so that ".." and links are resolved: a
                        // name like "../x" resolves outside the updates folder and is rejected, as
                        // is a name that resolves to the folder itself.
                        File baseDir = new File(tempDir).getCanonicalFile();
                        File target = file.getCanonicalFile();
                        if (target.equals(baseDir) || !target.toPath().startsWith(baseDir.toPath())) {
                            throw new IOException("Invalid update file name: " + fileName);
                        }
                        // The path is set before writing, so a failure during the copy must reset
                        // it in the catch below.
                        tempFilePath = tempDir + fileName;

                        // all good here lets get the file
                        OutputStream output = new FileOutputStream(file);

                        byte[] buffer = new byte[1024];
                        int sizeOfChunk,
                            amountComplete = 0;

                        // Progress is the share of Content-Length received: with fileSize 2048000,
                        // after 1024000 bytes it is (1024000 / 2048000) * 100 = 50.
                        while ((sizeOfChunk = remoteContentStream.read(buffer)) != -1) {
                            output.write(buffer, 0, sizeOfChunk);
                            amountComplete += sizeOfChunk;
                            // update progress bar
                            setProgress((int) (((double) amountComplete / (double) fileSize) * 100.0));
                        }

                        output.flush();
                        output.close();
                        remoteContentStream.close();
                        setMessage("Downloading success");
                    }
                }
            } catch (Exception ex) {
                // Any failure after the request, including the folder check, resets the path so
                // that a partial file is not reported as the download.
                tempFilePath = "";
                logger.log(Level.SEVERE, "failed to send out download update request ", ex);
            } finally {
                // The response is closed on every path once it has been obtained.
                response.close();
            }
        } catch (Exception ex) {
            // Reached when the request itself fails; tempFilePath is still "" here.
            logger.log(Level.SEVERE, "failed to send out download update request ", ex);
        }
        return tempFilePath;
    }

    @Override
    protected void finished() {
        // Pauses 300 ms, then fires "done", hides the blocking dialog and fires "state" with DONE,
        // in that order.
        setMessage("Done");
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
        firePropertyChange("state", false, SwingWorker.StateValue.DONE);
    }

    @Override
    protected void failed(Throwable throwable) {
        // Same pause and "done" event as finished, and also hides the blocking dialog.
        try {
            Thread.sleep(300L);
        } catch (InterruptedException ex) {
            logger.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
        ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
    }
}
