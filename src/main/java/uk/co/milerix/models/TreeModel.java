/*
 * Keeps the list of known trees and the tree that is currently open, and fires a named property
 * change for each list or open-state update. Listeners get either the old and new values or the
 * affected tree.
 */
package uk.co.milerix.models;

import java.util.ArrayList;
import java.util.List;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.utils.Utils;

public class TreeModel extends AbstractModel {
	
	private List<Tree> trees = null;
	private Tree openedTree = null;
    
    /**
     * Needs a non-null list. It removes trees whose file address is set but whose file does not
     * exist, and edits the passed list in place. Those trees are gathered first and removed in a
     * second loop, so the list is not changed while it is being iterated. The old value sent with
     * "TreeList" is always null.
     */
    public void setTreeList(List<Tree> trees) {
    	List<Tree> oldTreeList = null;
    	List<Tree> removeTreeList = new ArrayList<Tree>();
    	for(Tree tree:trees) {
    		if(tree.getFileAddress() != null) {
    			if(Utils.isFileExists(tree.getFileAddress()) == false) {
    				removeTreeList.add(tree);
    			}
    		}
    	}
    	for(Tree tree:removeTreeList) {
    		trees.remove(tree);
    	}
    	removeTreeList = null;
    	this.trees = trees;
    	firePropertyChange("TreeList", oldTreeList, trees);
    }
    
    /**
     * Does nothing until a list has been set. The event carries the removed tree as its old value
     * and a placeholder Tree(0) as its new value.
     */
    public void setTreeRemoved(Tree tree) {
    	if(this.trees != null) {
    		this.trees.remove(tree);
    		firePropertyChange("TreeRemoved", tree, new Tree(0));
    	}
    }
	
    /**
     * Does nothing until a list has been set. The whole list is written to Config.settings and
     * saved before "TreeAdded" fires.
     */
    public void setTreeAdded(Tree tree) {
    	if(this.trees != null) {
    		this.trees.add(tree);
    		Config.settings.setTreeList(this.trees);
    		Config.saveSettings();
    		firePropertyChange("TreeAdded", null, tree);
    	}
    }
	
    /**
     * Fires fixed values false and true, so the event only signals the change; it does not report
     * which tree was closed.
     */
    public void setTreeClosed() {
    	this.openedTree = null;
    	firePropertyChange("TreeClosed", false, true);
    }
    
    public void setTreeOpened(Tree tree) {
    	Tree oldOpenedTree = this.openedTree;
    	this.openedTree = tree;
    	firePropertyChange("TreeOpened", oldOpenedTree, this.openedTree);
    }
 
    /**
     * Leaves the list untouched and only tells listeners which tree was renamed.
     */
    public void setTreeRenamed(Tree tree) {
     	firePropertyChange("TreeRenamed", null, tree);
    }
    
    public Tree getOpenedTree() {
    	return this.openedTree;
    }
    
    public List<Tree> getTrees() {
    	return this.trees;
    }

}
