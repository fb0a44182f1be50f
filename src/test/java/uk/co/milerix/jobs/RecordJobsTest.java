/*
 * Works the record dialogs of the running program as a user would. Each test opens a tree, then
 * opens a person's edit dialog, the family panel, a Lists view or the Author action. It fills
 * dialogs by writing their private fields, found by reflection, and checks the tree's database
 * through SQL. Buttons that open a modal dialog are clicked through invokeLater so the test thread
 * stays free to wait for the dialog; other clicks run through TestApp.onEdt. Saves can land after
 * a dialog closes, so database checks go through expect, which polls until the rows match; after
 * each test, any JDialog still showing is closed.
 */
package uk.co.milerix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import uk.co.milerix.TestApp;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.ListController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.views.DatePickerPanel;
import uk.co.milerix.views.HTMLEditorPanel;
import uk.co.milerix.views.ImageViewerPanel;
import uk.co.milerix.views.dialogs.AddAddressDialog;
import uk.co.milerix.views.dialogs.AddAuthorDialog;
import uk.co.milerix.views.dialogs.AddCitationDialog;
import uk.co.milerix.views.dialogs.AddExistingMediaDialog;
import uk.co.milerix.views.dialogs.AddFactDialog;
import uk.co.milerix.views.dialogs.AddMediaDialog;
import uk.co.milerix.views.dialogs.AddNoteDialog;
import uk.co.milerix.views.dialogs.AddRepositoryDialog;
import uk.co.milerix.views.dialogs.AddSourceDialog;
import uk.co.milerix.views.dialogs.ViewAddressDialog;
import uk.co.milerix.views.dialogs.ViewCitationDialog;
import uk.co.milerix.views.dialogs.ViewFactDialog;
import uk.co.milerix.views.dialogs.ViewIndividualDialog;
import uk.co.milerix.views.dialogs.ViewMediaDialog;
import uk.co.milerix.views.dialogs.ViewNoteDialog;
import uk.co.milerix.views.dialogs.ViewRepositoryDialog;
import uk.co.milerix.views.dialogs.ViewSourceDialog;

/** Facts, citations, sources, repositories, notes, media, addresses and the author of a tree. */
class RecordJobsTest {

    /** A failed test must not leave its dialogs open over the next test. */
    @AfterEach
    void closeDialogs() throws Exception {
        // Window.getWindows can return windows no longer on screen, so only showing dialogs are
        // disposed.
        for (Window window : Window.getWindows()) {
            if (window instanceof javax.swing.JDialog && window.isShowing()) {
                close(window);
            }
        }
    }

    @Test
    void addFactsToIndividual() throws Exception {
        File tvdb = newTree("rjFacts");
        // The dialog opens at tab 0, where its events table and add fact button are used.
        ViewIndividualDialog person = openIndividual(tvdb, 0);
        addFact(person, "addFactButton", "Occupation", "1901", "Leeds");
        // The leading + makes addFact create a new fact type named Apprenticeship.
        addFact(person, "addFactButton", "+Apprenticeship", "1890", "York");
        // Both facts belong to person 1, the only person, and each year-only date is stored with
        // RECOGNISED_DATE 1.
        expect("[Occupation|1|Leeds|1, Apprenticeship|1|York|1]", tvdb, "SELECT t.FTYPE, f.RECOGNISED_DATE, f.PLACE, f.INDI_ID "
                + "FROM FACT f JOIN FACT_TYPE t ON t.ID = f.FACT_TYPE_ID ORDER BY f.ID");
        // The sentence is the fixed text addFact types for every new type.
        expect("[served an apprenticeship]", tvdb, "SELECT SENTENCE FROM FACT_TYPE WHERE FTYPE = 'Apprenticeship'");
        JTable events = table(field(person, "eventsTablePanel"));
        assertEquals(2, events.getRowCount());
        // The test does not fix the row order of the events table, so only membership is checked.
        assertTrue(Arrays.asList(cell(events, 0, 0), cell(events, 1, 0)).contains("Apprenticeship"));
        close(person);
    }

