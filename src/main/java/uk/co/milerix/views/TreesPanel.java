/*
 * Shows a list of Tree entities in a table beside a sidebar of action buttons, with a status bar
 * that displays the item count. Tree data enters through modelPropertyChange: a "TreeList" event
 * replaces the table's data, and the other tree events only ask the table to redraw. The table
 * calls back through TableListener, which keeps the clicked row in tree, enables the row buttons,
 * and hands double-clicks and popup requests to this panel. Popup commands act on selectedTree,
 * which is cleared after each command it handles. Work is routed either to the TreeController
 * passed in or to the AppController fetched from Config.controllers by name.
 */
package uk.co.milerix.views;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import uk.co.milerix.actions.NewAction;
import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;
import uk.co.milerix.controllers.TreeController;
import uk.co.milerix.entities.Tree;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.views.custom.CustomListCellRenderer;
import uk.co.milerix.views.custom.CustomStatusBarPanel;
import uk.co.milerix.views.custom.CustomToolBarPanel;
import uk.co.milerix.views.custom.JSplitPaneWithZeroSizeDivider;
import uk.co.milerix.views.dialogs.PrivacyTreeDialog;
import uk.co.milerix.views.dialogs.RenameTreeDialog;
import uk.co.milerix.views.popupmenus.TreePopupMenu;
import uk.co.milerix.views.tables.TreeTablePanel;

