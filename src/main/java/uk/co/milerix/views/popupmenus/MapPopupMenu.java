/*
 * Offers two place-name actions for one GeoLocation and forwards the chosen one, with that
 * location, to the MapController held in Config.controllers. The location reference is cleared
 * only after a command that matches one of the two items.
 */
package uk.co.milerix.views.popupmenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.MapController;
import uk.co.milerix.entities.GeoLocation;

/**
 * The Map Popup Menu bean implementation
 */
public class MapPopupMenu extends JPopupMenu implements ActionListener {
    
    /**
     * Location both actions act on; it is handed to the map controller unchanged.
     */
    private GeoLocation geoLocation;
    private JMenuItem resolveNameMenuItem;
    private JMenuItem editNameMenuItem;
    
    /**
     * Creates a new instance of map popup menu
     */
    public MapPopupMenu(GeoLocation geoLocation) {
        this.geoLocation = geoLocation;
        
        resolveNameMenuItem = new JMenuItem();
        editNameMenuItem = new JMenuItem();
        
        setName("mapPopupMenu");
        
        // With no action command set, this text is what actionPerformed compares against.
        resolveNameMenuItem.setText("Resolve Place Name");
        resolveNameMenuItem.setName("resolvePlaceMenuItem");
        resolveNameMenuItem.addActionListener(this);
        add(resolveNameMenuItem);
        
        editNameMenuItem.setText("Edit Place Name");
        editNameMenuItem.setName("editPlaceMenuItem");
        editNameMenuItem.addActionListener(this);
        add(editNameMenuItem);
    }
    
    /**
     * Action listener for menu selections
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // The controller is looked up on each selection rather than kept as a field.
        MapController controller = (MapController) Config.controllers.get("MapController");
        if ("Resolve Place Name".equals(command)) {
            controller.launchResolvePlaceNameDialog(geoLocation);
            // Unlike the other popup menus, destroy is called inside each matching branch, so an
            // unrecognised command leaves the location in place.
            destroy();
        } else if ("Edit Place Name".equals(command)) {
            controller.launchEditPlaceNameDialog("Edit Place Name", geoLocation);
            destroy();
        }
    }
    
    /**
     * Method tidies up objects on disposal
     */
    private void destroy() {
        // Clears the only reference the menu holds to its location.
        geoLocation = null;
    }
}
