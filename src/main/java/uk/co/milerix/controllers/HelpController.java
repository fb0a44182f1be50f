/*
 * Maps help topic keys to pages of an online user guide and opens the chosen page in the system
 * browser. Each instance, whether shared through getInstance or built directly, fills the same
 * fixed table in its constructor. goTo builds the address from a base path plus either a special
 * section or the table's entry, then hands it to Desktop.browse, logging rather than throwing when
 * the address is malformed or the browser call fails.
 */
package uk.co.milerix.controllers;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HelpController {
    
    private final static Logger logger = Logger.getLogger(HelpController.class.getName());
    
    /**
     * Created lazily under the class lock in getInstance. The constructor is public, so other
     * instances with their own tables can also exist.
     */
    private static HelpController instance = null;
    /**
     * Raw map from topic key to a path relative to the user-guide folder. Several keys share one
     * page, e.g. addChild, addParent, addSpouse and addIndividual.
     */
    private Map helpDictionary;

    /**
     * The null check and the creation both sit inside the synchronized block, so concurrent first
     * calls create one instance and later calls return it.
     */
    public static HelpController getInstance() {
        synchronized (HelpController.class) {
            if (instance == null) {
                instance = new HelpController();
            }
        }
        return instance;
    }

    public HelpController() {
        initDictionary();
    }

    /**
     * Values are appended to the base address exactly as stored, so each one must be a valid
     * relative URI path.
     */
    private void initDictionary() {
        helpDictionary = new HashMap();
        helpDictionary.put("addAddress", "addresses/adding-a-new-address/");
        helpDictionary.put("addAuthor", "program-options/author-information/");
        helpDictionary.put("addChild", "adding-and-editing-individuals/adding-a-person/");
        helpDictionary.put("addCitation", "sources-and-citations/adding-a-new-source-or-citation/");
        helpDictionary.put("addExistingMedia", "media-items/adding-a-media-item/");
        helpDictionary.put("addFact", "facts/adding-a-fact/");
        helpDictionary.put("addIndividual", "adding-and-editing-individuals/adding-a-person/");
        helpDictionary.put("addAltName", "adding-and-editing-individuals/alternative-names/");
        helpDictionary.put("addMedia", "media-items/adding-a-media-item/");
        helpDictionary.put("addNote", "notes/adding-notes/");
        helpDictionary.put("addParent", "adding-and-editing-individuals/adding-a-person/");
        helpDictionary.put("addRepository", "sources-and-citations/repositories/");
        helpDictionary.put("addSource", "sources-and-citations/adding-a-new-source-or-citation/");
        helpDictionary.put("addSpouse", "adding-and-editing-individuals/adding-a-person/");
        helpDictionary.put("backup", "getting-started/backing-up-your-database/");
        helpDictionary.put("colourChooser", "program-options/colours-and-fonts/");
        helpDictionary.put("editPlaceName", "maps/editing-place-names/");
        helpDictionary.put("export", "getting-started/gedcom-files/");
        helpDictionary.put("new", "getting-started/starting-a-new-tree/");
        helpDictionary.put("import", "getting-started/import-an-existing-tree/");
        helpDictionary.put("download", "getting-started/download-tree-from-treeview/");
        helpDictionary.put("mergePeople", "tools/merge-people/");
        helpDictionary.put("problemFinder", "tools/problem-finder/");
        helpDictionary.put("relationshipCalculator", "tools/relationship-calculator/");
        helpDictionary.put("replace", "searching-your-database/find-and-replace/");
        helpDictionary.put("find", "searching-your-database/find-and-replace/");
        helpDictionary.put("resolvePlaceName", "maps/resolving-place-names/");
        helpDictionary.put("restore", "getting-started/backing-up-your-database/");
        helpDictionary.put("search", "searching-your-database/find-an-individual/");
        helpDictionary.put("selectIndividual", "searching-your-database/selecting-individuals/");
        helpDictionary.put("soundex", "tools/soundex-calculator/");
        helpDictionary.put("syncConflict", "sync-your-tree-with-other-devices/resolving-sync-conflicts/");
        helpDictionary.put("syncStatistics", "sync-your-tree-with-other-devices/syncing-with-treeview-online-and-treeview-app/");
        helpDictionary.put("unlink", "adding-and-editing-individuals/unlinking-two-people/");
        helpDictionary.put("viewAddress", "addresses/editing-an-address/");
        helpDictionary.put("viewCitation", "sources-and-citations/editing-sources-or-citations/");
        helpDictionary.put("viewFact", "facts/editing-a-fact/");
        helpDictionary.put("viewIndividual", "adding-and-editing-individuals/editing-a-person/");
        helpDictionary.put("viewMedia", "media-items/editing-a-media-item/");
        helpDictionary.put("viewNote", "notes/editing-notes/");
        helpDictionary.put("viewRepository", "sources-and-citations/repositories");
        helpDictionary.put("viewSource", "sources-and-citations/editing-sources-or-citations/");
        helpDictionary.put("viewChart", "charts-and-reports/editing-a-chart/");
        helpDictionary.put("includeFactType", "charts-and-reports/creating-a-chart/");
        helpDictionary.put("includeReportFactType", "charts-and-reports/creating-a-report/");
        helpDictionary.put("restoreIndividualChart", "charts-and-reports/editing-a-chart/");
        helpDictionary.put("fontChooser", "program-options/colours-and-fonts/");
        helpDictionary.put("preference", "program-options/preferences/");
        helpDictionary.put("print", "charts-and-reports/printing-charts-and-reports/");
        helpDictionary.put("register", "getting-started/activation-and-registration/");
        helpDictionary.put("activation", "getting-started/activation-and-registration/");
    }

    /**
     * "FAQ" and "support" are matched exactly and case-sensitively before the table is consulted.
     * Any other key, including an unknown one or null, goes to the user-guide folder, and unknown
     * keys open its top page. Example: "addNote" gives the base plus
     * user-guide/notes/adding-notes/.
     */
    public void goTo(String helpString) {
        String href = "http://help.example/support/";
        if ("FAQ".equals(helpString)) {
            href += "faq/";
        } else if ("support".equals(helpString)) {
            // no modification
        } else {
            href += "user-guide/";
            if (helpDictionary.containsKey(helpString)) {
                href += (String) helpDictionary.get(helpString);
            }
        }

        try {
            Desktop dt = Desktop.getDesktop();
            URI uri = new URI(href);
            // Resolving an absolute URI against itself returns that URI, so the browser receives
            // the address as built.
            dt.browse(uri.resolve(uri));
        } catch (URISyntaxException | IOException ex) {
            // The log entry carries the requested key, which helps trace which topic failed.
            logger.log(Level.WARNING, "failed to go to " + helpString, ex);
        }
    }
}