    @Test
    void addFactToFamily() throws Exception {
        // This test needs a family, which the imported couple gives.
        File tvdb = importTree("rjFamily");
        TreeViewTabController tabs = TestApp.controller("TreeViewTabController");
        int john = Integer.parseInt(TestApp.rows(tvdb, "SELECT ID FROM INDIVIDUAL WHERE GIVEN_NAME = 'John'").get(0));
        // The current person and the Family view are set in one task, so the view is built for
        // John.
        TestApp.onEdt(() -> {
            tabs.setCurrentId(john);
            tabs.triggerView("Family");
        });
        // familyPanel stays null until the Family view is first built, so its value is read again
        // on every poll.
        TestApp.waitFor(() -> field(tabs, "familyPanel") != null && ((Component) field(tabs, "familyPanel")).isShowing(), 20);
        Object familyPanel = field(tabs, "familyPanel");
        addFact(familyPanel, "addFamilyFactButton", "Divorce", "1890", "York");
        // The comparison f.FAMILY_ID = m.ID gives 1 because the tree has one family.
        expect("[16|York|1]", tvdb, "SELECT f.FACT_TYPE_ID, f.PLACE, f.FAMILY_ID = m.ID FROM FACT f, FAMILY m WHERE f.FACT_TYPE_ID = 16");
        assertEquals("Divorce", cell(table(field(familyPanel, "factTablePanel")), 0, 0));
        TestApp.onEdt(() -> tabs.triggerView("Pedigree"));
    }

    @Test
    void editMakePrivateAndDeleteFact() throws Exception {
        File tvdb = newTree("rjFactEdit");
        ViewIndividualDialog person = openIndividual(tvdb, 0);
        addFact(person, "addFactButton", "Birth", "1870", "York");
        select(field(person, "eventsTablePanel"), 0);
        ViewFactDialog fact = clickFor(person, "editFactButton", ViewFactDialog.class);
        // The message count is taken before the click, so the message the private button shows can
        // be found by its index.
        int shown = TestApp.messages.size();
        TestApp.onEdt(() -> setText(field(fact, "placeComboBox"), "Whitby"));
        // The private button is queued, not run through onEdt, so the test thread is free to wait
        // for its message.
        SwingUtilities.invokeLater(() -> click(fact, "privateButton"));
        TestApp.waitFor(() -> TestApp.messages.size() > shown, 10);
        assertEquals("This fact is now private.", TestApp.messages.get(shown));
        TestApp.onEdt(() -> click(fact, "saveButton"));
        // The place change and the private flag are both stored when the dialog is saved.
        expect("[Whitby|1]", tvdb, "SELECT PLACE, IS_PRIVATE FROM FACT");
        select(field(person, "eventsTablePanel"), 0);
        TestApp.onEdt(() -> click(person, "setPrivateFactButton"));
        // The private button in the person dialog turns the flag back off.
        expect("[Whitby|0]", tvdb, "SELECT PLACE, IS_PRIVATE FROM FACT");
        select(field(person, "eventsTablePanel"), 0);
        // The removal is queued, and expect then polls for the empty FACT table.
        SwingUtilities.invokeLater(() -> click(person, "removeFactButton"));
        expect("[]", tvdb, "SELECT ID FROM FACT");
        TestApp.waitFor(() -> table(field(person, "eventsTablePanel")).getRowCount() == 0, 10);
        close(person);
    }

    @Test
    void addEditAndDeleteCitation() throws Exception {
        File tvdb = newTree("rjCitation");
        // Tab 1 is where the citations table is used.
        ViewIndividualDialog person = openIndividual(tvdb, 1);
        addCitation(person, "Parish register", "p. 4");
        select(field(person, "citationsTablePanel"), 0);
        ViewCitationDialog view = clickFor(person, "editCitationButton", ViewCitationDialog.class);
        // The view dialog shows the cited source by its title.
        assertEquals("Parish register", this.<JTextComponent>field(view, "sourceTextField").getText());
        TestApp.onEdt(() -> {
            setText(field(view, "pageTextField"), "p. 5");
            // The close button is enough to store the page change.
            click(view, "closeButton");
        });
        expect("[p. 5]", tvdb, "SELECT PAGE FROM CITATION");
        // a note of the citation is deleted on its own: the citation stays
        select(field(person, "citationsTablePanel"), 0);
        // The citation is opened again because the first dialog was closed.
        ViewCitationDialog cited = clickFor(person, "editCitationButton", ViewCitationDialog.class);
        AddNoteDialog note = clickFor(cited, "addNoteButton", AddNoteDialog.class);
        TestApp.onEdt(() -> {
            this.<HTMLEditorPanel>field(note, "editor").setText("Ink faded");
            click(note, "saveButton");
        });
        expect("[Ink faded|p. 5]", tvdb, "SELECT n.TEXT, c.PAGE FROM NOTE n JOIN CITATION c ON c.ID = n.CITATION_ID");
        select(field(cited, "notesTablePanel"), 0);
        SwingUtilities.invokeLater(() -> click(cited, "removeNoteButton"));
        expect("[]", tvdb, "SELECT ID FROM NOTE");
        expect("[p. 5]", tvdb, "SELECT PAGE FROM CITATION");
        close(cited);
        select(field(person, "citationsTablePanel"), 0);
        ViewSourceDialog source = clickFor(person, "editSourceButton", ViewSourceDialog.class);
        TestApp.onEdt(() -> {
            setText(field(source, "authorTextField"), "St Mary's church");
            click(source, "cancelButton");
        });
        // The author change is stored even though the dialog is closed with its cancel button.
        expect("[Parish register|St Mary's church]", tvdb, "SELECT TITLE, AUTHOR FROM SOURCE");
        select(field(person, "citationsTablePanel"), 0);
        SwingUtilities.invokeLater(() -> click(person, "removeCitationButton"));
        expect("[]", tvdb, "SELECT ID FROM CITATION");
        // with a source in the tree, a new citation cites it as an existing source
        addCitation(person, null, "p. 9");
        // Still one SOURCE row: the second citation reused Parish register instead of making a new
        // source.
        expect("[1]", tvdb, "SELECT COUNT(*) FROM SOURCE");
        close(person);
    }

