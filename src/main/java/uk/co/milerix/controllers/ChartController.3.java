package uk.co.milerix.controllers;

import java.awt.Point;
import java.util.HashMap;
import java.util.List;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.widget.Widget;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Generation;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.SelectedFactType;
import uk.co.milerix.entities.Storage;
import uk.co.milerix.listeners.ViewListener;
import uk.co.milerix.scenes.TreeViewScene;
import uk.co.milerix.scenes.anchors.CustomAnchor;
import uk.co.milerix.scenes.widgets.IndividualChartWidget;
import uk.co.milerix.scenes.widgets.IndividualConnectionWidget;

public class ChartController extends AbstractController implements ViewListener {
  private TreeViewScene scene;
  private volatile HashMap<Integer, Storage> storageDictionary;
  private volatile HashMap<Integer, Generation> generationDictionary;
  private int generationGap = 50;
  private int nodeWidth = 300;
  private int nodeHeight = 100;
  private int padding = 50;
  private int titleDistance = 50;
  private Object[][] defaultSelectedFactTypes;
  private Object[][] selectedFactTypes;
  private Individual root;

  public static enum TreeType {
    HOURGLASS,
    ANCESTORS,
    DESCENDANTS,
    PEDIGREE,
    FULL,
    FAN,
    CIRCLE
  }

  public static enum Direction {

    VERTICAL,
    HORIZONTAL
  }

  public synchronized void calculateChartNodes(int ancestorsGeneration, int descendantsGeneration, TreeType treeType, Direction treeStyle) {
    initStorageDictionary();
    initGenerationDictionary();
    int currentGeneration = 0;
    int x = 0;
    int y = 0;
    saveNodeStatus(root, currentGeneration, x, y);
    if (treeType == TreeType.FULL ||
        treeType == TreeType.PEDIGREE ||
        treeType == TreeType.HOURGLASS ||
        treeType == TreeType.ANCESTORS) {
      findParents(treeType, root, ancestorsGeneration, descendantsGeneration);
    }
    if (treeType == TreeType.FULL ||
        treeType == TreeType.HOURGLASS ||
        treeType == TreeType.DESCENDANTS) {
      findSpousesAndChildren(treeType, root, ancestorsGeneration, descendantsGeneration);
    }
    ConvertToRealPositions(treeStyle);
    if (treeType == TreeType.HOURGLASS ||
        treeType == TreeType.ANCESTORS) {
      normaliseAncestorsLocation();
    }
    if (treeType == TreeType.PEDIGREE) {
      normalisePedigreeLocation();
    }
    if (treeType == TreeType.HOURGLASS ||
        treeType == TreeType.DESCENDANTS) {
      normaliseDescendantsLocation();
    }
    normaliseNodes();
  }

  public void setupFactTypes() {
    if (selectedFactTypes == null) {
      initFactTypes();
      selectedFactTypes = defaultSelectedFactTypes;
    }
  }

  public void setChartNodeImagesAndFacts() {
    List<SelectedFactType> factTypeList = getSelectedFactTypeList();
    for (final Integer id : storageDictionary.keySet()) {
      Storage storage = storageDictionary.get(id);
      Individual individual = storage.getIndividual();
      storage.setImage(getIndividualImage(individual));
      List<Fact> facts = getIndiFacts(individual.getId());
      for (SelectedFactType selectedFactType : factTypeList) {
        String factData = getSelectedIndividualFact(facts, selectedFactType);
        if (factData.isEmpty()) {
          continue;
        }
        storage.setFact(factData);
      }
    }
  }

