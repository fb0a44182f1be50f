/*
 * Drives the chart tab: it builds ancestor, descendant, pedigree, full and fan charts from
 * database records, shows them as widgets in a zoomable TreeViewScene inside a scroll pane, and
 * saves, reloads, exports and prints them. Layout works in two shared maps: calculateChartNodes
 * places people on a per-generation grid in storageDictionary and generationDictionary, converts
 * that grid to pixels and spreads out overlaps, then setChartNodeImagesAndFacts and populateChart
 * turn each Storage entry into a widget with edges. setChart rebuilds a saved chart, and saveChart
 * writes it back in one transaction. Scene edits are recorded through undoableEditHappened so Undo
 * and Redo can replay them.
 */
package uk.co.milerix.controllers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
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
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.commons.io.IOUtils;
import org.apache.fop.svg.PDFDocumentGraphics2D;
import org.apache.xmlgraphics.java2d.GraphicContext;
import org.imgscalr.Scalr;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.modules.visual.util.GeomUtil;

import uk.co.milerix.actions.RedoAction;
import uk.co.milerix.actions.UndoAction;
import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.ChartDao;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FactTypeDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.MediaDao;
import uk.co.milerix.entities.Chart;
import uk.co.milerix.entities.ChartEdge;
import uk.co.milerix.entities.ChartNode;
import uk.co.milerix.entities.ChartNodeProperty;
import uk.co.milerix.entities.EmptyChartNode;
import uk.co.milerix.entities.EmptyTextNode;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Generation;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.Ring;
import uk.co.milerix.entities.RingArc;
import uk.co.milerix.entities.SelectedFactType;
import uk.co.milerix.entities.Storage;
import uk.co.milerix.listeners.ViewListener;
import uk.co.milerix.models.ChartModel;
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.anchors.CustomAnchor;
import uk.co.milerix.scenes.widgets.GroupLayerWidget;
import uk.co.milerix.scenes.widgets.ImageChartWidget;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;
import uk.co.milerix.scenes.widgets.IndividualConnectionWidget;
import uk.co.milerix.scenes.widgets.IndividualLabelChartWidget;
import uk.co.milerix.scenes.widgets.RingArcChartWidget;
import uk.co.milerix.scenes.widgets.RingChartWidget;
import uk.co.milerix.scenes.widgets.TextChartWidget;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.tasks.ExportPDFTask;
import uk.co.milerix.tasks.GenerateChartTask;
import uk.co.milerix.tasks.LoadChartTask;
import uk.co.milerix.tasks.SaveChartTask;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.JavaFXFileDialog;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.ChartsPanel;
import uk.co.milerix.views.dialogs.AddExistingMediaDialog;
import uk.co.milerix.views.dialogs.ColorChooserDialog;
import uk.co.milerix.views.dialogs.FontChooserDialog;
import uk.co.milerix.views.dialogs.IncludeFactTypeDataDialog;
import uk.co.milerix.views.dialogs.PrintPreviewDialog;
import uk.co.milerix.views.dialogs.RestoreIndividualChartDialog;
import uk.co.milerix.views.dialogs.SelectIndividualDialog;
import uk.co.milerix.views.dialogs.ViewChartDialog;

/**
 * Most methods use the scene, canvas and container fields, which only init (called from index)
 * creates, so init must have run before any chart, zoom or export call.
 */
public class ChartController extends AbstractController implements ViewListener {

    private final static Logger logger = Logger.getLogger(ChartController.class.getName());
    public static final String zoomProperty = "Zoom";
    /**
     * Each zoom step multiplies or divides the scene zoom factor by 1.1, so a model zoom of n
     * corresponds to a scene factor of 1.1^n relative to the starting 1.0; for example, zoom 3
     * gives about 1.331.
     */
    public static final double ZOOM_FACTOR = 1.1;
    /**
     * Highest zoom step, about 2.59 times the base scale (1.1^10). The slider range and
     * setMouseZoom are both clamped to it.
     */
    private static final int MAX_ZOOM = 10;
    /**
     * Lowest zoom step, about 0.057 times the base scale (1.1^-30).
     */
    private static final int MIN_ZOOM = -30;

    /**
     * Chart layouts. calculateChartNodes chooses, for each one, which parent and descendant
     * searches run and which normalising passes follow; FAN and CIRCLE trigger neither search
     * there.
     */
    public enum TreeType {
        HOURGLASS, ANCESTORS, DESCENDANTS, PEDIGREE, FULL, FAN, CIRCLE
    }

    /**
     * Orientation used by setNodeRealLocation. VERTICAL stacks generations in rows with ancestors
     * above descendants; HORIZONTAL puts generations in columns, with ancestors to the right of
     * descendants.
     */
    public enum Direction {

        VERTICAL, HORIZONTAL
    }

    public static enum WidgetType {

        INDI, INDI_IMAGE, INDI_NAME, INDI_FACT, IMAGE, TEXT, RING, ARC
    }

    private ChartModel model;
    private ChartsPanel view;
    private JScrollPane canvas;
    private TreeViewScene scene;
    private JPanel container;
    /**
     * Layout working set keyed by node id, which is either a real individual id or a random unused
     * id for placeholders and for repeat appearances of a person. Each Storage holds grid
     * coordinates until ConvertToRealPositions turns them into pixels.
     */
    private volatile HashMap<Integer, Storage> storageDictionary;
    /**
     * Maps each generation number to the ids placed in it, in insertion order; 0 is the root,
     * positive numbers are ancestors and negative numbers are descendants. The normalising passes
     * treat that insertion order as left-to-right order.
     */
    private volatile HashMap<Integer, Generation> generationDictionary;
    /**
     * Widgets removed since the last save. saveChart zeroes or deletes their records, and
     * resetHistory empties the set.
     */
    private volatile HashSet<Object> removedWidgets = new HashSet<Object>();
    /**
     * Hidden individual widgets keyed by record id. restore() offers them to the user, and
     * addNewWidgetToSceneByActionType brings the chosen one back.
     */
    private HashMap<Integer, Widget> restorableWidgets = new HashMap<Integer, Widget>();
    private HashMap<String, Action> actions;
    private UndoManager undoManager;
    /**
     * Layout spacing in pixels. One grid slot is nodeWidth + generationGap = 350 wide and
     * nodeHeight + generationGap = 150 tall.
     */
    private int generationGap = 50;
    private int nodeWidth = 300;
    private int nodeHeight = 100;
    /**
     * getIndividualImage scales portraits so that their longer side is this many pixels.
     */
    private int imageSize = 100;
    /**
     * normaliseNodes leaves this margin on the left and top of the chart; the top also gets
     * titleDistance so the chart title has room.
     */
    private int padding = 50;
    private int titleDistance = 50;
    /**
     * Index into savedCharts of the open chart, or -1 when no chart is open.
     */
    private int selectedChartIndex = -1;
    private Chart selectedChart;
    private List<Chart> savedCharts;
    /**
     * Holds either "New" or "Saved". setPublicationType only acts on a switch from Saved to New.
     */
    private String publicationType = "New";
    private List<FactType> factTypes;
    /**
     * Rows of {FactType, showDate, showPlace, showDetail, title}: the layout that
     * IncludeFactTypeDataDialog edits and getSelectedFactTypeList reads. initFactTypes builds
     * these rows once.
     */
    private Object[][] defaultSelectedFactTypes;
    /**
     * The user's current row choice. It stays null until setupFactTypes or the include dialog
     * fills it from the defaults.
     */
    private Object[][] selectedFactTypes;
    /**
     * Person the chart starts from; generateChart and all the layout searches begin with this
     * individual.
     */
    private Individual root;
    private ColorChooserDialog colorChooser;
    /**
     * Scene action type of the add button currently pressed, or an empty string when none is
     * pressed.
     */
    private String activeAddWidgetType = "";
    /**
     * Hidden widget chosen in the restore dialog; the next person placement puts it back on the
     * scene.
     */
    private Widget widgetToRestore = null;
    /**
     * Set by createEmptyIndividualChartWidget. It lets the person action create a blank person
     * widget when no restore is pending.
     */
    private boolean enableToAddNewPerson = false;

    /**
     * The undo manager and the Undo/Redo actions are created before the view, which receives this
     * controller in its constructor.
     */
    public ChartController() {

        undoManager = createUndoManager();
        actions = new HashMap<String, Action>();
        createAllActions();

        model = new ChartModel();
        addModel(model);

        view = new ChartsPanel(this);
        // The slider range matches the zoom step limits, so slider values and model zoom values
        // are the same numbers.
        JSlider zoomSlider = (JSlider) view.getZoomSlider();
        zoomSlider.setMaximum(MAX_ZOOM);
        zoomSlider.setMinimum(MIN_ZOOM);

        addView(view);
    }

    /**
     * Accepts files dropped on the scene view and places each one as a foreground image at the
     * drop point. The other callbacks have nothing to do.
     */
    private class SceneViewDropTargetListener implements DropTargetListener {

        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
        }

        @Override
        public void dragOver(DropTargetDragEvent dtde) {
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        @Override
        public void dragExit(DropTargetEvent dte) {
        }

        @Override
        public void drop(DropTargetDropEvent dte) {
            // The drop is accepted as a copy before its data is read.
            dte.acceptDrop(DnDConstants.ACTION_COPY);
            java.awt.Point location = dte.getLocation();
            // convert the drop point from view to unzoomed scene coordinates
            int zoom = model.getZoom();
            // Example: at model zoom 2 the scale is 1/1.21, so a drop at view point (121, 242)
            // lands at scene point (100, 200).
            double scale = Math.pow(ZOOM_FACTOR, -zoom);
            location.setLocation(location.getX() * scale, location.getY() * scale);
            Transferable transferable = dte.getTransferable();
            DataFlavor[] flavors = transferable.getTransferDataFlavors();
            // Each flavour is tried separately and only Java file lists are handled. A failure in
            // one flavour is logged without stopping the others, and the drop is still reported
            // complete.
            for (DataFlavor flavor : flavors) {
                try {
                    if (flavor.isFlavorJavaFileListType()) {
                        List files = (List) transferable.getTransferData(flavor);
                        // Every dropped file becomes its own image widget, all placed at the same
                        // scene point.
                        for (File file : (List<File>) files) {
                            setForegroundImage(file, location);
                        }
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "drag drop import failed", ex);
                }
            }
            dte.dropComplete(true);
        }
    };

