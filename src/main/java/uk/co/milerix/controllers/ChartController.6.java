package uk.co.milerix.controllers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JPanel;

import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.TaskEvent;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.widget.Widget;
import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.entities.Chart;
import uk.co.milerix.entities.ChartEdge;
import uk.co.milerix.entities.ChartNode;
import uk.co.milerix.entities.ChartNodeProperty;
import uk.co.milerix.entities.RingArc;
import uk.co.milerix.entities.Storage;
import uk.co.milerix.listeners.ViewListener;
import uk.co.milerix.models.ChartModel;
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.anchors.CustomAnchor;
import uk.co.milerix.scenes.widgets.ImageChartWidget;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;
import uk.co.milerix.scenes.widgets.IndividualConnectionWidget;
import uk.co.milerix.scenes.widgets.IndividualLabelChartWidget;
import uk.co.milerix.scenes.widgets.RingArcChartWidget;
import uk.co.milerix.scenes.widgets.RingChartWidget;
import uk.co.milerix.scenes.widgets.TextChartWidget;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.tasks.LoadChartTask;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.ChartsPanel;

public class ChartController extends AbstractController implements ViewListener
{
    private static final Logger logger = Logger.getLogger(ChartController.class.getName());
    private ChartModel model;
    private ChartsPanel view;
    private TreeViewScene scene;
    private JPanel container;
    private volatile HashMap<Integer, Storage> storageDictionary;
    private HashMap<Integer, Widget> restorableWidgets = new HashMap<Integer, Widget>();
    private Chart selectedChart;
    private List<Chart> savedCharts;
    
    public void exportPDFWithiText(File file) throws Exception
    {
        double mScaleX = 1;
        double mScaleY = 1;
        int width = (int) (scene.getBounds().width * mScaleX);
        int height = (int) (scene.getBounds().height * mScaleY);
        com.lowagie.text.Document document = new com.lowagie.text.Document(new com.lowagie.text.Rectangle(width,height));
        com.lowagie.text.pdf.PdfWriter writer = null;
        try
        {
            writer = com.lowagie.text.pdf.PdfWriter.getInstance(document, new FileOutputStream(file.getAbsolutePath()));
        }
        catch(Exception ex)
        {
            return;
        }
        document.open();
        com.lowagie.text.pdf.PdfContentByte cb = writer.getDirectContent();
        com.lowagie.text.pdf.PdfTemplate tp = cb.createTemplate(width,height);
        java.awt.Graphics2D g2 = tp.createGraphics(width,height, new com.lowagie.text.pdf.DefaultFontMapper());
        g2.scale(mScaleX, mScaleY);
        scene.paint(g2);
        g2.dispose();
        cb.addTemplate(tp, 0f, 0f);
        document.close();
    }

    private org.apache.avalon.framework.configuration.Configuration createAutoFontsConfiguration()
    {
        org.apache.avalon.framework.configuration.DefaultConfiguration c =
        new org.apache.avalon.framework.configuration.DefaultConfiguration(
        "cfg");
        org.apache.avalon.framework.configuration.DefaultConfiguration fonts =
        new org.apache.avalon.framework.configuration.DefaultConfiguration(
        "fonts");
        c.addChild(fonts);
        org.apache.avalon.framework.configuration.DefaultConfiguration autodetect =
        new org.apache.avalon.framework.configuration.DefaultConfiguration(
        "auto-detect");
        fonts.addChild(autodetect);
        return c;
    }

    private void configure(org.apache.fop.svg.PDFDocumentGraphics2D g2d,
        org.apache.avalon.framework.configuration.Configuration cfg)
        throws org.apache.avalon.framework.configuration.ConfigurationException

    {
        org.apache.fop.svg.PDFDocumentGraphics2DConfigurator configurator =
        new org.apache.fop.svg.PDFDocumentGraphics2DConfigurator();
        boolean useComplexScriptFeatures = false;
        configurator.configure(g2d, cfg, useComplexScriptFeatures);
    }

