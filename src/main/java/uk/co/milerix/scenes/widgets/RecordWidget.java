package uk.co.milerix.scenes.widgets;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;

import org.netbeans.api.visual.widget.Scene;

import uk.co.milerix.entities.Individual;
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.actions.RecordClickAction;
import uk.co.milerix.utils.Utils;

/**
 * A clickable search icon widget
 * 
 */
public class RecordWidget extends IndividualImageChartWidget {

    private static final int imageWidth = 15;
    private static final int imageHeight = 15;

    /**
     * Creates a widget showing the search icon
     *
     * @param scene
     * @param individual
     */
    public RecordWidget(Scene scene, Individual individual) {
        super(scene);
        setPreferredSize(new Dimension(imageWidth, imageHeight));
        setImage(Utils.IMAGE_SEARCH);
        setToolTipText("Click to search");
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        getActions().addAction(new RecordClickAction());
    }

    /**
     * Another constructor to cater for temporary RecordWidgets
     * The image is passed in and the tooltip is set to 'This is me'
     *
     * @param scene
     * @param image
     */
    public RecordWidget(Scene scene, Image image) {
        super(scene);
        setPreferredSize(new Dimension(imageWidth, imageHeight));
        setImage(image);
        setToolTipText("This is me");
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        getActions().addAction(new RecordClickAction());
    }

    /**
     * @see org.netbeans.api.visual.widget.Widget#paintWidget()
     */
    @Override
    protected void paintWidget() {
        // Don't print a record widget when printing
        if (((TreeViewScene) getScene()).isInPrintMode()){
            return;
        }

        super.paintWidget();
    }
}
