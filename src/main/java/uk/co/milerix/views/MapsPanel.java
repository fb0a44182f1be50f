/*
 * Shows a tree of people and places next to an OpenStreetMap map. Selecting a tree node records
 * the person or place in the controller and passes a callback to it; when the callback runs, the
 * panel rebuilds that node's children from the result and hands the location back to
 * controller.setLocation. The public add methods put markers into the waypoints set, which the
 * waypoint painter draws and which mouse hit tests and popups search. The region box recentres the
 * map and reloads the selected node, with updatingRegions stopping the box's own refills from
 * acting as user choices.
 */
package uk.co.milerix.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.OSMTileFactoryInfo;
import org.jxmapviewer.input.PanMouseInputListener;
import org.jxmapviewer.input.ZoomMouseWheelListenerCursor;
import org.jxmapviewer.painter.AttributionPainter;
import org.jxmapviewer.painter.CompoundPainter;
import org.jxmapviewer.viewer.DefaultTileFactory;
import org.jxmapviewer.viewer.DefaultWaypoint;
import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.WaypointPainter;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.MapController;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.GeoLocation;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.IndividualLocation;
import uk.co.milerix.entities.PersonGeoLocation;
import uk.co.milerix.entities.PersonLocation;
import uk.co.milerix.entities.PlaceName;
import uk.co.milerix.views.custom.CustomStatusBarPanel;
import uk.co.milerix.views.custom.CustomToolBarPanel;
import uk.co.milerix.views.custom.CustomTreeCellRenderer;
import uk.co.milerix.views.custom.JSplitPaneWithZeroSizeDivider;
import uk.co.milerix.views.popupmenus.MapPopupMenu;

/**
 * The Maps view: a tree of the people and of the places of the open tree on the
 * left, an OpenStreetMap map on the right with a marker for each place found.
 * Selecting a place marks it; selecting a person marks all the person's places.
 */
public class MapsPanel extends AbstractViewPanel {

    /** map zoom used for a single place (OpenStreetMap level 19 minus this) */
    private static final int PLACE_ZOOM = 9;
    /**
     * Wider view used for a whole region; by the same rule as above it is level 6.
     */
    private static final int REGION_ZOOM = 13;
    private static final String PEOPLE_LIST = "People list";
    private static final String LOCATION_LIST = "Location list";

    /**
     * Keys must match the names put in the region box; other regions leave the map where it is.
     */
    private static final Map<String, GeoPosition> REGION_CENTRES = new HashMap<>();
    static {
        REGION_CENTRES.put("Australia", new GeoPosition(-25.3, 133.8));
        REGION_CENTRES.put("Canada", new GeoPosition(56.1, -106.3));
        REGION_CENTRES.put("New Zealand", new GeoPosition(-40.9, 174.9));
        REGION_CENTRES.put("UK", new GeoPosition(54.0, -2.5));
        REGION_CENTRES.put("USA", new GeoPosition(39.8, -98.6));
    }

    /**
     * Receives the place, with the people and facts found there, from the controller
     */
    public abstract static class LoadGeoLocationCallback implements Runnable {
        /**
         * Set by the controller before run is called, and read back in run.
         */
        private GeoLocation geoLocation;

        public void setGeoLocation(GeoLocation geoLocation) {
            this.geoLocation = geoLocation;
        }

        public GeoLocation getGeoLocation() {
            return geoLocation;
        }
    }

    /**
     * Receives the person, with the person's places, from the controller
     */
    public abstract static class LoadPersonLocationCallback implements Runnable {
        /**
         * Set by the controller before run is called, and read back in run.
         */
        private PersonLocation personLocation;

        public void setPersonLocation(PersonLocation personLocation) {
            this.personLocation = personLocation;
        }

        public PersonLocation getPersonLocation() {
            return personLocation;
        }
    }

    /**
     * A map marker for a place
     */
    private static class LocationWaypoint extends DefaultWaypoint {
        /**
         * Kept so the tooltip and popup can show the place behind a marker.
         */
        private GeoLocation geoLocation;

