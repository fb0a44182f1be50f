package uk.co.milerix.controllers;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.modules.visual.util.GeomUtil;

import uk.co.milerix.actions.RedoAction;
import uk.co.milerix.actions.UndoAction;
import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.ChartDao;
import uk.co.milerix.database.daos.FactTypeDao;
import uk.co.milerix.entities.Chart;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Generation;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Storage;
import uk.co.milerix.listeners.ViewListener;
import uk.co.milerix.models.ChartModel;
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.ChartsPanel;
import uk.co.milerix.views.dialogs.ColorChooserDialog;
import uk.co.milerix.views.dialogs.IncludeFactTypeDataDialog;
import uk.co.milerix.views.dialogs.SelectIndividualDialog;

public class ChartController extends AbstractController implements ViewListener {

    private final static Logger logger = Logger.getLogger(ChartController.class.getName());
    public static final String zoomProperty = "Zoom";
    public static final double ZOOM_FACTOR = 1.1;
    private static final int MAX_ZOOM = 10;
    private static final int MIN_ZOOM = -30;

    public enum TreeType {
        HOURGLASS, ANCESTORS, DESCENDANTS, PEDIGREE, FULL, FAN, CIRCLE
    }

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
    private volatile HashMap<Integer, Storage> storageDictionary;
    private volatile HashMap<Integer, Generation> generationDictionary;
    private volatile HashSet<Object> removedWidgets = new HashSet<Object>();
    private HashMap<Integer, Widget> restorableWidgets = new HashMap<Integer, Widget>();
    private HashMap<String, Action> actions;
    private UndoManager undoManager;
    private int generationGap = 50;
    private int nodeWidth = 300;
    private int nodeHeight = 100;
    private int imageSize = 100;
    private int padding = 50;
    private int titleDistance = 50;
    private int selectedChartIndex = -1;
    private Chart selectedChart;
    private List<Chart> savedCharts;
    private String publicationType = "New";
    private List<FactType> factTypes;
    private Object[][] defaultSelectedFactTypes;
    private Object[][] selectedFactTypes;
    private Individual root;
    private ColorChooserDialog colorChooser;
    private String activeAddWidgetType = "";
    private Widget widgetToRestore = null;
    private boolean enableToAddNewPerson = false;