public class TreesPanel extends AbstractViewPanel implements
        ListSelectionListener, TableListener, ActionListener {

    /**
     * Receives remove, unlink, link, remove-from-list and list-index calls; it is supplied once in
     * the constructor.
     */
    private TreeController controller;
    /**
     * Selection model of the sidebar list; the constructor registers this panel on it as the
     * ListSelectionListener.
     */
    private ListSelectionModel listSelectionModel;
    /**
     * Created on the first popup request for a Tree and reused afterwards, with this panel as its
     * single ActionListener.
     */
    private TreePopupMenu popup;
    /**
     * Table row last selected or double-clicked, or null when the selection is cleared; the remove
     * and open toolbar buttons act on it.
     */
    private Tree tree;
    /**
     * Tree the popup was opened for; actionPerformed reads it and destroy resets it to null after
     * each known command.
     */
    private Tree selectedTree;

    /**
     * initComponents must run first because it creates treeTablePanel, the buttons, statusLabel
     * and list that the later steps use; calling any of them earlier would throw a
     * NullPointerException.
     */
    public TreesPanel(TreeController controller) {
        this.controller = controller;
        initComponents();

        treeTablePanel.addTableListener(this);
        // On Mac the three toolbar buttons lose their painted border and, like the status label,
        // get one 12-point plain font and black text; other platforms keep the resource-map
        // settings.
        if (Config.isMac) {
            Font font = new Font("Lucida Grande", Font.PLAIN, 12);
            addTreeButton.setBorderPainted(false);
            addTreeButton.setFont(font);
            addTreeButton.setForeground(Color.black);

            removeButton.setBorderPainted(false);
            removeButton.setFont(font);
            removeButton.setForeground(Color.black);

            openButton.setBorderPainted(false);
            openButton.setFont(font);
            openButton.setForeground(Color.black);

            statusLabel.setFont(font);
            statusLabel.setForeground(Color.black);
        }

        CustomListCellRenderer renderer = new CustomListCellRenderer();
        list.setCellRenderer(renderer);
        listSelectionModel = list.getSelectionModel();
        listSelectionModel.addListSelectionListener(this);

        // Remove and open stay disabled until onTableRowSelected receives a real row index.
        setTreeRowButtonsEnabled(false);
    }

    /**
     * Puts keyboard focus on the status label; the list and toolbar buttons are set non-focusable,
     * so they cannot take it.
     */
    public void initFocus() {
        statusLabel.requestFocusInWindow();
    }

    public void setTreeList(List<Tree> trees) {
        treeTablePanel.setModelData(trees);
    }

    /**
     * Uses the plural only when status is above 1, so 3 gives "3 items", while 1 gives "1 item"
     * and 0 gives "0 item".
     */
    public void setStatus(int status) {
        statusLabel.setText(status + (status > 1 ? " items" : " item"));
    }

    @Override
    public void modelPropertyChange(PropertyChangeEvent evt) {
        // Only "TreeList" carries data, and its new value must be an ArrayList of Tree or the cast
        // throws ClassCastException; the other five names reuse the table's current data, and
        // unknown names are ignored.
        if (evt.getPropertyName().equals("TreeList")) {
            @SuppressWarnings("unchecked")
            ArrayList<Tree> trees = (ArrayList<Tree>) evt.getNewValue();
            setTreeList(trees);
        } else if (evt.getPropertyName().equals("TreeRemoved")) {
            refreshTreeList();
        } else if (evt.getPropertyName().equals("TreeAdded")) {
            refreshTreeList();
        } else if (evt.getPropertyName().equals("TreeRenamed")) {
            refreshTreeList();
        } else if (evt.getPropertyName().equals("TreeOpened")) {
            refreshTreeList();
        } else if (evt.getPropertyName().equals("TreeClosed")) {
            refreshTreeList();
        }

    }

    /**
     * Tells the table its data changed, so rows redraw from the list it already holds; the list
     * itself is not replaced.
     */
    public void refreshTreeList(){
        treeTablePanel.fireModelDataChanged();
    }

    public JList getList() {
        return list;
    }

    public TreeTablePanel getTreeTable() {
        return treeTablePanel;
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents

        // Every component is created before any is configured or added, so each can then be placed
        // into its parent in any order.
        splitPane = new JSplitPaneWithZeroSizeDivider();
        contentPanel = new JPanel();
        treeTablePanel = new TreeTablePanel();
        leftPanel = new JPanel();
        setupToolbarPanel = new CustomToolBarPanel();
        setupToolBar = new JToolBar();
        blankLabel = new JLabel();
        addTreeButton = new JButton();
        jLabel1 = new JLabel();
        removeButton = new JButton();
        jLabel2 = new JLabel();
        openButton = new JButton();
        listPanel = new JPanel();
        scrollPanel = new JScrollPane();
        list = new JList();
        openFileButton = new JButton();
        importButton = new JButton();
        newTreeButton = new JButton();
        importExistingButton = new JButton();
        toolBarPanel = new CustomStatusBarPanel();
        statusLabel = new JLabel();

        // Colours, fonts, icons and texts are looked up in the ResourceMap for this class by
        // component name plus property, for example "addTreeButton.icon".
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(TreesPanel.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setName("Form"); // NOI18N
        setOpaque(false);
        // The split pane fills the centre and toolBarPanel, which holds the status label, is added
        // to the south.
        setLayout(new java.awt.BorderLayout());

        splitPane.setBackground(resourceMap.getColor("splitPane.background")); // NOI18N
        splitPane.setBorder(null);
        // The left sidebar starts 180 pixels wide, the same as setupToolbarPanel's preferred
        // width.
        splitPane.setDividerLocation(180);
        splitPane.setName("splitPane"); // NOI18N

        contentPanel.setName("contentPanel"); // NOI18N
        contentPanel.setLayout(new java.awt.BorderLayout());

        treeTablePanel.setName("treeTablePanel"); // NOI18N
        contentPanel.add(treeTablePanel, java.awt.BorderLayout.CENTER);

        splitPane.setRightComponent(contentPanel);

        leftPanel.setName("leftPanel"); // NOI18N
        leftPanel.setLayout(new java.awt.BorderLayout());

        // The matte border draws only a 1-pixel bottom line that separates the toolbar from the
        // button list.
        setupToolbarPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, resourceMap.getColor("setupToolbarPanel.border.matteColor"))); // NOI18N
        setupToolbarPanel.setMinimumSize(new java.awt.Dimension(2, 25));
        setupToolbarPanel.setName("setupToolbarPanel"); // NOI18N
        setupToolbarPanel.setOpaque(false);
        setupToolbarPanel.setPreferredSize(new java.awt.Dimension(180, 25));
        setupToolbarPanel.setLayout(new java.awt.BorderLayout());

        setupToolBar.setFloatable(false);
        setupToolBar.setRollover(true);
        setupToolBar.setMinimumSize(new java.awt.Dimension(2, 25));
        setupToolBar.setName("setupToolBar"); // NOI18N
        setupToolBar.setOpaque(false);

        blankLabel.setText(resourceMap.getString("blankLabel.text")); // NOI18N
        blankLabel.setName("blankLabel"); // NOI18N
        setupToolBar.add(blankLabel);

        // Binds this button to AppController's "New" action, so clicks run that action and its
        // enabled state follows it; the icon and tooltip set next replace any the action supplied.
        addTreeButton.setAction( ((AppController) Config.controllers.get("AppController")).getAction("New") );
        addTreeButton.setIcon(resourceMap.getIcon("addTreeButton.icon")); // NOI18N
        addTreeButton.setToolTipText(resourceMap.getString("addTreeButton.toolTipText")); // NOI18N
        addTreeButton.setFocusable(false);
        addTreeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        addTreeButton.setName("addTreeButton"); // NOI18N
        addTreeButton.setOpaque(false);
        addTreeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        setupToolBar.add(addTreeButton);

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        setupToolBar.add(jLabel1);

        removeButton.setIcon(resourceMap.getIcon("removeButton.icon")); // NOI18N
        removeButton.setToolTipText(resourceMap.getString("removeButton.toolTipText")); // NOI18N
        removeButton.setFocusable(false);
        removeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        removeButton.setName("removeButton"); // NOI18N
        removeButton.setOpaque(false);
        removeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Remove and open use the tree field chosen in the table, unlike the sidebar buttons,
        // which need no selection.
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(removeButton);

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        setupToolBar.add(jLabel2);

        openButton.setIcon(resourceMap.getIcon("openButton.icon")); // NOI18N
        openButton.setToolTipText(resourceMap.getString("openButton.toolTipText")); // NOI18N
        openButton.setFocusable(false);
        openButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        openButton.setName("openButton"); // NOI18N
        openButton.setOpaque(false);
        openButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        openButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(openButton);

        setupToolbarPanel.add(setupToolBar, java.awt.BorderLayout.WEST);

        leftPanel.add(setupToolbarPanel, java.awt.BorderLayout.NORTH);

        listPanel.setBackground(resourceMap.getColor("listPanel.background")); // NOI18N
        listPanel.setName("listPanel"); // NOI18N

        scrollPanel.setBackground(resourceMap.getColor("scrollPanel.background")); // NOI18N
        scrollPanel.setBorder(null);
        // Both scrollbars are disabled; the list has one fixed entry and the layout gives it
        // exactly 32 pixels of height.
        scrollPanel.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPanel.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPanel.setName("scrollPanel"); // NOI18N

        list.setBackground(resourceMap.getColor("list.background")); // NOI18N
        list.setFont(resourceMap.getFont("list.font")); // NOI18N
        // The model has a single fixed entry, so the list's selected index can only be 0 or -1.
        list.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Tree List" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        // Single selection makes getSelectedIndex in valueChanged report the only chosen row.
        list.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        list.setFocusable(false);
        list.setName("list"); // NOI18N
        list.setVisibleRowCount(4);
        scrollPanel.setViewportView(list);

        // Of the four sidebar buttons, this one runs the "Open" action and the other three run the
        // "New" action at different tabs.
        openFileButton.setText(resourceMap.getString("openFileButton.text")); // NOI18N
        openFileButton.setName("openFileButton"); // NOI18N
        openFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openFileButtonActionPerformed(evt);
            }
        });

        importButton.setText(resourceMap.getString("importButton.text")); // NOI18N
        importButton.setName("importButton"); // NOI18N
        importButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importButtonActionPerformed(evt);
            }
        });

        newTreeButton.setText(resourceMap.getString("newTreeButton.text")); // NOI18N
        newTreeButton.setName("newTreeButton"); // NOI18N
        newTreeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newTreeButtonActionPerformed(evt);
            }
        });

        importExistingButton.setText(resourceMap.getString("importExistingButton.text")); // NOI18N
        importExistingButton.setName("importExistingButton"); // NOI18N
        importExistingButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importExistingButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout listPanelLayout = new javax.swing.GroupLayout(listPanel);
        listPanel.setLayout(listPanelLayout);
        // Horizontally the list spans the whole panel, and the four buttons stretch to one shared
        // width between the container gaps.
        listPanelLayout.setHorizontalGroup(
            listPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(scrollPanel)
            .addGroup(listPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(listPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(openFileButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(importButton, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(newTreeButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(importExistingButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically the order is list, new, open file, import existing, import; the final gap can
        // grow to Short.MAX_VALUE, so extra height collects below the buttons.
        listPanelLayout.setVerticalGroup(
            listPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(listPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(newTreeButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(openFileButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(importExistingButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(importButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        leftPanel.add(listPanel, java.awt.BorderLayout.CENTER);

        splitPane.setLeftComponent(leftPanel);

        add(splitPane, java.awt.BorderLayout.CENTER);

        // A 1-pixel top border separates the status bar from the split pane above it.
        toolBarPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("toolBarPanel.border.matteColor"))); // NOI18N
        toolBarPanel.setName("toolBarPanel"); // NOI18N
        toolBarPanel.setPreferredSize(new java.awt.Dimension(400, 25));
        toolBarPanel.setLayout(new java.awt.BorderLayout());

        statusLabel.setFont(resourceMap.getFont("statusLabel.font")); // NOI18N
        statusLabel.setForeground(resourceMap.getColor("statusLabel.foreground")); // NOI18N
        statusLabel.setName("statusLabel"); // NOI18N
        // A preferred height of 0 is harmless because BorderLayout stretches the EAST label to the
        // bar's 25-pixel height; the width of 150 reserves room for the count text.
        statusLabel.setPreferredSize(new java.awt.Dimension(150, 0));
        toolBarPanel.add(statusLabel, java.awt.BorderLayout.EAST);

        add(toolBarPanel, java.awt.BorderLayout.SOUTH);
    }//GEN-END:initComponents

    /**
     * Passes the last table-selected tree to the controller; the button is disabled whenever no
     * row is selected.
     */
    private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed

        controller.removeTreeAction(tree);

    }//GEN-LAST:event_removeButtonActionPerformed

    /**
     * Loads the selected tree's file through AppController; onTableRowSelected disables this
     * button when the row is already the active tree.
     */
    private void openButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openButtonActionPerformed

        ((AppController) Config.controllers.get("AppController")).loadProjectFile(tree.getFileAddress());

    }//GEN-LAST:event_openButtonActionPerformed

    /**
     * Forwards the click event unchanged to AppController's "Open" action.
     */
    private void openFileButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_openFileButtonActionPerformed

        ((AppController) Config.controllers.get("AppController")).getAction("Open").actionPerformed(evt);

    }//GEN-LAST:event_openFileButtonActionPerformed

    /**
     * The tab is set before actionPerformed so the New action runs with it; this button uses index
     * 2, while new-tree uses 0 and import-existing uses 1.
     */
    private void importButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_importButtonActionPerformed
        NewAction action = (NewAction) ((AppController) Config.controllers.get("AppController")).getAction("New");
        action.setSelectedTab(2);
        action.actionPerformed(evt);
    }//GEN-LAST:event_importButtonActionPerformed

    /**
     * Same sequence as the import handler, but with tab index 0.
     */
    private void newTreeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_newTreeButtonActionPerformed
        NewAction action = (NewAction) ((AppController) Config.controllers.get("AppController")).getAction("New");
        action.setSelectedTab(0);
        action.actionPerformed(evt);
    }//GEN-LAST:event_newTreeButtonActionPerformed

    /**
     * Same sequence as the import handler, but with tab index 1.
     */
    private void importExistingButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_importExistingButtonActionPerformed
        NewAction action = (NewAction) ((AppController) Config.controllers.get("AppController")).getAction("New");
        action.setSelectedTab(1);
        action.actionPerformed(evt);
    }//GEN-LAST:event_importExistingButtonActionPerformed

    /**
     * Reports the sidebar list's index, either 0 for its only entry or -1 for none, only after the
     * selection stops adjusting, so the controller gets one call per change.
     */
    public void valueChanged(ListSelectionEvent e) {
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        int index = list.getSelectedIndex();
        boolean isAdjusting = e.getValueIsAdjusting();
        if(!isAdjusting){
            controller.setSelectedListIndex(index);
        }
    }

    /**
     * Keeps remove and open in step; onTableRowSelected may then turn open back off for the active
     * tree.
     */
    private void setTreeRowButtonsEnabled(boolean enabled) {

        removeButton.setEnabled(enabled);
        openButton.setEnabled(enabled);
        
    }

    /**
     * A negative index means the selection was cleared. Otherwise both buttons are enabled and
     * open is disabled again if the row equals AppController's active tree: selecting that tree
     * leaves only remove usable.
     */
    public void onTableRowSelected(int index, Object object) {
        if (index > -1) {

            setTreeRowButtonsEnabled(true);
            tree = (Tree) object;

            // the tree that is already open cannot be opened again
            Tree activeTree = ((AppController) Config.controllers.get("AppController")).getActiveTree();
            if(activeTree!=null && activeTree.equals(tree))
                openButton.setEnabled(false);
        } else {
            setTreeRowButtonsEnabled(false);
            tree = null;
        }
    }

    /**
     * If the current project is open at this tree's file address, the "TreeViews" action runs with
     * a null event; otherwise the file at that address is loaded. The local controller here is the
     * AppController and hides the TreeController field.
     */
    public void onTableRowDoubleClicked(int index, Object object) {
        if (index > -1) {
            tree = (Tree) object;
            AppController controller = ((AppController) Config.controllers.get("AppController"));
            if(controller.isCurrentProjectOpen() && controller.getCurrentProjectAddress().equals(tree.getFileAddress())){
                if(controller.getCurrentProjectAddress().equals(tree.getFileAddress())){
                    controller.getAction("TreeViews").actionPerformed(null);
                }
            }else{
                controller.loadProjectFile(tree.getFileAddress());
            }
        } else {
            // A double-click without a row clears tree but leaves the button states to
            // onTableRowSelected.
            tree = null;
        }
        
    }

     /**
      * Ignores requests with no point or with an object that is not a Tree. Every item's
      * visibility is set again on each request, because the single shared menu keeps what the
      * previous request set.
      */
     public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
        if (point != null) {
            if(object instanceof Tree){
                
                if (popup == null) {
                    popup = new TreePopupMenu();
                    popup.addActionListener(this);
                }
                selectedTree = (Tree) object;

                AppController appController = (AppController) Config.controllers.get("AppController");
                Tree activeTree = appController.getActiveTree();

                // Hides the open item for the tree that is already active, matching the disabled
                // open button.
                if(activeTree!=null && activeTree.equals(selectedTree)){
                    popup.setOpenTreeMenuItemVisible(false);
                }else{
                    popup.setOpenTreeMenuItemVisible(true);
                }

                // link and unlink are only offered for the active tree
                if(((Tree) object).isLinked() && activeTree!=null && activeTree.equals(selectedTree)){
                    popup.setUnlinkTreeMenuItemVisible(true);
                    popup.setLinkTreeMenuItemVisible(false);
                }

                else if(!((Tree) object).isLinked() && activeTree!=null && activeTree.equals(selectedTree)){
                    popup.setLinkTreeMenuItemVisible(true);
                    popup.setUnlinkTreeMenuItemVisible(false);
                }
                else{
                    popup.setUnlinkTreeMenuItemVisible(false);
                    popup.setLinkTreeMenuItemVisible(false);
                }


                // Shows the menu at the table-supplied point, relative to the invoker component.
                popup.show(invoker, point.x, point.y);
            }
        }
     }

    /**
     * The table reports its item count whenever its data changes, and it becomes the status text.
     */
    public void onTableDataItemChanged(int number) {
        setStatus(number);
     }

    /**
     * Matches the popup's action command text exactly; each known command acts on selectedTree and
     * then clears it, while an unknown command leaves selectedTree set.
     */
    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();
        if ("Open Tree".equals(command)){
            ((AppController) Config.controllers.get("AppController")).loadProjectFile(selectedTree.getFileAddress());
            destroy();
        }
        else if ("Delete Tree".equals(command)){
            controller.removeTreeAction(selectedTree);
            destroy();
        }
        else if ("Remove From List".equals(command)){
            controller.removeFromTreeListAction(selectedTree);
            destroy();
        }
        else if ("Unlink This Tree From Server".equals(command)){
            controller.unlinkTreeAction(selectedTree);
            destroy();
        }
        else if ("Rename Tree".equals(command)){
            JFrame frame = Config.app.getMainFrame();
            // The dialog receives the tree reference in its constructor, so the destroy call that
            // follows does not take the tree away from it.
            RenameTreeDialog customDialog = new RenameTreeDialog(frame,selectedTree);
            customDialog.setTitle("Rename your tree");
            customDialog.pack();
            customDialog.setLocationRelativeTo(frame);
            customDialog.setVisible(true);
            
            destroy();
        }
        else if ("Privacy setting".equals(command)){
              JFrame frame = Config.app.getMainFrame();
              // Like the rename branch, this dialog keeps its own reference to the tree, so
              // clearing the field afterwards does not affect it.
              PrivacyTreeDialog customDialog = new PrivacyTreeDialog(frame,selectedTree);
              customDialog.setTitle("tree privacy setting");
              customDialog.pack();
              customDialog.setLocationRelativeTo(frame);
              customDialog.setVisible(true);

              destroy();
          }
        else if ("Sync With TreeView/TheGenealogist Online Tree".equals(command)){
            controller.linkTreeAction(selectedTree);
            destroy();
        }
    }

    /**
     * Clears only the popup's tree; the table selection in tree and the popup menu are left as
     * they are.
     */
    private void destroy() {
        selectedTree=null;
    }

    /**
     * Hands the filter text straight to the table panel, which applies it to its rows.
     */
    public void filter(String filter) {
        treeTablePanel.filter(filter);
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addTreeButton;
    private javax.swing.JLabel blankLabel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JButton importButton;
    private javax.swing.JButton importExistingButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel leftPanel;
    /**
     * Its selection goes to TreeController.setSelectedListIndex through valueChanged.
     */
    private javax.swing.JList list;
    private javax.swing.JPanel listPanel;
    private javax.swing.JButton newTreeButton;
    private javax.swing.JButton openButton;
    private javax.swing.JButton openFileButton;
    private javax.swing.JButton removeButton;
    private javax.swing.JScrollPane scrollPanel;
    private javax.swing.JToolBar setupToolBar;
    private javax.swing.JPanel setupToolbarPanel;
    private uk.co.milerix.views.custom.JSplitPaneWithZeroSizeDivider splitPane;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JPanel toolBarPanel;
    /**
     * Main table; it calls this panel back for selection, double-clicks, popups and item-count
     * changes.
     */
    private uk.co.milerix.views.tables.TreeTablePanel treeTablePanel;
    // End of variables declaration//GEN-END:variables
    // </editor-fold>


}
