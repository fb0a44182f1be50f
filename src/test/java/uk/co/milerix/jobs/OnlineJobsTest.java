/*
 * Drives the running desktop program end to end through its menu actions, dialogs and controllers,
 * then checks the result in the tree's local database (through TestApp.rows) and in the stub
 * server's state.json. All tests share one program started by TestApp.start and one server
 * account, which is created only once per run behind the static accountAdded flag. logIn lets a
 * test start from whatever session an earlier test left, logged in or out. Dialogs are answered by
 * an AWT hierarchy listener that is registered before the action is fired on the event thread. The
 * end of each background job is found by polling with TestApp.waitFor. The item and batch helpers
 * build raw sync requests so that a second client of the same online tree can be simulated.
 */
package uk.co.milerix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.image.BufferedImage;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.jupiter.api.Test;

import uk.co.milerix.TestApp;
import uk.co.milerix.actions.NewAction;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.SyncResponse;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.stubserver.StubServer;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.dialogs.AddIndividualDialog;
import uk.co.milerix.views.dialogs.NewTreeDialog;
import uk.co.milerix.views.dialogs.SyncStatisticsDialog;

/** Account, online trees, link and unlink, rename, privacy, delete and sync, against the local stand-in of the online services. */
class OnlineJobsTest {

    /**
     * Credentials used both for the adduser call and for every log-in; the email always goes into
     * the first plain text field of the log-in dialog.
     */
    private static final String EMAIL = "th.user@example.org";
    private static final String PASSWORD = "th-secret-1";
    /**
     * Static because JUnit creates a new test instance per method; once true, later tests in the
     * same run skip adduser.
     */
    private static boolean accountAdded;

    @Test
    void refusedActivationLeavesProgramUnlicensed() throws Exception {
        AppController app = TestApp.start();
        // TestApp.messages keeps growing across tests, so the count taken here lets shownSince see
        // only the messages raised by this test.
        int shown = TestApp.messages.size();
        // The listener is registered before "Register" is fired, so the key is put into the first
        // JOptionPane as soon as the activation dialog shows.
        withDialog("Activate TreeView", d -> first(d, JOptionPane.class).setInputValue("TV-1234-5678-9ABC"), "Register");
        // Waits on the prefix only, so a different failure text makes the exact assertion below
        // fail with the full list instead of timing out.
        TestApp.waitFor(() -> shownSince(shown).stream().anyMatch(m -> m.startsWith("The activation failed.")), 20);
        assertTrue(shownSince(shown).contains("The activation failed. This licence key is not valid."), shownSince(shown).toString());
        assertTrue(app.hasTrialLicence());
    }

