/*
 * Runs the tree-file jobs against a live application from TestApp and checks what they leave on
 * disk, in the settings and in the Swing UI. Each test begins with newTree, which creates a tree
 * and then calls settle. settle waits until that file is open, its first person is loaded, the
 * TreeViews view is shown and the task service is idle, so later steps do not race the creation
 * task. Actions that open a dialog are started with invokeLater, which leaves the test thread free
 * to find the dialog, read its private fields through field and press its buttons on the EDT.
 * SQLite files are read with TestApp.rows and changed with update.
 */
package uk.co.milerix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import uk.co.milerix.TestApp;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.views.dialogs.BackupDialog;
import uk.co.milerix.views.dialogs.RestoreDialog;

/** Quitting, and opening, closing, deleting, listing, renaming, backing up and restoring tree files. */
class TreeFileJobsTest {

    @Test
    void quitOffersABackupOnceThenSavesTheSettings() throws Exception {
        File tvdb = newTree("Quitters", "Ann Quit");
        AppController app = TestApp.app();
        // Holds the first canExit answer; it stays null while canExit waits on the backup dialog,
        // which is why the call is posted with invokeLater and its result is polled for below.
        AtomicReference<Boolean> first = new AtomicReference<Boolean>();
        SwingUtilities.invokeLater(() -> first.set(app.canExit()));
        TestApp.waitFor(() -> TestApp.showing(BackupDialog.class) != null, 20);
        // Pressing the dialog's private cancelButton is what lets the pending canExit return.
        TestApp.onEdt(() -> ((AbstractButton) field(TestApp.showing(BackupDialog.class), "cancelButton")).doClick());
        TestApp.waitFor(() -> first.get() != null, 20);
        assertFalse(first.get(), "the exit waits for the backup the user was offered");
        assertTrue(TestApp.messages.contains("Would you like to back up your tree before you exit?"));
        // A second call, made straight from the test thread, must answer true without showing the
        // dialog again.
        assertTrue(app.canExit(), "the backup is offered once");
        app.shutdown();
        // shutdown writes settings.xml under user.home/.TreeView, and its text must hold the
        // tree's absolute path.
        String settings = new String(Files.readAllBytes(new File(System.getProperty("user.home"), ".TreeView/settings.xml").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(settings.contains(tvdb.getAbsolutePath()), "the tree list and the last tree are saved");
        assertFalse(app.isCurrentProjectOpen());
    }

    @Test
    void openTreeFileFromDisk() throws Exception {
        File tvdb = newTree("Disk", "Dora Disk");
        // A copy in another folder, so the tree is opened from a path of its own and not through
        // the tree list.
        File copy = new File(TestApp.folder("elsewhere"), "Copied.tvdb");
        Files.copy(tvdb.toPath(), copy.toPath());
        AppController app = TestApp.app();
        app.openProjectFile(copy);
        settle(copy, "Dora Disk");
        // The tree's name comes from the file name without .tvdb, so Copied.tvdb gives Copied.
        assertEquals("Copied", treeController().getTreeEntityFromTreeListByPath(copy.getAbsolutePath()).getTreeName());

        File notATree = new File(copy.getParentFile(), "Notes.tvdb");
        // The file has the .tvdb extension but plain text content, which drives the open down its
        // failure path.
        Files.write(notATree.toPath(), "not a tree".getBytes(StandardCharsets.UTF_8));
        app.openProjectFile(notATree);
        TestApp.waitFor(() -> TestApp.messages.contains("<html>Failed to open this tree. Please make sure it is a valid TreeView file.</html>"), 30);
        // After the failed open no project is open, so the Copied tree opened before it is no
        // longer current either.
        assertFalse(app.isCurrentProjectOpen());
    }

    @Test
    void openTreeFromTheRecentMenu() throws Exception {
        File first = newTree("RecentA", "Alf Recent");
        File second = newTree("RecentB", "Bea Recent");
        // Recent items are matched by action command, which holds the file path, while their text
        // shows the tree name.
        JMenuItem item = recentItem(first.getAbsolutePath());
        assertEquals("RecentA", item.getText());
        TestApp.onEdt(item::doClick);
        settle(first, "Alf Recent");
        // After the click only the item of the opened tree is selected, and the tree created last
        // loses its mark.
        TestApp.waitFor(() -> recentItem(first.getAbsolutePath()).isSelected() && !recentItem(second.getAbsolutePath()).isSelected(), 10);
    }

    @Test
    void closeTheOpenTree() throws Exception {
        newTree("Closing", "Cal Close");
        AppController app = TestApp.app();
        // The action is fired on the EDT with a null event, so it must not depend on the event.
        TestApp.onEdt(() -> app.getAction("Close").actionPerformed(null));
        TestApp.waitFor(() -> TestApp.messages.contains("You have successfully closed this project."), 30);
        assertFalse(app.isCurrentProjectOpen());
        // Closing returns to the Trees view, disables Close and clears the controller's opened
        // tree.
        assertEquals("Trees", app.getView());
        assertFalse(app.getAction("Close").isEnabled());
        assertNull(treeController().getOpenedTree());
    }

    @Test
    void deleteATreeWithItsMediaFolder() throws Exception {
        File tvdb = newTree("Doomed", "Dan Doomed");
        // The media folder sits beside the tree file and is named after the tree plus Project, so
        // Doomed gives DoomedProject.
        File media = new File(tvdb.getParentFile(), "DoomedProject");
        assertTrue(media.isDirectory());
        Tree tree = treeController().getTreeEntityFromTreeListByPath(tvdb.getAbsolutePath());
        TestApp.onEdt(() -> treeController().removeTreeAction(tree));
        // Deletion counts as done only when the file is gone and the list no longer finds the
        // path; the media folder must go with it.
        TestApp.waitFor(() -> !tvdb.exists() && treeController().getTreeEntityFromTreeListByPath(tvdb.getAbsolutePath()) == null, 30);
        assertFalse(media.exists());
        assertFalse(TestApp.app().isCurrentProjectOpen());
        // The confirmation question was shown on the way to the delete.
        assertTrue(TestApp.messages.contains("Are you sure you wish to delete this tree?"));
    }

    @Test
    void removeATreeFromTheListKeepsItsFile() throws Exception {
        File tvdb = newTree("Listed", "Lou List");
        String path = tvdb.getAbsolutePath();
        Tree tree = treeController().getTreeEntityFromTreeListByPath(path);
        TestApp.onEdt(() -> treeController().removeFromTreeListAction(tree));
        // Checked right after the EDT call: removing a tree from the list does not delete its
        // file.
        assertTrue(tvdb.isFile());
        assertFalse(TestApp.app().isCurrentProjectOpen());
        assertNull(treeController().getTreeEntityFromTreeListByPath(path));
        // Config.settings holds the tree list that gets saved, and its entries are compared by
        // file address.
        assertFalse(addresses(Config.settings.getTreeList()).contains(path));
        // The Open Recent menu may change in a later event, hence the wait.
        TestApp.waitFor(() -> recentItem(path) == null, 10);
        // nor is it opened again at the next start
        TestApp.app().shutdown();
        assertFalse(new String(Files.readAllBytes(new File(System.getProperty("user.home"), ".TreeView/settings.xml").toPath()),
                StandardCharsets.UTF_8).contains(path));
    }

    @Test
    void renameTheOpenTreeRenamesItsFileAndFolder() throws Exception {
        File tvdb = newTree("OldName", "Ola Name");
        File renamed = new File(tvdb.getParentFile(), "NewName.tvdb");
        Tree tree = treeController().getTreeEntityFromTreeListByPath(tvdb.getAbsolutePath());
        // The new name must pass the controller's check before the rename runs.
        assertTrue(treeController().isTreeNameValidForChange(tree, "NewName"));
        TestApp.onEdt(() -> treeController().renameTreeAction(tree, "NewName"));
        // The renamed tree is open again from NewName.tvdb, still holding its person.
        settle(renamed, "Ola Name");
        assertFalse(tvdb.exists());
        assertFalse(new File(tvdb.getParentFile(), "OldNameProject").exists());
        // The media folder is renamed along with the file and keeps its Photos/Thumbs subfolders.
        assertTrue(new File(tvdb.getParentFile(), "NewNameProject/Photos/Thumbs").isDirectory());
        // The Tree object taken from the list is updated in place.
        assertEquals("NewName", tree.getTreeName());
    }

    @Test
    void backupWritesAnArchiveWithTheTreeAndItsMedia() throws Exception {
        File tvdb = newTree("Backed", "Bob Backed");
        File photo = new File(tvdb.getParentFile(), "BackedProject/Photos/face.jpg");
        // Three bytes, so the size of the archive entry can be checked exactly.
        Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
        // The MEDIA row is written straight into the SQLite file with the photo's absolute path,
        // which the backup must then rewrite.
        update(tvdb, "INSERT INTO MEDIA (ADDRESS, FORMAT, TITLE) VALUES ('" + photo.getAbsolutePath() + "', 'jpg', 'Face')");
        File target = TestApp.folder("backups");
        SwingUtilities.invokeLater(() -> TestApp.app().getAction("Backup").actionPerformed(null));
        TestApp.waitFor(() -> TestApp.showing(BackupDialog.class) != null, 20);
        BackupDialog dialog = TestApp.showing(BackupDialog.class);
        // Only the proposed name's prefix, the tree name and an opening parenthesis, is checked.
        assertTrue(((JTextField) field(dialog, "nameTextField")).getText().startsWith("Backed ("));
        // The fields are private, so they are reached through field and changed on the EDT, as
        // Swing requires.
        TestApp.onEdt(() -> {
            ((JTextField) field(dialog, "nameTextField")).setText("Saved");
            ((JTextField) field(dialog, "directoryTextField")).setText(target.getAbsolutePath());
            ((JCheckBox) field(dialog, "includeMediaCheckBox")).setSelected(true);
            ((AbstractButton) field(dialog, "saveButton")).doClick();
        });
        // The archive takes the typed name with the .tvb extension.
        File archive = new File(target, "Saved.tvb");
        TestApp.waitFor(() -> TestApp.messages.contains("The backup was saved as " + archive.getAbsolutePath()), 30);
        File copy = new File(TestApp.folder("unzipped"), "Saved.tvdb");
        try (ZipFile zip = new ZipFile(archive)) {
            // ZipFile gives the uncompressed size, 3, the bytes written above; the media folder in
            // the archive is named after the backup, SavedProject, not BackedProject.
            assertEquals(3, zip.getEntry("SavedProject/Photos/face.jpg").getSize());
            // The database is copied out of the archive because TestApp.rows reads a file.
            Files.copy(zip.getInputStream(zip.getEntry("Saved.tvdb")), copy.toPath());
        }
        assertEquals("[Bob Backed]", TestApp.rows(copy, "SELECT GIVEN_NAME || ' ' || SURNAME FROM INDIVIDUAL").toString());
        assertEquals("[SavedProject/Photos/face.jpg]", TestApp.rows(copy, "SELECT ADDRESS FROM MEDIA").toString(),
                "photo paths are made relative to the archive");
    }

    @Test
    void restoreExtractsAndOpensTheTree() throws Exception {
        File tvdb = newTree("Restorable", "Rita Restore");
        File archive = new File(TestApp.folder("archives"), "Restorable.tvb");
        File copy = new File(archive.getParentFile(), "Restored.tvdb");
        Files.copy(tvdb.toPath(), copy.toPath());
        // The archive's MEDIA row holds a path relative to the archive, the form the backup test
        // expects a backup to write.
        update(copy, "INSERT INTO MEDIA (ADDRESS, FORMAT, TITLE) VALUES ('RestoredProject/Photos/face.jpg', 'jpg', 'Face')");
        // Closing the stream finishes the ZIP file, and the restore reads the archive only after
        // that.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive.toPath()))) {
            zip.putNextEntry(new ZipEntry("Restored.tvdb"));
            Files.copy(copy.toPath(), zip);
            // putNextEntry closes the previous entry, so no closeEntry call is needed between the
            // two entries.
            zip.putNextEntry(new ZipEntry("RestoredProject/Photos/face.jpg"));
            zip.write(new byte[] { 1, 2, 3 });
        }
        File target = TestApp.folder("restored");
        SwingUtilities.invokeLater(() -> TestApp.app().getAction("Restore").actionPerformed(null));
        TestApp.waitFor(() -> TestApp.showing(RestoreDialog.class) != null, 20);
        RestoreDialog dialog = TestApp.showing(RestoreDialog.class);
        TestApp.onEdt(() -> {
            ((JTextField) field(dialog, "archiveTextField")).setText(archive.getAbsolutePath());
            ((JTextField) field(dialog, "directoryTextField")).setText(target.getAbsolutePath());
            ((AbstractButton) field(dialog, "saveButton")).doClick();
        });
        File restored = new File(target, "Restored.tvdb");
        settle(restored, "Rita Restore");
        File photo = new File(target, "RestoredProject/Photos/face.jpg");
        assertTrue(photo.isFile());
        // The restore turns the relative photo path into the absolute path under the target
        // folder.
        assertEquals("[" + photo.getAbsolutePath() + "]", TestApp.rows(restored, "SELECT ADDRESS FROM MEDIA").toString());
        // The restored tree is listed under its file name, Restored, not under the archive name
        // Restorable.
        assertEquals("Restored", treeController().getTreeEntityFromTreeListByPath(restored.getAbsolutePath()).getTreeName());
    }

    /** A new tree, as File > New makes it, once its task has ended. */
    private static File newTree(String name, String firstPerson) throws Exception {
        File tvdb = TestApp.newTree(name, firstPerson);
        settle(tvdb, firstPerson);
        return tvdb;
    }

    /** Waits until the tree file is open, its people loaded, the TreeViews shown and no task runs. */
    private static void settle(File tvdb, String person) throws Exception {
        AppController app = TestApp.app();
        // All four must hold at the same time: no task left, this exact path open, the person
        // among the loaded individuals, and the TreeViews view.
        TestApp.waitFor(() -> Config.app.getContext().getTaskService().getTasks().isEmpty() && app.isProjectOpen(tvdb.getAbsolutePath())
                && names(app.getIndividuals()).contains(person) && "TreeViews".equals(app.getView()), 30);
        // Repeated because an event handled in one pass can post further events.
        for (int i = 0; i < 3; i++) {
            TestApp.onEdt(() -> { }); // the diagram and people list load in later EDT events
        }
    }

    private static void update(File tvdb, String sql) throws Exception {
        // A direct JDBC connection to the tree file, outside the application; try-with-resources
        // closes the statement and then the connection.
        try (java.sql.Connection connection = java.sql.DriverManager.getConnection("jdbc:sqlite:" + tvdb.getAbsolutePath());
                java.sql.Statement statement = connection.createStatement()) {
            statement.executeUpdate(sql);
        }
    }

    private static TreeController treeController() {
        return TestApp.controller("TreeController");
    }

    private static List<String> names(List<Individual> individuals) {
        List<String> names = new ArrayList<String>();
        for (Individual individual : individuals) {
            // Given name and surname joined by one space, the same form as the person names the
            // tests pass to settle.
            names.add(individual.getGivenName() + " " + individual.getSurname());
        }
        return names;
    }

    private static List<String> addresses(List<Tree> trees) {
        List<String> addresses = new ArrayList<String>();
        for (Tree tree : trees) {
            addresses.add(tree.getFileAddress());
        }
        return addresses;
    }

    /** The item of File > Open Recent for a tree file, or null. */
    private static JMenuItem recentItem(String path) {
        // Looks through every top-level menu for the submenu named openRecentMenu, then through
        // its items by action command.
        javax.swing.JMenuBar bar = Config.app.getMainFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (java.awt.Component component : bar.getMenu(i).getMenuComponents()) {
                if (component instanceof JMenu && "openRecentMenu".equals(component.getName())) {
                    for (java.awt.Component item : ((JMenu) component).getMenuComponents()) {
                        if (path.equals(((JMenuItem) item).getActionCommand())) {
                            return (JMenuItem) item;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields declared on the object's own class, not inherited
            // ones, and setAccessible allows reading private ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException ex) {
            // A reflection failure, such as a field that has been renamed, becomes an unchecked
            // exception that fails the test.
            throw new IllegalStateException(ex);
        }
    }
}
