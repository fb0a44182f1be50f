/*
 * Drives the running program through its actions and dialogs as a user would, then checks the
 * result on screen and in the tree's database file. Each test gets the controller from
 * TestApp.start, and most import a small GEDCOM family through importGedcom. Dialogs are opened
 * with invokeLater so the test thread is free to wait for them with TestApp.waitFor. Component
 * changes and clicks run on the event thread through TestApp.onEdt, and private dialog fields are
 * reached by reflection through field. Outcomes are read back with TestApp.rows SQL queries
 * against the .tvdb file and from the message texts in TestApp.messages.
 */
package uk.co.milerix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import uk.co.milerix.TestApp;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Setting;
import uk.co.milerix.views.ListsPanel;
import uk.co.milerix.views.dialogs.FindDialog;
import uk.co.milerix.views.dialogs.PreferencesDialog;
import uk.co.milerix.views.dialogs.ProblemFinderDialog;
import uk.co.milerix.views.dialogs.RelationshipCalculatorDialog;
import uk.co.milerix.views.dialogs.ReplaceDialog;
import uk.co.milerix.views.dialogs.SearchDialog;
import uk.co.milerix.views.dialogs.SelectIndividualDialog;
import uk.co.milerix.views.dialogs.SoundexCalculatorDialog;
import uk.co.milerix.views.tables.FindReplaceTablePanel;
import uk.co.milerix.views.tables.FindTablePanel;
import uk.co.milerix.views.tables.PeopleTablePanel;
import uk.co.milerix.views.tables.ProblemTablePanel;
import uk.co.milerix.views.tables.SearchPeopleTablePanel;

/** Switching views, search/find/replace, problem finder, calculators, preferences, edit actions. */
class ToolJobsTest {

    /**
     * Four people in one family F1: Arthur and Edith are the parents, Alice and Tom the children.
     * The dates are chosen to cause problems: Alice dies in 1870, before her 1880 birth, and Tom's
     * 1840 birth comes before Arthur's 1850 and Edith's 1852. Brown appears in three surnames, and
     * York and Whitby are the only places, which the find and replace tests count on. The trailing
     * empty string makes the text end with a newline.
     */
    private static final String FAMILY_GED = String.join("\n",
            "0 HEAD", "1 SOUR Test", "1 GEDC", "2 VERS 5.5", "2 FORM LINEAGE-LINKED", "1 CHAR UTF-8",
            "0 @I1@ INDI", "1 NAME Arthur /Brown/", "1 SEX M", "1 BIRT", "2 DATE 5 MAY 1850", "2 PLAC York", "1 FAMS @F1@",
            "0 @I2@ INDI", "1 NAME Edith /Green/", "1 SEX F", "1 BIRT", "2 DATE 1852", "1 FAMS @F1@",
            "0 @I3@ INDI", "1 NAME Alice /Brown/", "1 SEX F", "1 BIRT", "2 DATE 3 MAR 1880", "2 PLAC Whitby",
            "1 DEAT", "2 DATE 1870", "1 FAMC @F1@",
            "0 @I4@ INDI", "1 NAME Tom /Brown/", "1 SEX M", "1 BIRT", "2 DATE 1840", "1 FAMC @F1@",
            "0 @F1@ FAM", "1 HUSB @I1@", "1 WIFE @I2@", "1 CHIL @I3@", "1 CHIL @I4@", "0 TRLR", "");