    @Test
    void addEditAndDeleteSource() throws Exception {
        File tvdb = newTree("rjSource");
        // openList returns the Lists view, whose add, edit and remove buttons act on the list
        // shown.
        Object list = openList("ListSource", "Sources");
        AddSourceDialog add = clickFor(list, "addSourceButton", AddSourceDialog.class);
        TestApp.onEdt(() -> {
            setText(field(add, "titleTextField"), "1881 census");
            setText(field(add, "authorTextField"), "Registrar General");
            click(add, "saveButton");
        });
        expect("[1881 census|Registrar General]", tvdb, "SELECT TITLE, AUTHOR FROM SOURCE");
        JTable sources = listTable("sourcesTablePanel");
        TestApp.waitFor(() -> sources.getRowCount() == 1, 10);
        // The table panels are fields of ListController, while the buttons are fields of its view.
        select(field(TestApp.controller("ListController"), "sourcesTablePanel"), 0);
        ViewSourceDialog view = clickFor(list, "editButton", ViewSourceDialog.class);
        TestApp.onEdt(() -> {
            setText(field(view, "titleTextField"), "1881 census of England");
            click(view, "cancelButton");
        });
        // The title change is stored although the dialog is closed with cancel.
        expect("[1881 census of England]", tvdb, "SELECT TITLE FROM SOURCE");
        select(field(TestApp.controller("ListController"), "sourcesTablePanel"), 0);
        SwingUtilities.invokeLater(() -> click(list, "removeButton"));
        expect("[]", tvdb, "SELECT ID FROM SOURCE");
        TestApp.waitFor(() -> sources.getRowCount() == 0, 10);
    }

    @Test
    void addEditAndDeleteRepository() throws Exception {
        File tvdb = newTree("rjRepo");
        Object list = openList("ListRepository", "Repositories");
        AddRepositoryDialog add = clickFor(list, "addRepositoryButton", AddRepositoryDialog.class);
        TestApp.onEdt(() -> {
            setText(field(add, "nameTextField"), "County archive");
            setText(field(add, "cityTextField"), "Wakefield");
            click(add, "saveButton");
        });
        // The repository's city is stored in an ADDRESS row that the repository points to.
        expect("[County archive|Wakefield]", tvdb, "SELECT r.NAME, a.CITY FROM REPOSITORY r JOIN ADDRESS a ON a.ID = r.ADDRESS_ID");
        TestApp.waitFor(() -> listTable("repositoriesTablePanel").getRowCount() == 1, 10);
        select(field(TestApp.controller("ListController"), "repositoriesTablePanel"), 0);
        ViewRepositoryDialog view = clickFor(list, "editButton", ViewRepositoryDialog.class);
        TestApp.onEdt(() -> {
            setText(field(view, "nameTextField"), "West Yorkshire Archive");
            setText(field(view, "cityTextField"), "Leeds");
            click(view, "closeButton");
        });
        // Closing the dialog stores both the new name and the new city.
        expect("[West Yorkshire Archive|Leeds]", tvdb, "SELECT r.NAME, a.CITY FROM REPOSITORY r JOIN ADDRESS a ON a.ID = r.ADDRESS_ID");
        select(field(TestApp.controller("ListController"), "repositoriesTablePanel"), 0);
        SwingUtilities.invokeLater(() -> click(list, "removeButton"));
        expect("[]", tvdb, "SELECT ID FROM REPOSITORY");
    }