  private synchronized void createNodesAndConnections(TreeType treeType) {
    HashMap<Integer, Widget> widgetDictionary = new HashMap<Integer, Widget>();
    for (final Integer id : storageDictionary.keySet()) {
      Storage storage = storageDictionary.get(id);
      IndividualChartWidget widget = (IndividualChartWidget) scene.addNode(storage);
      Individual individual = storage.getIndividual();
      widget.setId(id);
      if (storage.getImage() != null) {
        widget.setImage(storage.getImage());
        widget.setImageType(4);
      }
      else {
        widget.setImage(getSilhouetteImage(individual));
        if (individual != null && "F".equals(individual.getSex())) {
          widget.setImageType(2);
        }
        else if (individual != null && "M".equals(individual.getSex())) {
          widget.setImageType(1);
        }
        else {
          widget.setImageType(3);
        }
      }
      storage.setImage(null);
      widget.setNameLabel(individual.getNewName());
      for (String fact : storage.getFacts()) {
        widget.setFactLabel(fact);
      }
      storage.setFact(null);
      widget.setPreferredLocation(new Point(storage.getX(), storage.getY()));
      widgetDictionary.put(id, widget);
    }
    for (final Integer id : widgetDictionary.keySet()) {
      Storage storage = storageDictionary.get(id);
      IndividualChartWidget widget = (IndividualChartWidget) widgetDictionary.get(id);
      if (treeType == TreeType.PEDIGREE) {
        // spouse
        if (storage.hasSpouses() && storage.isSpouse()) {
          for (Integer i : storage.getSpouses().keySet()) {
            IndividualChartWidget spouseWidget = (IndividualChartWidget) widgetDictionary.get(storage.getSpouses().get(i));
            IndividualConnectionWidget edge = (IndividualConnectionWidget) scene.addEdge(new Object());
            scene.setEdgeSource(edge, storageDictionary.get(widget.getId()));
            scene.setEdgeTarget(edge, storageDictionary.get(spouseWidget.getId()));
            edge.setSourceId(widget.getId());
            edge.setSourceAnchorMethod("direct");
            edge.setSourceAnchorDirection("vertical");
            edge.setTargetId(spouseWidget.getId());
            edge.setTargetAnchorMethod("direct");
            edge.setTargetAnchorDirection("vertical");
            edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.VERTICAL));
            edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(spouseWidget, AnchorFactory.DirectionalAnchorKind.VERTICAL));
            edge.setRouter(TreeViewScene.ROUTER_SPOUSE_VERTICAL);
            edge.setRouterType("spouse_v");
          }
        }
        // child
        if (!storage.hasChildren()) {
          continue;
        }
        for (Integer i : storage.getChildren().keySet()) {
          List<Integer> children = storage.getChildren().get(i);
          for (Integer child : children) {
            IndividualChartWidget childWidget = (IndividualChartWidget) widgetDictionary.get(child);
            IndividualConnectionWidget edge = (IndividualConnectionWidget) scene.addEdge(new Object());
            scene.setEdgeSource(edge, storageDictionary.get(childWidget.getId()));
            scene.setEdgeTarget(edge, storage);
            edge.setSourceId(childWidget.getId());
            edge.setSourceAnchorMethod("direct");
            edge.setSourceAnchorDirection("horizontal");
            edge.setTargetId(widget.getId());
            edge.setTargetAnchorMethod("direct");
            edge.setTargetAnchorDirection("vertical");
            edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(childWidget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
            edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.VERTICAL));
            edge.setRouter(TreeViewScene.ROUTER_PEDIGREE);
            edge.setRouterType("pedigree");
          }
        }
        continue;
      }

      // spouse
      if (storage.hasSpouses() && storage.isSpouse()) {
        if (treeType == TreeType.FULL || storage.getGeneration() < 1) {
          for (Integer i : storage.getSpouses().keySet()) {
            IndividualChartWidget spouseWidget = (IndividualChartWidget) widgetDictionary.get(storage.getSpouses().get(i));
            IndividualConnectionWidget edge = (IndividualConnectionWidget) scene.addEdge(new Object());
            scene.setEdgeSource(edge, storageDictionary.get(widget.getId()));
            scene.setEdgeTarget(edge, storageDictionary.get(spouseWidget.getId()));
            edge.setSourceId(widget.getId());
            edge.setSourceAnchorMethod("direct");
            edge.setSourceAnchorDirection("horizontal");
            edge.setTargetId(spouseWidget.getId());
            edge.setTargetAnchorMethod("direct");
            edge.setTargetAnchorDirection("horizontal");
            edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
            edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(spouseWidget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
            edge.setRouter(TreeViewScene.ROUTER_SPOUSE);
            edge.setRouterType("spouse");
          }
        }
      }
      if ((treeType == TreeType.HOURGLASS || treeType == TreeType.ANCESTORS) && storage.getGeneration() > 0) {
        // spouse
        if (storage.hasSpouses() && storage.isSpouse()) {
          for (Integer i : storage.getSpouses().keySet()) {
            IndividualChartWidget spouseWidget = (IndividualChartWidget) widgetDictionary.get(storage.getSpouses().get(i));
            IndividualConnectionWidget edge = (IndividualConnectionWidget) scene.addEdge(new Object());
            scene.setEdgeSource(edge, storageDictionary.get(widget.getId()));
            scene.setEdgeTarget(edge, storageDictionary.get(spouseWidget.getId()));
            edge.setSourceId(widget.getId());
            edge.setSourceAnchorMethod("direct");
            edge.setSourceAnchorDirection("horizontal");
            edge.setTargetId(spouseWidget.getId());
            edge.setTargetAnchorMethod("direct");
            edge.setTargetAnchorDirection("horizontal");
            edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
            edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(spouseWidget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
            edge.setRouter(TreeViewScene.ROUTER_SPOUSE);
            edge.setRouterType("spouse");
          }
        }
        // child, drawn with the ancestors router
        if (!storage.hasChildren()) {
          continue;
        }
        for (Integer i : storage.getChildren().keySet()) {
          List<Integer> children = storage.getChildren().get(i);
          for (Integer child : children) {
            IndividualChartWidget childWidget = (IndividualChartWidget) widgetDictionary.get(child);
            IndividualConnectionWidget edge = (IndividualConnectionWidget) scene.addEdge(new Object());
            scene.setEdgeSource(edge, storageDictionary.get(childWidget.getId()));
            scene.setEdgeTarget(edge, storageDictionary.get(widget.getId()));
            edge.setSourceId(childWidget.getId());
            edge.setSourceAnchorMethod("direct");
            edge.setSourceAnchorDirection("vertical");
            edge.setTargetId(widget.getId());
            edge.setTargetAnchorMethod("direct");
            edge.setTargetAnchorDirection("horizontal");
            edge.setSourceAnchor(AnchorFactory.createDirectionalAnchor(childWidget, AnchorFactory.DirectionalAnchorKind.VERTICAL));
            edge.setTargetAnchor(AnchorFactory.createDirectionalAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL));
            edge.setRouter(TreeViewScene.ROUTER_ANCESTORS);
            edge.setRouterType("ancestors");
          }
        }
        continue;
      }

      // child
      if (storage.isSpouse() && storage.hasChildren()) {
        for (Integer i : storage.getChildren().keySet()) {
          List<Integer> children = storage.getChildren().get(i);
          for (Integer child : children) {
            IndividualChartWidget childWidget = (IndividualChartWidget) widgetDictionary.get(child);
            IndividualConnectionWidget edge = (IndividualConnectionWidget) scene.addEdge(new Object());
            scene.setEdgeSource(edge, storageDictionary.get(widget.getId()));
            scene.setEdgeTarget(edge, storageDictionary.get(childWidget.getId()));
            edge.setSourceId(widget.getId());
            edge.setSourceAnchorMethod("custom");
            edge.setSourceAnchorDirection("horizontal");
            edge.setTargetId(childWidget.getId());
            edge.setTargetAnchorMethod("custom");
            edge.setTargetAnchorDirection("vertical");
            edge.setSourceAnchor(new CustomAnchor(widget, AnchorFactory.DirectionalAnchorKind.HORIZONTAL, 0));
            edge.setTargetAnchor(new CustomAnchor(childWidget, AnchorFactory.DirectionalAnchorKind.VERTICAL, 0));
            edge.setRouter(TreeViewScene.ROUTER_CHILD);
            edge.setRouterType("custom");
          }
        }
      }
    }
  }

  private void saveNodeStatus(Individual individual, int currentGeneration, int x, int y) {
    saveNodeStatusById(individual.getId(), individual, currentGeneration, x, y);
  }

  private void saveNodeStatusById(int id, Individual individual, int currentGeneration, int x, int y) {
    Storage storage = new Storage(x, y, currentGeneration, individual);
    storageDictionary.put(id, storage);
    if (generationDictionary.containsKey(currentGeneration)) {
      Generation gen = generationDictionary.get(currentGeneration);
      gen.add(id);
    }
    else {
      Generation gen = new Generation(currentGeneration);
      gen.add(id);
      generationDictionary.put(currentGeneration, gen);
    }
  }

  private void ConvertToRealPositions(Direction treeStyle) {
    int height = getHeight(treeStyle);
    int minGeneration = 0;
    if (treeStyle == Direction.VERTICAL) {
      minGeneration = getMinimumGeneration();
    }
    for (Integer key : generationDictionary.keySet()) {
      List<Integer> list = generationDictionary.get(key).getList();
      for (Integer id : list) {
        setNodeRealLocation(treeStyle, height, minGeneration, id);
      }
    }
  }

  private void normaliseNodes() {
    int leftMostX = 0;
    int topMostY = 0;
    int index = 0;
    for (Integer key : generationDictionary.keySet()) {
      List<Integer> list = generationDictionary.get(key).getList();
      int id = list.get(0);
      Storage storage = storageDictionary.get(id);
      if (index == 0) {
        leftMostX = storage.getX();
        topMostY = storage.getY();
        index++;
        continue;
      }
      if (leftMostX > storage.getX()) {
        leftMostX = storage.getX();
      }
      if (topMostY > storage.getY()) {
        topMostY = storage.getY();
      }
    }
    leftMostX = leftMostX - padding;
    topMostY = topMostY - padding - titleDistance;
    if (leftMostX != 0) {
      for (Integer key : storageDictionary.keySet()) {
        Storage storage = storageDictionary.get(key);
        storage.setX(storage.getX() - leftMostX);
        storage.setY(storage.getY() - topMostY);
      }
    }
  }

  private void setNodeRealLocation(Direction treeStyle, int height, int minGeneration, int id) {
    if (!storageDictionary.containsKey(id)) {
      return;
    }
    Storage storage = storageDictionary.get(id);
    int x;
    int y;
    if (treeStyle == Direction.VERTICAL) {
      x = storage.getX() * (nodeWidth + generationGap);
      y = height - (storage.getY() - minGeneration) * (nodeHeight + generationGap) - nodeHeight;
    }
    else {
      y = storage.getX() * (nodeHeight + generationGap);
      x = storage.getY() * (nodeWidth + generationGap);
    }
    storage.setX(x);
    storage.setY(y);
  }

  private int getWidth(Direction treeStyle) {
    int width = 0;
    if (treeStyle == Direction.VERTICAL) {
      width = (getMaximumGenerationSize() + 1) * (nodeWidth + generationGap) - generationGap;
    }
    else {
      width = (getMaximumGeneration() - getMinimumGeneration() + 1) * (nodeWidth + generationGap) - generationGap;
    }
    return width;
  }

  private int getHeight(Direction treeStyle) {
    int height = 0;
    if (treeStyle == Direction.VERTICAL) {
      height = (getMaximumGeneration() - getMinimumGeneration() + 1) * (nodeHeight + generationGap) - generationGap;
    }
    else {
      height = (getMaximumGenerationSize()) * (nodeHeight + generationGap) - generationGap;
    }
    return height;
  }
}
