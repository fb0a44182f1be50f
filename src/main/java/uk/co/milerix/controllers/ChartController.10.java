package uk.co.milerix.controllers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import javax.swing.JPanel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;
import org.netbeans.api.visual.widget.Widget;
import uk.co.milerix.listeners.ViewListener;
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;
import uk.co.milerix.scenes.widgets.IndividualLabelChartWidget;
import uk.co.milerix.scenes.widgets.TextChartWidget;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.views.ChartsPanel;

public class ChartController extends AbstractController implements ViewListener {
    private ChartsPanel view;
    private TreeViewScene scene;
    private JPanel container;
    
    private volatile HashSet<Object> removedWidgets = new HashSet<Object>();
    private HashMap<Integer, Widget> restorableWidgets = new HashMap<Integer, Widget>();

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

            if (widget instanceof IndividualLabelChartWidget) {
                Widget parentWidget = parent.getParentWidget();
                if (parentWidget instanceof IndividualChartWidget) {
                    ((IndividualChartWidget) parentWidget).getFactsLabelWidget().remove((IndividualLabelChartWidget) widget);
                }
            }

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

    public void onSyncChanged() {
        setRootPerson();
    }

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
