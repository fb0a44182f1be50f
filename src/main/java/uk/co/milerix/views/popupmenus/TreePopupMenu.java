package uk.co.milerix.views.popupmenus;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The Tree Popup Menu bean implementation. The menu item texts are the action
 * commands the listener (TreesPanel) dispatches on.
 */
public class TreePopupMenu extends JPopupMenu {

    private JMenuItem openTreeMenuItem;
    private JMenuItem renameTreeMenuItem;
    private JMenuItem privacyTreeMenuItem;
    private JMenuItem linkTreeMenuItem;
    private JMenuItem unlinkTreeMenuItem;
    private JMenuItem removeTreeMenuItem;
    private JMenuItem deleteTreeMenuItem;

    /**
     * Creates a new instance of tree popup menu
     */
    public TreePopupMenu() {
        setName("treePopupMenu");

        openTreeMenuItem = createMenuItem("Open Tree", "openTreeMenuItem");
        renameTreeMenuItem = createMenuItem("Rename Tree", "renameTreeMenuItem");
        privacyTreeMenuItem = createMenuItem("Privacy setting", "privacyTreeMenuItem");
        linkTreeMenuItem = createMenuItem("Sync With TreeView/TheGenealogist Online Tree", "linkTreeMenuItem");
        unlinkTreeMenuItem = createMenuItem("Unlink This Tree From Server", "unlinkTreeMenuItem");
        addSeparator();
        removeTreeMenuItem = createMenuItem("Remove From List", "removeTreeMenuItem");
        deleteTreeMenuItem = createMenuItem("Delete Tree", "deleteTreeMenuItem");
    }

    private JMenuItem createMenuItem(String text, String name) {
        JMenuItem menuItem = new JMenuItem();
        menuItem.setText(text);
        menuItem.setName(name);
        add(menuItem);
        return menuItem;
    }

    /**
     * Adds a listener to every item of the menu
     *
     * @param listener the listener receiving the item texts as action commands
     */
    public void addActionListener(ActionListener listener) {
        openTreeMenuItem.addActionListener(listener);
        renameTreeMenuItem.addActionListener(listener);
        privacyTreeMenuItem.addActionListener(listener);
        linkTreeMenuItem.addActionListener(listener);
        unlinkTreeMenuItem.addActionListener(listener);
        removeTreeMenuItem.addActionListener(listener);
        deleteTreeMenuItem.addActionListener(listener);
    }

    public void setOpenTreeMenuItemVisible(boolean visible) {
        openTreeMenuItem.setVisible(visible);
    }

    public void setLinkTreeMenuItemVisible(boolean visible) {
        linkTreeMenuItem.setVisible(visible);
    }

    public void setUnlinkTreeMenuItemVisible(boolean visible) {
        unlinkTreeMenuItem.setVisible(visible);
    }
}
