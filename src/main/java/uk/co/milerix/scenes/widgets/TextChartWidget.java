/*
 * An editable, resizable text label on the tree chart that can also serve as a title
 * (isTitleText). init fixes a 12-point Arial font with centred alignment, builds a transparent
 * line border and a black resize border, and attaches the TreeViewScene's edit, hover, resize,
 * keyboard, select, move and popup actions. Selection switches to the resize border. updateBounds
 * sets the preferred bounds to the text area plus padding and runs whenever notifyFontChanged is
 * called.
 */
package uk.co.milerix.scenes.widgets;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

import org.netbeans.api.visual.border.Border;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.Scene;

import uk.co.milerix.scenes.TreeViewScene;

/**
 * Shares the chartId, recordId and status bookkeeping and the selection-driven border logic with
 * RingChartWidget, but extends LabelWidget so the label text is its content.
 */
public class TextChartWidget extends LabelWidget {

    private boolean isTitleText = false;
    private int chartId;
    private int recordId = 0;
    private int status = 1;
    private Color backgroundColour, borderColour;
    private Font font;
    private Border resizeBorder, defaultBorder;

    public TextChartWidget(Scene scene) {
        super(scene);

        init(scene);
    }

    /**
     * The label is set before init so it is already in place when the font and alignment are
     * applied.
     */
    public TextChartWidget(Scene scene, String title) {
        super(scene);

        setLabel(title);
        init(scene);
    }

    public void init(Scene scene) {
        font = new Font("Arial", Font.PLAIN, 12);
        backgroundColour = new Color(0, 0, 0, 0);
        borderColour = new Color(0, 0, 0, 0);

        // The resize border is drawn in black with handles and is 5 pixels thick, the same as the
        // inset of the transparent default border.
        resizeBorder = BorderFactory.createResizeBorder(5, Color.black, true);
        defaultBorder = BorderFactory.createLineBorder(5, 5, 5, 5, borderColour);

        setBorder(defaultBorder);
        setAlignment(Alignment.CENTER);
        setVerticalAlignment(VerticalAlignment.CENTER);
        setFont(font);
        createActions(scene);
    }

    public void updateBounds() {
        // grow(10, 10) pads each side by 10, so a client area of 80x15 at (0,-12) becomes 100x35
        // at (-10,-22).
        Rectangle rectangle = calculateClientArea();
        rectangle.grow(10, 10);
        setPreferredBounds(rectangle);
    }

    private void createActions(Scene scene) {
        // Actions are added in this order and are tried in this order; all but hover need the
        // scene to be a TreeViewScene.
        getActions().addAction(((TreeViewScene) scene).createWidgetInplaceEditAction());
        getActions().addAction(scene.createWidgetHoverAction());
        getActions().addAction(((TreeViewScene) scene).createWidgetResizeAction());
        getActions().addAction(((TreeViewScene) scene).createWidgetKeyboardAction());
        getActions().addAction(((TreeViewScene) scene).createSelectAction());
        getActions().addAction(((TreeViewScene) scene).createWidgetMoveAction());
        getActions().addAction(((TreeViewScene) scene).createWidgetPopupMenuAction());
    }

    /**
     * Disabling also clears selection, so the resize border is removed along with the move and
     * select behaviour.
     */
    public void setSelectMoveEnabled(boolean enabled) {
        if (enabled == true) {
            setEnabled(true);
            setState(this.getState());
        } else {
            setEnabled(false);
            setState(this.getState().deriveSelected(false));
        }
    }

    protected void notifyFontChanged(Font font) {
        updateBounds();
    }

    @Override
    public void notifyStateChanged(ObjectState previousState, ObjectState newState) {
        super.notifyStateChanged(previousState, newState);

        // Hover has no effect: a selected label shows resize handles and an unselected one shows
        // the transparent border.
        setBorder(newState.isSelected()
                ? ((newState.isHovered() ? resizeBorder : resizeBorder))
                : ((newState.isHovered() ? defaultBorder : defaultBorder)));
    }

    public Color getBackgroundColour() {
        return this.backgroundColour;
    }

    public void setChartId(int chartId) {
        this.chartId = chartId;
    }

    public int getChartId() {
        return chartId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordId() {
        return recordId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isTitleText() {
        return isTitleText;
    }

    /**
     * The flag is stored only; nothing in this class reads it.
     */
    public void setIsTitleText(boolean isTitleText) {
        this.isTitleText = isTitleText;
    }
}