    @Test
    void linkAndUnlinkRepositoryToSource() throws Exception {
        File tvdb = newTree("rjRepoLink");
        Object list = openList("ListRepository", "Repositories");
        AddRepositoryDialog repository = clickFor(list, "addRepositoryButton", AddRepositoryDialog.class);
        TestApp.onEdt(() -> {
            setText(field(repository, "nameTextField"), "County archive");
            click(repository, "saveButton");
        });
        expect("[County archive]", tvdb, "SELECT NAME FROM REPOSITORY");
        // The Sources list opens in the same Lists view, so list, got for repositories, still owns
        // addSourceButton.
        openList("ListSource", "Sources");
        AddSourceDialog source = clickFor(list, "addSourceButton", AddSourceDialog.class);
        TestApp.onEdt(() -> {
            setText(field(source, "titleTextField"), "Parish register");
            click(source, "saveButton");
        });
        expect("[Parish register]", tvdb, "SELECT TITLE FROM SOURCE");
        select(field(TestApp.controller("ListController"), "sourcesTablePanel"), 0);
        ViewSourceDialog view = clickFor(list, "editButton", ViewSourceDialog.class);
        AddRepositoryDialog link = clickFor(view, "addRepositoryButton", AddRepositoryDialog.class);
        TestApp.onEdt(() -> {
            // existingRadioButton switches the dialog to linking a repository already in the tree,
            // the only one here.
            click(link, "existingRadioButton");
            click(link, "saveButton");
        });
        // The link is a REPOSITORY_LINK row that ties the repository to the source.
        expect("[County archive|Parish register]", tvdb, "SELECT r.NAME, s.TITLE FROM REPOSITORY_LINK l "
                + "JOIN REPOSITORY r ON r.ID = l.REPOSITORY_ID JOIN SOURCE s ON s.ID = l.SOURCE_ID");
        select(field(view, "repositoriesTablePanel"), 0);
        TestApp.onEdt(() -> click(view, "unlinkRepositoryButton"));
        expect("[]", tvdb, "SELECT ID FROM REPOSITORY_LINK");
        // Unlinking removes only the link; the repository stays.
        expect("[County archive]", tvdb, "SELECT NAME FROM REPOSITORY");
        close(view);
    }

    @Test
    void addEditUnlinkMakePrivateAndDeleteNotes() throws Exception {
        File tvdb = newTree("rjNote");
        // Tab 3 is where the notes table is used; the person's id is 1 in this new tree.
        ViewIndividualDialog person = openIndividual(tvdb, 3);
        addNote(person, "Lived by the river");
        expect("[1|Lived by the river|0]", tvdb, "SELECT INDI_ID, TEXT, IS_PRIVATE FROM NOTE");
        select(field(person, "notesTablePanel"), 0);
        TestApp.onEdt(() -> click(person, "setPrivateNoteButton"));
        expect("[1]", tvdb, "SELECT IS_PRIVATE FROM NOTE");
        select(field(person, "notesTablePanel"), 0);
        ViewNoteDialog view = clickFor(person, "editNoteButton", ViewNoteDialog.class);
        TestApp.onEdt(() -> {
            this.<HTMLEditorPanel>field(view, "editor").setText("Lived by the river Ouse");
            click(view, "cancelButton");
        });
        // The text change is stored although the dialog is closed with cancel.
        expect("[Lived by the river Ouse]", tvdb, "SELECT TEXT FROM NOTE");
        addNote(person, "Kept bees");
        select(field(person, "notesTablePanel"), 1);
        // Row 1 is Kept bees, the note added second.
        TestApp.onEdt(() -> click(person, "unlinkNoteButton"));
        // Unlinking keeps the note with INDI_ID 0 and drops it from the person's table.
        expect("[1|Lived by the river Ouse, 0|Kept bees]", tvdb, "SELECT INDI_ID, TEXT FROM NOTE ORDER BY ID");
        assertEquals(1, table(field(person, "notesTablePanel")).getRowCount());
        close(person);
        // the Notes list shows the notes linked to a record; delete one there
        Object list = openList("ListNote", "Notes");
        // Only the note still linked to a record is listed, so there is one row.
        assertEquals(1, listTable("notesTablePanel").getRowCount());
        select(field(TestApp.controller("ListController"), "notesTablePanel"), 0);
        SwingUtilities.invokeLater(() -> click(list, "removeButton"));
        expect("[Kept bees]", tvdb, "SELECT TEXT FROM NOTE");
    }

    @Test
    void attachMediaToIndividual() throws Exception {
        File tvdb = newTree("rjMedia");
        // Tab 4 is where the media table is used.
        ViewIndividualDialog person = openIndividual(tvdb, 4);
        addMedia(person, image(tvdb, "portrait.png", 300, 200), "Portrait");
        // Added media are copied into the Photos folder of a project folder named after the tree
        // plus Project.
        File photos = new File(tvdb.getParentFile(), "rjMediaProject/Photos");
        // The stored row gives the copy's full path, format png, the title, STATUS 2, and a link
        // of type i to person 1.
        expect("[" + new File(photos, "portrait.png").getAbsolutePath() + "|png|Portrait|2|i|1]", tvdb,
                "SELECT m.ADDRESS, m.FORMAT, m.TITLE, m.STATUS, l.LINK_TYPE, l.LINK_ID FROM MEDIA m JOIN MEDIA_LINK l ON l.MEDIA_ID = m.ID");
        // A JPEG thumbnail is made in Photos/Thumbs; the 300-pixel-wide image gives one 100 pixels
        // wide.
        BufferedImage thumb = ImageIO.read(new File(photos, "Thumbs/portrait.jpg"));
        assertEquals(100, thumb.getWidth());
        TestApp.waitFor(() -> table(field(person, "mediaTablePanel")).getRowCount() == 1, 10);
        close(person);
    }

