/*
 * Runs the diagram and chart features end to end on a family imported from GEDCOM text. Each test
 * gets its own tree file and folder. importFamily feeds openCharts, which feeds generate. Buttons
 * and fields are reached through reflection on private fields, and results are checked two ways:
 * in the SQLite chart tables through TestApp.rows, and in the widget trees of the canvases. Swing
 * state is read on the event thread through onEdt, which returns null on failure so that waitFor
 * just polls again. Dialogs that block are opened with invokeLater and then answered from the test
 * thread.
 */
package uk.co.milerix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import uk.co.milerix.TestApp;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.ChartController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.scenes.widgets.FamilyWidget;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;
import uk.co.milerix.scenes.widgets.IndividualWidget;
import uk.co.milerix.scenes.widgets.RingArcChartWidget;
import uk.co.milerix.scenes.widgets.RingArcWidget;
import uk.co.milerix.views.ChartsPanel;
import uk.co.milerix.views.FamilyPanel;
import uk.co.milerix.views.dialogs.ViewChartDialog;

/** Tree diagrams, their export, and charts generated, edited, saved, renamed, deleted, exported. */
class ChartJobsTest {

    /**
     * The five Brown-family given names as a TreeSet of strings prints them, sorted and
     * comma-separated.
     */
    private static final String ALL = "[Alice, George, Henry, Mary, Tom]";
    /** Three generations: George and Mary, their son Henry with Alice, and Henry's son Tom. */
    private static final String GEDCOM = String.join("\r\n",
            "0 HEAD", "1 SOUR TEST", "1 GEDC", "2 VERS 5.5.1", "2 FORM LINEAGE-LINKED", "1 CHAR UTF-8",
            "0 @I1@ INDI", "1 NAME George /Brown/", "1 SEX M", "1 BIRT", "2 DATE 1 JAN 1900", "1 FAMS @F1@",
            "0 @I2@ INDI", "1 NAME Mary /White/", "1 SEX F", "1 FAMS @F1@",
            "0 @I3@ INDI", "1 NAME Henry /Brown/", "1 SEX M", "1 BIRT", "2 DATE 3 MAR 1930", "1 FAMC @F1@", "1 FAMS @F2@",
            "0 @I4@ INDI", "1 NAME Alice /Green/", "1 SEX F", "1 FAMS @F2@",
            "0 @I5@ INDI", "1 NAME Tom /Brown/", "1 SEX M", "1 BIRT", "2 DATE 5 MAY 1960", "1 FAMC @F2@",
            "0 @F1@ FAM", "1 HUSB @I1@", "1 WIFE @I2@", "1 CHIL @I3@",
            "0 @F2@ FAM", "1 HUSB @I3@", "1 WIFE @I4@", "1 CHIL @I5@",
            // apart from them, three generations of single parents: Ann, her daughter Beth and Beth's son Carl
            "0 @I6@ INDI", "1 NAME Ann /Grey/", "1 SEX F", "1 FAMS @F3@",
            "0 @I7@ INDI", "1 NAME Beth /Grey/", "1 SEX F", "1 FAMC @F3@", "1 FAMS @F4@",
            "0 @I8@ INDI", "1 NAME Carl /Grey/", "1 SEX M", "1 FAMC @F4@",
            "0 @F3@ FAM", "1 WIFE @I6@", "1 CHIL @I7@", "0 @F4@ FAM", "1 WIFE @I7@", "1 CHIL @I8@",
            "0 TRLR", "");

    @Test
    void treeDiagramsShowThePeople() throws Exception {
        File tvdb = importFamily("Diagrams");
        TreeViewTabController tabs = TestApp.controller("TreeViewTabController");
        // Each row is a view name, the given name of the root person and the people expected on
        // screen. For example, Relationship from Tom shows only the direct line George, Henry,
        // Tom, and Descendants of Ann stays within the Grey family.
        String[][] views = {{"Pedigree", "Tom", ALL}, {"Hourglass", "Henry", ALL}, {"Ancestors", "Tom", ALL},
                {"Descendants", "George", ALL}, {"Descendants", "Ann", "[Ann, Beth, Carl]"}, {"Relationship", "Tom", "[George, Henry, Tom]"}, {"Full", "Tom", ALL},
                {"Fan", "Tom", ALL}, {"Circle", "Tom", ALL}, {"Family", "Henry", "[Alice, George, Henry, Mary]"}};
        for (String[] view : views) {
            int root = id(tvdb, view[1]);
            // Root and view are set together in one event-thread task, so the view is drawn for
            // the new root.
            TestApp.onEdt(() -> { tabs.setCurrentId(root); tabs.triggerView(view[0]); });
            // Drawing happens later, so this polls until the scene shows exactly the expected set.
            // Until the chosen view is selected, shown returns null.
            TestApp.waitFor(() -> view[2].equals(shown(tabs, view[0])), 20);
        }
    }