    /**
     * Walks through Charts, Lists (Repositories, then Notes) and Trees, then goes back twice and
     * forward twice. Moving from Repositories to Notes adds no history step of its own: the first
     * Back from Trees lands on Lists still showing Notes, and the second lands on Charts. After
     * two Forwards the forward history is empty and Back stays enabled.
     */
    @Test
    void switchViewsListsAndHistory() throws Exception {
        AppController app = TestApp.start();
        TestApp.newTree("Views", "Ann Views");
        // newTree can return while the new tree is still loading (the view was TreeViews already): wait for its people
        TestApp.waitFor(() -> app.getIndividuals().stream().anyMatch(i -> "Ann".equals(i.getGivenName())), 60);
        // An empty task on the event thread returns only after the events already queued there
        // have run, so the view has settled before the actions below.
        TestApp.onEdt(() -> { });
        // The actions are called with a null event; shownCard then names the first visible child
        // of the main sub-panel.
        TestApp.onEdt(() -> app.getAction("Charts").actionPerformed(null));
        assertEquals("Charts", app.getView());
        assertEquals("ChartsPanel", shownCard(app));
        TestApp.onEdt(() -> app.getAction("ListRepository").actionPerformed(null));
        assertEquals("Lists", app.getView());
        assertEquals("ListsPanel", shownCard(app));
        assertEquals("RepositoriesTablePanel", shownList(app));
        TestApp.onEdt(() -> app.getAction("ListNote").actionPerformed(null));
        assertEquals("NotesTablePanel", shownList(app));
        TestApp.onEdt(() -> app.getAction("Trees").actionPerformed(null));
        assertEquals("TreesPanel", shownCard(app));
        TestApp.onEdt(() -> app.getAction("Back").actionPerformed(null));
        assertEquals("Lists", app.getView());
        assertEquals("NotesTablePanel", shownList(app));
        TestApp.onEdt(() -> app.getAction("Back").actionPerformed(null));
        assertEquals("Charts", app.getView());
        TestApp.onEdt(() -> app.getAction("Forward").actionPerformed(null));
        assertEquals("Lists", app.getView());
        TestApp.onEdt(() -> app.getAction("Forward").actionPerformed(null));
        assertEquals("Trees", app.getView());
        assertTrue(app.getForwardHistory().isEmpty());
        assertTrue(app.getAction("Back").isEnabled());
    }

