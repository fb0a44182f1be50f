/*
 * Shows sync conflicts one at a time in a dialog and records, on each shared Conflict object,
 * whether the server or the local version should win (choice 0 for server, 1 for local). The
 * constructor builds and wires the widgets, then setConflictData must be called to load the
 * conflicts and render the first one. setUpConflictTable picks a per-type filler method that
 * appends label/server/local rows to the shared conflictItems list, which the inner TableModel
 * reads back for the table. Next and Previous store the current radio choice before changing page.
 * Save, All Server and All Local set the task's continue flag and close, while Cancel closes
 * without touching the task.
 */
package uk.co.milerix.views.dialogs;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.HelpController;
import uk.co.milerix.controllers.TreeViewTabController;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FactTypeDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.SourceDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Conflict;
import uk.co.milerix.entities.ConflictItem;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.IndividualName;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.Source;
import uk.co.milerix.entities.Submitter;
import uk.co.milerix.tasks.SyncTask;
import uk.co.milerix.utils.DateHandler;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.custom.CustomTableCellRenderer;

/**
 * Acts as its own ActionListener for the navigation and finishing buttons and tells them apart by
 * action command text. The info button uses a separate anonymous listener set up in
 * initComponents.
 */
public class SyncConflictResolutionDialog extends javax.swing.JDialog implements ActionListener {

    /**
     * Receives the SQL failures raised while looking up related local records; each one is also
     * passed to NetworkUtils.reportError.
     */
    private static final Logger logger = Logger.getLogger(
            SyncConflictResolutionDialog.class.getName());
    /**
     * Only Save, All Server and All Local call setContinueSync(true) on it; destroy clears the
     * reference on every closing branch of actionPerformed.
     */
    private SyncTask task;
    /**
     * Header text for each column; the order must match the column indexes in
     * TableModel.getValueAt (0 label, 1 server value, 2 local value).
     */
    private String[] columnNames = { "Data", "Server", "Local" };
    /**
     * Snapshot of the map's values, in the map's iteration order; currentIndex minus one indexes
     * into this list.
     */
    private List<Conflict> conflictObjects;
    /**
     * Kept as passed in; the dialog reads conflicts only through conflictObjects, and destroy
     * nulls this reference.
     */
    private Map<String, Conflict> conflicts;
    private TableModel model;
    /**
     * Rows for the conflict now on screen; setUpConflictTable clears it and a filler method
     * refills it each time the page changes.
     */
    private List<ConflictItem> conflictItems;
    private TableCellRenderer renderer;
    /**
     * Painted behind the table in the viewport, so the area below the last row stays white like
     * the content panel.
     */
    private Color backgroundColour = Color.WHITE;
    /**
     * The table's own selection model, kept so the selection can be cleared whenever a different
     * conflict is shown.
     */
    private ListSelectionModel listSelectionModel;
    /**
     * The conflict shown on screen; Save, Next and Previous write the radio choice into it.
     */
    private Conflict currentConflict;
    /**
     * One-based page number, kept between 1 and totalIndex by the enabling of Next and Previous;
     * with three conflicts, page 2 shows conflictObjects.get(1).
     */
    private int currentIndex = 1;
    /**
     * Number of conflicts, set by setConflictData and shown as the denominator in the status
     * label.
     */
    private int totalIndex;

    /**
     * Builds the dialog without any conflict data; setConflictData must follow before the dialog
     * is shown, or the table stays empty and currentConflict stays null.
     */
    public SyncConflictResolutionDialog(java.awt.Frame parent, boolean modal, SyncTask task) {
        super(parent, modal);

        setIconImage(Utils.IMAGE_FRAME);

        // The model is created before initComponents and installed after it, because
        // initComponents puts a placeholder DefaultTableModel on the table that would otherwise
        // stay in place.
        model = new TableModel();
        initComponents();
        table.setModel(model);

        // On Mac the content panel is made non-opaque, the info button gets the "help" button type
        // client property, and the button row is re-laid out.
        if (Config.isMac) {
            contentPanel.setOpaque(false);

            infoButton.putClientProperty("JButton.buttonType", "help");
            macButtonLayout();
        }

        // No explicit action command is set on these buttons, so Swing uses the button text, and
        // actionPerformed matches on strings such as "Cancel", "Save" and "Next"; the bundle texts
        // must stay equal to those strings for the handlers to fire.
        cancelButton.addActionListener(this);
        saveButton.addActionListener(this);

        nextButton.addActionListener(this);
        previousButton.addActionListener(this);
        allLocalButton.addActionListener(this);
        allServerButton.addActionListener(this);

        // The table's parent is the scroll pane's viewport, because initComponents placed the
        // table there with setViewportView.
        table.getParent().setBackground(backgroundColour);
        // Registered for Object.class, so it covers every column, since TableModel inherits
        // AbstractTableModel's getColumnClass, which returns Object.class.
        renderer = new CustomTableCellRenderer();
        table.setDefaultRenderer(Object.class, renderer);
        listSelectionModel = table.getSelectionModel();
        table.setSelectionModel(listSelectionModel);

        // Created only after setModel, so the table may query the model while this list is still
        // null; getRowCount guards against that.
        conflictItems = new ArrayList<>();

        this.task = task;

        saveButton.requestFocus();

        // Makes Save the default button, so pressing Enter stores the current page's choice and
        // resumes the sync.
        getRootPane().setDefaultButton(saveButton);
    }

