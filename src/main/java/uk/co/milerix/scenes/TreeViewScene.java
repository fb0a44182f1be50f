/*
 * Builds and drives a NetBeans Visual Library graph scene that shows either a read-only tree view
 * or an editable chart, depending on sceneType. GraphScene hands node and edge objects to
 * attachNodeWidget and attachEdgeWidget, which choose a widget class by object type and place it
 * on stacked layers: background, main (with group, node and edge layers created when first
 * needed), connection and interaction. The current action type decides which scene-level action is
 * installed: pan, rectangular select or add-widget. The move, resize and in-place edit providers
 * turn finished user changes into undoable edits and pass them to the ChartController. After moves
 * and resizes, resetBounds measures the main layer and resizes the background, frame, grid and
 * page-break widgets to whole printable pages, and clear() tears the layers down and rebuilds
 * them.
 */
package uk.co.milerix.scenes;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPopupMenu;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.imgscalr.Scalr;
import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.MoveProvider;
import org.netbeans.api.visual.action.MoveStrategy;
import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.action.ResizeProvider;
import org.netbeans.api.visual.action.ResizeStrategy;
import org.netbeans.api.visual.action.TextFieldInplaceEditor;
import org.netbeans.api.visual.action.TwoStateHoverProvider;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.router.Router;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.EventProcessingType;
import org.netbeans.api.visual.widget.ImageWidget;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Widget;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AbstractController;
import uk.co.milerix.controllers.ChartController;
import uk.co.milerix.entities.ChartEdge;
import uk.co.milerix.entities.ChartNode;
import uk.co.milerix.entities.EmptyChartNode;
import uk.co.milerix.entities.EmptyTextNode;
import uk.co.milerix.entities.FamilyNode;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.Navigation;
import uk.co.milerix.entities.Ring;
import uk.co.milerix.entities.RingArc;
import uk.co.milerix.entities.Storage;
import uk.co.milerix.scenes.actions.CustomMouseZoomAction;
import uk.co.milerix.scenes.actions.CustomPanAction;
import uk.co.milerix.scenes.actions.CustomRectangularSelectDecorator;
import uk.co.milerix.scenes.actions.CustomResizeAction;
import uk.co.milerix.scenes.actions.ProblemClickAction;
import uk.co.milerix.scenes.routers.AncestorsRouter;
import uk.co.milerix.scenes.routers.ChildRouter;
import uk.co.milerix.scenes.routers.CustomRouter;
import uk.co.milerix.scenes.routers.PedigreeRouter;
import uk.co.milerix.scenes.routers.SpouseRouter;
import uk.co.milerix.scenes.routers.SpouseVerticalRouter;
import uk.co.milerix.scenes.widgets.EdgeLayerWidget;
import uk.co.milerix.scenes.widgets.FamilyWidget;
import uk.co.milerix.scenes.widgets.GridWidget;
import uk.co.milerix.scenes.widgets.GroupLayerWidget;
import uk.co.milerix.scenes.widgets.ImageChartWidget;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;
import uk.co.milerix.scenes.widgets.IndividualConnectionWidget;
import uk.co.milerix.scenes.widgets.IndividualWidget;
import uk.co.milerix.scenes.widgets.NavigationWidget;
import uk.co.milerix.scenes.widgets.NodeLayerWidget;
import uk.co.milerix.scenes.widgets.PageBreakWidget;
import uk.co.milerix.scenes.widgets.RingArcWidget;
import uk.co.milerix.scenes.widgets.RingChartWidget;
import uk.co.milerix.scenes.widgets.TextChartWidget;
import uk.co.milerix.scenes.widgets.WatermarkWidget;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.popupmenus.ChartWidgetPopupMenu;

public class TreeViewScene extends GraphScene {

    private static final Logger logger = Logger.getLogger(TreeViewScene.class.getName());
    /**
     * Cast to ChartController wherever chart editing calls back (popup menu, add widget, undo
     * registration, key shortcuts), so those paths need a ChartController to have been passed in.
     */
    private AbstractController controller;
    /**
     * Margin in pixels kept around the main layer's content; resetBounds adds it on each side and
     * uses it for the layer's first offset.
     */
    private static final int CHART_PADDING = 10;
    /**
     * Holds the first IndividualWidget attached in view mode for each individual id above zero;
     * later widgets for the same id go into duplicateIndividualNodes instead.
     */
    private Map<Integer, IndividualWidget> individualNodes = new HashMap<Integer, IndividualWidget>();
    private Map<Integer, List<IndividualWidget>> duplicateIndividualNodes = new HashMap<Integer, List<IndividualWidget>>();
    /**
     * Every object passed to attachNodeWidget and attachEdgeWidget, a null edge included, is kept
     * here so clear() can remove each one through GraphScene.
     */
    private HashSet<Object> nodes = new HashSet<Object>();
    private HashSet<Object> edges = new HashSet<Object>();
    /**
     * "chart" makes attachNodeWidget build editable chart widgets; any other value builds
     * tree-view widgets, and "view" also makes the key action ignore all keys.
     */
    private String sceneType = "view";
    /**
     * "pan" and "select" are the normal modes; any other value is an add-widget mode, and its name
     * is passed to the controller when the user clicks the scene.
     */
    private String actionType = "select";
    /**
     * Last normal mode, restored when an add-widget mode ends; setActionType only updates it for
     * pan or select.
     */
    private String persistActionType = actionType;
    private LayerWidget backgroundLayer;
    private LayerWidget mainLayer;
    private LayerWidget connectionLayer;
    private LayerWidget interactionLayer;
    private LayerWidget groupLayer;
    private LayerWidget nodeLayer;
    private LayerWidget edgeLayer;
    private Widget background;
    private Widget frame;
    private Widget opacity;
    private Widget grid;
    private Widget pageBreak;
    /**
     * Divides the page's imageable size in resetBounds, so a scale of 2 makes each page span half
     * as many scene pixels.
     */
    private double contentScale = 1d;
    /**
     * Alpha from 0 to 255 of the white overlay drawn over the background; setBackgroundWidget
     * applies it when it rebuilds the overlay.
     */
    private int opacityValue = 0;
    public static final Router ROUTER_PEDIGREE = new PedigreeRouter();
    public static final Router ROUTER_ANCESTORS = new AncestorsRouter();
    public static final Router ROUTER_CUSTOM = new CustomRouter();
    public static final Router ROUTER_CHILD = new ChildRouter();
    public static final Router ROUTER_SPOUSE = new SpouseRouter();
    public static final Router ROUTER_SPOUSE_VERTICAL = new SpouseVerticalRouter();
    private WidgetAction expandAction;
    private WidgetAction hoverAction;
    private MoveStrategy moveStrategy;
    private MoveProvider moveProvider;
    private WidgetAction widgetInplaceEditAction;
    private WidgetAction widgetResizeAction;
    private WidgetAction widgetMoveAction;
    private WidgetAction widgetKeyboardAction;
    private WidgetAction widgetSelectAction;
    private WidgetAction widgetPopupMenuAction;
    private WidgetAction scenePanAction;
    private WidgetAction sceneRectangularSelectAction;
    private WidgetAction addWidgetAction;
    private WidgetAction problemClickAction;
    private Border shadowBorder = new MatteBorder(1, 1, 1, 1, Color.black);
    private Paint transparentPaint = new Color(0, 0, 0, 0);
    private Paint backgroundPaint = transparentPaint;
    private BufferedImage bufferedImage;
    private String imageAddress;
    private String backgroundStyle;
    /**
     * Snapshot of the main layer's bounds from the last background resize; resetBounds rebuilds
     * the background only when the current bounds differ, and setting this to null forces a
     * rebuild.
     */
    private Rectangle mainLayerBounds;
    private boolean snapToGrid = false;
    private boolean inPrintMode = false;
    private boolean isSpaceDown = false;
    /**
     * Built once when the class loads, from a bundled image, with the hot spot at the image's
     * top-left corner.
     */
    public static final Cursor ADD_WIDGET_CURSOR = Toolkit.getDefaultToolkit().createCustomCursor(Utils.IMAGE_CURSOR_ADD_WIDGET, new Point(0, 0), "addWidget");

    /**
     * Layers are added in painting order, so the interaction layer, added last, draws over nodes
     * and connections. The expand hover, key and zoom actions sit on the scene itself, and
     * ALL_WIDGETS lets key events reach every widget rather than only the focused one.
     */
    public TreeViewScene(AbstractController controller) {
        this.controller = controller;
        backgroundLayer = new LayerWidget(this);
        mainLayer = new WatermarkWidget(this);
        connectionLayer = new LayerWidget(this);
        interactionLayer = new LayerWidget(this);
        addChild(backgroundLayer);
        addChild(mainLayer);
        addChild(connectionLayer);
        addChild(interactionLayer);
        getActions().addAction(new KeyEventLoggerAction());
        expandAction = ActionFactory.createHoverAction(new ExpandController());
        getActions().addAction(expandAction);
        getActions().addAction(new CustomMouseZoomAction());
        setKeyEventProcessingType(EventProcessingType.ALL_WIDGETS);
    }

