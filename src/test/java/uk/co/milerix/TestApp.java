/*
 * Starts the program once per test JVM, with an empty home folder of its own, a local HTTP server
 * whose URL goes into the treeview.server property, and a daemon thread that answers dialogs.
 * start is the gate: folder and newTree call it first, and app, controller and idle read Config
 * fields that are set only once it has returned. Tests poll the running program through waitFor
 * and check its tree files through rows. The window finders inspect what the program shows, and
 * messages keeps the text of every message box the answerer closed.
 */
package uk.co.milerix;

import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.stubserver.StubServer;

/**
 * Starts the program once for the whole test run, as Main does after its single-instance check
 * (Application.launch), with the online services pointed at the local stand-in server.
 * Message boxes are answered with their first option and their texts kept in {@link #messages};
 * the Welcome dialog is answered "Free Trial".
 */
public final class TestApp {

    /**
     * Written by the dialog thread and read by the test threads, so it is a synchronized list.
     * Callers note its size before an action and wait for it to grow.
     */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    public static HttpServer server;
    public static File serverFolder;
    /**
     * Guarded by the class lock that start holds, so two tests that start at the same moment
     * launch the program only once.
     */
    private static boolean started;
    /** Set once the Welcome dialog, shown while the program is unlicensed, has been answered. */
    public static volatile boolean welcomeAnswered;

    private TestApp() {
    }

    /**
     * Later calls return at once with the same controller. The first call blocks for up to 60
     * seconds, until the controllers exist, the main frame is showing and the Welcome dialog has
     * been answered.
     */
    public static synchronized AppController start() throws Exception {
        if (!started) {
            // a new user for each run: an empty home folder of its own
            File home = new File(System.getProperty("user.home"));
            home.mkdirs();
            System.setProperty("user.home", Files.createTempDirectory(home.toPath(), "run").toString());
            serverFolder = Files.createTempDirectory("tvserver").toFile();
            server = StubServer.start(0, serverFolder);
            System.setProperty("treeview.server", "http://127.0.0.1:" + server.getAddress().getPort());
            // The answerer starts before the launch so that a dialog opened during start-up is
            // answered rather than left open. As a daemon it does not keep the JVM alive when the
            // tests end.
            Thread answerer = new Thread(TestApp::answerDialogs, "dialog answerer");
            answerer.setDaemon(true);
            answerer.start();
            Application.launch(Main.class, new String[0]);
            // The first test short-circuits, so app() is only called once Config.controllers is
            // set, and it would otherwise throw a NullPointerException.
            waitFor(() -> Config.controllers != null && app() != null && app().getAppFrameView() != null
                    && app().getAppFrameView().getFrame().isShowing() && welcomeAnswered, 60);
            started = true;
        }
        return app();
    }

    public static AppController app() {
        // Needs start to have run. Returns null if no controller is registered under that name.
        return (AppController) Config.controllers.get("AppController");
    }

    /**
     * The cast is not checked here. A wrong T fails with a ClassCastException where the caller
     * assigns or uses the result.
     */
    @SuppressWarnings("unchecked")
    public static <T> T controller(String name) {
        return (T) Config.controllers.get(name);
    }

    /** A new empty folder for the tree files of one test. */
    public static File folder(String name) throws Exception {
        // start runs first so user.home already names the run folder. The new folder is prefixed
        // with name and given a random suffix, so repeated names never collide.
        start();
        return Files.createTempDirectory(new File(System.getProperty("user.home")).toPath(), name).toFile();
    }

    /** Creates a new tree with a first person, as File > New does, and waits until it is open. */
    public static File newTree(String name, String firstPerson) throws Exception {
        File dir = folder(name);
        AppController app = start();
        File file = new File(dir, name + ".tvdb");
        app.createNewAction(name, file.getAbsolutePath(), firstPerson, false, 1);
        // Waits until the file is the open project, the TreeViews view is shown, no task is left
        // running and the first person has been loaded.
        waitFor(() -> app.isProjectOpen(file.getAbsolutePath()) && "TreeViews".equals(app.getView()) && idle()
                && !app.getIndividuals().isEmpty(), 60);
        return file;
    }

