package uk.co.milerix.controllers;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.commons.io.IOUtils;
import org.apache.fop.svg.PDFDocumentGraphics2D;
import org.apache.xmlgraphics.java2d.GraphicContext;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;
import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.FactDao;
import uk.co.milerix.database.daos.FamilyDao;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.entities.Chart;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Family;
import uk.co.milerix.entities.Generation;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Storage;
import uk.co.milerix.listeners.ViewListener;
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.tasks.ExportPDFTask;
import uk.co.milerix.tasks.GenerateChartTask;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.ChartsPanel;

public class ChartController extends AbstractController implements ViewListener {
    private static final Logger logger = Logger.getLogger(ChartController.class.getName());

    private ChartsPanel view;

    private TreeViewScene scene;

    private JPanel container;

    private volatile HashMap<Integer, Storage> storageDictionary;
    private volatile HashMap<Integer, Generation> generationDictionary;

    private Chart selectedChart;
    private Individual root;

    public enum TreeType {

        HOURGLASS,
        ANCESTORS,
        DESCENDANTS,
        PEDIGREE,
        FULL,
        FAN,
        CIRCLE
    }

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
            if (keepGoing && currentGeneration >= descendantsGeneration) {
                findSpousesAndChildren(treeType, sibling, ancestorsGeneration, descendantsGeneration);
            }
            index++;
        }
    }

    private void findSpousesAndChildren(TreeType treeType, Individual individual, int ancestorsGeneration, int descendantsGeneration) {
        findSpousesAndChildren(treeType, individual, ancestorsGeneration, descendantsGeneration, 0);
    }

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
            if (treeType == TreeType.FULL && totalNumberOfChildren > spouseIndex) {
                additionalDistance = totalNumberOfChildren;
            }
            storage.addSpouse(familyId, spouseId);
            x = storage.getX();
            saveNodeStatusById(spouseId, spouse, currentGeneration, x + additionalDistance, y);
            spouseStorage = storageDictionary.get(spouseId);
            spouseStorage.addSpouse(familyId, id);
            spouseStorage.setIsSpouse(true);
            if (treeType == TreeType.FULL && keepGoing && currentGeneration < ancestorsGeneration) {
                findParents(treeType, spouse, ancestorsGeneration, descendantsGeneration);
            }
            spouseIndex++;
            if (currentGeneration == descendantsGeneration) {
                continue;
            }
            familyChildren = IndividualDao.getInstance().getChildrenByFamilyId(family.getId());
            if (familyChildren.isEmpty()) {
                continue;
            }
            currentGeneration--;
            for (Iterator<Individual> iterI = familyChildren.iterator(); iterI.hasNext();) {
                Individual child = iterI.next();
                childId = child.getId();
                if (childId != 0 && storageDictionary.containsKey(childId)) {
                    childId = Utils.getRandomNumber();
                    while (storageDictionary.containsKey(childId)) {
                        childId = Utils.getRandomNumber();
                    }
                    keepGoing = false;
                }
                if (treeType == TreeType.FULL) {
                    y = storage.getY();
                    if (childIndex == 1 || previousStorage.hasSpouses() || previousStorage.hasChildren()) {
                        for (Integer key : storageDictionary.keySet()) {
                            if (storageDictionary.get(key).getY() <= y - 1) {
                                storageDictionary.get(key).setY(storageDictionary.get(key).getY() - 1);
                            }
                        }
                    }
                    saveNodeStatusById(childId, child, currentGeneration, x + totalNumberOfChildren, y - 1);
                }
                if (treeType == TreeType.HOURGLASS || treeType == TreeType.DESCENDANTS) {
                    x = 0;
                    if (generationDictionary.containsKey(currentGeneration)) {
                        x = generationDictionary.get(currentGeneration).getSize();
                    }
                    saveNodeStatusById(childId, child, currentGeneration, x, y - 1);
                }
                previousStorage = storageDictionary.get(childId);
                previousStorage.setFamilyId(familyId);
                previousStorage.setFather(id);
                previousStorage.setMother(spouseId);

                storage.addChild(familyId, childId);
                spouseStorage.addChild(familyId, childId);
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
}