    @Test
    void logOutLogInAndAutoLoginWithSavedSession() throws Exception {
        AppController app = logIn();
        int shown = TestApp.messages.size();
        fire("Logout");
        TestApp.waitFor(() -> shownSince(shown).contains("You have logged out."), 20);
        // connectedNow refreshes the status first, so a stale connected flag cannot pass this
        // check.
        assertFalse(connectedNow(app));

        // Appending "x" gives a wrong password for the same account.
        logInWith(PASSWORD + "x");
        TestApp.waitFor(() -> shownSince(shown).contains("Incorrect email or password."), 20);
        assertFalse(connectedNow(app));

        logInWith(PASSWORD);
        TestApp.waitFor(() -> shownSince(shown).contains("You are now logged in."), 20);
        assertFalse(app.getAccessToken().isEmpty());

        // the session cookie is kept in the settings folder, and the start's auto-login signs in with it
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(Config.getApplicationDirectory(), "cookies.dat")))) {
            // cookies.dat holds a serialized List of Cookie objects; the check only needs one
            // entry named TVSESSION.
            assertTrue(((List<?>) in.readObject()).stream().anyMatch(c -> "TVSESSION".equals(((Cookie) c).getName())));
        }
        // Clearing the flag makes the waitFor below pass only if autoLogin really reconnects with
        // the saved cookie.
        app.setConnected(false);
        // autoLogin is private, so it is reached by reflection; invoke rethrows any reflective
        // failure as IllegalStateException.
        Method autoLogin = AppController.class.getDeclaredMethod("autoLogin");
        autoLogin.setAccessible(true);
        TestApp.onEdt(() -> invoke(autoLogin, app));
        TestApp.waitFor(app::isConnected, 20);
    }

    @Test
    void newTreeWithSyncBoxIsCreatedOnline() throws Exception {
        logIn();
        File tvdb = newOnlineTree("thOnline", "Ann Ray", 3);
        // TestApp.rows joins the columns of a row with "|", so splitting the single row gives the
        // GUID at index 0 and the client token at index 1.
        String[] tree = TestApp.rows(tvdb, "SELECT GUID, CLIENT_TOKEN FROM TREE").get(0).split("\\|");
        assertFalse(tree[1].isEmpty());
        // The server state keeps its trees in an object keyed by tree GUID.
        JsonObject online = serverState().getAsJsonObject("trees").getAsJsonObject(tree[0]);
        assertEquals("thOnline", online.get("name").getAsString());
        assertEquals(3, online.get("privacy").getAsInt());
        assertEquals(EMAIL, online.get("owner").getAsString());
        // Only one change is pending, the insert of the first person given to createNewAction.
        assertEquals("[INSERT|INDIVIDUAL]", TestApp.rows(tvdb, "SELECT ACTION, TABLE_NAME FROM SYNC_DATA").toString());
    }

    @Test
    void downloadOnlineTreeWithItsMedia() throws Exception {
        AppController app = logIn();
        File image = new File(TestApp.folder("thImage"), "cara.png");
        // A blank 160 by 120 PNG is enough to have a real file to upload and later compare byte
        // for byte.
        ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "png", image);
        String guid = seedOnlineTree("thLanes", "Cara", "Lane", image);
        File dir = TestApp.folder("thDownload");
        int shown = TestApp.messages.size();

        ((NewAction) app.getAction("New")).setSelectedTab(2);
        fire("New");
        TestApp.waitFor(() -> TestApp.showing(NewTreeDialog.class) != null, 20);
        NewTreeDialog dialog = TestApp.showing(NewTreeDialog.class);
        JTable table = first(dialog, JTable.class);
        // The online tree list fills asynchronously, so the row is awaited before the test selects
        // it.
        TestApp.waitFor(() -> rowOf(table, "thLanes") >= 0, 20);
        // defaultDir and the name field are private, so they are set by reflection on the event
        // thread before Download is clicked.
        TestApp.onEdt(() -> {
            table.setRowSelectionInterval(rowOf(table, "thLanes"), rowOf(table, "thLanes"));
            set(dialog, "defaultDir", dir.getAbsolutePath());
            ((JTextField) get(dialog, "downloadTreeNameTextField")).setText("thLanesCopy");
            TestApp.button(dialog, "Download").doClick();
        });
        // The downloaded file is named from the text field: dir/thLanesCopy.tvdb.
        File tvdb = new File(dir, "thLanesCopy.tvdb");
        // The limit is longer than elsewhere because the media file is downloaded as well.
        TestApp.waitFor(() -> shownSince(shown).stream().anyMatch(m -> m.contains("successfully downloaded")), 60);
        assertTrue(TestApp.rows(tvdb, "SELECT GIVEN_NAME || ' ' || SURNAME FROM INDIVIDUAL").contains("Cara Lane"));
        // The copy keeps the online tree's GUID rather than getting a new one.
        assertEquals("[" + guid + "]", TestApp.rows(tvdb, "SELECT GUID FROM TREE").toString());
        File photo = new File(dir, "thLanesCopyProject/Photos/cara.png");
        // One expected row: the absolute path under thLanesCopyProject/Photos, status 0 and link
        // type "i", the type seedOnlineTree sent.
        assertEquals("[" + photo.getAbsolutePath() + "|0|i]", TestApp.rows(tvdb,
                "SELECT M.ADDRESS, M.STATUS, L.LINK_TYPE FROM MEDIA M JOIN MEDIA_LINK L ON L.MEDIA_ID = M.ID").toString());
        assertTrue(Arrays.equals(Files.readAllBytes(image.toPath()), Files.readAllBytes(photo.toPath())));
        // A JPEG thumbnail with the same base name is made under Photos/Thumbs.
        assertTrue(new File(dir, "thLanesCopyProject/Photos/Thumbs/cara.jpg").isFile());
    }

    @Test
    void linkAndUnlinkOpenTree() throws Exception {
        AppController app = logIn();
        File tvdb = TestApp.newTree("thLinked", "Dan Hill");
        // The new tree opens in the background, so the test waits until its first person is
        // loaded.
        TestApp.waitFor(() -> !app.getIndividuals().isEmpty(), 30);
        Tree tree = TestApp.<TreeController>controller("TreeController").getTreeEntityFromTreeListByPath(tvdb.getAbsolutePath());
        // The current list is kept so that waitOpened can tell, by identity, when the reopened
        // project has replaced it.
        List<?> before = app.getIndividuals();
        // Queued with invokeLater and not waited on; waitOpened detects the end of the reopen that
        // the link causes.
        SwingUtilities.invokeLater(() -> TestApp.<TreeController>controller("TreeController").linkTreeAction(tree));
        waitOpened(tvdb, before);
        assertTrue(app.isActiveTreeLinked());
        String guid = TestApp.rows(tvdb, "SELECT GUID FROM TREE").get(0);
        // A tree linked this way is created online with privacy 1.
        assertEquals(1, serverState().getAsJsonObject("trees").getAsJsonObject(guid).get("privacy").getAsInt());
        assertEquals("[INSERT|INDIVIDUAL]", TestApp.rows(tvdb, "SELECT ACTION, TABLE_NAME FROM SYNC_DATA").toString());
        String token = TestApp.rows(tvdb, "SELECT CLIENT_TOKEN FROM TREE").get(0);

        // The tree entity is looked up again after the reopen instead of reusing the one from
        // before the link.
        Tree linked = TestApp.<TreeController>controller("TreeController").getTreeEntityFromTreeListByPath(tvdb.getAbsolutePath());
        List<?> linkedPeople = app.getIndividuals();
        SwingUtilities.invokeLater(() -> TestApp.<TreeController>controller("TreeController").unlinkTreeAction(linked));
        waitOpened(tvdb, linkedPeople);
        assertFalse(app.isActiveTreeLinked());
        // "[|]" is one row whose GUID and client token are both empty strings.
        assertEquals("[|]", TestApp.rows(tvdb, "SELECT GUID, CLIENT_TOKEN FROM TREE").toString());
        assertEquals("[]", TestApp.rows(tvdb, "SELECT ID FROM SYNC_DATA").toString());
        // Unlinking also removes the client token from the server.
        assertFalse(serverState().getAsJsonObject("clients").has(token));
    }

    @Test
    void deletingTheOpenLinkedTreeUnlinksItOnline() throws Exception {
        logIn();
        File tvdb = newOnlineTree("thDeleted", "Gil Dean", 1);
        String token = TestApp.rows(tvdb, "SELECT CLIENT_TOKEN FROM TREE").get(0);
        // Precondition: the client exists online before the delete, so the final check shows the
        // delete removed it.
        assertTrue(serverState().getAsJsonObject("clients").has(token));
        Tree tree = TestApp.<TreeController>controller("TreeController").getTreeEntityFromTreeListByPath(tvdb.getAbsolutePath());
        TestApp.onEdt(() -> TestApp.<TreeController>controller("TreeController").removeTreeAction(tree));
        // Both the file's removal and TestApp.idle are awaited, so the online unlink has finished
        // before the server state is read.
        TestApp.waitFor(() -> !tvdb.exists() && TestApp.idle(), 30);
        assertFalse(serverState().getAsJsonObject("clients").has(token));
    }

    @Test
    void renameLinkedTreeOnline() throws Exception {
        AppController app = logIn();
        File tvdb = newOnlineTree("thOldName", "Eve Moss", 1);
        String guid = TestApp.rows(tvdb, "SELECT GUID FROM TREE").get(0);
        Tree tree = TestApp.<TreeController>controller("TreeController").getTreeEntityFromTreeListByPath(tvdb.getAbsolutePath());
        List<?> before = app.getIndividuals();
        SwingUtilities.invokeLater(() -> TestApp.<TreeController>controller("TreeController").renameTreeAction(tree, "thNewName"));
        // A renamed tree stays in the same folder, with the new name plus ".tvdb".
        File renamed = new File(tvdb.getParentFile(), "thNewName.tvdb");
        waitOpened(renamed, before);
        assertFalse(tvdb.exists());
        assertEquals("thNewName", serverState().getAsJsonObject("trees").getAsJsonObject(guid).get("name").getAsString());
    }

    @Test
    void privacyOfALinkedTreeIsSentOnline() throws Exception {
        logIn();
        File tvdb = newOnlineTree("thPrivacy", "Fay Lord", 3);
        String guid = TestApp.rows(tvdb, "SELECT GUID FROM TREE").get(0);
        Tree tree = TestApp.<TreeController>controller("TreeController").getTreeEntityFromTreeListByPath(tvdb.getAbsolutePath());
        TestApp.onEdt(() -> TestApp.<TreeController>controller("TreeController").privacyTreeAction(tree, 1));
        // The privacy change runs as a background task, so an empty task list marks the point
        // where the server has been updated.
        TestApp.waitFor(() -> Config.app.getContext().getTaskService().getTasks().isEmpty(), 20);
        assertEquals(1, serverState().getAsJsonObject("trees").getAsJsonObject(guid).get("privacy").getAsInt());
    }

    @Test
    void syncCarriesChangesBetweenTwoCopiesOfOneOnlineTree() throws Exception {
        AppController app = logIn();
        File first = newOnlineTree("thSyncA", "Ann Ray", 1);
        sync(first);
        String guid = TestApp.rows(first, "SELECT GUID FROM TREE").get(0);
        // After the first sync the person has a non-empty GUID.
        assertEquals(1, TestApp.rows(first, "SELECT ID FROM INDIVIDUAL WHERE GUID <> ''").size());

        File second = new File(TestApp.folder("thSyncB"), "thSyncB.tvdb");
        // A Tree with only its GUID set is enough for downloadTree to fetch the online tree.
        Tree online = new Tree();
        online.setGuid(guid);
        app.downloadTree("thSyncB", second.getAbsolutePath(), online, true);
        waitOpened(second, app.getIndividuals());
        assertTrue(TestApp.rows(second, "SELECT GIVEN_NAME FROM INDIVIDUAL").contains("Ann"));

        app.loadProjectFile(first.getAbsolutePath());
        waitOpened(first, app.getIndividuals());
        addIndividual("Bob", "Ray");
        // Waits until adding Bob has recorded a pending change, so the sync below has something to
        // upload.
        TestApp.waitFor(() -> !query(first, "SELECT ID FROM SYNC_DATA").isEmpty(), 10);
        sync(first);

        app.loadProjectFile(second.getAbsolutePath());
        waitOpened(second, app.getIndividuals());
        // sync(second) is not used because the second copy has nothing to upload; the test waits
        // for Bob to arrive instead.
        fire("Sync");
        continueSync();
        TestApp.waitFor(() -> query(second, "SELECT GIVEN_NAME FROM INDIVIDUAL").contains("Bob"), 30);
        // Both copies hold Bob under the same GUID, so the download matched the record rather than
        // creating a new one.
        assertEquals(TestApp.rows(first, "SELECT GUID FROM INDIVIDUAL WHERE GIVEN_NAME = 'Bob'"),
                TestApp.rows(second, "SELECT GUID FROM INDIVIDUAL WHERE GIVEN_NAME = 'Bob'"));
    }

    @Test
    void aSyncConflictOnAFamilyFactNamesTheCouple() throws Exception {
        AppController app = logIn();
        // The tree is made with the program's own create call, but its client token is then used
        // directly as a second client.
        SyncResponse created = app.createTree(app.getAccessToken(), "thConflict", 1);
        String client = created.getClientToken();
        // Results come back in request order, so index 0 is Bob and index 1 is Ann.
        JsonArray people = batch(client, 0, item("individual", "givenName", "Bob", "surname", "Ray", "name", "Bob Ray", "sex", "M"),
                item("individual", "givenName", "Ann", "surname", "Ray", "name", "Ann Ray", "sex", "F"));
        // "previous" counts the changes this client has sent before: 0, then 2 after the two
        // people, 3 after the family and 4 after the fact.
        String family = batch(client, 2, item("family", "spouse1Guid", people.get(0).getAsJsonObject().get("guid").getAsString(),
                "spouse2Guid", people.get(1).getAsJsonObject().get("guid").getAsString())).get(0).getAsJsonObject().get("guid").getAsString();
        String fact = batch(client, 3, item("fact", "familyGuid", family, "factTypeId", "26", "place", "York"))
                .get(0).getAsJsonObject().get("guid").getAsString();
        File tvdb = new File(TestApp.folder("thConflict"), "thConflict.tvdb");
        Tree online = new Tree();
        online.setGuid(created.getTreeGuid());
        List<?> before = app.getIndividuals();
        app.downloadTree("thConflict", tvdb.getAbsolutePath(), online, true);
        waitOpened(tvdb, before);

        // the marriage is changed here and by the other client
        Fact marriage = FactDao.getInstance().getRecordByGuid(fact);
        marriage.setPlace("Leeds");
        FactDao.getInstance().editRecord(marriage, true);
        // item builds a create request, so the action is overwritten with "update" and the fact's
        // GUID is added.
        JsonObject change = item("fact", "place", "Hull");
        change.addProperty("action", "update");
        change.addProperty("guid", fact);
        batch(client, 4, change);

        List<String> rows = new ArrayList<String>();
        // Reads the first three columns of every row of the conflict table; Cancel is queued with
        // invokeLater so the dialog finishes showing before it is closed.
        withDialog("Sync Conflict Resolution", dialog -> {
            JTable table = first(dialog, JTable.class);
            for (int row = 0; row < table.getRowCount(); row++) {
                rows.add(table.getValueAt(row, 0) + "|" + table.getValueAt(row, 1) + "|" + table.getValueAt(row, 2));
            }
            SwingUtilities.invokeLater(() -> TestApp.button(dialog, "Cancel").doClick());
        }, "Sync");
        // After the conflict dialog is cancelled, the statistics dialog still has to be continued
        // for the round to end.
        continueSync();
        // Both the local and the online column name the family by its two spouses joined with " &
        // ".
        assertTrue(rows.contains("Family|Bob Ray & Ann Ray|Bob Ray & Ann Ray"), rows.toString());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in through Tools > Log In (the account is made with the stand-in's adduser) unless the session is valid. */
    private static AppController logIn() throws Exception {
        AppController app = TestApp.start();
        if (!accountAdded) {
            // Runs the stub server's adduser command against the server folder the program talks
            // to.
            StubServer.main(new String[] {"adduser", TestApp.serverFolder.getAbsolutePath(), EMAIL, PASSWORD});
            accountAdded = true;
        }
        // Logs in only when needed, so a test that follows a log-out test still starts with a
        // session.
        if (!connectedNow(app)) {
            int shown = TestApp.messages.size();
            logInWith(PASSWORD);
            TestApp.waitFor(() -> shownSince(shown).contains("You are now logged in."), 20);
        }
        return app;
    }

    private static void logInWith(String password) {
        // The log-in dialog is opened by firing the action named "Logout"; first skips
        // JPasswordField, so the plain text field it returns is the email one.
        withDialog("Log In", d -> {
            first(d, JTextField.class).setText(EMAIL);
            first(d, JPasswordField.class).setText(password);
        }, "Logout");
    }

    private static boolean connectedNow(AppController app) {
        // Refreshes the status first, because isConnected alone may still report an earlier state.
        app.checkConnectionStatus();
        return app.isConnected();
    }

    /** A new tree with the "sync" box ticked, as NewTreeDialog's Save does. */
    private static File newOnlineTree(String name, String firstPerson, int privacy) throws Exception {
        AppController app = TestApp.start();
        File tvdb = new File(TestApp.folder(name), name + ".tvdb");
        List<?> before = app.getIndividuals();
        // The person named firstPerson is created with the tree, and waitOpened then waits for
        // that person to load.
        app.createNewAction(name, tvdb.getAbsolutePath(), firstPerson, true, privacy);
        waitOpened(tvdb, before);
        return tvdb;
    }

    /**
     * Waits until the project task that (re)opens tvdb has finished: the program's list of people is replaced
     * when a project is closed and again when the task hands over the people of the opened one.
     */
    private static void waitOpened(File tvdb, List<?> before) throws Exception {
        AppController app = TestApp.app();
        // The list is compared by identity: the project must be open, a new non-empty list must
        // have replaced before, and the view must be "TreeViews".
        TestApp.waitFor(() -> app.isProjectOpen(tvdb.getAbsolutePath()) && app.getIndividuals() != before
                && !app.getIndividuals().isEmpty() && "TreeViews".equals(app.getView()), 60);
        // and let the view it shows draw from the open database before the test moves on
        TestApp.onEdt(() -> { });
        TestApp.onEdt(() -> { });
    }

    /** Clicks Sync, continues in the statistics dialog and waits until every local change is uploaded. */
    private static void sync(File tvdb) throws Exception {
        fire("Sync");
        continueSync();
        // An empty SYNC_DATA table means every pending local change was uploaded.
        TestApp.waitFor(() -> query(tvdb, "SELECT ID FROM SYNC_DATA").isEmpty(), 30);
    }

    /** Continues in the sync statistics dialog and waits for the end of that round of the sync (media included). */
    private static void continueSync() throws Exception {
        TestApp.waitFor(() -> TestApp.showing(SyncStatisticsDialog.class) != null, 30);
        TestApp.onEdt(() -> TestApp.button(TestApp.showing(SyncStatisticsDialog.class), "Continue").doClick());
        TestApp.waitFor(() -> {
            // syncTask and syncRunning are private, so they are read by reflection; no task at all
            // also counts as finished.
            Object task = get(TestApp.app(), "syncTask");
            return task == null || !(Boolean) get(task, "syncRunning");
        }, 30);
    }

    private static void addIndividual(String given, String surname) throws Exception {
        // Names are typed through the dialog's private fields and saved the way a user would, so
        // the change is recorded like any manual edit.
        fire("Add Individual");
        TestApp.waitFor(() -> TestApp.showing(AddIndividualDialog.class) != null, 20);
        AddIndividualDialog dialog = TestApp.showing(AddIndividualDialog.class);
        TestApp.onEdt(() -> {
            ((JTextField) get(dialog, "firstNameTextField")).setText(given);
            ((JTextField) get(dialog, "surnameTextField")).setText(surname);
            ((AbstractButton) get(dialog, "saveButton")).doClick();
        });
    }

    /**
     * Puts an online tree of one person with a portrait on the stand-in, as another client of the account does:
     * the program's own create call, sync batches and resource upload.
     */
    private static String seedOnlineTree(String name, String given, String surname, File image) throws Exception {
        SyncResponse created = TestApp.app().createTree(TestApp.app().getAccessToken(), name, 1);
        String client = created.getClientToken();
        // Both items go in one batch with previous 0; the media address is only the file name, and
        // the results give the person's and the image's GUIDs in order.
        JsonArray results = batch(client, 0, item("individual", "givenName", given, "surname", surname, "name", given + " " + surname,
                "sex", "F"), item("media", "address", image.getName(), "format", "png", "title", given + "'s portrait"));
        String person = results.get(0).getAsJsonObject().get("guid").getAsString();
        String media = results.get(1).getAsJsonObject().get("guid").getAsString();
        // The link is sent with previous 2, after the two earlier changes, making the image the
        // person's default portrait.
        batch(client, 2, item("mediaLink", "mediaGuid", media, "linkType", "i", "linkGuid", person, "isDefault", "1"));
        // The file itself is uploaded as a multipart POST tagged with the client and the media
        // GUID; status 1 in the reply means it was accepted.
        String answer = NetworkUtils.sendMultipartPost(MultipartEntityBuilder.create()
                .addBinaryBody("file", image, ContentType.APPLICATION_OCTET_STREAM, image.getName())
                .addTextBody("target", "resource").addTextBody("action", "upload").addTextBody("client", client)
                .addTextBody("guid", media).build(), null);
        assertEquals(1, JsonParser.parseString(answer).getAsJsonObject().get("status").getAsInt(), answer);
        return created.getTreeGuid();
    }

    /**
     * fields are key-value pairs and must have an even count; an odd count ends in
     * ArrayIndexOutOfBoundsException.
     */
    private static JsonObject item(String target, String... fields) {
        JsonObject item = new JsonObject();
        item.addProperty("target", target);
        item.addProperty("action", "create");
        for (int i = 0; i < fields.length; i += 2) {
            item.addProperty(fields[i], fields[i + 1]);
        }
        return item;
    }

    /**
     * Each item is given a "usn" numbered from 1 within this batch; the items are changed in
     * place.
     */
    private static JsonArray batch(String client, int previous, JsonObject... items) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("client", client);
        request.addProperty("version", "1.3.12");
        request.addProperty("previous", previous);
        JsonArray requests = new JsonArray();
        for (int i = 0; i < items.length; i++) {
            items[i].addProperty("usn", String.valueOf(i + 1));
            requests.add(items[i]);
        }
        request.add("requests", requests);
        JsonObject answer = JsonParser.parseString(NetworkUtils.sendJsonRequest(request.toString(), null, true)).getAsJsonObject();
        // Any status other than 1 fails the test and shows the whole reply.
        assertEquals(1, answer.get("status").getAsInt(), answer.toString());
        return answer.getAsJsonArray("results");
    }

    /**
     * The file is read again on every call, so each check sees the server's latest writes.
     */
    private static JsonObject serverState() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(TestApp.serverFolder, "state.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * Fires the menu action and fills the modal dialog titled title the moment it shows (the dialog answerer then
     * answers it with its first option, OK).
     */
    private static void withDialog(String title, Consumer<JDialog> fill, String action) {
        // The one-element array lets the lambda refer to itself so that it can unregister.
        AWTEventListener[] listener = new AWTEventListener[1];
        listener[0] = event -> {
            Component shown = ((HierarchyEvent) event).getComponent();
            // Hierarchy events also come from adding and removing components, so only a showing
            // dialog with the exact title is taken.
            if (shown instanceof JDialog && shown.isShowing() && title.equals(((JDialog) shown).getTitle())) {
                // Removed before fill runs, so later hierarchy events of the same dialog cannot
                // run fill a second time.
                Toolkit.getDefaultToolkit().removeAWTEventListener(listener[0]);
                fill.accept((JDialog) shown);
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(listener[0], AWTEvent.HIERARCHY_EVENT_MASK);
        fire(action);
    }

    /** Fires a menu action later on the event thread, as a click does (its dialog may be modal). */
    private static void fire(String name) {
        // invokeLater keeps the test thread free while a modal dialog opened by the action blocks
        // the event thread.
        SwingUtilities.invokeLater(() -> TestApp.app().getAction(name).actionPerformed(new ActionEvent(TestApp.app(), 0, name)));
    }

    private static List<String> shownSince(int from) {
        // Locks the shared list while copying the tail, so callers can read the copy without the
        // lock; from must not exceed the current size.
        synchronized (TestApp.messages) {
            return new ArrayList<String>(TestApp.messages.subList(from, TestApp.messages.size()));
        }
    }

    private static List<String> query(File tvdb, String sql) {
        try {
            return TestApp.rows(tvdb, sql);
        } catch (Exception ex) {
            // A read error becomes a one-element list holding the message instead of an exception.
            return List.of("unreadable: " + ex);
        }
    }

    /**
     * Matches the name in any column; returns -1 when no row has it yet, which the waitFor in the
     * download test relies on.
     */
    private static int rowOf(JTable table, String treeName) {
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                if (treeName.equals(String.valueOf(table.getValueAt(row, column)))) {
                    return row;
                }
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T first(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            // JPasswordField is a subclass of JTextField, so it is excluded when a plain text
            // field is asked for; the search is depth-first in component order.
            if (type.isInstance(component) && (type != JTextField.class || !(component instanceof JPasswordField))) {
                return (T) component;
            }
            if (component instanceof Container) {
                T found = first((Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object get(Object owner, String name) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void set(Object owner, String name, Object value) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, value);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Reflective failures, including those thrown inside the method, come back as
     * IllegalStateException.
     */
    private static void invoke(Method method, Object owner) {
        try {
            method.invoke(owner);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
