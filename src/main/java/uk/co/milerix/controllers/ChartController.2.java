package uk.co.milerix.controllers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import org.imgscalr.Scalr;
import org.netbeans.api.visual.widget.Widget;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.MediaDao;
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
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.widgets.RingArcChartWidget;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.ChartsPanel;

public class ChartController extends AbstractController implements ViewListener {

    private static final Logger logger = Logger.getLogger(ChartController.class.getName());

    public enum TreeType {
        HOURGLASS, ANCESTORS, DESCENDANTS, PEDIGREE, FULL, FAN, CIRCLE
    }

    private ChartsPanel view;
    private JScrollPane canvas;
    private TreeViewScene scene;
    private JPanel container;

    private volatile HashMap<Integer, Storage> storageDictionary;
    private volatile HashMap<Integer, Generation> generationDictionary;

    // Scene parameters
    private volatile HashSet<Object> removedWidgets = new HashSet<>();
    private HashMap<Integer, Widget> restorableWidgets = new HashMap<>();

    private int imageSize = 100;
    private Object[][] selectedFactTypes;
    private Individual root;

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

    private void cleanupScene() {

        resetUndoHistory();

        view.setChartWizardVisible(false);
        restorableWidgets.clear();
        removedWidgets.clear();

        scene.clear();
        scene.clearBackground();

        onChartUnloaded();
    }

    public void updateScene() {

        scene.validate();
        scene.resetBounds();
        scene.validate();
        canvas.setViewportView(container);

        if (scene.getNodeLayer() != null) {
            scene.getNodeLayer().bringToFront();
        }

        if (view.isPageBreakSelected()) {
            setPageBreakBackground(true);
        }

        onChartLoaded();
    }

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

                BufferedImage bi = FileUtil.getImage(new File(imagePath), null);

                // Scale to fit the longer side into imageSize
                image = Scalr.resize(bi, Scalr.Method.QUALITY,
                        bi.getHeight() > bi.getWidth() ? Scalr.Mode.FIT_TO_HEIGHT : Scalr.Mode.FIT_TO_WIDTH, imageSize,
                        imageSize, new BufferedImageOp[]{Scalr.OP_ANTIALIAS});
            }
        }

        return image;
    }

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

    public List<SelectedFactType> getSelectedFactTypeList() {
        setupFactTypes();
        return getSelectedFactTypeList(selectedFactTypes);
    }

    public synchronized void populateChart(String title, TreeType treeType) {

        createNodesAndConnections(treeType);

        scene.createChartTitle(title);
        scene.setBackgroundOpacity(0);

        view.setOpacityValue(0);
        updateScene();
    }

    public synchronized void createFanChart(String title, int generation, String type) {

        createFanNodes(generation, type);

        scene.createChartTitle(title);
        scene.setBackgroundOpacity(0);

        view.setOpacityValue(0);
        updateScene();

    }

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

            individual = sequence.get(traceId);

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

            String defaultSex = "F";
            if (start >= 0 && end <= 180) {
                defaultSex = "M";
            }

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

            if (currentGeneration < generation) {

                List<Individual> parents = IndividualDao.getInstance().getParents(individual);
                boolean isMotherIdentified = false;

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

                    trace.push(sequenceNo);
                    sequence.put(sequenceNo, parents.get(0));
                    generationTrace.put(sequenceNo, currentGeneration + 1);

                }
            }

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

            int distance = (maximumGeneration - ringArc.getGeneration()) * 100;
            w.setDistance(new Point(distance, distance));

            w.calculateBounds();

            Rectangle rectangle = w.getPreferredBounds();

            if (index == 0 || minX > (distance + rectangle.x)) {
                minX = distance + rectangle.x;
            }

            if (index == 0 || minY > (distance + rectangle.y)) {
                minY = distance + rectangle.y;
            }

            index++;
        }

        Widget ringChartWidget = scene.addNode(new Ring());

        for (Widget widget : widgetList) {

            RingArcChartWidget w = (RingArcChartWidget) widget;

            Point p = w.getDistance();

            widget.setPreferredLocation(new Point(p.x - minX, p.y - minY));
            ringChartWidget.addChild(widget);

        }

        ringChartWidget.setPreferredLocation(new Point(50, 100));

    }

}
