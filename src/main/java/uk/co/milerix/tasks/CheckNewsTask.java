/*
 * Fetches news items in the background by sending the request map as JSON to an address and
 * parsing the reply into a list of News. doInBackground stores the result in news and either sets
 * downloaded or stores a failure text. Callers read getNews, isDownloaded and getMessage once the
 * task ends. finished and failed both pause 300 ms and then fire a "done" property change, and
 * finished also fires a "state" change with DONE.
 */
package uk.co.milerix.tasks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;
import org.jdesktop.application.Task;
import org.jdesktop.swingworker.SwingWorker;

import uk.co.milerix.entities.News;
import uk.co.milerix.utils.NetworkUtils;

public class CheckNewsTask extends Task<Void, Void> {

    private static final Logger LOGGER = Logger.getLogger(CheckNewsTask.class.getName());
    /**
     * Becomes true only when downloadNews returns a non-null list, which includes an empty one;
     * clear does not reset it.
     */
    private boolean downloaded = false;
    private String message;
    private List<News> news;
    private String requestAddress = "http://news-service.example/api/news/";
    /**
     * Gson serialises this raw map as the request body, so its keys and values become the JSON
     * fields sent.
     */
    private Map requestJson = new HashMap();

    public CheckNewsTask(Application app, String requestAddress, Map requestJson) {
        super(app);
        setUserCanCancel(false);
        this.requestAddress = requestAddress;
        this.requestJson = requestJson;
    }

    @Override
    protected Void doInBackground() {
        // A null result covers both a failed request and an empty reply, so one generic failure
        // text is used for both.
        news = downloadNews(requestAddress, requestJson);
        if (news != null) {
            downloaded = true;
        } else {
            message = "Failed to get the latest TreeView news. Please try again later.";
        }
        return null;
    }

    /**
     * Returns null when sending throws, when the reply is empty, or when parsing fails; a reply of
     * "[]" gives an empty list instead.
     */
    public List<News> downloadNews(String requestAddress, Map requestJson) {
        List<News> newsList = null;
        String responseString;
        Gson gson = new Gson();
        try {
            responseString = NetworkUtils.sendJsonRequest(requestAddress, gson.toJson(requestJson), null, false);
            if (!responseString.isEmpty()) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // The Timestamp adapter handles Timestamp fields, while
                // setDateFormat("yyyy-MM-dd") applies only to java.util.Date fields.
                gsonBuilder.registerTypeAdapter(Timestamp.class, new TimestampDeserializer());
                Gson gsonReturn;
                gsonReturn = gsonBuilder.setDateFormat("yyyy-MM-dd").create();
                // An anonymous TypeToken subclass keeps the List<News> element type, which a plain
                // class literal would lose to erasure.
                Type listType = new TypeToken<List<News>>() {
                }.getType();
                newsList = gsonReturn.fromJson(responseString, listType);
            }
        } catch (Exception ex) {
            // Catching Exception also absorbs a null reply, which fails at isEmpty, and any Gson
            // parse error, so the caller only ever sees null.
            LOGGER.log(Level.SEVERE, "failed to send out get news list request ", ex);
        }

        return newsList;
    }

    public List<News> getNews() {
        return news;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    @Override
    public String getMessage() {
        // Returns this class's own field, not the Task message, so the "Done" text set in finished
        // is never returned here; it is null after a success.
        return message;
    }

    public void clear() {
        // Drops only the list; isDownloaded still reports the earlier outcome.
        news = null;
    }

    @Override
    protected void finished() {
        setMessage("Done");
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            LOGGER.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        // "done" goes from false to true for listeners, and finished additionally announces the
        // DONE state that failed does not.
        firePropertyChange("done", false, true);
        firePropertyChange("state", false, SwingWorker.StateValue.DONE);
    }

    @Override
    protected void failed(Throwable throwable) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ex) {
            LOGGER.log(Level.WARNING, "thread sleep interrupted", ex);
        }
        firePropertyChange("done", false, true);
    }

    private class TimestampDeserializer implements JsonDeserializer<Timestamp> {

        @Override
        public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            Date date = null;
            try {
                // A new SimpleDateFormat is made for each call because the class is not
                // thread-safe; a value holding only the day part fails this pattern, falls through
                // to the second one and becomes midnight local time.
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(json.getAsString());
            } catch (ParseException ex) {
                // fall back to a date without time
                try {
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(json.getAsString());
                } catch (ParseException ex2) {
                    LOGGER.log(Level.WARNING, "failed to parse timestamp in json file ", ex2);
                }
            }

            return new Timestamp(date.getTime());
        }
    }
}
