package uk.co.milerix.views.popupmenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.entities.Source;
import uk.co.milerix.views.tables.RepositoriesTablePanel;

/**
 * The Repository Popup Menu bean implementation
 */
public class RepositoryPopupMenu extends JPopupMenu implements ActionListener {

    private Repository repository;
    private Source source;
    private RepositoriesTablePanel tablePanel;
    private JMenuItem editMenuItem;
    private JMenuItem deleteMenuItem;
    private JMenuItem unlinkMenuItem;

    /**
     * Creates a new instance of repository popup menu
     *
     * @param repository the repository of the row
     * @param source the source the repository is listed for, or null (Lists view)
     * @param tablePanel the table the row belongs to
     */
    public RepositoryPopupMenu(Repository repository, Source source, RepositoriesTablePanel tablePanel) {
        this.repository = repository;
        this.source = source;
        this.tablePanel = tablePanel;

        editMenuItem = new JMenuItem();
        deleteMenuItem = new JMenuItem();
        unlinkMenuItem = new JMenuItem();

        setName("repositoryPopupMenu");

        editMenuItem.setText("Edit Repository");
        editMenuItem.setName("editRepositoryMenuItem");
        editMenuItem.addActionListener(this);
        add(editMenuItem);

        deleteMenuItem.setText("Delete Repository");
        deleteMenuItem.setName("deleteRepositoryMenuItem");
        deleteMenuItem.addActionListener(this);
        add(deleteMenuItem);

        if (source != null) {
            unlinkMenuItem.setText("Unlink Repository");
            unlinkMenuItem.setName("unlinkRepositoryMenuItem");
            unlinkMenuItem.addActionListener(this);
            add(unlinkMenuItem);
        }
    }

    /**
     * Action listener for menu selections
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
        if ("Edit Repository".equals(command)) {
            peopleController.launchEditRepositoryDialog("Edit Repository", repository, tablePanel);
        } else if ("Delete Repository".equals(command)) {
            peopleController.deleteRepository(repository, tablePanel);
        } else if ("Unlink Repository".equals(command)) {
            peopleController.unlinkRepository(repository, source, tablePanel);
        }
        destroy();
    }

    /**
     * Method tidies up objects on disposal
     */
    private void destroy() {
        repository = null;
        source = null;
        tablePanel = null;
    }
}
