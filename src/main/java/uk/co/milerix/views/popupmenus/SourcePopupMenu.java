/*
 * Builds the right-click menu for one source row with edit and delete items, and passes the chosen
 * action, with the source and its SourcesTablePanel, to the PeopleController looked up in
 * Config.controllers. The item texts act as action commands, so actionPerformed matches on those
 * exact strings.
 */
package uk.co.milerix.views.popupmenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Source;
import uk.co.milerix.views.tables.SourcesTablePanel;

/**
 * The Source Popup Menu bean implementation
 */
public class SourcePopupMenu extends JPopupMenu implements ActionListener {

    private Source source;
    private SourcesTablePanel tablePanel;
    private JMenuItem editMenuItem;
    private JMenuItem deleteMenuItem;

    /**
     * Creates a new instance of source popup menu
     */
    public SourcePopupMenu(Source source, SourcesTablePanel tablePanel) {
        this.source = source;
        this.tablePanel = tablePanel;

        editMenuItem = new JMenuItem();
        deleteMenuItem = new JMenuItem();

        setName("sourcePopupMenu");

        editMenuItem.setText("Edit Source");
        editMenuItem.setName("editSourceMenuItem");
        editMenuItem.addActionListener(this);
        add(editMenuItem);

        deleteMenuItem.setText("Delete Source");
        deleteMenuItem.setName("deleteSourceMenuItem");
        deleteMenuItem.addActionListener(this);
        add(deleteMenuItem);
    }

    /**
     * Action listener for menu selections
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Swing falls back to the item text as the action command, because none is set on these
        // items.
        String command = e.getActionCommand();
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        if ("Edit Source".equals(command)) {
            peopleController.launchEditSourceDialog("Edit Source", source, tablePanel);
        } else if ("Delete Source".equals(command)) {
            peopleController.deleteSource(source, tablePanel);
        }
        // Clears the source and panel after any command, matched or not, so each menu instance
        // serves one selection.
        destroy();
    }

    /**
     * Method tidies up objects on disposal
     */
    private void destroy() {
        source = null;
        tablePanel = null;
    }
}