    /**
     * Created once and reused; every location the move action suggests is normalised, so a dragged
     * widget stays in the positive scene area and, with snapping on, lands on the grid.
     */
    private MoveStrategy createMoveStrategy() {
        if (moveStrategy == null) {
            moveStrategy = new MoveStrategy() {
                @Override
                public Point locationSuggested(Widget widget, Point originalLocation, Point suggestedLocation) {
                    return getNormalisedLocation(widget, suggestedLocation);
                }
            };
        }
        return moveStrategy;
    }

    /**
     * Changes and returns the same Point that was passed in. Without snapping, a location that
     * would put the widget's bounds left of or above zero is pushed back: bounds x of -5 with
     * suggested x 3 gives -2, so x becomes 5 and the left edge sits at 0.
     */
    public Point getNormalisedLocation(Widget widget, Point original) {
        Point p;
        int x;
        int y;
        Rectangle r = widget.getBounds();
        if (snapToGrid) {
            // Snapping works in scene coordinates, so the main layer's offset and the widget's
            // bounds origin are added before rounding down to the grid increment, then removed
            // again.
            p = mainLayer.getPreferredLocation();
            x = r.x + original.x + p.x;
            y = r.y + original.y + p.y;
            // Example with increment 10, bounds x 0 and layer offset 10: suggested x 23 gives
            // scene x 33, which rounds to 30, so x1 is 20. Java's remainder keeps the sign, so a
            // negative scene x is rounded toward zero instead of down.
            int x1 = x - x % ((GridWidget) grid).getIncrement() - r.x - p.x;
            int y1 = y - y % ((GridWidget) grid).getIncrement() - r.y - p.y;
            x = r.x + x1;
            y = r.y + y1;

            // If the snapped edge is still negative, whole increments are added until it is not:
            // with offset 10, suggested x -27 gives scene x -17, x1 -20 and x -20, so x becomes
            // -20 + 2 * 10 = 0.
            if (x < 0) {
                original.x = x1 + (int) Math.ceil((double) Math.abs(x) / ((GridWidget) grid).getIncrement())
                        * ((GridWidget) grid).getIncrement();
            } else {
                original.x = x1;
            }

            if (y < 0) {
                original.y = y1 + (int) Math.ceil((double) Math.abs(y) / ((GridWidget) grid).getIncrement())
                        * ((GridWidget) grid).getIncrement();
            } else {
                original.y = y1;
            }
        } else {
            x = r.x + original.x;
            y = r.y + original.y;

            if (x < 0) {
                original.x -= x;
            }

            if (y < 0) {
                original.y -= y;
            }
        }

        return original;
    }

    /**
     * The mouse move action and the keyboard move action share one provider instance, so both
     * gather the same selection and record undo the same way.
     */
    private MoveProvider createMoveProvider() {
        if (moveProvider == null) {
            moveProvider = new MultiMoveProvider();
        }
        return moveProvider;
    }

    /**
     * Built once; pairs the normalising strategy with the shared multi-widget move provider.
     */
    public WidgetAction createWidgetMoveAction() {
        if (widgetMoveAction == null) {
            widgetMoveAction = ActionFactory.createMoveAction(createMoveStrategy(), createMoveProvider());
        }
        return widgetMoveAction;
    }

    /**
     * Built once around CustomInplaceEditor, which records undo for label edits.
     */
    public WidgetAction createWidgetInplaceEditAction() {
        if (widgetInplaceEditAction == null) {
            widgetInplaceEditAction = ActionFactory.createInplaceEditorAction(new CustomInplaceEditor());
        }
        return widgetInplaceEditAction;
    }

    /**
     * Built once; the custom strategy keeps resized widgets off negative coordinates, and the
     * custom provider records each resize for undo.
     */
    public WidgetAction createWidgetResizeAction() {
        if (widgetResizeAction == null) {
            widgetResizeAction = new CustomResizeAction(new CustomResizeStrategy(),
                    ActionFactory.createDefaultResizeControlPointResolver(), new CustomResizeProvider());
        }
        return widgetResizeAction;
    }

    /**
     * Reuses the shared move provider, creating it here if the mouse move action has not been
     * built yet, so arrow-key nudges also produce undoable move edits.
     */
    public WidgetAction createWidgetKeyboardAction() {
        if (widgetKeyboardAction == null) {
            if (moveProvider == null) {
                moveProvider = new MultiMoveProvider();
            }
            widgetKeyboardAction = new KeyboardMoveAction(moveProvider);
        }
        return widgetKeyboardAction;
    }

    public WidgetAction createWidgetSelectAction() {
        if (widgetSelectAction == null) {
            widgetSelectAction = createSelectAction();
        }
        return widgetSelectAction;
    }

    /**
     * The popup menu is rebuilt for every request from the clicked widget and the controller,
     * which must be a ChartController.
     */
    public WidgetAction createWidgetPopupMenuAction() {
        if (widgetPopupMenuAction == null) {
            PopupMenuProvider popupMenuProvider = new PopupMenuProvider() {
                @Override
                public JPopupMenu getPopupMenu(Widget widget, Point localLocation) {
                    return new ChartWidgetPopupMenu(widget, (ChartController) controller);
                }
            };
            widgetPopupMenuAction = ActionFactory.createPopupMenuAction(popupMenuProvider);
        }
        return widgetPopupMenuAction;
    }

    /**
     * The selection rectangle is drawn on the interaction layer, above all content, and the
     * objects inside it are selected through the scene's own object provider.
     */
    public WidgetAction createSceneSelectAction() {
        if (sceneRectangularSelectAction == null) {
            sceneRectangularSelectAction = ActionFactory.createRectangularSelectAction(
                    new CustomRectangularSelectDecorator(this), interactionLayer,
                    ActionFactory.createObjectSceneRectangularSelectProvider(this));
        }
        return sceneRectangularSelectAction;
    }

    public WidgetAction createScenePanAction() {
        if (scenePanAction == null) {
            scenePanAction = new CustomPanAction();
        }
        return scenePanAction;
    }

    /**
     * Installed on the scene in add-widget modes; each click asks the controller to add a widget
     * of the current action type at the clicked point.
     */
    public WidgetAction createAddWidgetAction() {
        if (addWidgetAction == null) {
            addWidgetAction = new WidgetAction.Adapter() {
                @Override
                public State mouseClicked(Widget widget, WidgetAction.WidgetMouseEvent event) {
                    Point sceneLocation = new Point(event.getPoint());
                    // The point is converted to main-layer coordinates by removing the layer's
                    // offset, then kept at least 20 pixels from the top and left: a click at (15,
                    // 100) with the layer at (10, 10) becomes (5, 90), then (20, 90).
                    Point location = mainLayer.getPreferredLocation();

                    sceneLocation.x -= location.x;
                    sceneLocation.y -= location.y;

                    if ((sceneLocation.x - 20) < 0) {
                        sceneLocation.x = 20;
                    }

                    if ((sceneLocation.y - 20) < 0) {
                        sceneLocation.y = 20;
                    }

                    ((ChartController) controller).addNewWidgetToSceneByActionType(actionType, sceneLocation);

                    return WidgetAction.State.CONSUMED;
                }
            };
        }
        return addWidgetAction;
    }

    public WidgetAction createProblemClickAction() {
        if (problemClickAction == null) {
            problemClickAction = new ProblemClickAction();
        }
        return problemClickAction;
    }

    /**
     * The hover action is also added to the scene the first time it is built; later calls return
     * the same instance for attaching to widgets.
     */
    public WidgetAction createHoverAction() {
        if (hoverAction == null) {
            hoverAction = ActionFactory.createHoverAction(new TwoStateHoverProvider() {
                @Override
                public void unsetHovering(Widget widget) {
                    widget.setState(widget.getState().deriveWidgetHovered(false));
                }

                @Override
                public void setHovering(Widget widget) {
                    widget.setState(widget.getState().deriveWidgetHovered(true));
                }
            });
            getActions().addAction(hoverAction);
        }
        return hoverAction;
    }

    public void setSceneType(String type) {
        this.sceneType = type;
    }

    public String getSceneType() {
        return this.sceneType;
    }

    /**
     * Returns the primary widget for the id followed by any duplicates. The list is empty when no
     * widget with that id was attached, and ids of zero or below are never recorded.
     */
    public List<IndividualWidget> getIndividualWidgets(int indiId) {
        List<IndividualWidget> individualWidgetList = new ArrayList<IndividualWidget>();
        if (individualNodes.containsKey(indiId)) {
            individualWidgetList.add(individualNodes.get(indiId));

            // add duplicate widgets that represent the same individual
            if (duplicateIndividualNodes.containsKey(indiId)) {
                individualWidgetList.addAll(duplicateIndividualNodes.get(indiId));
            }
        }
        return individualWidgetList;
    }