    public ChartController() {

        undoManager = createUndoManager();
        actions = new HashMap<String, Action>();
        createAllActions();

        model = new ChartModel();
        addModel(model);

        view = new ChartsPanel(this);
        JSlider zoomSlider = (JSlider) view.getZoomSlider();
        zoomSlider.setMaximum(MAX_ZOOM);
        zoomSlider.setMinimum(MIN_ZOOM);

        addView(view);
    }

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
            dte.acceptDrop(DnDConstants.ACTION_COPY);
            java.awt.Point location = dte.getLocation();
            // convert the drop point from view to unzoomed scene coordinates
            int zoom = model.getZoom();
            double scale = Math.pow(ZOOM_FACTOR, -zoom);
            location.setLocation(location.getX() * scale, location.getY() * scale);
            Transferable transferable = dte.getTransferable();
            DataFlavor[] flavors = transferable.getTransferDataFlavors();
            for (DataFlavor flavor : flavors) {
                try {
                    if (flavor.isFlavorJavaFileListType()) {
                        List files = (List) transferable.getTransferData(flavor);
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

    public void init() {

        if (canvas == null) {
            canvas = view.getScrollPane();
            canvas.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            canvas.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }

        if (scene == null) {
            scene = new TreeViewScene(ChartController.this);
            scene.setSceneType("chart");
            scene.setCheckClipping(true);
            scene.setZoomFactor(1.0);
            scene.setOpaque(false);
            final JComponent sceneView = scene.createView();
            sceneView.setFocusable(true);
            sceneView.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent event) {
                    if (!sceneView.hasFocus()) {
                        sceneView.requestFocus();
                        sceneView.requestFocusInWindow();
                    }
                }
            });

            new DropTarget(sceneView, new SceneViewDropTargetListener());

            container = view.getChartContainerPanel();
            container.setBorder(null);
            container.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(20, 20, 20, 20);
            container.add(sceneView, c);
            container.add(view.getChartWizard(), c);
            canvas.setViewportView(container);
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

        container.setBackground(Config.settings.getCanvasBackgroundColour());
    }

    private UndoManager createUndoManager() {
        return new UndoManager();
    }

    public UndoManager getUndoManager() {
        return this.undoManager;
    }

    public void index() {
        init();
        view.initFocus();
        setRootPerson();
        loadSavedChartList();
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public void onChartLoaded() {
        ((AppController) Config.controllers.get("AppController")).setPrintButtonEnabled(true);
    }

    @Override
    public void onChartUnloaded() {
        ((AppController) Config.controllers.get("AppController")).setPrintButtonEnabled(false);
    }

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
                if (savedCharts == null) {
                    ChartDao chartDao = ChartDao.getInstance();
                    try {
                        savedCharts = chartDao.getRecords();
                    } catch (SQLException ex) {
                        logger.log(Level.SEVERE, "sql exception occurred", ex);
                        NetworkUtils.reportError(ex, true);
                    }
                }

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

    private void initFactTypes() {
        if (factTypes == null) {
            createFactTypes();
            FactType birth = null;
            FactType death = null;
            FactType empty = null;
            for (FactType factType : factTypes) {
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
        selectedFactTypes = selectedFactTypes == null ? defaultSelectedFactTypes : selectedFactTypes;
        JFrame mainFrame = Config.app.getMainFrame();
        IncludeFactTypeDataDialog dialog = new IncludeFactTypeDataDialog(mainFrame, true);
        dialog.setTitle("Include Fact Type Data");
        dialog.setLocationRelativeTo(mainFrame);
        dialog.setModelData(selectedFactTypes);
        dialog.setUpFactTypeColumn(factTypes);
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

    public void setFitToCanvas() {

        Dimension dim = this.scene.getBounds().getSize();
        Dimension viewDim = this.canvas.getViewportBorderBounds().getSize();
        double factor = Math.min((float) viewDim.width / dim.width,
                (float) viewDim.height / dim.height);
        double scale = 1.0d;
        int amount = 0;
        if (factor > scale) {
            while (scale < factor) {
                scale *= ZOOM_FACTOR;
                amount += 1;
            }
            amount--;
            if (amount > MAX_ZOOM) {
                amount = MAX_ZOOM;
            }
        } else if (scale > factor) {

            while (scale > factor) {
                scale /= ZOOM_FACTOR;
                amount--;
            }
            amount--;
            if (amount < MIN_ZOOM) {
                amount = MIN_ZOOM;
            }
        }
        this.changeZoom(amount, null);
    }

    public void changeZoom(Integer zoom, Point centre) {
        Integer amount = model.getZoom() - zoom;
        if (amount != 0) {
            doZoom(amount, centre);
        }
        model.setZoom(zoom);
    }

    public void setMouseZoom(Integer move, Point centre) {
        Integer amount = model.getZoom() - move;
        if (amount > MAX_ZOOM) {
            amount = MAX_ZOOM;
        } else if (amount < MIN_ZOOM) {
            amount = MIN_ZOOM;
        }
        changeZoom(amount, centre);
    }

    public void doZoom(int amount, Point mouseCentre) {
        double scale = Math.pow(ZOOM_FACTOR, -amount);
        JComponent view = scene.getView();
        Rectangle viewBounds = view.getVisibleRect();
        Point center;
        Point mouseLocation = null;
        if (mouseCentre != null) {
            center = mouseCentre;
            mouseLocation = scene.convertSceneToView(center);
        } else {
            center = GeomUtil.center(viewBounds);
            center = scene.convertViewToScene(center);
        }

        scene.setZoomFactor(scale * scene.getZoomFactor());
        scene.validate();
        center = scene.convertSceneToView(center);

        if (mouseCentre != null) {
            view.scrollRectToVisible(new Rectangle(center.x - (mouseLocation.x - viewBounds.x), center.y - (mouseLocation.y - viewBounds.y), viewBounds.width, viewBounds.height));
        } else {
            view.scrollRectToVisible(new Rectangle(center.x - viewBounds.width / 2, center.y - viewBounds.height / 2, viewBounds.width, viewBounds.height));
        }
    }

    public void contentScale(String item) {
        double percentage = getPercentage(item);

        if (percentage != 0d) {
            scene.setContentScale(percentage / 100d);
        } else {
            JOptionPane.showMessageDialog(null, "Oops, please make sure to type int the correct scale value.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

}
