/*
 * Embeds a JavaFX browser in a Swing panel and loads searches on genealogy and web-search sites,
 * built from one individual's name, birth and death years and birthplace. index() clears the view,
 * creates the browser once, fills the people table and then calls setResearchData, which passes
 * the search fields to setSearchAddress, which hands the finished address to loadURL. createScene
 * also installs a process-wide http stream handler, so page connections become
 * MyHTTPURLConnection, whose header check finds downloadable attachments and passes them to
 * downloadFile. Work moves between the Swing event thread (invokeLater) and the JavaFX application
 * thread (runLater), while the engine, selected site index and researched individual are kept in
 * fields shared by these calls.
 */
package uk.co.milerix.controllers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;

import sun.net.www.protocol.http.HttpURLConnection;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.ResearchPanel;
import uk.co.milerix.views.dialogs.PrintPreviewDialog;

public class ResearchController{
    private static final Logger logger = Logger.getLogger(ResearchController.class.getName());
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static ResearchController instance = null;
    private final ResearchPanel view;
    private JFXPanel jfxPanel;
    private WebEngine engine;
    private Scene browserScene;
    /**
     * The order of these names sets the site indexes that setSearchAddress branches on: 0 is Bing,
     * 4 Google, 5 Roots UK, 6 TheGenealogist.co.uk, 7 TreeView and 8 Yahoo.
     */
    private String[] researchList = {"Bing", "FamilySearch", "Find A Grave", "Genealogy Bank", "Google", "Roots UK",
        "TheGenealogist.co.uk", "TreeView", "Yahoo"};
    /**
     * Last site index passed to setSearchAddress; loadURL reads it on the JavaFX thread to decide
     * whether to seed cookies before loading.
     */
    private int selectedSiteIndex = 6;
    private static final int DEFAULT_RESEARCH_INDEX = 6;
    private static final int DEFAULT_TV_SEARCH_INDEX = 6;
    /**
     * Individual whose details fill the search boxes; setPeopleList checks it against the database
     * and beforeViewChanges clears it.
     */
    private Individual searchedIndividual = null;
    /*
     * Base this class on Singleton pattern to only have one instance of this class
     */
    public static ResearchController getInstance() {
        // The null check and the construction share one class lock, so two threads arriving
        // together cannot each build a controller.
        synchronized(ResearchController.class) {
            if (instance == null) {
                instance = new ResearchController();
            }
        }
        return instance;
    }

    public ResearchController() {
        view = new ResearchPanel(this);
        // Fills the site list from researchList with index 6 preselected, the same index
        // selectedSiteIndex starts at.
        view.setSitList(researchList, DEFAULT_RESEARCH_INDEX);
    }

    /**
     * Get the view from this controller to be displayed.
     * @return ResearchPanel.
     */
    public JPanel getView() {
        return view;
    }

    /**
     * Any running page load is cancelled before the browser is created and before the people list
     * refills, because setPeopleList ends by loading a fresh search.
     */
    public void index() {
        view.clearFilter();
        cancelLoadURL();
        initResearchPanel();
        setPeopleList();
    }

