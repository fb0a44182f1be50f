/*
 * Runs the application's GEDCOM import and export end to end and checks the resulting tree
 * databases with SQL. importGedcom writes the text to a .ged file and calls the controller's
 * import action, which targets either a new .tvdb beside the file or the open project. It then
 * polls the shared message list and the controller until the project is open in the tree view.
 * exportGedcom fires the Export action on the event thread, clicks through ExportDialog and the
 * file chooser, and waits for the success message. The round-trip test chains both: it imports
 * FAMILY_GED, exports it, imports the output again and runs the same queries against both
 * databases.
 */
package uk.co.milerix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import uk.co.milerix.TestApp;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.views.dialogs.ExportDialog;

/** GEDCOM files are imported as a new tree, into the open tree, and exported. */
class GedcomJobsTest {

    /** A note longer than a GEDCOM line; written as "0 @N1@ NOTE ...", its 70th character is a space. */
    private static final String NOTE = "The family left Leeds in the spring of 1880 and then went to live near the river.";

    /**
     * A small lineage-linked file with one family of three people, one dated and placed event per
     * kind, a cited source with a repository, and a shared NOTE record. The note text is split
     * with CONC and extended with CONT. The empty last element makes the text end with a newline
     * after TRLR.
     */
    private static final String FAMILY_GED = String.join("\n",
            "0 HEAD", "1 SOUR Test", "1 GEDC", "2 VERS 5.5", "2 FORM LINEAGE-LINKED", "1 CHAR UTF-8", "1 SUBM @U1@",
            "0 @U1@ SUBM", "1 NAME Jane Doe",
            "0 @S1@ SOUR", "1 TITL Parish register of Leeds", "1 AUTH Church of England", "1 TEXT Baptisms 1840-1860",
            "1 REPO @R1@", "0 @I1@ INDI", "1 NAME John /Smith/", "1 SEX M",
            "1 BIRT", "2 DATE 12 MAR 1850", "2 PLAC Leeds, Yorkshire, England", "2 SOUR @S1@", "3 PAGE p. 12",
            "1 DEAT", "2 DATE 1920", "1 NOTE @N1@", "1 FAMS @F1@",
            "0 @I2@ INDI", "1 NAME Mary /Jones/", "1 SEX F", "1 FAMS @F1@",
            "0 @I3@ INDI", "1 NAME William /Smith/", "1 SEX M", "1 BIRT", "2 DATE ABT 1875", "1 FAMC @F1@",
            "0 @F1@ FAM", "1 HUSB @I1@", "1 WIFE @I2@", "1 CHIL @I3@", "1 MARR", "2 DATE 3 JUN 1872", "2 PLAC Leeds",
            "0 @N1@ NOTE " + NOTE.substring(0, 40), "1 CONC " + NOTE.substring(40), "1 CONT on a second line",
            "0 @R1@ REPO", "1 NAME West Yorkshire Archive", "0 TRLR", "");

    /**
     * The import goes to a new tree. Every record kind in FAMILY_GED must land in its table with
     * its links intact.
     */
    @Test
    void importGedcomAsNewTree() throws Exception {
        // TestApp.folder gives each test its own directory, so the .ged, the .tvdb and the import
        // log of different tests stay apart.
        File dir = TestApp.folder("GedImport");
        File tvdb = importGedcom(dir, "Smiths1", FAMILY_GED, false);
        // TestApp.rows joins the columns of a row with "|" and returns one string per row. Rows
        // ordered by ID show that people keep their file order.
        assertEquals("[John|Smith|M, Mary|Jones|F, William|Smith|M]",
                TestApp.rows(tvdb, "SELECT GIVEN_NAME, SURNAME, SEX FROM INDIVIDUAL ORDER BY ID").toString());
        // The family's HUSB and WIFE become SPOUSE1 and SPOUSE2, and the inner joins give no row
        // if either link is missing.
        assertEquals("[John|Mary]", TestApp.rows(tvdb, "SELECT a.GIVEN_NAME, b.GIVEN_NAME FROM FAMILY f "
                + "JOIN INDIVIDUAL a ON a.ID = f.SPOUSE1 JOIN INDIVIDUAL b ON b.ID = f.SPOUSE2").toString());
        assertEquals("[William]", TestApp.rows(tvdb,
                "SELECT i.GIVEN_NAME FROM CHILD c JOIN INDIVIDUAL i ON i.ID = c.INDI_ID").toString());
        // STRING_DATE packs a date as year, month and day digits, so "12 MAR 1850" gives 18500312.
        // A year alone, as in "1920" or "ABT 1875", gives zeros for month and day, as in 19200000.
        // An event without PLAC has an empty place, and the four facts appear in the order their
        // events occur in the file.
        assertEquals("[7|18500312|1|Leeds, Yorkshire, England, 15|19200000|1|, 7|18750000|1|, 26|18720603|1|Leeds]",
                TestApp.rows(tvdb, "SELECT FACT_TYPE_ID, STRING_DATE, RECOGNISED_DATE, PLACE FROM FACT ORDER BY ID").toString());
        // A row only appears if the source, its citation's page, the repository link and the
        // repository were all stored and joined up.
        assertEquals("[Parish register of Leeds|Church of England|Baptisms 1840-1860|p. 12|West Yorkshire Archive]", TestApp.rows(tvdb,
                "SELECT s.TITLE, s.AUTHOR, s.TEXT, c.PAGE, r.NAME FROM SOURCE s JOIN CITATION c ON c.SOURCE_ID = s.ID "
                        + "JOIN REPOSITORY_LINK l ON l.SOURCE_ID = s.ID JOIN REPOSITORY r ON r.ID = l.REPOSITORY_ID").toString());
        // The CONC part is appended with no separator, which rebuilds NOTE exactly, and CONT adds
        // a line break. The pointer "1 NOTE @N1@" under John ties the note to his INDIVIDUAL row.
        assertEquals("[" + NOTE + "\non a second line|John]", TestApp.rows(tvdb,
                "SELECT n.TEXT, i.GIVEN_NAME FROM NOTE n JOIN INDIVIDUAL i ON i.ID = n.INDI_ID").toString());
        // A new-tree import also writes a log named after the tree into the same directory.
        assertTrue(new File(dir, "Smiths1_import_log.txt").isFile());
    }