    @Test
    void addFilesToMediaList() throws Exception {
        File tvdb = newTree("rjMediaList");
        Object list = openList("ListMedia", "Media");
        addMedia(list, image(tvdb, "church.png", 80, 120), "Church");
        expect("[Church]", tvdb, "SELECT TITLE FROM MEDIA");
        // Two different files share the name house.png, in folders a and b.
        File first = image(tvdb, "a/house.png", 40, 30);
        File second = image(tvdb, "b/house.png", 50, 30);
        ListController lists = TestApp.controller("ListController");
        // addMultipleMedia is called directly with both files.
        TestApp.onEdt(() -> lists.addMultipleMedia(Arrays.asList(first, second)));
        File photos = new File(tvdb.getParentFile(), "rjMediaListProject/Photos");
        // The second house.png is copied as house (1).png instead of over the first. Each title is
        // the file name without its extension.
        expect("[" + new File(photos, "church.png") + "|Church, " + new File(photos, "house.png") + "|house, "
                + new File(photos, "house (1).png") + "|house]", tvdb, "SELECT ADDRESS, TITLE FROM MEDIA ORDER BY ID");
        // The thumbnail of the second copy takes the same numbered name.
        assertTrue(new File(photos, "Thumbs/house (1).jpg").isFile());
        // Media added from the list are linked to no record.
        expect("[]", tvdb, "SELECT ID FROM MEDIA_LINK");
        TestApp.waitFor(() -> listTable("mediaTablePanel").getRowCount() == 3, 10);
    }

    @Test
    void setDefaultEditUnlinkRelinkAndDeleteMedia() throws Exception {
        File tvdb = newTree("rjMediaEdit");
        ViewIndividualDialog person = openIndividual(tvdb, 4);
        addMedia(person, image(tvdb, "face.png", 60, 60), "Face");
        TestApp.waitFor(() -> table(field(person, "mediaTablePanel")).getRowCount() == 1, 20);
        select(field(person, "mediaTablePanel"), 0);
        // setDefaultMediaButton marks the selected media as the person's default.
        TestApp.onEdt(() -> click(person, "setDefaultMediaButton"));
        expect("[1]", tvdb, "SELECT IS_DEFAULT FROM MEDIA_LINK");
        select(field(person, "mediaTablePanel"), 0);
        ViewMediaDialog view = clickFor(person, "editMediaButton", ViewMediaDialog.class);
        TestApp.onEdt(() -> {
            setText(field(view, "titleTextField"), "Anne's face");
            click(view, "cancelButton");
        });
        // The title change is stored although the dialog is closed with cancel.
        expect("[Anne's face]", tvdb, "SELECT TITLE FROM MEDIA");
        select(field(person, "mediaTablePanel"), 0);
        SwingUtilities.invokeLater(() -> click(person, "unlinkMediaButton"));
        // Unlinking removes the link row but keeps the media.
        expect("[]", tvdb, "SELECT ID FROM MEDIA_LINK");
        expect("[Anne's face]", tvdb, "SELECT TITLE FROM MEDIA");
        // The unlinked media can be linked again from the media already in the tree.
        AddExistingMediaDialog existing = clickFor(person, "addExistingMediaButton", AddExistingMediaDialog.class);
        select(field(existing, "mediaTablePanel"), 0);
        TestApp.onEdt(() -> click(existing, "saveButton"));
        // The new link is to person 1 and is not the default, though the old link was.
        expect("[i|1|0]", tvdb, "SELECT LINK_TYPE, LINK_ID, IS_DEFAULT FROM MEDIA_LINK");
        TestApp.waitFor(() -> table(field(person, "mediaTablePanel")).getRowCount() == 1, 10);
        close(person);
        Object list = openList("ListMedia", "Media");
        TestApp.waitFor(() -> listTable("mediaTablePanel").getRowCount() == 1, 10);
        select(field(TestApp.controller("ListController"), "mediaTablePanel"), 0);
        SwingUtilities.invokeLater(() -> click(list, "removeButton"));
        // The UNION is empty only when both MEDIA and MEDIA_LINK are, so deleting from the list
        // removes the media and its links.
        expect("[]", tvdb, "SELECT ID FROM MEDIA UNION SELECT ID FROM MEDIA_LINK");
    }

