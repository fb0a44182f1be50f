/*
 * Builds a chart node as a horizontal row of two widgets: a square image on the left, then a
 * personInfo panel that stacks the name label above the fact labels. init creates the image first,
 * then personInfo, then the name, because the name is added into personInfo. After that it creates
 * the fact list and adds the scene's actions. The facts list and personInfo's children are kept in
 * step by setFactLabel, addFactWidget and removeFactWidget. The border is a rounded background
 * border when unselected and a resize border when selected.
 */
package uk.co.milerix.scenes.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import org.netbeans.api.visual.border.Border;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.scenes.TreeViewScene;

/**
 * 
 * Chart node made of two areas:
 * 
 * 1. Individual image.
 * 2. Container / panel for individual properties e.g. name, fact labels.
 *
 */
public class IndividualChartWidget extends Widget {    

    /**
     * The id defaults to 0, the record id to 0 and the status to 1, and this class only stores
     * them.
     */
    private int id = 0;
    
    private int chartId;
    private int recordId = 0;

    private int status = 1;
    
    /*
     * Main widget containers / panels.
     */   
    private Widget personInfo;
    private IndividualLabelChartWidget name;
    private List<IndividualLabelChartWidget> facts;
    private IndividualImageChartWidget image;

    /**
     * The image type is stored and returned only, and nothing in this class reads it.
     */
    private int imageType = 3; 
    
    /*
     * Individual node properties.
     */
    private int roundedCornerW = 10;
    private int roundedCornerH = 10;
    private Color backgroundColour;
    private Color borderColour;

    /**
     * These are the default box sizes, which the sized constructor replaces before init so that
     * the children are sized from the new values.
     */
    private int boxWidth = 300;
    private int boxHeight = 100;
    
    private int minBoxWidth = 200;
    private int minBoxHeight = 40;

    private Font nameFont;
    private Font factFont;
    
    private Border resizeBorder;
    private Border defaultBorder;
      
    public IndividualChartWidget(Scene scene) {
        super(scene);
        init(scene);
    }
    
    /**
     * For example, 400 by 120 gives an image of 110 by 110 and a personInfo panel of 280 by 110.
     */
    public IndividualChartWidget(Scene scene, int width, int height) {
        super(scene);
        boxWidth = width;
        boxHeight = height;
        
        init(scene);
    }

    /**
     * Set size, font and actions, background colour and border colour.
     * 
     * @param scene 
     */
    public void init(Scene scene) {
        // The fonts are fixed here and do not come from the settings, unlike the colours.
        nameFont = new Font("Arial", Font.BOLD, 12);
        factFont = new Font("Arial", Font.PLAIN, 12);
        
        backgroundColour = Config.settings.getIndividualBoxBackgroundColour();
        borderColour = Config.settings.getIndividualBoxBorderColour();

        resizeBorder = BorderFactory.createResizeBorder(5, Color.BLACK, true);
        // Both borders are built once per init, so a later colour change in the settings does not
        // reach this node.
        defaultBorder = BorderFactory.createRoundedBorder(roundedCornerW, roundedCornerH,
                                                          5, 5, backgroundColour, borderColour);
        setOpaque(false);
        setCheckClipping(true);
        setLayout(LayoutFactory.createHorizontalFlowLayout());
        setBorder(defaultBorder);
        setMinimumSize(new Dimension(minBoxWidth, minBoxHeight));
        setPreferredSize(new Dimension(boxWidth, boxHeight));
        
        // The image is added before personInfo so that it sits on the left in the horizontal flow,
        // and personInfo must exist before createNameWidget adds the name to it.
        createImageWidget(scene);
        createPersonInfoWidget(scene);
        createNameWidget(scene);
        
        // The list is created before any setFactLabel call, which would otherwise fail on a null
        // list.
        facts = new ArrayList<IndividualLabelChartWidget>();

        createActions(scene);
        
    }
    
    private void createActions(Scene scene) {

        // Each scene cast below requires a TreeViewScene.
        getActions().addAction(scene.createWidgetHoverAction());        
        getActions().addAction(((TreeViewScene)scene).createWidgetResizeAction());
        getActions().addAction(((TreeViewScene)scene).createWidgetKeyboardAction());
        getActions().addAction(((TreeViewScene)scene).createSelectAction());        
        getActions().addAction(((TreeViewScene)scene).createWidgetMoveAction());
        getActions().addAction(((TreeViewScene)scene).createWidgetPopupMenuAction());
        
    }
    
