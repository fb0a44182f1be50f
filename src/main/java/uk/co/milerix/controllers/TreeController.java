/*
 * Manages the list of known tree files. A TreeModel and a TreesPanel are registered through
 * AbstractController, and model updates go through its setTree methods. Remove, unlink, link,
 * rename and privacy actions become confirmation prompts plus background tasks run by the
 * application task service under a StatusBlocker. After a successful unlink or link, the project
 * is closed and a file is reopened so the app picks up the new link state.
 */
package uk.co.milerix.controllers;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.TaskEvent;
import org.jdesktop.application.TaskListener;

import uk.co.milerix.application.Main;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.models.TreeModel;
import uk.co.milerix.status.StatusBlocker;
import uk.co.milerix.tasks.PrivateTreeTask;
import uk.co.milerix.tasks.RelinkTreeTask;
import uk.co.milerix.tasks.RemoveTreeTask;
import uk.co.milerix.tasks.RenameTreeTask;
import uk.co.milerix.tasks.UnlinkTreeTask;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.TreesPanel;

/**
 * This is the tree controller
 *
 */
public class TreeController extends AbstractController {

	private static final Logger logger = Logger.getLogger(TreeController.class.getName());
	private TreeModel model;
	private TreesPanel view;

	//model properties
	public static final String treeListProperty = "TreeList";
	public static final String removeTreeAction = "TreeRemoved";
	public static final String addTreeAction = "TreeAdded";
	public static final String openTreeAction = "TreeOpened";
	public static final String closeTreeAction = "TreeClosed";
	public static final String renameTreeAction = "TreeRenamed";

	public TreeController() {
		this.model = new TreeModel();
		addModel(model);
		this.view  = new TreesPanel(this);
		addView(view);
	}

	/**
	 * Selects the first entry, which drives setSelectedListIndex(0).
	 */
	public void index() {
		view.initFocus();
		view.getList().setSelectedIndex(0);
	}

	/**
	 * Only index 0 reloads the tree list from settings; other indices are ignored.
	 */
	public void setSelectedListIndex(int selectedIndex) {
		if(selectedIndex==0)
			setTreeList(Config.settings.getTreeList());
	}

	/**
	 * Linear search by exact path string; returns null when the model list is null or no entry
	 * matches.
	 */
	public Tree getTreeEntityFromTreeListByPath(String filePath) {
		Tree returnObject= null;
		List<Tree> list = model.getTrees();
		if(list!=null) {
			for(Tree item : list) {
				if(filePath.equals(item.getFileAddress())) {
					returnObject = item;
					break;
				}
			}
		}
		return returnObject;
	}

	/**
	 * Requires model.getTrees() to be non-null, since it iterates without the null check used in
	 * getTreeEntityFromTreeListByPath.
	 */
	public boolean isTreeExistentByPath(String filePath) {
		boolean returnValue = false;
		List<Tree> list = model.getTrees();
		for(Tree item : list) {
			if(filePath.equals(item.getFileAddress())) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}

	public void setTreeList(List<Tree> treeList) {
		model.setTreeList(treeList);
	}

	public void closeTree() {
		model.setTreeClosed();
	}

	public void removeTreeAction(final Tree tree) {
		String message = "Are you sure you wish to delete this tree?";
		int response = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), message, "Confirmation", JOptionPane.YES_NO_OPTION);
		// In a YES/NO dialog, 1 is NO_OPTION and closing the window gives CLOSED_OPTION (-1); only
		// YES (0) reaches the task.
		if (response == 1) return;
		if (response == JOptionPane.CLOSED_OPTION){
			System.out.println("X");
			return;
		}

		RemoveTreeTask task = new RemoveTreeTask(Main.getInstance(), tree);
		task.setInputBlocker(new StatusBlocker(task));