    @Test
    void addEditAndDeleteAddress() throws Exception {
        File tvdb = newTree("rjAddress");
        // Tab 2 is where the address table is used.
        ViewIndividualDialog person = openIndividual(tvdb, 2);
        AddAddressDialog add = clickFor(person, "addAddressButton", AddAddressDialog.class);
        TestApp.onEdt(() -> {
            setText(field(add, "streetTextArea"), "4 Mill Lane");
            setText(field(add, "cityTextField"), "York");
            click(add, "saveButton");
        });
        // The new address row belongs to person 1.
        expect("[1|4 Mill Lane|York]", tvdb, "SELECT INDI_ID, STREET_ADDRESS, CITY FROM ADDRESS");
        select(field(person, "addressTablePanel"), 0);
        ViewAddressDialog view = clickFor(person, "editAddressButton", ViewAddressDialog.class);
        TestApp.onEdt(() -> {
            setText(field(view, "cityTextField"), "Selby");
            // Closing the dialog stores the new city.
            click(view, "closeButton");
        });
        expect("[4 Mill Lane|Selby]", tvdb, "SELECT STREET_ADDRESS, CITY FROM ADDRESS");
        select(field(person, "addressTablePanel"), 0);
        SwingUtilities.invokeLater(() -> click(person, "removeAddressButton"));
        expect("[]", tvdb, "SELECT ID FROM ADDRESS");
        close(person);
    }

    @Test
    void enterAndChangeAuthorInformation() throws Exception {
        File tvdb = newTree("rjAuthor");
        // The Author action runs twice. The first pass enters the author in York; the second
        // checks that the dialog is filled from the first pass and moves the city to Leeds.
        for (String city : new String[] {"York", "Leeds"}) {
            SwingUtilities.invokeLater(() -> TestApp.app().getAction("Author").actionPerformed(null));
            AddAuthorDialog dialog = await(AddAuthorDialog.class);
            if ("Leeds".equals(city)) {
                assertEquals("Jane Researcher", this.<JTextComponent>field(dialog, "nameTextField").getText());
                assertEquals("York", this.<JTextComponent>field(dialog, "cityTextField").getText());
            }
            TestApp.onEdt(() -> {
                setText(field(dialog, "nameTextField"), "Jane Researcher");
                setText(field(dialog, "cityTextField"), city);
                click(dialog, "saveButton");
            });
            // Each pass must leave submitter id 1, so the second save updates the row instead of
            // adding one.
            expect("[1|Jane Researcher|" + city + "]", tvdb,
                    "SELECT s.ID, s.NAME, a.CITY FROM SUBMITTER s JOIN ADDRESS a ON a.ID = s.ADDRESS_ID");
            // The dialog must be gone before the next pass fires the action again.
            TestApp.waitFor(() -> !dialog.isShowing(), 10);
        }
        // One ADDRESS row after both saves: the author's address is updated as well.
        expect("[1]", tvdb, "SELECT COUNT(*) FROM ADDRESS");
    }

    // ---- helpers ----

    private static final String FAMILY_GED = String.join("\n", "0 HEAD", "1 SOUR Test", "1 GEDC", "2 VERS 5.5",
            "2 FORM LINEAGE-LINKED", "1 CHAR UTF-8", "0 @I1@ INDI", "1 NAME John /Smith/", "1 SEX M", "1 FAMS @F1@",
            "0 @I2@ INDI", "1 NAME Mary /Jones/", "1 SEX F", "1 FAMS @F1@", "0 @F1@ FAM", "1 HUSB @I1@", "1 WIFE @I2@",
            "0 TRLR", "");

    /** A new tree with one person, Anne Baker, once the program has finished opening it. */
    private static File newTree(String name) throws Exception {
        // The individuals list from before the new tree is kept, so the wait passes only on a new
        // list object that holds one person.
        Object before = TestApp.start().getIndividuals();
        File tvdb = TestApp.newTree(name, "Anne Baker");
        TestApp.waitFor(() -> TestApp.app().getIndividuals() != before && TestApp.app().getIndividuals().size() == 1, 30);
        // An empty task goes through TestApp.onEdt. The event thread runs its queue in order, so
        // that task comes after whatever the opening queued.
        TestApp.onEdt(() -> { });
        return tvdb;
    }