    @Test
    void exportTheTreeDiagramAsPngAndPdf() throws Exception {
        File tvdb = importFamily("DiagramExport");
        TreeViewTabController tabs = TestApp.controller("TreeViewTabController");
        int tom = id(tvdb, "Tom");
        TestApp.onEdt(() -> { tabs.setCurrentId(tom); tabs.triggerView("Pedigree"); });
        TestApp.waitFor(() -> ALL.equals(shown(tabs, "Pedigree")), 20);

        File png = new File(tvdb.getParentFile(), "pedigree.png");
        // The export opens a modal file chooser, so it is queued with invokeLater. invokeAndWait
        // would block until the chooser closed, and saveAs could never answer it.
        SwingUtilities.invokeLater(tabs::exportAsPNG);
        // The name has no extension. The test then waits for pedigree.png, the name with .png
        // added.
        saveAs(new File(tvdb.getParentFile(), "pedigree"));
        // image stays null until a readable picture is on disk, so a file that is still being
        // written is polled again.
        TestApp.waitFor(() -> image(png) != null, 20);
        BufferedImage image = image(png);
        assertTrue(image.getWidth() > 300 && image.getHeight() > 200, image.getWidth() + "x" + image.getHeight());

        File pdf = new File(tvdb.getParentFile(), "pedigree.pdf");
        SwingUtilities.invokeLater(tabs::exportAsPDF);
        saveAs(pdf);
        TestApp.waitFor(() -> pdfText(pdf) != null, 30);
        assertTrue(pdfText(pdf).contains("George Brown"), pdfText(pdf));
    }

    @Test
    void generateAncestorsAndFanCharts() throws Exception {
        File tvdb = openCharts("Charts");
        ChartController charts = TestApp.controller("ChartController");
        Scene scene = (Scene) field(charts, "scene");
        // A generations value of 0 leaves the spinner as it is.
        generate(tvdb, "Ancestors", "Tom's ancestors", 0);
        // START_PERSON 5 is Tom's individual id, the start person that openCharts set.
        assertEquals("[1|Ancestors|Tom's ancestors|5]", TestApp.rows(tvdb, "SELECT ID, CUSTOM_TYPE, NAME, START_PERSON FROM CHART").toString());
        assertEquals("[1, 2, 3, 4, 5]", TestApp.rows(tvdb, "SELECT INDI_ID FROM CHART_NODE WHERE TYPE = 0 ORDER BY INDI_ID").toString());
        assertEquals(6, TestApp.rows(tvdb, "SELECT ID FROM CHART_EDGE WHERE CHART_ID = 1").size());
        assertEquals("[Tom's ancestors|title|true]", TestApp.rows(tvdb,
                "SELECT N.DATA, P.NAME, P.VALUE FROM CHART_NODE N JOIN CHART_NODE_PROP P ON P.NODE_ID = N.ID WHERE P.NAME = 'title'").toString());
        TestApp.onEdt(() -> assertTrue(labels(scene).containsAll(List.of("Tom's ancestors", "George Brown", "Mary White",
                "Henry Brown", "Alice Green", "Tom Brown", "Birth:05 May 1960")), labels(scene).toString()));

        generate(tvdb, "Fan", "Tom's fan", 3);
        // The single quote in the name is doubled in SQL, so 'Tom''s fan' matches the title Tom's
        // fan.
        assertEquals("[2|Fan|3]", TestApp.rows(tvdb, "SELECT ID, CUSTOM_TYPE, ANCESTORS FROM CHART WHERE NAME = 'Tom''s fan'").toString());
        assertEquals("[1, 2, 3, 4, 5]", TestApp.rows(tvdb, "SELECT INDI_ID FROM CHART_NODE WHERE CHART_ID = 2 AND TYPE = 7 ORDER BY INDI_ID").toString());
        assertEquals(5, TestApp.rows(tvdb, "SELECT P.ID FROM CHART_NODE_PROP P JOIN CHART_NODE N ON P.NODE_ID = N.ID WHERE N.TYPE = 7 AND P.NAME = 'g'").size());
        // Runs on the event thread because it walks the live scene.
        TestApp.onEdt(() -> assertEquals("[1, 2, 3, 4, 5]", arcs(scene).toString()));
    }

