package uk.co.milerix.scenes.actions;

import java.awt.Color;

import org.netbeans.api.visual.action.RectangularSelectDecorator;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.scenes.TreeViewScene;

/**
 * Creates the rubber band rectangle shown in the interaction layer while
 * widgets are selected by dragging.
 */
public class CustomRectangularSelectDecorator implements RectangularSelectDecorator {

    private static final Color LINE_COLOUR = new Color(51, 153, 255);
    private static final Color FILL_COLOUR = new Color(51, 153, 255, 40);

    private TreeViewScene scene;

    public CustomRectangularSelectDecorator(TreeViewScene scene) {
        this.scene = scene;
    }

    /**
     * A translucent rectangle with a thin line border
     */
    @Override
    public Widget createSelectionWidget() {
        Widget widget = new Widget(scene);
        widget.setBorder(BorderFactory.createLineBorder(1, LINE_COLOUR));
        widget.setBackground(FILL_COLOUR);
        widget.setOpaque(true);
        return widget;
    }
}