    /** Imports a small GEDCOM of a couple as a new tree, as the New Tree dialog's import does. */
    private static File importTree(String name) throws Exception {
        File dir = TestApp.folder(name);
        File ged = new File(dir, name + ".ged");
        // The GEDCOM text is written as UTF-8, as its CHAR line states, into the test's folder
        // beside the tree file that the import creates.
        Files.write(ged.toPath(), FAMILY_GED.getBytes(StandardCharsets.UTF_8));
        File tvdb = new File(dir, name + ".tvdb");
        AppController app = TestApp.app();
        Object before = app.getIndividuals();
        app.importGedcomAction(name, ged.getAbsolutePath(), false, false, tvdb.getAbsolutePath(), 2);
        // The import counts as done once the app holds a new individuals list with both people.
        TestApp.waitFor(() -> app.getIndividuals() != before && app.getIndividuals().size() == 2, 60);
        return tvdb;
    }

    /**
     * Adds a fact through the Add Fact dialog that the button opens: a listed type, or a new type when the name starts
     * with "+".
     */
    private void addFact(Object owner, String button, String type, String date, String place) throws Exception {
        AddFactDialog dialog = clickFor(owner, button, AddFactDialog.class);
        TestApp.onEdt(() -> {
            // A leading + marks a new type: the custom type button is clicked first, then the name
            // without the + and a fixed sentence are typed.
            if (type.startsWith("+")) {
                click(dialog, "addCustomFactButton");
                setText(field(dialog, "customTypeTextField"), type.substring(1));
                setText(field(dialog, "sentenceTextField"), "served an apprenticeship");
            } else {
                JList<FactType> list = field(dialog, "factTypeList");
                // Otherwise the type list is searched by its ftype text, and when no entry
                // matches, nothing is selected.
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if (type.equals(list.getModel().getElementAt(i).getFtype())) {
                        list.setSelectedIndex(i);
                    }
                }
            }
            click(dialog, "nextButton");
            this.<DatePickerPanel>field(dialog, "datePicker").setDateValue(date);
            setText(field(dialog, "placeComboBox"), place);
            click(dialog, "saveButton");
        });
        // isDisplayable turns false once the dialog is disposed, which marks the save as done.
        TestApp.waitFor(() -> !dialog.isDisplayable(), 10);
    }

    /** Adds a citation of a new source (or, with a null title, of the source the dialog offers) to a person. */
    private void addCitation(ViewIndividualDialog person, String title, String page) throws Exception {
        // The project address is the open tree's database path, used for the check below.
        File tvdb = new File(TestApp.app().getCurrentProjectAddress());
        AddCitationDialog dialog = clickFor(person, "addCitationButton", AddCitationDialog.class);
        TestApp.onEdt(() -> {
            if (title != null) {
                setText(field(dialog, "sourceTitleTextField"), title);
            }
            setText(field(dialog, "pageTextField"), page);
            click(dialog, "saveButton");
        });
        // The check always expects a source titled Parish register and a link of type i to person
        // 1. The helper therefore fits only that source and a tree whose person has id 1.
        expect("[i|1|" + page + "|Parish register]", tvdb,
                "SELECT c.CITATION_TYPE, c.LINK_ID, c.PAGE, s.TITLE FROM CITATION c JOIN SOURCE s ON s.ID = c.SOURCE_ID");
        // Exactly one row is expected, so the person must have no other citation when this runs.
        TestApp.waitFor(() -> table(field(person, "citationsTablePanel")).getRowCount() == 1, 10);
    }

    private void addNote(ViewIndividualDialog person, String text) throws Exception {
        AddNoteDialog dialog = clickFor(person, "addNoteButton", AddNoteDialog.class);
        TestApp.onEdt(() -> {
            this.<HTMLEditorPanel>field(dialog, "editor").setText(text);
            click(dialog, "saveButton");
        });
        // Waits until the note dialog is disposed after its save.
        TestApp.waitFor(() -> !dialog.isDisplayable(), 10);
    }

    /** Adds a media file through the Add Media dialog, handing it the file as its chooser does. */
    private void addMedia(Object owner, File file, String title) throws Exception {
        AddMediaDialog dialog = clickFor(owner, "addMediaButton", AddMediaDialog.class);
        TestApp.onEdt(() -> {
            // The file is handed over by setting both the path field and the image viewer's file.
            // The helper does not wait; callers check the result themselves.
            setText(field(dialog, "fileTextField"), file.getAbsolutePath());
            this.<ImageViewerPanel>field(dialog, "imageViewerPanel").setFile(file);
            setText(field(dialog, "titleTextField"), title);
            click(dialog, "saveButton");
        });
    }

    private static File image(File tvdb, String name, int width, int height) throws Exception {
        // Images are written under an in folder beside the tree file, and mkdirs makes any
        // subfolder, such as a or b.
        File file = new File(tvdb.getParentFile(), "in/" + name);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A filled oval is drawn so the PNG is not blank.
        image.getGraphics().fillOval(0, 0, width, height);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Opens a list from the Lists menu and waits until its rows are loaded; returns the Lists panel. */
    private static Object openList(String action, String type) throws Exception {
        TestApp.onEdt(() -> TestApp.app().getAction(action).actionPerformed(null));
        ListController lists = TestApp.controller("ListController");
        // The list type is mapped to the ListController field of its table panel, and below to the
        // panel's field that holds the loaded rows.
        String panel = Map.of("Sources", "sourcesTablePanel", "Repositories", "repositoriesTablePanel", "Notes",
                "notesTablePanel", "Media", "mediaTablePanel").get(type);
        String rows = Map.of("Sources", "sources", "Repositories", "repositories", "Notes", "notes", "Media", "medias").get(type);
        // The list is loaded once its view and panel are showing and the rows field is set.
        TestApp.waitFor(() -> lists.getView().isShowing() && field(lists, panel) != null
                && ((Component) field(lists, panel)).isShowing() && field(field(lists, panel), rows) != null, 10);
        // The view is returned because the list buttons are its fields.
        return lists.getView();
    }

    private static JTable listTable(String panel) {
        return table(field(TestApp.controller("ListController"), panel));
    }

    private static PeopleController people() {
        return TestApp.controller("PeopleController");
    }

    /** Opens the Edit Individual dialog of the tree's first person at a tab, as a double click on the person does. */
    private static ViewIndividualDialog openIndividual(File tvdb, int tab) throws Exception {
        // With no ORDER BY, the first ID row is taken; the trees made by newTree hold one person.
        int id = Integer.parseInt(TestApp.rows(tvdb, "SELECT ID FROM INDIVIDUAL").get(0));
        // The launch is queued so the dialog it opens does not hold the test thread; await then
        // finds that dialog.
        SwingUtilities.invokeLater(() -> people().launchEditIndividualDialog(id, tab));
        return await(ViewIndividualDialog.class);
    }

    /** Waits until a query on the tree gives the expected rows (the program saves after its dialogs close). */
    private static void expect(String expected, File tvdb, String sql) throws Exception {
        // Polls up to 100 times, 100 ms apart, about 10 seconds in all. It then asserts once more,
        // so a failure reports the last rows read.
        for (int i = 0; i < 100 && !expected.equals(TestApp.rows(tvdb, sql).toString()); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, TestApp.rows(tvdb, sql).toString());
    }

    private static <T extends Window> T await(Class<T> type) throws Exception {
        // Polls until a window of the type is showing, then fetches it again.
        TestApp.waitFor(() -> TestApp.showing(type) != null, 20);
        return TestApp.showing(type);
    }

    /** Clicks a button (a field of the owner) that opens a modal dialog, and waits for that dialog. */
    private static <T extends Window> T clickFor(Object owner, String button, Class<T> type) throws Exception {
        SwingUtilities.invokeLater(() -> click(owner, button));
        return await(type);
    }

    private static void click(Object owner, String button) {
        RecordJobsTest.<AbstractButton>field(owner, button).doClick();
    }

    private static void setText(Object component, String text) {
        // An editable combo box is set both in its editor and as its selected item, so the typed
        // text and the selection agree.
        if (component instanceof JComboBox) {
            ((JComboBox<?>) component).getEditor().setItem(text);
            ((JComboBox<?>) component).setSelectedItem(text);
        } else {
            ((JTextComponent) component).setText(text);
        }
    }

    /** Selects a row of the table in a table panel, as a click on it does. */
    private static void select(Container panel, int row) throws Exception {
        // The row is picked in whatever JTable the panel holds, found by table().
        TestApp.onEdt(() -> table(panel).setRowSelectionInterval(row, row));
    }

    private static String cell(JTable table, int row, int column) {
        // String.valueOf turns a null cell into the text null instead of throwing.
        return String.valueOf(table.getValueAt(row, column));
    }

    private static void close(Window window) throws Exception {
        // dispose runs on the event thread, and the wait then confirms the window is gone.
        TestApp.onEdt(window::dispose);
        TestApp.waitFor(() -> !window.isShowing(), 10);
    }

    private static JTable table(Container container) {
        // Searches depth first through the children and returns the first JTable met, or null when
        // the container holds none.
        for (Component component : container.getComponents()) {
            if (component instanceof JTable) {
                return (JTable) component;
            }
            if (component instanceof Container) {
                JTable table = table((Container) component);
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        // Searches the runtime class first, then each superclass, for a declared field and opens
        // it with setAccessible. The unchecked cast means a wrong type fails where the caller uses
        // the value.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        // No class in the chain declares the name, and the message gives both the name and the
        // class searched.
        throw new IllegalArgumentException("no field " + name + " in " + owner.getClass());
    }
}