    /**
     * Restores the default box size and the sizes of the child widgets.
     */
    public void resetDefaultBoxSize() {
        // The reset always returns to 300 by 100, whatever size the constructor was given. That
        // gives an image of 90 by 90 and a personInfo panel of 300-90-10 = 200 by 90.
        boxWidth = 300;
        boxHeight = 100;
        setPreferredSize(new Dimension(boxWidth, boxHeight));
        image.setPreferredSize(new Dimension(boxHeight-10, boxHeight-10));
        personInfo.setPreferredSize(new Dimension(boxWidth-(boxHeight-10)-10, boxHeight-10)); // Image and padding
        name.revalidate();
        
        for (IndividualLabelChartWidget w: facts) {
            // Each fact's preferred bounds are set again from its own calculateClientArea.
            w.setPreferredBounds(w.calculateClientArea());
        }
    }

    /**
     * Create Individuals facts widget.
     * 
     * @param label
     * @return 
     */
    public IndividualLabelChartWidget setFactLabel(String label) {
        
        // A new label is created on every call, so the same text passed twice yields two facts.
        IndividualLabelChartWidget fact = new IndividualLabelChartWidget(getScene());
        fact.setLabel(label);
        fact.setBorder(BorderFactory.createEmptyBorder(0));        
        fact.setFont(factFont);                
        fact.getActions().addAction(((TreeViewScene)getScene()).createWidgetInplaceEditAction());
        facts.add(fact);
        personInfo.addChild(fact);
        
        return fact;
    }
    
    /**
     * The widget is removed from both the panel and the list, so the two stay matched.
     */
    public void removeFactWidget(IndividualLabelChartWidget widget) {
        personInfo.removeChild(widget);
        facts.remove(widget);
    }
    
    public void addFactWidget(IndividualLabelChartWidget widget) {
        facts.add(widget);
        personInfo.addChild(widget);
    }
    
    private void createNameWidget(Scene scene) {
        name = new IndividualLabelChartWidget(scene);
        name.setBorder(BorderFactory.createEmptyBorder(0));
        name.setFont(nameFont);        
        personInfo.addChild(name);
    }

    public void setNameLabel(String label) {
        name.setLabel(label);
        // Every call adds one more in-place edit action to the name label.
        name.getActions().addAction(((TreeViewScene)getScene()).createWidgetInplaceEditAction());
    }
    
    private void createPersonInfoWidget(Scene scene) {
        // person info
        personInfo = new Widget(scene);
        personInfo.setLayout(LayoutFactory.createVerticalFlowLayout());
        // The 5-pixel left inset spaces the text away from the image.
        personInfo.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        // The width is the box width minus the image width (box height minus 10) minus a further
        // 10.
        personInfo.setPreferredSize(new Dimension(boxWidth-(boxHeight-10)-10, boxHeight-10));
                
        addChild(personInfo);
    }
    
    private void createImageWidget(Scene scene) {
        // image
        image = new IndividualImageChartWidget(scene);
        image.bringToFront();
        image.setPreferredSize(new Dimension(boxHeight-10, boxHeight-10));
        
        addChild(image);
    }
    
    public void setImage(Image img) {
        image.setImage(img);
    }
    
    public void setSelectMoveEnabled(boolean enabled) {
        if (enabled) {
            setEnabled(true);
            setState(getState());
        } else {
            setEnabled(false);
            // With enabled false, deriveSelected(false) drops the selection and with it the resize
            // border.
            setState(getState().deriveSelected(enabled));
        }
    }
    
    @Override
    public void notifyStateChanged(ObjectState previousState, ObjectState newState) {
        super.notifyStateChanged(previousState, newState);

        // Only selection decides the border, because both hover branches pick the same one.
        setBorder(newState.isSelected() ?
            (newState.isHovered() ? resizeBorder : resizeBorder) :
            (newState.isHovered() ? defaultBorder : defaultBorder));
    }

    public IndividualLabelChartWidget getNameLabelWidget() {
        return name;
    }

    /**
     * The live list is returned, so changes made by a caller affect this node's facts directly.
     */
    public List<IndividualLabelChartWidget> getFactsLabelWidget() {
        return facts;
    }
    
    public IndividualImageChartWidget getImageWidget() {
        return image;
    }
    
    public Widget getPersonInfoWidget() {
        return personInfo;
    }

    public Color getBackgroundColour() {
        return backgroundColour;
    }
         
    public void setId(int id) {
        this.id = id;
    }
    
    public int getId() {
        return id;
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
    
    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }
}