    /**
     * The import goes into an already open tree. The imported records must be added after its
     * existing person, and the open project must stay the same file.
     */
    @Test
    void importGedcomIntoOpenTree() throws Exception {
        // This makes a fresh tree whose only person is Alice Brown, and that tree becomes the
        // current project that the import targets.
        File tvdb = TestApp.newTree("Browns7", "Alice Brown");
        String ged = String.join("\n", "0 HEAD", "1 CHAR UTF-8", "0 @I1@ INDI", "1 NAME Tom /Green/", "1 SEX M",
                "1 FAMS @F1@", "0 @I2@ INDI", "1 NAME Ann /Green/", "1 FAMC @F1@", "0 @F1@ FAM", "1 HUSB @I1@",
                "1 CHIL @I2@", "0 TRLR", "");
        // With toCurrentProject set, importGedcom returns the open project's file and not a new
        // file named after "Greens7".
        assertEquals(tvdb, importGedcom(tvdb.getParentFile(), "Greens7", ged, true));
        assertEquals("[Alice Brown, Tom Green, Ann Green]",
                TestApp.rows(tvdb, "SELECT GIVEN_NAME || ' ' || SURNAME FROM INDIVIDUAL ORDER BY ID").toString());
        assertEquals("[Tom|Ann]", TestApp.rows(tvdb, "SELECT p.GIVEN_NAME, c.GIVEN_NAME FROM FAMILY f JOIN INDIVIDUAL p "
                + "ON p.ID = f.SPOUSE1 JOIN CHILD ch ON ch.FAMILY_ID = f.ID JOIN INDIVIDUAL c ON c.ID = ch.INDI_ID").toString());
        // The controller's in-memory list must also hold all three people, not just the database.
        assertEquals(3, TestApp.app().getIndividuals().size());
    }

    /**
     * The test exports a freshly imported tree, checks key GEDCOM lines, then imports the export
     * and requires the same people, families, facts and notes.
     */
    @Test
    void exportGedcomAndImportItAgain() throws Exception {
        File dir = TestApp.folder("GedExport");
        File tvdb = importGedcom(dir, "Smiths19", FAMILY_GED, false);
        File ged = exportGedcom(new File(dir, "out.ged"));
        List<String> lines = Files.readAllLines(ged.toPath(), StandardCharsets.UTF_8);
        assertEquals("0 HEAD", lines.get(0));
        // The export renumbers the submitter (@U1@ becomes @1@) but keeps the note and source
        // references. It writes the month in mixed case, so "12 MAR 1850" comes back as "12 Mar
        // 1850". The full list is the failure message.
        assertTrue(lines.containsAll(List.of("1 SUBM @1@", "1 CHAR UTF-8", "2 FORM LINEAGE-LINKED", "0 @1@ SUBM", "1 NAME Jane Doe",
                "1 NAME John /Smith/", "2 DATE 12 Mar 1850", "1 NOTE @N1@", "2 SOUR @S1@",
                "2 PLAC Leeds, Yorkshire, England", "1 TITL Parish register of Leeds", "0 TRLR")), lines.toString());
        // Individual and family xrefs are matched by pattern rather than by value, because the
        // export may number them differently from the input.
        assertEquals(3, lines.stream().filter(l -> l.matches("0 @I\\d+@ INDI")).count());
        assertEquals(1, lines.stream().filter(l -> l.matches("0 @F\\d+@ FAM")).count());
        // The exported text is imported as a second, separate tree in the same directory.
        File again = importGedcom(dir, "Smiths19b", Files.readString(ged.toPath()), false);
        String people = "SELECT GIVEN_NAME, SURNAME, SEX FROM INDIVIDUAL ORDER BY ID";
        assertEquals(TestApp.rows(tvdb, people), TestApp.rows(again, people));
        String families = "SELECT a.GIVEN_NAME, b.GIVEN_NAME, c.GIVEN_NAME FROM FAMILY f JOIN INDIVIDUAL a ON a.ID = f.SPOUSE1 "
                + "JOIN INDIVIDUAL b ON b.ID = f.SPOUSE2 JOIN CHILD ch ON ch.FAMILY_ID = f.ID JOIN INDIVIDUAL c ON c.ID = ch.INDI_ID";
        assertEquals(TestApp.rows(tvdb, families), TestApp.rows(again, families));
        String facts = "SELECT FACT_TYPE_ID, STRING_DATE, PLACE FROM FACT ORDER BY ID";
        // RECOGNISED_DATE is left out of this query, so only the stored date text, the fact type
        // and the place must survive the round trip.
        assertEquals(TestApp.rows(tvdb, facts), TestApp.rows(again, facts));
        String notes = "SELECT TEXT FROM NOTE";
        assertEquals(TestApp.rows(tvdb, notes), TestApp.rows(again, notes));
    }

