package uk.co.milerix.views.popupmenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.entities.Tree;

/**
 * The File > Open Recent menu: one item per recent tree, the open tree marked.
 */
public class RecentItemsMenu extends JMenu implements ActionListener {

    private ButtonGroup buttonGroup = new ButtonGroup();
    private String selectedFileAddress;

    /**
     * Creates a new instance of the recent items menu
     */
    public RecentItemsMenu() {
        setEnabled(false);
    }

    /**
     * Lists the recent trees, one item each
     *
     * @param trees the recent trees
     */
    public void setOpenRecentItems(List<Tree> trees) {
        removeAll();
        buttonGroup = new ButtonGroup();

        if (trees != null) {
            for (Tree tree : trees) {
                JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(tree.getTreeName());
                menuItem.setName("recentItemMenuItem");
                menuItem.setToolTipText(tree.getFileAddress());
                menuItem.setActionCommand(tree.getFileAddress());
                menuItem.setSelected(tree.getFileAddress() != null
                        && tree.getFileAddress().equals(selectedFileAddress));
                menuItem.addActionListener(this);
                buttonGroup.add(menuItem);
                add(menuItem);
            }
        }
        setEnabled(getMenuComponentCount() > 0);
    }

    /**
     * Marks the item of the tree that is open
     *
     * @param tree the open tree, or null when none is open
     */
    public void setSelectedItem(Tree tree) {
        selectedFileAddress = tree == null ? null : tree.getFileAddress();
        markSelectedItem();
    }

    private void markSelectedItem() {
        buttonGroup.clearSelection();
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) != null && getItem(i).getActionCommand().equals(selectedFileAddress)) {
                getItem(i).setSelected(true);
            }
        }
    }

    /**
     * Opens the tree of the chosen item; the mark moves once the tree is loaded
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String fileAddress = e.getActionCommand();
        AppController controller = (AppController) Config.controllers.get("AppController");
        markSelectedItem();

        if (controller.isCurrentProjectOpen() && fileAddress.equals(controller.getCurrentProjectAddress())) {
            // the tree is open already: show it
            controller.getAction("TreeViews").actionPerformed(null);
        } else {
            controller.loadProjectFile(fileAddress);
        }
    }
}