    /**
     * GraphScene calls this when a node is added. The widget class follows sceneType and the
     * node's runtime type, and every node object is recorded for clear().
     */
    @Override
    protected Widget attachNodeWidget(Object n) {
        nodes.add(n);
        Widget widget = null;

        if ("chart".equals(sceneType)) {
            if (n instanceof Storage) {
                widget = new IndividualChartWidget(this);
            } else if (n instanceof EmptyChartNode) {
                widget = new IndividualChartWidget(this);
            } else if (n instanceof ChartNode) {
                // ChartNode's type code picks the widget: 0 gives an individual box sized from the
                // node, 4 an image, 5 text and 6 a ring.
                if (((ChartNode) n).getType() == 0) {
                    widget = new IndividualChartWidget(this, ((ChartNode) n).getWidth(), ((ChartNode) n).getHeight());
                } else if (((ChartNode) n).getType() == 4) {
                    widget = new ImageChartWidget(this);
                } else if (((ChartNode) n).getType() == 5) {
                    widget = new TextChartWidget(this);
                } else if (((ChartNode) n).getType() == 6) {
                    widget = new RingChartWidget(this);
                }
            } else if (n instanceof EmptyTextNode) {
                widget = new TextChartWidget(this, ((EmptyTextNode) n).getText());
            } else if (n instanceof BufferedImage) {
                widget = new ImageChartWidget(this, (BufferedImage) n);
            } else if (n instanceof Ring) {
                widget = new RingChartWidget(this, (Ring) n);
            }

            // Individual chart boxes go into a node layer inside a group layer, both created on
            // first need under the current main layer; every other chart widget goes straight onto
            // the main layer.
            if (widget instanceof IndividualChartWidget) {
                if (nodeLayer == null) {
                    if (groupLayer == null) {
                        groupLayer = new GroupLayerWidget(this);
                        mainLayer.addChild(groupLayer);
                    }

                    nodeLayer = new NodeLayerWidget(this);
                    groupLayer.addChild(nodeLayer);
                }

                nodeLayer.addChild(widget);
            } else {
                mainLayer.addChild(widget);
            }
        } else {
            if (n instanceof Storage) {
                Storage storage = (Storage) n;
                Individual individual = storage.getIndividual();
                widget = new IndividualWidget(this, individual);
                widget.getActions().addAction(expandAction);
                // Only ids above zero are indexed. The first widget for an id becomes the primary
                // entry, and each later widget for the same individual is appended to its
                // duplicate list, so getIndividualWidgets can reach every copy.
                if (individual.getId() > 0) {
                    if (individualNodes.containsKey(individual.getId())) {
                        List<IndividualWidget> list = null;
                        if (duplicateIndividualNodes.containsKey(individual.getId())) {
                            list = duplicateIndividualNodes.get(individual.getId());
                        } else {
                            list = new ArrayList<IndividualWidget>();
                        }
                        list.add((IndividualWidget) widget);
                        duplicateIndividualNodes.put(individual.getId(), list);
                    } else {
                        individualNodes.put(individual.getId(), (IndividualWidget) widget);
                    }
                }
                mainLayer.addChild(widget);
            } else if (n instanceof Individual) {
                // Same indexing as the Storage branch, except that the Individual is the node
                // object itself.
                widget = new IndividualWidget(this, (Individual) n);
                widget.getActions().addAction(expandAction);
                if (((Individual) n).getId() > 0) {
                    if (individualNodes.containsKey(((Individual) n).getId())) {
                        List<IndividualWidget> list = null;
                        if (duplicateIndividualNodes.containsKey(((Individual) n).getId())) {
                            list = duplicateIndividualNodes.get(((Individual) n).getId());
                        } else {
                            list = new ArrayList<IndividualWidget>();
                        }
                        list.add((IndividualWidget) widget);
                        duplicateIndividualNodes.put(((Individual) n).getId(), list);
                    } else {
                        individualNodes.put(((Individual) n).getId(), (IndividualWidget) widget);
                    }
                }
                mainLayer.addChild(widget);
            } else if (n instanceof Navigation) {
                widget = new NavigationWidget(this, ((Navigation) n).getIndividual(), ((Navigation) n).getDirection());
                n = null;
                mainLayer.addChild(widget);
            } else if (n instanceof FamilyNode) {
                widget = new FamilyWidget(this, ((FamilyNode) n).getIndividual());
                n = null;
                mainLayer.addChild(widget);
            } else if (n instanceof String) {
                // A plain string becomes a rounded grey box holding a centred white label, which
                // is widened by 50 pixels after its size is measured inside the main layer.
                widget = new Widget(this);
                widget.setBorder(BorderFactory.createRoundedBorder(30, 30, 7, 5, Color.GRAY, Color.GRAY));
                LabelWidget label = new LabelWidget(this, (String) n);
                label.setForeground(Color.WHITE);
                label.setAlignment(LabelWidget.Alignment.CENTER);
                widget.addChild(label);
                mainLayer.addChild(widget);
                Rectangle rectangle = label.getPreferredBounds();
                label.setPreferredSize(new Dimension((int) (rectangle.getWidth() + 50), (int) rectangle.getHeight()));
            } else if (n instanceof RingArc) {
                widget = new RingArcWidget(this, (RingArc) n);
                n = null;
                mainLayer.addChild(widget);
            }
        }
        return widget;
    }

    /**
     * A null edge gets a plain ConnectionWidget on the connection layer. Any other edge gets an
     * IndividualConnectionWidget on the edge layer inside the group layer, both created on first
     * need, and it is built from a ChartEdge's ids, anchors and router type when one is given.
     * Each uses the configured line colour.
     */
    @Override
    protected Widget attachEdgeWidget(Object e) {
        edges.add(e);
        ConnectionWidget connectionWidget = null;
        if (e != null) {
            if (e instanceof ChartEdge) {
                connectionWidget = new IndividualConnectionWidget(this, ((ChartEdge) e).getSourceId(), ((ChartEdge) e).getSourceAnchorMethod(), ((ChartEdge) e).getSourceAnchorDirection(), ((ChartEdge) e).getTargetId(), ((ChartEdge) e).getTargetAnchorMethod(), ((ChartEdge) e).getTargetAnchorDirection(), ((ChartEdge) e).getRouterType());
                connectionWidget.setLineColor(Config.settings.getConnectionLineColour());
            } else {
                connectionWidget = new IndividualConnectionWidget(this);
                connectionWidget.setLineColor(Config.settings.getConnectionLineColour());
            }

            if (edgeLayer == null) {
                if (groupLayer == null) {
                    groupLayer = new GroupLayerWidget(this);
                    mainLayer.addChild(groupLayer);
                }

                edgeLayer = new EdgeLayerWidget(this);
                groupLayer.addChild(edgeLayer);
            }
            edgeLayer.addChild(connectionWidget);
        } else {
            connectionWidget = new ConnectionWidget(this);
            connectionWidget.setLineColor(Config.settings.getConnectionLineColour());
            connectionLayer.addChild(connectionWidget);
        }
        return connectionWidget;
    }

    /**
     * Does nothing, so linking an edge to its nodes through GraphScene leaves the connection
     * widget's anchors untouched.
     */
    @Override
    protected void attachEdgeSourceAnchor(Object edge, Object oldSourceNode, Object sourceNode) {
    }

    @Override
    protected void attachEdgeTargetAnchor(Object edge, Object oldTargetNode, Object targetNode) {
    }

    /**
     * Takes effect only once the background widgets exist; clearing mainLayerBounds makes
     * resetBounds resize the background to the new page size even if the content has not moved.
     */
    public void setContentScale(double scale) {
        if (pageBreak != null) {
            contentScale = scale;
            ((PageBreakWidget) pageBreak).setScale(scale);
            pageBreak.revalidate();
            validate();
            mainLayerBounds = null;
            resetBounds();
        }
    }

    public double getContentScale() {
        return contentScale;
    }