    @Test
    void openEditAndSaveAChart() throws Exception {
        File tvdb = openCharts("ChartEdit");
        generate(tvdb, "Ancestors", "To edit", 0);
        ChartController charts = TestApp.controller("ChartController");
        ChartsPanel panel = (ChartsPanel) field(charts, "view");
        Scene scene = (Scene) field(charts, "scene");
        // Opens the first saved chart the same way a click in the list does. The wait below runs
        // until its nodes are drawn and Save is enabled.
        TestApp.onEdt(() -> charts.setSelectedListIndex(0)); // a click on the saved chart opens it
        TestApp.waitFor(() -> onEdt(() -> labels(scene).contains("Tom Brown") && enabled(panel, "saveButton")), 20);
        // The whole edit sequence runs in one event-thread task. Each dispatched mouse event is
        // handled before the next line runs, so the label checks see its effect at once.
        TestApp.onEdt(() -> {
            click(panel, "addTextToggleButton");
            // Equal start and end points make this a single click in add-text mode.
            mouse(scene, new Point(700, 600), new Point(700, 600));
            assertTrue(labels(scene).contains("Double click to enter your text here!"));
            charts.getAction("Undo").actionPerformed(null);
            assertFalse(labels(scene).contains("Double click to enter your text here!"));
            charts.getAction("Redo").actionPerformed(null);
            assertTrue(labels(scene).contains("Double click to enter your text here!"));
            click(panel, "selectToggleButton");
            Rectangle tom = node(scene, "Tom Brown");
            // The drag moves the pointer 100 right and 150 down from a point inside Tom's box.
            mouse(scene, new Point(tom.x + 20, tom.y + 60), new Point(tom.x + 120, tom.y + 210)); // drag Tom's box
            click(panel, "saveButton");
        });
        // Waits for two TYPE 5 rows: the chart title "To edit" and the added text. The next query
        // leaves the title out by its DATA.
        TestApp.waitFor(() -> count(tvdb, "SELECT ID FROM CHART_NODE WHERE TYPE = 5") == 2, 20);
        assertEquals("[Double click to enter your text here!|690.0|590.0]",
                TestApp.rows(tvdb, "SELECT DATA, X, Y FROM CHART_NODE WHERE TYPE = 5 AND DATA <> 'To edit'").toString());
        assertEquals("[500.0|550.0]", TestApp.rows(tvdb, "SELECT X, Y FROM CHART_NODE WHERE TYPE = 0 AND INDI_ID = 5").toString());
    }

    @Test
    void editChartPropertiesThenDeleteTheChart() throws Exception {
        File tvdb = openCharts("ChartProps");
        ChartController charts = TestApp.controller("ChartController");
        int ann = id(tvdb, "Ann");
        // The current person in the tree tabs becomes Ann, and setRootPerson then takes her as the
        // chart's start person instead of Tom.
        TestApp.onEdt(() -> TestApp.<TreeViewTabController>controller("TreeViewTabController").setCurrentId(ann));
        charts.setRootPerson();
        generate(tvdb, "Descendants", "Old name", 0);
        // a single parent's descendants take in her child's children
        assertEquals("[Ann, Beth, Carl]", TestApp.rows(tvdb, "SELECT I.GIVEN_NAME FROM CHART_NODE N JOIN INDIVIDUAL I "
                + "ON I.ID = N.INDI_ID WHERE N.TYPE = 0 ORDER BY I.GIVEN_NAME").toString());
        SwingUtilities.invokeLater(charts::launchEditDialog);
        TestApp.waitFor(() -> TestApp.showing(ViewChartDialog.class) != null, 20);
        TestApp.onEdt(() -> {
            ViewChartDialog dialog = TestApp.showing(ViewChartDialog.class);
            ((JTextField) uncheckedField(dialog, "nameTextField")).setText("New name");
            ((AbstractButton) uncheckedField(dialog, "saveButton")).doClick();
        });
        // The success message box is closed by TestApp's answerer, which records its text in
        // messages.
        TestApp.waitFor(() -> TestApp.messages.contains("You have successfully updated your chart."), 20);
        assertEquals("[New name]", TestApp.rows(tvdb, "SELECT NAME FROM CHART").toString());
        assertEquals("[New name]", TestApp.rows(tvdb, "SELECT DATA FROM CHART_NODE WHERE TYPE = 5").toString());

        SwingUtilities.invokeLater(charts::launchEditDialog);
        TestApp.waitFor(() -> TestApp.showing(ViewChartDialog.class) != null, 20);
        // The confirm box that follows is answered with its first option. The test then expects
        // the chart to be gone, so that option must confirm the deletion.
        TestApp.onEdt(() -> ((AbstractButton) uncheckedField(TestApp.showing(ViewChartDialog.class), "deleteButton")).doClick());
        TestApp.waitFor(() -> count(tvdb, "SELECT ID FROM CHART") == 0, 20);
        // count gives -1 when a query fails, so the sum is 0 only if all three tables were read
        // and are empty.
        assertEquals(0, count(tvdb, "SELECT ID FROM CHART_NODE") + count(tvdb, "SELECT ID FROM CHART_NODE_PROP")
                + count(tvdb, "SELECT ID FROM CHART_EDGE"));
        assertTrue(TestApp.messages.contains("Are you sure you wish to delete this chart?"));
    }