    /**
     * Set the people list in view
     */
    private void setPeopleList() {
        // The application controller is looked up by name in the shared controller registry; an
        // empty list shows a message and returns before the table is filled, so no search is
        // loaded.
        List<Individual> list = ((AppController) Config.controllers.get("AppController"))
                .getIndividuals();

        if (list.size() < 1) {
            JOptionPane.showMessageDialog(null, "Sorry, there is no individual in this tree.",
                    "Try again", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        view.fillTable(list);
        // A remembered individual is reloaded by id; if the record no longer exists or the query
        // throws, individual stays null and the tree view's current individual is used instead.
        if (searchedIndividual != null) {
            int individualId = searchedIndividual.getId();
            Individual individual = null;
            try {
                individual = IndividualDao
                        .getInstance().getRecordById(individualId);
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            }
            if (individual == null) {
                searchedIndividual = null;
            }
        }
        if (searchedIndividual == null) {
            // setResearchData calls methods on its argument, so this fallback must yield an
            // individual for the search below to run.
            searchedIndividual = ((TreeViewTabController) Config.controllers.get("TreeViewTabController")).getCurrentId();
        }
        // Trigger to update UI
        view.goToIndividual(searchedIndividual);
        setResearchData(searchedIndividual);
    }

    /**
     * Lets another controller choose who is researched on the next index() call; setPeopleList
     * still checks the choice against the database.
     */
    public void setSearchIndividual(Individual individual) {
        searchedIndividual = individual;
    }

    public void setDefaultSite() {
        view.setSelectedSite(DEFAULT_RESEARCH_INDEX);
    }

    private void initResearchPanel() {
        // The JFXPanel is built only on the first call, and building it starts the JavaFX runtime
        // that the runLater in createScene needs; later calls reuse the panel, the scene and the
        // engine.
        if (jfxPanel == null) {
            jfxPanel = new JFXPanel();
            createScene();
            view.getBrowserPanel().add(jfxPanel, BorderLayout.CENTER);
        }
    }

    /**
     * Returned for the http protocol by the factory that createScene installs, so every http URL
     * opened through java.net.URL in this process gets a MyHTTPURLConnection.
     */
    public class HttpHandler extends URLStreamHandler {

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return new MyHTTPURLConnection(url);
        }

    }

    public class MyHTTPURLConnection extends HttpURLConnection {
        private static final String userAgent = "Client/1.3.12 (client.example)";
        private String url;

        public MyHTTPURLConnection(URL u) throws IOException {
            // The URL is kept as a string so the download runnable can fetch the same address
            // again later.
            super(u, (Proxy) null);
            url = u.toString();
            // The User-Agent header is added only when the URL text contains this host; a plain
            // substring test, so the host anywhere in the URL matches.
            if (url.contains("www.thegenealogist.co.uk")) {
                addRequestProperty("User-Agent", userAgent);
            }
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            // The header map is returned unchanged; the only added effect is scheduling a save
            // dialog when the response looks like a downloadable file.
            Map<String, List<String>> map = super.getHeaderFields();
            String fileName = "";
            // Keys are matched in this exact case, and Content-Type is consulted only when no
            // Content-Disposition header is present.
            if (map.containsKey("Content-Disposition")) {
                List<String> dispositions = map.get("Content-Disposition");
                for (String disposition : dispositions) {
                    int index = disposition.indexOf("filename=");
                    // For attachment; filename="scan.pdf" the key starts at 12, so the substring
                    // runs from 22 (skipping the key and opening quote) to length-1 (dropping the
                    // closing quote), giving scan.pdf; the offsets expect a quoted name.
                    if (disposition.toLowerCase().startsWith("attachment") && index > 0) {
                        fileName = disposition.substring(index + 10, disposition.length() - 1);
                        // Only these image and PDF extensions, compared case-insensitively, are
                        // offered for download; any other name is blanked, and with several
                        // headers the last one processed decides.
                        String[] downloadableExtensions = {".jpg", ".pdf", ".png", ".gif", ".bmp", ".jpeg"};
                        boolean accepted = false;
                        for (String ext : downloadableExtensions) {
                            if (fileName.toLowerCase().endsWith(ext)) {
                                accepted = true;
                                break;
                            }
                        }
                        if (!accepted) {
                            fileName = "";
                        }
                    }
                }
            } else if (map.containsKey("Content-Type")) {
                List<String> contents = map.get("Content-Type");
                for (String content : contents) {
                    if (content.equalsIgnoreCase("application/pdf")) {
                        String fileURL = getURL().toString();
                        fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());
                        if (!fileName.toLowerCase().endsWith(".pdf")) {
                            fileName = "__.pdf";
                        }
                    }
                }
            }
            // A non-empty name means a download was detected; the dialog and transfer are queued
            // on the Swing event thread, and downloadFile fetches the URL itself rather than
            // reading this connection's stream.
            if (!fileName.isEmpty()) {
                final String requestFileName = fileName;
                SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // Success is reported only when the file was written; a cancelled
                            // dialog or a failed transfer shows nothing.
                            boolean downloaded = downloadFile(requestFileName, url);
                            if (downloaded) {
                                JOptionPane.showMessageDialog(null, "Downloaded successfully.",
                                    "Success", JOptionPane.INFORMATION_MESSAGE);
                            }
                        }
                    });
            }
            return map;
        }
    }

    /**
     * Download a file.
     * @param fileName
     * @param url
     */
    public boolean downloadFile(String fileName, String url) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Export As ...");
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The filter accepts only directories, so the chooser lists folders and the file name
        // comes from the preset or from what the user types.
        chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {

            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public String getDescription() {
                return "Downloadable File";
            }
        });
        // Preselects the suggested name in the chooser's starting directory.
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileName));

        // Any choice other than approve, such as cancel or closing the dialog, returns false
        // before any network request is made.
        if (chooser.showDialog(
                Config.app.getMainFrame(), "Save") != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        File file = chooser.getSelectedFile();
        boolean isDownloaded = false;
        InputStream remoteContentStream = null;
        OutputStream output = null;

        try {
            CloseableHttpResponse response = NetworkUtils.getResponse(url, null);
            try {
                // HTTP_OK is 200; for any other status the target file is not opened, so nothing
                // is created on disk and false is returned.
                if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    HttpEntity entity = response.getEntity();
                    remoteContentStream = entity.getContent();
                    long downloadableSize = response.getEntity().getContentLength();
                    // Opening the stream creates or truncates the chosen file only once a 200
                    // response has arrived.
                    output = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int sizeOfChunk;
                    int amountComplete = 0;
                    while ((sizeOfChunk = remoteContentStream.read(buffer)) != -1) {
                        output.write(buffer, 0, sizeOfChunk);
                        amountComplete += sizeOfChunk;
                    }
                    isDownloaded = true;
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "failed to send out download file request ", ex);
            } finally {
                // The inner finally closes the response whether or not the copy succeeded; the
                // outer catch covers getResponse itself throwing.
                response.close();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "failed to send out download file request ", ex);
        } finally {
            // closeQuietly skips nulls and ignores close errors, which covers paths where either
            // stream was never opened.
            IOUtils.closeQuietly(output);
            IOUtils.closeQuietly(remoteContentStream);
        }
        return isDownloaded;
    }

    /**
     * Create a web browser scene
     */
    private void createScene() {
        // WebView and WebEngine must be created on the JavaFX application thread, so the whole
        // scene is built inside runLater.
        Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // A JVM accepts only one URL stream handler factory and throws an Error on a
                    // second call; this runs only when initResearchPanel finds no panel yet, so
                    // once per controller.
                    URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                            private URLStreamHandler handler;

                            @Override
                            public URLStreamHandler createURLStreamHandler(String protocol) {
                                // Only http gets the custom handler, built lazily once and then
                                // reused; returning null for other protocols such as https leaves
                                // them to the JDK's default handlers.
                                if (protocol.equals("http")) {
                                    URLStreamHandler current;
                                    if (handler == null) {
                                        handler = current = new HttpHandler();
                                    } else {
                                        current = handler;
                                    }
                                    return current;
                                }
                                return null;
                            }
                    });
                    WebView webview = new WebView();
                    webview.setContextMenuEnabled(false);
                    // Saved cookie strings are stored for the thegenealogist.co.uk URI as
                    // Set-Cookie headers before any page loads, so the first request there already
                    // carries them.
                    List<String> list = NetworkUtils.getCookiePreference();
                    if (!list.isEmpty()){
                        try {
                            LinkedHashMap<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
                            headers.put("Set-Cookie", list);
                            CookieHandler.getDefault().put(new URI("http://www.thegenealogist.co.uk/"), headers);
                        } catch(IOException | URISyntaxException ex) {
                            logger.log(Level.WARNING, "failed to set cookies", ex);
                        }
                    }
                    // Kept in a field so loadURL, cancelLoadURL, goBack and goForward can reach
                    // the same engine later.
                    engine = webview.getEngine();
                    engine.titleProperty().addListener(new ChangeListener<String>() {
                        @Override
                        public void changed(final ObservableValue<? extends String> observable, final String oldValue, final String newValue) {
                           SwingUtilities.invokeLater(new Runnable() {
                                   public void run() {
                                   }
                               });
                        }
                    });
                    engine.setOnStatusChanged(new EventHandler<WebEvent<String>>() {
                            public void handle(final WebEvent<String> event) {
                                SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                        }
                                    });
                            }
                    });
                    // Each new page location is copied to the view's address field on the Swing
                    // thread.
                    engine.locationProperty().addListener(new ChangeListener<String>() {
                            @Override
                            public void changed(ObservableValue<? extends String> ov, String oldValue, final String newValue) {
                                SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setBrowserLocation(newValue);
                                        }
                                 });
                            }
                    });
                    // Back is enabled past the first entry and forward before the last: with 3
                    // entries at index 2, back is on and forward is off because 2 < 2 fails.
                    engine.getHistory().getEntries().addListener(new ListChangeListener<WebHistory.Entry>() {
                        @Override
                        public void onChanged(ListChangeListener.Change<? extends WebHistory.Entry> c) {
                            // Keep the back/forward buttons in step with the current history state.
                            engine.getHistory().getEntries();
                            WebHistory history = engine.getHistory();
                            view.setBackButtonEnabled(history.getCurrentIndex() > 0);
                            view.setForwardButtonEnabled(
                                    history.getCurrentIndex() < history.getEntries().size() - 1);
                        }
                    });
                    // The same check runs on index changes, because moving back or forward changes
                    // the current index without changing the entry list.
                    engine.getHistory().currentIndexProperty().addListener(new ChangeListener() {
                        @Override
                        public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                            WebHistory history = engine.getHistory();
                            view.setBackButtonEnabled(history.getCurrentIndex() > 0);
                            view.setForwardButtonEnabled(
                                    history.getCurrentIndex() < history.getEntries().size() - 1);
                        }
                    });
                    // workDone reaches 100 when a load completes, which ends the loading
                    // indicator; any other value, including -1 while progress is unknown, starts
                    // it.
                    engine.getLoadWorker().workDoneProperty().addListener(
                        new ChangeListener<Number>() {
                            @Override
                            public void changed(ObservableValue<? extends Number> observableValue, Number oldValue, final Number newValue) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppController controller = (AppController) Config.controllers
                                            .get("AppController");
                                        if (newValue.intValue() == 100) {
                                            controller.stopLoading();
                                        } else {
                                            controller.startLoading();
                                        }
                                    }
                                 });
                            }
                        });
                    engine.getLoadWorker().exceptionProperty().addListener(new ChangeListener<Throwable>() {
                        @Override
                        public void changed(ObservableValue<? extends Throwable> o, Throwable old, final Throwable value) {
                            // The error is logged only when the worker has actually reached the
                            // FAILED state.
                            if (engine.getLoadWorker().getState() == Worker.State.FAILED) {
                                logger.log(Level.SEVERE, "webview loading error", value);
                            }
                        }
                    });
                    engine.getLoadWorker().stateProperty().addListener(new ChangeListener<Worker.State>() {
                            @Override
                            public void changed(ObservableValue<? extends Worker.State> ov, Worker.State t, Worker.State t1) {
                                if (t1 == Worker.State.SUCCEEDED) {
                                   // nothing has to be done here
                                }
                            }
                    });
                    engine.getLoadWorker().runningProperty().addListener(new ChangeListener() {
                            @Override
                            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                                boolean loading = engine.getLoadWorker().isRunning();
                                SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                });
                            }
                    });

                    // Until this runs, the panel shows no scene and engine stays null, which
                    // cancelLoadURL checks for.
                    browserScene = new Scene(webview);
                    jfxPanel.setScene(browserScene);
                }
            });
    }

    /**
     * Loads a URL in the web view a thread.
     * @param url
     */
    public void loadURL(final String url) {
        // Runs on the JavaFX thread, where runLater keeps submission order, so a load queued after
        // createScene finds the engine already built.
        Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Site indexes 6 and 7 both search the thegenealogist.co.uk host, so the saved
                    // cookies are stored again before each such load.
                    if (selectedSiteIndex == 6 || selectedSiteIndex == 7) {
                        List<String> list = NetworkUtils.getCookiePreference();
                        try {
                            LinkedHashMap<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
                            headers.put("Set-Cookie", list);
                            CookieHandler.getDefault().put(new URI("http://www.thegenealogist.co.uk/"), headers);
                        } catch(IOException | URISyntaxException ex) {
                            logger.log(Level.WARNING, "failed to set cookies", ex);
                        }
                    }
                    String tmp = toURL(url);
                    if (tmp == null) {
                        tmp = toURL("http://" + url);
                    }
                    engine.load(tmp);
                }
        });
    }

    /**
     * Cancel webpage loading event.
     */
    public void cancelLoadURL() {
        // Nothing is queued before the browser exists; engine is still checked on the JavaFX
        // thread because the scene may not be built yet.
        if (jfxPanel != null) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (engine != null && engine.getLoadWorker().isRunning()) {
                        engine.getLoadWorker().cancel();
                        AppController controller = (AppController) Config.controllers
                            .get("AppController");
                        // A cancelled load may stop before workDone reaches 100, so the loading
                        // indicator is stopped here.
                        controller.stopLoading();
                    }
                }
            });
        }
    }

    /**
     * Go back in the current browser's history.
     */
    public void goBack() {
        // The history is read on the calling thread, but moving through it happens on the JavaFX
        // thread; WebHistory.go throws if the offset leaves the entry range, which the button
        // state from createScene guards against.
        final WebHistory history = engine.getHistory();
        ObservableList<WebHistory.Entry> entryList = history.getEntries();
        Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    history.go(-1);
                }
        });
    }

    public void goForward() {
        // Mirror of goBack, moving one entry forward on the JavaFX thread.
        final WebHistory history = engine.getHistory();
        ObservableList<WebHistory.Entry> entryList = history.getEntries();
        Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    history.go(1);
                }
        });
    }

    /**
     * Set data to the search boxes in view.
     * @param root Individual whose details are used in search.
     */
    public void setResearchData(Individual root) {
        // Empty strings stand for unknown values so every branch of setSearchAddress can
        // concatenate them directly.
        String birth = "";
        String death = "";
        String keyword = "";

        // A year is used only when the event's recognised-date flag is 1; any other value leaves
        // the year empty.
        if (root.getBirth() != null && root.getBirth().getRecognisedDate().shortValue() == 1) {
            // If birth date is recognised
            birth = root.getBirth().getYear();
        }

        // The birthplace becomes the keyword: St. Ives, Cornwall is trimmed and formatted to
        // St|Ives|Cornwall.
        if (root.getBirth() != null) {
            keyword = (root.getBirth().getPlace() != null
                    && !root.getBirth().getPlace().isEmpty())
                    ? formatKeyword(root.getBirth().getPlace().trim()) : "";
        }
        if (root.getDeath() != null && root.getDeath().getRecognisedDate().shortValue() == 1) {
            // if death date is recognised
            death = root.getDeath().getYear();
        }

        view.setSearchData(root.getGivenName(), root.getSurname(), birth, death, keyword);
        // The site comes from the view's current selection, so the search runs on whichever site
        // the user last picked.
        setSearchAddress(root.getGivenName(), root.getSurname(), birth, death, keyword, view.getSelectedSiteIndex());
    }

    /**
     * Compute an URL using forename, surname, birthDate, deathDate and keyword. Call loadURL() function to trigger the searching.
     * @param forename Individual defined forename.
     * @param surname Individual defined surname.
     * @param birth Individual defined birth date.
     * @param death Individual defined death date.
     * @param keyword Individual place of origin.
     * @param siteIndex Index of selected item in research sites list.
     */
    public void setSearchAddress(String forename, String surname, String birth, String death, String keyword, int siteIndex) {

        // Every branch appends to this http prefix except the FamilySearch one, which replaces it
        // with its own https address; an index with no branch loads the bare prefix.
        String address = "http://";
        // Stored before loadURL is queued so its cookie step sees the site this search targets.
        selectedSiteIndex = siteIndex;
        if (siteIndex == 100) {
            // Ancestory
            address += "search.ancestry.com/cgi-bin/sse.dll?gsfn=" + forename + "&gsln=" + surname + "&msbdy=" + birth
                    + "&msddy=" + death + "&gl=ROOT_CATEGORY&rank=1&new=1&so=3&MSAV=1&msT=1&gss=ms_f-2_s&MSLEC=1&MSFMC=1&cpxt=0&catBucket=rstp&uidh=000&cp=0";
        } else if (siteIndex == 0) {
            //Bing
            String query1 = "\"" + (forename  + " " + surname).trim() + "\"";
            // For John Smith born 1850 with no death year, this gives "John Smith" OR "Smith,
            // John" OR "John * Smith" 1850; the outer trim drops the trailing space left by the
            // empty death year.
            String query2 = "\"" + (surname + ", " + forename).trim() + "\"";
            String query3 = "\"" + (forename  + " * " + surname).trim() + "\"";
            String query4 =  birth;
            String query5 = death;
            String queryStr = (query1 + " OR " + query2 + " OR " + query3 + " " + query4 + " " + query5).trim();
            try {
                // URLEncoder turns spaces into + and quotes into %22 so the whole query fits in
                // one parameter.
                address = address + "www.bing.com/search?searchonly=true&q=" + URLEncoder.encode(queryStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.log(Level.SEVERE, "unsupported encoding exception", e);
            }
        } else if (siteIndex == 1) {
            //FamilySearch
            address = "https://familysearch.org/search/records/index#count=20&query=";
            // Multi-word names are wrapped in quotes, and each term is added as +field:value with
            // a trailing ~, written with percent-escaped + and : and not run through URLEncoder.
            if (!forename.isEmpty()) {
                if (forename.split(" ").length > 1) {
                    forename = "\"" + forename + "\"";
                }
                address += "%2Bgivenname%3A" + forename + "~";
            }
            if (!surname.isEmpty()) {
                if (surname.split(" ").length > 1) {
                    surname = "\"" + surname + "\"";
                }
                address += " %2Bsurname%3A" + surname + "~";
            }
            if (!birth.isEmpty()) {
                // A single year is sent as a one-year range, so 1850 becomes 1850-1850.
                address += " %2Bbirth_year%3A" + birth + "-" + birth;
            }
            if (!death.isEmpty()) {
                address += " %2Bdeath_year%3A" + death + "-" + death;
            }
        } else if (siteIndex == 2) {
            //FindAGrave
            address += "www.findagrave.com/cgi-bin/fg.cgi?page=gsr&GSfn=" + forename + "&GSln=" + surname
                    + "&GSbyrel=in&GSby=" + birth + "&GSdyrel=in&GSdy=" + death + "&GScntry=0&GSst=0&GSgrid=&df=all&GSob=n";
        } else if (siteIndex == 400) {
            //FindMyPast UK
            address += "www.findmypast.co.uk/search/all-records/results?forename=" + forename
                + "&_includeForenameVariants=on&surname=" + surname
                + "&&_includeSurnameVariants=on&fromYear=" + birth
                + "&toYear=" + death;
        } else if (siteIndex == 3) {
            //GenealogyBank
            address += "www.genealogybank.com/gbnk/?sort=_rank_%3AD&lname=" + surname + "&fname=" + forename + "&formDate=" + birth + "-" + death;
        } else if (siteIndex == 4) {
            //Google
            String query1 = "\"" + (forename  + " " + surname).trim() + "\"";
            String query2 = "\"" + (surname + ", " + forename).trim() + "\"";
            String query3 = "\"" + (forename  + " * " + surname).trim() + "\"";
            String query4 =  birth;
            String query5 = death;
            String queryStr = (query1 + " OR " + query2 + " OR " + query3 + " " + query4 + " " + query5).trim();
            try {
                address = address + "www.google.co.uk/search?q=" + URLEncoder.encode(queryStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.log(Level.SEVERE, "unsupported encoding exception", e);
            }
        } else if (siteIndex == 700) {
            //MyHeritage
            if (!forename.isEmpty() && forename.split(" ").length > 1) {
                // Multi-word names have their spaces replaced with the fixed token shown, the only
                // separator this branch uses.
                forename = forename.replace(" ", "%2F3");
            }
            if (!surname.isEmpty() && surname.split(" ").length > 1) {
                surname = surname.replace(" ", "%2F3");
            }
            address += "www.myheritage.com/research?formId=master&formMode=1&action=query&catId=1&qname=Name+fn." + forename
                + "+ln." + surname + "+lnmsrs.false&qevents-event1=Event+et.birth+ey." + birth
                + "&qevents-any%2F1event_1=Event+et.death+ey." + death + "&qevents=List";
        } else if (siteIndex == 5) {
            //RootsUK
            try {
                // Only names are sent here, each run through URLEncoder.
                address += "www.rootsuk.com/?fn=" + URLEncoder.encode(forename, "UTF-8") + "&sn="
                    + URLEncoder.encode(surname, "UTF-8") + "&fnv=1&search=1";
            } catch (UnsupportedEncodingException e) {
                logger.log(Level.SEVERE, "unsupported encoding exception", e);
            }
        } else if (siteIndex == 900) {
            //Rootsweb
            try {
                address += "resources.rootsweb.ancestry.com/cgi-bin/metasearch?given=" + URLEncoder.encode(forename, "UTF-8")
                    + "&surname=" + URLEncoder.encode(surname, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.log(Level.SEVERE, "unsupported encoding exception", e);
            }
        } else if (siteIndex == 6) {
            //TheGenealogist
            try {
                // The keyword is encoded, so St|Ives reaches the site as St%7CIves, while the
                // years go in unencoded.
                address += "www.thegenealogist.co.uk/search/master/?type=person&source=software&search_type=person&master_event=&person_event=&phonetic_mode_fn=1&phonetic_mode_fn=1&nickname_mode=1&phonetic_mode_sn=1&phonetic_mode_sn=1&range=5&search=Search&fn=" + URLEncoder.encode(forename, "UTF-8")
                        + "&sn=" + URLEncoder.encode(surname, "UTF-8") + "&yr=" + birth + "&enddate=" + death + "&kw=" + URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.log(Level.SEVERE, "unsupported encoding exception", e);
            }
        } else if (siteIndex == 7) {
            //TreeViewAll
            try {
                // Only the birth year is sent, with a gap of 5 years.
                address += "www.thegenealogist.co.uk/treeview/search.php?fn=" + URLEncoder.encode(forename, "UTF-8")
                    + "&sn=" + URLEncoder.encode(surname, "UTF-8") + "&year=" + birth + "&gap=5&variant=on";
            } catch (UnsupportedEncodingException e) {
                logger.log(Level.SEVERE, "unsupported encoding exception", e);
            }
        } else if (siteIndex == 1200) {
            //WorldVitalRecord
            try {
                // Only the birth year is sent; the death year is not part of this address.
                address += "www.worldvitalrecords.com/GlobalSearch.aspx?qt=g&zfn=" + URLEncoder.encode(forename, "UTF-8")
                    + "&zln=" + URLEncoder.encode(surname, "UTF-8")
                    + "&zdate=" + birth + "&zdater=0";
            } catch (UnsupportedEncodingException e) {
                logger.log(Level.SEVERE, "unsupported encoding exception", e);
            }
        } else if (siteIndex == 8) {
            //Yahoo
            String query1 = "\"" + (forename  + " " + surname).trim() + "\"";
            String query2 = "\"" + (surname + ", " + forename).trim() + "\"";
            String query3 = "\"" + (forename  + " * " + surname).trim() + "\"";
            String query4 = birth;
            String query5 = death;
            // Same query pattern as the Bing and Google branches, sent in Yahoo's p parameter.
            String queryStr = (query1 + " OR " + query2 + " OR " + query3 + " " + query4 + " " + query5).trim();
            try {
                address = address + "search.yahoo.com/search?p=" + URLEncoder.encode(queryStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                logger.log(Level.SEVERE, "unsupported encoding exception", e);
            }
        }
        loadURL(address);
    }

    /**
     * Convert url string to URL.
     * @param str A string to be converted to URL.
     * @return URL in String format.
     */
    private static String toURL(String str) {
        try {
            return new URL(str).toExternalForm();
        } catch(MalformedURLException ex) {
            logger.log(Level.WARNING, "malformed url exception:" + str, ex);
            return null;
        }
    }

    /**
     * Format a place keyword: non-letter characters become spaces and words are joined with '|'.
     * @param keyword Key word of an Individual.
     * @return Formatted keyword with no comma.
     */
    private String formatKeyword(String keyword) {
        // Only ASCII letters survive, so punctuation and accented letters become separators:
        // Zürich becomes Z|rich.
        return keyword.replaceAll("[^a-zA-Z\\s]", " ").trim().replaceAll("\\s+", "|");
    }

    public void onViewReady() {
        ;
    }

    public void beforeViewChanges() {
        // Clearing the individual makes the next index() fall back to the tree view's current
        // person, and any page still loading is cancelled.
        searchedIndividual = null;
        cancelLoadURL();
    }

    public void onSyncChanged() {
        // Refreshes the people list after a sync.
        view.updateIndividualList();
    }

    public void onPreferencesChanged() {

    }

    public void onCanvasColourChanged(Color color) {

    }

    /**
     * Print.
     */
    public void print() {
        // The preview is built on a new thread and wraps the browser panel itself; it is shown
        // only when getPageSetup returns true, scaled to fit the page.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                JFrame mainFrame = Config.app.getMainFrame();
                PrintPreviewDialog dialog = new PrintPreviewDialog(mainFrame, true);
                dialog.setTitle("Print Preview");
                dialog.setLocationRelativeTo(mainFrame);
                dialog.setComponent(view.getBrowserPanel());

                if (dialog.getPageSetup()) {
                    dialog.setContentScale("Fit to page");
                    Main.getApplication().show(dialog);
                }
            }
        });
        thread.start();
    }
}
