/*
 * Runs a screen that switches between four record lists: Sources, Repositories, Notes and Media.
 * Each list has a table panel that is created the first time its type is shown and then reused
 * inside the view's container panel. Choosing an index records the previous and current positions
 * and passes the type name to AppController.listsToggleAction. setSelectedListView empties the
 * table that was showing, puts the chosen one in its place and starts a background Task that loads
 * records from the matching DAO. Add, edit, remove, double-click, print and popup actions pick
 * their table and dialog from the view's selected list index. Adding media runs AddImageTask and
 * saves its results in one database transaction.
 */
package uk.co.milerix.controllers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;
import org.jdesktop.application.TaskService;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.MediaDao;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.database.daos.RepositoryDao;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.Source;
import uk.co.milerix.models.ListModel;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.tasks.AddImageTask;
import uk.co.milerix.utils.JavaFXFileDialog;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.ListsPanel;
import uk.co.milerix.views.dialogs.AddMediaDialog;
import uk.co.milerix.views.dialogs.AddNoteDialog;
import uk.co.milerix.views.dialogs.AddRepositoryDialog;
import uk.co.milerix.views.dialogs.AddSourceDialog;
import uk.co.milerix.views.dialogs.PrintPreviewDialog;
import uk.co.milerix.views.popupmenus.MediaPopupMenu;
import uk.co.milerix.views.popupmenus.NotePopupMenu;
import uk.co.milerix.views.popupmenus.RepositoryPopupMenu;
import uk.co.milerix.views.popupmenus.SourcePopupMenu;
import uk.co.milerix.views.tables.MediaTablePanel;
import uk.co.milerix.views.tables.NotesTablePanel;
import uk.co.milerix.views.tables.RepositoriesTablePanel;
import uk.co.milerix.views.tables.SourcesTablePanel;

/**
 * Its state is shared by the Swing handlers and the background tasks' callbacks: currentIndex
 * decides which table filtering and refreshing act on, and selectedObject holds the row that edit
 * and remove work on.
 */
public class ListController extends AbstractController {

    private static final Logger logger  = Logger.getLogger(ListController.class.getName());
    private ListModel model;
    private ListsPanel view;
    /**
     * The order of these names is a contract: print, remove, edit, doubleClick and popup test the
     * view's selected index against the literals 0 to 3, so reordering or inserting an entry here
     * means changing every one of those branches.
     */
    private String[] list = {"Sources", "Repositories", "Notes", "Media"};
    /**
     * Each table panel stays null until its type is first shown by setSelectedListView; clear
     * checks for null, but filter and onPreferencesChanged expect the current type's panel to
     * exist already.
     */
    private SourcesTablePanel sourcesTablePanel;
    private RepositoriesTablePanel repositoriesTablePanel;
    private NotesTablePanel notesTablePanel;
    private MediaTablePanel mediaTablePanel;
    private Object selectedObject;
    /**
     * -1 means no list has been chosen yet; setSelectedListIndex moves the old currentIndex into
     * previousIndex so setSelectedListView knows which table to empty.
     */
    private int previousIndex = -1;
    private int currentIndex = -1;
    /**
     * Applied once, when each table panel is created.
     */
    private Color tableBackgroundColour = Color.WHITE;
    /**
     * Keeps the view from being added to the application frame's sub-main panel more than once.
     */
    private boolean isViewAdded;

    /**
     * The model is registered before the view is built with this controller, and the names are
     * pushed to the view last so its list shows them from the start.
     */
    public ListController() {
        model = new ListModel();
        addModel(model);
        view = new ListsPanel(this);
        addView(view);
        view.setList(list);
    }

    public void index() {
        view.initFocus();
    }

    /**
     * Each loading task calls this from succeeded, so the print button is enabled only after a
     * list has finished loading.
     */
    public void onViewReady() {
        ((AppController) (Config.controllers.get("AppController"))).setPrintButtonEnabled(true);
    }

    /**
     * If nothing has been chosen yet, falls back to the first entry and selects it in the view, so
     * the first call returns "Sources" and leaves currentIndex at 0.
     */
    public String getSelectedListItemType() {
        if (currentIndex == -1) {
            currentIndex = 0;
            view.setSelectedListItem(0);
        }
        return list[currentIndex];
    }