    @Test
    void exportAChartAsPdfWithTheFreeEditionWatermark() throws Exception {
        File tvdb = openCharts("ChartPdf");
        generate(tvdb, "Hourglass", "Brown family", 0);
        ChartController charts = TestApp.controller("ChartController");
        ChartsPanel panel = (ChartsPanel) field(charts, "view");
        // The trial chosen in the Welcome dialog lets the action run. The PDF is then expected to
        // carry the Free Edition text.
        assertTrue(TestApp.app().canExecute(), "the trial is running");
        File pdf = new File(tvdb.getParentFile(), "brown.pdf");
        TestApp.onEdt(() -> click(panel, "pdfButton"));
        saveAs(new File(tvdb.getParentFile(), "brown"));
        TestApp.waitFor(() -> pdfText(pdf) != null, 30);
        String text = pdfText(pdf);
        assertTrue(text.contains("Brown family") && text.contains("Alice Green"), text);
        assertTrue(text.contains("Generated using TreeView Free Edition"), text);
    }

    // ------------------------------------------------------------------ helpers

    /** Imports the small family as the Import job does and waits until it is open. */
    private static File importFamily(String name) throws Exception {
        File dir = TestApp.folder(name);
        File ged = new File(dir, name + ".ged");
        Files.write(ged.toPath(), GEDCOM.getBytes(StandardCharsets.UTF_8));
        File tvdb = new File(dir, name + ".tvdb");
        AppController app = TestApp.app();
        // The size before the import. The summary box adds a message, and that is the last sign
        // the import has finished.
        int shown = TestApp.messages.size();
        app.importGedcomAction(name, ged.getAbsolutePath(), false, false, tvdb.getAbsolutePath(), 1);
        // the import ends with a summary message once the tree is open
        TestApp.waitFor(() -> app.isProjectOpen(tvdb.getAbsolutePath()) && "TreeViews".equals(app.getView())
                && TestApp.messages.size() > shown, 60);
        return tvdb;
    }

    private static int id(File tvdb, String given) throws Exception {
        // The name is placed straight into the SQL, so it must not hold a quote. get(0) throws if
        // no person has that given name.
        return Integer.parseInt(TestApp.rows(tvdb, "SELECT ID FROM INDIVIDUAL WHERE GIVEN_NAME = '" + given + "'").get(0));
    }

    /** Opens the Charts view on a newly imported family, with Tom as the start person. */
    private static File openCharts(String name) throws Exception {
        File tvdb = importFamily(name);
        TreeViewTabController tabs = TestApp.controller("TreeViewTabController");
        int tom = id(tvdb, "Tom");
        TestApp.onEdt(() -> { tabs.setCurrentId(tom); TestApp.app().triggerView("Charts"); });
        TestApp.waitFor(() -> "Charts".equals(TestApp.app().getView()), 20);
        return tvdb;
    }