    /**
     * The first call sets up the scroll pane, the scene and its view. Later calls keep them,
     * disable the chart toolbar and clear the scene.
     */
    public void init() {

        if (canvas == null) {
            canvas = view.getScrollPane();
            canvas.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            canvas.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }

        if (scene == null) {
            scene = new TreeViewScene(ChartController.this);
            scene.setSceneType("chart");
            // Scene setup: the zoom factor starts at 1.0 to match model zoom 0, and the scene is
            // not opaque, so the container colour shows through behind the chart.
            scene.setCheckClipping(true);
            scene.setZoomFactor(1.0);
            scene.setOpaque(false);
            final JComponent sceneView = scene.createView();
            sceneView.setFocusable(true);
            // A click moves keyboard focus to the scene view, so its key actions work after the
            // user has used other controls.
            sceneView.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent event) {
                    if (!sceneView.hasFocus()) {
                        sceneView.requestFocus();
                        sceneView.requestFocusInWindow();
                    }
                }
            });

            // Constructing the DropTarget on the view registers the listener with it, so no
            // reference needs to be kept.
            new DropTarget(sceneView, new SceneViewDropTargetListener());

            container = view.getChartContainerPanel();
            container.setBorder(null);
            container.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(20, 20, 20, 20);
            // The scene view and the chart wizard are added to the same container with 20 px
            // insets. The two cleanup methods switch the wizard's visibility to decide which one
            // the user sees.
            container.add(sceneView, c);
            container.add(view.getChartWizard(), c);
            canvas.setViewportView(container);
            // Wheel rotation is passed as a step count and setMouseZoom subtracts it, so rolling
            // the wheel away from the user (negative rotation) zooms in one step per notch.
            container.addMouseWheelListener(new java.awt.event.MouseWheelListener() {

                @Override
                public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
                    int amount = e.getWheelRotation();
                    ChartController.this.setMouseZoom(amount, null);
                }
            });
        } else {
            view.enableChartToolBar(false);
            cleanUpScene();
        }

        // The canvas colour is reapplied on every call, so a changed setting shows up the next
        // time the tab is initialised.
        container.setBackground(Config.settings.getCanvasBackgroundColour());
    }

    private UndoManager createUndoManager() {
        return new UndoManager();
    }

    public UndoManager getUndoManager() {
        return this.undoManager;
    }

    /**
     * init must run first because the later calls use the view and scene it prepares. The root
     * person and the chart list are then filled in later on the event thread.
     */
    public void index() {
        init();
        view.initFocus();
        setRootPerson();
        loadSavedChartList();
    }

    @Override
    public void onViewReady() {
    }

    /**
     * Printing is enabled only while a chart is shown.
     */
    public void onChartLoaded() {
        ((AppController) Config.controllers.get("AppController")).setPrintButtonEnabled(true);
    }

    public void onChartUnloaded() {
        ((AppController) Config.controllers.get("AppController")).setPrintButtonEnabled(false);
    }

    /**
     * Reads the current person of the tree-view tab later on the event thread and makes that
     * person the chart root.
     */
    public void setRootPerson() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                root = ((TreeViewTabController) Config.controllers.get("TreeViewTabController")).getCurrentId();
                view.setSelectedPerson(root);
            }
        });
    }

    public void loadSavedChartList() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Charts are read from the database only when no list is cached. clear() drops the
                // cache, so the next call reloads.
                if (savedCharts == null) {
                    ChartDao chartDao = ChartDao.getInstance();
                    try {
                        savedCharts = chartDao.getRecords();
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, "sql exception occurred", ex);
                        NetworkUtils.reportError(ex, true);
                    }
                }

                // If the query failed, the list stays null and the view is left unchanged.
                if (savedCharts == null) {
                    return;
                }

                String[] charts = new String[savedCharts.size()];
                for (int i = 0; i < savedCharts.size(); i++) {
                    charts[i] = savedCharts.get(i).getName();
                }

                view.setList(charts);
                view.setStatus(savedCharts.size());
            }
        });
    }

    public Action getAction(String action) {
        return this.actions.get(action);
    }

    public void createAllActions() {
        actions.put("Undo", new UndoAction(this));
        actions.put("Redo", new RedoAction(this));
    }

    public void clear() {
        cleanUpScene();
        if (savedCharts != null) {
            savedCharts.clear();
            this.view.setList(null);
            savedCharts = null;
        }
        selectedChart = null;
        selectedChartIndex = -1;
    }

    /**
     * Shows a modal person picker filled with every individual of the open tree. If the tree has
     * no individuals, a message is shown and no picker opens.
     */
    public void selectIndividual() {
        List<Individual> list = ((AppController) Config.controllers.get("AppController")).getIndividuals();
        if (list.size() < 1) {
            JOptionPane.showMessageDialog(null, "Sorry, there is no individual in this tree.", "Try again", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JFrame mainFrame = Config.app.getMainFrame();
        SelectIndividualDialog dialog = new SelectIndividualDialog(mainFrame, true);
        dialog.setTitle("Select An Individual");
        dialog.setLocationRelativeTo(mainFrame);
        dialog.fillTable(list);
        dialog.setType(3);
        Main.getApplication().show(dialog);
    }

    public void setSelectedFactTypes(Object[][] selectedFactTypes) {
        this.selectedFactTypes = selectedFactTypes;
    }

    /**
     * Supplies the fact types for the dialogs' type column. The first call builds the list as a
     * placeholder with id 0 at index 0 followed by every database type. Later calls only append
     * types whose id is not already present, so existing FactType objects, which stored rows may
     * refer to, keep their identity.
     */
    private List<FactType> createFactTypes() {
        if (factTypes == null) {
            FactTypeDao factTypeDao = FactTypeDao.getInstance();
            factTypes = new ArrayList<FactType>();
            FactType empty = new FactType();
            empty.setId(0);
            empty.setFtype(" - ");
            factTypes.add(empty);
            try {
                factTypes.addAll(factTypeDao.getFactTypeRecords());
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            }
        } else {
            try {
                FactTypeDao factTypeDao = FactTypeDao.getInstance();
                List<FactType> facts = factTypeDao.getFactTypeRecords();
                for (FactType factType : facts) {
                    boolean isDefined = false;
                    for (FactType original : factTypes) {
                        if (factType.getId() == original.getId()) {
                            isDefined = true;
                            break;
                        }
                    }
                    if (!isDefined) {
                        factTypes.add(factType);
                    }
                }
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
                NetworkUtils.reportError(ex, true);
            }
        }

        return factTypes;
    }

    /**
     * Builds the default ten-row selection once; later calls only refresh the type list.
     */
    private void initFactTypes() {
        if (defaultSelectedFactTypes == null) {
            createFactTypes();
            FactType birth = null;
            FactType death = null;
            FactType empty = null;
            for (FactType factType : factTypes) {
                // Type ids 7 and 15 are treated as birth and death, the same assumption
                // setBirthAndDeath makes; id 0 is the placeholder added by createFactTypes.
                if (factType.getId() == 7) {
                    birth = factType;
                    continue;
                }

                if (factType.getId() == 15) {
                    death = factType;
                    continue;
                }

                if (factType.getId() == 0) {
                    empty = factType;
                }
            }
            // The birth and death rows show dates only and carry fixed titles;
            // getSelectedFactTypeList skips the eight placeholder rows. If either id is missing
            // from the database, its row holds null and is skipped as well.
            Object[][] data = {
                {birth, new Boolean(true), new Boolean(false), new Boolean(false), "Birth:"},
                {death, new Boolean(true), new Boolean(false), new Boolean(false), "Death:"},
                {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
                {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
                {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
                {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
                {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
                {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
                {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
                {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},};

            defaultSelectedFactTypes = data;
        } else {
            createFactTypes();
        }
    }

    /**
     * Runs the DAO's addResiFactType call first; if that call fails, the dialog is not shown.
     */
    public void launchIncludeFactTypeDialog() {
        FactTypeDao factTypeDao = FactTypeDao.getInstance();
        try {
            factTypeDao.addResiFactType();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        }

        initFactTypes();
        // The first opening starts from the default rows.
        selectedFactTypes = selectedFactTypes == null ? defaultSelectedFactTypes : selectedFactTypes;
        JFrame mainFrame = Config.app.getMainFrame();
        IncludeFactTypeDataDialog dialog = new IncludeFactTypeDataDialog(mainFrame, true);
        dialog.setTitle("Include Fact Type Data");
        dialog.setLocationRelativeTo(mainFrame);
        dialog.setModelData(selectedFactTypes);
        dialog.setUpFactTypeColumn(factTypes);
        // The dialog is modal, so the saved check runs after it closes. Cancelling keeps the
        // previous selection.
        Main.getApplication().show(dialog);
        if (dialog.isSaved()) {
            setSelectedFactTypes(dialog.getModelData());
        }
        dialog.dispose();
    }

    public void setSelectedIndividual(Individual individual) {
        root = individual;
        view.setSelectedPerson(individual);
    }

    /**
     * Out-of-range indexes are ignored. If another chart is already open, the user is offered a
     * save before switching; choosing the same index again reloads it without asking.
     */
    public void setSelectedListIndex(int index) {
        if (savedCharts == null || savedCharts.size() < 1) {
            return;
        }

        if (savedCharts.size() - 1 < index || index < 0) {
            return;
        }

        if (selectedChartIndex != -1 && index != selectedChartIndex) {
            if (askToSaveConfirmation()) {
                saveChart();
            }
        }

        selectedChartIndex = index;
        loadChart(index);
    }

    /**
     * Only a switch from Saved to New does anything beyond storing the type: it offers to save the
     * open chart and then empties the scene.
     */
    public void setPublicationType(String type) {

        if ("New".equals(type)) {
            if ("Saved".equals(publicationType)) {
                if (selectedChart != null) {
                    if (askToSaveConfirmation()) {
                        saveChart();
                    }
                }
                cleanUpScene();
                selectedChart = null;
                selectedChartIndex = -1;
            }
        }

        this.publicationType = type;
    }

    /**
     * Returns true only when the user answers Yes. The question is asked only when the scene does
     * not exist yet or the undo manager holds edits; with no edits, it returns false without
     * asking.
     */
    public boolean askToSaveConfirmation() {
        boolean willSave = false;
        if (scene == null || undoManager.canUndoOrRedo()) {
            int n = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "Would you like to save the opened chart?", "Important", JOptionPane.YES_NO_OPTION);
            if (n == JOptionPane.YES_OPTION) {
                willSave = true;
            }
        }
        return willSave;
    }

    /**
     * Public reset that shows the chart wizard again. The private cleanupScene, by contrast, hides
     * the wizard ahead of a new chart.
     */
    public void cleanUpScene() {
        if (scene != null) {
            scene.clear();
            scene.clearBackground();
            view.setChartWizardVisible(true);
            scene.validate();
            scene.repaint();
        }

        onChartUnloaded();
    }

    private void unsetChart() {
        selectedChart = null;
        selectedChartIndex = -1;
        view.setTitle("");
    }

    /**
     * Offers a save for an open chart, forgets that chart, then clears the scene.
     * beforeViewChanges delegates here.
     */
    public void leaveChartView() {
        if (selectedChart != null) {
            if (askToSaveConfirmation()) {
                saveChart();
            }
            unsetChart();
        }

        cleanUpScene();
    }

    public void beforeViewChanges() {
        leaveChartView();
    }

    /**
     * Computes a fit factor, the smaller of the viewport-to-scene width and height ratios, and
     * turns it into a whole zoom step clamped to the step limits.
     */
    public void setFitToCanvas() {

        Dimension dim = this.scene.getBounds().getSize();
        Dimension viewDim = this.canvas.getViewportBorderBounds().getSize();
        double factor = Math.min((float) viewDim.width / dim.width,
                (float) viewDim.height / dim.height);
        double scale = 1.0d;
        int amount = 0;
        if (factor > scale) {
            // Zoom-in case, with an example factor of 1.5: scale passes 1.1, 1.21, 1.331, 1.4641
            // and 1.6105, reaching amount 5. The code then steps back to 4, so the scene (at
            // 1.4641) still fits.
            while (scale < factor) {
                scale *= ZOOM_FACTOR;
                amount += 1;
            }
            amount--;
            if (amount > MAX_ZOOM) {
                amount = MAX_ZOOM;
            }
        } else if (scale > factor) {

            // Zoom-out case, with an example factor of 0.5: the loop stops at 0.4665 with amount
            // -8. One more decrement gives -9 (about 0.424), which leaves extra room around the
            // scene.
            while (scale > factor) {
                scale /= ZOOM_FACTOR;
                amount--;
            }
            amount--;
            if (amount < MIN_ZOOM) {
                amount = MIN_ZOOM;
            }
        }
        // The amount is an absolute zoom step, not a change.
        this.changeZoom(amount, null);
    }

    /**
     * Moves to the absolute step zoom. The difference from the stored step drives doZoom, and then
     * the new step is stored. Example: going from 2 to 5 gives a difference of -3, so doZoom
     * multiplies the scene factor by 1.1^3 = 1.331.
     */
    public void changeZoom(Integer zoom, Point centre) {
        Integer amount = model.getZoom() - zoom;
        if (amount != 0) {
            doZoom(amount, centre);
        }
        model.setZoom(zoom);
    }

    /**
     * The target step is the current step minus the wheel move, clamped to MIN_ZOOM..MAX_ZOOM;
     * changeZoom itself does not clamp.
     */
    public void setMouseZoom(Integer move, Point centre) {
        Integer amount = model.getZoom() - move;
        if (amount > MAX_ZOOM) {
            amount = MAX_ZOOM;
        } else if (amount < MIN_ZOOM) {
            amount = MIN_ZOOM;
        }
        changeZoom(amount, centre);
    }

    /**
     * Applies a relative change of amount steps (negative zooms in), then scrolls so that a fixed
     * point keeps its place. With a scene point given, that point stays under the same view
     * position; without one, the centre of the visible area stays centred.
     */
    public void doZoom(int amount, Point mouseCentre) {
        double scale = Math.pow(ZOOM_FACTOR, -amount);
        // This local hides the view field; here it is the scene's Swing component.
        JComponent view = scene.getView();
        Rectangle viewBounds = view.getVisibleRect();
        Point center;
        Point mouseLocation = null;
        if (mouseCentre != null) {
            center = mouseCentre;
            // mouseCentre is a scene point. Its view position before zooming is needed to rebuild
            // the same offset afterwards.
            mouseLocation = scene.convertSceneToView(center);
        } else {
            center = GeomUtil.center(viewBounds);
            center = scene.convertViewToScene(center);
        }

        // Validating after the factor change updates the view size, which the conversion below and
        // the scroll both depend on.
        scene.setZoomFactor(scale * scene.getZoomFactor());
        scene.validate();
        center = scene.convertSceneToView(center);

        if (mouseCentre != null) {
            // Places the visible rectangle so the point keeps the same offset from the rectangle's
            // corner as before the zoom.
            view.scrollRectToVisible(new Rectangle(center.x - (mouseLocation.x - viewBounds.x), center.y - (mouseLocation.y - viewBounds.y), viewBounds.width, viewBounds.height));
        } else {
            view.scrollRectToVisible(new Rectangle(center.x - viewBounds.width / 2, center.y - viewBounds.height / 2, viewBounds.width, viewBounds.height));
        }
    }

    /**
     * Applies a typed scale to the scene content. getPercentage returns 0 for text it cannot read,
     * and that case shows the error instead.
     */
    public void contentScale(String item) {
        double percentage = getPercentage(item);

        if (percentage != 0d) {
            scene.setContentScale(percentage / 100d);
        } else {
            JOptionPane.showMessageDialog(null, "Oops, please make sure to type int the correct scale value.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Turns the scale box text into a percentage. "75%" gives 75. "Fit to page" compares the
     * scene's right and bottom edges with the printable page size. Anything else, including
     * "75.5%" (which fails integer parsing), gives 0.
     */
    private double getPercentage(String item) {

        double percentage = 0.0;

        if (item.endsWith("%")) {

            item = item.substring(0, item.length() - 1);

            try {
                percentage = Integer.parseInt(item);
            } catch (NumberFormatException ex) {
                logger.log(Level.WARNING, "cannot parse the percentage number", ex);
            }

        } else if (item.equals("Fit to page")) {

            Rectangle bounds = scene.getBounds();

            int increment = (int) Config.pageFormat.getImageableWidth();
            // Example: a scene reaching x 1200 and y 800 on a page printable 600 by 800 gives
            // ratios 2 and 1. The larger ratio wins, so the result is 1/2, or 50 percent.
            double widthRatio = (bounds.x + bounds.width) / (double) increment;

            increment = (int) Config.pageFormat.getImageableHeight();
            double heightRatio = (bounds.y + bounds.height) / (double) increment;

            double ratio = 1;

            if (widthRatio > heightRatio) {
                ratio = 1 / widthRatio;
            } else {
                ratio = 1 / heightRatio;
            }

            percentage = ratio * 100;

        }

        return percentage;
    }

    public void setSceneActionType(String type) {
        scene.setActionType(type);
    }

    /**
     * Clears the map in place after the first chart, so each layout starts from an empty working
     * set.
     */
    private void initStorageDictionary() {

        if (storageDictionary == null) {
            storageDictionary = new HashMap<>();
        } else {
            storageDictionary.clear();
        }
    }

    private void initGenerationDictionary() {

        if (generationDictionary == null) {
            generationDictionary = new HashMap<>();
        } else {
            generationDictionary.clear();
        }
    }

    /**
     * Prepares for a new or loaded chart. The undo history and both removed-widget collections are
     * dropped along with the old scene, and the wizard is hidden because a chart is about to
     * appear.
     */
    private void cleanupScene() {

        resetUndoHistory();

        view.setChartWizardVisible(false);
        restorableWidgets.clear();
        removedWidgets.clear();

        scene.clear();
        scene.clearBackground();

        onChartUnloaded();
    }

    /**
     * Validates, recomputes bounds from the laid-out widgets, then validates again so the second
     * pass sees the new bounds. Setting the viewport view again makes the scroll pane take up the
     * new size.
     */
    public void updateScene() {

        scene.validate();
        scene.resetBounds();
        scene.validate();
        canvas.setViewportView(container);

        // The node layer is moved in front of its sibling layers, so people are drawn over their
        // connections.
        if (scene.getNodeLayer() != null) {
            scene.getNodeLayer().bringToFront();
        }

        // If the page-break option is selected, page breaks are turned on again for the new
        // content.
        if (view.isPageBreakSelected()) {
            setPageBreakBackground(true);
        }

        onChartLoaded();
    }

    /**
     * When the individual's own image field is empty, uses the first media record linked to the
     * individual: its thumbnail path is taken if the original file is missing or is an image. The
     * thumbnail is then scaled so its longer side is imageSize. Returns null when there is no
     * usable file, so callers fall back to a silhouette.
     */
    public Image getIndividualImage(Individual individual) {

        Image image = null;
        String imagePath = "";

        if (individual != null && individual.getImage().isEmpty()) {

            MediaDao mediaDao = MediaDao.getInstance();
            List<Media> media = null;

            try {
                media = mediaDao.getLinkRecordsByTypeId("i", individual.getId());
            } catch (SQLException ex) {
                logger.log(Level.SEVERE, "sql exception occurred", ex);
            }

            if (media != null && !media.isEmpty()) {

                File file = new File(media.get(0).getAddress());

                if (!file.exists() || FileUtil.isImage(file)) {
                    imagePath = media.get(0).getThumbAddress();
                }
            }
        }

        if (individual != null && !imagePath.isEmpty()) {

            File file = new File(imagePath);

            if (file.exists()) {

                // Example: a 400 by 200 thumbnail is fit to width and becomes 100 by 50.
                BufferedImage bi = FileUtil.getImage(new File(imagePath), null);

                // Scale to fit the longer side into imageSize
                image = Scalr.resize(bi, Scalr.Method.QUALITY,
                        bi.getHeight() > bi.getWidth() ? Scalr.Mode.FIT_TO_HEIGHT : Scalr.Mode.FIT_TO_WIDTH, imageSize,
                        imageSize, new BufferedImageOp[]{Scalr.OP_ANTIALIAS});
            }
        }

        return image;
    }

    /**
     * Chooses a silhouette by sex: F gives female, M gives male, and anything else, or a null
     * individual, gives unknown.
     */
    public Image getSilhouetteImage(Individual individual) {

        Image image = null;

        if (individual != null && "F".equals(individual.getSex())) {
            image = Utils.IMAGE_FEMALE;
        } else if (individual != null && "M".equals(individual.getSex())) {
            image = Utils.IMAGE_MALE;
        } else {
            image = Utils.IMAGE_UNKNOWN;
        }

        return image;
    }

    /**
     * Chooses a silhouette by stored image-type code: 1 male, 2 female, anything else unknown.
     * These are the codes createNodesAndConnections writes; code 4 marks a real photo and is
     * handled by callers before reaching here.
     */
    public Image getSilhouetteImage(int type) {

        Image image = null;

        if (type == 2) {
            image = Utils.IMAGE_FEMALE;
        } else if (type == 1) {
            image = Utils.IMAGE_MALE;
        } else {
            image = Utils.IMAGE_UNKNOWN;
        }

        return image;
    }

    /**
     * Collects the individual's own facts, then the facts of every family in which they are a
     * spouse. On a database error, it returns whatever was gathered before the failure.
     */
    public List<Fact> getIndiFacts(int indiId) {

        FactDao factDao = FactDao.getInstance();
        List<Fact> facts = new ArrayList<>();

        try {

            List<Fact> individualFacts = factDao.getRecordsByIndiId(indiId);
            facts.addAll(individualFacts);

            FamilyDao familyDao = FamilyDao.getInstance();
            List<Family> families = familyDao.getRecordsBySpouseId(indiId);

            if (!families.isEmpty()) {

                for (Family family : families) {

                    int familyId = family.getId();
                    List<Fact> familyFacts = factDao.getRecordsByFamilyId(familyId);
                    facts.addAll(familyFacts);
                }
            }

        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }

        return facts;
    }

    /**
     * Builds one chart line for a selected fact type: the title followed by every matching fact,
     * joined with "; ". Each fact shows its date, place and detail as enabled, separated by ", ".
     * Example: title "Birth:" with date and place turned on gives "Birth:1900, Leeds". Returns an
     * empty string when nothing was appended.
     */
    public String getSelectedIndividualFact(List<Fact> facts, SelectedFactType selectedFactType) {

        StringBuilder factData = new StringBuilder();
        int count = 0;
        for (Fact fact : facts) {

            boolean place = false;

            if (fact.getFactTypeId() != selectedFactType.getId()) {
                continue;
            }

            if (count > 0) {
                factData.append("; ");
            }

            String factDate = "";

            if (selectedFactType.isShowDate()) {

                // A recognised date (flag value 1) is formatted with the view's chosen display
                // format; otherwise the stored date string is used.
                factDate = (fact.getRecognisedDate()).shortValue() == 1 ? fact.getChartFormattedDate(view.getDateDisplayFormat()) : fact.getStringDate();
                factData.append(factDate);
            }

            if (selectedFactType.isShowPlace() && !fact.getPlace().isEmpty()) {

                if (!factDate.isEmpty()) {
                    factData.append(", ");
                }
                place = true;
                factData.append(fact.getPlace());
            }

            // A comma is needed when a date was written or a place was appended before the detail.
            if (selectedFactType.isShowDetail() && !fact.getDetails().isEmpty()) {

                if (!factDate.isEmpty() || place) {
                    factData.append(", ");
                }

                factData.append(fact.getDetails());
            }

            count++;
        }

        String factString = factData.toString();

        return factString.isEmpty() ? "" : selectedFactType.getTitle() + factString;

    }

    /**
     * Converts dialog rows into SelectedFactType objects. Column 0 must be a real FactType; the id
     * 0 placeholder or a null ends the row early, and that row is dropped. The title defaults to
     * the type name plus a colon and is replaced by a non-empty column 4. The column count comes
     * from the first row.
     */
    public List<SelectedFactType> getSelectedFactTypeList(Object[][] selectedFactTypes) {

        List<SelectedFactType> factTypeDictionary = new ArrayList<>();

        if (selectedFactTypes == null || selectedFactTypes.length == 0) {
            return factTypeDictionary;
        }

        int numRows = selectedFactTypes.length;
        int numCols = selectedFactTypes[0].length;

        for (int i = 0; i < numRows; i++) {

            SelectedFactType selectedFactType = null;

            for (int j = 0; j < numCols; j++) {

                if (j == 0) {

                    if (selectedFactTypes[i][j] instanceof FactType) {

                        if (((FactType) selectedFactTypes[i][j]).getId() == 0) {
                            break;
                        }

                        selectedFactType = new SelectedFactType();
                        selectedFactType.setId(((FactType) selectedFactTypes[i][j]).getId());
                        selectedFactType.setName(((FactType) selectedFactTypes[i][j]).getFtype());
                        selectedFactType.setTitle(((FactType) selectedFactTypes[i][j]).getFtype() + ":");
                    }

                } else if (j == 1) {

                    if (selectedFactTypes[i][j] instanceof Boolean && selectedFactType != null) {
                        selectedFactType.setShowDate((Boolean) selectedFactTypes[i][j]);
                    }

                } else if (j == 2) {

                    if (selectedFactTypes[i][j] instanceof Boolean && selectedFactType != null) {
                        selectedFactType.setShowPlace((Boolean) selectedFactTypes[i][j]);
                    }

                } else if (j == 3) {

                    if (selectedFactTypes[i][j] instanceof Boolean && selectedFactType != null) {
                        selectedFactType.setShowDetail((Boolean) selectedFactTypes[i][j]);
                    }

                } else if (j == 4) {

                    if (selectedFactTypes[i][j] instanceof String && selectedFactType != null && !((String) selectedFactTypes[i][j]).isEmpty()) {
                        selectedFactType.setTitle((String) selectedFactTypes[i][j]);
                    }

                }

            }

            if (selectedFactType != null) {
                factTypeDictionary.add(selectedFactType);
            }

        }

        return factTypeDictionary;

    }

    /**
     * Falls back to the default rows when the user has made no choice.
     */
    public List<SelectedFactType> getSelectedFactTypeList() {
        setupFactTypes();
        return getSelectedFactTypeList(selectedFactTypes);
    }

    /**
     * Requires storageDictionary to hold pixel positions, images and facts, as left by
     * calculateChartNodes and setChartNodeImagesAndFacts. Background opacity is reset on both the
     * scene and the slider, so the two agree.
     */
    public synchronized void populateChart(String title, TreeType treeType) {

        createNodesAndConnections(treeType);

        scene.createChartTitle(title);
        scene.setBackgroundOpacity(0);

        view.setOpacityValue(0);
        updateScene();
    }

    /**
     * Builds a fan chart around root with the given number of rings. Type "Half" draws a half
     * circle; any other type draws a full circle.
     */
    public synchronized void createFanChart(String title, int generation, String type) {

        createFanNodes(generation, type);

        scene.createChartTitle(title);
        scene.setBackgroundOpacity(0);

        view.setOpacityValue(0);
        updateScene();

    }

    /**
     * Walks root's ancestors depth first with an explicit stack, numbering each person Ahnentafel
     * style: root is 1, and the parents of n are 2n and 2n+1. Each person becomes an arc in ring
     * g, with radius 100g and width 100, and each parent inherits half of the child's angle range.
     * The arcs are then offset so every ring shares one centre, and all are grouped under one
     * RingChartWidget.
     */
    public void createFanNodes(int generation, String type) {

        HashMap<Integer, Individual> sequence = new HashMap<>();
        HashMap<Integer, Integer> generationTrace = new HashMap<>();
        HashMap<Integer, Double> startTrace = new HashMap<>();
        HashMap<Integer, Double> endTrace = new HashMap<>();
        List<Widget> widgetList = new ArrayList<>();

        sequence.put(1, root);

        Stack<Integer> trace = new Stack<>();

        int traceId = 1;
        int currentGeneration = 1;
        int maximumGeneration = 1;
        double start = 0;
        double end = 360;

        // A full fan spans 0 to 360 degrees; "Half" spans 0 to 180.
        if (type.equals("Half")) {
            end = 180.0;
        }

        Individual individual;

        Color yellow = new Color(253, 249, 227);
        Color red = new Color(251, 234, 232);
        Color green = new Color(243, 249, 239);
        Color blue = new Color(228, 248, 246);
        Color yellow_red = new Color(252, 242, 230);
        Color green_blue = new Color(236, 249, 243);
        Color all = new Color(244, 246, 237);
        double rw = 100.0;

        while (traceId != 0) {

            if (currentGeneration > maximumGeneration) {
                maximumGeneration = currentGeneration;
            }

            // Each popped sequence number maps back to the person pushed with it. Generation and
            // angle range come from the trace maps filled at push time.
            individual = sequence.get(traceId);

            // Root's label has no leading space while other arcs get one. A second line holds the
            // birth and death dates joined by " - ".
            String label;
            if (traceId == 1) {
                label = individual.getNewName();
            } else {
                label = " " + individual.getNewName();
            }

            if (individual.getBirth() != null) {

                Fact fact = individual.getBirth();
                label += System.lineSeparator() + " " + ((fact.getRecognisedDate()).shortValue() == 1 ? fact.getChartFormattedDate(view.getDateDisplayFormat()) : fact.getStringDate());

            } else {
                label += System.lineSeparator() + " ";
            }

            label += " - ";

            if (individual.getDeath() != null) {
                Fact fact = individual.getDeath();
                label += (fact.getRecognisedDate()).shortValue() == 1 ? fact.getChartFormattedDate(view.getDateDisplayFormat()) : fact.getStringDate();
            }

            RingArc arc = new RingArc();
            arc.setGeneration(currentGeneration);
            arc.setLabel(label);

            // Ring g reaches radius 100g, so generation 1 has radius 100 and generation 3 has
            // radius 300. The widget box is twice the radius on each side.
            double radius = rw + (rw * (currentGeneration - 1));
            arc.setRadius(radius);
            arc.setRingwidth(rw);
            arc.setStart(start);
            arc.setEnd(end);

            Widget widget = new RingArcChartWidget(scene, arc);
            widgetList.add(widget);

            ((RingArcChartWidget) widget).setIndiId(individual.getId());

            Dimension d = new Dimension();
            d.setSize(radius * 2, radius * 2);
            ((RingArcChartWidget) widget).setSize(d);

            // For an arc lying within 0 to 180 degrees, a male parent gets the upper half of its
            // range; for other arcs, a female parent does. This choice decides which parent gets
            // sequence 2n+1.
            String defaultSex = "F";
            if (start >= 0 && end <= 180) {
                defaultSex = "M";
            }

            // Colour depends on the 45-degree sector the arc fits inside, with the same colour for
            // the mirror sector 180 degrees further on. Arcs spanning two sectors get a blend,
            // arcs within one half get "all", and wider arcs such as a full-circle root get no
            // colour. The first matching test wins, so a 0 to 45 arc is yellow, not yellow_red.
            if (start >= 0 && end <= 45 || start >= 180 && end <= 225) {
                arc.setColor(yellow);
            } else if (start >= 45 && end <= 90 || start >= 225 && end <= 270) {
                arc.setColor(red);
            } else if (start >= 90 && end <= 135 || start >= 270 && end <= 315) {
                arc.setColor(green);
            } else if (start >= 135 && end <= 180 || start >= 315 && end <= 360) {
                arc.setColor(blue);
            } else if (start >= 0 && end <= 90 || start >= 180 && end <= 270) {
                arc.setColor(yellow_red);
            } else if (start >= 90 && end <= 180 || start >= 270 && end <= 360) {
                arc.setColor(green_blue);
            } else if (start >= 0 && end <= 180 || start >= 180 && end <= 360) {
                arc.setColor(all);
            } else {
                arc.setColor(null);
            }

            // Parents are only fetched while another ring is allowed, so at most generation rings
            // are drawn.
            if (currentGeneration < generation) {

                List<Individual> parents = IndividualDao.getInstance().getParents(individual);
                boolean isMotherIdentified = false;

                // The second parent is placed first. It takes 2n+1 and the upper half when its sex
                // matches defaultSex; otherwise it takes 2n and the lower half.
                if (!parents.isEmpty() && parents.size() > 1) {

                    int sequenceNo;

                    if (defaultSex.equals(parents.get(1).getSex())) {
                        sequenceNo = (traceId * 2) + 1;
                        isMotherIdentified = true;
                        startTrace.put(sequenceNo, new Double(start + ((end - start) / 2)));
                        endTrace.put(sequenceNo, new Double(end));
                    } else {
                        sequenceNo = traceId * 2;
                        startTrace.put(sequenceNo, new Double(start));
                        endTrace.put(sequenceNo, new Double(start + ((end - start) / 2)));
                    }

                    trace.push(sequenceNo);
                    sequence.put(sequenceNo, parents.get(1));
                    generationTrace.put(sequenceNo, currentGeneration + 1);

                }

                // The first parent takes the slot the second did not. A lone parent takes 2n
                // unless its sex matches defaultSex. Beyond the first ring, a lone 2n parent keeps
                // the child's whole range, so a missing parent leaves no empty gap.
                if (!parents.isEmpty()) {

                    int sequenceNo;

                    if (isMotherIdentified) {
                        sequenceNo = traceId * 2;
                        startTrace.put(sequenceNo, new Double(start));
                        endTrace.put(sequenceNo, new Double(parents.size() <= 1 && currentGeneration != 1 ? end : start + ((end - start) / 2)));
                    } else {

                        if (parents.size() <= 1 && !defaultSex.equals(parents.get(0).getSex())) {
                            sequenceNo = traceId * 2;
                            startTrace.put(sequenceNo, new Double(start));
                            endTrace.put(sequenceNo, new Double(parents.size() <= 1 && currentGeneration != 1 ? end : start + ((end - start) / 2)));

                        } else {

                            sequenceNo = (traceId * 2) + 1;
                            startTrace.put(sequenceNo, new Double(start + ((end - start) / 2)));
                            endTrace.put(sequenceNo, new Double(end));

                        }

                    }

                    // This parent is pushed after the second one, so the first parent's branch is
                    // popped and drawn first.
                    trace.push(sequenceNo);
                    sequence.put(sequenceNo, parents.get(0));
                    generationTrace.put(sequenceNo, currentGeneration + 1);

                }
            }

            // Sequence 0 is never assigned to a person, so it marks an empty stack and ends the
            // walk.
            traceId = trace.isEmpty() ? 0 : trace.pop();

            if (traceId != 0) {
                currentGeneration = generationTrace.get(traceId);
                start = startTrace.get(traceId);
                end = endTrace.get(traceId);
            }

        }

        int minX = 0, minY = 0;

        int index = 0;
        for (Widget widget : widgetList) {

            RingArcChartWidget w = (RingArcChartWidget) widget;

            RingArc ringArc = w.getArc();

            // Smaller rings are shifted by 100 per missing ring so that all centres coincide.
            // Example with 3 rings: ring 1 (box 200) is offset 200 and ring 3 (box 600) is offset
            // 0, and both are centred at 300.
            int distance = (maximumGeneration - ringArc.getGeneration()) * 100;
            w.setDistance(new Point(distance, distance));

            w.calculateBounds();

            Rectangle rectangle = w.getPreferredBounds();

            // Tracks the smallest offset corner over all arcs, so everything can later be shifted
            // to start at 0.
            if (index == 0 || minX > (distance + rectangle.x)) {
                minX = distance + rectangle.x;
            }

            if (index == 0 || minY > (distance + rectangle.y)) {
                minY = distance + rectangle.y;
            }

            index++;
        }

        // Adding a Ring node gives the scene one RingChartWidget to hold all the arcs.
        Widget ringChartWidget = scene.addNode(new Ring());

        for (Widget widget : widgetList) {

            RingArcChartWidget w = (RingArcChartWidget) widget;

            Point p = w.getDistance();

            // Arc offsets are relative to the ring container, whose top-left corner is the
            // smallest corner found above.
            widget.setPreferredLocation(new Point(p.x - minX, p.y - minY));
            ringChartWidget.addChild(widget);

        }

        // The whole fan sits at (50, 100) in the scene.
        ringChartWidget.setPreferredLocation(new Point(50, 100));

    }

  /**
   * Lays out root and the requested generations on a grid, then converts the grid to pixels and
   * tidies it. PEDIGREE and ANCESTORS search parents only, DESCENDANTS searches spouses and
   * children, and FULL and HOURGLASS search both. ancestorsGeneration is the highest generation
   * reached; descendantsGeneration bounds the descendant search from below, since descendant
   * generation numbers fall below 0.
   */
  public synchronized void calculateChartNodes(int ancestorsGeneration, int descendantsGeneration, TreeType treeType, Direction treeStyle) {
    initStorageDictionary();
    initGenerationDictionary();
    int currentGeneration = 0;
    int x = 0;
    int y = 0;
    // Root sits at grid (0, 0) in generation 0. The search methods read root's Storage by id, so
    // root must be stored first.
    saveNodeStatus(root, currentGeneration, x, y);
    if (treeType == TreeType.FULL ||
        treeType == TreeType.PEDIGREE ||
        treeType == TreeType.HOURGLASS ||
        treeType == TreeType.ANCESTORS) {
      findParents(treeType, root, ancestorsGeneration, descendantsGeneration);
    }
    if (treeType == TreeType.FULL ||
        treeType == TreeType.HOURGLASS ||
        treeType == TreeType.DESCENDANTS) {
      findSpousesAndChildren(treeType, root, ancestorsGeneration, descendantsGeneration);
    }
    // Conversion from grid to pixels happens before the normalising passes, which work in pixel
    // units.
    ConvertToRealPositions(treeStyle);
    if (treeType == TreeType.HOURGLASS ||
        treeType == TreeType.ANCESTORS) {
      // HOURGLASS runs this ancestor pass and then the descendant pass; the descendant pass moves
      // the ancestors by however far the root shifted.
      normaliseAncestorsLocation();
    }
    if (treeType == TreeType.PEDIGREE) {
      normalisePedigreeLocation();
    }
    if (treeType == TreeType.HOURGLASS ||
        treeType == TreeType.DESCENDANTS) {
      normaliseDescendantsLocation();
    }
    // The final shift moves the chart so the leftmost and topmost nodes leave room for the padding
    // and the title.
    normaliseNodes();
  }

  /**
   * Ensures selectedFactTypes is set before it is read.
   */
  public void setupFactTypes() {
    if (selectedFactTypes == null) {
      initFactTypes();
      selectedFactTypes = defaultSelectedFactTypes;
    }
  }

  /**
   * Attaches each laid-out person's portrait and fact lines to their Storage before populateChart
   * copies them into widgets. This makes database calls for every entry. Empty fact lines are not
   * stored, so a person only gets lines for types they have data for.
   */
  public void setChartNodeImagesAndFacts() {
    List<SelectedFactType> factTypeList = getSelectedFactTypeList();
    for (final Integer id : storageDictionary.keySet()) {
      Storage storage = storageDictionary.get(id);
      Individual individual = storage.getIndividual();
      storage.setImage(getIndividualImage(individual));
      List<Fact> facts = getIndiFacts(individual.getId());
      for (SelectedFactType selectedFactType : factTypeList) {
        String factData = getSelectedIndividualFact(facts, selectedFactType);
        if (factData.isEmpty()) {
          continue;
        }
        storage.setFact(factData);
      }
    }
  }

  /**
   * The first pass creates one IndividualChartWidget per Storage and copies the image and text
   * into it; the second pass adds edges. The scene's node objects are the Storage instances, so
   * edges are attached through storageDictionary lookups while anchors use the widgets.
   */
  private synchronized void createNodesAndConnections(TreeType treeType) {
    HashMap<Integer, Widget> widgetDictionary = new HashMap<Integer, Widget>();
    for (final Integer id : storageDictionary.keySet()) {
      Storage storage = storageDictionary.get(id);
      IndividualChartWidget widget = (IndividualChartWidget) scene.addNode(storage);
      Individual individual = storage.getIndividual();
      widget.setId(id);
      if (storage.getImage() != null) {
        widget.setImage(storage.getImage());
        // Image-type codes written here and read back by setChart: 4 is a real photo, 1 male, 2
        // female, 3 unknown.
        widget.setImageType(4);
      }
      else {
        widget.setImage(getSilhouetteImage(individual));
        if (individual != null && "F".equals(individual.getSex())) {
          widget.setImageType(2);
        }
        else if (individual != null && "M".equals(individual.getSex())) {
          widget.setImageType(1);
        }
        else {
          widget.setImageType(3);
        }
      }
      // The image is dropped from Storage once the widget holds it.
      storage.setImage(null);
      widget.setNameLabel(individual.getNewName());
      for (String fact : storage.getFacts()) {
        widget.setFactLabel(fact);
      }
      storage.setFact(null);
      widget.setPreferredLocation(new Point(storage.getX(), storage.getY()));
      widgetDictionary.put(id, widget);
    }
    for (final Integer id : widgetDictionary.keySet()) {
      Storage storage = storageDictionary.get(id);
      IndividualChartWidget widget = (IndividualChartWidget) widgetDictionary.get(id);
      // Pedigree charts use vertical spouse links and the pedigree router for parent links, then
      // skip the generic rules below.
      if (treeType == TreeType.PEDIGREE) {
        // spouse
        if (storage.hasSpouses() && storage.isSpouse()) {
          // Only a node flagged as spouse draws its couple links, so each couple gets one link:
          // findParents flags mothers, and findSpousesAndChildren flags the spouse it adds.
          for (Integer i : storage.getSpouses().keySet()) {
            IndividualChartWidget spouseWidget = (IndividualChartWidget) widgetDictionary.get(storage.getSpouses().get(i));
            IndividualConnectionWidget edge = (IndividualConnectionWidget) scene.addEdge(new Object());
            scene.setEdgeSource(edge, storageDictionary.get(widget.getId()));
            scene.setEdgeTarget(edge, storageDictionary.get(spouseWidget.getId()));
            edge.setSourceId(widget.getId());
            edge.setSourceAnchorMethod("direct");
            edge.setSourceAnchorDirection("vertical");
            edge.setTargetId(spouseWidget.getId());
            edge.setTargetAnchorMethod("direct");
            edge.setTargetAnchorDirection("vertical");
            edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.VERTICAL));
            edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(spouseWidget, AnchorFactory.DirectionalAnchorKind.VERTICAL));
            edge.setRouter(TreeViewScene.ROUTER_SPOUSE_VERTICAL);
            edge.setRouterType("spouse_v");
          }
        }
        // child
        if (!storage.hasChildren()) {
          continue;
        }
        // Every parent with children links to each child, from the child's side to the parent's
        // top or bottom.
        for (Integer i : storage.getChildren().keySet()) {
          List<Integer> children = storage.getChildren().get(i);
          for (Integer child : children) {
            IndividualChartWidget childWidget = (IndividualChartWidget) widgetDictionary.get(child);
            IndividualConnectionWidget edge = (IndividualConnectionWidget) scene.addEdge(new Object());
            scene.setEdgeSource(edge, storageDictionary.get(childWidget.getId()));
            scene.setEdgeTarget(edge, storage);
            edge.setSourceId(childWidget.getId());
            edge.setSourceAnchorMethod("direct");
            edge.setSourceAnchorDirection("horizontal");
            edge.setTargetId(widget.getId());
            edge.setTargetAnchorMethod("direct");
            edge.setTargetAnchorDirection("vertical");
            edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(childWidget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
            edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.VERTICAL));
            edge.setRouter(TreeViewScene.ROUTER_PEDIGREE);
            edge.setRouterType("pedigree");
          }
        }
        continue;
      }

      // spouse
      if (storage.hasSpouses() && storage.isSpouse()) {
        // In FULL charts, spouse links are drawn for every generation; otherwise only at
        // generation 0 and below, because ancestor couples are handled in the next block.
        if (treeType == TreeType.FULL || storage.getGeneration() < 1) {
          for (Integer i : storage.getSpouses().keySet()) {
            IndividualChartWidget spouseWidget = (IndividualChartWidget) widgetDictionary.get(storage.getSpouses().get(i));
            IndividualConnectionWidget edge = (IndividualConnectionWidget) scene.addEdge(new Object());
            scene.setEdgeSource(edge, storageDictionary.get(widget.getId()));
            scene.setEdgeTarget(edge, storageDictionary.get(spouseWidget.getId()));
            edge.setSourceId(widget.getId());
            edge.setSourceAnchorMethod("direct");
            edge.setSourceAnchorDirection("horizontal");
            edge.setTargetId(spouseWidget.getId());
            edge.setTargetAnchorMethod("direct");
            edge.setTargetAnchorDirection("horizontal");
            edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
            edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(spouseWidget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
            edge.setRouter(TreeViewScene.ROUTER_SPOUSE);
            edge.setRouterType("spouse");
          }
        }
      }
      // Ancestor generations of HOURGLASS and ANCESTORS charts get horizontal spouse links, and
      // child links that run from the child's top or bottom to the parent's side through the
      // ancestors router. The continue keeps these nodes out of the descendant rule below.
      if ((treeType == TreeType.HOURGLASS || treeType == TreeType.ANCESTORS) && storage.getGeneration() > 0) {
        // spouse
        if (storage.hasSpouses() && storage.isSpouse()) {
          for (Integer i : storage.getSpouses().keySet()) {
            IndividualChartWidget spouseWidget = (IndividualChartWidget) widgetDictionary.get(storage.getSpouses().get(i));
            IndividualConnectionWidget edge = (IndividualConnectionWidget) scene.addEdge(new Object());
            scene.setEdgeSource(edge, storageDictionary.get(widget.getId()));
            scene.setEdgeTarget(edge, storageDictionary.get(spouseWidget.getId()));
            edge.setSourceId(widget.getId());
            edge.setSourceAnchorMethod("direct");
            edge.setSourceAnchorDirection("horizontal");
            edge.setTargetId(spouseWidget.getId());
            edge.setTargetAnchorMethod("direct");
            edge.setTargetAnchorDirection("horizontal");
            edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
            edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(spouseWidget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
            edge.setRouter(TreeViewScene.ROUTER_SPOUSE);
            edge.setRouterType("spouse");
          }
        }
        // child, drawn with the ancestors router
        if (!storage.hasChildren()) {
          continue;
        }
        for (Integer i : storage.getChildren().keySet()) {
          List<Integer> children = storage.getChildren().get(i);
          for (Integer child : children) {
            IndividualChartWidget childWidget = (IndividualChartWidget) widgetDictionary.get(child);
            IndividualConnectionWidget edge = (IndividualConnectionWidget) scene.addEdge(new Object());
            scene.setEdgeSource(edge, storageDictionary.get(childWidget.getId()));
            scene.setEdgeTarget(edge, storageDictionary.get(widget.getId()));
            edge.setSourceId(childWidget.getId());
            edge.setSourceAnchorMethod("direct");
            edge.setSourceAnchorDirection("vertical");
            edge.setTargetId(widget.getId());
            edge.setTargetAnchorMethod("direct");
            edge.setTargetAnchorDirection("horizontal");
            edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(childWidget, AnchorFactory.DirectionalAnchorKind.VERTICAL));
            edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
            edge.setRouter(TreeViewScene.ROUTER_ANCESTORS);
            edge.setRouterType("ancestors");
          }
        }
        continue;
      }

      // child
      if (storage.isSpouse() && storage.hasChildren()) {
        // Descendant rule: only the flagged spouse of each couple links to the children, through
        // custom anchors and the child router, so each child gets a single parent link.
        for (Integer i : storage.getChildren().keySet()) {
          List<Integer> children = storage.getChildren().get(i);
          for (Integer child : children) {
            IndividualChartWidget childWidget = (IndividualChartWidget) widgetDictionary.get(child);
            IndividualConnectionWidget edge = (IndividualConnectionWidget) scene.addEdge(new Object());
            scene.setEdgeSource(edge, storageDictionary.get(widget.getId()));
            scene.setEdgeTarget(edge, storageDictionary.get(childWidget.getId()));
            edge.setSourceId(widget.getId());
            edge.setSourceAnchorMethod("custom");
            edge.setSourceAnchorDirection("horizontal");
            edge.setTargetId(childWidget.getId());
            edge.setTargetAnchorMethod("custom");
            edge.setTargetAnchorDirection("vertical");
            edge.setSourceAnchor(new CustomAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL, 0));
            edge.setTargetAnchor(new CustomAnchor(childWidget, AnchorFactory.DirectionalAnchorKind.VERTICAL, 0));
            edge.setRouter(TreeViewScene.ROUTER_CHILD);
            edge.setRouterType("custom");
          }
        }
      }
    }
  }

  private void saveNodeStatus(Individual individual, int currentGeneration, int x, int y) {
    saveNodeStatusById(individual.getId(), individual, currentGeneration, x, y);
  }

  /**
   * Creates a fresh Storage for id and appends id to its generation list. Callers must pick unused
   * ids; reusing one would replace the Storage while listing the id twice.
   */
  private void saveNodeStatusById(int id, Individual individual, int currentGeneration, int x, int y) {
    Storage storage = new Storage(x, y, currentGeneration, individual);
    storageDictionary.put(id, storage);
    if (generationDictionary.containsKey(currentGeneration)) {
      Generation gen = generationDictionary.get(currentGeneration);
      gen.add(id);
    }
    else {
      Generation gen = new Generation(currentGeneration);
      gen.add(id);
      generationDictionary.put(currentGeneration, gen);
    }
  }

  /**
   * Converts every stored grid position to pixels. Only vertical layouts subtract the lowest
   * generation; horizontal layouts leave descendant columns at negative x for normaliseNodes to
   * shift.
   */
  private void ConvertToRealPositions(Direction treeStyle) {
    int height = getHeight(treeStyle);
    int minGeneration = 0;
    if (treeStyle == Direction.VERTICAL) {
      minGeneration = getMinimumGeneration();
    }
    for (Integer key : generationDictionary.keySet()) {
      List<Integer> list = generationDictionary.get(key).getList();
      for (Integer id : list) {
        setNodeRealLocation(treeStyle, height, minGeneration, id);
      }
    }
  }

  /**
   * Only the first id of each generation list is checked, treating list order as left-to-right
   * order. Example: smallest x -350 and smallest y 0 give shifts of +400 in x and +100 in y. When
   * the leftmost x is already 50, the subtraction gives 0 and nothing is shifted, y included.
   */
  private void normaliseNodes() {
    int leftMostX = 0;
    int topMostY = 0;
    int index = 0;
    for (Integer key : generationDictionary.keySet()) {
      List<Integer> list = generationDictionary.get(key).getList();
      int id = list.get(0);
      Storage storage = storageDictionary.get(id);
      if (index == 0) {
        leftMostX = storage.getX();
        topMostY = storage.getY();
        index++;
        continue;
      }
      if (leftMostX > storage.getX()) {
        leftMostX = storage.getX();
      }
      if (topMostY > storage.getY()) {
        topMostY = storage.getY();
      }
    }
    leftMostX = leftMostX - padding;
    topMostY = topMostY - padding - titleDistance;
    if (leftMostX != 0) {
      for (Integer key : storageDictionary.keySet()) {
        Storage storage = storageDictionary.get(key);
        storage.setX(storage.getX() - leftMostX);
        storage.setY(storage.getY() - topMostY);
      }
    }
  }

  /**
   * Vertical, with y equal to the generation: x is slot times 350, and y is measured down from the
   * top so higher generations sit higher. Example with generations -1 to 2 (height 550):
   * generation 2 lands at y 0 and generation -1 at y 450. Horizontal: y is slot times 150 and x is
   * generation times 350.
   */
  private void setNodeRealLocation(Direction treeStyle, int height, int minGeneration, int id) {
    if (!storageDictionary.containsKey(id)) {
      return;
    }
    Storage storage = storageDictionary.get(id);
    int x;
    int y;
    if (treeStyle == Direction.VERTICAL) {
      x = storage.getX() * (nodeWidth + generationGap);
      y = height - (storage.getY() - minGeneration) * (nodeHeight + generationGap) - nodeHeight;
    }
    else {
      y = storage.getX() * (nodeHeight + generationGap);
      x = storage.getY() * (nodeWidth + generationGap);
    }
    storage.setX(x);
    storage.setY(y);
  }

  /**
   * In the vertical case, the width leaves one spare slot beyond the widest generation, and the
   * last gap is not counted.
   */
  private int getWidth(Direction treeStyle) {
    int width = 0;
    if (treeStyle == Direction.VERTICAL) {
      width = (getMaximumGenerationSize() + 1) * (nodeWidth + generationGap) - generationGap;
    }
    else {
      width = (getMaximumGeneration() - getMinimumGeneration() + 1) * (nodeWidth + generationGap) - generationGap;
    }
    return width;
  }

  /**
   * Returns the total pixel height of the generation rows (vertical) or of the widest generation's
   * slots (horizontal), without a trailing gap. Example: generations -1 to 2 in vertical give 4 *
   * 150 - 50 = 550.
   */
  private int getHeight(Direction treeStyle) {
    int height = 0;
    if (treeStyle == Direction.VERTICAL) {
      height = (getMaximumGeneration() - getMinimumGeneration() + 1) * (nodeHeight + generationGap) - generationGap;
    }
    else {
      height = (getMaximumGenerationSize()) * (nodeHeight + generationGap) - generationGap;
    }
    return height;
  }

	//Make sure that the ancestor in the left starts at the same X position with the ancestor's offspring
	private void normaliseAncestorsLocation(){		
		// Ancestor pass over pixel x values. Generations are visited from the second highest down
		// to the root, so a node's parents are already placed when it is centred between them. If
		// centring pushes a node left into earlier nodes, those nodes move left together with all
		// their ancestors; if it pushes the node right, the later nodes of the generation move
		// right. Nodes without a father are packed one slot after the previous node.
		int nodeId = 0;
		List<Integer> list = null; 
		Generation generationStorage = null;
			
		ArrayList<Integer> ancestorIds = new ArrayList<Integer>();		
		
		// The walk starts one below the top generation, because the top row has no stored parents
		// to centre on.
		for (int generation = this.getMaximumGeneration()-1; generation >= 0; generation--) {
			generationStorage = generationDictionary.get(generation);
			list = generationStorage.getList();			
			
			for (int i = 0; i < generationStorage.getSize(); i++) {
				nodeId = list.get(i);									
				
				Storage node = storageDictionary.get(nodeId);
				
				if(node.hasFather()){
					int fatherId = node.getFather();
					int motherId = node.getMother();
					
					Storage father = storageDictionary.get(fatherId);
					Storage mother = storageDictionary.get(motherId);
											
					// Centring assumes the father is placed left of the mother, which findParents
					// arranges by giving the mother the slot after his.
					int fatherX = father.getX();
					int motherX = mother.getX();
					
					//NOTE: in case father has no further parental information, father's X location will not be updated. Need to update 
					if(!father.hasFather() && mother.hasFather() ){
						// A father with no further ancestors has not been moved by earlier passes,
						// so he is put one slot (350) left of his mother to keep the pair
						// together.
						fatherX = motherX - (nodeWidth + generationGap);
						father.setX(fatherX);
					}					
					
					//The node should be located in the exactly central midpoint of the two parents
					double middleDistance = Math.abs(fatherX - motherX)  / 2.0; 
					
					// A positive value means the node moves left to reach the midpoint. Example: a
					// father at 0 and a mother at 350 put the node at 175.
					double moveDistance = node.getX() - (fatherX + middleDistance);
					
					//Move the node to the center of his parents
					node.setX(fatherX + middleDistance);					
					
					if(moveDistance > 0)
					{
						int previousIndex = i-1;
						if(previousIndex >= 0){
							int previousNodeId = list.get(previousIndex);
								
							Storage previousNode = storageDictionary.get(previousNodeId);
							
							int previousNodeX = previousNode.getX();
							
							//If the previous node has exceeded the father node, then we need to move the previous nodes and their ancestors
							int overlappingDistance = previousNodeX - fatherX;
							// Earlier nodes and their ancestors move left by the overlap plus half
							// a slot (175), which clears the father's position.
							if(overlappingDistance >= 0){
								for (int newIndex = i-1; newIndex >= 0; newIndex--) {
									int tempNodeId = list.get(newIndex);
																	
									ancestorIds.add(tempNodeId);
									
									ancestorIds.addAll(findAncestors(tempNodeId));
								}
															
								for (Integer tempId : ancestorIds) {
									storageDictionary.get(tempId).setX(storageDictionary.get(tempId).getX() - overlappingDistance - 0.5*(nodeWidth + generationGap));
								}									
								
								ancestorIds.clear();
							}
							
						}											
					}
					else if(moveDistance < 0)
					{
						//If exceed the junior node, move the junior nodes
						int nextIndex = i+1;
						
						if(nextIndex < generationStorage.getSize()){
							int nextNodeId = list.get(nextIndex);
							
							Storage nextNode = storageDictionary.get(nextNodeId);
							
							int nextNodeX = nextNode.getX();
							
							//If the next node overlaps the mother node, then we need to move the following nodes
							int overlappingDistance = nextNodeX - motherX;
							// Only the later nodes, not their ancestors, move right by the overlap
							// plus half a slot.
							if(overlappingDistance <= 0){
								for (int newIndex = i+1; newIndex < generationStorage.getSize(); newIndex++) {
									int tempNodeId = list.get(newIndex);
																	
									ancestorIds.add(tempNodeId);
								}
															
								for (Integer tempId : ancestorIds) {
									storageDictionary.get(tempId).setX(storageDictionary.get(tempId).getX() - overlappingDistance + 0.5*(nodeWidth + generationGap));
								}									
								
								ancestorIds.clear();
							}						
						}												
					}
				}
				else{
					// A node with no father is packed right after the previous node in the list.
					int previousIndex = i-1;
					if(previousIndex >= 0){
						int previousNodeId = list.get(previousIndex);
						
						Storage previousNode = storageDictionary.get(previousNodeId);
						
						int previousNodeX = previousNode.getX();
						
						node.setX(previousNodeX + (nodeWidth + generationGap));						
					}
				}				
			}
		}
	}
	
	//Make sure that the ancestor in the left starts at the same Y position with the ancestor's offspring
	private void normalisePedigreeLocation(){		
		// Same centring pass as normaliseAncestorsLocation, but along y with slots of nodeHeight +
		// generationGap (150); it runs for PEDIGREE charts.
		int nodeId = 0;
		List<Integer> list = null; 
		Generation generationStorage = null;
			
		ArrayList<Integer> ancestorIds = new ArrayList<Integer>();		
		
		for (int generation = this.getMaximumGeneration()-1; generation >= 0; generation--) {
			generationStorage = generationDictionary.get(generation);
			list = generationStorage.getList();			
			
			for (int i = 0; i < generationStorage.getSize(); i++) {
				nodeId = list.get(i);									
				
				Storage node = storageDictionary.get(nodeId);
				
				if(node.hasFather()){
					int fatherId = node.getFather();
					int motherId = node.getMother();
					
					Storage father = storageDictionary.get(fatherId);
					Storage mother = storageDictionary.get(motherId);
											
					int fatherY = father.getY();
					int motherY = mother.getY();
					
					//NOTE: in case father has no further parental information, father's Y location will not be updated. Need to update 
					if(!father.hasFather() && mother.hasFather() ){
						fatherY = motherY - (nodeHeight + generationGap);
						father.setY(fatherY);
					}					
					
					//The node should be located in the exactly central midpoint of the two parents
					double middleDistance = Math.abs(fatherY - motherY)  / 2.0; 
					
					// Example: a father at y 0 and a mother at y 150 put the node at y 75.
					double moveDistance = node.getY() - (fatherY + middleDistance);
					
					//Move the node to the center of his parents
					node.setY(fatherY + middleDistance);					
					
					if(moveDistance > 0)
					{
						int previousIndex = i-1;
						if(previousIndex >= 0){
							int previousNodeId = list.get(previousIndex);
								
							Storage previousNode = storageDictionary.get(previousNodeId);
							
							int previousNodeY = previousNode.getY();
							
							//If the previous node has exceeded the father node, then we need to move the previous nodes and their ancestors
							int overlappingDistance = previousNodeY - fatherY;
							// Earlier nodes and their ancestors move up by the overlap plus half a
							// slot (75).
							if(overlappingDistance >= 0){
								for (int newIndex = i-1; newIndex >= 0; newIndex--) {
									int tempNodeId = list.get(newIndex);
																	
									ancestorIds.add(tempNodeId);
									
									ancestorIds.addAll(findAncestors(tempNodeId));
								}
															
								for (Integer tempId : ancestorIds) {
									storageDictionary.get(tempId).setY(storageDictionary.get(tempId).getY() - overlappingDistance - 0.5*(nodeHeight + generationGap));
								}									
								
								ancestorIds.clear();
							}
							
						}											
					}
					else if(moveDistance < 0)
					{
						//If exceed the junior node, move the junior nodes
						int nextIndex = i+1;
						
						if(nextIndex < generationStorage.getSize()){
							int nextNodeId = list.get(nextIndex);
							
							Storage nextNode = storageDictionary.get(nextNodeId);
							
							int nextNodeY = nextNode.getY();
							
							//If the next node overlaps the mother node, then we need to move the following nodes
							int overlappingDistance = nextNodeY - motherY;
							// Later nodes move down by the overlap plus half a slot.
							if(overlappingDistance <= 0){
								for (int newIndex = i+1; newIndex < generationStorage.getSize(); newIndex++) {
									int tempNodeId = list.get(newIndex);
																	
									ancestorIds.add(tempNodeId);
								}
															
								for (Integer tempId : ancestorIds) {
									storageDictionary.get(tempId).setY(storageDictionary.get(tempId).getY() - overlappingDistance + 0.5*(nodeHeight + generationGap));
								}									
								
								ancestorIds.clear();
							}						
						}												
					}
				}
				else{
					// A node with no father goes one slot below the previous node.
					int previousIndex = i-1;
					if(previousIndex >= 0){
						int previousNodeId = list.get(previousIndex);
						
						Storage previousNode = storageDictionary.get(previousNodeId);
						
						int previousNodeY = previousNode.getY();
						
						node.setY(previousNodeY + nodeHeight + generationGap);						
					}
				}				
			}
		}
	}
	
	//Place each parent node at the central point of its children
	private void normaliseDescendantsLocation(){
		// Descendant pass: visits generations from one above the deepest up to the root, centring
		// each couple over its children and pushing neighbours aside when they collide. It finally
		// moves every ancestor row by the distance the root travelled, so an hourglass stays
		// aligned.
		HashSet<Integer> descendantsIds = new HashSet<Integer>();
		
		//Get the original root location
		int rootId = generationDictionary.get(0).getList().get(0);				
		// The root is the first id in generation 0 because calculateChartNodes stores it before
		// anything else.
		int rootX = storageDictionary.get(rootId).getX();		
		
		// The deepest generation has no children in the chart, so the walk starts one above it.
		// With no descendants the minimum is 0, and the loop does nothing.
		for (int generation = getMinimumGeneration() + 1; generation <= 0; generation++) {
			Generation generationStorage = generationDictionary.get(generation);
			
			List<Integer> list = generationStorage.getList();			
			
			for (int i = 0; i < generationStorage.getSize(); i++) {
				int nodeId = list.get(i);									
				
				Storage node = storageDictionary.get(nodeId);							
				
				if(node.isSpouse() && node.hasChildren() ){					
					ArrayList<Integer> children = null;
					int spouseId = 0;
					// For a person with several families, only the last family in map iteration
					// order is used for centring.
					for (Integer ckey : node.getChildren().keySet()) {
						children = node.getChildren().get(ckey);
						spouseId = node.getSpouses().get(ckey);
					}
					
					if(children != null){
						int firstChildId = children.get(0);
						int lastChildId = children.get(children.size() - 1);
						
						Storage firstChild = storageDictionary.get(firstChildId);
						Storage lastChild = storageDictionary.get(lastChildId);
												
						int firstChildX = firstChild.getX();
						int lastChildX = lastChild.getX();
						
						// The flagged spouse sits half a slot right of the children's centre, with
						// its partner one slot to its left, so the couple straddles that centre.
						// Example: children at 0 and 700 give 350 + 175 = 525 for this node and
						// 175 for the partner, centred on 350.
						double middleDistance = Math.abs(firstChildX - lastChildX)  / 2.0 + 0.5*(nodeWidth + generationGap); 
						
						double moveDistance = node.getX() - (firstChildX + middleDistance);
						
						node.setX(firstChildX + middleDistance);					
						
						if(moveDistance > 0)
						{
							int previousIndex = i-1;
							if(previousIndex >= 0){
								int previousNodeId = list.get(previousIndex);
									
								Storage previousNode = storageDictionary.get(previousNodeId);
								
								int previousNodeX = previousNode.getX();
								
								//If the previous node overlaps this node, then we need to move the previous nodes and their descendants
								int overlappingDistance = previousNodeX - (node.getX() - (nodeWidth + generationGap));
								
								// Previous nodes and their descendants, spouses included, move
								// left by the overlap, so the nearest one ends one slot before
								// this node.
								if(overlappingDistance >= 0){
									for (int newIndex = previousIndex; newIndex >= 0; newIndex--) {
										int tempNodeId = list.get(newIndex);																		
										descendantsIds.add(tempNodeId);
										descendantsIds.addAll(findDescendants(tempNodeId));
									}
																
									for (Integer tempId : descendantsIds) {
										storageDictionary.get(tempId).setX(storageDictionary.get(tempId).getX() - overlappingDistance);
									}									
									
									descendantsIds.clear();
								}
								
							}											
						}
						else if(moveDistance < 0)
						{
							//If exceed the junior node, move the junior nodes
							int nextIndex = i+1;
							
							if(nextIndex < generationStorage.getSize()){
								int nextNodeId = list.get(nextIndex);
								
								Storage nextNode = storageDictionary.get(nextNodeId);
								
								int nextNodeX = nextNode.getX();
								
								//If the next node overlaps this node, then we need to move the following nodes
								int overlappingDistance = nextNodeX - (node.getX() + (nodeWidth + generationGap));
								
								// Later nodes move right until the first of them sits one slot
								// after this node. Their descendants stay where they are.
								if(overlappingDistance <= 0){
									for (int newIndex = nextIndex; newIndex < generationStorage.getSize(); newIndex++) {
										int tempNodeId = list.get(newIndex);
																		
										descendantsIds.add(tempNodeId);
									}
																
									for (Integer tempId : descendantsIds) {
										storageDictionary.get(tempId).setX(storageDictionary.get(tempId).getX() - overlappingDistance);
									}									
									
									descendantsIds.clear();
								}						
							}												
						}
						
						//Lastly, update the spouse's location
						int previousIndex = i-1;
						// The partner is moved only when it is the immediately previous entry in
						// the list.
						if(previousIndex >= 0){
							int previousNodeId = list.get(previousIndex);
							if(previousNodeId == spouseId){
								storageDictionary.get(previousNodeId).setX(node.getX() - (nodeWidth + generationGap));
							}
						}
					}					
				}
				else{
					// Nodes without children in view are packed one slot after the previous one.
					int previousIndex = i-1;
					if(previousIndex >= 0){
						int previousNodeId = list.get(previousIndex);
						
						Storage previousNode = storageDictionary.get(previousNodeId);
						
						int previousNodeX = previousNode.getX();
						
						node.setX(previousNodeX + (nodeWidth + generationGap));						
					}
				}				
			}
		}
		
		//Distance the root has been moved
		int newRootX = storageDictionary.get(rootId).getX();
		// Ancestor rows 1 to max shift by the root's movement; generation 0 itself was already
		// handled above.
		int movedDistance = newRootX - rootX;
		
		//Move the ancestors horizontally by the same distance
		for (int generation = 1; generation <= this.getMaximumGeneration(); generation++) {
			Generation generationStorage = generationDictionary.get(generation);
			
			List<Integer> list = generationStorage.getList();						
			
			for (int i = 0; i < generationStorage.getSize(); i++) {
				int nodeId = list.get(i);
				Storage node = storageDictionary.get(nodeId);				
				node.setX(node.getX() + movedDistance);
			} 
		}	
	}
	
	//Find all ancestors ids
	private ArrayList<Integer> findAncestors(int id){
		// Depth first, father before mother, through every stored ancestor, placeholders included.
		ArrayList<Integer> ancestorsList = new ArrayList<Integer>();
		
		Storage storage = null;
		if(storageDictionary.containsKey(id)){
			storage = storageDictionary.get(id);
		}
		
		//Find the father first
		if(storage != null && storage.hasFather()){
			ancestorsList.add(storage.getFather());
			ancestorsList.addAll(findAncestors(storage.getFather()));
		}
		
		//Find the mother secondly
		if(storage != null && storage.hasMother()){
			ancestorsList.add(storage.getMother());
			ancestorsList.addAll(findAncestors(storage.getMother()));
		}
		
		return ancestorsList;
	}
	
	//Find all descendants ids, including the spouses of the children
	private HashSet<Integer> findDescendants(int id){
		// Recursively collects the children of a flagged spouse, plus each child's spouses and
		// their descendants. Only flagged nodes expand, matching the one-flag-per-couple rule, and
		// the set drops repeats.
		HashSet<Integer> descendantsList = new HashSet<Integer>();
		
		Storage storage = null;
		if(storageDictionary.containsKey(id)){
			storage = storageDictionary.get(id);
		}
		
		if(storage != null && storage.hasChildren() && storage.isSpouse()){
			HashMap<Integer, ArrayList<Integer>> children = storage.getChildren();
			
			for(Integer key : children.keySet()){
				descendantsList.addAll(children.get(key));
				for (Integer i : children.get(key)) {
					int childId = i;
					
					Storage child = storageDictionary.get(childId);
					
					descendantsList.addAll(findDescendants(childId));
					
					if(child.hasSpouses()){
						HashMap<Integer, Integer> spouses = child.getSpouses();
						
						for (Integer s : spouses.keySet()) {
							int spouseId = spouses.get(s);
							
							descendantsList.add(spouseId);
							descendantsList.addAll(findDescendants(spouseId));
						}													
					}
				}
			}
		}		
		
		return descendantsList;
	}	
	
	//Get the greatest generation number
	private int getMaximumGeneration(){		
		// Starts at 0, so the result is never negative, even when only descendants are stored.
		int maximum = 0;
			
		for(Integer key: generationDictionary.keySet()){
			if(key > maximum){
				maximum = key;
			}
		}		
		
		return maximum;
	}
	
	//Get the smallest generation number
	private int getMinimumGeneration(){		
		// Starts at 0, so the result is 0 when there are no descendants.
		int minimum = 0;
			
		for(Integer key: generationDictionary.keySet()){
			if(key < minimum){
				minimum = key;
			}
		}		
		
		return minimum;
	}
	
	//This method is used to get the greatest generation size
	private int getMaximumGenerationSize(){
		// Largest number of ids in any one generation.
		int maximum = 0;
		
		for(Integer key: generationDictionary.keySet()){
			if(generationDictionary.get(key).getSize() > maximum){
				maximum = generationDictionary.get(key).getSize();
			}
		}		
	
		return maximum;
	}	
	
	//This method is used to identify the parent as father type or mother type by sex
	private void setParentsType(List<Individual> parents){
		// Tags each parent Individual with type "f" or "m" for findParents. The second parent
		// becomes "m" if female, else "f". The first parent then becomes "f" if a mother was
		// found, "f" if alone and not female, and "m" otherwise. Examples: [male, female] gives f,
		// m; [female, male] gives m, f; a lone female gives m.
		boolean isMotherIdentified = false;
		
		if(!parents.isEmpty() && parents.size() > 1){
			Individual temp = parents.get(1);
			//Have certain chance that the mother is absent, but father is present
			if("F".equals(temp.getSex())){
				isMotherIdentified = true;
				temp.setType("m");
			}
			else{
				temp.setType("f");
			}
		}					
		
		if(!parents.isEmpty() && !parents.isEmpty()){
			Individual temp = parents.get(0);
			//Double check if the first parent is female, but if mother has been identified, the first parent must be father
			if(isMotherIdentified){
				temp.setType("f");
			}else if(parents.size() <= 1 && !"F".equals(temp.getSex())){//In case there is only one present parent, but his/her sex is Male, we will not identify the mother 
				temp.setType("f");
			}			
			else{
				temp.setType("m");				
			}
		}		
		
		Individual temp = null; 
	}
	
	//Recursively find the parents of the individual and store them
	private void findParents(TreeType treeType, Individual individual, int ancestorsGeneration, int descendantsGeneration){
		// Recursive ancestor search for one person already in storage. It adds a father at
		// generation + 1, then a mother in the next slot, linking both to the child by family id,
		// and recurses into each real parent until ancestorsGeneration. A parent who is missing or
		// already placed gets a random unused id and is not expanded, so a person reached twice
		// appears twice without looping.
		int id = individual.getId();
		Storage storage = storageDictionary.get(id);
		int currentGeneration = storage.getGeneration();
		// Stops at the requested height.
		if(currentGeneration >= ancestorsGeneration){
			return;
		}		
		
		List<Individual> parents = IndividualDao.getInstance().getParents(individual);
		
		//return if parent is empty
		if(parents.isEmpty()){
			return;
		}			
		
		//Identify parents types: father or mother, for better construct storage			
		this.setParentsType(parents);				
		
		//Get parent's family id, used to bind the parents to the child 
		int familyId = parents.get(0).getFamilyId();		
		
		Individual father = null;
		Individual mother = null;		
		
		// A parent with neither tag is ignored, and that side then becomes a blank placeholder.
		for (Individual indi : parents) {
			if("f".equals(indi.getType())){
				father = indi;
			}else if("m".equals(indi.getType())){
				mother = indi;
			}else{
				//For debugging.
				System.out.println("unknown parent type");
			}
		}		
		
		//generate father's Id (new natural integer)
		int fatherId = 0;
		boolean keepGoing = true;
		boolean keepSearchingSpouses = true;
		
		// If this ancestor is already stored, they appear elsewhere in the chart; the copy gets a
		// new id instead of overwriting the first.
		if(father != null && !storageDictionary.containsKey(father.getId())){
			fatherId = father.getId();
		}else{
			fatherId = Utils.getRandomNumber();
			while(storageDictionary.containsKey(fatherId)){
				fatherId = Utils.getRandomNumber();
			}			
			if(father == null){
				father = new Individual();
			}
			keepGoing = false;
			//Only need to find all spouses once 
			keepSearchingSpouses = false;
		}		
		
		//Insert father's information to Storage, and father must be inserted first because the Storage needs to get mother's location by father's location
		currentGeneration++;
		storage.setFamilyId(familyId);
		storage.setFather(fatherId);		

		
		//Used to get initial position for father and mother
		int x = storage.getX();		
		// Parents sit one row up (y + 1), so for non-FULL charts y equals the generation number.
		int y = storage.getY()+1;		
		
		//If treeType is FULL, then we need to get new y for father, all other nodes with a y >= father's must increase 1 
		if(treeType == TreeType.FULL){
			// In FULL charts, every node at or beyond the father's row moves up one, opening a
			// free row for the couple.
			for (Integer key : storageDictionary.keySet()) {
				if(storageDictionary.get(key).getY() >= y){
					storageDictionary.get(key).setY(storageDictionary.get(key).getY() + 1);
				}
			}
		}
		
		//Father's x is the current size of his generation
		if(treeType == TreeType.PEDIGREE || treeType == TreeType.HOURGLASS || treeType == TreeType.ANCESTORS){			
			// These chart types give the father the next free slot in his generation.
			x = (generationDictionary.containsKey(currentGeneration)) ? generationDictionary.get(currentGeneration).getSize() : 0;
		}
				
		//Save _father_ node information
		saveNodeStatusById(fatherId, father, currentGeneration,x,y);
		//Add a child to fatherId node
		storageDictionary.get(fatherId).addChild(familyId, id);
		
		//Keep finding his/her parents only if father is not a generated placeholder
		if(keepGoing && currentGeneration < ancestorsGeneration){
			// Recursing into the father before placing the mother puts his whole ancestry into the
			// higher generation lists first.
			this.findParents(treeType, father, ancestorsGeneration, descendantsGeneration);
		}		
		
		//Generate mother's Id (new natural integer that is not included in key)
		int motherId = 0;
		keepGoing = true;
		
		if(mother != null && !storageDictionary.containsKey(mother.getId())){
			motherId = mother.getId();
		}
		else{
			motherId = Utils.getRandomNumber();
			while(storageDictionary.containsKey(motherId)){
				motherId = Utils.getRandomNumber();
			}
			if(mother == null){
				mother = new Individual();
			}
			keepGoing = false;
		}		
		
		//Insert mother's information to Storage
		storage.setMother(motherId);
		storageDictionary.get(fatherId).addSpouse(familyId, motherId);		
		
		//Find mother's position - x is pre-calculated
		x = x + 1;
		// The father's y is read after his recursion, which in FULL charts may have moved him, so
		// the mother stays on his row.
		y = storageDictionary.get(fatherId).getY();		
		
		//Save _mother_ node information
		saveNodeStatusById(motherId, mother, currentGeneration,x,y);
		storageDictionary.get(motherId).addSpouse(familyId, fatherId);
		
		//Add a child to motherId node
		storageDictionary.get(motherId).addChild(familyId, id);
		//Mark motherId as a spouse (because the node who has a child MUST be a spouse of someone)
		storageDictionary.get(motherId).setIsSpouse(true);
		
		//Keep finding his/her parents only if mother is not a generated placeholder
		if(keepGoing && currentGeneration < ancestorsGeneration){
			this.findParents(treeType, mother, ancestorsGeneration, descendantsGeneration);
		}				
		
		// FULL charts also add the person's siblings and the father's other families, skipping the
		// family just built. The spouse search is skipped when the father was a placeholder.
		if(treeType == TreeType.FULL){
			//Must find individual's siblings and sibling's spouses after finding individual's parents 
			this.findSiblings(treeType, individual, ancestorsGeneration, descendantsGeneration);
			
			//Only find the spouse once
			if(keepSearchingSpouses){
				//Find the spouse and his/her children and further descendants while excluding the familyId which is the family found in the find parents section
				this.findSpousesAndChildren(treeType, father, ancestorsGeneration, descendantsGeneration, familyId);	
			}			
		}		
	}	

    /**
     * Scans the individual's facts for birth and death. If there are several facts of one type,
     * the last one read wins.
     */
    public void setBirthAndDeath(Individual individual) {
        try {
            FactDao factDao = FactDao.getInstance();
            List<Fact> facts = factDao.getRecordsByIndiId(individual.getId());
            for (Fact fact : facts) {
                // fact type 7 is birth, 15 is death
                if (fact.getFactTypeId() == 7) {
                    individual.setBirth(fact);
                } else {
                    if (fact.getFactTypeId() == 15) {
                        individual.setDeath(fact);
                    }
                }
            }
            facts = null;
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
    }

    /**
     * Returns the children of the family other than the given person, sorted by
     * Individual.compareTo. The loop stops right after the removal, so the list is not iterated
     * after it changes.
     */
    private List<Individual> getSiblings(int familyId, int id) {
        List<Individual> individuals = IndividualDao.getInstance().getChildrenByFamilyId(familyId, true);
        for (Individual individual : individuals) {
            if (individual.getId() == id) {
                individuals.remove(individual);
                break;
            }
        }
        if (individuals.size() > 1) {
            Collections.sort(individuals, new Comparator<Individual>() {

                public int compare(Individual i1, Individual i2) {
                    return i1.compareTo(i2);
                }
            });
        }
        return individuals;
    }

    /**
     * Orders families by their marriage facts (type 26) using Fact.compareTo. A family with no
     * marriage is represented by a blank Fact holding only its id, and a family with several
     * marriages keeps only its first position. The given list is cleared and refilled, so callers
     * see the new order in their own list. On a database error the list comes back unchanged,
     * because all queries run before the clear.
     */
    public List<Family> normaliseFamily(List<Family> families) {
        if (families.isEmpty()) {
            return families;
        }
        try {
            List<Fact> marriages = new ArrayList<Fact>();
            Map<Integer, Family> familyDictionary = new HashMap<Integer, Family>();
            for (Family family : families) {
                familyDictionary.put(family.getId(), family);
                List<Fact> familyFacts = FactDao.getInstance().getRecordsByFamilyId(family.getId());
                boolean hasMarriage = false;
                for (Fact fact : familyFacts) {
                    // fact type 26 is marriage
                    if (fact.getFactTypeId() == 26) {
                        marriages.add(fact);
                        hasMarriage = true;
                    }
                }
                if (!hasMarriage) {
                    Fact f = new Fact();
                    f.setFamilyId(family.getId());
                    marriages.add(f);
                }
            }
            Collections.sort(marriages, new Comparator<Fact>() {

                public int compare(Fact f1, Fact f2) {
                    return f1.compareTo(f2);
                }
            });
            families.clear();
            for (Fact marriage : marriages) {
                int familyId = marriage.getFamilyId();
                Family family = familyDictionary.get(familyId);
                if (!families.contains(family)) {
                    families.add(familyDictionary.get(familyId));
                }
            }
            marriages.clear();
            familyDictionary.clear();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
        }
        return families;
    }

    /**
     * Adds the other children of the person's family beside the person in the same generation and
     * links them to the stored parents. When depth allows, it also searches their spouses and
     * children. findParents calls this for FULL charts after both parents are stored.
     */
    private void findSiblings(TreeType treeType, Individual individual, int ancestorsGeneration, int descendantsGeneration) {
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
        // index counts siblings, so the nth sibling goes n slots to the right of the person.
        int index = 1;
        int siblingId = 0;
        int x = storage.getX();
        int y = father.getY() - 1;
        Storage previousStorage = storage;
        for (Individual sibling : siblings) {
            if (sibling.getId() == individual.getId()) {
                continue;
            }
            boolean keepGoing = true;
            if (storageDictionary.containsKey(sibling.getId())) {
                // already placed: give this node a fresh unused id and do not expand it again
                siblingId = Utils.getRandomNumber();
                while (storageDictionary.containsKey(siblingId)) {
                    siblingId = Utils.getRandomNumber();
                }
                keepGoing = false;
            } else {
                siblingId = sibling.getId();
            }
            // A new row is opened for the first sibling and after any sibling with spouses or
            // children; an unmarried, childless sibling lets the next one share its row. Opening a
            // row moves every node at or below the target row down one.
            if (index == 1 || previousStorage.hasSpouses() || previousStorage.hasChildren()) {
                y = father.getY() - 1;
                for (Integer key : storageDictionary.keySet()) {
                    if (storageDictionary.get(key).getY() <= y) {
                        storageDictionary.get(key).setY(storageDictionary.get(key).getY() - 1);
                    }
                }
            }
            saveNodeStatusById(siblingId, sibling, currentGeneration, x + index, y);
            previousStorage = storageDictionary.get(siblingId);
            previousStorage.setFamilyId(familyId);
            previousStorage.setFather(storage.getFather());
            previousStorage.setMother(storage.getMother());
            if (father != null) {
                father.addChild(familyId, siblingId);
            }
            if (mother != null) {
                mother.addChild(familyId, siblingId);
            }
            // Descendants are searched only for siblings seen for the first time, and only while
            // the generation is within the descendant limit.
            if (keepGoing && currentGeneration >= descendantsGeneration) {
                findSpousesAndChildren(treeType, sibling, ancestorsGeneration, descendantsGeneration);
            }
            index++;
        }
    }

    /**
     * Search with no family excluded.
     */
    private void findSpousesAndChildren(TreeType treeType, Individual individual, int ancestorsGeneration, int descendantsGeneration) {
        findSpousesAndChildren(treeType, individual, ancestorsGeneration, descendantsGeneration, 0);
    }

    /**
     * Adds every spouse of a stored person in the same generation and, unless the descendant limit
     * is reached, their children one generation lower, recursing depth first into each child.
     * exceptionFamilyId skips a family that findParents has already placed.
     */
    private void findSpousesAndChildren(TreeType treeType, Individual individual, int ancestorsGeneration, int descendantsGeneration, int exceptionFamilyId) {
        IndividualDao individualDao = IndividualDao.getInstance();
        FamilyDao familyDao = FamilyDao.getInstance();
        List<Family> families = null;
        try {
            families = normaliseFamily(familyDao.getRecordsBySpouseId(individual.getId()));
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
        }
        if (families == null || families.isEmpty()) {
            return;
        }
        int id = individual.getId();
        Storage storage = storageDictionary.get(id);
        int currentGeneration = storage.getGeneration();
        int x = storage.getX();
        int y = storage.getY();
        Family family;
        int familyId = 0;
        int spouseIndex = 1;
        int childIndex = 1;
        int totalNumberOfChildren = 0;
        // With an excluded family, the mother already holds the first spouse slot, so the next
        // spouse starts at slot 2, and the children already linked through that family are
        // counted.
        if (exceptionFamilyId != 0) {
            spouseIndex = 2;
            totalNumberOfChildren = storage.getChildrenSizeByFamilyId(exceptionFamilyId);
        }
        Individual spouse;
        int spouseId = 0;
        int childId = 0;
        List<Individual> familyChildren;
        int additionalDistance = 0;
        Storage spouseStorage;
        Storage previousStorage = null;
        for (Iterator<Family> iterF = families.iterator(); iterF.hasNext();) {
            family = iterF.next();
            familyId = family.getId();
            if (familyId == exceptionFamilyId) {
                continue;
            }
            spouse = null;
            spouseId = family.getSpouse1() != individual.getId() ? family.getSpouse1() : family.getSpouse2();
            if (spouseId != 0) {
                try {
                    spouse = individualDao.getRecordById(spouseId);
                } catch (SQLException ex) {
                    logger.log(Level.SEVERE, "sql exception occurred", ex);
                }
            }
            boolean keepGoing = true;
            // A missing spouse with no children is skipped. A missing spouse with children, or a
            // spouse already placed elsewhere, gets a placeholder id and is not expanded.
            if (spouseId == 0 || (spouseId != 0 && storageDictionary.containsKey(spouseId))) {
                if (spouseId == 0) {
                    List<Individual> tempChildren = IndividualDao.getInstance().getChildrenByFamilyId(family.getId());
                    if (tempChildren.isEmpty()) {
                        continue;
                    }
                }
                spouseId = Utils.getRandomNumber();
                while (storageDictionary.containsKey(spouseId)) {
                    spouseId = Utils.getRandomNumber();
                }
                if (spouse == null) {
                    spouse = new Individual();
                }
                keepGoing = false;
            }
            additionalDistance = spouseIndex;
            // In FULL charts, the spouse goes after any children columns already used, so spouse
            // and children do not share a column.
            if (treeType == TreeType.FULL && totalNumberOfChildren > spouseIndex) {
                additionalDistance = totalNumberOfChildren;
            }
            storage.addSpouse(familyId, spouseId);
            x = storage.getX();
            // The spouse shares the person's row and generation, offset by additionalDistance
            // slots.
            saveNodeStatusById(spouseId, spouse, currentGeneration, x + additionalDistance, y);
            spouseStorage = storageDictionary.get(spouseId);
            spouseStorage.addSpouse(familyId, id);
            spouseStorage.setIsSpouse(true);
            // FULL charts also climb into the new spouse's ancestors.
            if (treeType == TreeType.FULL && keepGoing && currentGeneration < ancestorsGeneration) {
                findParents(treeType, spouse, ancestorsGeneration, descendantsGeneration);
            }
            spouseIndex++;
            // At the descendant limit, spouses are shown but children are not.
            if (currentGeneration == descendantsGeneration) {
                continue;
            }
            familyChildren = IndividualDao.getInstance().getChildrenByFamilyId(family.getId());
            if (familyChildren.isEmpty()) {
                continue;
            }
            // Children are one generation lower; the counter is restored once the family is done.
            currentGeneration--;
            for (Iterator<Individual> iterI = familyChildren.iterator(); iterI.hasNext();) {
                Individual child = iterI.next();
                childId = child.getId();
                keepGoing = true;
                // A child already stored elsewhere gets a placeholder id and is not expanded.
                if (childId != 0 && storageDictionary.containsKey(childId)) {
                    childId = Utils.getRandomNumber();
                    while (storageDictionary.containsKey(childId)) {
                        childId = Utils.getRandomNumber();
                    }
                    keepGoing = false;
                }
                if (treeType == TreeType.FULL) {
                    y = storage.getY();
                    // Same row rule as findSiblings: a fresh row for the first child and after a
                    // child with a family, shifting rows at or below it down one.
                    if (childIndex == 1 || previousStorage.hasSpouses() || previousStorage.hasChildren()) {
                        for (Integer key : storageDictionary.keySet()) {
                            if (storageDictionary.get(key).getY() <= y - 1) {
                                storageDictionary.get(key).setY(storageDictionary.get(key).getY() - 1);
                            }
                        }
                    }
                    // In FULL charts, the child's column follows every child placed so far for
                    // this person.
                    saveNodeStatusById(childId, child, currentGeneration, x + totalNumberOfChildren, y - 1);
                }
                // These types put the child in the next free slot of its generation; y - 1 equals
                // the child's generation here.
                if (treeType == TreeType.HOURGLASS || treeType == TreeType.DESCENDANTS) {
                    x = 0;
                    if (generationDictionary.containsKey(currentGeneration)) {
                        x = generationDictionary.get(currentGeneration).getSize();
                    }
                    saveNodeStatusById(childId, child, currentGeneration, x, y - 1);
                }
                previousStorage = storageDictionary.get(childId);
                previousStorage.setFamilyId(familyId);
                // The searched person is recorded as father and the spouse as mother, whatever
                // their sex.
                previousStorage.setFather(id);
                previousStorage.setMother(spouseId);

                storage.addChild(familyId, childId);
                spouseStorage.addChild(familyId, childId);
                // Depth first: a child's whole line is placed before the next child, which is why
                // the generation lists end up in family order.
                if (keepGoing && currentGeneration >= descendantsGeneration) {
                    findSpousesAndChildren(treeType, child, ancestorsGeneration, descendantsGeneration);
                }
                totalNumberOfChildren++;
                childIndex++;
            }
            currentGeneration++;
            familyChildren = null;
        }
        return;
    }

    /**
     * Builds a Chart description from the wizard fields, clears the scene, and runs
     * GenerateChartTask in the background with input blocked. On success, the toolbar is enabled
     * and the title shown. Does nothing when AppController.canExecute returns false.
     */
    public synchronized void generateChart() {
        AppController appController = (AppController) Config.controllers.get("AppController");
        if (!appController.canExecute()) {
            return;
        }
        final String title = view.getChartTitle();
        selectedChart = null;
        selectedChart = new Chart();
        selectedChart.setCustomType(view.getSelectedChartType());
        selectedChart.setName(title);
        selectedChart.setGenerationType(view.getSelectedChartGeneration());
        selectedChart.setAncestors(view.getSelectedChartAncestors());
        selectedChart.setDescendants(view.getSelectedChartDescendants());
        selectedChart.setStartPerson(root.getId());
        container.setBackground(Config.settings.getCanvasBackgroundColour());
        cleanupScene();

        GenerateChartTask task = new GenerateChartTask(Main.getInstance(), selectedChart);
        task.addTaskListener(new TaskListener.Adapter<Void, Void>() {

            @Override
            public void finished(final TaskEvent<Void> event) {
                GenerateChartTask task = (GenerateChartTask) event.getSource();
                if (task.isGenerated()) {
                    setSceneActionType(scene.getActionType());
                    view.setTitle(title);
                    view.enableChartToolBar(true);
                    sceneRepaint(false, !scene.getView().hasFocus(), null);
                }
                task.clear();
            }
        });
        task.setInputBlocker(new StatusBlocker(task));
        ApplicationContext ctx = Config.app.getContext();
        ctx.getTaskService().execute(task);
    }

    /**
     * Writes the scene as a PNG sized like the scene's view component. A name without .png gets
     * the extension added, and an existing file needs confirmation before it is overwritten.
     */
    public void exportAsPNG() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Export As ...");
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setMultiSelectionEnabled(false);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileFilter(new FileFilter() {

            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                } else {
                    return f.getName().toLowerCase().endsWith(".png");
                }
            }

            @Override
            public String getDescription() {
                return "Portable Network Graphics (.png)";
            }
        });
        int returnValue = chooser.showDialog(Config.app.getMainFrame(), "Save");
        if (returnValue != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        if (!file.getName().toLowerCase().endsWith(".png")) {
            file = new File(file.getParentFile(), file.getName() + ".png");
        }
        if (file.exists()) {
            int n = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), "This file already exists. Would you like to overwrite it?", "File exists", JOptionPane.YES_NO_OPTION);
            if (n != JOptionPane.YES_OPTION) {
                return;
            } else if (n == JOptionPane.CLOSED_OPTION) {
                System.out.println("X");
                return;
            }
        }
        // An image type with an alpha channel keeps empty areas transparent in the PNG.
        BufferedImage bi = new BufferedImage(scene.getView().getWidth(), scene.getView().getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D graphics = bi.createGraphics();
        scene.paint(graphics);
        graphics.dispose();
        try {
            ImageIO.write(bi, "png", file);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "image io failed to write a png file", e);
            JOptionPane.showMessageDialog(null, "Sorry, the png file could not be created.", "Try again", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Runs ExportPDFTask with input blocked. A message from the task is shown only when the export
     * did not happen and the message is not empty.
     */
    public void exportAsPDF() {
        AppController appController = (AppController) Config.controllers.get("AppController");
        if (!appController.canExecute()) {
            return;
        }
        ExportPDFTask task = new ExportPDFTask(Main.getInstance(), this);
        task.addTaskListener(new TaskListener.Adapter<Void, Void>() {

            @Override
            public void finished(final TaskEvent<Void> event) {
                ExportPDFTask task = (ExportPDFTask) event.getSource();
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
     * Exports a PDF through FOP's PDFDocumentGraphics2D; the page is the scene size times twice
     * the fit factor. Example: a 1000 by 500 scene on a 595 by 842 page gives factor 0.595, scale
     * 1.19 and a 1190 by 595 page. Print mode is on while painting and is switched off in the
     * finally block; every failure is logged and rethrown.
     */
    @Override
    public void exportPDF(File file) throws Exception {
        Dimension dim = scene.getBounds().getSize();
        // fit the scene to the page format, then double it for resolution
        double factor = Math.min((float) Config.pageFormat.getWidth() / dim.width, (float) Config.pageFormat.getHeight() / dim.height);
        double mScaleX = 1 * factor * 2;
        double mScaleY = 1 * factor * 2;
        int width = (int) Math.ceil(scene.getBounds().width * mScaleX);
        int height = (int) Math.ceil(scene.getBounds().height * mScaleY);

        OutputStream out = null;
        try {
            out = new java.io.FileOutputStream(file);
            out = new java.io.BufferedOutputStream(out);
            PDFDocumentGraphics2D g2d = new PDFDocumentGraphics2D(false);
            g2d.setGraphicContext(new GraphicContext());
            g2d.setDeviceDPI(72);
            // Font auto-detection lets the PDF use fonts installed on the system.
            this.configure(g2d, this.createAutoFontsConfiguration());
            Dimension pageSize = new Dimension(width, height);
            g2d.setupDocument(out, pageSize.width, pageSize.height);
            scene.setInPrintMode(true);
            Graphics2D g2 = (Graphics2D) g2d;
            g2.scale(mScaleX, mScaleY);
            scene.paint(g2d);
            g2d.finish();
        } catch (FileNotFoundException ex) {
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
            throw new Exception("unknown exception", ex);
        } finally {
            IOUtils.closeQuietly(out);
            scene.setInPrintMode(false);
        }
    }
    
    /**
     * Alternative export through the iText library at scale 1, so the page is exactly the scene
     * bounds. If the writer cannot be created, the method returns quietly without painting.
     */
    public void exportPDFWithiText(File file) throws Exception
    {
        double mScaleX = 1;
        double mScaleY = 1;
        int width = (int) (scene.getBounds().width * mScaleX);
        int height = (int) (scene.getBounds().height * mScaleY);
        com.lowagie.text.Document document = new com.lowagie.text.Document(new com.lowagie.text.Rectangle(width,height));
        com.lowagie.text.pdf.PdfWriter writer = null;
        try
        {
            writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, new FileOutputStream(file.getAbsolutePath()));
        }
        catch(Exception ex)
        {
            return;
        }
        document.open();
        com.lowagie.text.pdf.PdfContentByte cb = writer.getDirectContent();
        com.lowagie.text.pdf.PdfTemplate tp = cb.createTemplate(width,height);
        java.awt.Graphics2D g2 = tp.createGraphics(width,height, new com.lowagie.text.pdf.DefaultFontMapper());
        g2.scale(mScaleX, mScaleY);
        scene.paint(g2);
        g2.dispose();
        cb.addTemplate(tp, 0f, 0f);
        document.close();
    }

    /**
     * Builds the configuration tree cfg > fonts > auto-detect.
     */
    private org.apache.avalon.framework.configuration.Configuration createAutoFontsConfiguration()
    {
        org.apache.avalon.framework.configuration.DefaultConfiguration c =
        new org.apache.avalon.framework.configuration.DefaultConfiguration(
        "cfg");
        org.apache.avalon.framework.configuration.DefaultConfiguration fonts =
        new org.apache.avalon.framework.configuration.DefaultConfiguration(
        "fonts");
        c.addChild(fonts);
        org.apache.avalon.framework.configuration.DefaultConfiguration autodetect =
        new org.apache.avalon.framework.configuration.DefaultConfiguration(
        "auto-detect");
        fonts.addChild(autodetect);
        return c;
    }

    /**
     * Applies the font configuration to the PDF graphics, with complex script features turned off.
     */
    private void configure(org.apache.fop.svg.PDFDocumentGraphics2D g2d,
        org.apache.avalon.framework.configuration.Configuration cfg)
        throws org.apache.avalon.framework.configuration.ConfigurationException

    {
        org.apache.fop.svg.PDFDocumentGraphics2DConfigurator configurator =
        new org.apache.fop.svg.PDFDocumentGraphics2DConfigurator();
        boolean useComplexScriptFeatures = false;
        configurator.configure(g2d, cfg, useComplexScriptFeatures);
    }

    /**
     * Rebuilds a saved chart in the scene from its stored rows. Properties are first grouped by
     * node record id. Nodes are then processed in list order, so an individual or ring must come
     * before its image, name, fact or arc rows. Edges are resolved by individual id afterwards,
     * then the background colour or image is restored. The node and edge lists passed in are
     * cleared. Any exception is logged and reported, which leaves the scene partly built.
     */
    public void setChart(Chart chart, List<ChartNode> nodes, List<ChartNodeProperty> properties,
            List<ChartEdge> edges)
    {
        try
        {
            HashMap<Integer, Widget> parentDictionary = new HashMap<Integer, Widget>();
            HashMap<Integer, List<ChartNodeProperty>> nodePropertyDictionary =
                    new HashMap<Integer, List<ChartNodeProperty>>();
            HashMap<Integer, Widget> widgetDictionary = new HashMap<Integer, Widget>();
            // Local map from individual id to ChartNode. It hides the layout field of the same
            // name, and its values are the scene's node objects for edges.
            HashMap<Integer, ChartNode> storageDictionary = new HashMap<Integer, ChartNode>();
            for (ChartNodeProperty nodeProperty : properties)
            {
                List<ChartNodeProperty> propertyList;
                if (!nodePropertyDictionary.containsKey(nodeProperty.getNodeId()))
                {
                    propertyList = new ArrayList<ChartNodeProperty>();
                    nodePropertyDictionary.put(nodeProperty.getNodeId(), propertyList);
                }
                else
                {
                    propertyList = nodePropertyDictionary.get(nodeProperty.getNodeId());
                }
                propertyList.add(nodeProperty);
            }
            for (ChartNode node : nodes)
            {
                int nodeType = node.getType();
                int nodeParentId = node.getParentId();
                // Types 1, 2 and 3 are the image, name and fact parts of an individual, found
                // through the parent's record id. A part whose parent has not been seen yet is
                // skipped.
                if (nodeType > 0 && nodeType < 4)
                {
                    if (!parentDictionary.containsKey(nodeParentId))
                    {
                    System.out.println(nodeParentId);
                        continue;
                    }
                    IndividualChartWidget parentWidget = (IndividualChartWidget)
                            parentDictionary.get(nodeParentId);
                    if (nodeType == 1)
                    {
                        // Image type 4 is a stored photo; other codes pick a silhouette.
                        if (node.getImageType() == 4)
                        {
                            parentWidget.setImage(node.getImage());
                            parentWidget.setImageType(4);
                        }
                        else
                        {
                            parentWidget.setImage(getSilhouetteImage(node.getImageType()));
                            parentWidget.setImageType(node.getImageType());
                        }
                        parentWidget.getImageWidget().setChartId(chart.getId());
                        parentWidget.getImageWidget().setId(parentWidget.getId());
                        parentWidget.getImageWidget().setRecordId(node.getRecordId());
                    }
                    else if (nodeType == 2)
                    {
                        parentWidget.setNameLabel(node.getData());
                        parentWidget.getNameLabelWidget().setChartId(chart.getId());
                        parentWidget.getNameLabelWidget().setId(parentWidget.getId());
                        parentWidget.getNameLabelWidget().setRecordId(node.getRecordId());
                    }
                    else if (nodeType == 3)
                    {
                        IndividualLabelChartWidget labelWidget = parentWidget.setFactLabel(node.getData());
                        labelWidget.setChartId(chart.getId());
                        labelWidget.setId(parentWidget.getId());
                        labelWidget.setRecordId(node.getRecordId());
                    }
                }
                else if (nodeType == 7)
                {
                    // Type 7 is one arc of a fan chart, added to its ring widget; arcs with
                    // missing parents are skipped in the same way.
                    if (!parentDictionary.containsKey(nodeParentId))
                    {
                    System.out.println(nodeParentId);
                        continue;
                    }
                    RingChartWidget parentWidget = (RingChartWidget)parentDictionary.get(nodeParentId);
                    RingArc arc  = new RingArc();
                    arc.setLabel(" "+node.getData());
                    // Arc properties: g is the generation, r the radius, rw the ring width, s the
                    // start angle, e the end angle, and c the colour as hex digits.
                    if (nodePropertyDictionary.containsKey(node.getRecordId()))
                    {
                        List<ChartNodeProperty> nodeProperties = nodePropertyDictionary.get(node.getRecordId());
                        for (ChartNodeProperty property : nodeProperties)
                        {
                            if (property.getName().equals("g"))
                            {
                                arc.setGeneration(Integer.parseInt(property.getValue()));
                            }
                            else if (property.getName().equals("r"))
                            {
                                arc.setRadius(Double.parseDouble(property.getValue()));
                            }
                            else if (property.getName().equals("rw"))
                            {
                                arc.setRingwidth(Double.parseDouble(property.getValue()));
                            }
                            else if (property.getName().equals("s"))
                            {
                                arc.setStart(Double.parseDouble(property.getValue()));
                            }
                            else if (property.getName().equals("e"))
                            {
                                arc.setEnd(Double.parseDouble(property.getValue()));
                            }
                            else if (property.getName().equals("c") && !property.getValue().isEmpty())
                            {
                                arc.setColor(java.awt.Color.decode("#"+property.getValue()));
                            }
                        }
                    }
                    RingArcChartWidget arcWidget = new RingArcChartWidget(scene, arc);
                    arcWidget.setRecordId(node.getRecordId());
                    arcWidget.setChartId(chart.getId());
                    arcWidget.setIndiId(node.getId());
                    arcWidget.setPreferredLocation(new java.awt.Point(node.getX(), node.getY()));
                    java.awt.Dimension d = new java.awt.Dimension();
                    d.setSize(arc.getRadius() * 2, arc.getRadius() * 2);
                    arcWidget.setSize(d);
                    arcWidget.calculateBounds();
                    parentWidget.addChild(arcWidget);
                }
                else
                {
                    // Other node types go to the scene, which picks the widget class from the
                    // node.
                    Object sceneObject = scene.addNode(node);
                    if (sceneObject instanceof IndividualChartWidget)
                    {
                        IndividualChartWidget newWidget = (IndividualChartWidget)sceneObject;
                        newWidget.setStatus(node.getStatus());
                        newWidget.setChartId(chart.getId());
                        newWidget.setId(node.getId());
                        newWidget.setRecordId(node.getRecordId());
                        newWidget.setStatus(node.getStatus());
                        // A status below 1 marks an individual hidden in the saved chart. It stays
                        // invisible, is offered by restore(), and gets no location until restored.
                        if (node.getStatus() < 1)
                        {
                            newWidget.setVisible(false);
                            restorableWidgets.put(node.getRecordId(), newWidget);
                        }
                        else
                        {
                            newWidget.setPreferredLocation(new java.awt.Point(node.getX(),
                                    node.getY()));
                        }
                        // Kept by individual id for edge lookup, and by record id for the parts
                        // that follow.
                        storageDictionary.put(node.getId(), node);
                        widgetDictionary.put(node.getId(), newWidget);
                        parentDictionary.put(node.getRecordId(), newWidget);
                    }
                    else if (sceneObject instanceof ImageChartWidget)
                    {
                        ImageChartWidget imageWidget = (ImageChartWidget)sceneObject;
                        imageWidget.setStatus(node.getStatus());
                        imageWidget.setChartId(chart.getId());
                        imageWidget.setRecordId(node.getRecordId());
                        imageWidget.setImage(node.getImage());
                        imageWidget.setPreferredSize(new java.awt.Dimension(node.getWidth(),
                                node.getHeight()));
                        imageWidget.setChartModel(model);
                        imageWidget.setPreferredLocation(new java.awt.Point(node.getX(),
                                node.getY()));
                        if (nodePropertyDictionary.containsKey(node.getRecordId()))
                        {
                            List<ChartNodeProperty> nodeProperties = nodePropertyDictionary.get(node.getRecordId());
                            for (ChartNodeProperty property : nodeProperties)
                            {
                                if (property.getName().equals("border"))
                                {
                                }
                            }
                        }
                    }
                    else if (sceneObject instanceof TextChartWidget)
                    {
                        TextChartWidget textWidget = (TextChartWidget)sceneObject;
                        textWidget.setStatus(node.getStatus());
                        textWidget.setChartId(chart.getId());
                        textWidget.setRecordId(node.getRecordId());
                        textWidget.setLabel(node.getData());
                        textWidget.setPreferredLocation(new java.awt.Point(node.getX(),
                                node.getY()));
                        if (nodePropertyDictionary.containsKey(node.getRecordId()))
                        {
                            List<ChartNodeProperty> nodeProperties = nodePropertyDictionary.get(node.getRecordId());
                            for (ChartNodeProperty property : nodeProperties)
                            {
                                // The font property is "name,style,size", as saveChart writes it.
                                if (property.getName().equals("font"))
                                {
                                    String fontValues[] = property.getValue().split(",");
                                    java.awt.Font font = new java.awt.Font(fontValues[0],
                                            Integer.parseInt(fontValues[1]),
                                            Integer.parseInt(fontValues[2]));
                                    textWidget.setFont(font);
                                }
                                else if (property.getName().equals("border"))
                                {
                                }
                                else if (property.getName().equals("colour"))
                                {
                                    textWidget.setForeground(java.awt.Color.decode("#"+property.getValue()));
                                }
                                else if (property.getName().equals("title"))
                                {
                                    textWidget.setIsTitleText(true);
                                }
                            }
                        }
                        // Stored width and height replace the size computed from the text.
                        java.awt.Rectangle rect = textWidget.getPreferredBounds();
                        rect.height = node.getHeight();
                        rect.width = node.getWidth();
                        textWidget.setPreferredBounds(rect);
                    }
                    else if (sceneObject instanceof RingChartWidget)
                    {
                        RingChartWidget ringWidget = (RingChartWidget)sceneObject;
                        ringWidget.setStatus(node.getStatus());
                        ringWidget.setChartId(chart.getId());
                        ringWidget.setRecordId(node.getRecordId());
                        ringWidget.setPreferredLocation(new java.awt.Point(node.getX(),
                                node.getY()));
                        // Rings act as parents for their arc rows.
                        parentDictionary.put(node.getRecordId(), ringWidget);
                    }
                }
            }
            // Edge ends use individual ids. Anchor methods, directions and router names are the
            // same strings createNodesAndConnections writes; an unrecognised string leaves the
            // default.
            for (ChartEdge chartEdge: edges)
            {
                IndividualConnectionWidget edge = (IndividualConnectionWidget)
                        scene.addEdge(chartEdge);
                edge.setChartId(chart.getId());
                edge.setRecordId(chartEdge.getRecordId());
                scene.setEdgeSource(edge, storageDictionary.get(chartEdge.getSourceId()));
                scene.setEdgeTarget(edge, storageDictionary.get(chartEdge.getTargetId()));
                // An edge that touches a hidden individual starts hidden.
                if (!widgetDictionary.get(chartEdge.getSourceId()).isVisible() ||
                        !widgetDictionary.get(chartEdge.getTargetId()).isVisible())
                {
                    edge.setVisible(false);
                }
                if ("direct".equals(chartEdge.getSourceAnchorMethod()))
                {
                    if ("horizontal".equals(chartEdge.getSourceAnchorDirection()))
                    {
                        edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(
                                widgetDictionary.get(chartEdge.getSourceId()),
                                AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
                    }
                    else
                    {
                        edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(
                                widgetDictionary.get(chartEdge.getSourceId()),
                                AnchorFactory.DirectionalAnchorKind.VERTICAL));
                    }
                }
                else if ("custom".equals(chartEdge.getSourceAnchorMethod()))
                {
                    if ("horizontal".equals(chartEdge.getSourceAnchorDirection()))
                    {
                        edge.setSourceAnchor(new CustomAnchor(
                                widgetDictionary.get(chartEdge.getSourceId()),
                                AnchorFactory.DirectionalAnchorKind.HORIZONTAL, 0));
                    }
                    else
                    {
                        edge.setSourceAnchor(new CustomAnchor(
                                widgetDictionary.get(chartEdge.getSourceId()),
                                AnchorFactory.DirectionalAnchorKind.VERTICAL, 0));
                    }
                }
                if ("direct".equals(chartEdge.getTargetAnchorMethod()))
                {
                    if ("horizontal".equals(chartEdge.getTargetAnchorDirection()))
                    {
                        edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(
                                widgetDictionary.get(chartEdge.getTargetId()),
                                AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
                    }
                    else
                    {
                        edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(
                                widgetDictionary.get(chartEdge.getTargetId()),
                                AnchorFactory.DirectionalAnchorKind.VERTICAL));
                    }
                }
                else if ("custom".equals(chartEdge.getTargetAnchorMethod()))
                {
                    if ("horizontal".equals(chartEdge.getTargetAnchorDirection()))
                    {
                        edge.setTargetAnchor(new CustomAnchor(
                                widgetDictionary.get(chartEdge.getTargetId()),
                                AnchorFactory.DirectionalAnchorKind.HORIZONTAL, 0));
                    }
                    else
                    {
                        edge.setTargetAnchor(new CustomAnchor(
                                widgetDictionary.get(chartEdge.getTargetId()),
                                AnchorFactory.DirectionalAnchorKind.VERTICAL, 0));
                    }
                }
                if ("spouse".equals(chartEdge.getRouterType()))
                {
                    edge.setRouter(TreeViewScene.ROUTER_SPOUSE);
                }
                else if ("spouse_v".equals(chartEdge.getRouterType()))
                {
                    edge.setRouter(TreeViewScene.ROUTER_SPOUSE_VERTICAL);
                }
                else if ("custom".equals(chartEdge.getRouterType()))
                {
                    edge.setRouter(TreeViewScene.ROUTER_CHILD);
                }
                else if ("pedigree".equals(chartEdge.getRouterType()))
                {
                    edge.setRouter(TreeViewScene.ROUTER_PEDIGREE);
                }
                else if ("ancestors".equals(chartEdge.getRouterType()))
                {
                    edge.setRouter(TreeViewScene.ROUTER_ANCESTORS);
                }
            }
            nodes.clear();
            edges.clear();
            widgetDictionary.clear();
            storageDictionary.clear();
            parentDictionary.clear();
            widgetDictionary = null;
            storageDictionary = null;
            parentDictionary = null;
            // saveChart clears the colour whenever it saves an image, so a saved chart normally
            // carries one or the other.
            if (!chart.getColour().isEmpty())
            {
                scene.setBackgroundPaint(java.awt.Color.decode("#"+chart.getColour()));
            }
            int opacity = 0;
            if (!chart.getBackgroundImage().isEmpty())
            {
                // background style is stored as "style" or "style,opacity"
                String style = chart.getBackgroundStyle();
                // A value such as style,40 splits into the style part and opacity 40. An
                // unreadable opacity leaves 0.
                String temp[] = style.split(",");
                if (temp.length == 2)
                {
                    style = temp[0];
                    try
                    {
                        opacity = Integer.parseInt(temp[1]);
                    }
                    catch (Exception ignore)
                    {
                    }
                }
                String path = chart.getBackgroundImage();
                File file = new File(path);
                // A missing image file still restores the style and opacity but draws no image.
                if (file.exists())
                {
                    scene.setImageAddress(path);
                    scene.setBackgroundBufferImage(FileUtil.getImage(file, null));
                }
                scene.setBackgroundOpacity(opacity);
                scene.setBackgroundStyle(style);
                view.setImageStyle(style);
                view.setOpacityValue(opacity);
            }
            else
            {
                scene.setBackgroundOpacity(opacity);
                view.setOpacityValue(opacity);
            }
            updateScene();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "failed to load a saved chart data", ex);
            NetworkUtils.reportError(ex, false);
        }
    }

    /**
     * Loads the chart at index in the background. It clears the scene and both layout maps, runs
     * LoadChartTask with input blocked, and enables the toolbar when loading succeeds. Does
     * nothing when AppController.canExecute returns false.
     */
    public void loadChart(int index)
    {
        AppController appController = (AppController)Config.controllers.get("AppController");
        if (!appController.canExecute())
            return;
        selectedChart = savedCharts.get(index);
        container.setBackground(Config.settings.getCanvasBackgroundColour());
        cleanupScene();
        initStorageDictionary();
        initGenerationDictionary();
        LoadChartTask task = new LoadChartTask(Main.getInstance(), selectedChart);
        task.addTaskListener(new org.jdesktop.application.TaskListener.Adapter<Void, Void>() {

            @Override
            public void finished(TaskEvent<Void> event) {
                LoadChartTask task = (LoadChartTask) event.getSource();
                if (task.isLoaded())
                {
                    setSceneActionType(scene.getActionType());
                    view.setTitle(selectedChart.getName());
                    view.enableChartToolBar(true);
                    sceneRepaint(false, !scene.getView().hasFocus(), null);
                }
                task.clear();
            }

        });
        task.setInputBlocker(new StatusBlocker(task));
        ApplicationContext ctx = Config.app.getContext();
        ctx.getTaskService().execute(task);
    }

  /**
   * Saves the scene.
   */
  public void saveChart(){
    // When an image is loaded, the background is saved as its path plus "style,opacity" with the
    // colour cleared. Otherwise the colour is saved as hex without its alpha pair (opaque red,
    // "ffff0000", becomes "ff0000"), and an RGB value of 0 is saved as empty.
    if(scene.getBackgroundBufferImage()!=null){
      selectedChart.setBackgroundImage(scene.getImageAddress());
      selectedChart.setBackgroundStyle(scene.getBackgroundStyle()+","+view.getOpacityValue());
      selectedChart.setColour("");
    }else{
      Color colour = scene.getBackgroundPaintColour();
      String c = Integer.toHexString(colour.getRGB());

      if(c.equals("0")){
        selectedChart.setColour("");
      }else{
        c = c.substring(2, c.length());
        selectedChart.setColour(c);
      }

      selectedChart.setBackgroundImage("");
      selectedChart.setBackgroundStyle("");
    }

    int chartId = selectedChart.getId();

    ChartDao chartDao = ChartDao.getInstance();
    try {
      // The chart record is written first; if that fails, nothing else is written.
      chartDao.editRecord(selectedChart);
    } catch (SQLException ex) {
      logger.log(Level.SEVERE, "sql exception occurred", ex);
      NetworkUtils.reportError(ex, true);
      return;
    }

    try {
      // All node, edge and removal writes share one transaction. It is committed at the end or
      // rolled back on any SQL error, and auto-commit is restored in the finally block.
      Config.db.getConnection().setAutoCommit(false);

      List<Widget> nodeWidgets = getNodeLayerWidgets();
      List<Widget> mainWidgets = getMainLayerWidgets();
      // Status holds each widget's stacking position. Example: a main layer of [title text, node
      // group, image] with three people gives the text 1, the people 2, 3 and 4, and the image 6,
      // because the group step also advances the counter once.
      int index = 1;

      //order for each main layer widget
      for(Widget w:mainWidgets){
        //node widgets
        if(w instanceof GroupLayerWidget){
          // The group layer stands in for the node layer, so every person is numbered at the
          // group's position.
          for(Widget nodeWidget:nodeWidgets){
            if(nodeWidget instanceof IndividualChartWidget){
              IndividualChartWidget widget = (IndividualChartWidget)nodeWidget;

              //hidden widgets get status zero
              if(!widget.isVisible()){
                // Hidden people are saved with status 0, which setChart reads back as hidden.
                widget.setStatus(0);
              }else{
                widget.setStatus(index);
              }

              // A record id of 0 means never saved. The person and its image, name and fact parts
              // are inserted, and the new ids are stored on the widgets so the next save updates
              // them.
              if(widget.getRecordId()==0){
                //chart widget
                widget.setChartId(chartId);

                int nodeId = chartDao.saveNodeRecord(widget);
                widget.setRecordId(nodeId);

                //node image widget
                int imageNodeId;
                // Photos (type 4) save the image widget itself; other types save just the
                // silhouette code.
                if(widget.getImageType()==4){
                  imageNodeId = chartDao.saveNodeImageRecord(widget, widget.getImageWidget());
                }else{
                 imageNodeId = chartDao.saveNodeImageRecord(widget, Integer.toString(widget.getImageType()));
                }
                widget.getImageWidget().setChartId(chartId);
                widget.getImageWidget().setId(widget.getId());
                widget.getImageWidget().setRecordId(imageNodeId);

                //node name label widget
                int nameNodeId = chartDao.saveNodeNameRecord(widget, widget.getNameLabelWidget());
                widget.getNameLabelWidget().setChartId(chartId);
                widget.getNameLabelWidget().setId(widget.getId());
                widget.getNameLabelWidget().setRecordId(nameNodeId);

                //node facts label widgets
                for(IndividualLabelChartWidget factWidget:widget.getFactsLabelWidget()){
                  int factNodeId = chartDao.saveNodeFactRecord(widget, factWidget);
                  factWidget.setChartId(chartId);
                  factWidget.setId(widget.getId());
                  factWidget.setRecordId(factNodeId);
                }
              }else{
                //chart widget
                chartDao.editNodeRecord(widget);

                //node image widget
                if(widget.getImageWidget().isRequireUpdate()){
                  // The image record is rewritten only when changeImage has flagged it.
                  if(widget.getImageType()==4){
                    chartDao.editNodeImageRecord(widget.getImageWidget());
                  }else{
                    chartDao.editNodeImageRecord(widget.getImageWidget(), Integer.toString(widget.getImageType()));
                  }
                }

                //node name label widget
                chartDao.editNodeTextRecord(widget.getNameLabelWidget());

                //node facts label widget
                for(IndividualLabelChartWidget factLabel:widget.getFactsLabelWidget()){
                  if(factLabel.getRecordId()==0){
                    int factNodeId = chartDao.saveNodeFactRecord(widget, factLabel);
                    factLabel.setChartId(chartId);
                    factLabel.setId(widget.getId());
                    factLabel.setRecordId(factNodeId);
                  }else{
                    chartDao.editNodeTextRecord(factLabel);
                  }
                }
                //node widget children
                chartDao.editNodeChildrenRecordStatus(widget.getRecordId(), index);
              }
            }
            index++;
          }
        }else if(w instanceof TextChartWidget){
          TextChartWidget widget = (TextChartWidget)w;
          widget.setStatus(index);

          Font font = widget.getFont();
          
          int recordId;
          if(widget.getRecordId()==0){
            widget.setChartId(chartId);
            recordId = chartDao.saveTextRecord(widget);
            widget.setRecordId(recordId);
          }else{
            chartDao.editTextRecord(widget);
            recordId = widget.getRecordId();
          }

          // Font, colour and title are stored as node properties in the formats setChart reads
          // back.
          chartDao.editNodePropRecord(chartId, recordId, "font",
                  font.getName() + "," + font.getStyle() + "," + font.getSize());

          String rgbHex = Integer.toHexString(widget.getForeground().getRGB());
          // The colour is stored without its alpha pair; an RGB value of 0 writes no colour
          // property.
          if(!rgbHex.equals("0")){
            chartDao.editNodePropRecord(chartId, recordId, "colour", rgbHex.substring(2, rgbHex.length()));
          }

          if(widget.isTitleText()){
            chartDao.editNodePropRecord(chartId, recordId, "title", Boolean.toString(true));
          }

        }else if(w instanceof ImageChartWidget){
          ImageChartWidget widget = (ImageChartWidget)w;
          widget.setStatus(index);

          if(widget.getRecordId()==0){
            widget.setChartId(chartId);
            int imageNodeId = chartDao.saveImageRecord(widget);
            widget.setRecordId(imageNodeId);
          }else{
            chartDao.editImageRecord(widget);
          }

        }else if(w instanceof RingChartWidget){
          RingChartWidget widget = (RingChartWidget)w;
          widget.setStatus(index);

          chartDao.editRingRecord(widget);
          chartDao.editNodeChildrenRecordStatus(widget.getRecordId(), index);
        }

        index++;

      }
      
      //connection widgets
      List<Widget> connectionWidgets = scene.getConnectionLayer().getChildren();
      // Edges are inserted when new and updated otherwise.
      for(Widget w:connectionWidgets){
        if(w instanceof IndividualConnectionWidget){
          IndividualConnectionWidget widget = (IndividualConnectionWidget)w;
          
          if(widget.getRecordId()==0){
            ((IndividualConnectionWidget)w).setChartId(chartId);
            chartDao.saveEdgeRecord((IndividualConnectionWidget)w);
          }else{
            chartDao.editEdgeRecord((IndividualConnectionWidget)w);
          }


        }
      }

      //deleted widgets
      for(Object w:removedWidgets){
        // Removed people keep their records with status 0, so they remain restorable. Removed
        // text, images, fact labels and rings are deleted, and text, image and label widgets that
        // were never saved are skipped.
        if(w instanceof IndividualChartWidget){
          IndividualChartWidget widget = (IndividualChartWidget)w;
          if(widget.getRecordId()==0) continue;

          //status should be zero as soon as widget is removed
          widget.setStatus(0);
          chartDao.editNodeRecord(widget);
          chartDao.editNodeChildrenRecordStatus(widget.getRecordId(), 0);
          
        }else if(w instanceof TextChartWidget){
          TextChartWidget widget = (TextChartWidget)w;
          if(widget.getRecordId()==0) continue;

          chartDao.deleteNodeRecord(chartId, widget.getRecordId());
        }else if(w instanceof ImageChartWidget){
          ImageChartWidget widget = (ImageChartWidget)w;
          if(widget.getRecordId()==0) continue;

          chartDao.deleteNodeRecord(chartId, widget.getRecordId());
        }else if(w instanceof RingChartWidget){
          RingChartWidget widget = (RingChartWidget)w;

          chartDao.deleteNodeRecord(chartId, widget.getRecordId());
          chartDao.deleteNodeChildrenRecords(chartId, widget.getRecordId());

        }else if(w instanceof IndividualLabelChartWidget){
          IndividualLabelChartWidget widget = (IndividualLabelChartWidget)w;
          if(widget.getRecordId()==0) continue;

          chartDao.deleteNodeRecord(chartId, widget.getRecordId());
        }
      }

      Config.db.commit();
    } catch (SQLException ex) {
      try {
        Config.db.getConnection().rollback();
      } catch (SQLException x) {
        logger.log(Level.WARNING, "failed to set sql rollback", x);
      }
      logger.log(Level.WARNING, "sql exception occurred", ex);
      NetworkUtils.reportError(ex, true);
      return;
    }finally{
        Config.db.autoCommitTrue();
    }

    // The history and removal list are cleared only after a successful commit, so a failed save
    // can be retried with the same changes.
    resetHistory();
  }

  public HashSet<Object> getRemovedWidgets() {
    return removedWidgets;
  }

  /**
   * Gets the widgets from the main layer.
   */
  public List<Widget> getMainLayerWidgets(){
    return scene.getMainLayer().getChildren();
  }

  /**
   * Gets the widgets from the node layer.
   */
  public List<Widget> getNodeLayerWidgets(){
    // Returns an empty list when the scene has no node layer yet.
    if(scene.getNodeLayer()==null) return new ArrayList<Widget>();

    return scene.getNodeLayer().getChildren();
  }

  /**
   * Gets the widgets from the connection layer.
   */
  public List<Widget> getConnectionWidgets(){
    if(scene.getEdgeLayer()==null) return new ArrayList<Widget>();

    return scene.getEdgeLayer().getChildren();
  }

  /**
   * Clears the removed widgets and resets the undo and redo history.
   */
  public void resetHistory(){
    removedWidgets.clear();
    resetUndoHistory();
  }

  /**
   * Saves the selected chart.
   * @return true if the the chart is created
   */
  public boolean createChart(){
    // Inserts selectedChart, appends it to the list and selects it. The list entry is added even
    // when the database returns -1; in that case false is returned.
    ChartDao chartDao = ChartDao.getInstance();
    try {
      int chartId = chartDao.saveRecord(selectedChart);

      savedCharts.add(selectedChart);
      view.addListItem(selectedChart.getName());
      view.setStatus(savedCharts.size());
      selectedChartIndex = savedCharts.size()-1;

      if(chartId!=-1){
        return true;
      }else{
        logger.log(Level.SEVERE, "failed to create chart");
      }
    } catch (SQLException ex) {
      logger.log(Level.SEVERE, "sql exception occurred", ex);
      NetworkUtils.reportError(ex, true);
    }
    return false;
  }

  /**
   * Saves the chart in a background task.
   */
  public void saveChartAction(){
    // Same background serialisation as saveChart, done on the calling thread before SaveChartTask
    // runs in the background.
    if(scene.getBackgroundBufferImage()!=null){
      selectedChart.setBackgroundImage(scene.getImageAddress());
      selectedChart.setBackgroundStyle(scene.getBackgroundStyle()+","+view.getOpacityValue());
      selectedChart.setColour("");
    }else{
      Color colour = scene.getBackgroundPaintColour();
      String c = Integer.toHexString(colour.getRGB());

      if(c.equals("0")){
        selectedChart.setColour("");
      }else{
        c = c.substring(2, c.length());
        selectedChart.setColour(c);
      }

      selectedChart.setBackgroundImage("");
      selectedChart.setBackgroundStyle("");
    }

    SaveChartTask task = new SaveChartTask(Main.getInstance(), selectedChart);
    task.addTaskListener(new TaskListener.Adapter<Void, Void>() {

      @Override
      public void finished(TaskEvent<Void> event) {
        SaveChartTask task = (SaveChartTask)event.getSource();
        if(task.isSaved()){
          sceneRepaint(false, !scene.getView().hasFocus(), null);
        }
        task.clear();
      }
    });

    task.setInputBlocker(new StatusBlocker(task));

    ApplicationContext ctx = Config.app.getContext();
    ctx.getTaskService().execute(task);
  }

  /**
   * Updates a Chart after name modification.
   *
   * Updates the chart in the database.
   * Updates the title.
   * Updates screen (left panel) list.
   * Updates the scene title object.
   *
   * @param chart
   */
  public void editChart(Chart chart){
    selectedChart = chart;

    ChartDao chartDao = ChartDao.getInstance();
    try {
      chartDao.editRecord(selectedChart);
    } catch (SQLException ex) {
      logger.log(Level.SEVERE, "sql exception occurred", ex);
      NetworkUtils.reportError(ex, true);
      return;
    }

    // The list is rebuilt from savedCharts, whose entry is the same Chart object when the call
    // comes from launchEditDialog, so the new name appears.
    String[] charts = new String[savedCharts.size()];
    for(int i=0;i<savedCharts.size();i++){
      charts[i] = savedCharts.get(i).getName();
    }

    String titleName = selectedChart.getName();

    view.setList(charts);
    view.setStatus(savedCharts.size());
    view.setTitle(titleName);

    try {
      TextChartWidget titleWidget = getTitleWidget();

      // An existing saved title is renamed in place. Otherwise, a new title widget is created and
      // saved with font and title properties, so setChart recognises it on reload.
      if(titleWidget!=null){
        titleWidget.setLabel(titleName);
        // Clearing the preferred size lets the widget resize to the new text.
        titleWidget.setPreferredSize(null);
        titleWidget.updateBounds();

        chartDao.editTextRecord(titleWidget);
      }else{
        titleWidget = scene.createChartTitle(titleName);
        updateScene();

        titleWidget.setChartId(selectedChart.getId());
        int textNodeId = chartDao.saveTextRecord(titleWidget);
        titleWidget.setRecordId(textNodeId);

        Font font = titleWidget.getFont();

        chartDao.saveNodePropRecord(selectedChart.getId(), textNodeId, "font",
                font.getName()+ ","+ font.getStyle()+","+font.getSize());

        chartDao.saveNodePropRecord(selectedChart.getId(), textNodeId, "title", Boolean.toString(true));
      }

    } catch (SQLException ex) {
      logger.log(Level.SEVERE, "sql exception occurred", ex);
      NetworkUtils.reportError(ex, true);
      return;
    }

    JOptionPane.showMessageDialog(null, "You have successfully updated your chart.", "Success",
        JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Gets the saved chart title widget from the main layer.
   * @return the title widget, or null if there is none
   */
  private TextChartWidget getTitleWidget(){
    TextChartWidget titleWidget = null;

    // If several saved titles exist, the last one in layer order is returned.
    for(Widget w:scene.getMainLayer().getChildren()){
      if(w instanceof TextChartWidget){
        TextChartWidget widget = (TextChartWidget)w;
        if(widget.getRecordId()==0 || !widget.isTitleText()) continue;
        titleWidget = widget;
      }
    }

    return titleWidget;
  }

  /**
   * Launches the edit dialog box for the selected chart.
   */
  public void launchEditDialog(){
    if(selectedChart==null) return;

    JFrame mainFrame = Config.app.getMainFrame();
    ViewChartDialog dialog = new ViewChartDialog(mainFrame, true);
    dialog.setTitle("Edit Chart");
    dialog.setLocationRelativeTo(mainFrame);
    dialog.
        setChart(selectedChart);

    Main.getApplication().show(dialog);

    // For a deleted chart, nothing further is updated here; the dialog is just released.
    if(dialog.isDeleted()){
      dialog.destroy();
      dialog.dispose();
      return;
    }

    //title has changed so update list
    if(!dialog.getTitle().equals(selectedChart.getName())){
      // A changed name is written through editChart, which also updates the list, the window title
      // and the title widget.
      selectedChart.setName(dialog.getTitle());
      this.editChart(selectedChart);
    }

    dialog.destroy();
    dialog.dispose();
    sceneRepaint(false, !scene.getView().hasFocus(), null);
  }

  /**
   * Returns true only when the chart at index is the same object as the open chart.
   */
  public boolean canEditChart(int index) {
    Chart chart = savedCharts.get(index);

    if(selectedChart==null){
      return false;
    }

    return selectedChart==chart;
  }

  /**
   * Deletes the selected chart from the data base and updates the screen list.
   */
  public void deleteChart() {
    if(selectedChartIndex!=-1){
      deleteChart(selectedChartIndex);
    }
  }

  /**
   * Deletes a chart (at the given index) from the data base and updates the screen list.
   * @param index
   */
  public void deleteChart(int index){
    // Asks for confirmation first. The database row is then deleted, and if it belonged to the
    // open chart, the scene is cleared and the selection reset before the list entry is removed.
    int n = JOptionPane.showConfirmDialog(Config.app.getMainFrame(),
                                          "Are you sure you wish to delete this chart?",
                                          "Important", JOptionPane.YES_NO_OPTION);

    if(n!=JOptionPane.YES_OPTION){
      return;
    }

    if(n == JOptionPane.CLOSED_OPTION){
      System.out.println("X");
      return;
    }

    ChartDao chartDao = ChartDao.getInstance();
    try {

      if(chartDao.deleteRecord(savedCharts.get(index).getId())){
        if(selectedChartIndex==index){
          cleanUpScene();
          view.setTitle("");
          view.enableChartToolBar(false);

          selectedChart = null;
          selectedChartIndex = -1;
        }

        savedCharts.remove(index);
        view.removeListItem(index);
        view.setStatus(savedCharts.size());
      }

    } catch (SQLException ex) {
      logger.log(Level.SEVERE, "sql exception occurred", ex);
      NetworkUtils.reportError(ex, true);
    }
  }

  /**
   * Launches a print dialog with a preview based on the scene to be printed.
   */
  public void print(){
    //reset zoom before printing
    changeZoom(0, null);

    JFrame mainFrame = Config.app.getMainFrame();
    PrintPreviewDialog dialog = new PrintPreviewDialog(mainFrame, true);
    dialog.setTitle("Print Preview");
    dialog.setLocationRelativeTo(mainFrame);
    dialog.setScene(scene);

    if(dialog.getPageSetup()){
      // With page breaks on, the preview uses the scale the user chose: "Fit to page", or the
      // current content scale as a percentage (0.75 becomes "75%"). Otherwise it fits to the page.
      if(view.isPageBreakSelected()){
        String contentScale;
        
        if(view.getContentScale().equals("Fit to page")){
          contentScale = view.getContentScale();
        }else{
          int scale = (int)(scene.getContentScale()*100);
          contentScale = scale +"%";
        }
        
        dialog.setContentScale(contentScale);
      }else{
        dialog.setContentScale("Fit to page");
      }

      //view in print mode
      scene.setInPrintMode(true);

      // The preview is modal, so print mode stays on exactly while it is open.
      Main.getApplication().show(dialog);

      //now exit preview mode and revalidate scene
      scene.setInPrintMode(false);

      scene.revalidate();
      scene.repaint();
    }
  }

  /**
   * Opens a dialog box to allow a background image to be selected.
   */
  public void browseBackgroundImage(){
    File file = JavaFXFileDialog.getMedia();

    if(file!=null) setBackgroundImage(file, file.getAbsolutePath());
  }

  /**
   * Sets the background image.
   */
  private void setBackgroundImage(File file, String path){
    // Captures the current image path and the view's style before anything changes. The new image
    // keeps that same style, and undo puts back the current colour.
    BackgroundImageUndoableEdit undoableEdit = new BackgroundImageUndoableEdit(scene.getImageAddress(),
                                                                        view.getImageStyle(),
                                                                        path,
                                                                        view.getImageStyle(),
                                                                        scene.getBackgroundPaintColour());

    scene.setImageAddress(path);

    BufferedImage image;
    if(file.length()>1024*1024*1){
      //images larger than 1 MB are loaded scaled down
      image = FileUtil.getImage(file, new Dimension(1920, 1920));
    }else{
      image = FileUtil.getImage(file, null);
    }
    scene.setBackgroundBufferImage(image);

    scene.setImageBackgroundStyle(view.getImageStyle());

    // Recorded after the change is applied; redo reloads the image from its path.
    this.undoableEditHappened(undoableEdit);
  }

    /**
     * Undo entry for a widget added to the main layer: undo detaches it, and redo adds it back at
     * the original location.
     */
    private class AddWidgetUndoableEdit extends AbstractUndoableEdit {

        private Widget widget;
        private Point location;

        public AddWidgetUndoableEdit(Widget widget, Point location) {
            this.widget = widget;
            this.location = location;
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            scene.getMainLayer().addChild(widget);
            widget.setPreferredLocation(location);
            sceneRepaint(true, false, null);
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            widget.removeFromParent();
            sceneRepaint(true, false, null);
        }

        @Override
        public void die() {
            super.die();
            widget = null;
            location = null;
        }

        @Override
        public String getPresentationName() {
            return "add widget";
        }
    }

    /**
     * Undo entry for a fact label added to a person widget.
     */
    private class FactWidgetUndoableEdit extends AbstractUndoableEdit {

        private IndividualChartWidget parent;
        private IndividualLabelChartWidget widget;

        public FactWidgetUndoableEdit(IndividualChartWidget parent, IndividualLabelChartWidget widget) {
            this.parent = parent;
            this.widget = widget;
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            parent.addFactWidget(widget);
            scene.validate();
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            parent.removeFactWidget(widget);
            scene.validate();
        }

        @Override
        public void die() {
            super.die();
            parent = null;
            widget = null;
        }

        @Override
        public String getPresentationName() {
            return "fact widget";
        }
    }

    /**
     * Shows an error instead when the path does not exist.
     */
    public void setBackgroundImage(String path) {
        File file = new File(path);
        if (file.exists()) {
            setBackgroundImage(file, file.getAbsolutePath());
        } else {
            JOptionPane.showMessageDialog(null, "Sorry, the image file does not exist or is missing.", "Try again", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void setBackgroundImageOpacity(int value) {
        scene.setImageBackgroundOpacity(value);
    }

    /**
     * Opens the colour dialog, created on first use and positioned over the main window. The
     * colour is applied only if the dialog reports an update.
     */
    public void setBackgroundColour() {
        if (colorChooser == null) {
            JFrame mainFrame = Config.app.getMainFrame();
            colorChooser = new ColorChooserDialog(mainFrame, true);
            colorChooser.setTitle("Select a colour");
            colorChooser.setLocationRelativeTo(mainFrame);
        }
        Main.getApplication().show(colorChooser);
        if (colorChooser.isUpdated()) {
            setBackgroundColour(colorChooser.getColor());
        }
        colorChooser.destroy();
        colorChooser.dispose();
        sceneRepaint(false, !scene.getView().hasFocus(), null);
    }

    /**
     * Choosing a colour removes any background image and resets the opacity slider to 0; undo
     * restores the old colour and image.
     */
    public void setBackgroundColour(Color colour) {
        // create the undoableEdit
        BackgroundColourUndoableEdit undoableEdit = new BackgroundColourUndoableEdit(
                scene.getImageAddress(),
                scene.getBackgroundStyle(),
                scene.getBackgroundPaintColour(),
                colour);

        scene.clearBackground();
        scene.setBackgroundPaint(colour);
        view.setOpacityValue(0);
        undoableEditHappened(undoableEdit);
    }

    /**
     * Removes both image and colour; undo puts them back.
     */
    public void clearBackground() {
        NoBackgroundUndoableEdit undoableEdit = new NoBackgroundUndoableEdit(
                scene.getImageAddress(),
                scene.getBackgroundStyle(),
                scene.getBackgroundPaintColour());

        scene.clearBackground();
        undoableEditHappened(undoableEdit);
    }

    public void setImageBackgroundStyle() {
        BackgroundImageStyleUndoableEdit undoableEdit = new BackgroundImageStyleUndoableEdit(
                scene.getBackgroundStyle(),
                view.getImageStyle(),
                scene.getBackgroundPaintColour());

        scene.setImageBackgroundStyle(view.getImageStyle());
        undoableEditHappened(undoableEdit);
    }

    public enum ExistingImageType {

        FOREGROUND, BACKGROUND
    };

    /**
     * Lists all stored image media in a modal dialog and applies the chosen one either as a
     * foreground image at (0, 0) or as the background.
     */
    public void selectExistingImage(ExistingImageType eiType) {
        JFrame mainFrame = Config.app.getMainFrame();

        MediaDao mediaDao = MediaDao.getInstance();
        List<Media> medias = null;
        try {
            medias = mediaDao.getImageRecords();
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        }

        if (medias.size() < 1) {
            JOptionPane.showMessageDialog(null, "Sorry, you do not have any existing image records at the moment.", "Try again", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // display window
        AddExistingMediaDialog dialog = new AddExistingMediaDialog(mainFrame, true);
        dialog.setTitle("Select exiting image");
        dialog.setLocationRelativeTo(mainFrame);

        dialog.setMediaModelData(medias);
        Main.getApplication().show(dialog);

        // apply the selected image
        if (dialog.isAdded()) {
            if (eiType == ExistingImageType.FOREGROUND) {
                setForegroundImage(dialog.getSelectedMedia().getAddress(), new Point(0, 0));
            } else if (eiType == ExistingImageType.BACKGROUND) {
                setBackgroundImage(dialog.getSelectedMedia().getAddress());
            }
        }

        dialog.destroy();
        dialog.dispose();
        sceneRepaint(false, !scene.getView().hasFocus(), null);

    }

    public void setGridBackground(boolean enabled) {
        scene.setGridBackground(enabled);
    }

    /**
     * Turning page breaks off also resets the content scale to 100%.
     */
    public void setPageBreakBackground(boolean enabled) {
        if (!enabled) {
            view.setContentScale("100%");
            scene.setPageBreakBackground(enabled);
        } else {
            // turn off first, then turn on again later on the event thread
            view.setContentScale("100%");
            scene.setPageBreakBackground(false);

            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    view.setContentScale("Fit to page");
                    scene.setPageBreakBackground(true);
                }
            });
        }
    }

    public void setSnapToGrid(boolean enabled) {
        scene.setSnapToGrid(enabled);
    }

    public void setAddWidgetActionStopped() {
        //disable Adding Actions
        enableToAddNewPerson = false;
        widgetToRestore = null;
        activeAddWidgetType = "";
        // deselect all add buttons
        view.deselectAllAddButtons();
    }

    /**
     * Switches the active add tool: the previous button is deselected and the scene's action type
     * set. Turning a tool off aborts the scene's pending add.
     */
    public void addWidget(String type, boolean enabled) {
        if (enabled) {
            if (!activeAddWidgetType.isEmpty() || !activeAddWidgetType.equals(type)) {
                view.deselectAddButton(activeAddWidgetType);
            }
            activeAddWidgetType = type;
            scene.setActionType(type);
        } else {
            activeAddWidgetType = "";
            scene.abortAddingAction();
        }
    }

    public void addText(boolean enabled) {
        addWidget("text", enabled);
    }

    public void addPerson(boolean enabled) {
        addWidget("person", enabled);
    }

    public void addLink(boolean enabled) {
        addWidget("link", enabled);
    }

    /**
     * Lets the user pick a hidden person, remembered in widgetToRestore for the next person
     * placement. Without a choice, or when nothing is hidden, the person tool is switched off.
     */
    public void restore() {

        List<IndividualChartWidget> list = new ArrayList(restorableWidgets.values());
        if (list.size() < 1) {
            JOptionPane.showMessageDialog(null, "Sorry, there is no restorable individual in this chart.", "Try again", JOptionPane.ERROR_MESSAGE);
            addPerson(false);
            return;
        }

        // display window
        JFrame mainFrame = Config.app.getMainFrame();
        RestoreIndividualChartDialog dialog = new RestoreIndividualChartDialog(mainFrame, true);
        dialog.setTitle("Select An Individual to restore");
        dialog.setLocationRelativeTo(mainFrame);

        dialog.setModelData(list);
        Main.getApplication().show(dialog);

        // remember the selected widget
        if (dialog.isSelected()) {
            widgetToRestore = dialog.getSelectedWidget();
        } else {
            addPerson(false);
        }

        dialog.setModelData(null);
        dialog.dispose();
    }

    public void createEmptyIndividualChartWidget() {
        enableToAddNewPerson = true;
    }

    /**
     * New text widgets start in Arial 12 plain.
     */
    private TextChartWidget addTextWidget(String text, Point location) {
        TextChartWidget widgetToAdd = (TextChartWidget) this.scene.addNode(new EmptyTextNode(text));
        widgetToAdd.setFont(new Font("Arial", Font.PLAIN, 12));
        widgetToAdd.setPreferredLocation(location);
        return widgetToAdd;
    }

    /**
     * The BufferedImage itself is the widget's scene object, which is why setForegroundImage
     * passes the image for selection.
     */
    private ImageChartWidget addImageWidget(BufferedImage image, Point location) {
        ImageChartWidget widgetToAdd = (ImageChartWidget) this.scene.addNode(image);
        widgetToAdd.setPreferredLocation(location);
        return widgetToAdd;
    }

    /**
     * Creates a blank person with the unknown silhouette and a prompt name, for the user to fill
     * in.
     */
    private IndividualChartWidget addPersonWidget(Point location) {
        IndividualChartWidget widgetToAdd = (IndividualChartWidget) this.scene.addNode(new EmptyChartNode());
        widgetToAdd.setImage(Utils.IMAGE_UNKNOWN);
        widgetToAdd.setNameLabel("Enter a name here");
        widgetToAdd.setPreferredLocation(location);
        return widgetToAdd;
    }

    public void setForegroundImage(Point location) {
        File file = JavaFXFileDialog.getMedia();
        if (file != null) {
            setForegroundImage(file, location);
        }
    }

    public void setForegroundImage(String filePath, Point location) {
        File file = new File(filePath);
        if (file.exists()) {
            setForegroundImage(file, location);
        } else {
            JOptionPane.showMessageDialog(null, "Sorry, the image file does not exist or is missing.", "Try again", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Images over 1 MiB are loaded scaled to fit 1920 by 1920. An image wider than the scene gets
     * a preferred size of half the scene width at the same aspect ratio: for example, 3000 by 2000
     * in a 1000-wide scene becomes 500 by about 333. The new image is then selected.
     */
    public void setForegroundImage(File file, Point location) {
        Set<Object> objects = null;

        // add new widget
        BufferedImage image;
        if (file.length() > 1024 * 1024) {
            image = FileUtil.getImage(file, new Dimension(1920, 1920));
        } else {
            image = FileUtil.getImage(file, null);
        }
        ImageChartWidget widget = addImageWidget(image, location);

        // control max size of image
        double sceneWidth = scene.getBounds().getSize().getWidth();
        if (image.getWidth() > sceneWidth) {
            double aspectRatio = (double) image.getHeight() / (double) image.getWidth();
            Dimension maximumSize = new Dimension();
            maximumSize.setSize(sceneWidth / 2, sceneWidth / 2 * aspectRatio);
            widget.setPreferredSize(maximumSize);
        }

        widget.setChartModel(model);
        objects = new HashSet<>();
        objects.add(image);

        // undoable Edit
        AddWidgetUndoableEdit undoableEdit = new AddWidgetUndoableEdit(widget, location);
        undoableEditHappened(undoableEdit);

        sceneRepaint(true, !scene.getView().hasFocus(), objects);
    }

    /**
     * Handles a placement with an add tool. Text always adds a widget. Person first places any
     * pending restore; otherwise, it creates a blank person only when enableToAddNewPerson is set.
     */
    public void addNewWidgetToSceneByActionType(String actionType, Point location) {
        boolean needUpdate = false;
        Set<Object> objects = null;

        if (actionType.equals("text")) {
            // add new widget
            String text = "Double click to enter your text here!";
            TextChartWidget widget = addTextWidget(text, location);
            needUpdate = true;

            // undoable Edit
            AddWidgetUndoableEdit undoableEdit = new AddWidgetUndoableEdit(widget, location);
            undoableEditHappened(undoableEdit);

        } else if (actionType.equals("person")) {
            // retrieve old one from restorableWidgets
            if (widgetToRestore != null && widgetToRestore instanceof IndividualChartWidget) {
                IndividualChartWidget widgetToAdd = (IndividualChartWidget) widgetToRestore;
                // Status 1 marks the person as visible again for saving. Links reappear only where
                // their other end is also visible.
                widgetToAdd.setStatus(1);
                widgetToAdd.resetDefaultBoxSize();
                widgetToAdd.setVisible(true);
                widgetToAdd.setPreferredLocation(location);
                scene.validate();

                setWidgetConnectionsVisible(widgetToAdd, true);
                restorableWidgets.remove(widgetToAdd.getRecordId());
                needUpdate = true;

                // undoableEdit
                RestoreWidgetUndoableEdit undoableEdit = new RestoreWidgetUndoableEdit(widgetToAdd, location);
                undoableEditHappened(undoableEdit);
            } else if (enableToAddNewPerson) {
                // add new widget
                IndividualChartWidget widget = addPersonWidget(location);
                needUpdate = true;

                // undoable Edit
                AddWidgetUndoableEdit undoableEdit = new AddWidgetUndoableEdit(widget, location);
                undoableEditHappened(undoableEdit);
            }
        }

        sceneRepaint(needUpdate, !scene.getView().hasFocus(), objects);
    }

    /**
     * needUpdate validates and repaints on both sides of resetBounds, so bounds follow the new
     * layout. The scene always returns to its persistent action, then the given objects are
     * selected and focus is taken if requested.
     */
    private void sceneRepaint(boolean needUpdate, boolean requestFocus, Set<?> suggestedSelectedObjects) {

        if (needUpdate) {
            scene.validate();
            scene.repaint();
            scene.resetBounds();
            scene.validate();
            scene.repaint();
        }

        // reset scene action
        scene.backToPersistAction();

        // select the suggested objects
        if (suggestedSelectedObjects != null && !suggestedSelectedObjects.isEmpty()) {
            scene.userSelectionSuggested(suggestedSelectedObjects, false);
            scene.revalidate();
            scene.validate();
        }

        // focus view
        if (requestFocus) {
            scene.getView().requestFocus();
            scene.getView().requestFocusInWindow();
        }
    }

    /**
     * Showing a widget reveals each of its connections only when both ends are visible; hiding
     * hides them all. Both ends are revalidated so the routes are recomputed.
     */
    private void setWidgetConnectionsVisible(Widget widget, boolean visible) {
        Object object = scene.findObject(widget);
        if (scene.isNode(object)) {
            ArrayList<Widget> nodeEdges = (ArrayList<Widget>) scene.findNodeEdges(object, true, true);
            for (Widget w : nodeEdges) {
                Object o = scene.findObject(w);
                if (scene.isEdge(o) && w instanceof IndividualConnectionWidget) {

                    Object target = scene.getEdgeTarget(w);
                    Widget targetW = scene.findWidget(target);
                    Object source = scene.getEdgeSource(w);
                    Widget sourceW = scene.findWidget(source);

                    if (visible) {
                        if (targetW.isVisible() && sourceW.isVisible()) {
                            w.setVisible(visible);
                        }
                    } else {
                        w.setVisible(visible);
                    }

                    targetW.revalidate();
                    sourceW.revalidate();
                }
            }
        }
    }

    /**
     * Works only for saved people with a real individual id that still exists in the database. The
     * dialog starts with ten empty rows. Each chosen type then adds one label from
     * getSelectedIndividualFact, which is empty when the person has no such fact, and each label
     * gets its own undo entry.
     */
    public void addAdditionalFact(IndividualChartWidget widget) {
        if (widget.getRecordId() <= 0 || widget.getId() <= 0) {
            JOptionPane.showMessageDialog(null, "Sorry, the individual does not exist.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // check if individual exists
        Individual individual = null;
        try {
            individual = IndividualDao.getInstance().getRecordById(widget.getId());
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "out of memory exception occurred", ex);
            NetworkUtils.reportError(ex, true);
            return;
        }

        if (individual == null) {
            JOptionPane.showMessageDialog(null, "Sorry, the individual no longer exists.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        createFactTypes();

        // empty fact rows
        FactType empty = factTypes.get(0);
        Object[][] data = {
            {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
            {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
            {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
            {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
            {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
            {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
            {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
            {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
            {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""},
            {empty, new Boolean(false), new Boolean(false), new Boolean(false), ""}};

        // display dialog
        JFrame mainFrame = Config.app.getMainFrame();
        IncludeFactTypeDataDialog dialog = new IncludeFactTypeDataDialog(mainFrame, true);
        dialog.setTitle("Add Additional Fact Data");
        dialog.setLocationRelativeTo(mainFrame);

        dialog.setModelData(data);
        dialog.setUpFactTypeColumn(factTypes);
        Main.getApplication().show(dialog);

        // read selected data if required
        boolean isSelected = dialog.isSaved();
        data = isSelected ? dialog.getModelData() : null;
        dialog.dispose();

        if (!isSelected) {
            return;
        }

        List<SelectedFactType> factTypeList = getSelectedFactTypeList(data);

        // add additional fact
        List<Fact> facts = getIndiFacts(individual.getId());
        for (SelectedFactType selectedFactType : factTypeList) {
            IndividualLabelChartWidget factWidget = widget.setFactLabel(getSelectedIndividualFact(facts, selectedFactType));
            FactWidgetUndoableEdit undoableEdit = new FactWidgetUndoableEdit(widget, factWidget);
            undoableEditHappened(undoableEdit);
        }

        widget.revalidate();
        scene.validate();
    }

  /**
   * Adds a placeholder fact label to a person widget, with an undo entry; other widgets are
   * ignored.
   */
  public void addCustomFact(Widget widget) {
    if (widget instanceof IndividualChartWidget) {
      IndividualChartWidget w = (IndividualChartWidget) widget;
      IndividualLabelChartWidget factWidget = w.setFactLabel("Enter new fact here");
      FactWidgetUndoableEdit undoableEdit = new FactWidgetUndoableEdit((IndividualChartWidget) widget, factWidget);
      undoableEditHappened(undoableEdit);
      w.revalidate();
      scene.validate();
    }
  }

  /**
   * Groups several removals into one undo step; undo and redo both replay the parts in recorded
   * order.
   */
  private class RemoveWidgetsUndoableEdit extends AbstractUndoableEdit {
    private List<UndoableEdit> undoables;

    public RemoveWidgetsUndoableEdit(List<UndoableEdit> undoables) {
      this.undoables = undoables;
    }

    @Override
    public void redo() throws CannotRedoException {
      super.redo();
      for (UndoableEdit undoableEdit : undoables) {
        undoableEdit.redo();
      }
    }

    @Override
    public void undo() throws CannotUndoException {
      super.undo();
      for (UndoableEdit undoableEdit : undoables) {
        undoableEdit.undo();
      }
    }

    @Override
    public void die() {
      super.die();
      undoables.clear();
      undoables = null;
    }

    @Override
    public String getPresentationName() {
      return "remove widgets";
    }
  }

  /**
   * Undo entry that swaps a person's photo between the old and new image.
   */
  private class ChangeImageWidgetUndoableEdit extends AbstractUndoableEdit {
    private IndividualChartWidget widget;
    private Image originalImage;
    private BufferedImage newImage;

    public ChangeImageWidgetUndoableEdit(IndividualChartWidget widget, Image originalImage, BufferedImage newImage) {
      this.widget = widget;
      this.originalImage = originalImage;
      this.newImage = newImage;
    }

    @Override
    public void redo() throws CannotRedoException {
      super.redo();
      widget.getImageWidget().setImage(newImage);
      widget.revalidate();
      scene.validate();
    }

    @Override
    public void undo() throws CannotUndoException {
      super.undo();
      widget.getImageWidget().setImage(originalImage);
      widget.revalidate();
      scene.validate();
    }

    @Override
    public void die() {
      super.die();
      originalImage = null;
      newImage = null;
      widget = null;
    }

    @Override
    public String getPresentationName() {
      return "change widget image";
    }
  }

  /**
   * Loads the chosen file scaled to fit 500 by 500, then makes a thumbnail no larger than 100 by
   * 100. The undo entry keeps the previous image, and setting type 4 plus the update flag makes
   * the next save rewrite the image record.
   */
  public void changeImage(Widget widget) {
    if (widget instanceof IndividualChartWidget) {
      File file = JavaFXFileDialog.getMedia();
      if (file != null) {
        BufferedImage image = FileUtil.getImage(file, new Dimension(500, 500));
        BufferedImage thumbnail = null;
        // Images already within 100 by 100 are used as they are. Larger ones fit their longer side
        // to 100, so 500 by 250 becomes 100 by 50.
        if (image.getHeight() <= 100 && image.getWidth() <= 100)
          thumbnail = image;
        else {
          thumbnail =
            Scalr.resize(image,
              Scalr.Method.QUALITY,
              image.getHeight() > image.getWidth() ? Scalr.Mode.FIT_TO_HEIGHT : Scalr.Mode.FIT_TO_WIDTH,
              100,
              100,
              new BufferedImageOp[]{Scalr.OP_ANTIALIAS}
            );
        }
        image.flush();
        if (thumbnail == null) return;
        IndividualChartWidget w = (IndividualChartWidget) widget;
        ChangeImageWidgetUndoableEdit undoableEdit = new ChangeImageWidgetUndoableEdit(w, w.getImageWidget().getImage(), thumbnail);
        undoableEditHappened(undoableEdit);
        w.setImageType(4);
        w.getImageWidget().setImage(thumbnail);
        w.getImageWidget().setRequireUpdate(true);
        w.revalidate();
        scene.validate();
        scene.repaint();
      }
      sceneRepaint(false, !scene.getView().hasFocus(), null);
    }
  }

  /**
   * Selects the ancestors the scene finds for this widget, without moving focus.
   */
  public void selectAncestors(Widget widget) {
    Set<Object> objects = scene.findAncestors(widget);
    sceneRepaint(false, false, objects);
  }

  public void selectDescendants(Widget widget, boolean includeSpouse) {
    Set<Object> objects = scene.findDescendants(widget, includeSpouse);
    sceneRepaint(false, false, objects);
  }

  /**
   * Each removal is done without its own undo entry, and then all of them are registered as one
   * step.
   */
  public void removeChartWidgets(List<Widget> widgets) {
    List<UndoableEdit> undoables = new ArrayList<>();
    for (Widget widget : widgets) {
      UndoableEdit undoable = removeChartWidget(widget, false);
      if (undoable != null) undoables.add(undoable);
    }
    if (!undoables.isEmpty()) {
      UndoableEdit undoableEdit = new RemoveWidgetsUndoableEdit(undoables);
      undoableEditHappened(undoableEdit);
    }
  }

  /**
   * Every widget goes into removedWidgets. A saved person is only hidden, together with their
   * links, and kept in restorableWidgets, so they can be restored and their record survives saving
   * with status 0. Anything else is detached by removeWidget.
   */
  public UndoableEdit removeChartWidget(Widget widget, boolean canUndo) {
    removedWidgets.add(widget);
    UndoableEdit undoableEdit = null;
    if (widget instanceof IndividualChartWidget && ((IndividualChartWidget) widget).getRecordId() != 0) {
      restorableWidgets.put(((IndividualChartWidget) widget).getRecordId(), widget);
      Object object = scene.findObject(widget);
      if (scene.isNode(object)) {
        ArrayList<Widget> nodeEdges = (ArrayList<Widget>) scene.findNodeEdges(object, true, true);
        for (Widget w : nodeEdges) {
          Object edgeObject = scene.findObject(w);
          if (scene.isEdge(edgeObject))
            w.setVisible(false);
        }
        widget.setVisible(false);
        undoableEdit = new RemoveRestorableWidgetUndoableEdit(widget);
        if (canUndo)
          undoableEditHappened(undoableEdit);
        sceneRepaint(true, false, null);
      }
    } else
      undoableEdit = removeWidget(widget, canUndo);
    return undoableEdit;
  }

  /**
   * Detaches a scene node from its parent, remembering its position for undo. A fact label records
   * its container as parent and is also dropped from the owning person's facts list. Non-node
   * widgets and widgets without a parent are left alone, and null is returned.
   */
  public UndoableEdit removeWidget(Widget widget, boolean canUndo) {
    RemoveWidgetUndoableEdit undoableEdit = null;
    Object object = scene.findObject(widget);
    if (scene.isNode(object) && widget.getParentWidget() != null) {
      int position = getWidgetIndex(widget);
      Widget parentWidget = null;
      if (widget instanceof IndividualLabelChartWidget)
        parentWidget = widget.getParentWidget();
      undoableEdit = new RemoveWidgetUndoableEdit(widget, position);
      if (parentWidget != null)
        undoableEdit.setParent(parentWidget);
      if (canUndo)
        undoableEditHappened(undoableEdit);
      widget.getParentWidget().removeChild(widget);
      if (widget instanceof IndividualLabelChartWidget) {
        parentWidget = parentWidget.getParentWidget();
        if (parentWidget instanceof IndividualChartWidget)
          ((IndividualChartWidget) parentWidget).getFactsLabelWidget().remove(widget);
      }
      sceneRepaint(true, false, null);
    }
    return undoableEdit;
  }

  /**
   * Moves the widget to index 0 of its parent, the bottom of the stack, with an undo entry.
   * Widgets without a parent are ignored.
   */
  public void bringToBack(Widget widget) {
    int index = getWidgetIndex(widget);
    if (index == -1) return;
    widget.bringToBack();
    scene.validate();
    OrderWidgetUndoableEdit undoableEdit = new OrderWidgetUndoableEdit(widget, index, 0);
    undoableEditHappened(undoableEdit);
  }

  /**
   * Moves the widget just below the nearest lower sibling it overlaps, or one step back if none
   * overlaps. Example: at index 5 with overlapping siblings at 1 and 3, it goes to index 3; after
   * removal and insertion, it sits directly under the sibling that was at 3.
   */
  public void bringBackward(Widget widget) {
    int index = getWidgetIndex(widget);
    if (index == -1) return;
    int newIndex = -1;

    // Bounds are local to the widget, so the preferred location is added before comparing
    // positions within the parent.
    Rectangle selectedRect = new Rectangle(widget.getBounds());
    Point location = widget.getPreferredLocation();
    selectedRect.x += location.x;
    selectedRect.y += location.y;

    Widget parent = widget.getParentWidget();
    try {
      for (Widget w : parent.getChildren()) {
        Rectangle widgetRect = new Rectangle(w.getBounds());
        Point widgetLocation = w.getPreferredLocation();
        widgetRect.x += widgetLocation.x;
        widgetRect.y += widgetLocation.y;

        if (w != widget && widgetRect.intersects(selectedRect)) {
          int intersectIndex = getWidgetIndex(w);
          if (index > intersectIndex) {
            if (newIndex == -1)
              newIndex = intersectIndex;
            else if (newIndex < intersectIndex)
              newIndex = intersectIndex;
          }
        }
      }
    } catch (Exception e) {
    }
    // With no overlap, the widget moves one step back, but not below 0.
    if (newIndex == -1)
      newIndex = (index - 1 < 0) ? 0 : index - 1;
    parent.removeChild(widget);
    parent.addChild(newIndex, widget);
    widget.revalidate();
    widget.getParentWidget().revalidate();
    scene.validate();
    OrderWidgetUndoableEdit undoableEdit = new OrderWidgetUndoableEdit(widget, index, newIndex);
    undoableEditHappened(undoableEdit);
  }

  /**
   * Moves to the top of the stack; the recorded new index is the last position.
   */
  public void bringToFront(Widget widget) {
    int index = getWidgetIndex(widget);
    if (index == -1) return;
    widget.bringToFront();
    scene.validate();
    OrderWidgetUndoableEdit undoableEdit = new OrderWidgetUndoableEdit(widget, index, widget.getParentWidget().getChildren().size() - 1);
    undoableEditHappened(undoableEdit);
  }

  /**
   * Mirror of bringBackward: moves just above the nearest higher sibling it overlaps. Example: at
   * index 2 overlapping 4 and 6, the widget is removed (sibling 4 shifts to 3) and reinserted at
   * 4, directly above it.
   */
  public void bringForward(Widget widget) {
    int index = getWidgetIndex(widget);
    if (index == -1) return;
    int newIndex = -1;

    Rectangle selectedRect = new Rectangle(widget.getBounds());
    Point location = widget.getPreferredLocation();
    selectedRect.x += location.x;
    selectedRect.y += location.y;

    Widget parent = widget.getParentWidget();
    int size = parent.getChildren().size();
    try {
      for (Widget w : parent.getChildren()) {
        Rectangle widgetRect = new Rectangle(w.getBounds());
        Point widgetLocation = w.getPreferredLocation();
        widgetRect.x += widgetLocation.x;
        widgetRect.y += widgetLocation.y;

        if (w != widget && widgetRect.intersects(selectedRect)) {
          int intersectIndex = getWidgetIndex(w);
          if (index < intersectIndex) {
            if (newIndex == -1)
              newIndex = intersectIndex;
            else if (newIndex > intersectIndex)
              newIndex = intersectIndex;
          }
        }
      }
    } catch (Exception e) {
    }
    // With no overlap, the widget moves one step forward, but not past the last index.
    if (newIndex == -1)
      newIndex = (index + 1 > size - 1) ? size - 1 : index + 1;
    parent.removeChild(widget);
    parent.addChild(newIndex, widget);
    widget.revalidate();
    widget.getParentWidget().revalidate();
    scene.validate();
    OrderWidgetUndoableEdit undoableEdit = new OrderWidgetUndoableEdit(widget, index, newIndex);
    undoableEditHappened(undoableEdit);
  }

  /**
   * Index of the widget among its parent's children, or -1 when it has no parent or is not found.
   */
  private int getWidgetIndex(Widget widget) {
    int index = -1;
    if (widget.getParentWidget() == null) return index;
    List<Widget> children = widget.getParentWidget().getChildren();
    index = children.indexOf(widget);
    if (index <= 0) return index;
    return index;
  }

  /**
   * Opens the font dialog prefilled with the widget's colour, family, size, bold and italic, then
   * applies the chosen font. Preferred bounds and size are cleared so the widget resizes, and the
   * location is renormalised after layout; the undo entry stores both the old and new positions.
   */
  public void changeFont(Widget widget) {
    if (widget instanceof TextChartWidget) {
      TextChartWidget w = (TextChartWidget) widget;
      JFrame mainFrame = Config.app.getMainFrame();
      FontChooserDialog dialog = new FontChooserDialog(mainFrame, true);
      dialog.setTitle("Font Chooser");
      SimpleAttributeSet currentAttributes = new SimpleAttributeSet();
      StyleConstants.setForeground(currentAttributes, w.getForeground());
      StyleConstants.setFontFamily(currentAttributes, w.getFont().getFamily());
      StyleConstants.setFontSize(currentAttributes, w.getFont().getSize());
      StyleConstants.setBold(currentAttributes, w.getFont().isBold());
      StyleConstants.setItalic(currentAttributes, w.getFont().isItalic());
      dialog.setAttributes(currentAttributes);
      dialog.setLocationRelativeTo(mainFrame);
      Main.getApplication().show(dialog);
      if (dialog.isSaved()) {
        AttributeSet chosenAttributes = dialog.getAttributes();
        Map<TextAttribute, Object> attributes = new HashMap<>();
        String name = StyleConstants.getFontFamily(chosenAttributes);
        attributes.put(TextAttribute.FAMILY, name);
        int size = StyleConstants.getFontSize(chosenAttributes);
        attributes.put(TextAttribute.SIZE, (float) size);
        if (StyleConstants.isBold(chosenAttributes)) {
          attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        }
        if (StyleConstants.isItalic(chosenAttributes)) {
          attributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
        }
        // Bold maps to WEIGHT_BOLD and italic to POSTURE_OBLIQUE in the attribute map.
        Font font = new Font(attributes);

        Point originalPoint = w.getPreferredLocation();
        ChangeFontUndoableEdit undoableEdit = new ChangeFontUndoableEdit(
          (TextChartWidget) widget,
          w.getForeground(),
          StyleConstants.getForeground(chosenAttributes),
          w.getFont(),
          font,
          widget.getPreferredSize()
        );
        undoableEdit.setPreviousPoint(originalPoint);
        // Recorded before the change, while the old font, colour and size can still be read; the
        // new location is added to the entry once known.
        undoableEditHappened(undoableEdit);

        w.setPreferredBounds(null);
        w.setPreferredSize(null);
        w.setFont(font);
        w.setForeground(StyleConstants.getForeground(chosenAttributes));
        w.revalidate();
        scene.validate();
        Point newPoint = scene.getNormalisedLocation(w, (Point) originalPoint.clone());
        undoableEdit.setNewPoint(newPoint);
        w.setPreferredLocation(newPoint);
        scene.resetBounds();
        scene.validate();
      }
      dialog.dispose();
      sceneRepaint(false, !scene.getView().hasFocus(), null);
    }
  }

  /**
   * Every scene change is recorded here, and the Undo and Redo actions are refreshed so their
   * enabled state follows the manager.
   */
  public void undoableEditHappened(UndoableEdit undoableEdit) {
    undoManager.addEdit(undoableEdit);
    ((UndoAction) getAction("Undo")).updateUndoState();
    ((RedoAction) getAction("Redo")).updateRedoState();
  }

  /**
   * Runs when a chart is cleared or saved, so edits cannot be undone across those points.
   */
  private void resetUndoHistory() {
    undoManager.discardAllEdits();
    ((UndoAction) getAction("Undo")).updateUndoState();
    ((RedoAction) getAction("Redo")).updateRedoState();
  }

  /**
   * Undo entry for setting a background colour. Redo clears and applies the new paint; undo
   * restores the old paint and, if there was an image path, reloads that image and its style.
   */
  private class BackgroundColourUndoableEdit extends AbstractUndoableEdit {
    private String path;
    private String style;
    private Paint previousPaint;
    private Paint paint;


    public BackgroundColourUndoableEdit(String path, String style, Paint previousPaint, Paint paint) {
      this.path = path;
      this.style = style;
      this.previousPaint = previousPaint;
      this.paint = paint;
    }

    @Override
    public void redo() throws CannotRedoException {
      super.redo();
      scene.clearBackground();
      scene.setBackgroundPaint(paint);
      scene.validate();
      scene.repaint();
    }

    @Override
    public void undo() throws CannotUndoException {
      super.undo();
      scene.clearBackground();
      scene.setBackgroundPaint(previousPaint);
      if (path != null && !path.isEmpty()) {
        File file = new File(path);
        if (file.exists()) {
          scene.setImageAddress(path);
          scene.setBackgroundBufferImage(FileUtil.getImage(file, null));
        }
        scene.setBackgroundStyle(style);
        view.setImageStyle(style);
        scene.setImageBackgroundStyle(style);
      }
      scene.validate();
      scene.repaint();
    }

    @Override
    public void die() {
      super.die();
      path = null;
      style = null;
      previousPaint = null;
      paint = null;
    }

    @Override
    public String getPresentationName() {
      return "chart background colour";
    }
  }

    /**
     * Undo entry for clearing the background: undo restores the old colour and reloads any
     * previous image.
     */
    private class NoBackgroundUndoableEdit extends AbstractUndoableEdit {

        private String path;
        private String style;
        private Paint paint;

        public NoBackgroundUndoableEdit(String path, String style, Paint paint) {
            this.path = path;
            this.style = style;
            this.paint = paint;
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            scene.clearBackground();
            scene.validate();
            scene.repaint();
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();

            scene.clearBackground();
            scene.setBackgroundPaint(paint);

            if (path != null && !path.isEmpty()) {
                File file = new File(path);
                if (file.exists()) {
                    scene.setImageAddress(path);
                    scene.setBackgroundBufferImage(FileUtil.getImage(file, null));
                }
                scene.setBackgroundStyle(style);
                view.setImageStyle(style);
                scene.setImageBackgroundStyle(style);
            }

            scene.validate();
            scene.repaint();
        } // do the inverse

        @Override
        public void die() {
            super.die();

            path = null;
            style = null;
            paint = null;
        }

        @Override
        public String getPresentationName() {
            return "chart no background";
        }
    }

    /**
     * Undo entry for a new background image. Redo reloads the new file and style; undo clears,
     * restores the old colour, and reloads the previous image if there was one.
     */
    private class BackgroundImageUndoableEdit extends AbstractUndoableEdit {

        private String previousPath;
        private String previousStyle;
        private String path;
        private String style;
        private Paint paint;

        public BackgroundImageUndoableEdit(String previousPath,
                String previousStyle,
                String path,
                String style, Paint paint) {

            this.previousPath = previousPath;
            this.previousStyle = previousStyle;
            this.path = path;
            this.style = style;
            this.paint = paint;

        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();

            // A file that has since disappeared still restores the style, but no image is drawn.
            if (path != null && !path.isEmpty()) {
                File file = new File(path);
                if (file.exists()) {
                    scene.setImageAddress(path);
                    scene.setBackgroundBufferImage(FileUtil.getImage(file, null));
                }
                scene.setBackgroundStyle(style);
                view.setImageStyle(style);
                scene.setImageBackgroundStyle(style);
            }

            scene.validate();
            scene.repaint();
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();

            scene.clearBackground();
            scene.setBackgroundPaint(paint);

            if (previousPath != null && !previousPath.isEmpty()) {
                File file = new File(previousPath);
                if (file.exists()) {
                    scene.setImageAddress(previousPath);
                    scene.setBackgroundBufferImage(FileUtil.getImage(file, null));
                }
                scene.setBackgroundStyle(previousStyle);
                view.setImageStyle(previousStyle);
                scene.setImageBackgroundStyle(previousStyle);
            }

            scene.validate();
            scene.repaint();
        }

        @Override
        public void die() {
            super.die();

            previousPath = null;
            previousStyle = null;
            path = null;
            style = null;
            paint = null;
        }

        @Override
        public String getPresentationName() {
            return "chart background image";
        }
    }

    /**
     * Undo entry for a style change of the background image.
     */
    private class BackgroundImageStyleUndoableEdit extends AbstractUndoableEdit {

        private String previousStyle;
        private String style;
        private Paint paint;

        public BackgroundImageStyleUndoableEdit(String previousStyle,
                String style, Paint paint) {

            this.previousStyle = previousStyle;
            this.style = style;
            this.paint = paint;

        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();

            view.setImageStyle(style);
            scene.setImageBackgroundStyle(style);

            scene.validate();
            scene.repaint();
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();

            scene.setBackgroundPaint(paint);

            if (previousStyle != null && !previousStyle.isEmpty()) {
                view.setImageStyle(previousStyle);
                scene.setImageBackgroundStyle(previousStyle);
            }

            scene.validate();
            scene.repaint();
        }

        @Override
        public void die() {
            super.die();

            previousStyle = null;
            style = null;
            paint = null;
        }

        @Override
        public String getPresentationName() {
            return "chart background image style";
        }
    }

    /**
     * Undo entry for bringing back a hidden person. Redo shows the person at the chosen location
     * and drops them from the restorable list; undo hides them again along with their links.
     */
    private class RestoreWidgetUndoableEdit extends AbstractUndoableEdit {

        private Widget widget;
        private Point location;

        public RestoreWidgetUndoableEdit(Widget widget, Point location) {
            this.widget = widget;
            this.location = location;
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();

            IndividualChartWidget widgetToAdd = (IndividualChartWidget) widget;
            widgetToAdd.setStatus(1);
            widgetToAdd.resetDefaultBoxSize();
            widgetToAdd.setVisible(true);
            widgetToAdd.setPreferredLocation(location);

            scene.validate();
            scene.resetBounds();

            setWidgetConnectionsVisible(widgetToAdd, true);

            restorableWidgets.remove(Integer.valueOf(widgetToAdd.getRecordId()));

            scene.validate();
            scene.repaint();
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();

            IndividualChartWidget widgetToAdd = (IndividualChartWidget) widget;
            restorableWidgets.put(widgetToAdd.getRecordId(), widgetToAdd);
            setWidgetConnectionsVisible(widgetToAdd, false);

            widgetToAdd.setStatus(0);
            widgetToAdd.setVisible(false);

            scene.validate();
            scene.resetBounds();

            scene.validate();
            scene.repaint();
        }

        @Override
        public void die() {
            super.die();
            widget = null;
            location = null;
        }

        @Override
        public String getPresentationName() {
            return "restore widget";
        }
    }

    /**
     * Undo entry for hiding a saved person. Redo hides them and marks them removed; undo shows
     * them, reveals their links, and takes them off both the restorable and removed lists so the
     * next save keeps their status.
     */
    private class RemoveRestorableWidgetUndoableEdit extends AbstractUndoableEdit {

        private Widget widget;

        public RemoveRestorableWidgetUndoableEdit(Widget widget) {
            this.widget = widget;
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();

            IndividualChartWidget widgetToAdd = (IndividualChartWidget) widget;
            restorableWidgets.put(widgetToAdd.getRecordId(), widgetToAdd);
            setWidgetConnectionsVisible(widgetToAdd, false);

            widgetToAdd.setStatus(0);
            widgetToAdd.setVisible(false);

            removedWidgets.add(widget);
            sceneRepaint(true, false, null);
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();

            IndividualChartWidget widgetToAdd = (IndividualChartWidget) widget;
            widgetToAdd.setStatus(1);
            widgetToAdd.setVisible(true);

            scene.validate();
            scene.repaint();

            scene.resetBounds();

            setWidgetConnectionsVisible(widgetToAdd, true);
            restorableWidgets.remove(Integer.valueOf(widgetToAdd.getRecordId()));

            removedWidgets.remove(widget);

            scene.validate();
            scene.repaint();
        }

        @Override
        public void die() {
            super.die();
            widget = null;
        }

        @Override
        public String getPresentationName() {
            return "remove restorable widget";
        }
    }

    /**
     * Undo entry for a stacking change. If the widget has been detached since, both directions do
     * nothing.
     */
    private class OrderWidgetUndoableEdit extends AbstractUndoableEdit {

        private Widget widget;
        private int oldIndex;
        private int newIndex;

        public OrderWidgetUndoableEdit(Widget widget, int oldIndex, int newIndex) {
            this.widget = widget;
            this.oldIndex = oldIndex;
            this.newIndex = newIndex;
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();

            int currentIndex = getWidgetIndex(widget);
            if (currentIndex == -1) {
                return;
            }

            Widget parent = widget.getParentWidget();
            parent.removeChild(widget);
            parent.addChild(newIndex, widget);

            widget.revalidate();
            widget.getParentWidget().revalidate();
            scene.validate();
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();

            int currentIndex = getWidgetIndex(widget);
            if (currentIndex == -1) {
                return;
            }

            Widget parent = widget.getParentWidget();
            parent.removeChild(widget);
            parent.addChild(oldIndex, widget);

            widget.revalidate();
            widget.getParentWidget().revalidate();
            scene.validate();
        }

        @Override
        public void die() {
            super.die();
            widget = null;
        }

        @Override
        public String getPresentationName() {
            return "order widget";
        }
    }

    /**
     * Undo entry for detaching a widget. The parent is the main layer unless setParent recorded a
     * fact label's container.
     */
    private class RemoveWidgetUndoableEdit extends AbstractUndoableEdit {

        private Widget widget;
        private Widget parentWidget;
        private int position;

        public RemoveWidgetUndoableEdit(Widget widget, int position) {
            this.widget = widget;
            this.position = position;
        }

        public void setParent(Widget parent) {
            this.parentWidget = parent;
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();

            Widget parent = scene.getMainLayer();
            if (parentWidget != null) {
                parent = parentWidget;
            }

            parent.removeChild(widget);

            // A fact label is also removed from the owning person's facts list.
            if (widget instanceof IndividualLabelChartWidget) {
                Widget parentWidget = parent.getParentWidget();
                if (parentWidget instanceof IndividualChartWidget) {
                    ((IndividualChartWidget) parentWidget).getFactsLabelWidget().remove((IndividualLabelChartWidget) widget);
                }
            }

            // Listed as removed, so the next save deletes its record.
            removedWidgets.add(widget);
            sceneRepaint(true, false, null);
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();

            Widget parent = scene.getMainLayer();
            if (parentWidget != null) {
                parent = parentWidget;
            }

            parent.addChild(position, widget);

            // Reinserts the label into the facts list one position before its child index.
            if (widget instanceof IndividualLabelChartWidget) {
                Widget parentWidget = parent.getParentWidget();
                if (parentWidget instanceof IndividualChartWidget) {
                    ((IndividualChartWidget) parentWidget).getFactsLabelWidget().add(position - 1, (IndividualLabelChartWidget) widget);
                }
            }

            removedWidgets.remove(widget);
            sceneRepaint(true, false, null);
        }

        @Override
        public void die() {
            super.die();
            widget = null;
        }

        @Override
        public String getPresentationName() {
            return "remove widget";
        }
    }

    /**
     * Undo entry for a font and colour change. It also holds the widget's previous preferred size
     * and both locations.
     */
    private class ChangeFontUndoableEdit extends AbstractUndoableEdit {

        private TextChartWidget widget;
        private Color previousColour;
        private Color newColour;
        private Font previousFont;
        private Font newFont;
        private Dimension previousDimension = null;

        private Point previousPoint = null;
        private Point newPoint = null;

        public ChangeFontUndoableEdit(TextChartWidget widget,
                Color previousColour, Color newColour, Font previousFont, Font newFont,
                Dimension previousDimension) {
            this.widget = widget;
            this.previousColour = previousColour;
            this.newColour = newColour;
            this.previousFont = previousFont;
            this.newFont = newFont;
            this.previousDimension = previousDimension;
        }

        public void setPreviousPoint(Point point) {
            this.previousPoint = point;
        }

        public void setNewPoint(Point point) {
            this.newPoint = point;
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();

            widget.setFont(newFont);
            widget.setForeground(newColour);
            // Redo clears the size so the widget fits the new font; undo restores the saved size.
            widget.setPreferredSize(null);

            widget.revalidate();
            scene.validate();

            if (newPoint != null) {
                widget.setPreferredLocation(newPoint);
            }

            scene.resetBounds();
            scene.validate();
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();

            widget.setFont(previousFont);
            widget.setForeground(previousColour);
            widget.setPreferredSize(previousDimension);

            widget.revalidate();
            scene.validate();

            if (previousPoint != null) {
                widget.setPreferredLocation(previousPoint);
            }

            scene.resetBounds();
            scene.validate();
        }

        @Override
        public void die() {
            super.die();
            widget = null;
            previousColour = null;
            newColour = null;
            previousFont = null;
            newFont = null;
            previousDimension = null;
            previousPoint = null;
            newPoint = null;
        }

        @Override
        public String getPresentationName() {
            return "change widget font";
        }
    }

    /**
     * Follows the tree view's current person after a sync.
     */
    public void onSyncChanged() {
        setRootPerson();
    }

    /**
     * A positive divider location passes true to the view's show/hide toggle; zero or less passes
     * false.
     */
    public void onDividerDragged(Integer location) {
        if (location > 0) {
            view.toggleShowAndHideButton(true);
        } else {
            view.toggleShowAndHideButton(false);
        }
    }

    public void onCanvasColourChanged(Color color) {
        setCanvasColour(color);
    }

    public void setCanvasColour(Color color) {
        container.setBackground(color);
    }

}
