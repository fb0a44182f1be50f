/*
 * Lays out the tree-view screen as a split pane: the people list from PeopleController sits on the
 * left and the tree-view tabs from TreeViewTabController on the right. index and divider events
 * are forwarded to those two controllers. previousLocation keeps the divider position while the
 * left panel is hidden.
 */
package uk.co.milerix.controllers;

import java.util.logging.Logger;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.models.TreeViewModel;
import uk.co.milerix.views.TreeViewsPanel;
import uk.co.milerix.views.custom.JSplitPaneWithZeroSizeDivider;

/**
 * This is the TreeViewsPanel controller
 *
 */
public class TreeViewController extends AbstractController {

	private static final Logger logger = Logger.getLogger(TreeViewController.class.getName());

	private TreeViewModel model;
	private TreeViewsPanel view;
	/**
	 * Divider position saved when the left panel is hidden; reset to 0 after it is restored.
	 */
	private int previousLocation;

	public TreeViewController() {
		this.model = new TreeViewModel();
		addModel(model);
		this.view  = new TreeViewsPanel(this);
		addView(view);
	}

	/**
	 * Runs the panel wiring only while the left panel is unset, so repeated index calls do not
	 * rebuild it.
	 */
	public void init() {
		if(view.getLeftPanel()==null) {
			PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
			view.setLeftPanel(peopleController.getView());
			TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
			view.setRightPanel(treeViewTabController.getView());
		}
	}

	public void index() {
		init();
		TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
		PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");
		treeViewTabController.index();
		peopleController.index();
	}

	/**
	 * Showing restores the saved position. If the panel was never hidden, previousLocation is 0
	 * and the divider moves to 0, leaving it collapsed.
	 */
	public void toggleLeftPanel(boolean toggle) {
		if(toggle){
			view.setSplitLocation(previousLocation);
			previousLocation = 0;
		}else {
			// remember where the divider was so it can be restored
			JSplitPaneWithZeroSizeDivider splitPanel = view.getSplitPanel();
			previousLocation = splitPanel.getDividerLocation();
			view.setSplitLocation(0);
		}
	}

	public void onResize(int width, int height) {

	}

	/**
	 * The tab controller decides the show/hide button state from this location.
	 */
	public void onDividerDragged(Integer location) {
		TreeViewTabController treeViewTabController = (TreeViewTabController) Config.controllers.get("TreeViewTabController");
		treeViewTabController.onDividerDragged(location);
	}
}
