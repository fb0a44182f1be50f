package uk.co.milerix.tasks;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.message.BasicNameValuePair;
import org.jdesktop.application.Application;
import org.jdesktop.application.Task;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.utils.NetworkUtils;

/**
 * Background record match for one person of the diagram: asks the TreeView
 * service how many online records match the person's name and birth/death years,
 * stores the two counts on the individual and lets the tree view show the hint.
 */
public class SearchTask extends Task<Void, Void> {

    private static final Logger logger = Logger.getLogger(SearchTask.class.getName());

    private Individual individual;

    public SearchTask(Application application, Individual individual) {
        super(application);
        setUserCanCancel(true);
        this.individual = individual;
    }

    @Override
    protected Void doInBackground() {
        int[] results = new int[] {0, 0};

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("target", "search"));
        nameValuePairs.add(new BasicNameValuePair("action", "match"));
        nameValuePairs.add(new BasicNameValuePair("fn", individual.getGivenName() == null ? "" : individual.getGivenName()));
        nameValuePairs.add(new BasicNameValuePair("sn", individual.getSurname() == null ? "" : individual.getSurname()));
        nameValuePairs.add(new BasicNameValuePair("birth", getYear(individual.getBirth())));
        nameValuePairs.add(new BasicNameValuePair("death", getYear(individual.getDeath())));
        nameValuePairs.add(new BasicNameValuePair("gap", "5"));
        nameValuePairs.add(new BasicNameValuePair("version", "1.3.12"));

        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(5 * 1000)
                .setConnectTimeout(3 * 1000)
                .build();

        try {
            String responseString = NetworkUtils.sendPost(nameValuePairs, requestConfig);
            if (!isCancelled() && !responseString.isEmpty()) {
                JsonObject response = JsonParser.parseString(responseString).getAsJsonObject();
                if (response.has("status") && response.get("status").getAsInt() == 1 && response.has("results")) {
                    JsonArray counts = response.getAsJsonArray("results");
                    for (int i = 0; i < results.length && i < counts.size(); i++) {
                        results[i] = counts.get(i).getAsInt();
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "record match request failed", ex);
        }

        individual.setSearchResults(results);
        return null;
    }

    /**
     * The year of a recognised date, otherwise empty
     */
    private String getYear(Fact fact) {
        if (fact != null && fact.getRecognisedDate() != null && fact.getRecognisedDate().shortValue() == 1) {
            return fact.getYear();
        }
        return "";
    }

    /**
     * Executed in the EDT: hand the result to the tree view, which starts the next search.
     * A cancelled search belongs to a diagram that is gone, so nothing is shown.
     */
    @Override
    protected void finished() {
        if (isCancelled()) {
            return;
        }
        TreeViewTabController controller = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
        controller.displaySearchResult();
    }
}
