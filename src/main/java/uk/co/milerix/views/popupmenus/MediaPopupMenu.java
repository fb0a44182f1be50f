/*
 * Builds a context menu for one Media item and hands the chosen action, together with the media
 * and its table panel, to the PeopleController from Config.controllers. Edit and Delete always
 * appear; Unlink and Set Default are added only when the application is not in the Media view.
 * Each item's text serves as its action command, and every selection ends by clearing both
 * references.
 */
package uk.co.milerix.views.popupmenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Media;
import uk.co.milerix.views.tables.MediaTablePanel;

/**
 * The Media Popup Menu bean implementation
 */
public class MediaPopupMenu extends JPopupMenu implements ActionListener {
    
    private Media media;
    /**
     * Table the media is shown in; every controller call receives it along with the media.
     */
    private MediaTablePanel tablePanel;
    private JMenuItem deleteMenuItem;
    private JMenuItem unlinkMenuItem;
    private JMenuItem editMenuItem;
    private JMenuItem defaultMenuItem;
    
    /**
     * Creates a new instance of media popup menu
     */
    public MediaPopupMenu(Media media, MediaTablePanel tablePanel) {
        this.media = media;
        this.tablePanel = tablePanel;
        
        editMenuItem = new JMenuItem();
        deleteMenuItem = new JMenuItem();
        unlinkMenuItem = new JMenuItem();
        // Both of these items are always created, but the constructor adds them to the menu only
        // outside the Media view.
        defaultMenuItem = new JMenuItem();
        
        setName("mediaPopupMenu");
        
        editMenuItem.setText("Edit Media");
        editMenuItem.setName("editMediaMenuItem");
        editMenuItem.addActionListener(this);
        add(editMenuItem);
        
        deleteMenuItem.setText("Delete Media");
        deleteMenuItem.setName("deleteMediaMenuItem");
        deleteMenuItem.addActionListener(this);
        add(deleteMenuItem);
        
        AppController appController = (AppController) Config.controllers.get("AppController");
        // The view is read at construction, so in the Media view the menu shows only Edit Media
        // and Delete Media and the Unlink Media and Set Default commands cannot arrive.
        if (!"Media".equals(appController.getView())) {
            unlinkMenuItem.setText("Unlink Media");
            unlinkMenuItem.setName("unlinkMediaMenuItem");
            unlinkMenuItem.addActionListener(this);
            add(unlinkMenuItem);
            
            defaultMenuItem.setText("Set Default");
            defaultMenuItem.setName("defaultMediaMenuItem");
            defaultMenuItem.addActionListener(this);
            add(defaultMenuItem);
        }
    }
    
    /**
     * Action listener for menu selections
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Holds the clicked item's text, since none of the items sets an explicit action command.
        String command = e.getActionCommand();
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        if ("Edit Media".equals(command)) {
            // Only the edit call also takes a title string, which matches the item text.
            peopleController.launchEditMediaDialog("Edit Media", media, tablePanel);
        } else if ("Delete Media".equals(command)) {
            peopleController.deleteMedia(media, tablePanel);
        } else if ("Unlink Media".equals(command)) {
            peopleController.unlinkMedia(media, tablePanel);
        } else if ("Set Default".equals(command)) {
            peopleController.setDefaultMedia(media, tablePanel);
        }
        // Runs whatever the command was, leaving both media and tablePanel null afterwards.
        destroy();
    }
    
    /**
     * Method tidies up objects on disposal
     */
    private void destroy() {
        media = null;
        tablePanel = null;
    }
}