    /** Fills the New chart form and clicks Generate, then waits until the chart is saved and shown. */
    private static void generate(File tvdb, String type, String title, int generations) throws Exception {
        ChartController charts = TestApp.controller("ChartController");
        ChartsPanel panel = (ChartsPanel) field(charts, "view");
        // The chart count before, so the wait can tell that a new chart row appeared even when
        // earlier charts exist.
        int before = count(tvdb, "SELECT ID FROM CHART");
        TestApp.onEdt(() -> {
            click(panel, "newToggleButton");
            ((JComboBox<?>) uncheckedField(panel, "chartTypeComboBox")).setSelectedItem(type);
            if (generations > 0) {
                ((JSpinner) uncheckedField(panel, "ancestorsSpinner")).setValue(generations);
            }
            ((JTextArea) uncheckedField(panel, "chartTitleTextArea")).setText(title);
            click(panel, "generateButton");
        });
        // Waits for the new chart row, nodes under this chart's title, and an enabled PDF button.
        // The enabled button counts as the chart being shown. count's -1 on a locked file keeps
        // the wait polling.
        TestApp.waitFor(() -> count(tvdb, "SELECT ID FROM CHART") > before
                && count(tvdb, "SELECT N.ID FROM CHART_NODE N JOIN CHART C ON N.CHART_ID = C.ID WHERE C.NAME = '" + title.replace("'", "''") + "'") > 0
                && onEdt(() -> enabled(panel, "pdfButton")), 60);
    }

    /** The people shown by the scene of a tree view (given names), or null while it cannot be read. */
    private static String shown(TreeViewTabController tabs, String view) {
        // Returns null while a different view is still selected, so callers keep polling until the
        // switch is done.
        return onEdt(() -> {
            if (!view.equals(tabs.getView().getSelectedView())) {
                return null;
            }
            // The Family view draws on the FamilyPanel's own scene, and the other views use the
            // tabs' shared scene field.
            Scene scene = "Family".equals(view) ? ((FamilyPanel) uncheckedField(tabs, "familyPanel")).getScene()
                    : (Scene) uncheckedField(tabs, "scene");
            return people(scene, new TreeSet<String>()).toString();
        });
    }

    private static TreeSet<String> people(Widget widget, TreeSet<String> into) {
        // Persons are taken from person, ring-arc and family widgets. Persons whose id is 0 or
        // below are left out.
        Individual person = widget instanceof IndividualWidget ? ((IndividualWidget) widget).getIndividual()
                : widget instanceof RingArcWidget ? ((RingArcWidget) widget).getIndividual()
                : widget instanceof FamilyWidget ? ((FamilyWidget) widget).getIndividual() : null;
        if (person != null && person.getId() > 0) {
            // The TreeSet sorts the names and keeps each name once, so a person drawn twice still
            // counts once.
            into.add(person.getGivenName());
        }
        for (Widget child : widget.getChildren()) {
            people(child, into);
        }
        return into;
    }

    /** The texts of the labels on a canvas. */
    private static List<String> labels(Widget widget) {
        List<String> labels = new ArrayList<String>();
        // Labels with null text are skipped. The walk is depth-first, parent before children.
        if (widget instanceof LabelWidget && ((LabelWidget) widget).getLabel() != null) {
            labels.add(((LabelWidget) widget).getLabel());
        }
        for (Widget child : widget.getChildren()) {
            labels.addAll(labels(child));
        }
        return labels;
    }

    /** The people (ids) of the ring arcs of a fan chart on the canvas. */
    private static TreeSet<Integer> arcs(Widget widget) {
        TreeSet<Integer> ids = new TreeSet<Integer>();
        if (widget instanceof RingArcChartWidget) {
            // Sorted and without duplicates, so five arcs for ids 1 to 5 print as [1, 2, 3, 4, 5].
            ids.add(((RingArcChartWidget) widget).getIndiId());
        }
        for (Widget child : widget.getChildren()) {
            ids.addAll(arcs(child));
        }
        return ids;
    }

