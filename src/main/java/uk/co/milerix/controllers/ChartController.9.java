package uk.co.milerix.controllers;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JFrame;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import org.imgscalr.Scalr;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.actions.RedoAction;
import uk.co.milerix.actions.UndoAction;
import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.listeners.ViewListener;
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;
import uk.co.milerix.scenes.widgets.IndividualLabelChartWidget;
import uk.co.milerix.scenes.widgets.TextChartWidget;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.JavaFXFileDialog;
import uk.co.milerix.views.ChartsPanel;
import uk.co.milerix.views.dialogs.FontChooserDialog;

public class ChartController extends AbstractController implements ViewListener {
  private ChartsPanel view;
  private TreeViewScene scene;
  private volatile HashSet<Object> removedWidgets = new HashSet<>();
  private HashMap<Integer, Widget> restorableWidgets = new HashMap<>();
  private UndoManager undoManager;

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

  public void changeImage(Widget widget) {
    if (widget instanceof IndividualChartWidget) {
      File file = JavaFXFileDialog.getMedia();
      if (file != null) {
        BufferedImage image = FileUtil.getImage(file, new Dimension(500, 500));
        BufferedImage thumbnail = null;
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

  public void selectAncestors(Widget widget) {
    Set<Object> objects = scene.findAncestors(widget);
    sceneRepaint(false, false, objects);
  }

  public void selectDescendants(Widget widget, boolean includeSpouse) {
    Set<Object> objects = scene.findDescendants(widget, includeSpouse);
    sceneRepaint(false, false, objects);
  }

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

  public void bringToBack(Widget widget) {
    int index = getWidgetIndex(widget);
    if (index == -1) return;
    widget.bringToBack();
    scene.validate();
    OrderWidgetUndoableEdit undoableEdit = new OrderWidgetUndoableEdit(widget, index, 0);
    undoableEditHappened(undoableEdit);
  }

  public void bringBackward(Widget widget) {
    int index = getWidgetIndex(widget);
    if (index == -1) return;
    int newIndex = -1;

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

  public void bringToFront(Widget widget) {
    int index = getWidgetIndex(widget);
    if (index == -1) return;
    widget.bringToFront();
    scene.validate();
    OrderWidgetUndoableEdit undoableEdit = new OrderWidgetUndoableEdit(widget, index, widget.getParentWidget().getChildren().size() - 1);
    undoableEditHappened(undoableEdit);
  }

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

  private int getWidgetIndex(Widget widget) {
    int index = -1;
    if (widget.getParentWidget() == null) return index;
    List<Widget> children = widget.getParentWidget().getChildren();
    index = children.indexOf(widget);
    if (index <= 0) return index;
    return index;
  }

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

  public void undoableEditHappened(UndoableEdit undoableEdit) {
    undoManager.addEdit(undoableEdit);
    ((UndoAction) getAction("Undo")).updateUndoState();
    ((RedoAction) getAction("Redo")).updateRedoState();
  }

  private void resetUndoHistory() {
    undoManager.discardAllEdits();
    ((UndoAction) getAction("Undo")).updateUndoState();
    ((RedoAction) getAction("Redo")).updateRedoState();
  }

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

}
