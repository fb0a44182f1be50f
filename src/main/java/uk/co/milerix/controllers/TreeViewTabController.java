/*
 * Reads people, families, children and facts through the DAO singletons, lays them out as tree
 * diagrams and places the widgets on one shared TreeViewScene inside a padded container in the
 * view's scroll pane. index() reads the selected tab name and runs the matching load method, which
 * resolves the current person through getCurrentId(). The custom layouts share storageDictionary
 * and generationDictionary as scratch state; these are reset before findParents,
 * findSpousesAndChildren and the position passes run in that order. Relationship text comes from a
 * depth-first path search using the shared history and stack fields, then from common-ancestor
 * distances. Zoom, PNG and PDF export, printing and record-match searching all act on the finished
 * scene.
 */
package uk.co.milerix.controllers;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.fop.svg.PDFDocumentGraphics2D;
import org.apache.fop.svg.PDFDocumentGraphics2DConfigurator;
import org.apache.xmlgraphics.java2d.GraphicContext;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.Task;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.router.RouterFactory;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.modules.visual.util.GeomUtil;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.ChildDao;
import uk.co.milerix.database.daos.CitationDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.MediaDao;
import uk.co.milerix.database.daos.NoteDao;
import uk.co.milerix.database.daos.TreeDao;
import uk.co.milerix.entities.Child;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.FamilyNode;
import uk.co.milerix.entities.Generation;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Navigation;
import uk.co.milerix.entities.Note;
import uk.co.milerix.entities.Relationship;
import uk.co.milerix.entities.RingArc;
import uk.co.milerix.entities.Storage;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.listeners.ViewListener;
import uk.co.milerix.models.TreeViewTabModel;
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.anchors.CustomAnchor;
import uk.co.milerix.scenes.widgets.FamilyWidget;
import uk.co.milerix.scenes.widgets.IndividualWidget;
import uk.co.milerix.scenes.widgets.RingArcWidget;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.tasks.ExportPDFTask;
import uk.co.milerix.tasks.SearchTask;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.FamilyPanel;
import uk.co.milerix.views.TreeViewsTabsPanel;
import uk.co.milerix.views.dialogs.PrintPreviewDialog;

public class TreeViewTabController extends AbstractController implements ViewListener, Scene.SceneListener {

    private static final Logger logger = Logger.getLogger(TreeViewTabController.class.getName());
    /**
     * Holds the generation depth, zoom level, node sizes, gap, padding and the current and second
     * person ids that the load and layout methods read.
     */
    private TreeViewTabModel model;
    private TreeViewsTabsPanel view;
    public static final String generationProperty = "Generation";
    public static final String zoomProperty = "Zoom";
    public static final String viewProperty = "View";
    /**
     * Scroll pane taken from the view in init and again in index. Both scroll bars are turned off,
     * and its viewport shows either the container holding the scene or, in the Family view, the
     * family panel.
     */
    private JScrollPane canvas;
    /**
     * One scene is reused by every graphical view: cleanupScene empties it before a new diagram is
     * added, and updateScene sizes it and shows it.
     */
    private TreeViewScene scene;
    private FamilyPanel familyPanel;
    /**
     * Maps an individual id to the family id last chosen for that person in the Family view, so
     * returning to them reopens the same spouse. It is created lazily and is written only when the
     * person has more than one spouse.
     */
    private HashMap<Integer, Integer> familyDictionary;
    /**
     * Family currently shown in the Family view, or 0 when there is none. addChild and
     * addFamilyFact pass it on, so new children and facts attach to that family.
     */
    private int selectedFamilyId = 0;
    /**
     * Layout nodes keyed by individual id, or by an unused id from Utils.getRandomNumber for add
     * prompts and for people met a second time. Each Storage holds grid coordinates and later
     * pixel coordinates, plus its father, mother, spouse and child links.
     */
    private HashMap<Integer, Storage> storageDictionary;
    /**
     * Maps a generation number to the ids placed in it, in insertion order, which the position
     * passes treat as left-to-right order. 0 is the root's generation; positive numbers are
     * ancestors and negative ones descendants.
     */
    private HashMap<Integer, Generation> generationDictionary;
    /**
     * Ids already visited by findRelationChain, so each person is expanded at most once per
     * search.
     */
    private HashSet<Integer> history = new HashSet<Integer>();
    /**
     * Path from the first person to the person being explored. After findRelationChain succeeds,
     * it holds the whole chain with the target on top.
     */
    private Stack<Integer> stack = new Stack<Integer>();
    private JPanel container;
    /**
     * Record-match search task now running, if any; searches run one at a time.
     */
    private SearchTask searcher;
    /**
     * Links each individual queued for a record-match search to the widget that receives the
     * result marker.
     */
    private HashMap<Individual, Widget> searchDictionary = new HashMap<Individual, Widget>();
    /**
     * Queue of individuals still to be searched; the running SearchTask works on the head of the
     * queue.
     */
    private List<Individual> searchList = new ArrayList<Individual>();

    /**
     * Sex as read by getGender: "M" and "F" map to MALE and FEMALE, and anything else, including a
     * failed lookup, maps to UNKNOWN.
     */
    public enum Gender {

        UNKNOWN, MALE, FEMALE
    }

    /**
     * Selects which relatives setCustom and the find methods gather and which position passes run.
     * FullTask uses FULL.
     */
    public enum TreeType {

        HOURGLASS, ANCESTORS, DESCENDANTS, PEDIGREE, FULL, FAN, CIRCLE
    }

    /**
     * VERTICAL puts generations on rows with ancestors above; HORIZONTAL swaps the axes in
     * setNodeRealLocation.
     */
    public enum Direction {

        VERTICAL, HORIZONTAL
    }

    /**
     * Registers the model and the view with the base controller. The view is given this
     * controller, so its events call back here.
     */
    public TreeViewTabController() {

        model = new TreeViewTabModel();
        addModel(model);

        view = new TreeViewsTabsPanel(this);
        addView(view);
    }

