package uk.co.milerix.controllers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import org.netbeans.api.visual.widget.Widget;
import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.database.daos.IndividualDao;
import uk.co.milerix.database.daos.MediaDao;
import uk.co.milerix.entities.EmptyChartNode;
import uk.co.milerix.entities.EmptyTextNode;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Media;
import uk.co.milerix.entities.SelectedFactType;
import uk.co.milerix.listeners.ViewListener;
import uk.co.milerix.models.ChartModel;
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.widgets.ImageChartWidget;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;
import uk.co.milerix.scenes.widgets.IndividualConnectionWidget;
import uk.co.milerix.scenes.widgets.IndividualLabelChartWidget;
import uk.co.milerix.scenes.widgets.TextChartWidget;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.JavaFXFileDialog;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.ChartsPanel;
import uk.co.milerix.views.dialogs.AddExistingMediaDialog;
import uk.co.milerix.views.dialogs.ColorChooserDialog;
import uk.co.milerix.views.dialogs.IncludeFactTypeDataDialog;
import uk.co.milerix.views.dialogs.RestoreIndividualChartDialog;

public class ChartController extends AbstractController implements ViewListener {

    private static final Logger logger = Logger.getLogger(ChartController.class.getName());
    private ChartModel model;
    private ChartsPanel view;
    private TreeViewScene scene;
    private HashMap<Integer, Widget> restorableWidgets = new HashMap<>();
    private List<FactType> factTypes;
    private ColorChooserDialog colorChooser;
    private String activeAddWidgetType = "";
    private Widget widgetToRestore = null;
    private boolean enableToAddNewPerson = false;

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

    private TextChartWidget addTextWidget(String text, Point location) {
        TextChartWidget widgetToAdd = (TextChartWidget) this.scene.addNode(new EmptyTextNode(text));
        widgetToAdd.setFont(new Font("Arial", Font.PLAIN, 12));
        widgetToAdd.setPreferredLocation(location);
        return widgetToAdd;
    }

    private ImageChartWidget addImageWidget(BufferedImage image, Point location) {
        ImageChartWidget widgetToAdd = (ImageChartWidget) this.scene.addNode(image);
        widgetToAdd.setPreferredLocation(location);
        return widgetToAdd;
    }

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

}