    /**
     * Searching for first name ali and surname brown leaves one row, Alice Brown. Choosing it with
     * OK must make her the current person in the tree tabs, compared by the database ID read from
     * the INDIVIDUAL table, and must switch to the TreeViews view.
     */
    @Test
    void searchIndividualGoesToThePersonFound() throws Exception {
        AppController app = TestApp.start();
        File tvdb = importGedcom("Search", FAMILY_GED);
        // Queued rather than run through onEdt, so the test thread does not wait on the task that
        // opens the dialog; it polls until the dialog is showing.
        SwingUtilities.invokeLater(() -> app.getAction("Search").actionPerformed(null));
        TestApp.waitFor(() -> TestApp.showing(SearchDialog.class) != null, 20);
        SearchDialog dialog = TestApp.showing(SearchDialog.class);
        JTable table = ((SearchPeopleTablePanel) field(dialog, "table")).getTable();
        TestApp.onEdt(() -> {
            ((JTextField) field(dialog, "firstNameTextField")).setText("ali");
            ((JTextField) field(dialog, "lastNameTextField")).setText("brown");
            TestApp.button(dialog, "Search").doClick();
        });
        assertEquals(1, table.getRowCount());
        TestApp.onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            TestApp.button(dialog, "OK").doClick();
        });
        TestApp.waitFor(() -> !dialog.isShowing(), 10);
        // rows returns each result row as a string; this takes the single ID column of Alice's
        // row.
        String aliceId = TestApp.rows(tvdb, "SELECT ID FROM INDIVIDUAL WHERE GIVEN_NAME = 'Alice'").get(0);
        TreeViewTabController tabs = TestApp.controller("TreeViewTabController");
        assertEquals(aliceId, String.valueOf(tabs.getCurrentId().getId()));
        assertEquals("TreeViews", app.getView());
    }

    /**
     * The search text brown matches the three Brown surnames. whit with exact matching finds
     * nothing and brings up the sorry message. With exact matching turned off, it finds the
     * partial match in Whitby, a place, as a single row.
     */
    @Test
    void findTextAcrossTheDatabase() throws Exception {
        AppController app = TestApp.start();
        importGedcom("Find", FAMILY_GED);
        SwingUtilities.invokeLater(() -> app.getAction("Find").actionPerformed(null));
        TestApp.waitFor(() -> TestApp.showing(FindDialog.class) != null, 20);
        FindDialog dialog = TestApp.showing(FindDialog.class);
        JTable table = ((FindTablePanel) field(dialog, "table")).getTable();
        JTextField find = (JTextField) field(dialog, "findTextField");
        TestApp.onEdt(() -> {
            find.setText("brown");
            TestApp.button(dialog, "Find").doClick();
        });
        // Column 1 holds the kind of match as type:field, once per Brown surname.
        assertEquals("[Name:surname, Name:surname, Name:surname]", column(table, 1).toString());
        TestApp.onEdt(() -> {
            find.setText("whit");
            TestApp.button(dialog, "Find").doClick();
        });
        assertEquals(0, table.getRowCount());
        assertTrue(TestApp.messages.contains("Sorry, no data could be found."));
        TestApp.onEdt(() -> {
            ((JCheckBox) field(dialog, "matchExactTextCheckBox")).setSelected(false);
            TestApp.button(dialog, "Find").doClick();
        });
        assertEquals("[Fact:place]", column(table, 1).toString());
        assertTrue(column(table, 2).get(0).contains("Whitby"));
        TestApp.onEdt(() -> TestApp.button(dialog, "Cancel").doClick());
    }

    /**
     * Replacing Brown with Browne in all three found rows renames Arthur, Alice and Tom in the
     * database and leaves Edith Green unchanged; the expected list follows the order of the people
     * in the GEDCOM.
     */
    @Test
    void findAndReplaceChangesTheTree() throws Exception {
        AppController app = TestApp.start();
        File tvdb = importGedcom("Replace", FAMILY_GED);
        SwingUtilities.invokeLater(() -> app.getAction("Find Replace").actionPerformed(null));
        TestApp.waitFor(() -> TestApp.showing(ReplaceDialog.class) != null, 20);
        ReplaceDialog dialog = TestApp.showing(ReplaceDialog.class);
        TestApp.onEdt(() -> {
            ((JTextField) field(dialog, "findTextField")).setText("Brown");
            ((JTextField) field(dialog, "replaceWithTextField")).setText("Browne");
            TestApp.button(dialog, "Find").doClick();
        });
        assertEquals(3, ((FindReplaceTablePanel) field(dialog, "table")).getTable().getRowCount());
        TestApp.onEdt(() -> TestApp.button(dialog, "Select All").doClick());
        TestApp.onEdt(() -> TestApp.button(dialog, "Replace").doClick());
        assertTrue(TestApp.messages.contains("All rows were replaced."));
        assertEquals("[Arthur|Browne, Edith|Green, Alice|Browne, Tom|Browne]",
                TestApp.rows(tvdb, "SELECT GIVEN_NAME, SURNAME FROM INDIVIDUAL ORDER BY ID").toString());
        TestApp.onEdt(() -> TestApp.button(dialog, "Cancel").doClick());
    }

    /**
     * Column 1 is the person and column 2 the description. The same pairs must be stored in the
     * PROBLEM table, sorted by person and then by ID. Alice gets two problems from her swapped
     * dates and Tom gets three because he is older than both parents.
     */
    @Test
    void problemFinderListsTheProblems() throws Exception {
        AppController app = TestApp.start();
        File tvdb = importGedcom("Problems", FAMILY_GED);
        SwingUtilities.invokeLater(() -> app.getAction("Problem").actionPerformed(null));
        TestApp.waitFor(() -> TestApp.showing(ProblemFinderDialog.class) != null, 20);
        ProblemFinderDialog dialog = TestApp.showing(ProblemFinderDialog.class);
        JTable table = ((ProblemTablePanel) field(dialog, "problemTablePanel")).getTable();
        List<String> shown = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            shown.add(table.getValueAt(row, 1) + "|" + table.getValueAt(row, 2));
        }
        // Alice was born after her death, Tom before his parents
        assertEquals("[Alice Brown|Event(s) happened after death - Birth after death, "
                + "Alice Brown|Event(s) happened before birth - Death before birth, "
                + "Tom Brown|Birth happened before parents' birth, Tom Brown|Father's age is invalid, "
                + "Tom Brown|Mother's age is invalid]", shown.toString());
        assertEquals(shown, TestApp.rows(tvdb, "SELECT NAME, DESCRIPTION FROM PROBLEM ORDER BY INDI_ID, ID"));
        TestApp.onEdt(() -> {
            // Row 2 is Tom's birth-before-parents problem; marking it sets FLAG to 1, so after OK
            // his is the only flagged row in the database.
            table.setRowSelectionInterval(2, 2);
            TestApp.button(dialog, "Mark as not a problem").doClick();
            TestApp.button(dialog, "OK").doClick();
        });
        assertEquals("[Tom Brown|1]", TestApp.rows(tvdb, "SELECT NAME, FLAG FROM PROBLEM WHERE FLAG = 1").toString());
        TestApp.waitFor(() -> !dialog.isShowing(), 10);
    }

    /**
     * George and Mary's children Harry and Ivy each start a line: Harry, Jack, Leo and Ivy, Kate,
     * Mia. Leo and Mia are both three generations below George and Mary, so they are second
     * cousins. Leo is three generations below George, so he is George's great grandson; the result
     * describes the first person picked.
     */
    @Test
    void relationshipCalculator() throws Exception {
        AppController app = TestApp.start();
        importGedcom("Cousins", String.join("\n", "0 HEAD", "1 CHAR UTF-8",
                "0 @I1@ INDI", "1 NAME George /Hill/", "1 SEX M", "1 FAMS @F1@",
                "0 @I2@ INDI", "1 NAME Mary /Hill/", "1 SEX F", "1 FAMS @F1@",
                "0 @I3@ INDI", "1 NAME Harry /Hill/", "1 SEX M", "1 FAMC @F1@", "1 FAMS @F2@",
                "0 @I4@ INDI", "1 NAME Ivy /Hill/", "1 SEX F", "1 FAMC @F1@", "1 FAMS @F3@",
                "0 @I5@ INDI", "1 NAME Jack /Hill/", "1 SEX M", "1 FAMC @F2@", "1 FAMS @F4@",
                "0 @I6@ INDI", "1 NAME Kate /Dale/", "1 SEX F", "1 FAMC @F3@", "1 FAMS @F5@",
                "0 @I7@ INDI", "1 NAME Leo /Hill/", "1 SEX M", "1 FAMC @F4@",
                "0 @I8@ INDI", "1 NAME Mia /Ford/", "1 SEX F", "1 FAMC @F5@",
                "0 @F1@ FAM", "1 HUSB @I1@", "1 WIFE @I2@", "1 CHIL @I3@", "1 CHIL @I4@",
                "0 @F2@ FAM", "1 HUSB @I3@", "1 CHIL @I5@", "0 @F3@ FAM", "1 WIFE @I4@", "1 CHIL @I6@",
                "0 @F4@ FAM", "1 HUSB @I5@", "1 CHIL @I7@", "0 @F5@ FAM", "1 WIFE @I6@", "1 CHIL @I8@", "0 TRLR", ""));
        SwingUtilities.invokeLater(() -> app.getAction("Relationship").actionPerformed(null));
        TestApp.waitFor(() -> TestApp.showing(RelationshipCalculatorDialog.class) != null, 20);
        RelationshipCalculatorDialog dialog = TestApp.showing(RelationshipCalculatorDialog.class);
        JButton select1 = (JButton) field(dialog, "selectButton1");
        JButton select2 = (JButton) field(dialog, "selectButton2");
        JTextArea result = (JTextArea) field(dialog, "resultTextArea");
        pick(select1, "Leo");
        pick(select2, "Mia");
        TestApp.onEdt(() -> TestApp.button(dialog, "Calculate").doClick());
        assertEquals("2nd cousin", result.getText());
        pick(select2, "George");
        TestApp.onEdt(() -> TestApp.button(dialog, "Calculate").doClick());
        assertEquals("great grandson", result.getText());
        TestApp.onEdt(() -> TestApp.button(dialog, "OK").doClick());
    }

    /**
     * Runs five surnames through the calculator and collects each code. Under Soundex, Robert
     * gives R then 1, 6, 3 for b, r, t: R163. In Ashcraft the s and c on either side of h share
     * one code: A261. In Pfister the f's code equals P's and is dropped: P236. In Tymczak the c
     * and z merge: T522. O'Hara has only r coded, padded with zeros: O600.
     */
    @Test
    void soundexCalculator() throws Exception {
        AppController app = TestApp.start();
        SwingUtilities.invokeLater(() -> app.getAction("Soundex").actionPerformed(null));
        TestApp.waitFor(() -> TestApp.showing(SoundexCalculatorDialog.class) != null, 20);
        SoundexCalculatorDialog dialog = TestApp.showing(SoundexCalculatorDialog.class);
        // AtomicReference lets the lambda running on the event thread build a value that the test
        // thread then reads.
        AtomicReference<String> codes = new AtomicReference<String>("");
        TestApp.onEdt(() -> {
            for (String name : new String[] {"Robert", "Ashcraft", "Pfister", "Tymczak", "O'Hara"}) {
                ((JTextField) field(dialog, "surnameTextField")).setText(name);
                TestApp.button(dialog, "Calculate").doClick();
                codes.set(codes.get() + ((JTextField) field(dialog, "resultTextField")).getText() + " ");
            }
            TestApp.button(dialog, "Close").doClick();
        });
        assertEquals("R163 A261 P236 T522 O600 ", codes.get());
        TestApp.waitFor(() -> !dialog.isShowing(), 10);
    }

    @Test
    void preferencesAreSavedAndApplied() throws Exception {
        AppController app = TestApp.start();
        File tvdb = importGedcom("Prefs", FAMILY_GED);
        // customWords.txt in the application directory is seeded with two words, and the dialog's
        // word list must show both before one is removed.
        File words = new File(Config.getApplicationDirectory(), "customWords.txt");
        words.getParentFile().mkdirs();
        Files.write(words.toPath(), List.of("Ashcraft", "Pfister"), StandardCharsets.UTF_8);
        SwingUtilities.invokeLater(() -> app.getAction("Preferences").actionPerformed(null));
        TestApp.waitFor(() -> TestApp.showing(PreferencesDialog.class) != null, 20);
        PreferencesDialog dialog = TestApp.showing(PreferencesDialog.class);
        JList<?> wordList = (JList<?>) field(dialog, "customWordList");
        TestApp.onEdt(() -> {
            ((JCheckBox) field(dialog, "showNewsCheckBox")).setSelected(false);
            ((JSpinner) field(dialog, "age6Spinner")).setValue(30); // mothers from 30: Edith was 28 at Alice's birth
            ((JTabbedPane) field(dialog, "tabbedPane")).setSelectedIndex(4);
        });
        // Waits until the list holds both seeded words before selecting one of them.
        TestApp.waitFor(() -> wordList.getModel().getSize() == 2, 10);
        TestApp.onEdt(() -> {
            wordList.setSelectedValue("Ashcraft", false);
            ((JButton) field(dialog, "removeCustomButton")).doClick();
        });
        // the word is typed into the input box before the test's message answerer sees it
        SwingUtilities.invokeLater(() -> {
            // Queued before the Add click below, this task runs only once that click is under way
            // and the Add new word box is showing; it types Tymczak into the box and presses OK.
            SwingUtilities.invokeLater(() -> {
                JDialog input = dialogTitled("Add new word");
                textField(input).setText("Tymczak");
                TestApp.button(input, "OK").doClick();
            });
            ((JButton) field(dialog, "addCustomButton")).doClick();
        });
        // Two words again: Ashcraft has been removed and Tymczak added after Pfister.
        TestApp.waitFor(() -> wordList.getModel().getSize() == 2 && "Tymczak".equals(wordList.getModel().getElementAt(1)), 10);
        TestApp.onEdt(() -> TestApp.button(dialog, "OK").doClick());
        TestApp.waitFor(() -> !dialog.isShowing(), 10);
        TestApp.onEdt(() -> { }); // AppController.preferencesAction has taken the values
        try {
            // After OK the words file holds the list as the dialog left it.
            assertEquals(List.of("Pfister", "Tymczak"), Files.readAllLines(words.toPath()));
            // The settings file sits in the local storage directory of the application context and
            // is read back with XMLDecoder as a Setting bean.
            File settingsFile = new File(Config.app.getContext().getLocalStorage().getDirectory(), "settings.xml");
            // the program may be writing the file again: read it once it is whole
            TestApp.waitFor(() -> {
                try (XMLDecoder decoder = new XMLDecoder(new FileInputStream(settingsFile))) {
                    Setting saved = (Setting) decoder.readObject();
                    return saved.getAgeForMotherFrom() == 30 && !saved.isShowNews();
                } catch (Exception ex) {
                    // A half-written or missing file fails to decode, and returning false makes
                    // waitFor try again.
                    return false;
                }
            }, 10);
            // the new age limit is applied: the mothers' ages are checked again
            TestApp.waitFor(() -> rowsOf(tvdb, "SELECT NAME FROM PROBLEM WHERE ERROR_CODE = 12 ORDER BY INDI_ID")
                    .equals(List.of("Alice Brown", "Tom Brown")), 20);
        } finally {
            // Puts mother age 14 and news on back and saves them, even when an assertion has
            // failed, so the values chosen here do not outlast the test.
            Config.settings.setAgeForMotherFrom(14);
            Config.settings.setShowNews(true);
            Config.saveSettings();
        }
    }

    /**
     * Copy, Paste and Cut must act on the text field that sent the event and on the system
     * clipboard. Copying all of Brown and pasting at the end gives BrownBrown. Cutting the first
     * five characters leaves Brown and puts Brown on the clipboard.
     */
    @Test
    void cutCopyPasteInATextField() throws Exception {
        AppController app = TestApp.start();
        JTextField search = (JTextField) field(app.getAppFrameView(), "searchTextField");
        // as from the text field's own key binding: the event comes from the field
        ActionEvent fromField = new ActionEvent(search, ActionEvent.ACTION_PERFORMED, "");
        TestApp.onEdt(() -> {
            app.getAction("Trees").actionPerformed(null);
            search.setText("Brown");
            search.selectAll();
            app.getAction("Copy").actionPerformed(fromField);
            search.setCaretPosition(search.getText().length());
            app.getAction("Paste").actionPerformed(fromField);
        });
        assertEquals("BrownBrown", search.getText());
        TestApp.onEdt(() -> {
            search.select(0, 5);
            app.getAction("Cut").actionPerformed(fromField);
        });
        assertEquals("Brown", search.getText());
        assertEquals("Brown", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // Empties the search field so it does not keep the test's text.
        TestApp.onEdt(() -> search.setText(""));
    }

    // ---------------------------------------------------------------- helpers

    /** Writes the GEDCOM text to a file and imports it as a new tree, as the New Tree dialog's Import tab does. */
    private static File importGedcom(String name, String text) throws Exception {
        AppController app = TestApp.start();
        File dir = TestApp.folder(name);
        File ged = new File(dir, name + ".ged");
        Files.write(ged.toPath(), text.getBytes(StandardCharsets.UTF_8));
        File tvdb = new File(dir, name + ".tvdb");
        // Only messages shown after this point count, so a success message from an earlier import
        // cannot end the wait.
        int shown = TestApp.messages.size();
        app.importGedcomAction(name, ged.getAbsolutePath(), false, false, tvdb.getAbsolutePath(), 2);
        TestApp.waitFor(() -> TestApp.messages.subList(shown, TestApp.messages.size()).stream()
                .anyMatch(m -> m.contains("successfully imported")), 60);
        // The import finishes after the call returns; the tree counts as ready once its .tvdb
        // project is open and the view has moved to TreeViews.
        TestApp.waitFor(() -> app.isProjectOpen(tvdb.getAbsolutePath()) && "TreeViews".equals(app.getView()), 60);
        return tvdb;
    }

    /** Clicks a Select... button of the relationship calculator and picks the person in the list it opens. */
    private static void pick(JButton selectButton, String givenName) throws Exception {
        // Clicked through invokeLater so the test thread is free to wait for the selection dialog
        // the click opens.
        SwingUtilities.invokeLater(selectButton::doClick);
        TestApp.waitFor(() -> TestApp.showing(SelectIndividualDialog.class) != null, 20);
        SelectIndividualDialog select = TestApp.showing(SelectIndividualDialog.class);
        PeopleTablePanel people = (PeopleTablePanel) field(select, "peopleTablePanel");
        TestApp.onEdt(() -> {
            // Selects each listed person with that given name; the given names in these trees are
            // all different, so that is one person.
            for (Individual individual : people.getModelData()) {
                if (givenName.equals(individual.getGivenName())) {
                    people.changeSelectedRow(individual);
                }
            }
            TestApp.button(select, "OK").doClick();
        });
        TestApp.waitFor(() -> !select.isShowing(), 10);
    }

    /**
     * Returns the first showing JDialog with exactly that title from all windows of the process,
     * or throws IllegalStateException if none is showing.
     */
    private static JDialog dialogTitled(String title) {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                return (JDialog) window;
            }
        }
        throw new IllegalStateException("no dialog " + title);
    }

    /**
     * Searches depth-first in component order and returns the first JTextField found, or null when
     * the container holds none.
     */
    private static JTextField textField(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTextField) {
                return (JTextField) component;
            }
            if (component instanceof Container && textField((Container) component) != null) {
                return textField((Container) component);
            }
        }
        return null;
    }

    /**
     * Turns any exception from TestApp.rows into an unchecked IllegalStateException, which lets
     * the query be used inside the waitFor condition above.
     */
    private static List<String> rowsOf(File tvdb, String sql) {
        try {
            return TestApp.rows(tvdb, sql);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Reads one column of every row as text through String.valueOf, so a null cell becomes "null".
     */
    private static List<String> column(JTable table, int column) {
        List<String> values = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            values.add(String.valueOf(table.getValueAt(row, column)));
        }
        return values;
    }

    private static String shownCard(AppController app) {
        return visibleChild(app.getAppFrameView().getSubMainPanel());
    }

    /**
     * Finds the Lists view through its controller and names the first visible child of its list
     * container.
     */
    private static String shownList(AppController app) throws Exception {
        ListsPanel lists = (ListsPanel) ((uk.co.milerix.controllers.ListController) TestApp.controller("ListController")).getView();
        return visibleChild(lists.getListContainerPanel());
    }

    /**
     * Returns the simple class name of the first visible child, or an empty string when none is
     * visible.
     */
    private static String visibleChild(JPanel panel) {
        for (Component component : panel.getComponents()) {
            if (component.isVisible()) {
                return component.getClass().getSimpleName();
            }
        }
        return "";
    }

    /**
     * Reads a field by name, private ones included, starting at the object's own class and moving
     * up through the superclasses, since getDeclaredField sees only fields the class itself
     * declares. The first class declaring the name wins; if none does, or the read fails, an
     * IllegalStateException is thrown.
     */
    private static Object field(Object owner, String name) {
        try {
            Class<?> type = owner.getClass();
            while (type != null) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(owner);
                } catch (NoSuchFieldException ex) {
                    type = type.getSuperclass();
                }
            }
            throw new NoSuchFieldException(name);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