    /** File > Export as a user runs it: the Export dialog with its defaults, then the file chooser; waits for the result. */
    private static File exportGedcom(File target) throws Exception {
        // Recording the current message count first means only messages raised by this export are
        // searched for the success text.
        int shown = TestApp.messages.size();
        // invokeLater is used so the test thread is not blocked if the action opens a modal
        // dialog. actionPerformed is passed a null event.
        SwingUtilities.invokeLater(() -> TestApp.app().getAction("Export").actionPerformed(null));
        TestApp.waitFor(() -> TestApp.showing(ExportDialog.class) != null, 20);
        ExportDialog dialog = TestApp.showing(ExportDialog.class);
        // The dialog's defaults are kept as they are; clicking Export goes on to open the file
        // chooser.
        SwingUtilities.invokeLater(() -> TestApp.button(dialog, "Export").doClick());
        TestApp.waitFor(() -> fileChooser() != null, 20);
        // The file is set and approved on the event thread, as Swing requires for component
        // changes.
        TestApp.onEdt(() -> {
            JFileChooser chooser = fileChooser();
            chooser.setSelectedFile(target);
            chooser.approveSelection();
        });
        // The export runs after the chooser closes, so the returned file is only complete once the
        // success message has been posted.
        TestApp.waitFor(() -> newMessages(shown).contains("The Export was successful"), 60);
        return target;
    }

    /**
     * Returns null when no dialog is showing a chooser, which lets waitFor keep polling.
     */
    private static JFileChooser fileChooser() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                // Only the direct children of each dialog's content pane are checked, so a chooser
                // nested deeper inside another panel would not be found.
                for (Component component : ((JDialog) window).getContentPane().getComponents()) {
                    if (component instanceof JFileChooser) {
                        return (JFileChooser) component;
                    }
                }
            }
        }
        return null;
    }

    /** Writes the GEDCOM text to a file and imports it as NewTreeDialog's Import tab does; waits for the summary. */
    private static File importGedcom(File dir, String name, String text, boolean toCurrentProject) throws Exception {
        // TestApp.start returns the running application's controller, which every import in a test
        // shares.
        AppController app = TestApp.start();
        File ged = new File(dir, name + ".ged");
        Files.write(ged.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // An import into the open project writes to that project's own file. A new tree is created
        // beside the .ged under the same base name.
        File tvdb = toCurrentProject ? new File(app.getCurrentProjectAddress()) : new File(dir, name + ".tvdb");
        int shown = TestApp.messages.size();
        // For an import into the open project the tree name is passed as empty. The path of the
        // target file is passed in both cases.
        app.importGedcomAction(toCurrentProject ? "" : name, ged.getAbsolutePath(), false, toCurrentProject,
                tvdb.getAbsolutePath(), 2);
        // Waiting for the summary message alone is not enough, because opening the imported tree
        // and switching to the tree view can finish later.
        TestApp.waitFor(() -> newMessages(shown).stream().anyMatch(m -> m.contains("successfully imported")), 60);
        // The tests query the .tvdb only after the controller reports it open in the "TreeViews"
        // view.
        TestApp.waitFor(() -> app.isProjectOpen(tvdb.getAbsolutePath()) && "TreeViews".equals(app.getView()), 30);
        return tvdb;
    }

    /**
     * Returns the messages added since index from.
     */
    private static List<String> newMessages(int from) {
        // Other threads append to TestApp.messages, so the list is locked while its tail is read.
        synchronized (TestApp.messages) {
            // subList is only a view of the shared list, so it is copied before the lock is
            // released and later appends cannot disturb the caller.
            return List.copyOf(TestApp.messages.subList(from, TestApp.messages.size()));
        }
    }
}
