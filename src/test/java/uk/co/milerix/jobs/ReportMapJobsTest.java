/*
 * Drives the running application through its Swing views to check the reports, which fact types a
 * report includes, the maps view with geocoding, renaming and resolving of places, the news and
 * update actions, the research view and the about box. Most tests import one shared five-person
 * GEDCOM family into a new project with importFamily. They then open a view, set its private
 * widgets through the reflective field helper, and poll with TestApp.waitFor until background work
 * shows a result. Reports are read back by generate and flattened to newline-separated text by
 * text. Database effects are checked with SQL rows read from the project file.
 */
package uk.co.milerix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import javafx.embed.swing.JFXPanel;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewerController;

import org.junit.jupiter.api.Test;

import uk.co.milerix.TestApp;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.MapController;
import uk.co.milerix.controllers.ReportController;
import uk.co.milerix.controllers.ResearchController;
import uk.co.milerix.entities.GeoLocation;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.PlaceName;
import uk.co.milerix.views.MapsPanel;
import uk.co.milerix.views.ReportsPanel;
import uk.co.milerix.views.TreeViewJRViewer;
import uk.co.milerix.views.dialogs.AboutDialog;
import uk.co.milerix.views.dialogs.EditPlaceNameDialog;
import uk.co.milerix.views.dialogs.IncludeReportFactTypeDialog;
import uk.co.milerix.views.dialogs.ResolvePlaceNameDialog;
import uk.co.milerix.views.dialogs.SelectIndividualDialog;
import uk.co.milerix.views.popupmenus.MapPopupMenu;
import uk.co.milerix.views.tables.PeopleTablePanel;

/** Reports, fact types of reports, maps and places, research, news and updates. */
class ReportMapJobsTest {

    /**
     * Three generations: Thomas and Ann (F1) are John's parents, and John and Mary (F2) are
     * William's parents. John has a birth, an occupation placed only at "Newcastle" with no
     * country, and a death. William lives at "Richmond" with no country, which the region test
     * uses. The trailing empty string puts a newline after TRLR.
     */
    private static final String GEDCOM = String.join("\n",
            "0 HEAD", "1 SOUR TEST", "1 GEDC", "2 VERS 5.5.1", "1 CHAR UTF-8",
            "0 @I1@ INDI", "1 NAME John /Smith/", "1 SEX M",
            "1 BIRT", "2 DATE 1 JAN 1900", "2 PLAC London, England",
            "1 OCCU Blacksmith", "2 DATE 1925", "2 PLAC Newcastle",
            "1 DEAT", "2 DATE 5 MAR 1970", "2 PLAC Manchester, England",
            "1 FAMC @F1@", "1 FAMS @F2@",
            "0 @I2@ INDI", "1 NAME Mary /Jones/", "1 SEX F",
            "1 BIRT", "2 DATE 1905", "2 PLAC York, England", "1 FAMS @F2@",
            "0 @I3@ INDI", "1 NAME William /Smith/", "1 SEX M",
            "1 BIRT", "2 DATE 1930", "2 PLAC Leeds, England", "1 RESI", "2 PLAC Richmond", "1 FAMC @F2@",
            "0 @I4@ INDI", "1 NAME Thomas /Smith/", "1 SEX M", "1 FAMS @F1@",
            "0 @I5@ INDI", "1 NAME Ann /Brown/", "1 SEX F", "1 FAMS @F1@",
            "0 @F1@ FAM", "1 HUSB @I4@", "1 WIFE @I5@", "1 CHIL @I1@",
            "0 @F2@ FAM", "1 HUSB @I1@", "1 WIFE @I2@", "1 CHIL @I3@",
            "1 MARR", "2 DATE 12 JUN 1928", "2 PLAC London, England",
            "0 TRLR", "");

    // ---------------------------------------------------------------- reports

