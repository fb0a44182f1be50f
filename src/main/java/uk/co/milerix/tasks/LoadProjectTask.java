/*
 * Opens a project file through the app controller on a background task and then opens the matching
 * tree. Given a tree name, the task takes a new tree record from the DAO, names it, points it at
 * the path and adds it. Without a name, it looks up the tree already listed under the path.
 * isLoaded becomes true only when every step completes.
 */
package uk.co.milerix.tasks;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.application.Application;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.database.daos.TreeDao;
import uk.co.milerix.entities.Tree;

public class LoadProjectTask extends ProjectTask {
    
    private static final Logger LOGGER = Logger.getLogger(LoadProjectTask.class.getName());
    
    private String treeName;
    
    private String path;
    
    /**
     * Any exception is logged at INFO and swallowed in doInBackground, so this flag is the
     * caller's only sign of failure.
     */
    private boolean isLoaded = false;
    
    public LoadProjectTask(Application app, String path) {
        super(app);
        setUserCanCancel(false);
        
        this.path = path;
    }
    
    public LoadProjectTask(Application app, String treeName, String path){
        super(app);
        setUserCanCancel(false);
        
        this.treeName = treeName;
        this.path = path;
    }

    @Override
    public Void doInBackground(){
        try{
            // block
            showBlockingDialog();
            // report
            setMessage("Loading...");
            
            AppController appController = (AppController) Config.controllers.get("AppController");
            // When loadProject returns false nothing else runs and isLoaded stays false.
            if (appController.loadProject(this.path)) {
                TreeController treeController = (TreeController) Config.controllers.get("TreeController");
                Tree tree = null;
                if(treeName != null){
                    tree = TreeDao.getInstance().getRecord();
                    tree.setTreeName(treeName);
                    tree.setFileAddress(path);
                    treeController.addTree(tree);
                } else {
                    tree = treeController.getTreeEntityFromTreeListByPath(path);
                }
                // Both branches must have produced a tree by here; its open time is set before it
                // is opened and before the recent items and tree data are loaded.
                tree.setLastOpenTime(new Date());
                treeController.openTree(tree);

                appController.setRecentItems();
                // load tree data
                loadTreeData();
                this.isLoaded = true;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "exception occurred while loading project", ex);
        }
        return null;
    }
    
    public boolean isLoaded(){
        return this.isLoaded;
    }
    
    @Override
    public void clear(){
        super.clear();
    }
    
}