    /** Where a person's box is on the chart canvas (scene coordinates). */
    private static Rectangle node(Widget widget, String name) {
        if (widget instanceof IndividualChartWidget && name.equals(((IndividualChartWidget) widget).getNameLabelWidget().getLabel())) {
            // The box bounds are local to the widget and are turned into scene coordinates, as
            // mouse expects.
            return widget.convertLocalToScene(widget.getBounds());
        }
        for (Widget child : widget.getChildren()) {
            Rectangle found = node(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks, or drags from one point to another, on a canvas as the mouse does (scene coordinates). */
    private static void mouse(Scene scene, Point from, Point to) {
        JComponent view = scene.getView();
        // Scene points are converted to view pixels, because the Swing component receives the
        // events in its own coordinates.
        Point a = scene.convertSceneToView(from);
        Point b = scene.convertSceneToView(to);
        long now = System.currentTimeMillis();
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, a.x, a.y, 1, false, MouseEvent.BUTTON1));
        // The drag is split into 5 even steps using integer division. From x 100 to x 200 the
        // moves land at 120, 140, 160, 180 and 200. When the points are equal, no drag is sent.
        for (int step = 1; step <= 5 && !a.equals(b); step++) {
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, now + step, InputEvent.BUTTON1_DOWN_MASK,
                    a.x + (b.x - a.x) * step / 5, a.y + (b.y - a.y) * step / 5, 0, false, MouseEvent.NOBUTTON));
        }
        // The release carries no modifier because the button is up by then. Times grow with each
        // event, so the events stay in order.
        view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, now + 10, 0, b.x, b.y, 1, false, MouseEvent.BUTTON1));
        // A click event follows only when the pointer did not move, as with a real click.
        if (a.equals(b)) {
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, now + 11, 0, b.x, b.y, 1, false, MouseEvent.BUTTON1));
        }
    }

    /** Waits for the program's "Export As ..." file chooser and saves to the given file, as the user does. */
    private static void saveAs(File file) throws Exception {
        TestApp.waitFor(() -> TestApp.dialogShowing("Export As ..."), 20);
        TestApp.onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && "Export As ...".equals(((JDialog) window).getTitle())) {
                    JFileChooser chooser = chooser((JDialog) window);
                    chooser.setSelectedFile(file);
                    // approveSelection closes the chooser, and the program's save dialog call
                    // returns as if the user pressed Save.
                    chooser.approveSelection();
                }
            }
        });
    }

    private static JFileChooser chooser(Container container) {
        for (Component component : container.getComponents()) {
            JFileChooser found = component instanceof JFileChooser ? (JFileChooser) component
                    : component instanceof Container ? chooser((Container) component) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The picture in a file, or null while it is not (wholly) written. */
    private static BufferedImage image(File file) {
        try {
            // A read error while the file is still being written counts as not ready, and the
            // result is null.
            return file.exists() ? ImageIO.read(file) : null;
        } catch (Exception ex) {
            return null;
        }
    }

    /** The text of the first page of a PDF file, or null while it is not (wholly) written. */
    private static String pdfText(File file) {
        try {
            // A partial PDF fails to parse and returns null, so waitFor keeps polling until the
            // file is complete.
            PdfReader reader = new PdfReader(file.getAbsolutePath());
            try {
                return new PdfTextExtractor(reader).getTextFromPage(1);
            } finally {
                reader.close();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns -1 instead of throwing, so a wait condition that hits a busy file fails this poll
     * and tries again.
     */
    private static int count(File tvdb, String sql) {
        try {
            return TestApp.rows(tvdb, sql).size();
        } catch (Exception ex) {
            return -1;
        }
    }

    private static boolean enabled(Object panel, String button) {
        return ((AbstractButton) uncheckedField(panel, button)).isEnabled();
    }

    private static void click(Object panel, String button) {
        ((AbstractButton) uncheckedField(panel, button)).doClick();
    }

    /**
     * Like Callable, but declared here for reads that run on the event thread.
     */
    private interface Read<T> {
        T get() throws Exception;
    }

    /** A value read on the event thread; null when it cannot be read yet. */
    private static <T> T onEdt(Read<T> read) {
        // The list carries the value out of the lambda, which cannot assign a local variable.
        List<T> result = new ArrayList<T>();
        try {
            TestApp.onEdt(() -> {
                try {
                    result.add(read.get());
                } catch (Exception ex) {
                    // A failing read, such as a missing widget, gives null instead of an
                    // exception.
                    result.add(null);
                }
            });
        } catch (Exception ex) {
            return null;
        }
        return result.isEmpty() ? null : result.get(0);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks up to Object, so private fields declared in a superclass are found too. The
        // nearest class that declares the name wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field.get(owner);
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object uncheckedField(Object owner, String name) {
        try {
            return field(owner, name);
        } catch (Exception ex) {
            // Rethrows unchecked, so the lookup can be used in lambdas that may not throw checked
            // exceptions.
            throw new IllegalStateException(ex);
        }
    }
}