        LocationWaypoint(GeoLocation geoLocation) {
            super(geoLocation.getLatitude(), geoLocation.getLongitude());
            this.geoLocation = geoLocation;
        }
    }

    /**
     * Loads people and places and holds the current selection and region.
     */
    private MapController controller;
    private DefaultTreeModel treeModel;
    /**
     * Parent of one node per person.
     */
    private DefaultMutableTreeNode peopleNode;
    /**
     * Parent of one node per place name.
     */
    private DefaultMutableTreeNode placesNode;
    /**
     * Insertion order is kept, so hit tests check markers in the order they were added; the
     * painter is given this same set.
     */
    private Set<LocationWaypoint> waypoints = new LinkedHashSet<>();
    private WaypointPainter<LocationWaypoint> waypointPainter;
    /**
     * True while setRegionList refills the region box, so the box's action handler ignores those
     * events.
     */
    private boolean updatingRegions;

    public MapsPanel(MapController controller) {
        this.controller = controller;
        initComponents();
        // The tree and map need the components that initComponents creates.
        initTree();
        initMap();
    }

    private void initTree() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Maps");
        peopleNode = new DefaultMutableTreeNode(PEOPLE_LIST);
        placesNode = new DefaultMutableTreeNode(LOCATION_LIST);
        root.add(peopleNode);
        root.add(placesNode);
        treeModel = new DefaultTreeModel(root);
        tree.setModel(treeModel);
        // The hidden root leaves the people and place lists as the top level.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new CustomTreeCellRenderer());
        // Single selection, so the controller holds one person or one place at a time.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        javax.swing.ToolTipManager.sharedInstance().registerComponent(tree);

        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // Only a newly selected path is loaded, not a deselection.
                if (e.isAddedPath()) {
                    loadNode((DefaultMutableTreeNode) e.getPath().getLastPathComponent());
                }
            }
        });

        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                if (path != null && e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1
                        && ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof Individual) {
                    controller.editSelectedIndividual();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Checked on press and on release because the popup trigger comes with a different
                // event on different platforms.
                showTreePopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showTreePopup(e);
            }
        });
    }

    private void initMap() {
        DefaultTileFactory tileFactory = new DefaultTileFactory(new OSMTileFactoryInfo("OpenStreetMap", "https://tile.openstreetmap.org"));
        // Identifies the application and its version to the tile server in each tile request.
        tileFactory.setUserAgent("TreeView/" + Config.version);
        mapViewer.setTileFactory(tileFactory);
        mapViewer.setZoom(REGION_ZOOM);
        // Starts on the UK centre at region zoom until a region or place is chosen.
        mapViewer.setAddressLocation(REGION_CENTRES.get("UK"));

        PanMouseInputListener panListener = new PanMouseInputListener(mapViewer);
        mapViewer.addMouseListener(panListener);
        mapViewer.addMouseMotionListener(panListener);
        mapViewer.addMouseWheelListener(new ZoomMouseWheelListenerCursor(mapViewer));

        waypointPainter = new WaypointPainter<>();
        waypointPainter.setWaypoints(waypoints);
        // Markers are drawn first, then the map attribution.
        mapViewer.setOverlayPainter(new CompoundPainter<JXMapViewer>(waypointPainter, new AttributionPainter()));

        MouseAdapter markerListener = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                LocationWaypoint waypoint = findWaypoint(e);
                // A null tooltip removes it when the mouse leaves every marker.
                mapViewer.setToolTipText(waypoint == null ? null : waypoint.geoLocation.getPlaceName());
            }

            @Override
            public void mousePressed(MouseEvent e) {
                showMarkerPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showMarkerPopup(e);
            }
        };
        mapViewer.addMouseListener(markerListener);
        mapViewer.addMouseMotionListener(markerListener);
    }

    /**
     * The marker whose pin (drawn above its position) is under the mouse
     */
    private LocationWaypoint findWaypoint(MouseEvent e) {
        // geoToPixel gives world pixels; subtracting the viewport origin turns them into component
        // coordinates.
        java.awt.Rectangle viewport = mapViewer.getViewportBounds();
        for (LocationWaypoint waypoint : waypoints) {
            Point2D point = mapViewer.getTileFactory().geoToPixel(waypoint.getPosition(), mapViewer.getZoom());
            double x = point.getX() - viewport.getX();
            double y = point.getY() - viewport.getY();
            // The pin sits above its point: the hit box is 20 pixels wide, from 30 above to 2
            // below. With the point at (100, 200), (105, 180) hits and (100, 205) misses.
            if (Math.abs(e.getX() - x) <= 10 && e.getY() <= y + 2 && e.getY() >= y - 30) {
                return waypoint;
            }
        }
        return null;
    }

    private void showMarkerPopup(MouseEvent e) {
        // A popup only on the platform's trigger event and only over a marker.
        if (e.isPopupTrigger()) {
            LocationWaypoint waypoint = findWaypoint(e);
            if (waypoint != null) {
                new MapPopupMenu(waypoint.geoLocation).show(mapViewer, e.getX(), e.getY());
            }
        }
    }

    /**
     * Right click on a place of the tree: select it and offer to resolve or edit its name
     */
    private void showTreePopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path == null || !(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() instanceof PlaceName)) {
            return;
        }
        // Selecting the node runs loadNode, which passes this place to the controller before it is
        // read back.
        tree.setSelectionPath(path);
        PlaceName placeName = controller.getSelectedPlaceName();
        if (placeName == null) {
            return;
        }
        GeoLocation geoLocation = null;
        // The last marker with the same name wins; with no match the menu gets a place holding
        // only the name.
        for (LocationWaypoint waypoint : waypoints) {
            if (placeName.getName().equals(waypoint.geoLocation.getPlaceName())) {
                geoLocation = waypoint.geoLocation;
            }
        }
        new MapPopupMenu(geoLocation != null ? geoLocation : new GeoLocation(placeName.getName())).show(tree, e.getX(), e.getY());
    }

    /**
     * Looks up what a selected node shows on the map
     */
    private void loadNode(final DefaultMutableTreeNode node) {
        Object object = node.getUserObject();
        if (object instanceof Individual) {
            // Clearing the place first keeps only the person selected in the controller.
            controller.setSelectedPlaceName(null);
            controller.setSelectedIndividual((Individual) object);
            statusLabel.setText(((Individual) object).getNewName());
            // The node is captured so the results go under the person that was clicked.
            controller.loadPersonNode((Individual) object, new LoadPersonLocationCallback() {
                @Override
                public void run() {
                    PersonLocation personLocation = getPersonLocation();
                    showPersonPlaces(node, personLocation);
                    // A person with no places found leaves the map as it is.
                    if (personLocation.getLocations() != null && !personLocation.getLocations().isEmpty()) {
                        controller.setLocation(personLocation);
                    }
                }
            });
        } else if (object instanceof PlaceName) {
            controller.setSelectedIndividual(null);
            // Clearing the person first keeps only the place selected in the controller.
            controller.setSelectedPlaceName((PlaceName) object);
            statusLabel.setText(((PlaceName) object).getName());
            controller.loadPlaceNode((PlaceName) object, new LoadGeoLocationCallback() {
                @Override
                public void run() {
                    showPlacePeople(node, getGeoLocation());
                    controller.setLocation(getGeoLocation());
                }
            });
        } else if (object instanceof PersonGeoLocation) {
            PersonGeoLocation location = (PersonGeoLocation) object;
            // 0, 0 is read as a place without coordinates, so the map is not moved there.
            if (location.getLatitude() != 0 || location.getLongitude() != 0) {
                mapViewer.setAddressLocation(new GeoPosition(location.getLatitude(), location.getLongitude()));
            }
        }
    }

    /**
     * Lists the person's places, each with the facts that happened there
     */
    private void showPersonPlaces(DefaultMutableTreeNode node, PersonLocation personLocation) {
        // Replaces earlier results, so loading a node twice does not duplicate its children.
        node.removeAllChildren();
        if (personLocation.getLocations() != null) {
            for (PersonGeoLocation location : personLocation.getLocations()) {
                DefaultMutableTreeNode locationNode = new DefaultMutableTreeNode(location);
                addFactNodes(locationNode, location.getFacts());
                node.add(locationNode);
            }
        }
        // The children were changed on the node directly, so the model must be told before the
        // tree shows them.
        treeModel.nodeStructureChanged(node);
        tree.expandPath(new TreePath(node.getPath()));
    }

    /**
     * Lists the people of a place, each with the facts that happened there
     */
    private void showPlacePeople(DefaultMutableTreeNode node, GeoLocation geoLocation) {
        node.removeAllChildren();
        if (geoLocation.getAssociatedIndividualLocations() != null) {
            for (IndividualLocation individualLocation : geoLocation.getAssociatedIndividualLocations()) {
                DefaultMutableTreeNode individualNode = new DefaultMutableTreeNode(individualLocation.getIndividual());
                addFactNodes(individualNode, individualLocation.getFacts());
                node.add(individualNode);
            }
        }
        treeModel.nodeStructureChanged(node);
        tree.expandPath(new TreePath(node.getPath()));
    }

    private void addFactNodes(DefaultMutableTreeNode node, List<Fact> facts) {
        if (facts != null) {
            for (Fact fact : facts) {
                // false makes each fact a leaf that can hold no children.
                node.add(new DefaultMutableTreeNode(fact, false));
            }
        }
    }

    public void initFocus() {
        tree.requestFocusInWindow();
    }

    public void setRegionList(List<String> regions, String selectedRegion) {
        // Filling the box fires its action events; the flag makes the handler ignore them.
        updatingRegions = true;
        regionComboBox.removeAllItems();
        for (String region : regions) {
            regionComboBox.addItem(region);
        }
        regionComboBox.setSelectedItem(selectedRegion);
        updatingRegions = false;
        // Recentres without changing the zoom.
        if (REGION_CENTRES.containsKey(selectedRegion)) {
            mapViewer.setAddressLocation(REGION_CENTRES.get(selectedRegion));
        }
    }

    public String getSelectedRegion() {
        return (String) regionComboBox.getSelectedItem();
    }

    /**
     * Saves the new region and looks the selected node up again in that region
     */
    private void regionComboBoxActionPerformed(ActionEvent evt) {
        // Null when the box is empty, for example while it is being refilled.
        if (updatingRegions || getSelectedRegion() == null) {
            return;
        }
        controller.setSelectedRegion(getSelectedRegion());
        TreePath path = tree.getSelectionPath();
        if (path != null) {
            // Loads the selected person or place again under the new region.
            loadNode((DefaultMutableTreeNode) path.getLastPathComponent());
        } else if (waypoints.isEmpty()) {
            mapViewer.setZoom(REGION_ZOOM);
            mapViewer.setAddressLocation(REGION_CENTRES.get(getSelectedRegion()));
        }
    }

    public void setPeopleNodes(List<Individual> individuals, Individual selectedIndividual) {
        peopleNode.removeAllChildren();
        DefaultMutableTreeNode selectedNode = null;
        if (individuals != null) {
            for (Individual individual : individuals) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(individual);
                peopleNode.add(node);
                // Matched by id, so a different object for the same person is still selected.
                if (selectedIndividual != null && individual.getId() == selectedIndividual.getId()) {
                    selectedNode = node;
                }
            }
        }
        treeModel.nodeStructureChanged(peopleNode);
        // Selecting the node fires the selection listener, which loads that person.
        selectNode(selectedNode);
    }

    public void setPlaceNodes(List<PlaceName> placeNames, String selectedPlaceName) {
        placesNode.removeAllChildren();
        DefaultMutableTreeNode selectedNode = null;
        if (placeNames != null) {
            for (PlaceName placeName : placeNames) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(placeName);
                placesNode.add(node);
                // Places are matched by name; no match leaves the selection unchanged.
                if (selectedPlaceName != null && selectedPlaceName.equals(placeName.getName())) {
                    selectedNode = node;
                }
            }
        }
        treeModel.nodeStructureChanged(placesNode);
        selectNode(selectedNode);
    }

    /**
     * Null means no match and leaves the current selection as it is.
     */
    private void selectNode(DefaultMutableTreeNode node) {
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
        }
    }

    /**
     * Empties the people and place lists and the map
     */
    public void clear() {
        tree.clearSelection();
        peopleNode.removeAllChildren();
        placesNode.removeAllChildren();
        // reload, because children were removed from both lists directly.
        treeModel.reload();
        clearPoint();
        statusLabel.setText("");
    }

    /**
     * Removes all markers from the map
     */
    public void clearPoint() {
        waypoints.clear();
        // Passed again so the painter draws the emptied set.
        waypointPainter.setWaypoints(waypoints);
        mapViewer.repaint();
    }

    /**
     * Marks a place and moves the map to it
     */
    public void addLocationPoint(GeoLocation geoLocation) {
        // A null place is ignored, leaving the map and status text unchanged.
        if (geoLocation == null) {
            return;
        }
        LocationWaypoint waypoint = new LocationWaypoint(geoLocation);
        // Adds to the markers already shown; callers that want one marker call clearPoint first.
        waypoints.add(waypoint);
        waypointPainter.setWaypoints(waypoints);
        // Each added place moves the map to itself at place zoom.
        mapViewer.setZoom(PLACE_ZOOM);
        mapViewer.setAddressLocation(waypoint.getPosition());
        statusLabel.setText(geoLocation.getPlaceName());
        mapViewer.repaint();
    }

    /**
     * Marks every place of a person that was found and fits the map around them
     */
    public void addPersonLocationPoint(PersonLocation personLocation) {
        if (personLocation == null || personLocation.getLocations() == null) {
            return;
        }
        Set<GeoPosition> positions = new HashSet<>();
        for (PersonGeoLocation location : personLocation.getLocations()) {
            // Places at 0, 0 have no coordinates and get no marker.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                continue;
            }
            LocationWaypoint waypoint = new LocationWaypoint(new GeoLocation(location.getPlaceName(), location.getLatitude(), location.getLongitude()));
            waypoints.add(waypoint);
            // Positions are a set, so places with the same coordinates count once.
            positions.add(waypoint.getPosition());
        }
        waypointPainter.setWaypoints(waypoints);
        // One position is centred at place zoom; several are fitted, with 0.7 as the limit on how
        // much of the view they may fill.
        if (positions.size() == 1) {
            mapViewer.setZoom(PLACE_ZOOM);
            mapViewer.setAddressLocation(positions.iterator().next());
        } else if (positions.size() > 1) {
            mapViewer.zoomToBestFit(positions, 0.7);
        }
        // With three places, two of them at the same point, this reads "Name: 2 places".
        statusLabel.setText(personLocation.getIndividual().getNewName() + ": " + positions.size()
                + (positions.size() == 1 ? " place" : " places"));
        mapViewer.repaint();
    }

    public JComponent getMapViewer() {
        return mapViewer;
    }

    /**
     * Finds a place typed in the search field of the main window and marks it
     */
    public void search(String searchText) {
        if (searchText == null || searchText.trim().isEmpty()) {
            return;
        }
        // The tree selection is cleared so no node is loaded for the typed search.
        tree.clearSelection();
        controller.setSelectedIndividual(null);
        controller.setSelectedPlaceName(null);
        statusLabel.setText(searchText.trim());
        // The typed text is passed to the controller to look up as a place.
        controller.setLocation(searchText.trim());
    }

    /**
     * The map model fires no events
     */
    @Override
    public void modelPropertyChange(PropertyChangeEvent evt) {
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        splitPane = new JSplitPaneWithZeroSizeDivider();
        leftPanel = new JPanel();
        regionToolbarPanel = new CustomToolBarPanel();
        regionLabel = new JLabel();
        regionComboBox = new JComboBox<String>();
        treeScrollPane = new JScrollPane();
        tree = new JTree();
        mapViewer = new JXMapViewer();
        toolBarPanel = new CustomStatusBarPanel();
        statusLabel = new JLabel();

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(MapsPanel.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setName("Form"); // NOI18N
        setOpaque(false);
        setLayout(new BorderLayout());

        splitPane.setBackground(resourceMap.getColor("splitPane.background")); // NOI18N
        splitPane.setBorder(null);
        // Matches the 220 pixel width of the region toolbar above the tree.
        splitPane.setDividerLocation(220);
        splitPane.setName("splitPane"); // NOI18N

        leftPanel.setBackground(resourceMap.getColor("leftPanel.background")); // NOI18N
        leftPanel.setName("leftPanel"); // NOI18N
        leftPanel.setLayout(new BorderLayout());

        regionToolbarPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, resourceMap.getColor("regionToolbarPanel.border.matteColor"))); // NOI18N
        regionToolbarPanel.setName("regionToolbarPanel"); // NOI18N
        regionToolbarPanel.setPreferredSize(new java.awt.Dimension(220, 30));
        regionToolbarPanel.setLayout(new BorderLayout(5, 0));

        regionLabel.setText(resourceMap.getString("regionLabel.text")); // NOI18N
        regionLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 0));
        regionLabel.setName("regionLabel"); // NOI18N
        regionToolbarPanel.add(regionLabel, BorderLayout.WEST);

        regionComboBox.setToolTipText(resourceMap.getString("regionComboBox.toolTipText")); // NOI18N
        regionComboBox.setName("regionComboBox"); // NOI18N
        // Region choices go through regionComboBoxActionPerformed, which skips refills done by
        // setRegionList.
        regionComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                regionComboBoxActionPerformed(evt);
            }
        });
        regionToolbarPanel.add(regionComboBox, BorderLayout.CENTER);

        leftPanel.add(regionToolbarPanel, BorderLayout.NORTH);

        treeScrollPane.setBorder(null);
        treeScrollPane.setName("treeScrollPane"); // NOI18N

        tree.setBackground(resourceMap.getColor("tree.background")); // NOI18N
        tree.setFont(resourceMap.getFont("tree.font")); // NOI18N
        tree.setName("tree"); // NOI18N
        treeScrollPane.setViewportView(tree);

        leftPanel.add(treeScrollPane, BorderLayout.CENTER);

        splitPane.setLeftComponent(leftPanel);

        mapViewer.setName("mapViewer"); // NOI18N
        splitPane.setRightComponent(mapViewer);

        add(splitPane, BorderLayout.CENTER);

        toolBarPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("toolBarPanel.border.matteColor"))); // NOI18N
        toolBarPanel.setName("toolBarPanel"); // NOI18N
        toolBarPanel.setPreferredSize(new java.awt.Dimension(400, 25));
        toolBarPanel.setLayout(new BorderLayout());

        statusLabel.setFont(resourceMap.getFont("statusLabel.font")); // NOI18N
        statusLabel.setForeground(resourceMap.getColor("statusLabel.foreground")); // NOI18N
        statusLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
        statusLabel.setName("statusLabel"); // NOI18N
        // The status text sits at the right end of the bottom bar.
        toolBarPanel.add(statusLabel, BorderLayout.EAST);

        add(toolBarPanel, BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel leftPanel;
    private org.jxmapviewer.JXMapViewer mapViewer;
    private javax.swing.JComboBox<String> regionComboBox;
    private javax.swing.JLabel regionLabel;
    private javax.swing.JPanel regionToolbarPanel;
    private uk.co.milerix.views.custom.JSplitPaneWithZeroSizeDivider splitPane;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JPanel toolBarPanel;
    private javax.swing.JTree tree;
    private javax.swing.JScrollPane treeScrollPane;
    // End of variables declaration//GEN-END:variables
}