    @Test
    void individualReportIsShownAndExportedAsPdfAndRtf() throws Exception {
        // The returned project file's folder also receives the exported files.
        File tvdb = importFamily("IndiReport");
        showReports("Individual Report");
        String text = text(generate());
        // The father line comes from John's FAMC link to F1, whose husband is Thomas.
        assertTrue(text.startsWith("John Smith\nSex: Male\n01 Jan 1900 - 05 Mar 1970\nFather: Thomas Smith"), text);
        assertTrue(text.contains("London, England") && text.contains("Occupation") && text.contains("Newcastle"), text);
        assertTrue(text.contains("Mary Jones") && text.contains("William Smith"), text);
        assertTrue(text.contains("Generated using TreeView Free Edition"), text);

        File pdf = new File(tvdb.getParentFile(), "john.pdf");
        // The export opens a save chooser, which saveIn answers from the test thread.
        TestApp.onEdt(ReportController.getInstance()::exportAsPDF);
        saveIn(pdf);
        // Waiting for more than 1000 bytes, not just for the file to exist, keeps an empty or
        // partly written file from passing.
        TestApp.waitFor(() -> pdf.length() > 1000, 30);
        // The external command writes the extracted text to standard output ("-"), so the PDF's
        // content is checked and not just its size; the command must be on the PATH or
        // ProcessBuilder.start throws.
        String pdfText = run("pdftotext", pdf.getPath(), "-");
        assertTrue(pdfText.contains("John Smith") && pdfText.contains("Free Edition"), pdfText);

        File rtf = new File(tvdb.getParentFile(), "john.rtf");
        TestApp.onEdt(ReportController.getInstance()::exportAsRTF);
        saveIn(rtf);
        TestApp.waitFor(() -> rtf.length() > 1000, 30);
        // ISO-8859-1 maps each byte to one character, so any RTF bytes decode, and the ASCII
        // header can be matched as is.
        String rtfText = new String(Files.readAllBytes(rtf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(rtfText.startsWith("{\\rtf") && rtfText.contains("John Smith"));
    }

    @Test
    void familyReportHasOneSheetWithBothPartnersAndTheChild() throws Exception {
        importFamily("FamReport");
        showReports("Family Report");
        String text = text(generate());
        // Starting from John, the Family Report uses F2, where he is the husband, so he is listed
        // as Father.
        assertTrue(text.startsWith("Father\nJohn Smith\nFather: Thomas Smith"), text);
        assertTrue(text.contains("Mother\nMary Jones") && text.contains("Children\nWilliam Smith"), text);
        assertTrue(text.contains("Marriage\n12 Jun 1928\nLondon, England"), text);
        assertTrue(text.contains("Generated using TreeView Free Edition"), text);
    }

    @Test
    void narrativeReportGoesGenerationByGeneration() throws Exception {
        importFamily("NarrReport");
        ReportsPanel panel = showReports("Narrative Report");
        // Both settings are applied in one event-thread task, so generate sees them together.
        TestApp.onEdt(() -> {
            field(panel, "reportTypeComboBox", JComboBox.class).setSelectedItem("Descendants");
            field(panel, "generationSpinner", JSpinner.class).setValue(2);
        });
        String text = text(generate());
        // With two generations, John is the 1st generation and his son William is numbered 2 in
        // the 2nd.
        assertTrue(text.startsWith("Descendants of John Smith\n1st Generation"), text);
        assertTrue(text.contains("John Smith and Mary Jones were married on 12 Jun 1928 in London, England."), text);
        assertTrue(text.contains("William Smith (#2)") && text.contains("2nd Generation\n2.\nWilliam Smith"), text);

        // The spinner keeps its value of 2, so the ancestors report shows John's parents in
        // generation 2: Thomas as 2 and Ann as 3.
        TestApp.onEdt(() -> field(panel, "reportTypeComboBox", JComboBox.class).setSelectedItem("Ancestors"));
        text = text(generate());
        assertTrue(text.startsWith("Ancestors of John Smith") && text.contains("2nd Generation\n2.\nThomas Smith\n3.\nAnn Brown"), text);
        // William is a descendant, so he must not appear among the ancestors.
        assertFalse(text.contains("William Smith"), text);
    }

    @Test
    void excludedFactTypesAreLeftOutOfTheReport() throws Exception {
        importFamily("FactTypes");
        showReports("Individual Report");
        includeFactType("Occupation", false);
        String text = text(generate());
        assertTrue(text.contains("John Smith") && text.contains("London, England"), text);
        // Newcastle is used only by the occupation fact, so its absence shows that the whole fact
        // was dropped, place included.
        assertFalse(text.contains("Occupation") || text.contains("Newcastle"), text);

        // Turning the type back on must bring the fact back, so the exclusion can be undone.
        includeFactType("Occupation", true);
        assertTrue(text(generate()).contains("Occupation"));
    }

    // ---------------------------------------------------------------- maps

    @Test
    void placesAndPeopleAreMarkedOnTheMap() throws Exception {
        File tvdb = importFamily("Maps");
        MapsPanel panel = showMaps();
        // Selecting a place node geocodes it. The PLACE row stores the name with the region code
        // appended after a colon.
        select(panel, "London, England");
        TestApp.waitFor(() -> waypoints(panel) == 1, 30);
        assertEquals("[London, England:uk|51.5074|-0.1278]",
                TestApp.rows(tvdb, "SELECT PLACE, LATITUDE, LONGITUDE FROM PLACE").toString());

        // John's facts use London (birth and marriage), Newcastle and Manchester. waypoints is a
        // Set, so the repeated London counts once: 3.
        select(panel, "John Smith");
        TestApp.waitFor(() -> waypoints(panel) == 3, 30);
        assertTrue(TestApp.rows(tvdb, "SELECT PLACE FROM PLACE").contains("Manchester, England:uk"));

        // With the region set to USA, the bare name Richmond resolves to a US place and is stored
        // with ":us".
        TestApp.onEdt(() -> field(panel, "regionComboBox", JComboBox.class).setSelectedItem("USA"));
        // The region change reloads the tree. select must wait, because find returns null on a
        // missing node and select would then throw.
        TestApp.waitFor(TestApp::idle, 30); // the region change has reloaded the map's tree
        select(panel, "Richmond");
        // The rows wrapper is used here because the lambda cannot throw the checked exception of
        // TestApp.rows.
        TestApp.waitFor(() -> rows(tvdb, "SELECT PLACE, LATITUDE FROM PLACE").contains("Richmond:us|37.5407"), 30);
        TestApp.waitFor(() -> waypoints(panel) == 1, 30);
    }

    @Test
    void unrecognisedPlaceIsResolvedToAGazetteerPlace() throws Exception {
        File tvdb = importFamily("Resolve");
        showMaps();
        // popup builds its own menu for a GeoLocation of that name instead of right-clicking the
        // tree.
        popup("Newcastle", "Resolve Place Name");
        TestApp.waitFor(() -> TestApp.showing(ResolvePlaceNameDialog.class) != null, 30);
        ResolvePlaceNameDialog dialog = TestApp.showing(ResolvePlaceNameDialog.class);
        // Replace accepts the dialog's proposed gazetteer match.
        TestApp.onEdt(() -> TestApp.button(dialog, "Replace").doClick());
        TestApp.waitFor(() -> rows(tvdb, "SELECT PLACE FROM PLACE").contains("Newcastle upon Tyne, England, UK"), 10);
        // Only the occupation fact used Newcastle, so exactly one FACT row must carry the resolved
        // name.
        assertEquals("[Newcastle upon Tyne, England, UK]",
                TestApp.rows(tvdb, "SELECT PLACE FROM FACT WHERE PLACE LIKE 'Newcastle%'").toString());
    }

    @Test
    void placeIsRenamedInAllFacts() throws Exception {
        File tvdb = importFamily("Rename");
        showMaps();
        popup("London, England", "Edit Place Name");
        TestApp.waitFor(() -> TestApp.showing(EditPlaceNameDialog.class) != null, 20);
        EditPlaceNameDialog dialog = TestApp.showing(EditPlaceNameDialog.class);
        TestApp.onEdt(() -> {
            field(dialog, "replacedPlaceNameTextField", JTextField.class).setText("Westminster, London, England");
            TestApp.button(dialog, "Save").doClick();
        });
        // London, England is on John's birth and on the F2 marriage, so two facts must be renamed.
        TestApp.waitFor(() -> rows(tvdb, "SELECT PLACE FROM FACT WHERE PLACE LIKE 'Westminster%'").size() == 2, 10);
        assertEquals("[]", TestApp.rows(tvdb, "SELECT PLACE FROM FACT WHERE PLACE = 'London, England'").toString());
    }

    // ---------------------------------------------------------------- news and updates

    @Test
    void newsOfTheNewsServiceIsShown() throws Exception {
        // The news item is written as a JSON file into the news folder under TestApp.serverFolder,
        // which the News action is expected to read.
        TestApp.start();
        File news = new File(TestApp.serverFolder, "news");
        news.mkdirs();
        File item = new File(news, "tg.json");
        Files.write(item.toPath(), ("{\"title\":\"Reports now faster\",\"content\":\"Narrative reports"
                + " run twice as fast.\",\"url\":\"\",\"date\":\"2020-01-02\"}").getBytes(StandardCharsets.UTF_8));
        // The item is deleted in finally, so other tests that use the same server folder do not
        // see it.
        try {
            TestApp.onEdt(() -> TestApp.app().getAction("News").actionPerformed(null));
            // The shown message has the title in bold followed by the content after a line break.
            TestApp.waitFor(() -> TestApp.messages.toString().contains("<b>Reports now faster</b><br>Narrative reports run twice as fast."), 30);
        } finally {
            item.delete();
        }
    }

    @Test
    void newerVersionIsDownloadedIntoTheUpdatesFolder() throws Exception {
        TestApp.start();
        File updates = new File(TestApp.serverFolder, "updates");
        updates.mkdirs();
        File older = new File(updates, "TreeView-1.3.9-linux.sh");
        File newer = new File(updates, "TreeView-1.4.0-linux.sh");
        try {
            // Only an older version is offered at first. The test expects 1.3.9 to count as older
            // than the version the About box shows, which holds only if each part is compared as a
            // number (9 below 12) rather than as text.
            Files.write(older.toPath(), new byte[5000]);
            // Clearing the messages first keeps earlier messages from satisfying the wait.
            TestApp.messages.clear();
            TestApp.onEdt(() -> TestApp.app().getAction("Updates").actionPerformed(null));
            TestApp.waitFor(() -> TestApp.messages.contains("You are using the latest version of TreeView."), 30);

            Files.write(newer.toPath(), new byte[6000]);
            TestApp.onEdt(() -> TestApp.app().getAction("Updates").actionPerformed(null));
            // The download lands in the application directory's updates folder, not the server
            // folder. Its expected length of 6000 matches the bytes written.
            File saved = new File(Config.getApplicationDirectory(), "updates/TreeView-1.4.0-linux.sh");
            TestApp.waitFor(() -> saved.length() == 6000 && TestApp.messages.toString().contains("has been downloaded"), 30);
            assertTrue(TestApp.messages.toString().contains("TreeView 1.4.0 is available"), TestApp.messages.toString());
        } finally {
            older.delete();
            newer.delete();
        }
    }

    /** The Research view lists the people and starts its browser on a search for the current person. */
    @Test
    void researchViewSearchesForTheCurrentPerson() throws Exception {
        // Creates a project with the single person Ada Lovelace.
        TestApp.newTree("Research", "Ada Lovelace");
        // invokeLater leaves the test thread free to poll while the view builds.
        SwingUtilities.invokeLater(() -> TestApp.app().getAction("Research").actionPerformed(null));
        ResearchController research = ResearchController.getInstance();
        JPanel panel = research.getView();
        // The wait needs both the people table's one row and the controller's JavaFX panel; field
        // returns null while that panel is unset.
        TestApp.waitFor(() -> field(panel, "peopleTablePanel", PeopleTablePanel.class).getTable().getRowCount() == 1
                && field(research, "jfxPanel", JFXPanel.class) != null, 20);
        // the page itself is a third-party site
        TestApp.waitFor(() -> field(panel, "locationTextField", JTextField.class).getText()
                .startsWith("http://www.thegenealogist.co.uk/search/master/") && field(panel, "locationTextField", JTextField.class)
                .getText().contains("&fn=Ada&sn=Lovelace&"), 30);
    }

    /** The help pages open in the system browser (not testable here); the About box is local. */
    @Test
    void aboutBoxShowsNameAndVersion() throws Exception {
        // Starts the application without opening any project.
        TestApp.start();
        // invokeLater returns at once, so the test can look for the dialog the action opens.
        SwingUtilities.invokeLater(() -> TestApp.app().getAction("About").actionPerformed(null));
        TestApp.waitFor(() -> TestApp.showing(AboutDialog.class) != null, 20);
        AboutDialog about = TestApp.showing(AboutDialog.class);
        assertEquals("About TreeView", about.getTitle());
        // The version is read from the dialog's private label.
        assertEquals("1.3.12", field(about, "versionValueLabel", JLabel.class).getText());
        TestApp.onEdt(() -> TestApp.button(about, "Close").doClick());
        // Clicking Close must hide the dialog.
        TestApp.waitFor(() -> !about.isShowing(), 10);
    }

    // ---------------------------------------------------------------- helpers

    private static File importFamily(String name) throws Exception {
        // Each test uses its own folder, so the project and export files of different tests do not
        // clash.
        File dir = TestApp.folder(name);
        File ged = new File(dir, name + ".ged");
        Files.write(ged.toPath(), GEDCOM.getBytes(StandardCharsets.UTF_8));
        File tvdb = new File(dir, name + ".tvdb");
        AppController app = TestApp.start();
        app.importGedcomAction(name, ged.getAbsolutePath(), false, false, tvdb.getAbsolutePath(), 1);
        // Import is asynchronous, so this waits up to 60 seconds until all four hold: the project
        // is open, the TreeViews view is shown, the app is idle, and the imported John is listed.
        TestApp.waitFor(() -> app.isProjectOpen(tvdb.getAbsolutePath()) && "TreeViews".equals(app.getView()) && TestApp.idle()
                && app.getIndividuals().stream().anyMatch(i -> "John Smith".equals(i.getNewName())), 60);
        return tvdb;
    }

    /** Opens the Reports view, chooses the report and John Smith as start person. */
    private static ReportsPanel showReports(String report) throws Exception {
        // Opens the Reports view; the panel is then taken from the controller.
        TestApp.onEdt(() -> TestApp.app().getAction("Reports").actionPerformed(null));
        ReportsPanel panel = (ReportsPanel) ReportController.getInstance().getView();
        TestApp.onEdt(() -> {
            JComboBox<?> names = field(panel, "reportNameComboBox", JComboBox.class);
            // Names are matched by toString. There is no break, so with duplicates the last match
            // is selected, and with no match the previous selection stays.
            for (int i = 0; i < names.getItemCount(); i++) {
                if (report.equals(names.getItemAt(i).toString())) {
                    names.setSelectedIndex(i);
                }
            }
        });
        // Every report in these tests starts from John Smith.
        selectStartPerson("John Smith");
        return panel;
    }

    /** Picks the start person through the Reports view's "Select" button and its dialog. */
    private static void selectStartPerson(String name) throws Exception {
        // The selection dialog is opened with invokeLater so the test thread can wait for it and
        // act on it.
        SwingUtilities.invokeLater(() -> ReportController.getInstance().selectIndividual());
        TestApp.waitFor(() -> TestApp.showing(SelectIndividualDialog.class) != null, 20);
        SelectIndividualDialog dialog = TestApp.showing(SelectIndividualDialog.class);
        // Each individual with that name gets a selection and an OK click. If none matches, the
        // dialog stays open and the wait below times out.
        for (Individual individual : TestApp.app().getIndividuals()) {
            if (name.equals(individual.getNewName())) {
                TestApp.onEdt(() -> {
                    field(dialog, "peopleTablePanel", PeopleTablePanel.class).changeSelectedRow(individual);
                    TestApp.button(dialog, "OK").doClick();
                });
            }
        }
        ReportsPanel panel = (ReportsPanel) ReportController.getInstance().getView();
        // The start person counts as set once the panel's text field shows the name.
        TestApp.waitFor(() -> name.equals(field(panel, "startPersonTextField", JTextField.class).getText()), 10);
    }

    /** Ticks or clears a fact type in the dialog of the Reports view's "Include..." button and saves it. */
    private static void includeFactType(String type, boolean include) throws Exception {
        // Opened with invokeLater for the same reason as the start-person dialog.
        SwingUtilities.invokeLater(() -> ReportController.getInstance().launchIncludeFactTypeDialog());
        TestApp.waitFor(() -> TestApp.showing(IncludeReportFactTypeDialog.class) != null, 20);
        IncludeReportFactTypeDialog dialog = TestApp.showing(IncludeReportFactTypeDialog.class);
        TestApp.onEdt(() -> {
            JTable table = field(dialog, "table", JTable.class);
            for (int i = 0; i < table.getRowCount(); i++) {
                // Column 1 holds the fact type's name and column 0 its include checkbox. Every row
                // with that name is changed.
                if (type.equals(String.valueOf(table.getValueAt(i, 1)))) {
                    table.setValueAt(include, i, 0);
                }
            }
            TestApp.button(dialog, "OK").doClick();
        });
        // OK saves the choice; the dialog closing marks it done.
        TestApp.waitFor(() -> !dialog.isShowing(), 10);
    }

    /** Clicks Generate as the Reports view does and waits for the report shown in the viewer. */
    private static JasperPrint generate() throws Exception {
        ReportController controller = ReportController.getInstance();
        // The viewer and its controller are private, so they are reached by reflection.
        TreeViewJRViewer viewer = field(controller, "reportViewer", TreeViewJRViewer.class);
        JRViewerController shown = field(viewer, "viewerContext", JRViewerController.class);
        // The print shown before is kept so the wait only passes on a new print object. The check
        // is by identity, so an identical report generated again still counts.
        JasperPrint before = shown.getJasperPrint();
        TestApp.onEdt(controller::generate);
        TestApp.waitFor(() -> shown.getJasperPrint() != null && shown.getJasperPrint() != before, 60);
        return shown.getJasperPrint();
    }

    /**
     * Concatenates the text of all pages in page order.
     */
    private static String text(JasperPrint jp) {
        StringBuilder text = new StringBuilder();
        for (JRPrintPage page : jp.getPages()) {
            text(page.getElements(), text);
        }
        return text.toString();
    }

    /**
     * Text elements add their full text and a newline. Frames are searched recursively, so nested
     * text keeps its place in document order, and other element types add nothing.
     */
    private static void text(List<JRPrintElement> elements, StringBuilder text) {
        for (JRPrintElement element : elements) {
            if (element instanceof JRPrintText) {
                text.append(((JRPrintText) element).getFullText()).append('\n');
            } else if (element instanceof JRPrintFrame) {
                text(((JRPrintFrame) element).getElements(), text);
            }
        }
    }

    /** Answers the save chooser an export task opens with the given file. */
    private static void saveIn(File file) throws Exception {
        // The chooser is opened by the export task, so it is polled for until it is showing.
        TestApp.waitFor(() -> chooser() != null, 20);
        JFileChooser chooser = chooser();
        TestApp.onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    private static JFileChooser chooser() {
        // Finds a showing dialog whose first content component is a JFileChooser, which is how the
        // chooser's own save dialog is laid out; returns null if there is none.
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()
                    && ((JDialog) window).getContentPane().getComponentCount() > 0
                    && ((JDialog) window).getContentPane().getComponent(0) instanceof JFileChooser) {
                return (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
            }
        }
        return null;
    }

    private static MapsPanel showMaps() throws Exception {
        // Opens the Maps view and gets its panel from the controller.
        TestApp.onEdt(() -> TestApp.app().getAction("Maps").actionPerformed(null));
        MapController maps = TestApp.controller("MapController");
        MapsPanel panel = (MapsPanel) maps.getView("MapsPanel");
        // The UK region makes bare English place names resolve to UK places.
        TestApp.onEdt(() -> field(panel, "regionComboBox", JComboBox.class).setSelectedItem("UK"));
        // The tree is filled asynchronously, so this waits until both a person and a place node
        // exist.
        TestApp.waitFor(() -> find(panel, "John Smith") != null && find(panel, "London, England") != null, 30);
        return panel;
    }

    /** Clicks an item of the popup menu of a place in the Maps view. */
    private static void popup(String place, String item) {
        // The menu is built directly from the place name and its item is clicked on the event
        // thread.
        SwingUtilities.invokeLater(() -> TestApp.button(new MapPopupMenu(new GeoLocation(place)), item).doClick());
    }

    /** Selects the person or place of that name in the tree of the Maps view, as a click does. */
    private static void select(MapsPanel panel, String name) throws Exception {
        TestApp.onEdt(() -> {
            JTree tree = field(panel, "tree", JTree.class);
            // Setting the selection path fires the tree's selection listeners as a click would.
            tree.setSelectionPath(new TreePath(find(panel, name).getPath()));
        });
    }

    private static DefaultMutableTreeNode find(MapsPanel panel, String name) {
        JTree tree = field(panel, "tree", JTree.class);
        // The search is breadth first, so the shallowest match wins. Places match on getName and
        // people on getNewName; other user objects never match.
        java.util.Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            Object object = node.getUserObject();
            if (object instanceof PlaceName ? name.equals(((PlaceName) object).getName())
                    : object instanceof Individual
                            && name.equals(((Individual) object).getNewName())) {
                return node;
            }
        }
        return null;
    }

    private static List<String> rows(File tvdb, String sql) {
        try {
            return TestApp.rows(tvdb, sql);
        } catch (Exception ex) {
            // Checked exceptions are rethrown unchecked so this can be used inside waitFor
            // lambdas.
            throw new IllegalStateException(ex);
        }
    }

    private static int waypoints(MapsPanel panel) {
        // The size of the panel's private set of waypoints, where repeated locations count once.
        return field(panel, "waypoints", java.util.Set.class).size();
    }

    private static String run(String... command) throws Exception {
        // Standard error is merged into the output. Reading all output before waiting keeps the
        // process from blocking on a full pipe. The exit code and the waitFor result are ignored.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor(30, TimeUnit.SECONDS);
        return out;
    }

    private static <T> T field(Object owner, String name, Class<T> type) {
        // Walks up the superclasses, because getDeclaredField sees only the fields declared in
        // that exact class. A wrong type throws ClassCastException, and a null field value is
        // returned as null.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return type.cast(field.get(owner));
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        throw new IllegalStateException("no field " + name);
    }

}