		ApplicationContext ctx = Config.app.getContext();
		ctx.getTaskService().execute(task);
	}

	/**
	 * Closes the open project if it is this tree's file, and clears the saved previous-project
	 * address if it points here. It then removes the tree from the model and refreshes the
	 * recent-items list.
	 */
	public void removeFromTreeListAction(final Tree tree) {
		AppController appController = (AppController) Config.controllers.get("AppController");
		if(appController.getCurrentProjectAddress().equals(tree.getFileAddress())) {
			appController.closeProject();
		}
		if(tree.getFileAddress().equals(Config.settings.getProjectAddress())) {
			Config.setSettingsPreviousProjectAddress("");
		}
		removeTree(tree);
		appController.setRecentItems();
	}

	/**
	 * Proceeds only on YES and only with a live connection, checked just before the task. On a
	 * successful unlink, the project is closed and reopened from the tree's own file path.
	 */
	public void unlinkTreeAction(final Tree tree) {
		
		String confirmMessage = "Are you sure you wish to unlink this tree from server?";
		int response = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), confirmMessage, "Confirmation", JOptionPane.YES_NO_OPTION);
		if (response == 1) return;
		
		if (response == JOptionPane.CLOSED_OPTION){
			System.out.println("X");
			return;
		}
		
		AppController appController = (AppController) Config.controllers.get("AppController");
		appController.checkConnectionStatus();
		
		if(!appController.isConnected()) {
			String message = "To unlink your tree, you need to log in with your email and password.";
			JOptionPane.showMessageDialog(null, message, "Try again", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		UnlinkTreeTask task = new UnlinkTreeTask(Main.getInstance(), tree);
		task.addTaskListener(new TaskListener.Adapter<Void, Void>() {

			@Override
			public void finished(TaskEvent<Void> event) {
				UnlinkTreeTask task = (UnlinkTreeTask) event.getSource();
				if(task.isUnlinked()) {
					AppController appController = (AppController) Config.controllers.get("AppController");
					appController.closeProject();
					File file = new File(tree.getFileAddress());
					appController.openProjectFile(file);
				}
			}
		});
		
		task.setInputBlocker(new StatusBlocker(task));

		ApplicationContext ctx = Config.app.getContext();
		ctx.getTaskService().execute(task);
	}

	public void linkTreeAction(final Tree tree) {
		
		AppController appController = (AppController) Config.controllers.get("AppController");
		appController.checkConnectionStatus();
		
		if(!appController.isConnected()) {
			String message = "To link your tree, you need to log in with your email and password.";
			JOptionPane.showMessageDialog(null, message, "Try again", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		Object[] options = { "Private", "Invitation only", "Public" };
		int response = JOptionPane.showOptionDialog(null, "Please select a privacy setting for the online tree.", "Privacy",
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		if (response == JOptionPane.CLOSED_OPTION){
			System.out.println("X");
			return;
		}
		
		// The three option indices 0, 1 and 2 map to privacy values 1, 2 and 3 (Private,
		// Invitation only, Public); closing the dialog returns -1 and exits earlier.
		RelinkTreeTask task = new RelinkTreeTask(Main.getInstance(), tree, response + 1);
		task.addTaskListener(new TaskListener.Adapter<Void, Void>() {

			@Override
			public void finished(TaskEvent<Void> event) {
				RelinkTreeTask task = (RelinkTreeTask) event.getSource();
				if(task.isLinked()) {
					AppController appController = (AppController) Config.controllers.get("AppController");
					// The path is read before closeProject so the same project file can be
					// reopened afterwards.
					String projectFile = appController.getCurrentProjectAddress();
					appController.closeProject();
					closeTree();
					appController.openProjectFile(new File(projectFile));
				}else {
					JOptionPane.showMessageDialog(null, task.getMessage(), "Try again", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		
		task.setInputBlocker(new StatusBlocker(task));

		ApplicationContext ctx = Config.app.getContext();
		ctx.getTaskService().execute(task);
	}

	public void removeTree(Tree tree) {
		model.setTreeRemoved(tree);
	}

	public void addTree(Tree tree) {
		model.setTreeAdded(tree);
	}

	public void openTree(Tree tree) {
		model.setTreeOpened(tree);
	}

	/**
	 * For a linked tree, response 0 (YES) sets the online flag and 1 (NO) leaves it false. Closing
	 * gives -1, which also sets the flag but then returns, so YES renames online too and NO
	 * renames only locally.
	 */
	public void renameTreeAction(final Tree tree, final String name) {
		
		boolean renameOnlineTree  = false;
		
		if(tree.isLinked()) {
			String message = "Would you like to rename your linked tree on TreeView as well?";
			int response = JOptionPane.showConfirmDialog(Config.app.getMainFrame(), message, "Confirmation", JOptionPane.YES_NO_OPTION);
			
			if(response<1)
				renameOnlineTree  = true;
			
			if (response == JOptionPane.CLOSED_OPTION){
				System.out.println("X");
				return;
			}
		}
		
		RenameTreeTask task = new RenameTreeTask(Main.getInstance(), tree, name, renameOnlineTree);
		task.setInputBlocker(new StatusBlocker(task));

		ApplicationContext ctx = Config.app.getContext();
		ctx.getTaskService().execute(task);
	}
	
	public void privacyTreeAction(final Tree tree, final int privacy) {
		PrivateTreeTask task = new PrivateTreeTask(Main.getInstance(), tree, privacy);
		task.setInputBlocker(new StatusBlocker(task));

		ApplicationContext ctx = Config.app.getContext();
		ctx.getTaskService().execute(task);
	}

	public void renameTree(Tree tree) {
		model.setTreeRenamed(tree);
	}

	/**
	 * True when verifyTreeRename finds no clash.
	 */
	public boolean isTreeNameValidForChange(Tree tree,String newName) {
		return  !verifyTreeRename(tree,newName);
	}

	/**
	 * Returns true only when the new name differs ignoring case and a file already exists at the
	 * renamed path. For example, /t/Smith.tvdb renamed to Jones checks /t/Jones.tvdb, while a
	 * case-only change such as smith returns false.
	 */
	public boolean verifyTreeRename(Tree tree,String newName) {
		boolean isCreated = false;

		String oldName = tree.getTreeName();

		if(!newName.toUpperCase().equals(oldName.toUpperCase())) {
			String oldPath = tree.getFileAddress();
			String newPath = oldPath.replace(oldName+"."+"tvdb", newName+"."+"tvdb");

			if(Utils.isFileExists(newPath)) {
				isCreated = true;
			}
		}

		return isCreated;
	}

	public Tree getOpenedTree() {
		return model.getOpenedTree();
	}

	public void filter(final String query) {
		view.filter(query);
	}
}