    /**
     * Sets up the canvas and the scene on the first call only, so later calls just reset the
     * cursor. index() calls it before every load.
     */
    public void init() {

        if (this.canvas == null) {

            this.canvas = this.view.getScrollPane();
            this.canvas.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            this.canvas.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }
        if (this.scene == null) {

            this.scene = new TreeViewScene(this);
            // The scene starts in pan mode at zoom factor 1.0 with a transparent background, so
            // the container's colour shows through.
            this.scene.setSceneType("view");
            this.scene.setActionType("pan");
            this.scene.setCheckClipping(true);
            this.scene.setZoomFactor(1.0d);
            this.scene.setOpaque(false);
            this.scene.addSceneListener(this);

            // The scene's Swing view is created once; the container below holds it for the life of
            // the controller.
            JComponent sceneView = this.scene.createView();
            // Only the exit handler does anything; the other mouse callbacks are left empty.
            sceneView.addMouseListener(new java.awt.event.MouseListener() {

                @Override
                public void mouseClicked(MouseEvent arg0) {
                }

                @Override
                public void mousePressed(MouseEvent arg0) {
                }

                @Override
                public void mouseReleased(MouseEvent arg0) {
                }

                @Override
                public void mouseEntered(MouseEvent arg0) {
                }

                @Override
                public void mouseExited(MouseEvent arg0) {

                    // Clearing hover matters only in the Pedigree view, whose root family rows are
                    // FamilyWidget nodes added by setPedigreeRootFamily.
                    if (!view.getSelectedView().equals("Pedigree")) {
                        return;
                    }

                    // Drops the hovered state from every family widget, so none stays highlighted
                    // after the pointer leaves the scene view. validate then repaints.
                    for (Widget widget : scene.getMainLayer().getChildren()) {

                        if (widget instanceof FamilyWidget) {
                            widget.setState(widget.getState().deriveWidgetHovered(false));
                        }
                    }

                    scene.validate();
                }
            });

            // The container centres the scene view with a 20-pixel margin on each side.
            // setCanvasColour paints this panel, and the custom layouts scroll it to bring the
            // root into view.
            container = new JPanel();
            container.setBorder(null);
            container.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(20, 20, 20, 20);
            container.add(sceneView, c);
            // From here on the viewport shows the container; setFamily replaces it with the family
            // panel, and updateScene puts it back.
            this.canvas.setViewportView(container);

            /* listener detects mouse wheel events */
            container.addMouseWheelListener(new java.awt.event.MouseWheelListener() {

                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {

                    // A rotation of -1 (wheel up) becomes one zoom step in. setMouseZoom subtracts
                    // it from the model level, for example 0 to 1, and changeZoom then scales by
                    // 1.1 for that one step. No scene point is passed, so the view centre stays
                    // put.
                    int amount = e.getWheelRotation();
                    setMouseZoom(amount, null);
                }
            });
        }

        this.scene.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Rebuilds whatever the selected tab shows. init makes sure the scene exists, then the load is
     * posted to the Swing event queue, so it runs after the events already queued.
     */
    public void index() {

        init();
        view.initFocus();
        final TreeViewTabController controller = this;

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                // The scroll pane is read from the view again on every run, before anything is
                // drawn into it.
                canvas = view.getScrollPane();

                String tabName = view.getSelectedView();
                // The tab name is stored in the model and passed to PeopleController before
                // loading, so both controllers agree on the active view.
                changeView(tabName);

                // The controller registry lookup and the cast assume a PeopleController is
                // registered under this key.
                PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
                peopleController.setView(tabName);
                // The background colour comes from the current settings and is applied before the
                // loader runs.
                setCanvasColour(Config.settings.getCanvasBackgroundColour());

                // Tab names are matched exactly. A name outside this list loads nothing, but
                // onViewReady still runs below.
                if (tabName.equals("Pedigree")) {

                    loadPedigree();

                } else if (tabName.equals("Family")) {

                    loadFamily();

                } else if (tabName.equals("Hourglass")) {

                    loadHourglass();

                } else if (tabName.equals("Ancestors")) {

                    loadAncestors();

                } else if (tabName.equals("Descendants")) {

                    loadDescendants();

                } else if (tabName.equals("Relationship")) {

                    loadRelationship();

                } else if (tabName.equals("Full")) {

                    loadFull();

                } else if (tabName.equals("Fan")) {

                    loadFan();

                } else if (tabName.equals("Circle")) {

                    loadCircle();
                }

                // Print is enabled even when the loader returned early for lack of a root. For
                // Full it is enabled before the background task has finished drawing.
                onViewReady();
            }
        });
    }

    /**
     * Paints only the container built in init, so this must not be called before init has run.
     */
    public void setCanvasColour(Color color) {

        container.setBackground(color);
    }

    /**
     * Called once a load has been dispatched; it only switches the print button on.
     */
    public void onViewReady() {
        // enable the print button when the view is ready

        AppController appController = (AppController) Config.controllers.get("AppController");
        appController.setPrintButtonEnabled(true);
    }

    /**
     * Empties everything built for the current tree: remembered family choices, scene widgets and
     * the scene's cache, then the view and model state.
     */
    public void clear() {

        if (familyDictionary != null) {
            familyDictionary.clear();
        }
        if (scene != null) {

            cleanupScene();
            // updateScene after cleanup lays out the now empty scene and puts the container back
            // into the viewport.
            updateScene(canvas, scene);
            // this method will clear the cache as well as
            // the related individual object in each node
            scene.clearCache();
        }
        // reset model
        view.init();
        model.init();
    }

    /**
     * Draws the pedigree: the current person in the left column and model.getGeneration()
     * generations of ancestors to the right, built by setPedigree.
     */
    public void loadPedigree() {

        // clean up scene
        cleanupScene();

        // getCurrentId falls back to the tree root when no valid current id is set. null means the
        // tree has no root at all, so nothing is drawn.
        Individual root = getCurrentId();
        if (root == null) {
            return;
        }

        // The root flag is set on the loaded object before any widget is created from it.
        root.setIsRoot(true);
        // The model's generation count is the number of columns, the root included: 3 shows the
        // root, its parents and its grandparents.
        int generation = model.getGeneration();
        setPedigree(canvas, scene, root, generation);
    }

    /**
     * Shows the family panel instead of the scene: the person, their parents, one chosen spouse
     * with that family's children and facts, and the list of all spouses.
     */
    public void loadFamily() {

        // clean up scene
        cleanupScene();
        updateScene(canvas, scene);

        // The family panel and the family dictionary are created together, on the first Family
        // load only.
        if (this.familyPanel == null) {
            this.familyPanel = new FamilyPanel();
            this.initFamilyDictionary();
        }

        Individual root = getCurrentId();
        if (root == null) {
            return;
        }

        int familyId = 0;
        // A family remembered for this person is reused only if its record still loads.
        if (familyDictionary.containsKey(root.getId())) {

            familyId = familyDictionary.get(root.getId());

            FamilyDao familyDao = FamilyDao.getInstance();
            Family family = null;
            try {
                family = familyDao.getRecordById(familyId);
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
                // throw new controller exception to block execution if necessary
                NetworkUtils.reportError(ex, true);
            }
            // If the family record is gone, or its lookup failed and left null, the entry is
            // removed. The 0 then makes setFamily fall back to the first family in marriage order.
            if (family == null) {
                // in case the family id is broken for whatever reason, let it start again
                removeFromFamilyDictionary(root.getId());
                familyId = 0;
            }
        }

        // The panel and its scene take the canvas colour. setCustomColour runs after setFamily has
        // filled the panel.
        familyPanel.setBackground(Config.settings.getCanvasBackgroundColour());
        familyPanel.getScene().setBackground(Config.settings.getCanvasBackgroundColour());
        setFamily(canvas, familyPanel, root, familyId);
        familyPanel.getScene().setCustomColour();
    }

    /**
     * Hourglass shows ancestors and descendants to the same depth: a model generation of 3 gives a
     * limit of 3 for ancestors and -3 for descendants. setCustom cleans the scene itself, so no
     * cleanup is done here.
     */
    public void loadHourglass() {

        Individual root = getCurrentId();
        if (root == null) {
            return;
        }

        root.setIsRoot(true);
        int generation = model.getGeneration();
        int anc = generation;
        int des = -generation;
        setCustom(canvas, scene, root, anc, des, TreeType.HOURGLASS, Direction.VERTICAL);
    }

    /**
     * Fan is a half circle: setFan with "Half" spreads the ancestors over 180 degrees.
     */
    public void loadFan() {

        // clean up scene
        cleanupScene();

        Individual root = getCurrentId();
        if (root == null) {
            return;
        }

        root.setIsRoot(true);
        int generation = model.getGeneration();
        setFan(canvas, scene, root, generation, "Half");
    }

    /**
     * Circle uses the same fan layout over the full 360 degrees.
     */
    public void loadCircle() {

        // clean up scene
        cleanupScene();

        Individual root = getCurrentId();
        if (root == null) {
            return;
        }

        root.setIsRoot(true);
        int generation = model.getGeneration();
        setFan(canvas, scene, root, generation, "Full");
    }

    /**
     * Ancestors only. The descendant limit 0 is the root's own generation, and ANCESTORS is not
     * among the types that search spouses and children.
     */
    public void loadAncestors() {

        Individual root = getCurrentId();
        if (root == null) {
            return;
        }

        root.setIsRoot(true);
        int generation = model.getGeneration();
        int anc = generation;
        int des = 0;
        setCustom(canvas, scene, root, anc, des, TreeType.ANCESTORS, Direction.VERTICAL);
    }

    /**
     * Descendants only, down to minus the model depth. DESCENDANTS is not among the types that
     * search parents.
     */
    public void loadDescendants() {

        Individual root = getCurrentId();
        if (root == null) {
            return;
        }

        root.setIsRoot(true);
        int generation = model.getGeneration();
        int anc = 0;
        int des = -generation;
        setCustom(canvas, scene, root, anc, des, TreeType.DESCENDANTS, Direction.VERTICAL);
    }

    /**
     * Needs two people: the current one and the second id. The second id itself falls back to the
     * tree root when it is unset.
     */
    public void loadRelationship() {

        Individual root = getCurrentId();
        if (root == null) {
            return;
        }

        // get second individual
        Individual secondIndividual = getSecondId();
        if (secondIndividual == null) {
            return;
        }

        setRelationship(canvas, scene, root, secondIndividual);
    }

    /**
     * The full tree is gathered on the application's task service. A StatusBlocker covers input
     * until FullTask has drawn the result.
     */
    public void loadFull() {

        FullTask task = new FullTask(Main.getInstance());
        task.setInputBlocker(new StatusBlocker(task));
        ApplicationContext ctx = Config.app.getContext();
        ctx.getTaskService().execute(task);
    }

    /**
     * Lays out ancestors as concentric ring segments. People get pedigree numbers: the root is 1,
     * and the parents of n are 2n and 2n+1. They are visited depth first with an explicit stack.
     * Each segment covers [start, end] in degrees and hands each parent half of it. The ring
     * radius grows by 100 per generation, so generation 3 has radius 300. The three trace maps
     * remember each queued number's generation and angles until it is popped.
     */
    public void setFan(JScrollPane canvas, TreeViewScene scene, final Individual root, final int generation, final String type) {

        HashMap<Integer, Individual> sequence = new HashMap<Integer, Individual>();
        HashMap<Integer, Integer> generationTrace = new HashMap<Integer, Integer>();
        HashMap<Integer, Double> startTrace = new HashMap<Integer, Double>();
        HashMap<Integer, Double> endTrace = new HashMap<Integer, Double>();
        List<Widget> widgetList = new ArrayList<Widget>();
        sequence.put(1, root);
        // Holds pedigree numbers still to be drawn. The root is handled first because traceId
        // starts at 1.
        Stack<Integer> trace = new Stack<Integer>();
        int traceId = 1;
        int currentGeneration = 1;
        int maximumGeneration = 1;
        double start = 0;
        double end = 360;

        // The half fan spans 0 to 180 degrees and the circle 0 to 360; the root ring takes the
        // whole span.
        if (type.equals("Half")) {
            end = 180;
        }

        // Seven tints mark which 45-degree sectors a segment lies in; the chain below picks the
        // first match.
        Color yellow = new Color(253, 249, 227);
        Color red = new Color(251, 234, 232);
        Color green = new Color(243, 249, 239);
        Color blue = new Color(228, 248, 246);
        Color yellow_red = new Color(252, 242, 230);
        Color green_blue = new Color(236, 249, 243);
        Color all = new Color(244, 246, 237);
        double rw = 100.0;

        // The loop ends when the stack is empty. traceId 0 is never a real pedigree number, since
        // numbering starts at 1.
        while (traceId != 0) {

            if (currentGeneration > maximumGeneration) {
                maximumGeneration = currentGeneration;
            }

            Individual individual = sequence.get(traceId);
            String label;

            // Only the root label has no leading spaces. Every label gets a second line with birth
            // and death joined by " - ", left blank where a fact is missing.
            if (traceId == 1) {
                label = individual.getNewName();
            } else {
                label = "  " + individual.getNewName();
            }

            if (individual.getBirth() != null) {
                label = label + System.lineSeparator() + "  " + individual.getBirthString();
            } else {
                label = label + System.lineSeparator() + "  ";
            }

            label = label + " - ";

            if (individual.getDeath() != null) {
                label = label + individual.getDeathString();
            }

            RingArc arc = new RingArc();
            arc.setGeneration(currentGeneration);
            arc.setLabel(label);
            // The radius of generation g is 100 * g: 100 for the root, 200 for its parents, and
            // each ring is 100 wide.
            double radius = rw + (rw * (currentGeneration - 1));
            arc.setRadius(radius);
            arc.setRingwidth(rw);
            arc.setStart(start);
            arc.setEnd(end);
            // The arc becomes a RingArcWidget, and it also keeps the individual so later lookups
            // by person can find it.
            final Widget widget = scene.addNode(arc);
            widgetList.add(widget);
            ((RingArcWidget) widget).setIndividual(individual);

            // The widget is given the ring's full diameter in both directions, 2 * radius, so ring
            // g measures 200 * g each way.
            Dimension d = new Dimension();
            d.setSize(radius * 2, radius * 2);
            ((RingArcWidget) widget).setSize(d);

            // defaultSex is "M" for segments inside 0 to 180 degrees and "F" otherwise. The second
            // parent, or a lone parent, whose sex matches it is given the upper half of the
            // segment.
            String defaultSex = "F";

            if ((start >= 0 && end <= 180)) {
                defaultSex = "M";
            }

            // Sectors are tested from narrowest to widest. A 0-45 segment is yellow, 0-90 is
            // yellow_red, a whole 0-180 half is all, and the 0-360 circle root matches nothing and
            // gets null.
            if ((start >= 0 && end <= 45) || (start >= 180 && end <= 225)) {
                arc.setColor(yellow);
            } else if ((start >= 45 && end <= 90) || (start >= 225 && end <= 270)) {
                arc.setColor(red);
            } else if ((start >= 90 && end <= 135) || (start >= 270 && end <= 315)) {
                arc.setColor(green);
            } else if ((start >= 135 && end <= 180) || (start >= 315 && end <= 360)) {
                arc.setColor(blue);
            } else if ((start >= 0 && end <= 90) || (start >= 180 && end <= 270)) {
                arc.setColor(yellow_red);
            } else if ((start >= 90 && end <= 180) || (start >= 270 && end <= 360)) {
                arc.setColor(green_blue);
            } else if ((start >= 0 && end <= 180) || (start >= 180 && end <= 360)) {
                arc.setColor(all);
            } else {
                arc.setColor(null);
            }

            // Parents are looked up only while the ring is inside the requested depth, so a depth
            // of 4 yields rings 1 to 4.
            if (currentGeneration < generation) {

                int id = individual.getId();
                List<Individual> parents = getParents(id);

                boolean isMotherIdentified = false;
                // With two parents the second one is placed first: a match with defaultSex gives
                // number 2n+1 and the upper half, otherwise 2n and the lower half.
                if (!parents.isEmpty() && parents.size() > 1) {

                    int sequenceNo;
                    if (defaultSex.equals(parents.get(1).getSex())) {

                        sequenceNo = traceId * 2 + 1;
                        isMotherIdentified = true;
                        // The upper half runs from the midpoint to the end: a 0-180 segment gives
                        // 90-180.
                        startTrace.put(sequenceNo, new Double(start + (end - start) / 2));
                        endTrace.put(sequenceNo, new Double(end));

                    } else {

                        sequenceNo = traceId * 2;
                        startTrace.put(sequenceNo, new Double(start));
                        endTrace.put(sequenceNo, new Double(start + (end - start) / 2));
                    }

                    // The second parent is pushed before the first, so the first parent in
                    // getParents order is popped and drawn first.
                    trace.push(sequenceNo);
                    sequence.put(sequenceNo, parents.get(1));
                    generationTrace.put(sequenceNo, currentGeneration + 1);
                }

                // add father
                if (!parents.isEmpty()) {

                    int sequenceNo;

                    // The first parent takes the slot the second left: 2n and the lower half when
                    // the second matched defaultSex. A lone parent whose sex differs from
                    // defaultSex keeps the whole segment beyond the root ring but only the lower
                    // half at the root. For example, a lone mother of a ring-2 segment 0-90 keeps
                    // 0-90.
                    if (isMotherIdentified) {
                        sequenceNo = traceId * 2;
                        startTrace.put(sequenceNo, new Double(start));
                        endTrace.put(sequenceNo, new Double(parents.size() <= 1 && currentGeneration != 1 ? end : start + (end - start) / 2));

                    } else {
                        // see if the last person is female
                        if ((parents.size() <= 1) && (!defaultSex.equals(parents.get(0).getSex()))) {

                            sequenceNo = traceId * 2;
                            startTrace.put(sequenceNo, new Double(start));
                            endTrace.put(sequenceNo, new Double(parents.size() <= 1 && currentGeneration != 1 ? end : start + (end - start) / 2));

                        } else {

                            sequenceNo = traceId * 2 + 1;
                            startTrace.put(sequenceNo, new Double(start + (end - start) / 2));
                            endTrace.put(sequenceNo, new Double(end));
                        }
                    }

                    trace.push(sequenceNo);
                    // Parents are recorded under their pedigree numbers so the popped number can
                    // find its person again.
                    sequence.put(sequenceNo, parents.get(0));
                    generationTrace.put(sequenceNo, currentGeneration + 1);
                }
            }

            // Pops the next queued person and restores the generation and angles recorded when it
            // was queued.
            traceId = trace.isEmpty() ? 0 : trace.pop();

            if (traceId != 0) {
                currentGeneration = generationTrace.get(traceId);
                start = startTrace.get(traceId);
                end = endTrace.get(traceId);
            }
        }

        // normalise the location
        int minX = 0, minY = 0, i = 0;

        // Every ring is offset by (deepest generation - its generation) * 100 in x and y, which
        // puts all ring centres at one point. With 3 generations the root ring, 200 across, is
        // offset 200 and the outer ring, 600 across, is offset 0, so both centres sit at 300.
        for (Widget widget : widgetList) {

            RingArcWidget w = (RingArcWidget) widget;
            RingArc ringArc = w.getArc();
            int distance = (maximumGeneration - ringArc.getGeneration()) * 100;
            // The offset is stored on the widget before calculateBounds, so the bounds read next
            // belong to the sized arc.
            w.setDistance(new Point(distance, distance));
            w.calculateBounds();
            Rectangle r = w.getPreferredBounds();

            // minX and minY track the smallest offset plus painted-bounds origin over all rings;
            // the first ring seeds them.
            if (i == 0 || minX > (distance + r.x)) {
                minX = distance + r.x;
            }
            if (i == 0 || minY > (distance + r.y)) {
                minY = distance + r.y;
            }
            i++;
        }

        // Subtracting those minima moves the drawing so its top-left painted edge lands at 0,0.
        for (Widget widget : widgetList) {

            RingArcWidget w = (RingArcWidget) widget;
            Point p = w.getDistance();
            widget.setPreferredLocation(new Point(p.x - minX, p.y - minY));
        }

        updateScene(canvas, scene);
    }

    /**
     * Builds the hourglass, ancestors and descendants layouts in stages that share the two
     * dictionaries. A grid pass records the root and then its relatives as Storage nodes with slot
     * and row numbers. ConvertToRealPositions turns these into pixels, the type-specific passes
     * centre parents and children, and normaliseNodes removes negative x. Finally widgets and
     * edges are created and the root is scrolled into view.
     */
    public void setCustom(JScrollPane canvas, TreeViewScene scene, final Individual root, final int ancestorsGeneration, final int descendantsGeneration, final TreeType treeType, final Direction treeStyle) {

        // clean up scene
        cleanupScene();
        initStorageDictionary();
        initGenerationDictionary();

        int currentGeneration = 0;
        int x = 0;
        int y = 0;

        // The root sits at slot 0, row 0 of generation 0. It is stored under its real id so it can
        // be found again for scrolling at the end.
        saveNodeStatus(root, currentGeneration, x, y);

        // Ancestor types walk upward first, then the descendant types walk down; for HOURGLASS
        // both run against the same dictionaries.
        if (treeType == TreeType.FULL || treeType == TreeType.PEDIGREE || treeType == TreeType.HOURGLASS || treeType == TreeType.ANCESTORS) {
            findParents(treeType, root, ancestorsGeneration, descendantsGeneration);
        }

        if (treeType == TreeType.FULL || treeType == TreeType.HOURGLASS || treeType == TreeType.DESCENDANTS) {
            findSpousesAndChildren(treeType, root, ancestorsGeneration, descendantsGeneration);
        }

        // Must run after every relative is in place, since the height used to flip rows depends on
        // the full generation range.
        ConvertToRealPositions(treeStyle);

        // Each pass expects a row for every generation it walks: the ancestor pass walks rows
        // max-1 down to 0, the descendant pass rows min+1 up to 0 and then 1 to max.
        if (treeType == TreeType.HOURGLASS || treeType == TreeType.ANCESTORS) {
            normaliseAncestorsLocation();
        }

        if (treeType == TreeType.PEDIGREE) {
            normalisePedigreeLocation();
        }

        if (treeType == TreeType.HOURGLASS || treeType == TreeType.DESCENDANTS) {
            normaliseDescendantsLocation();
        }

        normaliseNodes();

        HashMap<Integer, Widget> widgetDictionary = new HashMap<Integer, Widget>();

        // One widget per stored node, placed at its pixel coordinates. The ids are collected so
        // edges can be attached once every widget exists.
        for (Integer id : storageDictionary.keySet()) {

            Storage storage = storageDictionary.get(id);
            Widget widget = scene.addNode(storage);
            // Storage coordinates are already in pixels here, after conversion and normalisation.
            widget.setPreferredLocation(new Point(storage.getX(), storage.getY()));

            // transfer related individual to the cloned widget
            // this will be useful for linking the potential ancestors in the unified tree
            if (widget instanceof IndividualWidget) {

                Individual individual = storage.getIndividual();
                if (individual != null) {
                    if (individual.getRelatedIndividual() != null) {
                        ((IndividualWidget) widget).setRelatedIndividual(individual.getRelatedIndividual());
                    }
                }
            }

            widgetDictionary.put(id, widget);
        }

        // Edges are added in a second loop because a spouse or child widget may not exist yet
        // during the first.
        for (Integer id : widgetDictionary.keySet()) {

            Storage storage = storageDictionary.get(id);
            Widget widget = widgetDictionary.get(id);

            // spouse lines
            if (storage.hasSpouses()) {

                // for spouse
                if (storage.isSpouse()) {

                    // Only the node flagged as spouse draws the couple line, so each couple gets
                    // one line although both partners list each other.
                    for (Integer i : storage.getSpouses().keySet()) {
                        Widget spouseWidget = widgetDictionary.get(storage.getSpouses().get(i));

                        ConnectionWidget edge = (ConnectionWidget) scene.addEdge(null);
                        edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
                        edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(spouseWidget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
                        edge.setRouter(RouterFactory.createFreeRouter());
                    }
                }
            }

            // for child
            if (storage.isSpouse() && storage.hasChildren()) {

                // Child lines also start only from spouse-flagged nodes. The other parent lists
                // the children too but draws nothing, so each child gets a single line.
                for (Integer i : storage.getChildren().keySet()) {

                    // loop through each family
                    @SuppressWarnings(value = "unchecked")
                    ArrayList<Integer> children = (ArrayList<Integer>) storage.getChildren().get(i);
                    for (Integer child : children) {

                        Widget childWidget = widgetDictionary.get(child);
                        ConnectionWidget edge = (ConnectionWidget) scene.addEdge(null);

                        // Both branches use the same anchors and differ only in the router: the
                        // custom router in the full tree and at or below the root's generation,
                        // the pedigree router for ancestor rows otherwise.
                        if (treeType == TreeType.FULL || storage.getGeneration() <= 0) {
                            edge.setSourceAnchor(new CustomAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL, 0));
                            edge.setTargetAnchor(new CustomAnchor(childWidget, AnchorFactory.DirectionalAnchorKind.VERTICAL, 0));
                            edge.setRouter(TreeViewScene.ROUTER_CUSTOM);
                        } else {
                            edge.setSourceAnchor(new CustomAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL, 0));
                            edge.setTargetAnchor(new CustomAnchor(childWidget, AnchorFactory.DirectionalAnchorKind.VERTICAL, 0));
                            edge.setRouter(TreeViewScene.ROUTER_PEDIGREE);
                        }
                    }
                }
            }
        }

        // After layout the container is scrolled to bring the root near the middle. The root's
        // offset from the main layer origin is scaled by zoom, then reduced by half the view size
        // less fixed offsets of 200 and 40 scene units.
        updateScene(canvas, scene);
        Rectangle r = scene.getMainLayer().getBounds();
        Rectangle viewBounds = this.container.getVisibleRect();
        // The root was stored under its real id, so this lookup finds its converted position.
        Storage storage = storageDictionary.get(root.getId());
        container.scrollRectToVisible(new Rectangle((int) (((storage.getX() - r.x) * scene.getZoomFactor()) - (viewBounds.width / 2 - (200 * scene.getZoomFactor()))),
                (int) (((storage.getY() - r.y) * scene.getZoomFactor()) - (viewBounds.height / 2 - (40 * scene.getZoomFactor()))), viewBounds.width, viewBounds.height));
    }

    private void saveNodeStatus(final Individual individual, int currentGeneration, int x, int y) {
        this.saveNodeStatusById(individual.getId(), individual, currentGeneration, x, y);
    }

    /**
     * Creates the node and appends its id to its generation's list, creating the list on first
     * use. List order is the left-to-right order the position passes rely on. The id used here may
     * differ from the person's own id and is kept as tempId.
     */
    private void saveNodeStatusById(int id, final Individual individual, int currentGeneration, int x, int y) {

        Storage storage = new Storage(x, y, currentGeneration, individual);
        storage.setTempId(id);
        // Keying by the given id keeps a repeated person as a separate node from their first
        // appearance.
        storageDictionary.put(id, storage);

        if (generationDictionary.containsKey(currentGeneration)) {

            Generation gen = generationDictionary.get(currentGeneration);
            gen.add(id);

        } else {

            Generation gen = new Generation(currentGeneration);
            gen.add(id);
            generationDictionary.put(currentGeneration, gen);
        }
    }

    /**
     * Converts every listed node from slot and row to pixels. For vertical layouts the height
     * covers the whole generation range, and minGeneration shifts the negative descendant rows so
     * they start at 0.
     */
    private void ConvertToRealPositions(final Direction treeStyle) {

        int height = this.getHeight(treeStyle);
        int minGeneration = 0;

        // need to normalise y position if using vertical style
        if (treeStyle == Direction.VERTICAL) {
            // Horizontal layouts leave minGeneration at 0; their rows are not flipped.
            minGeneration = this.getMinimumGeneration();
        }

        for (Integer key : generationDictionary.keySet()) {

            // loop through each node
            List<Integer> list = generationDictionary.get(key).getList();

            for (Integer id : list) {
                setNodeRealLocation(treeStyle, height, minGeneration, id);
            }
        }
    }

    /**
     * Finds the smallest x among the first node of each generation row and, if it is negative,
     * shifts every node right by that much: a first node at -120 moves everything by +120. Only
     * each row's first node is checked, and positive minima cause no shift because leftMostX
     * starts at 0.
     */
    private void normaliseNodes() {

        // normalise nodes
        int leftMostX = 0;

        for (Integer key : generationDictionary.keySet()) {

            List<Integer> list = generationDictionary.get(key).getList();
            // Only the first entry is read, because rows are built left to right.
            int id = list.get(0);
            Storage storage = storageDictionary.get(id);

            if (leftMostX > storage.getX()) {
                leftMostX = storage.getX();
            }
        }

        if (leftMostX != 0) {

            for (Integer key : storageDictionary.keySet()) {

                Storage storage = storageDictionary.get(key);
                storage.setX(storage.getX() - leftMostX);
            }
        }
    }

    /**
     * Nodes missing from storageDictionary are skipped. Vertical rows are flipped so that higher
     * rows sit higher on screen. With node height 50, gap 30 and generations -1 to 1 (height 210),
     * an ancestor row lands at y 0, the root at 80 and children at 160.
     */
    private void setNodeRealLocation(final Direction treeStyle, int height, int minGeneration, int id) {

        if (!storageDictionary.containsKey(id)) {
            return;
        }
        Storage storage = storageDictionary.get(id);
        int x, y;

        if (treeStyle == Direction.VERTICAL) {

            x = storage.getX() * (model.getNodeWidth() + model.getGenerationGap());
            // normalise the y position
            y = height - ((storage.getY() - minGeneration) * (model.getNodeHeight() + model.getGenerationGap())) - model.getNodeHeight();

        } else {

            // Horizontal layouts swap axes without flipping: the slot becomes pixel y and the row
            // becomes pixel x.
            y = storage.getX() * (model.getNodeHeight() + model.getGenerationGap());
            x = storage.getY() * (model.getNodeWidth() + model.getGenerationGap());
        }

        storage.setX(x);
        storage.setY(y);
    }

    /**
     * Width in pixels with the trailing gap dropped. Vertical layouts allow one slot more than the
     * longest row; horizontal ones use the generation range.
     */
    private int getWidth(final Direction treeStyle) {

        int width = 0;
        if (treeStyle == Direction.VERTICAL) {

            width = (this.getMaximumGenerationSize() + 1) * (model.getNodeWidth() + model.getGenerationGap()) - model.getGenerationGap();

        } else {

            width = (this.getMaximumGeneration() - this.getMinimumGeneration() + 1) * (model.getNodeWidth() + model.getGenerationGap()) - model.getGenerationGap();
        }

        return width;
    }

    /**
     * Height in pixels with the trailing gap dropped: generations -2 to 3 give 6 rows, 6 * (node
     * height + gap) - gap.
     */
    private int getHeight(final Direction treeStyle) {

        int height = 0;
        if (treeStyle == Direction.VERTICAL) {

            height = (this.getMaximumGeneration() - this.getMinimumGeneration() + 1) * (model.getNodeHeight() + model.getGenerationGap()) - model.getGenerationGap();

        } else {

            height = this.getMaximumGenerationSize() * (model.getNodeHeight() + model.getGenerationGap()) - model.getGenerationGap();
        }

        return height;
    }

    /**
     * Centres each child between its father and mother. It works from the generation below the
     * oldest down to the root, so parents are already settled when their child is handled. A node
     * that moves left into its left neighbour pushes earlier nodes and their ancestors further
     * left; one that moves right into its right neighbour pushes later nodes right.
     */
    private void normaliseAncestorsLocation() {

        int nodeId = 0;
        List<Integer> list = null;
        Generation generationStorage = null;
        ArrayList<Integer> ancestorIds = new ArrayList<Integer>();

        // need to normalise from bottom to top
        for (int generation = getMaximumGeneration() - 1; generation >= 0; generation--) {

            // Every generation from max-1 down to 0 must have a row here; findParents adds rows
            // one generation at a time.
            generationStorage = generationDictionary.get(generation);
            list = generationStorage.getList();

            for (int i = 0; i < generationStorage.getSize(); i++) {

                nodeId = list.get(i);
                Storage node = storageDictionary.get(nodeId);

                // hasFather is set on every node findParents expanded, so a father id always comes
                // with a mother id.
                if (node.hasFather()) {

                    int fatherId = node.getFather();
                    int motherId = node.getMother();
                    Storage father = storageDictionary.get(fatherId);
                    Storage mother = storageDictionary.get(motherId);
                    int fatherX = father.getX();
                    int motherX = mother.getX();

                    // this situation only happens if we have more generation to load
                    if (!father.hasFather() && mother.hasFather()) {
                        fatherX = motherX - (model.getNodeWidth() + model.getGenerationGap());
                        father.setX(fatherX);
                    }

                    // The child is put midway between its parents: a father at 200 and a mother at
                    // 320 give a middle distance of 60 and a new x of 260. moveDistance is the old
                    // x minus that.
                    double middleDistance = Math.abs(fatherX - motherX) / 2.0;
                    double moveDistance = node.getX() - (fatherX + middleDistance);

                    // move node to the middle
                    node.setX(fatherX + middleDistance);

                    // check if this node is too close to the previous node
                    // if it is, and this node is on the right side of the center
                    // all nodes behind this node needs to be relocated with the same distance
                    // if this node is on the left side of the center
                    // all nodes ahead of this node need to be able to adjust as well
                    if (moveDistance > 0) {

                        // Moved left: if the previous node in the row is at or right of the
                        // father, say at 240 with the father at 200, the overlap is 40. Each
                        // earlier node and its ancestors then move left by 40 plus half a slot
                        // (node width plus gap).
                        int previousIndex = i - 1;
                        if (previousIndex >= 0) {

                            int previousNodeId = list.get(previousIndex);
                            Storage previousNode = storageDictionary.get(previousNodeId);
                            int previousNodeX = previousNode.getX();
                            int overlappingDistance = previousNodeX - fatherX;

                            if (overlappingDistance >= 0) {

                                // Work out all the ancestors of the nodes before this node
                                for (int newIndex = i - 1; newIndex >= 0; newIndex--) {

                                    int tempNodeId = list.get(newIndex);
                                    ancestorIds.add(tempNodeId);
                                    ancestorIds.addAll(findAncestors(tempNodeId));
                                }

                                // adjust all closer ancestors with the same distance
                                // monitor node won't be affected
                                for (Integer tempId : ancestorIds) {
                                    storageDictionary.get(tempId).setX(storageDictionary.get(tempId).getX() - overlappingDistance - 0.5 * (model.getNodeWidth() + model.getGenerationGap()));
                                }

                                ancestorIds.clear();
                            }
                        }

                    } else if (moveDistance < 0) {

                        // Moved right: if the next node is at or left of the mother, later nodes
                        // in the row, without their ancestors, move right by the overlap plus half
                        // a slot.
                        int nextIndex = i + 1;
                        if (nextIndex < generationStorage.getSize()) {

                            int nextNodeId = list.get(nextIndex);
                            Storage nextNode = storageDictionary.get(nextNodeId);
                            int nextNodeX = nextNode.getX();
                            int overlappingDistance = nextNodeX - motherX;

                            if (overlappingDistance <= 0) {

                                for (int newIndex = i + 1; newIndex < generationStorage.getSize(); newIndex++) {

                                    int tempNodeId = list.get(newIndex);
                                    ancestorIds.add(tempNodeId);
                                }

                                // adjust all closer ancestors with the same distance
                                // monitor node won't be affected
                                for (Integer tempId : ancestorIds) {
                                    storageDictionary.get(tempId).setX(storageDictionary.get(tempId).getX() - overlappingDistance + 0.5 * (model.getNodeWidth() + model.getGenerationGap()));
                                }

                                ancestorIds.clear();
                            }
                        }
                    }

                } else {

                    // if the current node is closee to the previous node by x position, it will also need to be centered
                    // using the previous node position
                    int previousIndex = i - 1;
                    // A node without a father link is placed one slot right of its left neighbour,
                    // which keeps the row packed.
                    if (previousIndex >= 0) {

                        int previousNodeId = list.get(previousIndex);
                        Storage previousNode = storageDictionary.get(previousNodeId);
                        int previousNodeX = previousNode.getX();
                        node.setX(previousNodeX + (model.getNodeWidth() + model.getGenerationGap()));
                    }
                }
            }
        }
    }

    /**
     * Same centring as normaliseAncestorsLocation but on the y axis, for layouts where generations
     * run along x. Each child is placed midway between its parents' y values, and neighbours are
     * pushed up or down in the same way.
     */
    private void normalisePedigreeLocation() {

        int nodeId = 0;
        List<Integer> list = null;
        Generation generationStorage = null;
        List<Integer> ancestorIds = new ArrayList<Integer>();

        // need to normalise from bottom to top
        for (int generation = getMaximumGeneration() - 1; generation >= 0; generation--) {

            generationStorage = generationDictionary.get(generation);
            list = generationStorage.getList();

            for (int i = 0; i < generationStorage.getSize(); i++) {

                nodeId = list.get(i);
                Storage node = storageDictionary.get(nodeId);

                if (node.hasFather()) {

                    int fatherId = node.getFather();
                    int motherId = node.getMother();
                    Storage father = storageDictionary.get(fatherId);
                    Storage mother = storageDictionary.get(motherId);
                    int fatherY = father.getY();
                    int motherY = mother.getY();

                    // this situation only happens if we have more generation to load
                    if (!father.hasFather() && mother.hasFather()) {
                        // Mirrors the ancestor pass: a father without parents is placed one slot
                        // above a mother who has them.
                        fatherY = motherY - (model.getNodeHeight() + model.getGenerationGap());
                        father.setY(fatherY);
                    }

                    double middleDistance = Math.abs(fatherY - motherY) / 2.0;
                    double moveDistance = node.getY() - (fatherY + middleDistance);

                    // move node to the middle
                    node.setY(fatherY + middleDistance);

                    // check if this node is too close to the previous node
                    // if it is, and this node is on the right side of the center
                    // all nodes behind this node needs to be relocated with the same distance
                    // if this node is on the left side of the center
                    // all nodes ahead of this node need to be able to adjust as well
                    if (moveDistance > 0) {

                        int previousIndex = i - 1;
                        if (previousIndex >= 0) {

                            int previousNodeId = list.get(previousIndex);
                            Storage previousNode = storageDictionary.get(previousNodeId);
                            int previousNodeY = previousNode.getY();
                            int overlappingDistance = previousNodeY - fatherY;

                            if (overlappingDistance >= 0) {

                                for (int newIndex = i - 1; newIndex >= 0; newIndex--) {

                                    int tempNodeId = list.get(newIndex);
                                    ancestorIds.add(tempNodeId);
                                    ancestorIds.addAll(findAncestors(tempNodeId));
                                }

                                // adjust all closer ancestors with the same distance
                                // monitor node won't be affected
                                for (Integer tempId : ancestorIds) {
                                    storageDictionary.get(tempId).setY(storageDictionary.get(tempId).getY() - overlappingDistance - 0.5 * (model.getNodeHeight() + model.getGenerationGap()));
                                }

                                ancestorIds.clear();
                            }
                        }

                    } else if (moveDistance < 0) {

                        int nextIndex = i + 1;
                        if (nextIndex < generationStorage.getSize()) {

                            int nextNodeId = list.get(nextIndex);
                            Storage nextNode = storageDictionary.get(nextNodeId);
                            int nextNodeY = nextNode.getY();
                            int overlappingDistance = nextNodeY - motherY;

                            if (overlappingDistance <= 0) {

                                for (int newIndex = i + 1; newIndex < generationStorage.getSize(); newIndex++) {

                                    int tempNodeId = list.get(newIndex);
                                    ancestorIds.add(tempNodeId);
                                }

                                // adjust all closer ancestors with the same distance
                                // monitor node won't be affected
                                for (Integer tempId : ancestorIds) {
                                    storageDictionary.get(tempId).setY(storageDictionary.get(tempId).getY() - overlappingDistance + 0.5 * (model.getNodeHeight() + model.getGenerationGap()));
                                }

                                ancestorIds.clear();
                            }
                        }
                    }

                } else {

                    // if the current node is closee to the previous node by y position, it will also need to be centered
                    // using the previous node position
                    int previousIndex = i - 1;
                    if (previousIndex >= 0) {

                        int previousNodeId = list.get(previousIndex);
                        Storage previousNode = storageDictionary.get(previousNodeId);
                        int previousNodeY = previousNode.getY();
                        node.setY(previousNodeY + (model.getNodeHeight() + model.getGenerationGap()));
                    }
                }
            }
        }
    }

    /**
     * Centres each parent above its children, from the row above the deepest descendants up to the
     * root's row. It then moves every ancestor row by however far the root moved, so ancestors
     * stay aligned with the root.
     */
    private void normaliseDescendantsLocation() {

        HashSet<Integer> descendantsIds = new HashSet<Integer>();
        // The root is the first id stored in generation 0. Its x before the pass is kept so the
        // distance it moves can be measured.
        int rootId = generationDictionary.get(0).getList().get(0);
        int rootX = storageDictionary.get(rootId).getX();

        for (int generation = getMinimumGeneration() + 1; generation <= 0; generation++) {

            Generation generationStorage = generationDictionary.get(generation);
            List<Integer> list = generationStorage.getList();

            for (int i = 0; i < generationStorage.getSize(); i++) {

                int nodeId = list.get(i);
                Storage node = storageDictionary.get(nodeId);

                // Only spouse-flagged nodes hold the children in this layout, so only they are
                // centred; their partner is placed relative to them below.
                if (node.isSpouse() && node.hasChildren()) {

                    ArrayList<Integer> children = null;
                    int spouseId = 0;

                    // find the appropriate child for the time being
                    for (Integer ckey : node.getChildren().keySet()) {

                        // After the loop, children and spouseId belong to the last family in the
                        // map's iteration order, and only that family is used to centre the node.
                        children = (ArrayList<Integer>) node.getChildren().get(ckey);
                        spouseId = node.getSpouses().get(ckey);
                    }

                    if (children != null) {

                        // The children list is in placement order, so its first and last entries
                        // are the outer children.
                        int firstChildId = children.get(0);
                        int lastChildId = children.get(children.size() - 1);
                        Storage firstChild = storageDictionary.get(firstChildId);
                        Storage lastChild = storageDictionary.get(lastChildId);
                        int firstChildX = firstChild.getX();
                        int lastChildX = lastChild.getX();

                        // deal with children overlapping issue
                        double middleDistance = Math.abs(firstChildX - lastChildX) / 2.0 + (0.5 * (model.getNodeWidth() + model.getGenerationGap()));
                        // The node goes half a slot right of the children's midpoint, so it and
                        // its partner one slot to its left straddle the centre. With w as node
                        // width plus gap, children at 0 and 2w put the node at 1.5w and the
                        // partner at 0.5w, around the centre w.
                        double moveDistance = node.getX() - (firstChildX + middleDistance);
                        node.setX(firstChildX + middleDistance);

                        // Moved left: if the previous node is closer than one slot, that node and
                        // every earlier one, with their descendants, shift left by the overlap.
                        if (moveDistance > 0) {

                            int previousIndex = i - 1;
                            if (previousIndex >= 0) {

                                int previousNodeId = list.get(previousIndex);
                                Storage previousNode = storageDictionary.get(previousNodeId);
                                int previousNodeX = previousNode.getX();
                                // Zero or more means the previous node is within one slot of the
                                // node's new position.
                                int overlappingDistance = previousNodeX - (node.getX() - (model.getNodeWidth() + model.getGenerationGap()));

                                if (overlappingDistance >= 0) {

                                    for (int newIndex = previousIndex; newIndex >= 0; newIndex--) {

                                        int tempNodeId = list.get(newIndex);
                                        descendantsIds.add(tempNodeId);
                                        descendantsIds.addAll(findDescendants(tempNodeId));
                                    }

                                    // adjust all affected descendants with the same distance
                                    for (Integer tempId : descendantsIds) {
                                        storageDictionary.get(tempId).setX(storageDictionary.get(tempId).getX() - overlappingDistance);
                                    }

                                    descendantsIds.clear();
                                }
                            }
                        } else if (moveDistance < 0) {

                            // Moved right into the next node: later nodes shift right by the
                            // overlap, without their descendants.
                            int nextIndex = i + 1;
                            if (nextIndex < generationStorage.getSize()) {

                                int nextNodeId = list.get(nextIndex);
                                Storage nextNode = storageDictionary.get(nextNodeId);
                                int nextNodeX = nextNode.getX();
                                // Zero or less means the next node is within one slot of the
                                // node's new position.
                                int overlappingDistance = nextNodeX - (node.getX() + (model.getNodeWidth() + model.getGenerationGap()));

                                if (overlappingDistance <= 0) {

                                    for (int newIndex = nextIndex; newIndex < generationStorage.getSize(); newIndex++) {

                                        int tempNodeId = list.get(newIndex);
                                        descendantsIds.add(tempNodeId);
                                    }

                                    // adjust all affected nodes with the same distance
                                    for (Integer tempId : descendantsIds) {
                                        storageDictionary.get(tempId).setX(storageDictionary.get(tempId).getX() - overlappingDistance);
                                    }

                                    descendantsIds.clear();
                                }
                            }
                        }

                        // ensure the spouse is on the left hand side of the root
                        int previousIndex = i - 1;
                        // If the node just before this one in the row is the partner from that
                        // family, it is placed exactly one slot to the left.
                        if (previousIndex >= 0) {

                            int previousNodeId = list.get(previousIndex);
                            if (previousNodeId == spouseId) {
                                storageDictionary.get(previousNodeId).setX(node.getX() - (model.getNodeWidth() + model.getGenerationGap()));
                            }
                        }
                    }

                } else {

                    // if the current node is closee to the previous node by x position, it will also need to be centered
                    // using the previous node position
                    int previousIndex = i - 1;
                    // Other nodes are packed one slot right of their left neighbour.
                    if (previousIndex >= 0) {

                        int previousNodeId = list.get(previousIndex);
                        Storage previousNode = storageDictionary.get(previousNodeId);
                        int previousNodeX = previousNode.getX();
                        node.setX(previousNodeX + (model.getNodeWidth() + model.getGenerationGap()));
                    }
                }
            }
        }

        // the new root x
        int newRootX = storageDictionary.get(rootId).getX();

        // need to normalise the position according to the root
        int movedDistance = newRootX - rootX;

        // Ancestor rows 1 to max are shifted by the root's movement, which requires a row for
        // every one of those generations.
        for (int generation = 1; generation <= getMaximumGeneration(); generation++) {

            Generation generationStorage = generationDictionary.get(generation);
            List<Integer> list = generationStorage.getList();

            for (int i = 0; i < generationStorage.getSize(); i++) {

                int nodeId = list.get(i);
                Storage node = storageDictionary.get(nodeId);
                node.setX(node.getX() + movedDistance);
            }
        }
    }

    /**
     * Collects all stored ancestors of a node by following father and then mother links
     * recursively. The list may repeat an id reached through several paths. It stops at nodes
     * without links or missing from the dictionary.
     */
    private ArrayList<Integer> findAncestors(int id) {

        ArrayList<Integer> ancestorsList = new ArrayList<Integer>();
        Storage storage = null;

        if (storageDictionary.containsKey(id)) {
            storage = storageDictionary.get(id);
        }

        if (storage != null && storage.hasFather()) {

            ancestorsList.add(storage.getFather());
            ancestorsList.addAll(findAncestors(storage.getFather()));
        }

        if (storage != null && storage.hasMother()) {

            ancestorsList.add(storage.getMother());
            ancestorsList.addAll(findAncestors(storage.getMother()));
        }
        return ancestorsList;
    }

    /**
     * Collects the children of every family of a spouse-flagged node, their descendants, and each
     * child's spouses with theirs. A child's own storage usually is not spouse-flagged and yields
     * nothing, so grandchildren are reached through the child's spouse, which
     * findSpousesAndChildren flags.
     */
    private HashSet<Integer> findDescendants(int id) {

        HashSet<Integer> descendantsList = new HashSet<Integer>();
        Storage storage = null;

        if (storageDictionary.containsKey(id)) {
            storage = storageDictionary.get(id);
        }

        if (storage != null && storage.hasChildren() && storage.isSpouse()) {

            HashMap<Integer, ArrayList<Integer>> children = storage.getChildren();

            for (Integer key : children.keySet()) {

                // A HashSet is used, so a person reached both as a child and through a spouse is
                // counted once.
                descendantsList.addAll(children.get(key));

                for (Integer i : children.get(key)) {

                    int childId = i;
                    Storage child = storageDictionary.get(childId);
                    descendantsList.addAll(findDescendants(childId));

                    if (child.hasSpouses()) {

                        HashMap<Integer, Integer> spouses = child.getSpouses();
                        for (Integer s : spouses.keySet()) {

                            int spouseId = (int) spouses.get(s);
                            // Spouse ids are added themselves as well, so they move together with
                            // the children when a group is shifted.
                            descendantsList.add(spouseId);
                            descendantsList.addAll(findDescendants(spouseId));
                        }
                    }
                }
            }
        }
        return descendantsList;
    }

    /**
     * Largest generation key. It is never below 0 because the search starts at 0, and only
     * ancestors raise it.
     */
    private int getMaximumGeneration() {

        int maximum = 0;
        for (Integer key : generationDictionary.keySet()) {

            if (key > maximum) {
                maximum = key;
            }
        }

        return maximum;
    }

    /**
     * Smallest generation key. It is never above 0, and only descendants lower it.
     */
    private int getMinimumGeneration() {

        int minimum = 0;
        for (Integer key : generationDictionary.keySet()) {

            if (key < minimum) {
                minimum = key;
            }
        }

        return minimum;
    }

    /**
     * Number of nodes in the longest generation row.
     */
    private int getMaximumGenerationSize() {

        int maximum = 0;
        for (Integer key : generationDictionary.keySet()) {

            if (generationDictionary.get(key).getSize() > maximum) {
                maximum = generationDictionary.get(key).getSize();
            }
        }

        return maximum;
    }

    /**
     * Adds the father and mother of an already stored person one generation up and recurses into
     * each, until the generation reaches ancestorsGeneration. Missing parents become "+ Add"
     * prompts, and people already stored get an unused random id; neither is recursed into. In
     * FULL mode it also places siblings and the father's other families.
     */
    private void findParents(final TreeType treeType, final Individual individual, final int ancestorsGeneration, final int descendantsGeneration) {

        int id = individual.getId();
        Storage storage = storageDictionary.get(id);
        int currentGeneration = storage.getGeneration();

        // stop finding
        if (currentGeneration >= ancestorsGeneration) {
            // The person's own generation already at the limit means no more ancestors are added.
            return;
        }

        // get parents instead of father and mother
        List<Individual> parents = getParents(id);
        if (parents.isEmpty()) {
            return;
        }

        // mark each parent as father or mother
        this.setParentsType(parents);
        Individual father = null;
        Individual mother = null;
        // Both parents come from the same family record, so the first one's family id identifies
        // it.
        int familyId = parents.get(0).getFamilyId();

        // set father and mother accordingly
        for (Individual indi : parents) {

            // setParentsType has labelled the parents "f" and "m" by position and sex, so two
            // parents neither of whom is female still yield one father and one mother.
            if ("f".equals(indi.getType())) {
                father = indi;
            } else if ("m".equals(indi.getType())) {
                mother = indi;
            } else {
                System.out.println("unknown parent type");
            }
        }

        int fatherId = 0;
        boolean keepGoing = true;
        boolean keepSearchingSpouses = true;

        // A missing father, or one already stored elsewhere in the layout, gets an unused random
        // id so the dictionary key stays unique. Recursion and the spouse search stop on that
        // branch.
        if (father == null || storageDictionary.containsKey(father.getId())) {

            // this is recurrsion and it is possible that the same individual
            // is added twice with different person id
            // this must be avoided
            // each individual is allowed to be added once apart from having multiple children
            do {
                // Draws ids until one is not yet a key in storageDictionary.
                fatherId = Utils.getRandomNumber();
            } while (storageDictionary.containsKey(fatherId));

            if (father == null) {

                father = new Individual();
                // The prompt remembers the child it was made for; setCustom and FullTask copy this
                // onto its widget.
                father.setGivenName("+ Add Father");
                father.setRelatedIndividual(individual);
            }

            keepGoing = false;
            keepSearchingSpouses = false;

        } else {
            fatherId = father.getId();
        }

        // From here currentGeneration is the parents' generation, one above the child.
        currentGeneration++;
        storage.setFamilyId(familyId);
        storage.setFather(fatherId);

        int x = storage.getX();
        // The parents' row is one above the child's: a child on row 0 has parents on row 1.
        int y = storage.getY() + 1;

        // make sure y is bigger than all others
        if (treeType == TreeType.FULL) {

            // In the full tree every node at or above the parents' new row moves up one, so the
            // row directly above the child is free for them.
            for (Integer key : storageDictionary.keySet()) {
                if (storageDictionary.get(key).getY() >= y) {
                    storageDictionary.get(key).setY(storageDictionary.get(key).getY() + 1);
                }
            }
        }

        // put this person into a generation
        if (treeType == TreeType.PEDIGREE || treeType == TreeType.HOURGLASS || treeType == TreeType.ANCESTORS) {

            // get x position
            x = generationDictionary.containsKey(currentGeneration) ? generationDictionary.get(currentGeneration).getSize() : 0;
        }

        // In ancestor-only layouts the father takes the next free slot of his generation row, in
        // discovery order, while the full tree keeps the child's slot. The child is then listed
        // under the father for this family.
        saveNodeStatusById(fatherId, father, currentGeneration, x, y);
        // save the father in the children list
        storageDictionary.get(fatherId).addChild(familyId, id);

        // The father's line is explored completely before the mother is stored. That adds only to
        // higher rows, so in slot-based layouts she still lands in the slot right after him.
        if (keepGoing && currentGeneration < ancestorsGeneration) {
            findParents(treeType, father, ancestorsGeneration, descendantsGeneration);
        }

        int motherId = 0;
        keepGoing = true;

        if (mother == null || storageDictionary.containsKey(mother.getId())) {

            // this is recurrsion and it is possible that the same individual
            // is added twice with different person id
            // this must be avoided
            // each individual is allowed to be added once apart from having multiple children
            do {
                motherId = Utils.getRandomNumber();
            } while (storageDictionary.containsKey(motherId));

            if (mother == null) {

                mother = new Individual();
                mother.setGivenName("+ Add Mother");
                mother.setRelatedIndividual(individual);
            }

            keepGoing = false;

        } else {
            motherId = mother.getId();
        }

        storage.setMother(motherId);

        // save the relationship between father and mother
        storageDictionary.get(fatherId).addSpouse(familyId, motherId);
        // The mother goes one slot right of the father's original slot, on his current row, which
        // FULL-mode recursion may have moved.
        x = x + 1;
        y = storageDictionary.get(fatherId).getY();

        // put this person into a generation
        saveNodeStatusById(motherId, mother, currentGeneration, x, y);
        // Both partners list each other under the family id and both list the child, but only the
        // mother is flagged as spouse, so her node draws the couple and child lines.
        storageDictionary.get(motherId).addSpouse(familyId, fatherId);

        // save the relationship between parents and child
        storageDictionary.get(motherId).addChild(familyId, id);

        // mark mother as spouse
        storageDictionary.get(motherId).setIsSpouse(true);

        if (keepGoing && currentGeneration < ancestorsGeneration) {
            findParents(treeType, mother, ancestorsGeneration, descendantsGeneration);
        }

        // In the full tree, siblings are added next, then the father's other families, skipping
        // the family just placed. An add prompt or a repeated father is not searched.
        if (treeType == TreeType.FULL) {

            // find siblings, then the father's other families
            findSiblings(treeType, individual, ancestorsGeneration, descendantsGeneration);

            if (keepSearchingSpouses) {
                findSpousesAndChildren(treeType, father, ancestorsGeneration, descendantsGeneration, familyId);
            }
        }
    }

    /**
     * Places the other children of the person's family beside them in the full tree, in the same
     * generation at slots x+1, x+2 and so on. It is reached only from findParents, which has
     * already stored a father for this person, real or prompt.
     */
    private void findSiblings(TreeType treeType, final Individual individual, final int ancestorsGeneration, final int descendantsGeneration) {

        int id = individual.getId();
        Storage storage = storageDictionary.get(id);

        int familyId = storage.getFamilyId();
        List<Individual> siblings = getSiblings(familyId, id);
        if (siblings.isEmpty()) {
            return;
        }

        int currentGeneration = storage.getGeneration();
        Storage father = null;
        Storage mother = null;
        if (storage.getFather() != 0 && storageDictionary.containsKey(storage.getFather())) {
            father = storageDictionary.get(storage.getFather());
        }

        if (storage.getMother() != 0 && storageDictionary.containsKey(storage.getMother())) {
            mother = storageDictionary.get(storage.getMother());
        }

        int index = 1;
        int siblingId = 0;
        int x = storage.getX();
        // The sibling row starts just below the father's row.
        int y = father.getY() - 1;

        Storage previousStorage = storage;

        for (Individual sibling : siblings) {

            // skip the root issue
            if (sibling.getId() == individual.getId()) {
                continue;
            }

            boolean keepGoing = true;

            // A sibling already in the layout is stored again under an unused random id and is not
            // expanded.
            if (storageDictionary.containsKey(sibling.getId())) {

                // this is recurrsion and it is possible that the same individual
                // is added twice with different person id
                // this must be avoided
                // each individual is allowed to be added once apart from having multiple children
                do {
                    siblingId = Utils.getRandomNumber();
                } while (storageDictionary.containsKey(siblingId));

                keepGoing = false;

            } else {
                siblingId = sibling.getId();
            }

            // A fresh row is opened for the first sibling and after any sibling who had spouses or
            // children, so one sibling's family does not collide with the next. Every node on that
            // row or below, the person included, moves down one.
            if (index == 1 || previousStorage.hasSpouses() || previousStorage.hasChildren()) {

                // move down all the nodes at or below the new row
                y = father.getY() - 1;
                for (Integer key : storageDictionary.keySet()) {
                    if (storageDictionary.get(key).getY() <= y) {
                        storageDictionary.get(key).setY(storageDictionary.get(key).getY() - 1);
                    }
                }
            }

            // Siblings share the person's family and parents, and are listed as children of each
            // parent found.
            saveNodeStatusById(siblingId, sibling, currentGeneration, x + index, y);
            previousStorage = storageDictionary.get(siblingId);
            previousStorage.setFamilyId(familyId);
            previousStorage.setFather(storage.getFather());
            previousStorage.setMother(storage.getMother());

            // save the relationship between parents and sibling
            if (father != null) {
                father.addChild(familyId, siblingId);
            }
            if (mother != null) {
                mother.addChild(familyId, siblingId);
            }

            // A sibling's own families are searched only on a first appearance and while the
            // generation is at or above the descendant limit.
            if (keepGoing && currentGeneration >= descendantsGeneration) {
                findSpousesAndChildren(treeType, sibling, ancestorsGeneration, descendantsGeneration);
            }

            index++;
        }
    }

    private void findSpousesAndChildren(TreeType treeType, final Individual individual, final int ancestorsGeneration, final int descendantsGeneration) {
        this.findSpousesAndChildren(treeType, individual, ancestorsGeneration, descendantsGeneration, 0);
    }

    /**
     * Adds each spouse of a stored person on the same row to the right. Above the descendant limit
     * it then adds that family's children one generation down and recurses into each child.
     * Families arrive in marriage order from normaliseFamily. exceptionFamilyId names a family
     * already placed by findParents; it is skipped, and the spouse and child counters start past
     * it.
     */
    private void findSpousesAndChildren(TreeType treeType, final Individual individual, final int ancestorsGeneration, final int descendantsGeneration, int exceptionFamilyId) {

        IndividualDao individualDao = IndividualDao.getInstance();
        FamilyDao familyDao = FamilyDao.getInstance();
        List<Family> families = null;

        try {
            // If the family query fails, the error is reported and families stays null, so the
            // method adds nothing.
            families = this.normaliseFamily(familyDao.getRecordsBySpouseId(individual.getId()));

        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            // throw new controller exception to block execution if necessary
            NetworkUtils.reportError(ex, true);
        }

        // Without families, the person gets no spouses and no children in the layout.
        if (families == null || families.isEmpty()) {
            return;
        }

        int id = individual.getId();
        Storage storage = storageDictionary.get(id);
        int currentGeneration = storage.getGeneration();

        int x = storage.getX();
        int y = storage.getY();
        int familyId = 0;
        int spouseIndex = 1;
        int childIndex = 1;
        int totalNumberOfChildren = 0;

        // For the father's other families, slot +1 already holds the mother, so the next spouse
        // starts at +2 and the child count starts at the children of the shared family.
        if (exceptionFamilyId != 0) {

            spouseIndex = 2;
            // Counts the children already stored under the shared family, so new children continue
            // to the right of them.
            totalNumberOfChildren = storage.getChildrenSizeByFamilyId(exceptionFamilyId);
        }

        int spouseId = 0;
        int childId = 0;
        int additionalDistance = 0;
        Storage previousStorage = null;

        // loop through all families
        for (Family family : families) {

            familyId = family.getId();

            if (familyId == exceptionFamilyId) {
                continue;
            }

            Individual spouse = null;
            // workout who is the spouse
            spouseId = family.getSpouse1() != individual.getId() ? family.getSpouse1() : family.getSpouse2();

            if (spouseId != 0) {

                try {
                    spouse = individualDao.getRecordById(spouseId);
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "sql exception occurred", ex);
                }
            }

            boolean keepGoing = true;
            // A missing spouse or one already stored gets an unused random id. A family with
            // neither spouse nor children is skipped entirely; a missing spouse with children
            // becomes an empty Individual.
            if (spouseId == 0 || (spouseId != 0 && storageDictionary.containsKey(spouseId))) {

                // early detection of an invalid family connection i.e. spouse id 0 and no children
                if (spouseId == 0) {

                    List<Individual> tempChildren = getChildrenByFamilyId(family.getId());
                    if (tempChildren.isEmpty()) {
                        continue;
                    }
                }

                // this is recurrsion and it is possible that the same individual
                // is added twice with different person id
                // this must be avoided
                // each individual is allowed to be added once apart from having multiple children
                do {
                    spouseId = Utils.getRandomNumber();
                } while (storageDictionary.containsKey(spouseId));

                if (spouse == null) {
                    spouse = new Individual();
                }

                keepGoing = false;
            }

            // put this person into a generation
            additionalDistance = spouseIndex;
            // Spouses normally sit at +1, +2 and so on. In the full tree, once more children than
            // that have been placed, the spouse moves to the child count instead: a second spouse
            // after three children goes to +3.
            if (treeType == TreeType.FULL && totalNumberOfChildren > spouseIndex) {
                additionalDistance = totalNumberOfChildren;
            }

            // save the relationship between spouses
            storage.addSpouse(familyId, spouseId);

            x = storage.getX();
            // The spouse shares the person's row and generation.
            saveNodeStatusById(spouseId, spouse, currentGeneration, x + additionalDistance, y);

            // Each partner lists the other under this family, and only the spouse is flagged, so
            // the spouse's node draws the lines.
            Storage spouseStorage = storageDictionary.get(spouseId);
            spouseStorage.addSpouse(familyId, id);

            // mark spouse as spouse
            spouseStorage.setIsSpouse(true);

            // incase spouse has parents
            if (treeType == TreeType.FULL && keepGoing && currentGeneration < ancestorsGeneration) {
                // Only the full tree climbs into a spouse's ancestors, and only for a real,
                // first-seen spouse below the ancestor limit.
                findParents(treeType, spouse, ancestorsGeneration, descendantsGeneration);
            }

            spouseIndex++;

            // skip the children when the lowest generation is reached
            if (currentGeneration == descendantsGeneration) {
                // At the descendant limit spouses are still drawn, but their children are not.
                continue;
            }

            // search children
            List<Individual> familyChildren = getChildrenByFamilyId(family.getId());
            if (familyChildren.isEmpty()) {
                continue;
            }

            // for each child, add and connect with the parents
            currentGeneration--;

            // Children are placed one generation down; currentGeneration is restored after this
            // family's children.
            for (Individual child : familyChildren) {

                childId = child.getId();
                keepGoing = true;

                // this is recurrsion and it is possible that the same individual
                // is added twice with different person id
                // this must be avoided
                // each individual is allowed to be added once apart from having multiple children
                if (childId != 0 && storageDictionary.containsKey(childId)) {

                    // A child already in the layout is stored again under an unused random id and
                    // is not expanded.
                    do {
                        childId = Utils.getRandomNumber();
                    } while (storageDictionary.containsKey(childId));

                    keepGoing = false;
                }

                if (treeType == TreeType.FULL) {

                    // Full-tree children go one row below the parent at slot x plus the number of
                    // children so far, so children of all the person's families run on to the
                    // right. A new row is opened before the first child and after any child who
                    // had spouses or children.
                    y = storage.getY();

                    if (childIndex == 1 || (previousStorage != null && previousStorage.hasSpouses()) || (previousStorage != null && previousStorage.hasChildren())) {

                        // move down all the nodes at or below the new row
                        for (Integer key : storageDictionary.keySet()) {
                            if (storageDictionary.get(key).getY() <= y - 1) {
                                storageDictionary.get(key).setY(storageDictionary.get(key).getY() - 1);
                            }
                        }
                    }

                    // The child row is one below the person's current row, which the shift above
                    // may have moved.
                    saveNodeStatusById(childId, child, currentGeneration, x + totalNumberOfChildren, y - 1);
                }

                if (treeType == TreeType.HOURGLASS || treeType == TreeType.DESCENDANTS) {

                    // Hourglass and descendants layouts take the next free slot in the child's
                    // generation row instead.
                    x = generationDictionary.containsKey(currentGeneration) ? generationDictionary.get(currentGeneration).getSize() : 0;
                    saveNodeStatusById(childId, child, currentGeneration, x, y - 1);
                }

                previousStorage = storageDictionary.get(childId);
                previousStorage.setFamilyId(familyId);
                // The child's father link is this person and its mother link is the spouse id,
                // whatever their sexes.
                previousStorage.setFather(id);
                previousStorage.setMother(spouseId);

                // save the relationship between spouses and child
                storage.addChild(familyId, childId);
                spouseStorage.addChild(familyId, childId);

                // Recursion continues only for first-seen children whose generation is not below
                // the limit.
                if (keepGoing && currentGeneration >= descendantsGeneration) {
                    findSpousesAndChildren(treeType, child, ancestorsGeneration, descendantsGeneration);
                }

                // The running total spans all families, so spouse and child slots keep moving
                // right.
                totalNumberOfChildren++;
                childIndex++;
            }

            currentGeneration++;
            familyChildren = null;
        }
    }

    /**
     * Draws the chain linking two people. Each person on the path is a node stacked downwards with
     * a label such as "Name is the son of Previous"; the first row instead names the relation to
     * the last person. In trees of over 2000 people a common-ancestor check runs first, and
     * without a direct relationship the costly path search is skipped.
     */
    public void setRelationship(JScrollPane canvas, TreeViewScene scene, final Individual root, final Individual secondIndividual) {

        cleanupScene();
        initRelationshipDictionary();

        // work out how heavy it is
        List<Individual> list = ((AppController) Config.controllers.get("AppController")).getIndividuals();
        // Only for large trees: when the two share no ancestor and are not partners, a message is
        // shown instead of searching.
        if (list.size() > 2000) {

            String relationship = calculateDirectRelationship(root.getId(), secondIndividual.getId());
            if (relationship.isEmpty()) {

                final Widget label = scene.addNode("There is no direct relationship.");
                label.setPreferredLocation(new Point(0, 0));
                updateScene(canvas, scene);
                return;
            }
        }

        // work out the relationship chain
        findRelationChain(root.getId(), secondIndividual.getId(), true);
        // The visited set is cleared right after the search; the path stays in stack.
        history.clear();

        // draw the chain if there is chain
        if (stack.size() > 1) {

            List<Relationship> sequence = new ArrayList<Relationship>();
            int i = 0;
            int prev = 0;

            // Each later entry is described relative to the one before it; the first entry gets a
            // summary of the whole chain.
            for (Integer id : stack) {

                String relation = "";
                if (i > 0) {

                    // Gives this person's relation to the previous one on the path.
                    relation = calculateDirectRelationship(id, prev);

                } else {

                    // Summary: from the current index, find the farthest later person with a
                    // direct relationship, append it with " of ", jump there and repeat until the
                    // last person is reached or an adjacent step has none. For path A, B, C where
                    // A is B's husband and B is C's daughter, A and C share nothing, so it builds
                    // "husband of daughter", which normaliseRelation turns into "son-in-law".
                    int current_index = 0;
                    boolean complete = false;
                    boolean middle_point = false;

                    while (!complete) {

                        for (int r = stack.size() - 1; r > current_index; r--) {

                            String rel = calculateDirectRelationship(stack.get(current_index), stack.get(r));

                            if (!rel.isEmpty()) {

                                relation += ((middle_point ? " of " : "") + rel);
                                relation = normaliseRelation(relation);
                                current_index = r;
                                middle_point = true;

                                // Reaching the last person on the path ends the summary.
                                if (r == (stack.size() - 1)) {
                                    complete = true;
                                }

                                break;

                            } else if (r - 1 == current_index) {
                                // When even the adjacent person has no direct relationship, the
                                // summary stops with what it has.
                                complete = true;
                            }
                        }
                    }
                }

                Relationship relationship = new Relationship(id, relation);
                sequence.add(relationship);
                prev = id;
                i++;
            }

            if (!sequence.isEmpty()) {

                IndividualDao individualDao = IndividualDao.getInstance();
                HashMap<Integer, Widget> widgetDictionary = new HashMap<Integer, Widget>();

                i = 0;
                prev = 0;
                String name = "";
                Individual lastIndi = null;

                try {
                    lastIndi = individualDao.getRecordById(sequence.get(sequence.size() - 1).getId());
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "sql exception occurred", ex);
                }

                // The last person's name ends the first label; later labels end with the name of
                // the row above.
                String lastPersonName = lastIndi.getNewName();

                ConnectionWidget edge = null;
                Font font = new Font("Arial", Font.PLAIN, 12);
                for (Relationship temp : sequence) {

                    String relation = temp.getRelation();

                    if (i > 0) {
                        relation += (" of " + name);
                    } else {
                        relation += (" of " + lastPersonName);
                    }

                    Individual individual = null;

                    try {
                        individual = individualDao.getRecordById(temp.getId());
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, "sql exception occurred", ex);
                    }

                    name = individual.getNewName();
                    relation = name + " is the " + relation;

                    final Widget widget = scene.addNode(individual);
                    // Rows are one node height plus gap apart; each label sits one node width plus
                    // gap to the right and 15 units lower.
                    widget.setPreferredLocation(new Point(0, i * (model.getNodeHeight() + model.getGenerationGap())));

                    final Widget label = scene.addNode(relation);
                    label.setFont(font);
                    label.setForeground(Color.BLACK);
                    label.setPreferredLocation(new Point(model.getNodeWidth() + model.getGenerationGap(), i * (model.getNodeHeight() + model.getGenerationGap()) + 15));

                    // Each edge is opened at one node and completed at the next, so n people get
                    // n-1 vertical connectors.
                    if (i > 0) {
                        edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.VERTICAL));
                        edge.setRouter(RouterFactory.createFreeRouter());
                    }

                    if (i < sequence.size() - 1) {

                        edge = (ConnectionWidget) scene.addEdge(null);
                        edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.VERTICAL));
                    }

                    widgetDictionary.put(temp.getId(), widget);
                    i++;
                }
            }

        } else if (stack.size() == 1 && root.getId() == secondIndividual.getId()) {

            // A one-entry path for two identical ids means the same person was chosen twice;
            // anything else means no path was found.
            final Widget label = scene.addNode("The selected persons are the same.");
            label.setPreferredLocation(new Point(0, 0));

        } else {

            final Widget label = scene.addNode("The relationship cannot be determined.");
            label.setPreferredLocation(new Point(0, 0));
        }

        updateScene(canvas, scene);
    }

    /**
     * Returns only the summary text for two people, built the same way as the first row in
     * setRelationship; the loop stops after the first entry. "No relationship found." covers an
     * empty summary or a failed search.
     */
    public String calculateRelationship(int personA, int personB) {

        String relationshipName = "";
        initRelationshipDictionary();

        // work out the relationship chain
        findRelationChain(personA, personB, true);
        history.clear();

        // describe the chain if there is chain
        if (stack.size() > 1) {

            String relation = "";
            for (Iterator<Integer> iterator = stack.iterator(); iterator.hasNext();) {

                Integer id = (Integer) iterator.next();

                int current_index = 0;
                boolean complete = false;
                boolean middle_point = false;

                while (!complete) {

                    for (int r = stack.size() - 1; r > current_index; r--) {

                        String rel = calculateDirectRelationship(stack.get(current_index), stack.get(r));

                        if (!rel.isEmpty()) {

                            relation += ((middle_point ? " of " : "") + rel);
                            relation = normaliseRelation(relation);
                            current_index = r;
                            middle_point = true;

                            if (r == (stack.size() - 1)) {
                                complete = true;
                            }

                            break;

                        } else if (r - 1 == current_index) {
                            complete = true;
                        }
                    }
                }

                // Only the first path entry is summarised, so the loop ends after one pass.
                break;
            }

            relationshipName = relation;

        } else if (stack.size() == 1 && personA == personB) {
            relationshipName = "The selected persons are the same.";
        }

        if (relationshipName.isEmpty()) {
            relationshipName = "No relationship found.";
        }
        return relationshipName;
    }

    /**
     * True when personB is among the partners getSpouses lists for personA.
     */
    private boolean isPartner(int personA, int personB) {

        boolean isSpouse = false;

        // find spouses
        List<Individual> spouses = this.getSpouses(personA);
        for (Individual spouse : spouses) {

            if (spouse.getId() == personB) {
                isSpouse = true;
            }
        }

        return isSpouse;
    }

    /**
     * Turns two-step phrases into in-law terms after each step is appended. Matching is on
     * substrings, so "grandfather of wife" becomes "grandfather-in-law".
     */
    private String normaliseRelation(String relation) {

        relation = relation.replace("father of wife", "father-in-law");
        relation = relation.replace("father of husband", "father-in-law");
        relation = relation.replace("mother of wife", "mother-in-law");
        relation = relation.replace("mother of husband", "mother-in-law");
        relation = relation.replace("sister of wife", "sister-in-law");
        relation = relation.replace("sister of husband", "sister-in-law");
        relation = relation.replace("brother of wife", "brother-in-law");
        relation = relation.replace("brother of husband", "brother-in-law");
        relation = relation.replace("wife of son", "daughter-in-law");
        relation = relation.replace("husband of daughter", "son-in-law");
        return relation;
    }

    /**
     * Prepares an empty visited set and path. history is created non-null and never set to null in
     * this class, so the first branch runs and replaces both objects.
     */
    public void initRelationshipDictionary() {

        if (history != null) {

            history = new HashSet<Integer>();
            stack = new Stack<Integer>();
        } else {
            history.clear();
            stack.clear();
        }
    }

    /**
     * Loads the person to read their sex code. A failed query leaves "U", which maps to UNKNOWN.
     */
    public Gender getGender(int id) {

        IndividualDao individualDao = IndividualDao.getInstance();
        String sex = "U";

        try {

            Individual individual = individualDao.getRecordById(id);
            sex = individual.getSex();

        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            // throw new controller exception to block execution if necessary
            NetworkUtils.reportError(ex, true);
        }

        return "M".equals(sex) ? Gender.MALE : ("F".equals(sex) ? Gender.FEMALE : Gender.UNKNOWN);
    }

    /**
     * Depth-first search from personA to personB, through parents first and then spouses and
     * children. Each newly visited person is pushed. After a failed branch the caller pops the top
     * only if it is that branch's id, because a branch skipped as already visited pushed nothing.
     * On success stack holds the path from personA to personB. Because the search is depth first,
     * the path found need not be the shortest.
     */
    public boolean findRelationChain(int personA, int personB, boolean searchChildren) {

        // personA = person to check
        // personB = the person to reach
        // if searchChildren is false, only spouses of personA are followed

        if (!history.contains(personA)) {

            // mark as searched
            history.add(personA);
            stack.push(personA);

            // The target stays on top of the stack, so the path includes it.
            if (personA == personB) {
                return true;
            }

            // finds parents
            List<Individual> parents = this.getParents(personA);

            for (Individual parent : parents) {

                // A parent always continues with children allowed.
                boolean result = findRelationChain(parent.getId(), personB, true);

                if (result) {
                    return true;

                } else {

                    if (stack.size() > 0) {

                        // Removes the failed parent's own entry; an entry belonging to someone
                        // else is pushed back.
                        int tempId = stack.pop();

                        if (tempId != parent.getId()) {
                            stack.push(tempId);
                        }
                    }
                }
            }

            // find spouses and children
            List<Individual> families = this.getFamilyIndividuals(personA);

            // getFamilyIndividuals types each entry "s" for spouse or "c" for child; id 0 marks an
            // empty spouse and is skipped.
            for (Individual family : families) {

                if (family.getId() == 0) {
                    continue;
                }

                // we have to check for spouses
                if (!searchChildren && !"s".equals(family.getType())) {
                    continue;
                }

                // A person entered through a spouse link is searched with searchChildren false.
                // From there only parents and further spouses are followed, not that spouse's
                // children.
                boolean result = findRelationChain(family.getId(), personB, ("s".equals(family.getType()) ? false : true));

                if (result) {
                    return true;

                } else {

                    if (stack.size() > 0) {

                        int tempId = stack.pop();

                        if (tempId != family.getId()) {
                            stack.push(tempId);
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Names personA's relation to personB: partners first, then the lowest common ancestor's
     * distances. dA is personA's steps up to that ancestor and dB is personB's. dA 0 means A is
     * the ancestor, dB 0 means A descends from B, equal distances give siblings and cousins, dA 1
     * an uncle or aunt, dB 1 a nephew or niece, and the rest removed cousins. An empty string
     * means no shared ancestry.
     */
    public String calculateDirectRelationship(int personA, int personB) {

        // same person
        if (personA == personB) {
            // The path summary can compare a person with themselves; "self" covers that.
            return "self";
        }

        // retrieve sex
        Gender personAGender = getGender(personA);

        // check spouses
        if (isPartner(personA, personB)) {
            // Partners are checked before ancestry, so a couple who are also related are named as
            // husband or wife.
            return personAGender == Gender.UNKNOWN ? "spouse(husband or wife)" : (personAGender == Gender.MALE ? "husband" : "wife");
        }

        // check  Generation & Degree
        int[] lca = getLowestCommonAncestor(personA, personB);
        // null means neither has an ancestor the other shares, themselves included.
        if (lca == null) {
            return "";
        }

        int personADistance = lca[1];
        int personBDistance = lca[2];

        // Mother & Son
        if (personADistance == 0) {

            String relation = (personAGender == Gender.MALE ? "father" : (personAGender == Gender.UNKNOWN ? "parent" : "mother"));
            // A grandfather has dA 0 and dB 2, giving "grandfather", with the prefix "maternal "
            // when he is found among the ancestors of B's mother.
            return (isMaternalSide(personB, personA) ? "maternal " : "") + aggrandizeRelationship(relation, personBDistance, 0, "normal");
        }

        // Son & Mother
        if (personBDistance == 0) {

            String relation = (personAGender == Gender.MALE ? "son" : (personAGender == Gender.UNKNOWN ? "child" : "daughter"));
            // dA 1 gives "son", 2 "grandson" and 3 "great grandson".
            return aggrandizeRelationship(relation, personADistance, 0, "normal");
        }

        // Siblings
        if (personADistance == personBDistance) {

            // Equal distances: 1 is a sibling, 2 a cousin and 3 a "2nd cousin".
            switch (personADistance) {

                case 1:
                    return personAGender == Gender.MALE ? "brother" : (personAGender == Gender.UNKNOWN ? "sibling" : "sister");

                case 2:
                    return "cousin";

                default: {

                    return ordinalSuffix(personADistance - 1) + " cousin";
                }
            }
        }

        // Uncles & Aunts
        if (personADistance == 1) {

            String relation = (personAGender == Gender.MALE ? "uncle" : (personAGender == Gender.UNKNOWN ? "(uncle or aunt)" : "aunt"));
            // The offset of 1 makes dB 2 "uncle", 3 "great uncle" and 4 "2nd great uncle".
            return aggrandizeRelationship(relation, personBDistance, 1, "");
        }

        // Nephews & Niece
        if (personBDistance == 1) {

            String relation = (personAGender == Gender.MALE ? "nephew" : (personAGender == Gender.UNKNOWN ? "(nephew or niece)" : "niece"));
            // Nephews mirror uncles: dA 3 gives "great nephew".
            return aggrandizeRelationship(relation, personADistance, 1, "");
        }

        // Cousins
        int cousinOrdinal = Math.min(personADistance, personBDistance) - 1;
        // Removed cousins: dA 2 and dB 3 give ordinal 1 and a generation gap of 1, "1st cousin 1
        // time removed".
        int cousinGeneration = Math.abs(personADistance - personBDistance);
        return ordinalSuffix(cousinOrdinal) + " cousin " + formatPlural(cousinGeneration, "time", "times") + " removed";
    }

    /**
     * 1 or -1 use the singular, as in "1 time"; anything else uses the plural, as in "2 times".
     */
    private String formatPlural(int generation, String singular, String plural) {

        return generation + " " + ((generation == 1 || generation == -1) ? singular : plural);
    }

    /**
     * English ordinal. 11 to 13 take "th" by their last two digits (112 gives "112th"), 0 gets no
     * suffix, and otherwise the last digit decides, so 22 gives "22nd".
     */
    private String ordinalSuffix(int generation) {

        String os = "";
        if ((generation % 100) > 10 && (generation % 100) < 14) {
            os = "th";
        } else if (generation == 0) {
            os = "";
        } else {

            int last = generation % 10;
            switch (last) {

                case 1:
                    os = "st";
                    break;

                case 2:
                    os = "nd";
                    break;

                case 3:
                    os = "rd";
                    break;

                default:
                    os = "th";
                    break;
            }
        }

        return generation + os;
    }

    /**
     * True when personA is an ancestor of personB's mother, the mother herself excluded. The
     * mother is the parent with sex "F". getAncestors lists her at distance 0, which the id check
     * leaves out.
     */
    private boolean isMaternalSide(int personB, int personA) {

        List<Individual> parents = getParents(personB);
        Individual mother = null;

        for (Individual individual : parents) {

            if ("F".equals(individual.getSex())) {
                mother = individual;
            }
        }

        if (mother != null) {

            List<int[]> ancestors = this.getAncestors(mother.getId(), 0);
            for (int[] ancestor : ancestors) {

                // Ancestor entries are [id, distance]; only the id is compared.
                if (ancestor[0] == personA && mother.getId() != personA) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Builds the grand and great forms. For the "normal" type, meant for direct lines, 1 stays as
     * is, 2 adds "grand", 3 gives "great grand" and 4 "2nd great grand". For other types, after
     * the offset is subtracted, 1 stays as is, 2 adds "great " and 3 gives "2nd great ".
     */
    private String aggrandizeRelationship(String relation, int distance, int offset, String type) {

        distance -= offset;

        if ("normal".equals(type)) {

            switch (distance) {

                case 1:
                    return relation;

                case 2:
                    return "grand" + relation;

                case 3:
                    return "great grand" + relation;

                default:
                    return ordinalSuffix(distance - 2) + " great grand" + relation;
            }

        } else {

            switch (distance) {

                case 1:
                    return relation;

                case 2:
                    return "great " + relation;

                default:
                    return ordinalSuffix(distance - 1) + " great " + relation;
            }
        }
    }

    /**
     * Pairs every ancestor entry of personA with the first entry for the same id in personB's
     * list, giving [id, distance from A, distance from B]. Both lists include the person at
     * distance 0, so if A is B's ancestor an entry with A's distance 0 appears.
     */
    public List<int[]> getCommonAncestors(int personA, int personB) {

        // calculate the common ancestors
        List<int[]> commonAncestors = new ArrayList<int[]>();
        List<int[]> personAAncestors = this.getAncestors(personA, 0);
        List<int[]> personBAncestors = this.getAncestors(personB, 0);

        for (int[] personAAncestor : personAAncestors) {

            for (int[] personBAncestor : personBAncestors) {

                // The inner break keeps one pairing per A entry, using the first match in B's
                // list.
                if (personAAncestor[0] == personBAncestor[0]) {

                    int[] container = new int[3];
                    container[0] = personAAncestor[0];
                    container[1] = personAAncestor[1];
                    container[2] = personBAncestor[1];
                    commonAncestors.add(container);
                    break;
                }
            }
        }

        return commonAncestors;
    }

    /**
     * Picks the common ancestor with the smallest combined distance; ties go to the first found.
     * null means none is shared.
     */
    public int[] getLowestCommonAncestor(int personA, int personB) {

        List<int[]> commonAncestors = getCommonAncestors(personA, personB);
        int leastDistance = -1;
        int leastDistanceIndex = -1;
        int i = 0;

        for (int[] commonAncestor : commonAncestors) {

            int distance = commonAncestor[1] + commonAncestor[2];
            // The -1 start value makes the first entry win before any comparison.
            if (leastDistance < 0 || leastDistance > distance) {

                leastDistance = distance;
                leastDistanceIndex = i;
            }

            i++;
        }

        return leastDistanceIndex >= 0 ? commonAncestors.get(leastDistanceIndex) : null;
    }

    /**
     * Returns [id, distance] for the person and, recursively, for every ancestor found through
     * getParents, one database lookup per person. A person reachable by two paths appears twice,
     * possibly at different distances.
     */
    public List<int[]> getAncestors(int id, int distance) {

        List<int[]> ancestors = new ArrayList<int[]>();
        int[] container = new int[2];
        container[0] = id;
        container[1] = distance;
        ancestors.add(container);

        List<Individual> parents = this.getParents(id);
        for (Individual individual : parents) {

            List<int[]> parentAncestors = getAncestors(individual.getId(), distance + 1);
            ancestors.addAll(parentAncestors);
        }

        return ancestors;
    }

    /**
     * Creates the dictionary on first use and empties it afterwards, so each layout starts from
     * nothing.
     */
    private void initStorageDictionary() {

        // initialise dictionary
        if (storageDictionary == null) {

            storageDictionary = new HashMap<Integer, Storage>();
        } else {
            storageDictionary.clear();
        }
    }

    /**
     * Same lazy creation and reset for the generation rows.
     */
    private void initGenerationDictionary() {

        // initialise dictionary
        if (generationDictionary == null) {

            generationDictionary = new HashMap<Integer, Generation>();
        } else {
            generationDictionary.clear();
        }
    }

    /**
     * Sends the main layer to the back before clearing; updateScene brings it to the front again.
     */
    private void cleanupScene() {

        // clean up scene
        if (scene != null) {

            // clean up scene
            scene.getMainLayer().bringToBack();
            scene.clear();
        }
    }

    /**
     * Draws the classic pedigree: the root in the left column and each generation one column
     * further right, with people numbered as in findPedigreeNodes. Positions are computed from the
     * highest number down. The outermost generation is spaced evenly from top to bottom, and every
     * inner person is put midway vertically between their two parents.
     */
    public void setPedigree(JScrollPane canvas, TreeViewScene scene, final Individual root, int generation) {

        // For 3 generations there are 7 slots, 4 of them in the outermost column.
        int total = getTotalNotesForPedigree(generation);

        int numberOfLastGeneration = getNumberOfNodesForTheLastGeneration(generation);

        // find ancesotrs for the view
        HashMap<Integer, Individual> sequence = findPedigreeNodes(total, root);

        int initNumber = 1;
        int levelNumber = numberOfLastGeneration;
        int level = generation;

        HashMap<Integer, Point> positionDictionary = new HashMap<Integer, Point>();

        // Trace for 3 generations: slots 7 to 4 get rows 3 to 0 in column 3, with 7 at the bottom
        // and 4 at the top. Slot 3 is then centred between 6 and 7 and slot 2 between 4 and 5 in
        // column 2, and slot 1 between 2 and 3 in column 1.
        for (int i = total; i >= 1; i--) {

            Individual currentNode = null;
            if (sequence.containsKey(i)) {
                currentNode = sequence.get(i);
            }

            int top;
            int left;

            // Slots whose parent slot 2i does not exist belong to the outermost generation; every
            // other slot has both parent positions already computed.
            if (!positionDictionary.containsKey(i * 2)) {

                // Rows count down from the bottom: the first slot handled in a column gets the
                // largest top.
                top = ((levelNumber - initNumber) * model.getNodeHeight()) + ((levelNumber - initNumber) * model.getGenerationGap());
                left = ((level - 1) * model.getNodeWidth()) + ((level - 1) * model.getGenerationGap()) + model.getPadding();

            } else {

                // Averaging the parents' tops puts the person halfway between them.
                top = (positionDictionary.get(i * 2).y + positionDictionary.get(i * 2 + 1).y) / 2;
                left = ((level - 1) * model.getNodeWidth()) + ((level - 1) * model.getGenerationGap()) + model.getPadding();
            }

            positionDictionary.put(i, new Point(left, top));

            // counting which generation number a node belongs to
            if (levelNumber == initNumber) {

                // When a column is full, the next one holds half as many slots and sits one column
                // to the left.
                levelNumber = (levelNumber / 2);
                initNumber = 1;
                level--;

            } else {
                initNumber++;
            }
        }

        // Ancestor nodes come first, then the root's spouses and children listed under the root.
        setPedigreeNodes(positionDictionary, sequence);
        setPedigreeRootFamily(positionDictionary, getFamilyIndividuals(root));

        // be a good citizen register that they are not in use anymore
        positionDictionary.clear();
        positionDictionary = null;
        sequence = null;

        updateScene(canvas, scene);
    }

    /**
     * Creates one widget per slot from the highest number down, so both parent widgets (2i and
     * 2i+1) exist when slot i is connected to them. Empty slots become empty people, and outermost
     * real people get a navigation arrow.
     */
    public void setPedigreeNodes(HashMap<Integer, Point> nodesPosition, HashMap<Integer, Individual> sequence) {

        HashMap<Integer, Widget> widgets = new HashMap<Integer, Widget>();

        for (int i = nodesPosition.size(); i > 0; i--) {

            Widget widget;
            // Slots with a found ancestor show that person.
            if (sequence.containsKey(i)) {

                widget = scene.addNode(sequence.get(i));

            } else {

                Individual individual = new Individual();
                // An empty slot whose child slot is filled gets an add prompt: odd slots are
                // mothers and even slots fathers. Deeper empty slots get an unnamed individual.
                if (sequence.containsKey((int) Math.floor(i / 2))) {

                    if (i % 2 > 0) {
                        individual.setGivenName("+ Add Mother");
                    } else {
                        individual.setGivenName("+ Add Father");
                    }
                }

                widget = scene.addNode(individual);

                // transfer related individual to the cloned widget
                // this will be useful for linking the potential ancestors in the unified tree
                if (sequence.containsKey((int) Math.floor(i / 2))) {

                    IndividualWidget w = (IndividualWidget) widget;
                    w.setRelatedIndividual(sequence.get((int) Math.floor(i / 2)));
                }
            }

            widget.setPreferredLocation(nodesPosition.get(i));
            widgets.put(i, widget);

            // Only inner slots have parent widgets, so they get two pedigree-routed edges, even to
            // empty slots.
            if (widgets.containsKey(i * 2)) {

                // setupwire the node
                ConnectionWidget edge = (ConnectionWidget) scene.addEdge(null);
                edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
                edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(widgets.get(i * 2), AnchorFactory.DirectionalAnchorKind.VERTICAL));
                edge.setRouter(TreeViewScene.ROUTER_PEDIGREE);

                // setupwire the node
                edge = (ConnectionWidget) scene.addEdge(null);
                edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
                edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(widgets.get(i * 2 + 1), AnchorFactory.DirectionalAnchorKind.VERTICAL));
                edge.setRouter(TreeViewScene.ROUTER_PEDIGREE);

            } else if (sequence.containsKey(i)) {

                // An outermost real person gets a right arrow 190 units to the right, pointing at
                // the root's parent on the same side: slot 13 halves to 6 and then to 3.
                int temp = i;

                // the tolerance range is the first and second generation
                // a clone individaul directly on parents' left hand side
                while (temp != 2 && temp != 3) {
                    temp = (int) Math.floor(temp / 2);
                }

                widget = scene.addNode(new Navigation(sequence.get(temp), "right"));
                widget.setPreferredLocation(new Point(nodesPosition.get(i).x + 190, nodesPosition.get(i).y));
            }
        }
    }

    /**
     * Lists the root's spouses and children as rows under the root node, 28 units below it and 19
     * apart, behind other widgets. The first child also gets a left arrow 30 units left of the
     * root.
     */
    public void setPedigreeRootFamily(HashMap<Integer, Point> nodesPosition, List<Individual> rootFamily) {

        int x = nodesPosition.get(1).x, y = nodesPosition.get(1).y;
        boolean firstBorn = false;

        if (!rootFamily.isEmpty()) {

            for (int i = 0; i < rootFamily.size(); i++) {

                Widget widget = scene.addNode(new FamilyNode(rootFamily.get(i)));
                // Rows follow getFamilyIndividuals order: each spouse followed by that family's
                // children.
                widget.setPreferredLocation(new Point(x, y + 28 + (i * 19)));
                widget.bringToBack();

                // setup a navigation widget for the first born
                if (!firstBorn && "c".equals(rootFamily.get(i).getType())) {

                    widget = scene.addNode(new Navigation(rootFamily.get(i), "left"));
                    widget.setPreferredLocation(new Point(x - 30, y));
                    firstBorn = true;
                }
            }
        }
    }

    /**
     * Lays out the scene, sizes the background widget to the content plus 10, and shifts the main
     * layer so the content starts 5 units in from each edge; bounds starting at (-40, 12) move the
     * layer by (45, -7). It then puts the container back into the viewport and shows the view
     * card.
     */
    public void updateScene(JScrollPane canvas, TreeViewScene scene) {

        scene.validate();
        scene.repaint();
        Rectangle r = scene.getMainLayer().getBounds();
        int width = r.width + 10;
        int height = r.height + 10;
        scene.setBackgroundWidgetForView(width, height);
        // Offsetting by the negative bounds origin moves content that extends above or left of 0
        // into view.
        scene.getMainLayer().setPreferredLocation(new Point(5 - r.x, 5 - r.y));
        canvas.setViewportView(container);
        CardLayout cl = (CardLayout) (view.getViewPanel().getLayout());
        // The view panel uses a CardLayout; "viewCard" is the card holding the scroll pane.
        cl.show(view.getViewPanel(), "viewCard");
        scene.getMainLayer().bringToFront();
    }

    /**
     * Attaches the person's facts of type 7 as birth and type 15 as death. When there are several
     * of one type, the last one read wins.
     */
    public void setBirthAndDeath(Individual individual) {

        try {

            FactDao factDao = FactDao.getInstance();
            List<Fact> facts = factDao.getRecordsByIndiId(individual.getId());

            // set birth and death
            for (Fact fact : facts) {

                // set birth
                if (fact.getFactTypeId() == 7) {
                    individual.setBirth(fact);
                }

                // set death
                if (fact.getFactTypeId() == 15) {
                    individual.setDeath(fact);
                }
            }

            facts = null;

        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            // throw new controller exception to block execution if necessary
            NetworkUtils.reportError(ex, true);
        }
    }

    public List<Individual> getFamilyIndividuals(final Individual root) {
        return getFamilyIndividuals(root.getId());
    }

    /**
     * Flattens the person's families into one list in marriage order: each family's spouse (type
     * "s") followed by its children (type "c"). A family with neither is skipped; one with
     * children but no spouse gets an empty spouse with id 0. setPedigreeRootFamily and
     * findRelationChain read these types.
     */
    public List<Individual> getFamilyIndividuals(int rootId) {

        List<Individual> familyIndividual = new ArrayList<Individual>();
        IndividualDao individualDao = IndividualDao.getInstance();
        FamilyDao familyDao = FamilyDao.getInstance();

        try {

            List<Family> families = this.normaliseFamily(familyDao.getRecordsBySpouseId(rootId));
            for (Family family : families) {

                int spouseId = 0;
                // Either spouse field may hold the person; the other one is the partner.
                if (family.getSpouse1() != rootId) {
                    spouseId = family.getSpouse1();
                } else {
                    spouseId = family.getSpouse2();
                }

                Individual spouse = null;
                if (spouseId != 0) {
                    spouse = individualDao.getRecordById(spouseId);
                }

                List<Individual> familyChildren = this.getChildrenByFamilyId(family.getId());
                // A family with no partner and no children contributes nothing.
                if (spouse == null && familyChildren.isEmpty()) {
                    continue;
                }

                // if the spouse is empty and the children are not empty
                // we should add in a empty spouse for now
                if (spouse == null) {
                    spouse = new Individual();
                }

                // The type is set after loading, so a spouse fetched twice is typed again each
                // time.
                spouse.setType("s");
                familyIndividual.add(spouse);

                if (!familyChildren.isEmpty()) {

                    for (Individual indi : familyChildren) {
                        familyIndividual.add(indi);
                    }

                    familyChildren = null;
                }
            }

        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            // throw new controller exception to block execution if necessary
            NetworkUtils.reportError(ex, true);
        }

        return familyIndividual;
    }

    /**
     * Reorders the given list in place. Each family contributes its type-26 facts, which this
     * method collects as marriages, or a blank fact if it has none. The facts are sorted with
     * Fact.compareTo and the families re-added in that order; a family with several such facts
     * appears once, at its first position.
     */
    public List<Family> normaliseFamily(List<Family> families) {

        if (families.isEmpty()) {
            return families;
        }

        try {

            // get all facts
            // find marriages
            // put marriages in order
            // put result following the marriage order
            List<Fact> marriages = new ArrayList<Fact>();
            Map<Integer, Family> familyDictionary = new HashMap<Integer, Family>();

            for (Family family : families) {

                familyDictionary.put(family.getId(), family);
                // One fact query per family; a family's facts decide where it sorts.
                List<Fact> familyFacts = FactDao.getInstance().getRecordsByFamilyId(family.getId());
                boolean hasMarriage = false;

                for (Fact fact : familyFacts) {

                    if (fact.getFactTypeId() == 26) {

                        marriages.add(fact);
                        hasMarriage = true;
                    }
                }

                // if this family does not have any marriages recorded, create a marriage
                // i.e. a simulated marriage for sorting anyway
                if (!hasMarriage) {

                    // The blank fact carries only the family id, so the family still takes part in
                    // the sort.
                    Fact f = new Fact();
                    f.setFamilyId(family.getId());
                    marriages.add(f);
                }
            }

            // sort marriages
            Collections.sort(marriages, new Comparator<Fact>() {

                @Override
                public int compare(Fact f1, Fact f2) {
                    return f1.compareTo(f2);
                }
            });

            // Every fact query is done before the list is cleared, so a failed query leaves the
            // list in its original order.
            families.clear();

            // now create ordered list of families
            for (Fact marriage : marriages) {

                int familyId = marriage.getFamilyId();
                Family family = familyDictionary.get(familyId);

                // Skips families already re-added through an earlier fact.
                if (!families.contains(family)) {
                    families.add(familyDictionary.get(familyId));
                }
            }

            // no longer need these two, should clean them up
            marriages.clear();
            familyDictionary.clear();

        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            // throw new controller exception to block execution if necessary
            NetworkUtils.reportError(ex, true);
        }

        return families;
    }

    public void initFamilyDictionary() {

        if (familyDictionary == null) {
            familyDictionary = new HashMap<Integer, Integer>();
        }
    }

    /**
     * Remembers the chosen family under the current model id, so it is saved against whoever the
     * view is showing.
     */
    public void setFamilyDictionary(int familyId) {

        initFamilyDictionary();
        familyDictionary.put(model.getCurentId(), familyId);
    }

    public void removeFromFamilyDictionary(int id) {

        if (familyDictionary.containsKey(id)) {
            familyDictionary.remove(id);
        }
    }

    /**
     * Collects what the family panel shows and passes it in one call. Families with no spouse
     * count only if they have children, and several families are put in marriage order. selected
     * chooses the family: 0 means the first, otherwise the one with that id. Only the chosen
     * family loads spouse details, children and facts.
     */
    public void setFamily(JScrollPane canvas, FamilyPanel panel, Individual root, int selected) {

        IndividualDao individualDao = IndividualDao.getInstance();
        FamilyDao familyDao = FamilyDao.getInstance();
        FactDao factDao = FactDao.getInstance();
        selectedFamilyId = selected;

        List<Individual> parents = null;
        Individual selectedSpouse = null;
        List<Individual> spouseParents = null;
        List<Individual> spouses = new ArrayList<Individual>();
        List<Individual> children = null;
        List<Fact> facts = null;

        // set birth and death
        setBirthAndDeath(root);

        // set parents
        parents = this.getParents(root.getId());
        setParentsType(parents);

        List<Family> families = null;
        try {
            // Unsorted at first; normaliseFamily orders only the filtered list below.
            families = familyDao.getRecordsBySpouseId(root.getId());

            int first = 1;
            if (!families.isEmpty()) {

                List<Family> newFamilies = new ArrayList<Family>();

                // find the families to process
                for (Family family : families) {

                    // workout who is the spouse
                    int spouseId = family.getSpouse1() != root.getId() ? family.getSpouse1() : family.getSpouse2();

                    // A spouseless family with no children is not shown; one with children gets a
                    // "+ Add Spouse" entry.
                    if (spouseId == 0) {

                        List<Individual> tempChildren = getChildrenByFamilyId(family.getId(), false);
                        if (!tempChildren.isEmpty()) {
                            newFamilies.add(family);
                        }

                    } else {
                        newFamilies.add(family);
                    }
                }

                // A single family needs no sorting, which saves its fact queries.
                if (newFamilies.size() > 1) {
                    newFamilies = this.normaliseFamily(newFamilies);
                }

                // build the spouse list in marriage order
                for (Family family : newFamilies) {

                    int spouseId = family.getSpouse1() != root.getId() ? family.getSpouse1() : family.getSpouse2();

                    Individual spouse = null;

                    if (spouseId != 0) {
                        spouse = individualDao.getRecordById(spouseId);
                    } else {

                        spouse = new Individual();
                        spouse.setGivenName("+ Add Spouse");
                    }

                    spouse.setType("s");
                    spouse.setFamilyId(family.getId());
                    spouses.add(spouse);

                    // After the first match, selected is reset to 0 and first is moved past 1, so
                    // no later family matches. If a non-zero selection matches none, nothing is
                    // chosen and the panel gets null spouse, children and facts.
                    if ((selected == 0 && first == 1) || (selected != 0 && selected == spouse.getFamilyId())) {

                        // get the spouse
                        selectedSpouse = spouse;

                        if (selectedSpouse.getId() != 0) {

                            this.setBirthAndDeath(selectedSpouse);
                            spouseParents = this.getParents(selectedSpouse.getId());
                            setParentsType(spouseParents);
                        }

                        // this flag only deactivates once, otherwise, this should not trigger again
                        selected = 0;
                        // selectedFamilyId follows the family actually chosen, which addChild and
                        // addFamilyFact use.
                        selectedFamilyId = family.getId();

                        // set family facts
                        children = this.getChildrenByFamilyId(family.getId(), true);
                        facts = factDao.getRecordsByFamilyId(family.getId());

                        // Each fact of the chosen family is flagged with whether it has citations,
                        // notes and media, at one query each.
                        for (Fact fact : facts) {

                            List<Citation> citations = CitationDao.getInstance().getRecordsByTypeId("f", fact.getId());
                            fact.setHasCitations(!citations.isEmpty());

                            List<Note> notes = NoteDao.getInstance().getRecordsByFactId(fact.getId());
                            fact.setHasNotes(!notes.isEmpty());

                            List<Media> medias = MediaDao.getInstance().getLinkRecordsByTypeId("f", fact.getId());
                            fact.setHasMedia(!medias.isEmpty());
                        }

                        first++;
                    }
                }
            }

        } catch (SQLException ex) {

            logger.log(Level.SEVERE, "sql exception occurred", ex);
            // throw new controller exception to block execution if necessary
            NetworkUtils.reportError(ex, true);
        }

        // its better to init the familyDictionary here
        if (spouses.size() > 1) {

            // save the selected id
            this.setFamilyDictionary(selectedFamilyId);
        }

        panel.setFamilyData(root, parents, selectedSpouse, spouseParents, children, spouses, facts);

        // The add-family-fact button is shown only when the person has at least one family record.
        if (families.isEmpty()) {
            panel.setAddFamilyFactButtonVisible(false);
        } else {
            panel.setAddFamilyFactButtonVisible(true);
        }

        // The family panel replaces the scene container in the viewport.
        canvas.setViewportView(panel);
        canvas.setVisible(true);
    }

    private List<Individual> getChildrenByFamilyId(int id) {
        return getChildrenByFamilyId(id, false);
    }

    /**
     * Loads a family's children from the child table, skipping ids with no individual record. Each
     * child is typed "c", gets the pedigree value copied, and optionally has birth and death
     * loaded; the list is sorted with Individual.compareTo.
     */
    public List<Individual> getChildrenByFamilyId(int id, boolean enable) {

        ArrayList<Individual> children = new ArrayList<Individual>();
        IndividualDao individualDao = IndividualDao.getInstance();
        ChildDao childDao = ChildDao.getInstance();

        try {

            List<Child> faimilyChildren = childDao.getRecordsByFamilyId(id);
            if (!faimilyChildren.isEmpty()) {

                for (Child childEntity : faimilyChildren) {

                    Individual child = null;
                    child = individualDao.getRecordById(childEntity.getIndiId());

                    if (child != null) {

                        if (enable) {
                            this.setBirthAndDeath(child);
                        }

                        child.setType("c");
                        // The pedigree value comes from the child link, not from the individual
                        // record.
                        child.setPedigree(childEntity.getPedigree());
                        children.add(child);
                    }
                }
            }

            if (children.size() > 1) {

                // sort the children
                Collections.sort(children, new Comparator<Individual>() {

                    @Override
                    public int compare(Individual i1, Individual i2) {
                        return i1.compareTo(i2);
                    }
                });
            }

        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            // throw new controller exception to block execution if necessary
            NetworkUtils.reportError(ex, true);
        }

        return children;
    }

    /**
     * Children of the family minus the person themselves, with birth and death loaded.
     */
    private List<Individual> getSiblings(final int familyId, final int id) {

        List<Individual> individuals = getChildrenByFamilyId(familyId, true);

        for (Individual individual : individuals) {

            if (individual.getId() == id) {

                // Only the first matching entry is removed; break avoids changing the list further
                // during iteration.
                individuals.remove(individual);
                break;
            }
        }

        if (individuals.size() > 1) {

            // sort the individuals
            Collections.sort(individuals, new Comparator<Individual>() {

                @Override
                public int compare(Individual i1, Individual i2) {
                    return i1.compareTo(i2);
                }
            });
        }

        return individuals;
    }

    /**
     * Uses the tree record's root id when it is positive and loads; otherwise asks the DAO for a
     * root individual. May return null.
     */
    public Individual getRoot() {

        IndividualDao individualDao = IndividualDao.getInstance();
        Individual individual = null;
        TreeDao treeDao = TreeDao.getInstance();

        try {

            Tree tree = treeDao.getRecord();
            // A root id of 0 or less means none is set, so no lookup is made.
            if (tree.getRootIndi() > 0) {
                individual = individualDao.getRecordById(tree.getRootIndi());
            }

            if (individual == null) {

                // try to find the root individual
                individual = individualDao.getRootIndividual();
            }

        } catch (SQLException ex) {

            logger.log(Level.SEVERE, "sql exception occurred", ex);
            // throw new controller exception to block execution if necessary
            NetworkUtils.reportError(ex, true);
        }

        return individual;
    }

    /**
     * Finds the person's parent family and returns its spouse1 and then spouse2, each with that
     * family id set. Callers depend on this order: setParentsType, setFan and findPedigreeNodes
     * place parents by index. An empty list means no usable family.
     */
    public List<Individual> getParents(int indiId) {

        IndividualDao individualDao = IndividualDao.getInstance();
        FamilyDao familyDao = FamilyDao.getInstance();
        ChildDao childDao = ChildDao.getInstance();
        List<Individual> individuals = new ArrayList<Individual>();

        try {

            // get the individual
            Individual individual = individualDao.getRecordById(indiId);

            // for valid data, the getDefaultFamilyId should work
            int familyId = individual.getDefaultFamilyId();

            // The default family is accepted only if the child table really lists the person in
            // it.
            if (familyId != 0) {

                boolean isInFamily = false;
                List<Child> childrenList = childDao.getRecordsByFamilyId(familyId);

                for (Child child : childrenList) {
                    if (child.getIndiId() == indiId) {
                        // this family is the correct family
                        isInFamily = true;
                        break;
                    }
                }

                if (!isInFamily) {
                    familyId = 0;
                }
            }

            // for invalid data, need a bit more searching to find one
            // only try to find non empty family, not all families
            if (familyId == 0) {

                // Fallback: the first family the person is a child of that exists and has at least
                // one spouse. If none qualifies, familyId keeps the last one tried, and the checks
                // below return an empty list for it.
                List<Child> childrenList = childDao.getRecordsByIndiId(indiId);
                Family family;

                for (Child child : childrenList) {

                    familyId = child.getFamilyId();

                    if (familyId == 0) {
                        continue;
                    }

                    // if there is no father and mother
                    // move to next family
                    family = familyDao.getRecordById(familyId);
                    if (family == null || family.getSpouse1() == 0 && family.getSpouse2() == 0) {
                        continue;
                    }

                    break;
                }

                if (familyId == 0) {
                    return individuals;
                }
            }

            // get the familyd
            Family family = familyDao.getRecordById(familyId);

            // Only positive spouse ids are loaded, and records that fail to load are left out.
            if (family != null && (family.getSpouse1() > 0 || family.getSpouse2() > 0)) {

                Individual individual1, individual2;

                // get parents
                if (family.getSpouse1() > 0) {

                    individual1 = individualDao.getRecordById(family.getSpouse1());

                    if (individual1 != null) {
                        individual1.setFamilyId(familyId);
                        individuals.add(individual1);
                    }
                }

                if (family.getSpouse2() > 0) {

                    individual2 = individualDao.getRecordById(family.getSpouse2());

                    if (individual2 != null) {
                        individual2.setFamilyId(familyId);
                        individuals.add(individual2);
                    }
                }
            }

        } catch (SQLException ex) {

            logger.log(Level.SEVERE, "sql exception occurred", ex);
            // throw new controller exception to block execution if necessary
            NetworkUtils.reportError(ex, true);
        }

        return individuals;
    }

    /**
     * Lists the other partner of every family the person is a spouse in. Each spouse field not
     * equal to the person is looked up, and the result is added only if a record comes back.
     */
    public List<Individual> getSpouses(final int indiId) {

        IndividualDao individualDao = IndividualDao.getInstance();
        List<Individual> individuals = new ArrayList<Individual>();

        try {

            FamilyDao familyDao = FamilyDao.getInstance();
            List<Family> families = familyDao.getRecordsBySpouseId(indiId);

            if (!families.isEmpty()) {

                for (Family family : families) {

                    Individual individual = null;

                    // The person may sit in either field, so both are tested.
                    if (family.getSpouse1() != indiId) {

                        individual = individualDao.getRecordById(family.getSpouse1());

                        if (individual != null) {
                            individuals.add(individual);
                        }
                    }

                    if (family.getSpouse2() != indiId) {

                        individual = individualDao.getRecordById(family.getSpouse2());

                        if (individual != null) {
                            individuals.add(individual);
                        }
                    }
                }
            }

        } catch (SQLException ex) {

            logger.log(Level.SEVERE, "sql exception occurred", ex);
            // throw new controller exception to block execution if necessary
            NetworkUtils.reportError(ex, true);
        }

        return individuals;
    }

    /**
     * Labels parents "f" or "m" from position and sex. A female second parent is "m" and the first
     * is then "f"; any other second parent is "f" and the first "m". A lone parent is "f" unless
     * female. So [male, female] gives f, m and [female, male] gives m, f.
     */
    private void setParentsType(List<Individual> parents) {

        // set type
        boolean isMotherIdentified = false;

        if (!parents.isEmpty() && parents.size() > 1) {

            Individual temp = parents.get(1);

            if ("F".equals(temp.getSex())) {

                isMotherIdentified = true;
                temp.setType("m");

            } else {
                temp.setType("f");
            }
        }

        if (!parents.isEmpty() && !parents.isEmpty()) {

            Individual temp = parents.get(0);

            if (isMotherIdentified) {
                temp.setType("f");

            } else if ((parents.size() <= 1) && !"F".equals(temp.getSex())) {
                temp.setType("f");

            } else {
                temp.setType("m");
            }
        }

        Individual temp = null;
    }

    /**
     * Only stored here; the next load reads it.
     */
    public void changeGeneration(Integer generation) {
        model.setGeneration(generation);
    }

    /**
     * zoom is an absolute level, and only the difference from the stored level is applied, each
     * step scaling by 1.1. Going from 2 to 5 gives -3 steps and a factor of 1.1 cubed, about 1.33.
     * The Family view stores the level without scaling.
     */
    public void changeZoom(final Integer zoom, final Point centre) {

        String tabName = view.getSelectedView();
        if ("Family".equals(tabName)) {
            // zooming on the family view makes no sense
        } else {

            // The stored level minus the new one is the step count, so raising the level gives a
            // negative count, which doZoom treats as zoom in.
            Integer amount = model.getZoom() - zoom;
            if (amount != 0) {
                doZoom(scene, amount, 1.1, centre);
            }
        }

        model.setZoom(zoom);
    }

    /**
     * Clamps the new level to the range -10 to 10, so at level 10 further zooming in does nothing.
     */
    public void setMouseZoom(Integer move, Point centre) {

        Integer amount = model.getZoom() - move;
        if (amount > 10) {
            amount = 10;
        } else if (amount < -10) {
            amount = - 10;
        }

        changeZoom(amount, centre);
    }

    /**
     * Zooms the scene.
     *
     * @param scene the scene to zoom
     * @param amount zooming amount
     * @param zoomFactor zooming factor
     * @param mouseCentre scene point to keep in place, or null to keep the view centre
     */
    public void doZoom(Scene scene, int amount, double zoomFactor, Point mouseCentre) {

        // A positive amount zooms out: 2 gives 1/1.21, about 0.83. Negative amounts multiply
        // instead.
        double scale = 1.0f;
        for (; amount > 0; amount--) {
            scale /= zoomFactor;
        }
        for (; amount < 0; amount++) {
            scale *= zoomFactor;
        }

        // This local view is the scene's Swing component, not the controller's view field.
        JComponent view = scene.getView();
        Rectangle viewBounds = view.getVisibleRect();
        Point center;
        Point mouseLocation = null;

        // With a given scene point, that point keeps its place in the view; otherwise the centre
        // of the visible area stays centred.
        if (mouseCentre != null) {
            // if a mouse position is used for keeping the view center, do sceneToView first
            center = mouseCentre;
            mouseLocation = scene.convertSceneToView(center);
        } else {
            // if mouse position is not used, do viewToScene
            center = GeomUtil.center(viewBounds);
            center = scene.convertViewToScene(center);
        }

        // Zoom is relative to the current factor, and validate must run before the anchor is
        // converted back to view coordinates at the new scale.
        scene.setZoomFactor(scale * scene.getZoomFactor());
        scene.validate();
        center = scene.convertSceneToView(center);

        if (mouseCentre != null) {
            // Scrolls so the anchor's new view position keeps its old offset within the visible
            // rectangle.
            view.scrollRectToVisible(new Rectangle(center.x - (mouseLocation.x - viewBounds.x), center.y - (mouseLocation.y - viewBounds.y), viewBounds.width, viewBounds.height));
        } else {
            view.scrollRectToVisible(new Rectangle(center.x - viewBounds.width / 2, center.y - viewBounds.height / 2, viewBounds.width, viewBounds.height));
        }
    }

    public void changeView(String viewName) {
        model.setView(viewName);
    }

    /**
     * Fills pedigree slots with ancestors: the root is 1 and the parents of n are 2n and 2n+1,
     * with the mother on the odd slot when sexes allow. It works depth first with a stack and
     * expands n only while 2n is within totalNodes, so absent ancestors leave gaps in the
     * numbering.
     */
    private HashMap<Integer, Individual> findPedigreeNodes(int totalNodes, final Individual root) {

        HashMap<Integer, Individual> sequence = new HashMap<Integer, Individual>();
        sequence.put(1, root);
        Stack<Integer> trace = new Stack<Integer>();
        int traceId = 1;

        while (traceId != 0) {

            // Slot 2n beyond totalNodes means n is in the outermost generation and is not
            // expanded.
            if (traceId * 2 <= totalNodes) {

                int id = sequence.get(traceId).getId();
                List<Individual> parents = this.getParents(id);

                boolean isMotherIdentified = false;
                if (!parents.isEmpty() && parents.size() > 1) {

                    int sequenceNo;
                    // Same placement as setParentsType: a female second parent takes the odd slot
                    // and pushes the first to the even one.
                    if ("F".equals(parents.get(1).getSex())) {

                        sequenceNo = traceId * 2 + 1;
                        isMotherIdentified = true;

                    } else {
                        sequenceNo = traceId * 2;
                    }

                    trace.push(sequenceNo);
                    sequence.put(sequenceNo, parents.get(1));
                }

                if (!parents.isEmpty()) {

                    int sequenceNo;
                    // With a female second parent on the odd slot, the first parent takes the even
                    // slot.
                    if (isMotherIdentified) {
                        sequenceNo = traceId * 2;

                    } else {
                        // see if the last person is female
                        if ((parents.size() <= 1) && !"F".equals(parents.get(0).getSex())) {
                            sequenceNo = traceId * 2;
                        } else {
                            sequenceNo = traceId * 2 + 1;
                        }
                    }

                    trace.push(sequenceNo);
                    sequence.put(sequenceNo, parents.get(0));
                }
            }

            traceId = trace.isEmpty() ? 0 : trace.pop();
        }

        return sequence;
    }

    /**
     * 2 to the power (generation - 1): 4 generations give 8, and 1 or less gives 1.
     */
    private int getNumberOfNodesForTheLastGeneration(int generation) {

        int numberOfNodes = 1;
        for (int i = 2; i <= generation; i++) {
            numberOfNodes = 2 * numberOfNodes;
        }

        return numberOfNodes;
    }

    /**
     * 2^generation - 1 slots in all: 4 generations give 1+2+4+8 = 15.
     */
    private int getTotalNotesForPedigree(int generation) {

        int numberOfNodes = 1;
        int total = 1;

        for (int i = 2; i <= generation; i++) {

            numberOfNodes = 2 * numberOfNodes;
            total += numberOfNodes;
        }

        return total;
    }

    /**
     * Loads the model's current person. When the id is 0, -1 or no longer loads, it falls back to
     * the tree root and stores its id, or -1 when there is none. Every call queries the database.
     */
    public Individual getCurrentId() {

        Individual individual = null;
        IndividualDao individualDao = IndividualDao.getInstance();

        if (model.getCurentId() > 0) {

            try {
                individual = individualDao.getRecordById(model.getCurentId());

            } catch (SQLException ex) {

                logger.log(Level.SEVERE, "sql exception occurred", ex);
                // throw new controller exception to block execution if necessary
                NetworkUtils.reportError(ex, true);
            }
        }

        // in case the id is wiped or invalid in somehow
        if (model.getCurentId() == 0 || model.getCurentId() == -1 || individual == null) {

            individual = getRoot();

            // Writing the id back means later calls load that person directly.
            if (individual != null) {
                setCurrentId(individual.getId());
            } else {
                setCurrentId(-1);
            }
        }

        return individual;
    }

    /**
     * Like getCurrentId but for the second person, except that a set id whose record is gone
     * returns null instead of falling back.
     */
    public Individual getSecondId() {

        Individual individual = null;
        IndividualDao individualDao = IndividualDao.getInstance();

        if (model.getSecondId() != 0 && model.getSecondId() != -1) {

            try {
                individual = individualDao.getRecordById(model.getSecondId());

            } catch (SQLException ex) {

                logger.log(Level.SEVERE, "sql exception occurred", ex);
                // throw new controller exception to block execution if necessary
                NetworkUtils.reportError(ex, true);
            }

        } else {

            individual = getRoot();

            if (individual != null) {
                setSecondId(individual.getId());
            } else {
                setSecondId(-1);
            }
        }

        return individual;
    }

    public void setCurrentId(int id) {

        model.setCurrentId(id);
    }

    public void setSecondId(int id) {
        model.setSecondId(id);
    }

    public TreeViewsTabsPanel getView() {
        return view;
    }

    @Override
    public void sceneRepaint() {
    }

    @Override
    public void sceneValidating() {
    }

    /**
     * In the Family view the main layer is pinned to the origin after each validation.
     */
    @Override
    public void sceneValidated() {
        // update family view
        String tabName = view.getSelectedView();
        if ("Family".equals(tabName)) {
            scene.getMainLayer().setPreferredLocation(new Point(0, 0));
        }
    }

    public void addSpouse() {

        Individual root = getCurrentId();
        if (root == null) {
            return;
        }

        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchDialog("Add Spouse", root.getId());
    }

    /**
     * Passes the family shown in the Family view, so the new child joins that family; the value is
     * 0 if none is selected.
     */
    public void addChild() {

        Individual root = getCurrentId();
        if (root == null) {
            return;
        }

        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchDialog("Add Child", root.getId(), selectedFamilyId);
    }

    /**
     * Requires loadFamily to have run, since familyPanel is created there.
     */
    public void addFamilyFact() {

        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");

        // here individual should be ignored as we use "f" type, so family id is used for link facts to families
        peopleController.launchAddFactDialog(null, "f", selectedFamilyId, familyPanel.getFactTablePanel());
    }

    /**
     * Reloads when the requested view is already showing; otherwise asks the view to switch tabs.
     */
    public void triggerView(String type) {

        if (view.getSelectedView().equals(type)) {
            index();
        } else {
            view.triggerView(type);
        }
    }

    /**
     * Saves the current view as a PNG. The chosen name gets ".png" when it lacks one, an existing
     * file needs confirmation, and the image is painted at full content size.
     */
    public void exportAsPNG() {

        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Export As ...");
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // set tentative filter
        FileFilter filter = new FileFilter() {

            @Override
            public boolean accept(File f) {

                if (f.isDirectory()) {
                    return true;
                }

                // The filter matches the extension in any letter case and lets directories through
                // for navigation.
                String name = f.getName().toLowerCase();
                return name.endsWith(".png");
            }

            @Override
            public String getDescription() {
                return "Portable Network Graphics (.png)";
            }
        };

        chooser.setFileFilter(filter);
        if (chooser.showDialog(Config.app.getMainFrame(), "Save") != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = chooser.getSelectedFile();

        // add extension to the file
        String name = file.getName().toLowerCase();
        // "Tree" becomes "Tree.png" in the same folder; a name already ending in .png, in any
        // case, is kept.
        if (!name.endsWith(".png")) {
            file = new File(file.getParentFile(), file.getName() + ".png");
        }

        if (file.exists()) {

            // the user need to decide whether overwrite the old file or not
            int n = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "This file already exists. Would you like to overwrite it?", "File exists", JOptionPane.YES_NO_OPTION);
            if (n != JOptionPane.YES_OPTION) {
                return;
            } else if (n == JOptionPane.CLOSED_OPTION) {
                System.out.println("X");
                return;
            }
        }

        BufferedImage bi;
        Graphics2D graphics;

        // Graphical views paint the scene at its full bounds; the Family view paints the scroll
        // pane at the size of the panel it shows. TYPE_4BYTE_ABGR keeps transparent areas
        // transparent.
        if (!"Family".equals(view.getSelectedView())) {

            bi = new BufferedImage(scene.getBounds().width, scene.getBounds().height, BufferedImage.TYPE_4BYTE_ABGR);
            graphics = bi.createGraphics();
            scene.paint(graphics);

        } else {
            bi = new BufferedImage(canvas.getViewport().getView().getWidth(), canvas.getViewport().getView().getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
            graphics = bi.createGraphics();
            canvas.paint(graphics);
        }

        // The graphics context is released before writing, since painting is complete.
        graphics.dispose();

        try {
            ImageIO.write(bi, "png", file);

        } catch (IOException e) {

            logger.log(Level.WARNING, "image io failed to write a png file", e);
            JOptionPane.showMessageDialog(null, "Sorry, the png file could not be created.", "Try again", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Runs the PDF export as a task once AppController agrees. When the task finishes, a non-empty
     * message is shown if nothing was exported, and the task is cleared.
     */
    public void exportAsPDF() {

        // use controller method
        AppController appController = (AppController) Config.controllers.get("AppController");

        // check if its ok to start
        if (!appController.canExecute()) {
            return;
        }

        ExportPDFTask task = new ExportPDFTask(Main.getInstance(), this);
        task.addTaskListener(new TaskListener.Adapter<Void, Void>() {

            @Override
            public void finished(TaskEvent<Void> event) {

                ExportPDFTask task = (ExportPDFTask) event.getSource();
                // A message is shown only when the export did not happen and the task supplied a
                // reason.
                if (!task.isExported() && !task.getMessage().isEmpty()) {
                    JOptionPane.showMessageDialog(null, task.getMessage(), "Try again", JOptionPane.ERROR_MESSAGE);
                }

                task.clear();
            }
        });

        task.setInputBlocker(new StatusBlocker(task));
        ApplicationContext ctx = Config.app.getContext();
        ctx.getTaskService().execute(task);
    }

    /**
     * Writes the view to a PDF page sized to the content. For the Full view both axes are scaled
     * by twice the fit-to-page factor. With a page format of 600 by 800 and a 2400 by 1000 scene,
     * the factor is min(0.25, 0.8) = 0.25 and the scale 0.5, giving a 1200 by 500 page.
     */
    @Override
    public void exportPDF(File file) throws Exception {

        double mScaleX = 1.0;
        double mScaleY = 1.0;

        final int width, height;
        if (!"Family".equals(view.getSelectedView())) {

            Dimension dim = scene.getBounds().getSize();
            // The smaller ratio is the one that fits both page dimensions.
            final double factor = Math.min((float) Config.pageFormat.getWidth() / dim.width, (float) Config.pageFormat.getHeight() / dim.height);

            if ("Full".equals(view.getSelectedView())) {

                mScaleX = mScaleX * factor * 2;
                mScaleY = mScaleY * factor * 2;
            }

            width = (int) Math.ceil(scene.getBounds().width * mScaleX);
            height = (int) Math.ceil(scene.getBounds().height * mScaleY);

        } else {

            width = canvas.getViewport().getView().getWidth();
            height = canvas.getViewport().getView().getHeight();
        }

        OutputStream out = null;
        try {

            // The file stream is buffered; the finally block closes the outer stream.
            out = new FileOutputStream(file);
            out = new BufferedOutputStream(out);

            PDFDocumentGraphics2D g2d = new PDFDocumentGraphics2D(false);
            g2d.setGraphicContext(new GraphicContext());
            g2d.setDeviceDPI(72);

            // create a fonts configuration
            configure(g2d, createAutoFontsConfiguration());

            final Dimension pageSize = new Dimension(width, height);
            // The page takes the computed content size rather than a fixed paper size.
            g2d.setupDocument(out, pageSize.width, pageSize.height);

            // Print mode is set only while the scene paints, and the finally block resets it
            // whatever happens.
            if (!"Family".equals(view.getSelectedView())) {

                scene.setInPrintMode(true);
                Graphics2D g2 = (Graphics2D) g2d;
                // The scale is applied before painting so the scene is drawn at page size.
                g2.scale(mScaleX, mScaleY);
                scene.paint(g2d);

            } else {
                canvas.getViewport().getView().paint(g2d);
            }

            // finish
            g2d.finish();

        } catch (FileNotFoundException ex) {

            // Each failure is logged and rethrown wrapped in a plain Exception.
            logger.log(Level.SEVERE, "file not found exception", ex);
            throw new Exception(ex);

        } catch (IOException ex) {

            logger.log(Level.SEVERE, "io exception while exporting pdf file", ex);
            throw new Exception("io exception", ex);

        } catch (ConfigurationException ex) {

            logger.log(Level.SEVERE, "pdf configuration exception", ex);
            throw new Exception("pdf configuration exception", ex);

        } catch (Exception ex) {

            logger.log(Level.SEVERE, "exception occurred while exporting pdf", ex);
            throw new Exception("exception", ex);

        } finally {

            // The stream is closed quietly and print mode is reset even after a failure.
            IOUtils.closeQuietly(out);
            scene.setInPrintMode(false);
        }
    }

    /**
     * Alternative PDF path through iText: one page the size of the content, drawn through a
     * template placed at the origin. Returns without writing if the file cannot be opened.
     */
    public void exportPDF2(File file) {

        int width, height;
        if (!"Family".equals(view.getSelectedView())) {

            width = scene.getBounds().width;
            height = scene.getBounds().height;

        } else {
            width = canvas.getViewport().getView().getWidth();
            height = canvas.getViewport().getView().getHeight();
        }

        final Document document = new Document(new com.lowagie.text.Rectangle(width, height));
        PdfWriter writer = null;

        try {
            writer = PdfWriter.getInstance(document, new FileOutputStream(file.getAbsolutePath()));

        } catch (Exception e) {
            // the file could not be opened for writing
            return;
        }

        document.open();
        PdfContentByte cb = writer.getDirectContent();
        // The template is as large as the page, so the content is drawn at full size.
        PdfTemplate tp = cb.createTemplate(width, height);
        Graphics2D g2 = tp.createGraphics(width, height, new DefaultFontMapper());

        if (!"Family".equals(view.getSelectedView())) {
            scene.paint(g2);

        } else {
            canvas.getViewport().getView().paint(g2);
        }

        g2.dispose();
        cb.addTemplate(tp, 0.0F, 0.0F);
        document.close();
    }

    /**
     * Builds the tree cfg > fonts > auto-detect, which asks FOP to detect installed fonts for the
     * PDF.
     */
    private Configuration createAutoFontsConfiguration() {

        DefaultConfiguration c = new DefaultConfiguration("cfg");
        DefaultConfiguration fonts = new DefaultConfiguration("fonts");
        c.addChild(fonts);

        DefaultConfiguration autodetect = new DefaultConfiguration("auto-detect");
        fonts.addChild(autodetect);

        return c;
    }

    private void configure(PDFDocumentGraphics2D g2d,
            Configuration cfg)
            throws ConfigurationException {

        PDFDocumentGraphics2DConfigurator configurator = new PDFDocumentGraphics2DConfigurator();

        // complex script features are kept disabled
        boolean useComplexScriptFeatures = false;
        configurator.configure(g2d, cfg, useComplexScriptFeatures);
    }

    /**
     * Opens the print preview. For the scene, print mode is on and the zoom is returned to level 0
     * while the preview uses it, and print mode is switched off after show returns. The Family
     * view passes its panel instead.
     */
    public void print() {

        JFrame mainFrame = Config.app.getMainFrame();
        PrintPreviewDialog dialog = new PrintPreviewDialog(mainFrame, true);
        dialog.setTitle("Print Preview");

        // Put the dialog just in centralised position
        dialog.setLocationRelativeTo(mainFrame);

        if (!"Family".equals(view.getSelectedView())) {

            // prepare for printing
            scene.setInPrintMode(true);

            // set origin
            changeZoom(0, null);

            // get scene
            dialog.setScene(scene);

            // The preview is shown only if page setup succeeds.
            if (dialog.getPageSetup()) {

                dialog.setContentScale("Fit to page");

                // Get the application to show the dialog
                Main.getApplication().show(dialog);
            }

            // retore view
            scene.setInPrintMode(false);

        } else {

            // get scene
            dialog.setComponent((JComponent) canvas.getViewport().getView());

            if (dialog.getPageSetup()) {

                dialog.setContentScale("Fit to page");

                // Get the application to show the dialog
                Main.getApplication().show(dialog);
            }
        }
    }

    /////////////////////////// Searching Result /////////////////////////////////////////
    private void stopSearch() {

        // Cancels a search still running, then empties the queue and the widget map.
        if (searcher != null && !searcher.isDone()) {

            searcher.cancel(true);
            searcher = null;
        }

        searchList.clear();
        searchDictionary.clear();
    }

    /**
     * Queues every displayed real person (id not 0) without search results yet and starts a
     * SearchTask for the first. The rest follow one at a time through displaySearchResult. Does
     * nothing unless automatic record matching is on.
     */
    private void search() {

        if (!Config.settings.isAutomaticRecordMatch()) {
            return;
        }

        // update search result
        for (Widget widget : scene.getMainLayer().getChildren()) {

            // must be an individual widget
            if (!(widget instanceof IndividualWidget)) {
                continue;
            }

            // Empty prompts have id 0 and are never searched.
            if (((IndividualWidget) widget).getIndividual() != null && ((IndividualWidget) widget).getIndividual().getId() != 0) {

                // avoid repeated search operation
                if (((IndividualWidget) widget).getIndividual().getSearchResults() == null) {

                    // bind widgets together with the individuals
                    searchDictionary.put(((IndividualWidget) widget).getIndividual(), widget);
                    searchList.add(((IndividualWidget) widget).getIndividual());
                }
            }
        }

        if (searchList.size() > 0) {

            searcher = new SearchTask(Main.getInstance(), searchList.get(0));
            ApplicationContext ctx = Config.app.getContext();
            ctx.getTaskService().execute(searcher);
        }
    }

    /**
     * Handles the head of the queue. If either of the first two values in its result is non-zero,
     * a record-match marker is added to its widget; then the entry is dropped and the next search
     * starts. It is synchronised on searchList, so the queue is not changed mid-step by another
     * caller.
     */
    public void displaySearchResult() {

        synchronized (searchList) {

            if (searchList.size() > 0) {

                Individual individual = searchList.get(0);
                int[] result = individual.getSearchResults();

                if (result != null && (result[0] != 0 || result[1] != 0)) {

                    try {

                        // check if the result should be recorded
                        ((IndividualWidget) searchDictionary.get(individual)).createRecordMatchWidget();
                        scene.validate();
                        scene.repaint();

                    } catch (NullPointerException ex) {
                        // A widget missing from the map only loses its marker; the queue still
                        // advances.
                        logger.log(Level.WARNING, "failed to create record match widget", ex);
                    }
                }

                // The entry leaves both the map and the queue, so the next head is a new person.
                searchDictionary.remove(individual);
                searchList.remove(individual);
                individual = null;
                result = null;

                if (searchList.size() > 0) {

                    searcher = new SearchTask(Main.getInstance(), searchList.get(0));
                    ApplicationContext ctx = Config.app.getContext();
                    ctx.getTaskService().execute(searcher);
                }
            }
        }
    }

    /**
     * Computes the full-tree layout in doInBackground and draws it in finished. Limits of plus and
     * minus 1,000,000 generations leave the search effectively unbounded. The result is a shallow
     * copy of storageDictionary held in tempDictionary for drawing.
     */
    private class FullTask extends Task<Void, Void> {

        /**
         * Copy of the finished layout that finished() draws from and then clears.
         */
        private HashMap<Integer, Storage> tempDictionary;
        private int rootId;

        public FullTask(Application application) {

            super(application);
            // The task cannot be cancelled by the user once started.
            setUserCanCancel(false);
        }

        @Override
        public Void doInBackground() {

            ((StatusBlocker) getInputBlocker()).showBlockingDialog(true);
            setMessage("Loading...");
            firePropertyChange("started", false, true);

            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                logger.log(Level.WARNING, "thread sleep interrupted", ex);
            }

            final Individual root = getCurrentId();
            if (root == null) {
                return null;
            }

            root.setIsRoot(true);
            rootId = root.getId();

            // Limits far beyond any real tree depth, so neither the ancestor nor the descendant
            // search stops at a generation limit.
            int ancestorsGeneration = 1000000;
            int descendantsGeneration = -1000000;
            int currentGeneration = 0;
            int x = 0;
            int y = 0;

            initStorageDictionary();
            initGenerationDictionary();

            saveNodeStatus(root, currentGeneration, x, y);
            // Same gathering as setCustom in FULL mode but without the centring passes;
            // normaliseNodes still removes negative x.
            findParents(TreeType.FULL, root, ancestorsGeneration, descendantsGeneration);
            findSpousesAndChildren(TreeType.FULL, root, ancestorsGeneration, descendantsGeneration);
            ConvertToRealPositions(Direction.VERTICAL);
            normaliseNodes();

            // A shallow copy: the Storage objects are shared and only the map is new.
            tempDictionary = (HashMap) storageDictionary.clone();
            return null;
        }

        @Override
        public void finished() {

            // draw panels
            try {

                // If no root was found, tempDictionary is still null, the loop throws and the
                // catch logs it; the blocker is still removed below.
                cleanupScene();
                HashMap<Integer, Widget> widgetDictionary = new HashMap<Integer, Widget>();

                for (Integer id : tempDictionary.keySet()) {

                    Storage storage = tempDictionary.get(id);
                    Widget widget = scene.addNode(storage);
                    widget.setPreferredLocation(new Point(storage.getX(), storage.getY()));
                    widgetDictionary.put(id, widget);

                    // transfer related individual to the cloned widget
                    // this will be useful for linking the potential ancestors in the unified tree
                    if (widget instanceof IndividualWidget) {

                        Individual individual = storage.getIndividual();
                        if (individual != null) {
                            if (individual.getRelatedIndividual() != null) {
                                ((IndividualWidget) widget).setRelatedIndividual(individual.getRelatedIndividual());
                            }
                        }
                    }
                }

                for (Integer id : widgetDictionary.keySet()) {

                    Storage storage = tempDictionary.get(id);
                    Widget widget = widgetDictionary.get(id);

                    // spouse lines
                    if (storage.hasSpouses()) {

                        // for spouse
                        if (storage.isSpouse()) {

                            // As in setCustom, only spouse-flagged nodes draw couple lines.
                            for (Integer i : storage.getSpouses().keySet()) {
                                Widget spouseWidget = widgetDictionary.get(storage.getSpouses().get(i));

                                ConnectionWidget edge = (ConnectionWidget) scene.addEdge(null);
                                edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
                                edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(spouseWidget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
                                edge.setRouter(RouterFactory.createFreeRouter());
                            }
                        }
                    }

                    // for child
                    if (storage.isSpouse() && storage.hasChildren()) {

                        for (Integer i : storage.getChildren().keySet()) {

                            // loop through each family
                            ArrayList<Integer> children = (ArrayList<Integer>) storage.getChildren().get(i);
                            for (Integer child : children) {

                                Widget childWidget = widgetDictionary.get(child);
                                // Child ids missing from the widget map are skipped rather than
                                // given a null anchor.
                                if (childWidget == null) {
                                    // this can happen with selected storages in the full tree loading
                                    continue;
                                }

                                ConnectionWidget edge = (ConnectionWidget) scene.addEdge(null);
                                // The full tree always uses the custom router for child lines.
                                edge.setSourceAnchor(new CustomAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL, 0));
                                edge.setTargetAnchor(new CustomAnchor(childWidget, AnchorFactory.DirectionalAnchorKind.VERTICAL, 0));
                                edge.setRouter(TreeViewScene.ROUTER_CUSTOM);
                            }
                        }
                    }
                }

                updateScene(canvas, scene);
                Rectangle r = scene.getMainLayer().getBounds();
                Rectangle viewBounds = container.getVisibleRect();
                Storage storage = tempDictionary.get(rootId);
                // Unlike setCustom, the root is scrolled to the top-left corner of the view, with
                // no centring offset.
                container.scrollRectToVisible(new Rectangle((int) ((storage.getX() - r.x) * scene.getZoomFactor()), (int) ((storage.getY() - r.y) * scene.getZoomFactor()), viewBounds.width, viewBounds.height));

            } catch (Exception ex) {
                logger.log(Level.SEVERE, "failed to generate full tree view", ex);
            }

            if (tempDictionary != null) {
                tempDictionary.clear();
            }
            tempDictionary = null;

            setMessage("Done");
            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                logger.log(Level.WARNING, "thread sleep interrupted", ex);
            }

            ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
            // The blocking dialog is hidden and the "done" and "state" events are fired whether or
            // not drawing succeeded.
            firePropertyChange("done", false, true);
            firePropertyChange("state", false, org.jdesktop.swingworker.SwingWorker.StateValue.DONE);
        }

        /**
         * On failure the blocker is still hidden and "done" is fired.
         */
        @Override
        protected void failed(Throwable throwable) {

            try {
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                logger.log(Level.WARNING, "thread sleep interrupted", ex);
            }

            ((StatusBlocker) getInputBlocker()).showBlockingDialog(false);
            firePropertyChange("done", false, true);
        }
    }

    /**
     * SwingWorker version of setRelationship that also drops redundant people from the path before
     * drawing, and starts and stops AppController's loading indicator.
     */
    private class RelationshipTask extends SwingWorker<Void, Void> {

        public RelationshipTask() {
        }

        @Override
        public Void doInBackground() {

            ((AppController) Config.controllers.get("AppController")).startLoading();

            // try to find current individual again
            // as it is possible they have deleted the root individual etc
            final Individual root = getCurrentId();
            if (root == null) {
                return null;
            }

            // get second individual
            final Individual secondIndividual = getSecondId();
            if (secondIndividual == null) {
                return null;
            }

            // The shared visited set and path are reset before each search.
            initRelationshipDictionary();

            // work out the relationship chain
            findRelationChain(root.getId(), secondIndividual.getId(), true);
            history.clear();

            // draw the chain if there is chain
            if (stack.size() > 1) {

                List<Relationship> sequence = new ArrayList<Relationship>();
                int i = 0;
                int prev = 0;

                for (Integer id : stack) {

                    String relation = "";
                    if (i > 0) {

                        relation = calculateDirectRelationship(id, prev);

                    } else {

                        int current_index = 0;
                        boolean complete = false;
                        boolean middle_point = false;

                        while (!complete) {

                            for (int r = stack.size() - 1; r > current_index; r--) {

                                String rel = calculateDirectRelationship(stack.get(current_index), stack.get(r));

                                if (!rel.isEmpty()) {

                                    relation += ((middle_point ? " of " : "") + rel);
                                    relation = normaliseRelation(relation);
                                    current_index = r;
                                    middle_point = true;

                                    if (r == (stack.size() - 1)) {
                                        complete = true;
                                    }

                                    break;

                                } else if (r - 1 == current_index) {
                                    complete = true;
                                }
                            }
                        }
                    }

                    Relationship relationship = new Relationship(id, relation);
                    sequence.add(relationship);
                    prev = id;
                    i++;
                }

                if (!sequence.isEmpty()) {

                    // find spouses for normalisation
                    List<Relationship> newSequence = new ArrayList<Relationship>();
                    i = 0;
                    prev = 0;

                    // Pruning pass. A person is dropped when they and the next person are partners
                    // and either is a parent of the one after; when they partner the previous
                    // person and either is a parent of the next; or when they are a parent of both
                    // the previous and the next person, a step through a shared parent. The first
                    // entry and the second person are never dropped.
                    for (Relationship temp : sequence) {

                        int id = temp.getId();
                        String relation = temp.getRelation();

                        if (i > 0) {

                            // use the second next node to help normalise the node
                            if (id != secondIndividual.getId() && sequence.size() > i + 1 && isPartner(id, sequence.get(i + 1).getId()) && sequence.size() > i + 2) {

                                List<Individual> parents = getParents(sequence.get(i + 2).getId());
                                boolean skip = false;

                                for (Individual parent : parents) {

                                    if (parent.getId() == id || parent.getId() == sequence.get(i + 1).getId()) {
                                        skip = true;
                                    }
                                }

                                if (skip) {
                                    i++;
                                    continue;
                                }
                            }

                            // Partner of the previous kept person, where either is a parent of the
                            // next: the path reaches the child through one parent, so the other is
                            // dropped.
                            if (id != secondIndividual.getId() && isPartner(id, prev) && sequence.size() > i + 1) {

                                // get parents
                                List<Individual> parents = getParents(sequence.get(i + 1).getId());
                                boolean skip = false;

                                // check parents' spouses
                                for (Individual parent : parents) {

                                    if (parent.getId() == id || parent.getId() == prev) {
                                        skip = true;
                                    }
                                }

                                if (skip) {
                                    i++;
                                    continue;
                                }
                            }

                            // A parent of both neighbours adds nothing, because the neighbours are
                            // siblings through them.
                            if (sequence.size() > i + 1) {

                                List<Individual> parents = getParents(sequence.get(i + 1).getId());

                                boolean skip = false;
                                for (Individual parent : parents) {

                                    if (parent.getId() == id) {
                                        skip = true;
                                    }
                                }

                                if (skip) {

                                    // check current nodes one more time
                                    skip = false;
                                    parents = getParents(prev);

                                    for (Individual parent : parents) {

                                        if (parent.getId() == id) {
                                            skip = true;
                                        }
                                    }
                                }

                                if (skip) {
                                    i++;
                                    continue;
                                }
                            }

                            // Kept people are described relative to the previous kept person; prev
                            // is not advanced for dropped ones.
                            relation = calculateDirectRelationship(id, prev);
                        }

                        Relationship relationship = new Relationship(id, relation);
                        newSequence.add(relationship);
                        prev = id;
                        i++;
                    }

                    IndividualDao individualDao = IndividualDao.getInstance();
                    HashMap<Integer, Widget> widgetDictionary = new HashMap<Integer, Widget>();

                    i = 0;
                    prev = 0;
                    String name = "";
                    final Individual lastIndi;

                    try {
                        // If the last person cannot be loaded, the error is reported and nothing
                        // is drawn.
                        lastIndi = individualDao.getRecordById(newSequence.get(newSequence.size() - 1).getId());
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, "sql exception occurred", ex);
                        // throw new controller exception to block execution if necessary
                        NetworkUtils.reportError(ex, true);
                        return null;
                    }

                    String lastPersonName = lastIndi.getNewName();

                    ConnectionWidget edge = null;

                    for (Relationship temp : newSequence) {

                        String relation = temp.getRelation();

                        if (i > 0) {
                            relation += (" of " + name);
                        } else {
                            relation += (" of " + lastPersonName);
                        }

                        Individual individual = null;
                        try {
                            individual = individualDao.getRecordById(temp.getId());
                        } catch (SQLException ex) {
                            logger.log(Level.SEVERE, "sql exception occurred", ex);
                            // throw new controller exception to block execution if necessary
                            NetworkUtils.reportError(ex, true);
                            return null;
                        }

                        name = individual.getNewName();
                        relation = name + " is the " + relation;

                        // Same layout as setRelationship: rows one node height plus gap apart,
                        // each label to the right of its node.
                        final Widget widget = scene.addNode(individual);
                        widget.setPreferredLocation(new Point(0, i * (model.getNodeHeight() + model.getGenerationGap())));

                        final Widget label = scene.addNode(relation);
                        label.setForeground(Color.BLACK);
                        label.setPreferredLocation(new Point(model.getNodeWidth() + model.getGenerationGap(), i * (model.getNodeHeight() + model.getGenerationGap()) + 15));

                        if (i > 0) {
                            edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.VERTICAL));
                            edge.setRouter(RouterFactory.createFreeRouter());
                        }

                        if (i < newSequence.size() - 1) {

                            edge = (ConnectionWidget) scene.addEdge(null);
                            edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.VERTICAL));
                        }

                        widgetDictionary.put(temp.getId(), widget);
                        i++;
                    }
                }

            } else if (stack.size() == 1 && root.getId() == secondIndividual.getId()) {

                final Widget label = scene.addNode("The selected persons are the same.");
                label.setPreferredLocation(new Point(0, 0));

            } else {

                final Widget label = scene.addNode("The relationship cannot be determined.");
                label.setPreferredLocation(new Point(0, 0));
            }

            return null;
        }

        /**
         * Runs after doInBackground and ends the loading indicator started there.
         */
        @Override
        public void done() {

            // update scene
            cleanupScene();
            updateScene(canvas, scene);
            ((AppController) Config.controllers.get("AppController")).stopLoading();
        }
    }

    public void edit() {

        Individual selected = getCurrentId();
        if (selected == null) {
            return;
        }

        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchEditIndividualDialog(selected.getId(), 0);
    }

    /**
     * Navigates to the tree root through PeopleController.
     */
    public void home() {

        Individual root = this.getRoot();
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.goToIndividual(root);
    }

    public void remove() {

        Individual selected = getCurrentId();
        if (selected == null) {
            return;
        }

        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.deleteIndividual(selected, null);
    }

    public void addPerson() {

        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchAddIndividualDialog();
    }

    public void addFather() {

        Individual selected = this.getCurrentId();
        if (selected == null) {
            return;
        }

        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchDialog("Add Father", selected.getId());
    }

    public void addMother() {

        Individual selected = this.getCurrentId();
        if (selected == null) {
            return;
        }

        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        peopleController.launchDialog("Add Mother", selected.getId());
    }

    public void beforeSyncStart() {
    }

    /**
     * A positive divider position switches the show/hide button to its true state; 0 or less
     * switches it to false.
     */
    public void onDividerDragged(Integer location) {

        if (location > 0) {
            view.toggleShowAndHideButton(true);
        } else {
            view.toggleShowAndHideButton(false);
        }
    }

    public void beforeViewChanges() {
    }

    /**
     * The Family view is rebuilt; elsewhere each widget of that person reloads its image and the
     * scene is revalidated.
     */
    public void notifyIndividualMediaChanged(int indiId) {

        String tabName = view.getSelectedView();

        if ("Family".equals(tabName)) {
            // re-initialise the view
            this.index();

        } else {

            // in order to show the changes, the content has to be reloaded
            for (IndividualWidget widget : scene.getIndividualWidgets(indiId)) {
                widget.setImage();
                scene.validate();
            }
        }
    }

    /**
     * Family and Fan are rebuilt because their text is fixed when built; fan labels include the
     * name, set in setFan.
     */
    public void notifyIndividualNameChanged(int indiId) {

        String tabName = view.getSelectedView();

        if ("Family".equals(tabName) || "Fan".equals(tabName)) {
            // re-initialise the view
            this.index();

        } else {

            // in order to show the changes, the content has to be reloaded
            for (IndividualWidget widget : scene.getIndividualWidgets(indiId)) {
                widget.setName();
                scene.validate();
            }
        }
    }

    /**
     * Fan labels also include birth and death, so Fan is rebuilt for fact changes too.
     */
    public void notifyIndividualFactChanged(int indiId) {

        String tabName = view.getSelectedView();

        if ("Family".equals(tabName) || "Fan".equals(tabName)) {
            // re-initialise the view
            this.index();

        } else {

            // in order to show the changes, the content has to be reloaded
            for (IndividualWidget widget : scene.getIndividualWidgets(indiId)) {
                widget.setFact();
                scene.validate();
            }
        }
    }

    /**
     * Only family facts of type 26, the ones normaliseFamily collects as marriages and which set
     * the spouse order, rebuild the Family view.
     */
    public void notifyFamilyFactChanged(Fact fact) {

        String tabName = view.getSelectedView();

        if ("Family".equals(tabName) && fact.getFamilyId() > 0 && fact.getFactTypeId() == 26) {
            // re-initialise the view
            this.index();
        }
    }

    /**
     * The Family, Fan and Research views are skipped; the others refresh the problem marker on
     * every widget of the person.
     */
    public void notifyProblemChanged(int indiId) {

        // refresh the problem marker on every widget of the individual
        String tabName = view.getSelectedView();

        if (!"Family".equals(tabName) && !"Fan".equals(tabName) && !"Research".equals(tabName)) {

            for (IndividualWidget widget : scene.getIndividualWidgets(indiId)) {
                widget.setProblemWidget();
                scene.validate();
            }
        }
    }

    public void onCanvasColourChanged(Color color) {
        // apply the new background colour
        this.setCanvasColour(color);
    }
}