    /**
     * Walks all four names and selects the index whose name equals type; an unknown type selects
     * nothing, and the names are distinct, so at most one index matches.
     */
    public void triggerListItemByType(String type) {
        for (int i = 0; i < list.length; i++) {
            String item = list[i];
            if (item.equals(type)) {
                view.setSelectedListItem(i);
            }
        }
    }

    /**
     * Adds the view under the card name "lists" on first use; later calls do nothing because of
     * isViewAdded.
     */
    public void setViewToFrame() {
        if (!isViewAdded) {
            AppController appController = (AppController) Config.controllers.get("AppController");
            JPanel panel = appController.getAppFrameView().getSubMainPanel();
            panel.add(view, "lists");
            isViewAdded = true;
        }
    }

    /**
     * Ensures the view is in the frame before handing it out.
     */
    public JPanel getView() {
        setViewToFrame();
        return view;
    }

    /**
     * Sends the text to the table of the current type; currentIndex must already be 0 to 3 and
     * that type's table must have been shown, or the array read or the panel call fails.
     */
    public void filter(String text) {
        if ("Sources".equals(list[currentIndex])) {
            sourcesTablePanel.filter(text);
        } else if ("Repositories".equals(list[currentIndex])) {
            repositoriesTablePanel.filter(text);
        } else if ("Notes".equals(list[currentIndex])) {
          notesTablePanel.filter(text);
        } else if ("Media".equals(list[currentIndex])) {
            mediaTablePanel.filter(text);
        }
    }

    /**
     * Drops the data of every table created so far but keeps the panels, so switching back to a
     * type reuses its panel.
     */
    public void clear() {
        if (sourcesTablePanel != null) {
            sourcesTablePanel.setModelData(null);
        }
        if (repositoriesTablePanel != null) {
            repositoriesTablePanel.setModelData(null);
        }
        if (notesTablePanel != null) {
            notesTablePanel.setModelData(null);
        }
        if (mediaTablePanel != null) {
            mediaTablePanel.setModelData(null);
        }
    }

    @Override
    public void beforeViewChanges() {
        // Tables are emptied before the surrounding view changes.
        clear();
    }

    /**
     * Selecting the current index again goes back through AppController and leaves previousIndex
     * equal to currentIndex; for example, with Notes at 2, both indexes end up as 2.
     */
    public void refreshCurrentList() {
        setSelectedListIndex(currentIndex);
    }

    public void onPreferencesChanged() {
        // only the media table needs refreshing when preferences change
        if ("Media".equals(list[currentIndex])) {
            mediaTablePanel.fireModelDataChanged();
        }
    }

    /**
     * Reloads the type at currentIndex directly, without touching previousIndex or currentIndex.
     */
    public void onSyncChanged() {
        setSelectedListView(list[currentIndex]);
    }

    @Override
    public void beforeSyncStart() {

    }

    /**
     * Runs in a fixed order: empty the previously shown table, clear the container, hide the
     * buttons, create or reuse the table for type, add it, then start loading its records.
     */
    public void setSelectedListView(String type) {
        // While previousIndex is -1 no table has been shown yet, so there is nothing to empty.
        if (previousIndex != -1) {
            if ("Sources".equals(list[previousIndex])) {
                sourcesTablePanel.setModelData(null);
            } else if ("Repositories".equals(list[previousIndex])) {
                repositoriesTablePanel.setModelData(null);
            } else if ("Notes".equals(list[previousIndex])) {
                notesTablePanel.setModelData(null);
            } else if ("Media".equals(list[previousIndex])) {
                mediaTablePanel.setModelData(null);
            }
        }

        JPanel panel = view.getListContainerPanel();
        // Removing all children means only the newly chosen table sits in the centre of the
        // container.
        panel.removeAll();

        // All buttons are hidden first, and each setX loader then makes only its own type's button
        // visible again.
        view.setButtonsVisible(false);

        if ("Sources".equals(type)) {

            // The view is registered as the table listener, so row events from the table go to the
            // view rather than to this controller.
            if (sourcesTablePanel == null) {
                sourcesTablePanel = new SourcesTablePanel();
                sourcesTablePanel.addTableListener(view);
                sourcesTablePanel.setBackgroundColor(tableBackgroundColour);
            }

            // The table is added before its records load, so it shows empty until the task
            // succeeds.
            panel.add(sourcesTablePanel, BorderLayout.CENTER);
            setSources();
        } else if ("Repositories".equals(type)) {

            if (repositoriesTablePanel == null) {
                repositoriesTablePanel = new RepositoriesTablePanel();
                repositoriesTablePanel.addTableListener(view);
                repositoriesTablePanel.setBackgroundColor(tableBackgroundColour);
            }

            panel.add(repositoriesTablePanel, BorderLayout.CENTER);
            setRepositories();
        } else if ("Notes".equals(type)) {

            if (notesTablePanel == null) {
                notesTablePanel = new NotesTablePanel();
                notesTablePanel.addTableListener(view);
                notesTablePanel.setBackgroundColor(tableBackgroundColour);
            }

            panel.add(notesTablePanel, BorderLayout.CENTER);
            setNotes();
        } else if ("Media".equals(type)) {

            if (mediaTablePanel == null) {
                mediaTablePanel = new MediaTablePanel();
                mediaTablePanel.hideDefaultColumn();
                mediaTablePanel.addTableListener(view);
                mediaTablePanel.setBackgroundColor(tableBackgroundColour);
            }

            panel.add(mediaTablePanel, BorderLayout.CENTER);
            setMedia();
        }
        // Called once the container's children have been swapped, so the panel takes on the new
        // table.
        panel.updateUI();
    }