    /**
     * Empties the id indexes, removes each recorded node and edge through GraphScene while
     * ignoring a failure on any single item, then replaces the background, main and connection
     * layers with new ones.
     */
    public void clear() {
        individualNodes.clear();
        Iterator<Integer> it = duplicateIndividualNodes.keySet().iterator();
        while (it.hasNext()) {
            Integer key = it.next();
            List<IndividualWidget> widgetList = duplicateIndividualNodes.get(key);
            widgetList.clear();
        }
        duplicateIndividualNodes.clear();

        try {
            Iterator<Object> nodeIterator = nodes.iterator();
            while (nodeIterator.hasNext()) {
                try {
                    removeNode(nodeIterator.next());
                } catch (Exception e) {
                }
            }

            Iterator<Object> edgeIterator = edges.iterator();
            while (edgeIterator.hasNext()) {
                try {
                    removeEdge(edgeIterator.next());
                } catch (Exception e) {
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "remove node or edge exception", ex);
        } finally {
            nodes.clear();
            edges.clear();
        }

        if (nodeLayer != null) {
            nodeLayer.removeChildren();
        }
        if (edgeLayer != null) {
            edgeLayer.removeChildren();
        }
        if (groupLayer != null) {
            groupLayer.removeChildren();
        }
        mainLayer.removeChildren();
        connectionLayer.removeChildren();
        backgroundLayer.removeChildren();
        // The interaction layer is removed and added back after the new layers so it stays on top.
        // The nested layers are set to null so the next attach builds them inside the new main
        // layer.
        removeChild(mainLayer);
        removeChild(connectionLayer);
        removeChild(backgroundLayer);
        removeChild(interactionLayer);
        nodeLayer = null;
        edgeLayer = null;
        groupLayer = null;
        backgroundLayer = new LayerWidget(this);
        mainLayer = new WatermarkWidget(this);
        mainLayerBounds = null;
        connectionLayer = new LayerWidget(this);
        addChild(backgroundLayer);
        addChild(mainLayer);
        addChild(connectionLayer);
        addChild(interactionLayer);
        System.gc();
    }

    /**
     * Collects this widget's node and, recursively, nodes reached through its connections. Along a
     * pedigree or ancestors edge it starts, it follows the target; along a custom edge pointing at
     * it, it follows the source and the target of each spouse edge that source starts. The widget
     * must be an IndividualChartWidget.
     */
    public Set<Object> findAncestors(Widget widget) {
        HashSet<Object> objects = new HashSet<Object>();
        IndividualChartWidget wi;
        IndividualChartWidget i = (IndividualChartWidget) widget;
        Object object = findObject(widget);
        if (isNode(object)) {
            objects.add(object);
            List<Widget> widgetEdges = (List) findNodeEdges(object, true, true);
            for (Widget w : widgetEdges) {
                if (w instanceof IndividualConnectionWidget) {
                    IndividualConnectionWidget c = (IndividualConnectionWidget) w;
                    if (c.getRouterType().equals("pedigree")
                            || c.getRouterType().equals("ancestors")) {
                        if (c.getSourceId() == i.getId()) {
                            Object o = getEdgeTarget(w);
                            if (isNode(o)) {
                                wi = (IndividualChartWidget) findWidget(o);
                                objects.addAll(findAncestors(wi));
                            }
                        }
                    } else if (c.getRouterType().equals("custom")) {
                        if (c.getTargetId() == i.getId()) {
                            Object o = getEdgeSource(w);
                            if (isNode(o)) {
                                IndividualChartWidget wi1 = (IndividualChartWidget) findWidget(o);
                                List<Widget> motherWidgetEdges = (List) findNodeEdges(o, true, false);
                                for (Widget wd : motherWidgetEdges) {
                                    if (wd instanceof IndividualConnectionWidget) {
                                        IndividualConnectionWidget cd = (IndividualConnectionWidget) wd;
                                        if (cd.getRouterType().equals("spouse")
                                                && cd.getSourceId() == wi1.getId()) {
                                            Object oo = getEdgeTarget(wd);
                                            if (isNode(oo)) {
                                                Widget wii1 = findWidget(oo);
                                                objects.addAll(findAncestors(wii1));
                                            }
                                        }
                                    }
                                }
                                objects.addAll(findAncestors(wi1));
                            }
                        }
                    }
                }
            }
        }
        return objects;
    }

    /**
     * Collects this widget's node and, recursively, the source of each pedigree or ancestors edge
     * pointing at it, the target of each custom edge it starts and the source of each spouse edge
     * pointing at it. With includeSpouse, it also adds other targets of a found node's pedigree or
     * ancestors edges and targets of spouse edges this node starts. Without it, a node found
     * through an incoming spouse edge is removed again, while its descendants stay.
     */
    public Set<Object> findDescendants(Widget widget, boolean includeSpouse) {
        HashSet<Object> objects = new HashSet<Object>();
        IndividualChartWidget i = (IndividualChartWidget) widget;
        Object object = findObject(widget);
        if (isNode(object)) {
            objects.add(object);
            List<Widget> widgetEdges = (List) findNodeEdges(object, true, true);
            for (Widget w : widgetEdges) {
                if (w instanceof IndividualConnectionWidget) {
                    IndividualConnectionWidget c = (IndividualConnectionWidget) w;
                    if (c.getRouterType().equals("pedigree")
                            || c.getRouterType().equals("ancestors")) {
                        if (c.getTargetId() == i.getId()) {
                            Object o = getEdgeSource(w);
                            if (isNode(o)) {
                                if (includeSpouse) {
                                    List<Widget> childWidgetEdges = (List) findNodeEdges(o, true, false);
                                    for (Widget wd : childWidgetEdges) {
                                        if (wd instanceof IndividualConnectionWidget) {
                                            IndividualConnectionWidget cd = (IndividualConnectionWidget) wd;
                                            if ((cd.getRouterType().equals("pedigree")
                                                    || cd.getRouterType().equals("ancestors"))
                                                    && cd.getTargetId() != i.getId()) {
                                                Object oo = getEdgeTarget(wd);
                                                objects.add(oo);
                                            }
                                        }
                                    }
                                }
                                Widget wi1 = findWidget(o);
                                objects.addAll(findDescendants(wi1, includeSpouse));
                            }
                        }
                    } else if (c.getRouterType().equals("custom")) {
                        if (c.getSourceId() == i.getId()) {
                            Object o = getEdgeTarget(w);
                            if (isNode(o)) {
                                IndividualChartWidget wi1 = (IndividualChartWidget) findWidget(o);
                                objects.addAll(findDescendants(wi1, includeSpouse));
                            }
                        }
                    } else if (c.getRouterType().equals("spouse")) {
                        if (c.getTargetId() == i.getId()) {
                            Object o = getEdgeSource(w);
                            if (isNode(o)) {
                                IndividualChartWidget wi1 = (IndividualChartWidget) findWidget(o);
                                objects.addAll(findDescendants(wi1, includeSpouse));
                                if (!includeSpouse) {
                                    objects.remove(o);
                                }
                            }
                        } else if (c.getSourceId() == i.getId()) {
                            Object o = getEdgeTarget(w);
                            if (isNode(o)) {
                                if (includeSpouse) {
                                    objects.add(o);
                                }
                            }
                        }
                    }
                }
            }
        }
        return objects;
    }

    /**
     *
     * @return true when the action type is neither pan nor select
     */
    public boolean isAddingWidget() {
        return (!actionType.equals("pan") && !actionType.equals("select"));
    }

    /**
     * True only for pan and select; setActionType uses it to tell when an add-widget mode is being
     * left.
     */
    public boolean isNormalActionType(String type) {
        return (type.equals("pan") || type.equals("select"));
    }

    public void setActionType(String type) {
        // isAddingWidget still reads the old action type here, so the controller is told only on a
        // change from an add-widget mode to pan or select.
        if (isAddingWidget() && isNormalActionType(type)) {
            ((ChartController) controller).setAddWidgetActionStopped();
        }

        actionType = type;
        if ("pan".equals(actionType)) {
            persistActionType = actionType;
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // All three scene actions are removed before one is added, so only the action for the
            // new mode stays installed. Disabling the main layer keeps drags from reaching the
            // widgets while panning.
            getActions().removeAction(createSceneSelectAction());
            getActions().removeAction(createScenePanAction());
            getActions().removeAction(createAddWidgetAction());
            mainLayer.setEnabled(false);
            getActions().addAction(createScenePanAction());
        } else if ("select".equals(actionType)) {
            persistActionType = actionType;
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            getActions().removeAction(createSceneSelectAction());
            getActions().removeAction(createScenePanAction());
            getActions().removeAction(createAddWidgetAction());
            // Select enables the main layer again so widgets can be picked and moved.
            mainLayer.setEnabled(true);
            getActions().addAction(createSceneSelectAction());
        } else {
            // Add-widget modes leave persistActionType unchanged, so abortAddingAction and
            // backToPersistAction return to the last pan or select mode.
            setCursor(ADD_WIDGET_CURSOR);
            getActions().removeAction(createSceneSelectAction());
            getActions().removeAction(createScenePanAction());
            getActions().removeAction(createAddWidgetAction());
            mainLayer.setEnabled(false);
            if (persistActionType.equals("select")) {
                mainLayer.setEnabled(false);
            }
            getActions().addAction(createAddWidgetAction());
        }
    }

    public void abortAddingAction() {
        setActionType(persistActionType);
    }

    public void backToPersistAction() {
        setActionType(persistActionType);
    }

    public String getActionType() {
        return actionType;
    }

    public String getPersistentActionType() {
        return persistActionType;
    }

    public boolean isSelectAction() {
        return actionType.equals("select");
    }

    /**
     * Flushes the previous image before replacing it; the new image does not appear until
     * setImageBackgroundStyle or setBackgroundWidget runs.
     */
    public void setBackgroundBufferImage(BufferedImage bufferedImage) {
        if (this.bufferedImage != null) {
            this.bufferedImage.flush();
            this.bufferedImage = null;
        }
        this.bufferedImage = bufferedImage;
    }

    public String getImageAddress() {
        return imageAddress;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }

    public BufferedImage getBackgroundBufferImage() {
        return bufferedImage;
    }

    public String getBackgroundStyle() {
        return backgroundStyle;
    }

    /**
     * Gives the plain background colour only when no image is set and the paint is a Color; an
     * image background or a tiled image paint yields the transparent colour.
     */
    public Color getBackgroundPaintColour() {
        Color color = (Color) transparentPaint;
        if (bufferedImage == null) {
            if (backgroundPaint instanceof Color) {
                return (Color) backgroundPaint;
            }
        }
        return color;
    }

    public void setBackgroundStyle(String style) {
        backgroundStyle = style;
    }

    /**
     * Rebuilds the frame's content for the stored image in one of four styles: Tile, Centre, Fit
     * or Stretch. With no image only the style name is stored; with an image the frame must
     * already exist.
     */
    public void setImageBackgroundStyle(String backgroundStyle) {
        this.backgroundStyle = backgroundStyle;
        if (bufferedImage != null) {
            frame.removeChildren();
            if ("Tile".equals(backgroundStyle)) {
                frame.setOpaque(true);
                // Tile paints the frame's own background with a repeating paint made from the
                // image instead of adding a child widget.
                setBackgroundPaint(FileUtil.getTiledPaint(bufferedImage));
                frame.revalidate();
                validate();
            } else if ("Centre".equals(backgroundStyle)) {
                frame.setOpaque(false);
                setBackgroundPaint(transparentPaint);
                Dimension d = frame.getPreferredSize();
                ImageWidget imageWidget = null;
                // The frame's usable area is its size less 2, one pixel of line border on each
                // side. An image that fits is centred inside it.
                if ((d.height - 2) >= bufferedImage.getHeight() && (d.width - 2) >= bufferedImage.getWidth()) {
                    imageWidget = new ImageWidget(this, bufferedImage);
                    imageWidget.setPreferredLocation(new Point((d.width - 2 - bufferedImage.getWidth()) / 2, (d.height - 2 - bufferedImage.getHeight()) / 2));
                } else {
                    // Otherwise the image is cropped around its centre on each axis that is too
                    // large: frame width 400 and image width 600 give x -100, so the crop starts
                    // at 101 and is 398 wide.
                    int x = (d.width - (bufferedImage.getWidth()));
                    int y = (d.height - (bufferedImage.getHeight()));
                    x /= 2;
                    y /= 2;
                    int startX = 0;
                    int startY = 0;
                    int cropW = bufferedImage.getWidth();
                    int cropH = bufferedImage.getHeight();

                    if ((d.width - 2) < bufferedImage.getWidth()) {
                        startX = Math.abs(x) + 1;
                        cropW = d.width - 2;
                    }
                    if ((d.height - 2) < bufferedImage.getHeight()) {
                        startY = Math.abs(y) + 1;
                        cropH = d.height - 2;
                    }

                    BufferedImage thumbnail = Scalr.crop(bufferedImage, startX, startY, cropW, cropH, Scalr.OP_ANTIALIAS);
                    imageWidget = new ImageWidget(this, thumbnail);
                    imageWidget.setPreferredLocation(new Point((d.width - 2 - thumbnail.getWidth()) / 2, (d.height - 2 - thumbnail.getHeight()) / 2));
                }
                frame.addChild(imageWidget);
                frame.revalidate();
                validate();
            } else if ("Fit".equals(backgroundStyle)) {
                frame.setOpaque(false);
                setBackgroundPaint(transparentPaint);
                Dimension d = frame.getPreferredSize();
                // The smaller of the two ratios keeps the whole image visible: a usable area of
                // 400 x 300 and an image of 800 x 400 give a height ratio of 0.75 and a width
                // ratio of 0.5, so the image is drawn 400 x 200 at (0, 50).
                double ratio1 = (d.height - 2d) / bufferedImage.getHeight();
                double ratio2 = (d.width - 2d) / bufferedImage.getWidth();
                int scaledWidth = 0;
                int scaledHeight = 0;
                if (ratio1 > ratio2) {
                    scaledWidth = d.width - 2;
                    scaledHeight = (int) (bufferedImage.getHeight() * ratio2);
                } else {
                    scaledWidth = (int) (bufferedImage.getWidth() * ratio1);
                    scaledHeight = d.height - 2;
                }
                final int fitWidth = scaledWidth;
                final int fitHeight = scaledHeight;
                // The image is not resampled; paintWidget draws the original scaled into the
                // fitted rectangle each time it paints.
                ImageWidget imageWidget = new ImageWidget(this, bufferedImage) {
                    @Override
                    protected void paintWidget() {
                        if (bufferedImage == null) {
                            return;
                        }
                        Graphics2D gr = getGraphics();
                        if (bufferedImage != null) {
                            gr.drawImage(bufferedImage, 0, 0, fitWidth, fitHeight, 0, 0,
                                    bufferedImage.getWidth(), bufferedImage.getHeight(), null);
                        }
                    }
                };
                imageWidget.setPreferredLocation(new Point((d.width - 2 - fitWidth) / 2, (d.height - 2 - fitHeight) / 2));
                frame.addChild(imageWidget);
                frame.revalidate();
                validate();
            } else if ("Stretch".equals(backgroundStyle)) {
                frame.setOpaque(false);
                setBackgroundPaint(transparentPaint);
                final Dimension d = frame.getPreferredSize();
                // Draws the image scaled to the full usable area, without keeping its aspect
                // ratio.
                ImageWidget imageWidget = new ImageWidget(this, bufferedImage) {
                    @Override
                    protected void paintWidget() {
                        if (bufferedImage == null) {
                            return;
                        }
                        Graphics2D gr = getGraphics();
                        if (bufferedImage != null) {
                            gr.drawImage(bufferedImage, 0, 0, d.width - 2, d.height - 2, 0, 0,
                                    bufferedImage.getWidth(), bufferedImage.getHeight(), null);
                        }
                    }
                };
                frame.addChild(imageWidget);
                frame.revalidate();
                validate();
            }
        }
    }

    /**
     * Makes the frame opaque so the paint shows; clearBackground instead sets the frame non-opaque
     * directly.
     */
    public void setBackgroundPaint(Paint paint) {
        this.backgroundPaint = paint;
        if (frame != null) {
            frame.setOpaque(true);
            frame.setBackground(backgroundPaint);
        }
    }

    /**
     * Builds the background widgets once and resizes them on each call. They are a white bordered
     * sheet one pixel larger than width and height, an inner frame inset by 10 for the paint or
     * image, and a white overlay with the stored opacity. Grid and page-break overlays match the
     * sheet's size and stay hidden until enabled.
     */
    public void setBackgroundWidget(int width, int height) {
        backgroundLayer.removeChildren();
        if (background == null) {
            background = new Widget(this);
            background.setOpaque(true);
            background.setBackground(Color.white);
            background.setBorder(shadowBorder);
        }
        background.setPreferredSize(new Dimension(width + 1, height + 1));
        background.resolveBounds(background.getPreferredLocation(), background.getPreferredBounds());
        if (frame == null) {
            // The frame's border is skipped while printing, so only the chart content and the
            // background appear.
            frame = new Widget(this) {
                @Override
                protected void paintBorder() {
                    if (isInPrintMode()) {
                        return;
                    }
                    super.paintBorder();
                }
            };
            frame.setBorder(BorderFactory.createLineBorder(1, new Color(135, 135, 135)));
            background.addChild(frame);
            frame.setPreferredLocation(new Point(10, 10));
        }
        frame.setPreferredSize(new Dimension(width - 18, height - 18));
        frame.setOpaque(true);
        frame.setBackground(backgroundPaint);
        // The image style is applied again because its layout depends on the frame size just set.
        setImageBackgroundStyle(backgroundStyle);

        if (opacity == null) {
            opacity = new Widget(this);
            opacity.setOpaque(true);
            opacity.setPreferredLocation(new Point(10, 10));
            background.addChild(opacity);
        }
        opacity.setBackground(new Color(255, 255, 255, opacityValue));
        opacity.setPreferredSize(new Dimension(width - 20, height - 20));

        if (grid == null) {
            grid = new GridWidget(this);
            grid.setOpaque(false);
            grid.setBorder(BorderFactory.createEmptyBorder());
            grid.setVisible(false);
            background.addChild(grid);
        }
        grid.setPreferredSize(background.getPreferredSize());

        if (pageBreak == null) {
            pageBreak = new PageBreakWidget(this);
            pageBreak.setOpaque(false);
            pageBreak.setBorder(BorderFactory.createEmptyBorder());
            pageBreak.setVisible(false);
            background.addChild(pageBreak);
        }
        pageBreak.setPreferredSize(background.getPreferredSize());
        backgroundLayer.addChild(background);
        backgroundLayer.resolveBounds(backgroundLayer.getPreferredLocation(), backgroundLayer.getPreferredBounds());
        // Keeps the background layer behind the main and connection layers after its child is
        // replaced.
        backgroundLayer.bringToBack();
    }

    /**
     * Only stores the alpha; unlike setImageBackgroundOpacity, it takes effect the next time
     * setBackgroundWidget runs.
     */
    public void setBackgroundOpacity(int value) {
        opacityValue = value;
    }

    /**
     * Sets value for opacity. Valid values are in size <0;255>. 0 is
     * transparent and 255 is opaque.
     *
     * @param value value for opacity from 0 to 255.
     */
    public void setImageBackgroundOpacity(int value) {
        // Skips the repaint when the alpha is unchanged. The opacity widget must exist, so
        // setBackgroundWidget has to have run first.
        if (opacityValue == value) {
            return;
        }
        opacityValue = value;
        opacity.setBackground(new Color(255, 255, 255, value));
        opacity.revalidate();
        validate();
    }

    /**
     * Needs the grid created by setBackgroundWidget. The grid is resized to the sheet before it is
     * shown, so it covers the current page area.
     */
    public void setGridBackground(boolean enabled) {
        if (enabled) {
            grid.setPreferredSize(background.getPreferredSize());
        }
        grid.setVisible(enabled);
        validate();
        grid.repaint();
    }

    /**
     * Showing or hiding page breaks makes resetBounds rebuild the background, because
     * mainLayerBounds is cleared first.
     */
    public void setPageBreakBackground(boolean enabled) {
        if (enabled) {
            pageBreak.setPreferredSize(background.getPreferredSize());
        }
        pageBreak.setVisible(enabled);
        validate();
        mainLayerBounds = null;
        resetBounds();
        validate();
    }

    public void setSnapToGrid(boolean enabled) {
        snapToGrid = enabled;
    }

    /**
     * Drops the image and its address, sets the paint back to transparent and removes any image
     * widget from the frame; the background sheet itself stays.
     */
    public void clearBackground() {
        if (bufferedImage != null) {
            Utils.getSystemMemory();
            bufferedImage.flush();
            bufferedImage = null;
            setImageAddress(null);
            System.gc();
            Utils.getSystemMemory();
        }

        backgroundPaint = transparentPaint;

        if (frame != null) {
            frame.setOpaque(false);
            frame.setBackground(backgroundPaint);
            frame.removeChildren();
            frame.revalidate();
        }
        validate();
    }

    public Widget getFrame() {
        return frame;
    }

    /**
     * Used for the tree view: a new transparent widget of the given size replaces the layer's
     * content, and the chart's background widgets are left alone.
     */
    public void setBackgroundWidgetForView(int width, int height) {
        backgroundLayer.removeChildren();
        Widget background = new Widget(this);
        background.setOpaque(false);
        background.setPreferredSize(new Dimension(width, height));
        backgroundLayer.addChild(background);
    }

    /**
     * Undo record for one move of one or more widgets. starts holds the locations before the drag
     * and ends the locations after it; undo or redo puts each widget back, lays out its spouse
     * connections again and resizes the background.
     */
    private class MoveUndoableEdit extends AbstractUndoableEdit {

        private HashMap<Widget, Point> starts = new HashMap<Widget, Point>();
        private HashMap<Widget, Point> ends = new HashMap<Widget, Point>();

        public MoveUndoableEdit() {
        }

        /**
         * Copies the entries, so the provider can clear its own map after handing it over.
         */
        public void setStarts(HashMap<Widget, Point> starts) {
            this.starts.putAll(starts);
        }

        public void setEnds(HashMap<Widget, Point> ends) {
            this.ends.putAll(ends);
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();

            Iterator<Entry<Widget, Point>> entrySetIterator = ends.entrySet().iterator();
            while (entrySetIterator.hasNext()) {
                Map.Entry<Widget, Point> entry = entrySetIterator.next();
                entry.getKey().setPreferredLocation(entry.getValue());
                if (entry.getKey().getPreferredLocation() == null || entry.getKey().getPreferredBounds() == null) {
                    return;
                }
                entry.getKey().resolveBounds(entry.getKey().getPreferredLocation(), entry.getKey().getPreferredBounds());
                revalidateSpouseRoute(entry.getKey());
            }

            resetBounds();
            validate();
            repaint();
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();

            Iterator<Entry<Widget, Point>> entrySetIterator = starts.entrySet().iterator();
            while (entrySetIterator.hasNext()) {
                Map.Entry<Widget, Point> entry = entrySetIterator.next();
                entry.getKey().setPreferredLocation(entry.getValue());
                if (entry.getKey().getPreferredLocation() == null || entry.getKey().getPreferredBounds() == null) {
                    return;
                }
                entry.getKey().resolveBounds(entry.getKey().getPreferredLocation(), entry.getKey().getPreferredBounds());
                revalidateSpouseRoute(entry.getKey());
            }

            resetBounds();
            validate();
            repaint();
        }

        /**
         * Releases both maps; after this the edit can no longer be undone or redone.
         */
        @Override
        public void die() {
            super.die();
            starts.clear();
            ends.clear();
            starts = null;
            ends = null;
        }

        @Override
        public String getPresentationName() {
            return "node move";
        }
    }

    /**
     * Moves every selected node together when a node is dragged, or only the dragged widget
     * otherwise, and turns each finished move into a MoveUndoableEdit. The caller must run
     * movementStarted, getOriginalLocation, setNewLocation and movementFinished in that order,
     * because setNewLocation measures from the location getOriginalLocation stored.
     */
    private class MultiMoveProvider implements MoveProvider {

        private HashMap<Widget, Point> starts = new HashMap<Widget, Point>();
        private HashMap<Widget, Point> ends = new HashMap<Widget, Point>();
        private Point original;
        private MoveUndoableEdit moveUndoableEdit;
        private int left;
        private int top;

        @Override
        public void movementStarted(Widget widget) {
            // Snapshots the layer bounds, so resetBounds during the drag rebuilds the background
            // only when the content area actually grows or shrinks.
            mainLayerBounds = mainLayer.getBounds();
            Object object = findObject(widget);
            if (isNode(object)) {
                for (Object o : getSelectedObjects()) {
                    if (isNode(o)) {
                        Widget w = findWidget(o);
                        if (w != null) {
                            starts.put(w, w.getPreferredLocation());
                        }
                    }
                }
            } else {
                starts.put(widget, widget.getPreferredLocation());
            }
            moveUndoableEdit = new MoveUndoableEdit();
            moveUndoableEdit.setStarts(starts);
        }

        @Override
        public void movementFinished(Widget widget) {
            // An edit is registered only when setNewLocation ran at least once, so a click without
            // movement adds nothing to the undo history.
            if (ends.size() > 0) {
                moveUndoableEdit.setEnds(ends);
                ((ChartController) controller).undoableEditHappened(moveUndoableEdit);
            }
            starts.clear();
            ends.clear();
            original = null;
            resetBounds();
            moveUndoableEdit = null;
        }

        @Override
        public Point getOriginalLocation(Widget widget) {
            original = widget.getPreferredLocation();
            return original;
        }

        @Override
        public void setNewLocation(Widget widget, Point location) {
            // First pass: finds how far the furthest widget would go past the left or top edge, so
            // the whole group can be shifted back together.
            int dx = location.x - original.x;
            int dy = location.y - original.y;
            int left = 0;
            int top = 0;
            Iterator<Entry<Widget, Point>> entrySetIterator = starts.entrySet().iterator();
            while (entrySetIterator.hasNext()) {
                Map.Entry<Widget, Point> entry = entrySetIterator.next();
                Widget w = entry.getKey();
                Point p = entry.getValue();

                int nx = p.x + dx;
                int ny = p.y + dy;

                Rectangle r = w.getBounds();
                int x = r.x + nx;
                int y = r.y + ny;

                if (x < 0) {
                    if (left > x) {
                        left = x;
                    }
                }
                if (y < 0) {
                    if (top > y) {
                        top = y;
                    }
                }
            }

            // Example: a move of dx -20 puts one widget's left edge at -15, so left is -15 and dx
            // becomes -5; that widget stops at 0 and all the others keep their spacing.
            dx -= left;
            dy -= top;

            entrySetIterator = starts.entrySet().iterator();
            while (entrySetIterator.hasNext()) {
                Map.Entry<Widget, Point> entry = entrySetIterator.next();
                Point p = entry.getValue();
                entry.getKey().setPreferredLocation(new Point(p.x + dx, p.y + dy));
                // Each new location is written into ends over the previous drag step, so the edit
                // keeps only the final position.
                ends.put(entry.getKey(), entry.getKey().getPreferredLocation());
                if (entry.getKey().getPreferredLocation() == null || entry.getKey().getPreferredBounds() == null) {
                    return;
                }
                entry.getKey().resolveBounds(entry.getKey().getPreferredLocation(), entry.getKey().getPreferredBounds());
                revalidateSpouseRoute(entry.getKey());
            }

            resetBounds();
        }
    }

    /**
     * For each spouse edge touching the widget's node, revalidates the edge's source widget unless
     * that is the moved widget itself.
     */
    private void revalidateSpouseRoute(Widget widget) {
        Object object = findObject(widget);
        if (isNode(object)) {
            List<Widget> widgetEdges = (List) findNodeEdges(object, true, true);
            for (Widget w : widgetEdges) {
                if (w instanceof IndividualConnectionWidget) {
                    if (((IndividualConnectionWidget) w).getRouterType().equals("spouse")) {
                        Object o = getEdgeSource(w);
                        if (isNode(o)) {
                            Widget wi = findWidget(o);
                            if (wi != widget) {
                                wi.revalidate();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The main layer's bounds are resolved before the title node is added. The node goes through
     * attachNodeWidget as an EmptyTextNode, so the scene must be in chart mode for the cast to
     * hold. The title is marked as title text, set in 30 point bold and placed at (50, 50).
     */
    public TextChartWidget createChartTitle(String title) {
        validate();
        mainLayer.revalidate();
        mainLayer.resolveBounds(mainLayer.getPreferredLocation(), mainLayer.getPreferredBounds());
        mainLayer.getBounds();
        TextChartWidget titleWidget = (TextChartWidget) addNode(new EmptyTextNode(title));
        titleWidget.setIsTitleText(true);
        titleWidget.setFont(new Font("Arial", Font.BOLD, 30));
        titleWidget.setPreferredLocation(new Point(50, 50));
        return titleWidget;
    }

    /**
     * Resizes the background to whole printable pages around the main layer's content, but only
     * when the layer's bounds changed since the last resize.
     */
    public void resetBounds() {
        mainLayer.revalidate();
        mainLayer.resolveBounds(mainLayer.getPreferredLocation(), mainLayer.getPreferredBounds());
        Rectangle r = mainLayer.getBounds();
        if (mainLayerBounds == null || r.width != mainLayerBounds.width || r.height != mainLayerBounds.height || r.x != mainLayerBounds.x || r.y != mainLayerBounds.y) {
            int width = r.width + CHART_PADDING * 2;
            int height = r.height + CHART_PADDING * 2;
            mainLayerBounds = r;

            // The layer's offset is set only once, and it moves the content's top-left corner to
            // CHART_PADDING: bounds starting at x -30 give an offset of 40.
            if (mainLayer.getPreferredLocation() == null) {
                mainLayer.setPreferredLocation(new Point(CHART_PADDING - r.x, CHART_PADDING - r.y));
            }

            // Each dimension is rounded up to a multiple of the page's imageable size in scene
            // pixels, less 2: with an imageable width of 468, scale 1 and content 980 wide, width
            // 1000 becomes 3 * 468 - 2 = 1402.
            int increment = (int) (Config.pageFormat.getImageableWidth() / contentScale);
            width = (int) Math.ceil((double) width / increment) * increment - 2;
            increment = (int) (Config.pageFormat.getImageableHeight() / contentScale);
            height = (int) Math.ceil((double) height / increment) * increment - 2;

            setBackgroundWidget(width, height);
            validate();
        }
    }

    /**
     * Undo record for a single resize, holding the widget's preferred bounds before and after.
     */
    private class ResizeUndoableEdit extends AbstractUndoableEdit {

        private Widget widget;
        private Rectangle start;
        private Rectangle end;

        public ResizeUndoableEdit(Widget widget) {
            this.widget = widget;
        }

        public void setStartBounds(Rectangle rectangle) {
            this.start = rectangle;
        }

        public void setEndBounds(Rectangle rectangle) {
            this.end = rectangle;
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            // A missing end or start rectangle leaves the widget as it is.
            if (end == null) {
                return;
            }
            widget.setPreferredBounds(end);
            if (widget instanceof IndividualChartWidget) {
                resetIndividualChartWidgetBounds((IndividualChartWidget) widget, end);
            }
            validate();
            repaint();
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            if (start == null) {
                return;
            }
            widget.setPreferredBounds(start);
            if (widget instanceof IndividualChartWidget) {
                resetIndividualChartWidgetBounds((IndividualChartWidget) widget, start);
            }
            validate();
            repaint();
        }

        @Override
        public void die() {
            super.die();
            widget = null;
            start = null;
            end = null;
        }

        @Override
        public String getPresentationName() {
            return "node resize";
        }
    }

    private class CustomResizeProvider implements ResizeProvider {

        private ResizeUndoableEdit resizeUndoableEdit;

        @Override
        public void resizingStarted(Widget widget) {
            // The layer bounds are snapshotted, so resetBounds after the resize rebuilds the
            // background only when the content area changed.
            mainLayerBounds = mainLayer.getBounds();
            resizeUndoableEdit = new ResizeUndoableEdit(widget);
            resizeUndoableEdit.setStartBounds(widget.getPreferredBounds());

        }

        @Override
        public void resizingFinished(Widget widget) {
            // An edit is registered for each finished resize, including one that ends at the
            // starting bounds.
            resetBounds();
            resizeUndoableEdit.setEndBounds(widget.getPreferredBounds());
            ((ChartController) controller).undoableEditHappened(resizeUndoableEdit);
            resizeUndoableEdit = null;
        }
    }

    private class CustomResizeStrategy implements ResizeStrategy {

        /**
         * Changes and returns the suggested rectangle, which is relative to the widget's location.
         * With location x 10, a suggested x of -25 puts the left edge at -15, so x becomes -10 and
         * the edge stops at 0. Individual boxes also lay out their image and text again as the
         * size changes.
         */
        @Override
        public Rectangle boundsSuggested(Widget widget, Rectangle originalBounds, Rectangle suggestedBounds, ResizeProvider.ControlPoint controlPoint) {
            Point p = widget.getPreferredLocation();
            int x = suggestedBounds.x + p.x;
            int y = suggestedBounds.y + p.y;

            if (x < 0) {
                suggestedBounds.x -= x;
            }

            if (y < 0) {
                suggestedBounds.y -= y;
            }

            if (widget instanceof IndividualChartWidget) {
                resetIndividualChartWidgetBounds((IndividualChartWidget) widget, suggestedBounds);
            }

            return suggestedBounds;
        }
    }

    /**
     * Lays out the inside of an individual box for a size clamped to its minimum. The image
     * becomes a square whose side is the height less 10, and the text area takes the width left
     * after the image and 10 pixels of padding. A 200 x 60 box gives a 50 x 50 image and a text
     * area 140 wide.
     */
    private void resetIndividualChartWidgetBounds(IndividualChartWidget widget, Rectangle suggestedBounds) {
        int padding = 5;
        int minWidth = widget.getMinimumSize().width;
        int minHeight = widget.getMinimumSize().height;
        int currentBoxWidth = (suggestedBounds.width < minWidth) ? minWidth : suggestedBounds.width;
        int currentBoxHeight = (suggestedBounds.height < minHeight) ? minHeight : suggestedBounds.height;
        ImageWidget image = widget.getImageWidget();
        Rectangle rect = image.getBounds();
        rect.height = currentBoxHeight - padding * 2;
        rect.width = rect.height;
        image.setPreferredBounds(rect);
        Widget personInfo = widget.getPersonInfoWidget();
        Rectangle rect1 = personInfo.getBounds();
        rect1.width = currentBoxWidth - rect.width - padding * 2;
        personInfo.setPreferredBounds(rect1);
    }

    public void clearCache() {
    }

    /**
     * Expands an IndividualWidget while the pointer is over it and collapses it when the pointer
     * leaves; other widgets are ignored.
     */
    private class ExpandController implements TwoStateHoverProvider {

        @Override
        public void unsetHovering(Widget widget) {
            if (widget instanceof IndividualWidget) {
                ((IndividualWidget) widget).collapse();
            }
        }

        @Override
        public void setHovering(Widget widget) {
            if (widget instanceof IndividualWidget) {
                ((IndividualWidget) widget).expand();
            }
        }
    }

    /**
     * Moves a widget one pixel for each arrow key press, through the given move provider or
     * through the library's default one when it is null. Keys pressed with Shift, Ctrl or Meta are
     * left to other actions.
     */
    private final class KeyboardMoveAction extends WidgetAction.Adapter {

        private MoveProvider provider;

        private KeyboardMoveAction(MoveProvider provider) {
            if (provider == null) {
                this.provider = ActionFactory.createDefaultMoveProvider();
            } else {
                this.provider = provider;
            }
        }

        @Override
        public State keyPressed(Widget widget, WidgetKeyEvent event) {
            if (!event.isShiftDown() && !event.isControlDown() && !event.isMetaDown()) {
                // getOriginalLocation has to run before setNewLocation, which measures the move
                // from the location it stored. Each press starts a move, and the release finishes
                // it and registers the edit.
                Point originalSceneLocation = provider.getOriginalLocation(widget);
                int oldY = originalSceneLocation.y;
                int oldX = originalSceneLocation.x;
                int newY = originalSceneLocation.y;
                int newX = originalSceneLocation.x;
                if (event.getKeyCode() == KeyEvent.VK_UP) {
                    newY--;
                } else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
                    newY++;
                } else if (event.getKeyCode() == KeyEvent.VK_RIGHT) {
                    newX++;
                } else if (event.getKeyCode() == KeyEvent.VK_LEFT) {
                    newX--;
                }
                // Any other key leaves the location unchanged and is rejected so it reaches other
                // actions.
                if (oldY == newY && oldX == newX) {
                    return State.REJECTED;
                }
                provider.movementStarted(widget);
                provider.setNewLocation(widget, new Point(newX, newY));
                return State.CONSUMED;
            }
            return State.REJECTED;
        }

        @Override
        public State keyReleased(Widget widget, WidgetKeyEvent event) {
            if (!event.isShiftDown() && !event.isControlDown() && !event.isMetaDown()) {
                provider.movementFinished(widget);
                // Rejected even after the move is finished, so other actions still receive the
                // release.
                return State.REJECTED;
            }
            return State.REJECTED;
        }
    }

    public boolean isSpaceDown() {
        return isSpaceDown;
    }

    public void setIsSpaceDown(boolean isSpaceDown) {
        this.isSpaceDown = isSpaceDown;
    }

    /**
     * Switches to panning for as long as the space bar is held, setting the hand cursor on both
     * the scene and its view, which must exist. Turning it off always returns to rectangular
     * select.
     */
    public void setPanActionEnabled(boolean enabled) {
        if (enabled) {
            setIsSpaceDown(true);
            mainLayer.setEnabled(false);
            getActions().removeAction(createScenePanAction());
            getActions().removeAction(createSceneSelectAction());
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            getView().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            getActions().addAction(createScenePanAction());
        } else {
            setIsSpaceDown(false);
            mainLayer.setEnabled(true);
            getActions().removeAction(createScenePanAction());
            getActions().removeAction(createSceneSelectAction());
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            getView().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            getActions().addAction(createSceneSelectAction());
        }
    }

    /**
     * Handles chart shortcuts on the scene: undo, redo, space for panning, deleting selected
     * widgets, and Ctrl or Meta with the up or down arrow to change stacking order. Every key is
     * rejected afterwards so other actions still see it, and tree-view scenes ignore keys
     * entirely.
     */
    private class KeyEventLoggerAction extends WidgetAction.Adapter {

        @Override
        public State keyPressed(Widget widget, WidgetKeyEvent event) {
            if (sceneType.equals("view")) {
                return State.REJECTED;
            }
            try {
                // Key code 90 runs the controller's Undo action and 89 its Redo action.
                if (event.getKeyCode() == 90) {
                    ((ChartController) controller).getAction("Undo").actionPerformed(null);
                } else if (event.getKeyCode() == 89) {
                    ((ChartController) controller).getAction("Redo").actionPerformed(null);
                } else if (event.getKeyCode() == 32) { // pan action
                    // Panning starts only from select mode and only once per hold; keyReleased
                    // turns it off.
                    if (isSelectAction() && !isSpaceDown()) {
                        setPanActionEnabled(true);
                    }
                } else if (event.getKeyCode() == 127) {
                    // Key code 127 removes the widget of each selected node through the
                    // controller, then clears the selection with an empty set.
                    List<Widget> widgets = new ArrayList<Widget>();
                    for (Object o : getSelectedObjects()) {
                        if (isNode(o)) {
                            Widget w = findWidget(o);
                            if (w != null) {
                                widgets.add(w);
                            }
                        }
                    }
                    if (!widgets.isEmpty()) {
                        ((ChartController) controller).removeChartWidgets(widgets);
                        HashSet<Object> objects = new HashSet<Object>();
                        userSelectionSuggested(objects, false);
                    }
                }

                if ((event.isControlDown() || event.isMetaDown()) && controller instanceof ChartController) {
                    // Stacking changes apply to a single selected widget, and the key is rejected
                    // when more than one is selected. Holding Shift moves the widget all the way
                    // to the front or back instead of one step.
                    if (getSelectedObjects().size() > 1) {
                        return State.REJECTED;
                    }

                    if (event.getKeyCode() == 38) { // Control-UP arrow key was pressed
                        for (Object o : getSelectedObjects()) {
                            if (isNode(o)) {
                                Widget w = findWidget(o);
                                if (w != null) {
                                    if (event.isShiftDown()) {
                                        ((ChartController) controller).bringToFront(w);
                                    } else {
                                        ((ChartController) controller).bringForward(w);
                                    }
                                }
                            }
                        }
                    } else if (event.getKeyCode() == 40) { // Control-DOWN arrow key was pressed
                        for (Object o : getSelectedObjects()) {
                            if (isNode(o)) {
                                Widget w = findWidget(o);
                                if (w != null) {
                                    if (event.isShiftDown()) {
                                        ((ChartController) controller).bringToBack(w);
                                    } else {
                                        ((ChartController) controller).bringBackward(w);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return State.REJECTED;
        }

        @Override
        public State keyReleased(Widget widget, WidgetKeyEvent event) {
            if (sceneType.equals("view")) {
                return State.REJECTED;
            }
            // Releasing space ends panning only if space started it from select mode.
            if (event.getKeyCode() == 32) {
                if (isSelectAction() && isSpaceDown()) {
                    setPanActionEnabled(false);
                }
            }
            return State.REJECTED;
        }

        @Override
        public State keyTyped(Widget widget, WidgetKeyEvent event) {
            return State.REJECTED;
        }
    }

    /**
     * Undo record for an in-place label edit, holding the text before and after; the widget must
     * be a LabelWidget.
     */
    private class InplaceEditUndoableEdit extends AbstractUndoableEdit {

        private Widget widget;

        private String originalText;

        private String newText;

        public InplaceEditUndoableEdit(Widget widget) {
            this.widget = widget;
        }

        public void setOriginalText(String text) {
            this.originalText = text;
        }

        public void setNewText(String text) {
            this.newText = text;
        }

        public Widget getWidget() {
            return widget;
        }

        public String getOriginalText() {
            return originalText;
        }

        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            ((LabelWidget) widget).setLabel(newText);
            validate();
        }

        @Override
        public void undo() throws CannotUndoException {
            super.undo();
            ((LabelWidget) widget).setLabel(originalText);
            validate();
        }

        @Override
        public void die() {
            super.die();
            widget = null;
            originalText = null;
            newText = null;
        }

        @Override
        public String getPresentationName() {
            return "edit text";
        }
    }

    /**
     * Edits labels in place: getText starts an undo record holding the current text. setText
     * applies the new text and registers the record only if the text changed and the same widget
     * is being edited.
     */
    private class CustomInplaceEditor implements TextFieldInplaceEditor {

        private InplaceEditUndoableEdit undoableEdit;

        @Override
        public boolean isEnabled(Widget widget) {
            return true;
        }

        @Override
        public String getText(Widget widget) {
            // A new record is started on each edit and replaces any record from an edit that never
            // reached setText.
            undoableEdit = new InplaceEditUndoableEdit(widget);
            undoableEdit.setOriginalText(((LabelWidget) widget).getLabel());
            return ((LabelWidget) widget).getLabel();
        }

        @Override
        public void setText(Widget widget, String text) {
            ((LabelWidget) widget).setLabel(text);
            // The pending record is dropped after setText whether or not it was registered, so a
            // later edit cannot reuse it.
            if (undoableEdit != null && widget == undoableEdit.getWidget()) {
                if (!text.equals(undoableEdit.getOriginalText())) {
                    undoableEdit.setNewText(text);
                    ((ChartController) controller).undoableEditHappened(undoableEdit);
                }
                undoableEdit = null;
            }
        }
    }

    public boolean isInPrintMode() {
        return inPrintMode;
    }

    /**
     * Leaving print mode revalidates the page-break and grid overlays, which setBackgroundWidget
     * creates together, then repaints so the frame border shows again.
     */
    public void setInPrintMode(boolean inPrintMode) {
        this.inPrintMode = inPrintMode;
        if (!inPrintMode) {
            if (pageBreak != null) {
                pageBreak.revalidate();
                grid.revalidate();
            }
            validate();
            repaint();
        }
    }

    /**
     * clear() replaces this layer with a new one, so a reference kept from before a clear no
     * longer belongs to the scene.
     */
    public LayerWidget getMainLayer() {
        return mainLayer;
    }

    public LayerWidget getConnectionLayer() {
        return connectionLayer;
    }

    public LayerWidget getInteractionLayer() {
        return interactionLayer;
    }

    public LayerWidget getBackgroundLayer() {
        return backgroundLayer;
    }

    /**
     * Null until the first individual chart box is attached, and null again after clear().
     */
    public LayerWidget getNodeLayer() {
        return nodeLayer;
    }

    /**
     * Null until the first non-null edge is attached, and null again after clear().
     */
    public LayerWidget getEdgeLayer() {
        return edgeLayer;
    }
}