    public void setChart(Chart chart, List<ChartNode> nodes, List<ChartNodeProperty> properties,
            List<ChartEdge> edges)
    {
        try
        {
            HashMap<Integer, Widget> parentDictionary = new HashMap<Integer, Widget>();
            HashMap<Integer, List<ChartNodeProperty>> nodePropertyDictionary =
                    new HashMap<Integer, List<ChartNodeProperty>>();
            HashMap<Integer, Widget> widgetDictionary = new HashMap<Integer, Widget>();
            HashMap<Integer, ChartNode> storageDictionary = new HashMap<Integer, ChartNode>();
            for (ChartNodeProperty nodeProperty : properties)
            {
                List<ChartNodeProperty> propertyList;
                if (!nodePropertyDictionary.containsKey(nodeProperty.getNodeId()))
                {
                    propertyList = new ArrayList<ChartNodeProperty>();
                    nodePropertyDictionary.put(nodeProperty.getNodeId(), propertyList);
                }
                else
                {
                    propertyList = nodePropertyDictionary.get(nodeProperty.getNodeId());
                }
                propertyList.add(nodeProperty);
            }
            for (ChartNode node : nodes)
            {
                int nodeType = node.getType();
                int nodeParentId = node.getParentId();
                if (nodeType > 0 && nodeType < 4)
                {
                    if (!parentDictionary.containsKey(nodeParentId))
                    {
                    System.out.println(nodeParentId);
                        continue;
                    }
                    IndividualChartWidget parentWidget = (IndividualChartWidget)
                            parentDictionary.get(nodeParentId);
                    if (nodeType == 1)
                    {
                        if (node.getImageType() == 4)
                        {
                            parentWidget.setImage(node.getImage());
                            parentWidget.setImageType(4);
                        }
                        else
                        {
                            parentWidget.setImage(getSilhouetteImage(node.getImageType()));
                            parentWidget.setImageType(node.getImageType());
                        }
                        parentWidget.getImageWidget().setChartId(chart.getId());
                        parentWidget.getImageWidget().setId(parentWidget.getId());
                        parentWidget.getImageWidget().setRecordId(node.getRecordId());
                    }
                    else if (nodeType == 2)
                    {
                        parentWidget.setNameLabel(node.getData());
                        parentWidget.getNameLabelWidget().setChartId(chart.getId());
                        parentWidget.getNameLabelWidget().setId(parentWidget.getId());
                        parentWidget.getNameLabelWidget().setRecordId(node.getRecordId());
                    }
                    else if (nodeType == 3)
                    {
                        IndividualLabelChartWidget labelWidget = parentWidget.setFactLabel(node.getData());
                        labelWidget.setChartId(chart.getId());
                        labelWidget.setId(parentWidget.getId());
                        labelWidget.setRecordId(node.getRecordId());
                    }
                }
                else if (nodeType == 7)
                {
                    if (!parentDictionary.containsKey(nodeParentId))
                    {
                    System.out.println(nodeParentId);
                        continue;
                    }
                    RingChartWidget parentWidget = (RingChartWidget)parentDictionary.get(nodeParentId);
                    RingArc arc  = new RingArc();
                    arc.setLabel(" "+node.getData());
                    if (nodePropertyDictionary.containsKey(node.getRecordId()))
                    {
                        List<ChartNodeProperty> nodeProperties = nodePropertyDictionary.get(node.getRecordId());
                        for (ChartNodeProperty property : nodeProperties)
                        {
                            if (property.getName().equals("g"))
                            {
                                arc.setGeneration(Integer.parseInt(property.getValue()));
                            }
                            else if (property.getName().equals("r"))
                            {
                                arc.setRadius(Double.parseDouble(property.getValue()));
                            }
                            else if (property.getName().equals("rw"))
                            {
                                arc.setRingwidth(Double.parseDouble(property.getValue()));
                            }
                            else if (property.getName().equals("s"))
                            {
                                arc.setStart(Double.parseDouble(property.getValue()));
                            }
                            else if (property.getName().equals("e"))
                            {
                                arc.setEnd(Double.parseDouble(property.getValue()));
                            }
                            else if (property.getName().equals("c") && !property.getValue().isEmpty())
                            {
                                arc.setColor(java.awt.Color.decode("#"+property.getValue()));
                            }
                        }
                    }
                    RingArcChartWidget arcWidget = new RingArcChartWidget(scene, arc);
                    arcWidget.setRecordId(node.getRecordId());
                    arcWidget.setChartId(chart.getId());
                    arcWidget.setIndiId(node.getId());
                    arcWidget.setPreferredLocation(new java.awt.Point(node.getX(), node.getY()));
                    java.awt.Dimension d = new java.awt.Dimension();
                    d.setSize(arc.getRadius() * 2, arc.getRadius() * 2);
                    arcWidget.setSize(d);
                    arcWidget.calculateBounds();
                    parentWidget.addChild(arcWidget);
                }
                else
                {
                    Object sceneObject = scene.addNode(node);
                    if (sceneObject instanceof IndividualChartWidget)
                    {
                        IndividualChartWidget newWidget = (IndividualChartWidget)sceneObject;
                        newWidget.setStatus(node.getStatus());
                        newWidget.setChartId(chart.getId());
                        newWidget.setId(node.getId());
                        newWidget.setRecordId(node.getRecordId());
                        newWidget.setStatus(node.getStatus());
                        if (node.getStatus() < 1)
                        {
                            newWidget.setVisible(false);
                            restorableWidgets.put(node.getRecordId(), newWidget);
                        }
                        else
                        {
                            newWidget.setPreferredLocation(new java.awt.Point(node.getX(),
                                    node.getY()));
                        }
                        storageDictionary.put(node.getId(), node);
                        widgetDictionary.put(node.getId(), newWidget);
                        parentDictionary.put(node.getRecordId(), newWidget);
                    }
                    else if (sceneObject instanceof ImageChartWidget)
                    {
                        ImageChartWidget imageWidget = (ImageChartWidget)sceneObject;
                        imageWidget.setStatus(node.getStatus());
                        imageWidget.setChartId(chart.getId());
                        imageWidget.setRecordId(node.getRecordId());
                        imageWidget.setImage(node.getImage());
                        imageWidget.setPreferredSize(new java.awt.Dimension(node.getWidth(),
                                node.getHeight()));
                        imageWidget.setChartModel(model);
                        imageWidget.setPreferredLocation(new java.awt.Point(node.getX(),
                                node.getY()));
                        if (nodePropertyDictionary.containsKey(node.getRecordId()))
                        {
                            List<ChartNodeProperty> nodeProperties = nodePropertyDictionary.get(node.getRecordId());
                            for (ChartNodeProperty property : nodeProperties)
                            {
                                if (property.getName().equals("border"))
                                {
                                }
                            }
                        }
                    }
                    else if (sceneObject instanceof TextChartWidget)
                    {
                        TextChartWidget textWidget = (TextChartWidget)sceneObject;
                        textWidget.setStatus(node.getStatus());
                        textWidget.setChartId(chart.getId());
                        textWidget.setRecordId(node.getRecordId());
                        textWidget.setLabel(node.getData());
                        textWidget.setPreferredLocation(new java.awt.Point(node.getX(),
                                node.getY()));
                        if (nodePropertyDictionary.containsKey(node.getRecordId()))
                        {
                            List<ChartNodeProperty> nodeProperties = nodePropertyDictionary.get(node.getRecordId());
                            for (ChartNodeProperty property : nodeProperties)
                            {
                                if (property.getName().equals("font"))
                                {
                                    String fontValues[] = property.getValue().split(",");
                                    java.awt.Font font = new java.awt.Font(fontValues[0],
                                            Integer.parseInt(fontValues[1]),
                                            Integer.parseInt(fontValues[2]));
                                    textWidget.setFont(font);
                                }
                                else if (property.getName().equals("border"))
                                {
                                }
                                else if (property.getName().equals("colour"))
                                {
                                    textWidget.setForeground(java.awt.Color.decode("#"+property.getValue()));
                                }
                                else if (property.getName().equals("title"))
                                {
                                    textWidget.setIsTitleText(true);
                                }
                            }
                        }
                        java.awt.Rectangle rect = textWidget.getPreferredBounds();
                        rect.height = node.getHeight();
                        rect.width = node.getWidth();
                        textWidget.setPreferredBounds(rect);
                    }
                    else if (sceneObject instanceof RingChartWidget)
                    {
                        RingChartWidget ringWidget = (RingChartWidget)sceneObject;
                        ringWidget.setStatus(node.getStatus());
                        ringWidget.setChartId(chart.getId());
                        ringWidget.setRecordId(node.getRecordId());
                        ringWidget.setPreferredLocation(new java.awt.Point(node.getX(),
                                node.getY()));
                        parentDictionary.put(node.getRecordId(), ringWidget);
                    }
                }
            }
            for (ChartEdge chartEdge: edges)
            {
                IndividualConnectionWidget edge = (IndividualConnectionWidget)
                        scene.addEdge(chartEdge);
                edge.setChartId(chart.getId());
                edge.setRecordId(chartEdge.getRecordId());
                scene.setEdgeSource(edge, storageDictionary.get(chartEdge.getSourceId()));
                scene.setEdgeTarget(edge, storageDictionary.get(chartEdge.getTargetId()));
                if (!widgetDictionary.get(chartEdge.getSourceId()).isVisible() ||
                        !widgetDictionary.get(chartEdge.getTargetId()).isVisible())
                {
                    edge.setVisible(false);
                }
                if ("direct".equals(chartEdge.getSourceAnchorMethod()))
                {
                    if ("horizontal".equals(chartEdge.getSourceAnchorDirection()))
                    {
                        edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(
                                widgetDictionary.get(chartEdge.getSourceId()),
                                AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
                    }
                    else
                    {
                        edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(
                                widgetDictionary.get(chartEdge.getSourceId()),
                                AnchorFactory.DirectionalAnchorKind.VERTICAL));
                    }
                }
                else if ("custom".equals(chartEdge.getSourceAnchorMethod()))
                {
                    if ("horizontal".equals(chartEdge.getSourceAnchorDirection()))
                    {
                        edge.setSourceAnchor(new CustomAnchor(
                                widgetDictionary.get(chartEdge.getSourceId()),
                                AnchorFactory.DirectionalAnchorKind.HORIZONTAL, 0));
                    }
                    else
                    {
                        edge.setSourceAnchor(new CustomAnchor(
                                widgetDictionary.get(chartEdge.getSourceId()),
                                AnchorFactory.DirectionalAnchorKind.VERTICAL, 0));
                    }
                }
                if ("direct".equals(chartEdge.getTargetAnchorMethod()))
                {
                    if ("horizontal".equals(chartEdge.getTargetAnchorDirection()))
                    {
                        edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(
                                widgetDictionary.get(chartEdge.getTargetId()),
                                AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
                    }
                    else
                    {
                        edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(
                                widgetDictionary.get(chartEdge.getTargetId()),
                                AnchorFactory.DirectionalAnchorKind.VERTICAL));
                    }
                }
                else if ("custom".equals(chartEdge.getTargetAnchorMethod()))
                {
                    if ("horizontal".equals(chartEdge.getTargetAnchorDirection()))
                    {
                        edge.setTargetAnchor(new CustomAnchor(
                                widgetDictionary.get(chartEdge.getTargetId()),
                                AnchorFactory.DirectionalAnchorKind.HORIZONTAL, 0));
                    }
                    else
                    {
                        edge.setTargetAnchor(new CustomAnchor(
                                widgetDictionary.get(chartEdge.getTargetId()),
                                AnchorFactory.DirectionalAnchorKind.VERTICAL, 0));
                    }
                }
                if ("spouse".equals(chartEdge.getRouterType()))
                {
                    edge.setRouter(TreeViewScene.ROUTER_SPOUSE);
                }
                else if ("spouse_v".equals(chartEdge.getRouterType()))
                {
                    edge.setRouter(TreeViewScene.ROUTER_SPOUSE_VERTICAL);
                }
                else if ("custom".equals(chartEdge.getRouterType()))
                {
                    edge.setRouter(TreeViewScene.ROUTER_CHILD);
                }
                else if ("pedigree".equals(chartEdge.getRouterType()))
                {
                    edge.setRouter(TreeViewScene.ROUTER_PEDIGREE);
                }
                else if ("ancestors".equals(chartEdge.getRouterType()))
                {
                    edge.setRouter(TreeViewScene.ROUTER_ANCESTORS);
                }
            }
            nodes.clear();
            edges.clear();
            widgetDictionary.clear();
            storageDictionary.clear();
            parentDictionary.clear();
            widgetDictionary = null;
            storageDictionary = null;
            parentDictionary = null;
            if (!chart.getColour().isEmpty())
            {
                scene.setBackgroundPaint(java.awt.Color.decode("#"+chart.getColour()));
            }
            int opacity = 0;
            if (!chart.getBackgroundImage().isEmpty())
            {
                // background style is stored as "style" or "style,opacity"
                String style = chart.getBackgroundStyle();
                String temp[] = style.split(",");
                if (temp.length == 2)
                {
                    style = temp[0];
                    try
                    {
                        opacity = Integer.parseInt(temp[1]);
                    }
                    catch (Exception ignore)
                    {
                    }
                }
                String path = chart.getBackgroundImage();
                File file = new File(path);
                if (file.exists())
                {
                    scene.setImageAddress(path);
                    scene.setBackgroundBufferImage(FileUtil.getImage(file, null));
                }
                scene.setBackgroundOpacity(opacity);
                scene.setBackgroundStyle(style);
                view.setImageStyle(style);
                view.setOpacityValue(opacity);
            }
            else
            {
                scene.setBackgroundOpacity(opacity);
                view.setOpacityValue(opacity);
            }
            updateScene();
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "failed to load a saved chart data", ex);
            NetworkUtils.reportError(ex, false);
        }
    }

    public void loadChart(int index)
    {
        AppController appController = (AppController)Config.controllers.get("AppController");
        if (!appController.canExecute())
            return;
        selectedChart = savedCharts.get(index);
        container.setBackground(Config.settings.getCanvasBackgroundColour());
        cleanupScene();
        initStorageDictionary();
        initGenerationDictionary();
        LoadChartTask task = new LoadChartTask(Main.getInstance(), selectedChart);
        task.addTaskListener(new org.jdesktop.application.TaskListener.Adapter<Void, Void>() {

            @Override
            public void finished(TaskEvent<Void> event) {
                LoadChartTask task = (LoadChartTask) event.getSource();
                if (task.isLoaded())
                {
                    setSceneActionType(scene.getActionType());
                    view.setTitle(selectedChart.getName());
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
}