    /**
     * Replaces the button row layout for Mac, placing Cancel before Previous, Next and Save
     * instead of after Save, with a flexible gap of 89 rather than 80; the vertical grouping is
     * the same as in initComponents.
     */
    private void macButtonLayout() {
        GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(allServerButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(allLocalButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 89, Short.MAX_VALUE)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(previousButton, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nextButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(cancelButton)
                    .addComponent(saveButton)
                    .addComponent(allServerButton)
                    .addComponent(allLocalButton)
                    .addComponent(nextButton)
                    .addComponent(previousButton))
                .addContainerGap())
            );
    }

    /**
     * Takes the conflicts to resolve and renders the page at currentIndex, which is 1 on first
     * use. It expects at least one conflict, because with an empty map setUpConflictTable calls
     * conflictObjects.get(0) and throws IndexOutOfBoundsException.
     */
    public void setConflictData(Map<String, Conflict> conflicts) {
        this.conflicts = conflicts;
        this.conflictObjects = new ArrayList<>(conflicts.values());
        totalIndex = conflictObjects.size();
        setUpConflictTable(currentIndex);
    }

    /**
     * Appends nine field rows and then one Default Family row. The family text comes from the
     * local individual's parents as given by TreeViewTabController: none gives "", one gives "Ann
     * & Unknown", and two give "Ann & Bob".
     */
    private void setIndividualConflictItems(Individual server, Individual local) {
        conflictItems.add(new ConflictItem("Given Name", server.getGivenName(), local.getGivenName()));

        conflictItems.add(new ConflictItem("Surname", server.getSurname(), local.getSurname()));

        conflictItems.add(new ConflictItem("Name Prefix", server.getNamePrefix(), local.getNamePrefix()));

        conflictItems.add(new ConflictItem("Name Suffix", server.getNameSuffix(), local.getNameSuffix()));

        conflictItems.add(new ConflictItem("Surname Prefix", server.getSurnPrefix(), local.getSurnPrefix()));

        conflictItems.add(new ConflictItem("Email", server.getEmail(), local.getEmail()));

        conflictItems.add(new ConflictItem("Nickname", server.getNickname(), local.getNickname()));

        conflictItems.add(new ConflictItem("Alias", server.getAlias(), local.getAlias()));

        conflictItems.add(new ConflictItem("Sex", server.getSex(), local.getSex()));

        // When the server has no default family GUID and the local default family id is 0, both
        // columns show the same parent-derived text, so this row shows no difference.
        if (server.getDefaultFamilyGuid().isEmpty() && local.getDefaultFamilyId() == 0) {
            // Fetched from the Config.controllers registry by key and cast; a controller must be
            // registered under "TreeViewTabController" for this to work.
            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers
                    .get("TreeViewTabController");
            List<Individual> parents = treeViewTabController.getParents(local.getId());

            String family = "";

            if (parents.size() < 1) {
                family = "";
            } else if (parents.size() == 1) {
                family = parents.get(0).getNewName() + " & Unknown";
            } else {
                family = parents.get(0).getNewName() + " & " + parents.get(1).getNewName();
            }

            conflictItems.add(new ConflictItem("Default Family", family, family));
        } else {
            String serverFamily = "";
            String localFamily = "";

            TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers
                    .get("TreeViewTabController");
            List<Individual> parents = treeViewTabController.getParents(local.getId());

            if (parents.size() < 1) {
                localFamily = "";
            } else if (parents.size() == 1) {
                localFamily = parents.get(0).getNewName() + " & Unknown";
            } else {
                localFamily = parents.get(0).getNewName() + " & " + parents.get(1).getNewName();
            }

            // The server column shows the server's own default family string when it has a GUID,
            // staying "" if that string is empty. Without a GUID it copies the local text, for
            // example when only the local default family id is set.
            if (!server.getDefaultFamilyGuid().isEmpty()) {

                if (!server.getDefaultFamilyString().isEmpty()) {
                    serverFamily = server.getDefaultFamilyString();
                }

            } else {
                serverFamily = localFamily;
            }

            conflictItems.add(new ConflictItem("Default Family", serverFamily, localFamily));
        }
    }

    /**
     * When the name belongs to a local individual (indiId > 0), a Primary Name row first shows
     * that individual's display name in both columns as context. Six name fields follow; email,
     * alias and sex are not part of a name record.
     */
    private void setIndividualNameConflictItems(IndividualName server, IndividualName local) {
        if (local.getIndiId() > 0) {
            IndividualDao individualDao = IndividualDao.getInstance();
            Individual individual = null;
            try {
                // Looked up in the local database by the local record's id; an SQLException is
                // logged and reported.
                individual = (Individual) individualDao.getRecordById(local.getIndiId());
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            }

            conflictItems.add(new ConflictItem("Primary Name", individual.getNewName(),
                    individual.getNewName()));
        }

        conflictItems.add(new ConflictItem("Given Name", server.getGivenName(), local.getGivenName()));

        conflictItems.add(new ConflictItem("Surname", server.getSurname(), local.getSurname()));

        conflictItems.add(new ConflictItem("Name Prefix", server.getNamePrefix(), local.getNamePrefix()));

        conflictItems.add(new ConflictItem("Name Suffix", server.getNameSuffix(), local.getNameSuffix()));

        conflictItems.add(new ConflictItem("Surname Prefix", server.getSurnPrefix(), local.getSurnPrefix()));

        conflictItems.add(new ConflictItem("Nickname", server.getNickname(), local.getNickname()));
    }

    /**
     * Appends a context row, followed by Fact Type, Fact Date, Place, Cause and Details. The
     * context row is the individual's name when the local fact has indiId > 0, and otherwise the
     * family's spouse names. Both columns of the context row hold the same value.
     */
    private void setFactConflictItems(Fact server, Fact local) {
        if (local.getIndiId() > 0) {
            IndividualDao individualDao = IndividualDao.getInstance();
            int localIndi = local.getIndiId();
            Individual individual = null;
            try {
                individual = (Individual) individualDao.getRecordById(localIndi);
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            }

            conflictItems.add(new ConflictItem("Individual", individual.getNewName(),
                    individual.getNewName()));
        } else {
            String familyStr = "";

            List<Individual> parents = new ArrayList<>();
            try {
                IndividualDao individualDao = IndividualDao.getInstance();
                // Spouses are added in order spouse1 then spouse2, skipping ids of 0 or less. If
                // only spouse2 is set, the label reads "<spouse2 name> & Unknown"; if there is no
                // family, it is empty.
                Family family = FamilyDao.getInstance().getRecordById(local.getFamilyId());
                if (family != null && family.getSpouse1() > 0) {
                    parents.add(individualDao.getRecordById(family.getSpouse1()));
                }
                if (family != null && family.getSpouse2() > 0) {
                    parents.add(individualDao.getRecordById(family.getSpouse2()));
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            }

            if (parents.size() < 1) {
                familyStr = "";
            } else if (parents.size() == 1) {
                familyStr = parents.get(0).getNewName() + " & Unknown";
            } else {
                familyStr = parents.get(0).getNewName() + " & " + parents.get(1).getNewName();
            }

            // Trims the label so it carries no surrounding whitespace.
            familyStr = familyStr.trim();

            conflictItems.add(new ConflictItem("Family", familyStr, familyStr));
        }

        FactDao.getInstance();
        FactTypeDao factTypeDao = FactTypeDao.getInstance();
        FactType localFactType;
        FactType serverFactType;

        String localFactTypeName = "";
        String serverFactTypeName = "";

        // The local type name comes from the FactType row when the id is nonzero; otherwise it is
        // the fact's custom type string.
        try {
            int localFactTypeId = local.getFactTypeId();

            if (localFactTypeId != 0) {
                localFactType = (FactType) factTypeDao.getRecordById(localFactTypeId);

                localFactTypeName = localFactType.getFtype();
            } else {
                localFactTypeName = local.getCustomType();
            }

            // The server type is resolved by GUID against the local fact types when a GUID is
            // present. If no local type matches, the server's own type string is used, or "" when
            // that string is empty. Without a GUID the server side follows the same id-or-custom
            // rule as the local side.
            if (!server.getFactTypeGuid().isEmpty()) {
                FactType factType = (FactType) factTypeDao.getRecordByGuid(server
                        .getFactTypeGuid());

                if (factType == null) {

                    if (!server.getFactTypeStr().isEmpty()) {
                        serverFactTypeName = server.getFactTypeStr();
                    }

                } else {
                    serverFactTypeName = factType.getFtype();
                }
            } else {
                if (server.getFactTypeId() != 0) {
                    serverFactType = (FactType) factTypeDao.getRecordById(server
                            .getFactTypeId());
                    serverFactTypeName = serverFactType.getFtype();
                } else {
                    serverFactTypeName = server.getCustomType();
                }
            }

        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }

        conflictItems.add(new ConflictItem("Fact Type", serverFactTypeName, localFactTypeName));

        String localFactDate = "";
        String serverFactDate = "";

        // A recognised-date flag of 1 means the stored string is formatted through DateHandler;
        // any other value shows the raw string unchanged. The server side below applies the same
        // rule.
        if (local.getRecognisedDate() == 1) {
            localFactDate = DateHandler.getInstance().getFormattedDate(
                    local.getStringDate());
        } else {
            localFactDate = local.getStringDate();
        }

        if (server.getRecognisedDate() == 1) {
            serverFactDate = DateHandler.getInstance().getFormattedDate(
                    server.getStringDate());
        } else {
            serverFactDate = server.getStringDate();
        }

        conflictItems.add(new ConflictItem("Fact Date", serverFactDate, localFactDate));

        conflictItems.add(new ConflictItem("Place", server.getPlace(), local.getPlace()));

        conflictItems.add(new ConflictItem("Cause", server.getCause(), local.getCause()));

        conflictItems.add(new ConflictItem("Details", server.getDetails(), local.getDetails()));
    }

    /**
     * Appends six source fields; a null author or publication on either side is shown as an empty
     * string.
     */
    private void setSourceConflictItems(Source server, Source local) {
        conflictItems.add(new ConflictItem("Reference Number", server.getReferenceNumber(),
                local.getReferenceNumber()));

        conflictItems.add(new ConflictItem("Abbreviation", server.getAbbreviation(), local.getAbbreviation()));

        conflictItems.add(new ConflictItem("Title", server.getTitle(), local.getTitle()));

        conflictItems.add(new ConflictItem("Text", server.getText(), local.getText()));

        conflictItems.add(new ConflictItem("Author", server.getAuthor() == null ? "" : server.getAuthor(),
                local.getAuthor() == null ? "" : local.getAuthor()));

        conflictItems.add(new ConflictItem("Publication", server.getPublication() == null ? "" :
            server.getPublication(), local.getPublication() == null ? "" : local.getPublication()));
    }

    /**
     * Both context rows use local values in both columns: the title of the local source, with
     * "Empty" shown when the title is blank, and the citation type. Page, Text and Quality are
     * then compared side by side.
     */
    private void setCitationConflictItems(Citation server, Citation local) {
        Source source;
        int sourceId = local.getSourceId();
        SourceDao sourceDao = SourceDao.getInstance();

        try {
            // Looked up by the local citation's source id; on SQLException the error is logged and
            // reported and source is set to null.
            source = (Source) sourceDao.getRecordById(sourceId);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            source = null;
        }

        String sourceTitle = source.getTitle();

        if (sourceTitle.isEmpty()) {
            sourceTitle = "Empty";
        }

        conflictItems.add(new ConflictItem("Source Title", sourceTitle, sourceTitle));

        String citationType = local.getCitationType();

        // Maps single-letter type codes to words: "i" to Individual, "f" to Fact and "n" to Note.
        // Any other code is shown as stored.
        if ("i".equals(citationType)) {
            citationType = "Individual";
        } else if ("f".equals(citationType)) {
            citationType = "Fact";
        } else if ("n".equals(citationType)) {
            citationType = "Note";
        }

        conflictItems.add(new ConflictItem("Citation Type", citationType, citationType));

        conflictItems.add(new ConflictItem("Page", server.getPage(), local.getPage()));

        conflictItems.add(new ConflictItem("Text", server.getText(), local.getText()));

        conflictItems.add(new ConflictItem("Quality", server.getQuality(), local.getQuality()));
    }

    /**
     * When the address belongs to a local individual, an Individual context row with that person's
     * name comes first. Eight contact fields follow.
     */
    private void setAddressConflictItems(Address server, Address local) {
        if (local.getIndiId() > 0) {
            IndividualDao individualDao = IndividualDao.getInstance();
            Individual individual = null;
            try {
                individual = (Individual) individualDao.getRecordById(local.getIndiId());
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            }

            conflictItems.add(new ConflictItem("Individual", individual.getNewName(),
                    individual.getNewName()));
        }

        conflictItems.add(new ConflictItem("Street Address", server.getStreetAddress(),
                local.getStreetAddress()));

        conflictItems.add(new ConflictItem("City", server.getCity(), local.getCity()));

        conflictItems.add(new ConflictItem("Province", server.getProvince(), local.getProvince()));

        conflictItems.add(new ConflictItem("Country", server.getCountry(), local.getCountry()));

        conflictItems.add(new ConflictItem("Phone", server.getPhone(), local.getPhone()));

        conflictItems.add(new ConflictItem("Fax", server.getFax(), local.getFax()));

        conflictItems.add(new ConflictItem("Email", server.getEmail(), local.getEmail()));

        conflictItems.add(new ConflictItem("Website", server.getWebsite(), local.getWebsite()));
    }

    /**
     * Repositories are compared on their name only.
     */
    private void setRepositoryConflictItems(Repository server, Repository local) {
        conflictItems.add(new ConflictItem("Name", server.getName(), local.getName()));
    }

    /**
     * Appends file name, title, format, date and details. Dates follow the same recognised-flag
     * rule as fact dates: a flag of 1 gives formatted text, anything else gives the raw string.
     */
    private void setMediaConflictItems(Media server, Media local) {
        conflictItems.add(new ConflictItem("File Name", server.getFileName(), local.getFileName()));

        conflictItems.add(new ConflictItem("Title", server.getTitle(), local.getTitle()));

        conflictItems.add(new ConflictItem("Format", server.getFormat(), local.getFormat()));

        String localDate = "";
        String serverDate = "";

        if (local.getRecognisedDate() == 1) {
            localDate = DateHandler.getInstance().getFormattedDate(local.getStringDate());
        } else {
            localDate = local.getStringDate();
        }

        if (server.getRecognisedDate() == 1) {
            serverDate = DateHandler.getInstance().getFormattedDate(server.getStringDate());
        } else {
            serverDate = server.getStringDate();
        }

        conflictItems.add(new ConflictItem("Date", serverDate, localDate));

        conflictItems.add(new ConflictItem("Details", server.getDetails(), local.getDetails()));
    }

    /**
     * The Note Type label comes from the first link id above 0, checked in the order individual,
     * fact, family, source, repository, citation, address, media. A note with factId 5 and
     * sourceId 2 shows "Fact"; with no link set it shows "".
     */
    private void setNoteConflictItems(Note server, Note local) {
        String noteType = "";

        if (local.getIndiId() > 0) {
            noteType = "Individual";
        } else if (local.getFactId() > 0) {
            noteType = "Fact";
        } else if (local.getFamilyId() > 0) {
            noteType = "Family";
        } else if (local.getSourceId() > 0) {
            noteType = "Source";
        } else if (local.getRepositoryId() > 0) {
            noteType = "Repository";
        } else if (local.getCitationId() > 0) {
            noteType = "Citation";
        } else if (local.getAddressId() > 0) {
            noteType = "Address";
        } else if (local.getMediaId() > 0) {
            noteType = "Media";
        }

        conflictItems.add(new ConflictItem("Note Type", noteType, noteType));

        conflictItems.add(new ConflictItem("Text", server.getText(), local.getText()));
    }

    /**
     * Submitters are compared on their name only.
     */
    private void setSubmitterConflictItems(Submitter server, Submitter local) {
        conflictItems.add(new ConflictItem("Name", server.getName(), local.getName()));
    }

    /**
     * Renders the conflict at one-based position index. The button states use the currentIndex
     * field while the label and lookup use the parameter; every caller passes currentIndex, so the
     * two agree.
     */
    private void setUpConflictTable(int index) {

        // Next is disabled on the last page and Previous on the first. Either is enabled otherwise
        // only when there is more than one conflict. With one conflict both are disabled; on page
        // 2 of 3 both are enabled.
        if (currentIndex == totalIndex) {
            nextButton.setEnabled(false);
        } else if (totalIndex > 1) {
            nextButton.setEnabled(true);
        }

        if (currentIndex == 1) {
            previousButton.setEnabled(false);
        } else if (totalIndex > 1) {
            previousButton.setEnabled(true);
        }

        // Shows the position as, for example, "2/5".
        statusLabel.setText(String.valueOf(index) + "/" + String.valueOf(totalIndex));

        // Clears the selection and drops the old rows before refilling, so rows and selection from
        // the previous conflict do not carry over.
        listSelectionModel.clearSelection();
        conflictItems.clear();

        Conflict conflict = conflictObjects.get(index - 1);
        currentConflict = conflict;
        typeLabel.setText(conflict.getType());

        // Restores the choice stored on this conflict, so a revisited page shows what was picked
        // earlier. Choice 0 selects Server and any other value selects Local.
        int choice = currentConflict.getChoice();

        if (choice == 0) {
            serverRadioButton.setSelected(true);
        } else {
            localRadioButton.setSelected(true);
        }

        Object serverObject = conflict.getServerData();
        Object localObject = conflict.getLocalData();
        String type = conflict.getType();

        // Dispatches on the conflict's type string to the matching filler, casting both data
        // objects to that type. A type matching no branch leaves the table with no rows, but the
        // type label and status are still updated.
        if ("Individual".equals(type)) {

            setIndividualConflictItems((Individual) serverObject, (Individual) localObject);

        } else if ("Individual Name".equals(type)) {

            setIndividualNameConflictItems((IndividualName) serverObject,
                    (IndividualName) localObject);

        } else if ("Fact".equals(type)) {

            setFactConflictItems((Fact) serverObject, (Fact) localObject);

        } else if ("Fact".equals(type)) {
            setFactConflictItems((Fact) serverObject, (Fact) localObject);
        } else if ("Source".equals(type)) {

            setSourceConflictItems((Source) serverObject, (Source) localObject);

        } else if ("Citation".equals(type)) {

            setCitationConflictItems((Citation) serverObject, (Citation) localObject);

        } else if ("Address".equals(type)) {

            setAddressConflictItems((Address) serverObject, (Address) localObject);

        } else if ("Repository".equals(type)) {

            setRepositoryConflictItems((Repository) serverObject, (Repository) localObject);

        } else if ("Media".equals(type)) {

            setMediaConflictItems((Media) serverObject, (Media) localObject);

        } else if ("Note".equals(type)) {

            setNoteConflictItems((Note) serverObject, (Note) localObject);

        } else if ("Submitter".equals(type)) {

            setSubmitterConflictItems((Submitter) serverObject, (Submitter) localObject);

        }

        // Tells the table that both columns and rows may have changed, so it rebuilds from the
        // model; this is needed because conflictItems was changed in place without any row events.
        model.fireTableStructureChanged();

    }

    /**
     * Drops the references to the conflict map, the current conflict and the task; conflictObjects
     * and conflictItems are not cleared. It is called before dispose on every closing branch of
     * actionPerformed.
     */
    private void destroy() {
        currentConflict = null;
        conflicts = null;
        task = null;
    }

    /**
     * A read-only view over conflictItems, with one row per item and the three columns named in
     * columnNames.
     */
    private class TableModel extends AbstractTableModel {

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public int getRowCount() {

            // Guards the window before the constructor creates conflictItems, when the table may
            // already ask for a row count.
            if (conflictItems == null) {
                return 0;
            }

            return conflictItems.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            // Column 0 gives the field label, column 1 the server value and column 2 the local
            // value; any other column yields null.
            ConflictItem conflictItem = conflictItems.get(rowIndex);

            switch (columnIndex) {

                case 0:
                    return conflictItem.getDataColumnName();
                case 1:
                    return conflictItem.getServerItem();
                case 2:
                    return conflictItem.getLocalItem();
                default:
                    return null;

            }

        }

        /**
         * No cell is editable, because the choice is made for the whole conflict through the radio
         * buttons rather than per field.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }

    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        choiceButtonGroup = new javax.swing.ButtonGroup();
        buttonsPanel = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        infoButton = new javax.swing.JButton();
        allServerButton = new javax.swing.JButton();
        allLocalButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        previousButton = new javax.swing.JButton();
        contentPanel = new javax.swing.JPanel();
        serverRadioButton = new javax.swing.JRadioButton();
        localRadioButton = new javax.swing.JRadioButton();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        statusLabel = new javax.swing.JLabel();
        typeLabel = new javax.swing.JLabel();

        // Closing with the window frame disposes the dialog without calling destroy or setting the
        // task's continue flag, so the task sees the same result as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(null);
        setIconImages(null);
        // Keeps the dialog at least 700 by 327 pixels so the table and the button row stay usable.
        setMinimumSize(new java.awt.Dimension(700, 327));
        setName("Form"); // NOI18N

        buttonsPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(109, 109, 109)));
        buttonsPanel.setName("buttonsPanel"); // NOI18N

        // Button texts come from the class's NbBundle resources; because they double as action
        // commands, changing them changes what actionPerformed matches.
        saveButton.setText(org.openide.util.NbBundle.getMessage(SyncConflictResolutionDialog.class, "SyncConflictResolutionDialog.saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        cancelButton.setText(org.openide.util.NbBundle.getMessage(SyncConflictResolutionDialog.class, "SyncConflictResolutionDialog.cancelButton.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N

        infoButton.setText(org.openide.util.NbBundle.getMessage(SyncConflictResolutionDialog.class, "SyncConflictResolutionDialog.infoButton.text")); // NOI18N
        infoButton.setName("infoButton"); // NOI18N
        // The info button has its own listener rather than going through actionPerformed.
        infoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                infoButtonActionPerformed(evt);
            }
        });

        allServerButton.setText(org.openide.util.NbBundle.getMessage(SyncConflictResolutionDialog.class, "SyncConflictResolutionDialog.allServerButton.text")); // NOI18N
        allServerButton.setName("allServerButton"); // NOI18N

        allLocalButton.setText(org.openide.util.NbBundle.getMessage(SyncConflictResolutionDialog.class, "SyncConflictResolutionDialog.allLocalButton.text")); // NOI18N
        allLocalButton.setName("allLocalButton"); // NOI18N

        nextButton.setText(org.openide.util.NbBundle.getMessage(SyncConflictResolutionDialog.class, "SyncConflictResolutionDialog.nextButton.text")); // NOI18N
        nextButton.setName("nextButton"); // NOI18N

        previousButton.setText(org.openide.util.NbBundle.getMessage(SyncConflictResolutionDialog.class, "SyncConflictResolutionDialog.previousButton.text")); // NOI18N
        previousButton.setName("previousButton"); // NOI18N

        // The default button row places Cancel to the right of Save; on Mac the constructor
        // replaces this layout through macButtonLayout.
        javax.swing.GroupLayout buttonsPanelLayout = new javax.swing.GroupLayout(buttonsPanel);
        buttonsPanel.setLayout(buttonsPanelLayout);
        buttonsPanelLayout.setHorizontalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoButton, javax.swing.GroupLayout.PREFERRED_SIZE, 46, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(allServerButton, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(allLocalButton, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 80, Short.MAX_VALUE)
                .addComponent(previousButton, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nextButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonsPanelLayout.setVerticalGroup(
            buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonsPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(buttonsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(infoButton)
                    .addComponent(cancelButton)
                    .addComponent(saveButton)
                    .addComponent(allServerButton)
                    .addComponent(allLocalButton)
                    .addComponent(nextButton)
                    .addComponent(previousButton))
                .addContainerGap())
        );

        // Buttons go along the bottom of the BorderLayout and the content panel fills the centre.
        getContentPane().add(buttonsPanel, java.awt.BorderLayout.SOUTH);

        contentPanel.setBackground(new java.awt.Color(255, 255, 255));
        contentPanel.setName("contentPanel"); // NOI18N

        // Both radio buttons share one ButtonGroup, so exactly one is selected. Server starts
        // selected, and setUpConflictTable then sets each page from its stored choice.
        choiceButtonGroup.add(serverRadioButton);
        serverRadioButton.setSelected(true);
        serverRadioButton.setText(org.openide.util.NbBundle.getMessage(SyncConflictResolutionDialog.class, "SyncConflictResolutionDialog.serverRadioButton.text")); // NOI18N
        serverRadioButton.setName("serverRadioButton"); // NOI18N
        serverRadioButton.setOpaque(false);

        choiceButtonGroup.add(localRadioButton);
        localRadioButton.setText(org.openide.util.NbBundle.getMessage(SyncConflictResolutionDialog.class, "SyncConflictResolutionDialog.localRadioButton.text")); // NOI18N
        localRadioButton.setName("localRadioButton"); // NOI18N
        localRadioButton.setOpaque(false);

        scrollPane.setName("scrollPane"); // NOI18N

        // Placeholder four-column model; the constructor replaces it with TableModel right after
        // initComponents returns.
        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        table.setName("table"); // NOI18N
        scrollPane.setViewportView(table);

        statusLabel.setText(org.openide.util.NbBundle.getMessage(SyncConflictResolutionDialog.class, "SyncConflictResolutionDialog.statusLabel.text")); // NOI18N
        statusLabel.setName("statusLabel"); // NOI18N

        // Bold label that setUpConflictTable fills with the conflict's type name.
        typeLabel.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        typeLabel.setText(org.openide.util.NbBundle.getMessage(SyncConflictResolutionDialog.class, "SyncConflictResolutionDialog.typeLabel.text")); // NOI18N
        typeLabel.setName("typeLabel"); // NOI18N

        javax.swing.GroupLayout contentPanelLayout = new javax.swing.GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addComponent(serverRadioButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(localRadioButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(statusLabel))
                    .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 691, Short.MAX_VALUE)
                    .addComponent(typeLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(typeLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(serverRadioButton)
                    .addComponent(localRadioButton)
                    .addComponent(statusLabel))
                .addContainerGap())
        );

        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

        // Sizes the window to the preferred sizes of the layouts above, subject to the minimum
        // size.
        pack();
    }// </editor-fold>

    /**
     * Opens the help topic "syncConflict" through the HelpController singleton.
     */
    private void infoButtonActionPerformed(java.awt.event.ActionEvent evt) {
        HelpController controller = HelpController.getInstance();
        controller.goTo("syncConflict");
    }

    /**
     * Routes the action-command strings of the navigation and finishing buttons.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        // Leaves every conflict's choice as it was and never sets the task's continue flag.
        if ("Cancel".equals(command)) {

            destroy();
            dispose();

        } else if ("Save".equals(command)) {

            // Records the choice only for the page on screen. Other conflicts keep whatever choice
            // was stored when leaving them, or the value they already held if never visited.
            if (serverRadioButton.isSelected()) {
                currentConflict.setChoice(0);
            } else {
                currentConflict.setChoice(1);
            }

            // Tells the sync task to proceed with the stored choices once the dialog is gone.
            task.setContinueSync(true);

            destroy();
            dispose();

        } else if ("Next".equals(command)) {

            // Stores the choice before advancing so it is not lost. Next is disabled on the last
            // page, so the index cannot pass totalIndex.
            if (serverRadioButton.isSelected()) {
                currentConflict.setChoice(0);
            } else {
                currentConflict.setChoice(1);
            }

            currentIndex++;
            setUpConflictTable(currentIndex);

        } else if ("Previous".equals(command)) {

            // Stores the choice before stepping back. Previous is disabled on page 1, so the index
            // cannot drop below 1.
            if (serverRadioButton.isSelected()) {
                currentConflict.setChoice(0);
            } else {
                currentConflict.setChoice(1);
            }

            currentIndex--;
            setUpConflictTable(currentIndex);

        } else if ("All Server".equals(command)) {

            // Sets server on every conflict, overriding choices already made and covering pages
            // never visited. The loop variable hides the field of the same name.
            for (Conflict currentConflict : conflictObjects) {
                currentConflict.setChoice(0);
            }

            task.setContinueSync(true);

            destroy();
            dispose();

        } else if ("All Local".equals(command)) {

            // Sets local on every conflict, likewise overriding any earlier per-page choices.
            for (Conflict currentConflict : conflictObjects) {
                currentConflict.setChoice(1);
            }

            task.setContinueSync(true);

            destroy();
            dispose();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private javax.swing.JButton allLocalButton;
    private javax.swing.JButton allServerButton;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JButton cancelButton;
    /**
     * Groups the Server and Local radio buttons so that selecting one clears the other.
     */
    private javax.swing.ButtonGroup choiceButtonGroup;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JButton infoButton;
    private javax.swing.JRadioButton localRadioButton;
    private javax.swing.JButton nextButton;
    private javax.swing.JButton previousButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JRadioButton serverRadioButton;
    /**
     * Shows the current position out of the total, written by setUpConflictTable.
     */
    private javax.swing.JLabel statusLabel;
    private javax.swing.JTable table;
    private javax.swing.JLabel typeLabel;
    // </editor-fold>
}