    /**
     * An index outside 0 to list.length - 1 is ignored and the indexes are not changed; for
     * example, with four names, index 4 fails the 3 < 4 test and returns.
     */
    public void setSelectedListIndex(int index) {
        if (((list.length - 1) < index) || (index < 0)) {
            return;
        }
        previousIndex = currentIndex;
        currentIndex = index;
        AppController appController = (AppController) Config.controllers.get("AppController");
        // The type name is passed on to AppController, which decides how the toggle is handled.
        appController.listsToggleAction(list[currentIndex]);
    }

    /**
     * Shows the Sources button, then loads the records off the event thread. startLoading is
     * called from doInBackground and stopLoading from succeeded. If getRecords throws
     * SQLException, the error is logged and reported, doInBackground still returns normally, and
     * succeeded fills the table with null.
     */
    public void setSources() {
        view.getButtonByType("Sources").setVisible(true);

        Task task = new Task<Void, Void>(Main.getInstance()) {
            // Written by doInBackground and read by succeeded, which the framework runs after the
            // background work has finished.
            private List<Source> records = null;

            @Override
            public Void doInBackground() {
                AppController appController = (AppController) Config.controllers.get("AppController");
                appController.startLoading();
                try {
                    records = SourceDao.getInstance().getRecords();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "sql exception occurred", ex);
                    NetworkUtils.reportError(ex, true);
                }
                return null;
            }

            @Override
            protected void succeeded(Void ignored) {
                // succeeded runs on the Swing event thread, so the table can be filled here.
                sourcesTablePanel.setModelData(records);
                onViewReady();
                ((AppController) Config.controllers.get("AppController")).stopLoading();
            }
        };
        // The task runs through the application context's TaskService rather than on a thread made
        // here.
        ApplicationContext ctx = Config.app.getContext();
        TaskService ts = ctx.getTaskService();
        ts.execute(task);
    }

    /**
     * Works the same way as setSources, using RepositoryDao and the repositories table.
     */
    public void setRepositories() {
        view.getButtonByType("Repositories").setVisible(true);

        Task task = new Task<Void, Void>(Main.getInstance()) {
            private List<Repository> records = null;

            @Override
            public Void doInBackground() {
                AppController appController = (AppController) Config.controllers.get("AppController");
                appController.startLoading();
                try {
                    records = RepositoryDao.getInstance().getRecords();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "sql exception occurred", ex);
                    NetworkUtils.reportError(ex, true);
                }
                return null;
            }

            @Override
            protected void succeeded(Void ignored) {
                repositoriesTablePanel.setModelData(records);
                onViewReady();
                ((AppController) Config.controllers.get("AppController")).stopLoading();
           }
        };
        ApplicationContext ctx = Config.app.getContext();
        TaskService ts = ctx.getTaskService();
        ts.execute(task);
    }

    /**
     * Works the same way as setSources, using NoteDao and the notes table.
     */
    public void setNotes() {
        view.getButtonByType("Notes").setVisible(true);

        Task task = new Task<Void, Void>(Main.getInstance()) {
            private List<Note> records = null;
            @Override
            public Void doInBackground() {
                AppController appController = (AppController) Config.controllers.get("AppController");
                appController.startLoading();
                NoteDao noteDao = NoteDao.getInstance();
                try {
                    records = noteDao.getRecords();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "sql exception occurred", ex);
                    NetworkUtils.reportError(ex, true);
                }
                return null;
            }


            @Override
            protected void succeeded(Void ignored) {
                notesTablePanel.setModelData(records);
                onViewReady();
                ((AppController) Config.controllers.get("AppController")).stopLoading();
            }
        };
        ApplicationContext ctx = Config.app.getContext();
        TaskService ts = ctx.getTaskService();
        ts.execute(task);
    }

    /**
     * Works the same way as setSources, using MediaDao and the media table.
     */
    public void setMedia() {
        view.getButtonByType("Media").setVisible(true);

        Task task = new Task<Void, Void>(Main.getInstance()) {
            private List<Media> records = null;
            @Override
            public Void doInBackground() {
                AppController appController = (AppController) Config.controllers.get("AppController");
                appController.startLoading();
                MediaDao mediaDao = MediaDao.getInstance();
                try {
                    records = mediaDao.getRecords();
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "sql exception occurred", ex);
                    NetworkUtils.reportError(ex, true);
                }
                return null;
            }


            @Override
            protected void succeeded(Void ignored) {
                mediaTablePanel.setModelData(records);
                onViewReady();
                ((AppController) Config.controllers.get("AppController")).stopLoading();
            }
        };

        ApplicationContext ctx = Config.app.getContext();
        TaskService ts = ctx.getTaskService();
        ts.execute(task);

    }

    /**
     * The sources table is given to the dialog as its parent; it stays null until Sources has been
     * shown once.
     */
    public void addSource() {
        JFrame mainFrame = Config.app.getMainFrame();
        AddSourceDialog addSourceDialog = new AddSourceDialog(mainFrame, true);
        addSourceDialog.setTitle("Add Source");
        addSourceDialog.setLocationRelativeTo(mainFrame);
        addSourceDialog.setParent(sourcesTablePanel);
        Main.getApplication().show(addSourceDialog);

    }

    public void addRepository() {
        JFrame mainFrame = Config.app.getMainFrame();
        AddRepositoryDialog addRepositoryDialog = new AddRepositoryDialog(mainFrame, true);
        addRepositoryDialog.setTitle("Add Repository");
        addRepositoryDialog.setLocationRelativeTo(mainFrame);
        addRepositoryDialog.setParent(repositoriesTablePanel);
        // The id is set to 0 and any existing repository is cleared before showing, so the dialog
        // starts without a loaded record.
        addRepositoryDialog.setId(0);
        addRepositoryDialog.setExistingRepository(null);
        Main.getApplication().show(addRepositoryDialog);
    }

    public void addNote() {
        JFrame mainFrame = Config.app.getMainFrame();
        AddNoteDialog addNoteDialog = new AddNoteDialog(mainFrame, true);
        addNoteDialog.setTitle("Add Note");
        addNoteDialog.setLocationRelativeTo(mainFrame);
        addNoteDialog.setParent(notesTablePanel);
        addNoteDialog.setType("");
        Main.getApplication().show(addNoteDialog);
    }

    /**
     * The dialog's fields are read straight after show returns, so this relies on show returning
     * only once the user has closed the dialog. Only when isAdded is true does it start an
     * AddImageTask for the single chosen file.
     */
    public void launchMediaDialog() {
        JFrame mainFrame = Config.app.getMainFrame();
        AddMediaDialog addMediaDialog = new AddMediaDialog(mainFrame, true);
        addMediaDialog.setTitle("Add Media");
        addMediaDialog.setLocationRelativeTo(mainFrame);
        Main.getApplication().show(addMediaDialog);
        if (addMediaDialog.isAdded()) {
            // These are captured as finals because the listener below runs later and applies them
            // to each saved media record.
            final String title = addMediaDialog.getTitle();
            final String details = addMediaDialog.getDetails();
            final String date = addMediaDialog.getDate();
            String fileAddress = addMediaDialog.getFileAddress();

            // AddImageTask takes a list, so the one chosen file is wrapped in a list.
            List<File> files = new ArrayList<File>();
            files.add(new File(fileAddress));

            AddImageTask addImageTask = new AddImageTask(Main.getInstance(), files);
            addImageTask.addTaskListener(new TaskListener.Adapter<Void, Void>() {
                @Override
                public void finished(TaskEvent<Void> event) {
                    AddImageTask task = (AddImageTask) event.getSource();
                    MediaDao mediaDao = MediaDao.getInstance();
                    try {
                        // Auto-commit is turned off so that all the saves are committed together
                        // by Config.db.commit.
                        Config.db.getConnection().setAutoCommit(false);
                        int rowId;
                        for (Media media : task.getMedia()) {
                            media.setTitle(title);
                            media.setDetails(details);
                            media.setStringDate(date);
                            rowId = mediaDao.saveRecord(media, true);
                            // Reloading by row id means the table gets the record as it was
                            // stored, not the in-memory object that was saved.
                            media = mediaDao.getRecordById(rowId);
                            mediaTablePanel.addElement(media);
                        }
                        Config.db.commit();
                    } catch (SQLException ex) {
                        // On a SQL failure the whole batch is rolled back; an error from the
                        // rollback itself is dropped, and the original exception is reported.
                        try {
                            Config.db.getConnection().rollback();
                        } catch (SQLException inner) {}
                        NetworkUtils.reportError(ex, false);
                    } finally {
                        // Auto-commit is turned back on whether or not the batch succeeded, so
                        // later single saves commit on their own.
                        Config.db.autoCommitTrue();
                    }
                    // Called once the records have been saved or rolled back.
                    task.clear();
                }
            });
            // The StatusBlocker is set as the task's input blocker while it runs.
            addImageTask.setInputBlocker(new StatusBlocker(addImageTask));

            ApplicationContext ctx = Config.app.getContext();
            TaskService ts = ctx.getTaskService();
            ts.execute(addImageTask);

        }
        // Runs whether or not media was added, so the dialog is released in every case.
        addMediaDialog.destroy();
        addMediaDialog.dispose();
    }

    /**
     * Passes the location straight to the JavaFX file chooser helper.
     */
    public File getMedia(String location) {
        return JavaFXFileDialog.getMedia(location);
    }

    /**
     * A null argument means the user is asked to pick files. If the result is still null, or
     * empty, nothing happens. Unlike launchMediaDialog, no title, details or date are applied to
     * the saved records.
     */
    public void addMultipleMedia(List<File> selectedFiles) {

        if (selectedFiles == null) {
            selectedFiles = JavaFXFileDialog.getMultipleMedia();
        }

        if (selectedFiles == null) {
            return;
        }
        if (selectedFiles.isEmpty()) {
            return;
        }

        AddImageTask addImageTask = new AddImageTask(Main.getInstance(), selectedFiles);
        addImageTask.addTaskListener(new TaskListener.Adapter<Void, Void>() {
            @Override
            public void finished(TaskEvent<Void> event) {
                AddImageTask task = (AddImageTask) event.getSource();
                MediaDao mediaDao = MediaDao.getInstance();
                try {
                    Config.db.getConnection().setAutoCommit(false);
                    int rowId;
                    for (Media media : task.getMedia()) {
                        rowId = mediaDao.saveRecord(media, true);
                        media = mediaDao.getRecordById(rowId);
                        // Rows are appended to the table's model list directly, and the table is
                        // told once after the loop instead of once per row.
                        mediaTablePanel.getModelData().add(media);
                    }
                    // Works the same way as in launchMediaDialog: one commit for the batch,
                    // rollback on a SQL failure, and auto-commit turned back on in finally.
                    Config.db.commit();
                } catch (SQLException ex) {
                    try {
                        Config.db.getConnection().rollback();
                    } catch (SQLException inner) {}
                    NetworkUtils.reportError(ex, false);
                } finally {
                    Config.db.autoCommitTrue();
                }
                // This is outside the try, so the table is notified after both commit and
                // rollback.
                mediaTablePanel.fireModelDataChanged();
                task.clear();
            }
        });
        addImageTask.setInputBlocker(new StatusBlocker(addImageTask));

        ApplicationContext ctx = Config.app.getContext();
        TaskService ts = ctx.getTaskService();
        ts.execute(addImageTask);
    }

    /**
     * Prints the table for the view's selected list index, where 0 to 3 follow the order of list.
     * The preview opens, scaled to fit the page, only if getPageSetup returns true.
     */
    public void print() {
        JFrame mainFrame = Config.app.getMainFrame();
        PrintPreviewDialog printPreviewDialog = new PrintPreviewDialog(mainFrame, true);
        printPreviewDialog.setTitle("Print Preview");
        printPreviewDialog.setLocationRelativeTo(mainFrame);
        // Any other index leaves component null, and that null is what the dialog receives.
        int index = view.getList().getSelectedIndex();
        JComponent component = null;
        if (index == 0) {
            component = sourcesTablePanel.getTable();
        } else if (index == 1) {
            component = repositoriesTablePanel.getTable();
        } else if (index == 2) {
            component = notesTablePanel.getTable();
        } else if (index == 3) {
            component = mediaTablePanel.getTable();
        }
        printPreviewDialog.setComponent(component);

        if (printPreviewDialog.getPageSetup()) {
            printPreviewDialog.setContentScale("Fit to page");
            Main.getApplication().show(printPreviewDialog);
        }
    }

    public String[] getList() {
        return list;
    }

    /**
     * Row buttons are enabled for any index of 0 or more and disabled for -1; the object is stored
     * in every case, so a deselection can store null.
     */
    public void setSelectedObject(int index, Object object) {
        if (index > -1) {
            view.setListRowButtonsEnabled(true);
        } else {
            view.setListRowButtonsEnabled(false);
        }
        selectedObject = object;
    }

    /**
     * Needs a row from setSelectedObject; with none, it returns. The object is cast to the type
     * for the selected list index, and the delete is passed to PeopleController along with the
     * table to update.
     */
    public void remove() {
        if (selectedObject == null) {
            return;
        }
        int index = view.getList().getSelectedIndex();
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        if (index == 0) {
            peopleController.deleteSource((Source) selectedObject, sourcesTablePanel);
        } else if (index == 1) {
            peopleController.deleteRepository((Repository) selectedObject, repositoriesTablePanel);
        } else if (index == 2) {
            peopleController.deleteNote((Note) selectedObject, notesTablePanel);
        } else if (index == 3) {
            peopleController.deleteMedia((Media) selectedObject, mediaTablePanel);
        }
    }

    /**
     * Like remove, uses selectedObject and the selected list index to choose which
     * PeopleController edit dialog to open.
     */
    public void edit() {
        if (selectedObject == null) {
            return;
        }
        int index = view.getList().getSelectedIndex();
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        if (index == 0) {
            peopleController.launchEditSourceDialog("Edit Source", (Source) selectedObject, sourcesTablePanel);
        } else if (index == 1) {
            peopleController.launchEditRepositoryDialog("Edit Repository", (Repository) selectedObject, repositoriesTablePanel);
        } else if (index == 2) {
            peopleController.launchEditNoteDialog("Edit Note", (Note) selectedObject, notesTablePanel);
        } else if (index == 3) {
            peopleController.launchEditMediaDialog("Edit Media", (Media) selectedObject, mediaTablePanel);
        }
    }

    /**
     * Opens the same edit dialogs as edit, but uses the clicked row's object rather than
     * selectedObject; row -1 means no row was hit and is ignored.
     */
    public void doubleClick(int row, Object object) {
        if (row == -1) {
            return;
        }
        int index = view.getList().getSelectedIndex();
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        if (index == 0) {
            peopleController.launchEditSourceDialog("Edit Source", (Source) object, sourcesTablePanel);
        } else if (index == 1) {
            peopleController.launchEditRepositoryDialog("Edit Repository", (Repository) object, repositoriesTablePanel);
        } else if (index == 2) {
            peopleController.launchEditNoteDialog("Edit Note", (Note) object, notesTablePanel);
        } else if (index == 3) {
            peopleController.launchEditMediaDialog("Edit Media", (Media) object, mediaTablePanel);
        }
    }

    /**
     * Builds the popup menu for the selected list index around the clicked object and its table.
     * An index outside 0 to 3 returns before show is called, because popupMenu would still be
     * null.
     */
    public void popup(final Component component, final Point point, final Object object) {
        int index = view.getList().getSelectedIndex();
        JPopupMenu popupMenu = null;
        if (index == 0) {
            popupMenu = new SourcePopupMenu((Source) object, sourcesTablePanel);
        } else if (index == 1) {
            popupMenu = new RepositoryPopupMenu((Repository) object, null, repositoriesTablePanel);
        } else if (index == 2) {
            popupMenu = new NotePopupMenu((Note) object, notesTablePanel);
        } else if (index == 3) {
            popupMenu = new MediaPopupMenu((Media) object, mediaTablePanel);
        }  else {
            return;
        }

        // The point is taken as coordinates in the clicked component's space.
        popupMenu.show(component, point.x, point.y);
    }

}