    /** True when the program runs no task. */
    public static boolean idle() {
        // Needs start to have run, because Config.app is read here.
        return Config.app.getContext().getTaskService().getTasks().isEmpty();
    }

    /**
     * Polls every 100 ms. On timeout it fails the test with the collected message texts and the
     * showing windows, for example 20 seconds gives 20000 ms, or about 200 polls.
     */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The long literal keeps the product from overflowing int for large second counts.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                List<String> windows = new ArrayList<String>();
                for (Window window : Window.getWindows()) {
                    if (window.isShowing()) {
                        windows.add(window.getClass().getSimpleName() + " " + window.getName());
                    }
                }
                fail("timed out; messages shown: " + messages + "; windows: " + windows);
            }
            Thread.sleep(100);
        }
    }

    /**
     * Runs the task on the event thread and blocks until it ends. If it is called from the event
     * thread itself, invokeAndWait throws an Error.
     */
    public static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /** The rows of a query on a tree file, each row its columns joined by "|". */
    public static List<String> rows(File tvdb, String sql) throws Exception {
        List<String> rows = new ArrayList<String>();
        // A new SQLite connection is opened for each call and closed by try-with-resources. This
        // lets tests read the file while the program keeps its own connection.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + tvdb.getAbsolutePath());
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            int columns = resultSet.getMetaData().getColumnCount();
            while (resultSet.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= columns; i++) {
                    // Columns are 1-based. A SQL NULL becomes the text null, so a row (1,
                    // 'Ancestors', NULL) reads "1|Ancestors|null".
                    row.append(i > 1 ? "|" : "").append(resultSet.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * title must not be null. Only JDialogs count, not frames.
     */
    public static boolean dialogShowing(String title) {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                return true;
            }
        }
        return false;
    }

    /** The first showing dialog of the given class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Window> T showing(Class<T> type) {
        // Returns the first match in the order Window.getWindows gives.
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing()) {
                return (T) window;
            }
        }
        return null;
    }

    /**
     * Searches depth-first through nested containers and returns the first button whose text
     * matches exactly, or null.
     */
    public static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton button = button((Container) component, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /**
     * Every 150 ms it scans the showing dialogs on the event thread, so Swing state is read and
     * changed on the event thread only.
     */
    private static void answerDialogs() {
        while (true) {
            try {
                Thread.sleep(150);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window window : Window.getWindows()) {
                        if (!(window instanceof JDialog) || !window.isShowing()) {
                            continue;
                        }
                        JOptionPane pane = optionPane((JDialog) window);
                        if (pane != null) {
                            // String.valueOf turns a null message into the text null and a
                            // component message into its toString.
                            messages.add(String.valueOf(pane.getMessage()));
                            Object[] options = pane.getOptions();
                            // Custom options give back their first entry. A plain message or
                            // confirm box has no options, so it gets OK_OPTION. The value is set
                            // before dispose so the blocked JOptionPane call returns this choice.
                            pane.setValue(options != null && options.length > 0 ? options[0] : Integer.valueOf(JOptionPane.OK_OPTION));
                            window.dispose();
                        } else if ("Welcome to TreeView".equals(((JDialog) window).getTitle())) {
                            for (AbstractButton button : buttons((JDialog) window)) {
                                // The button is found by its action command, not its label.
                                if ("trial".equals(button.getActionCommand())) {
                                    button.doClick();
                                    welcomeAnswered = true;
                                }
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                // the next round tries again
            }
        }
    }

    /**
     * Returns the first JOptionPane found depth-first, or null when the dialog holds none.
     */
    private static JOptionPane optionPane(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JOptionPane) {
                return (JOptionPane) component;
            }
            if (component instanceof Container) {
                JOptionPane pane = optionPane((Container) component);
                if (pane != null) {
                    return pane;
                }
            }
        }
        return null;
    }

    private static List<AbstractButton> buttons(Container container) {
        List<AbstractButton> buttons = new ArrayList<AbstractButton>();
        for (Component component : container.getComponents()) {
            // Buttons are collected but not searched inside, because of the else-if. Only other
            // containers are descended into.
            if (component instanceof AbstractButton) {
                buttons.add((AbstractButton) component);
            } else if (component instanceof Container) {
                buttons.addAll(buttons((Container) component));
            }
        }
        return buttons;
    }
}
