/*
 * Builds the Lists view and passes every user action on it to a ListController. The left side
 * holds a single-selection list of list names, the add buttons for each list type, and an
 * edit/remove toolbar; the right side is an empty BorderLayout panel that getListContainerPanel
 * exposes. Selection changes in the list reach the controller through valueChanged. As a
 * TableListener, the panel receives table row selections, double clicks and popups and forwards
 * them to the controller, while item-count changes go to the status label.
 * setButtonsVisible(false) hides every add button so that one can then be shown through
 * getButtonByType.
 */
package uk.co.milerix.views;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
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

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.ListController;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.views.custom.CustomListCellRenderer;
import uk.co.milerix.views.custom.CustomStatusBarPanel;
import uk.co.milerix.views.custom.CustomToolBarPanel;
import uk.co.milerix.views.custom.JSplitPaneWithZeroSizeDivider;

/**
 * The Lists view: the list of sources, repositories, notes and media on the left,
 * the table of the selected list (inserted by the controller) on the right.
 */
public class ListsPanel extends AbstractViewPanel implements
        ListSelectionListener, TableListener {

    /**
     * Receives every button action, list selection and table callback from this panel; it is set
     * only in the constructor and is never checked for null.
     */
    private ListController controller;

    /**
     * initComponents must run first, because every component field stays null until it is assigned
     * there. The styling, renderer and listener steps below all touch those fields.
     */
    public ListsPanel(ListController controller) {
        this.controller = controller;
        initComponents();

        // On Mac the edit and remove buttons lose their painted border and get a 12-point Lucida
        // Grande font in black. The status label gets the same font and colour, which replace the
        // ones it took from the resource map in initComponents.
        if (Config.isMac) {
            Font font = new Font("Lucida Grande", Font.PLAIN, 12);
            editButton.setBorderPainted(false);
            editButton.setFont(font);
            editButton.setForeground(Color.black);

            removeButton.setBorderPainted(false);
            removeButton.setFont(font);
            removeButton.setForeground(Color.black);

            statusLabel.setFont(font);
            statusLabel.setForeground(Color.black);
        }

        list.setCellRenderer(new CustomListCellRenderer());
        // The listener is added after the list exists, so any later selection change reaches
        // valueChanged, including changes made in code through setSelectedListItem or setList.
        list.getSelectionModel().addListSelectionListener(this);

        // Ends construction with all add buttons hidden and with edit and remove disabled, until
        // the controller opens a list.
        setButtonsVisible(false);
    }

    /**
     * The status label takes focus here because initComponents makes the list and the edit and
     * remove buttons non-focusable.
     */
    public void initFocus() {
        statusLabel.requestFocusInWindow();
    }

    /**
     * JList.setListData installs a new model, and setting a model clears the selection. If a row
     * was selected, valueChanged therefore reports index -1 to the controller.
     */
    public void setList(String[] items) {
        list.setListData(items);
    }

    /**
     * An index of -1 clears the selection. JList ignores an index at or beyond the model size, so
     * no event fires in that case.
     */
    public void setSelectedListItem(int index) {
        list.setSelectedIndex(index);
    }

    public JList getList() {
        return list;
    }

    /**
     * The right side of the split pane. Anything added to it at BorderLayout.CENTER fills the area
     * beside the list.
     */
    public JPanel getListContainerPanel() {
        return listContainerPanel;
    }

    /**
     * Shows or hides the add buttons of all lists; the controller then shows the one
     * of the list it opens. No row is selected in a newly opened list.
     */
    public void setButtonsVisible(boolean visible) {
        addSourceButton.setVisible(visible);
        addRepositoryButton.setVisible(visible);
        addNoteButton.setVisible(visible);
        // The two media buttons share this panel, so they are shown or hidden together.
        mediaButtonsPanel.setVisible(visible);
        // Edit and remove are disabled on every call, even when the buttons are being shown,
        // because opening a list selects no row.
        setListRowButtonsEnabled(false);
    }

    /**
     * The add button (or button group) of a list: "Sources", "Repositories", "Notes" or "Media"
     */
    public JComponent getButtonByType(String type) {
        // Matching is exact and case-sensitive, and the constant comes first so a null type is
        // handled. Any other string, or null, gives null, so callers must check the result before
        // showing it.
        if ("Sources".equals(type)) {
            return addSourceButton;
        } else if ("Repositories".equals(type)) {
            return addRepositoryButton;
        } else if ("Notes".equals(type)) {
            return addNoteButton;
        } else if ("Media".equals(type)) {
            return mediaButtonsPanel;
        }
        return null;
    }

    public void setListRowButtonsEnabled(boolean enabled) {
        editButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
    }

    public void setStatus(int status) {
        // Picks the plural only above one. For example, 2 gives "2 items", while 1 gives "1 item"
        // and 0 gives "0 item".
        statusLabel.setText(status + (status > 1 ? " items" : " item"));
    }

    /**
     * The list model fires no events
     */
    @Override
    public void modelPropertyChange(PropertyChangeEvent evt) {
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents

        // Builds the component tree: a split pane in the centre and a status bar panel at the
        // bottom. Texts, colours and fonts are looked up in the ResourceMap of ListsPanel using
        // the component names set below.
        splitPane = new JSplitPaneWithZeroSizeDivider();
        listContainerPanel = new JPanel();
        leftPanel = new JPanel();
        setupToolbarPanel = new CustomToolBarPanel();
        setupToolBar = new JToolBar();
        blankLabel = new JLabel();
        editButton = new JButton();
        jLabel1 = new JLabel();
        removeButton = new JButton();
        listPanel = new JPanel();
        scrollPanel = new JScrollPane();
        list = new JList();
        addSourceButton = new JButton();
        addRepositoryButton = new JButton();
        addNoteButton = new JButton();
        mediaButtonsPanel = new JPanel();
        addMediaButton = new JButton();
        addMultipleMediaButton = new JButton();
        toolBarPanel = new CustomStatusBarPanel();
        statusLabel = new JLabel();

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(ListsPanel.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setName("Form"); // NOI18N
        setOpaque(false);
        setLayout(new java.awt.BorderLayout());

        splitPane.setBackground(resourceMap.getColor("splitPane.background")); // NOI18N
        splitPane.setBorder(null);
        // The 180-pixel divider position matches the 180-pixel preferred width of the toolbar
        // panel above the list.
        splitPane.setDividerLocation(180);
        splitPane.setName("splitPane"); // NOI18N

        listContainerPanel.setName("listContainerPanel"); // NOI18N
        listContainerPanel.setLayout(new java.awt.BorderLayout());
        splitPane.setRightComponent(listContainerPanel);

        leftPanel.setName("leftPanel"); // NOI18N
        leftPanel.setLayout(new java.awt.BorderLayout());

        // A one-pixel bottom border separates the toolbar from the list below it.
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

        editButton.setText(resourceMap.getString("editButton.text")); // NOI18N
        editButton.setToolTipText(resourceMap.getString("editButton.toolTipText")); // NOI18N
        // Like the remove button, this button is not focusable, so clicking it leaves focus where
        // it was.
        editButton.setFocusable(false);
        editButton.setName("editButton"); // NOI18N
        editButton.setOpaque(false);
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(editButton);

        // A label between the edit and remove buttons in the toolbar. Its text comes from the
        // resource map.
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        setupToolBar.add(jLabel1);

        removeButton.setText(resourceMap.getString("removeButton.text")); // NOI18N
        removeButton.setToolTipText(resourceMap.getString("removeButton.toolTipText")); // NOI18N
        removeButton.setFocusable(false);
        removeButton.setName("removeButton"); // NOI18N
        removeButton.setOpaque(false);
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        setupToolBar.add(removeButton);

        setupToolbarPanel.add(setupToolBar, java.awt.BorderLayout.WEST);

        leftPanel.add(setupToolbarPanel, java.awt.BorderLayout.NORTH);

        listPanel.setBackground(resourceMap.getColor("listPanel.background")); // NOI18N
        listPanel.setName("listPanel"); // NOI18N

        scrollPanel.setBackground(resourceMap.getColor("scrollPanel.background")); // NOI18N
        scrollPanel.setBorder(null);
        // Both scroll bar policies are NEVER, and the vertical layout below keeps the viewport 100
        // pixels high. Only the rows that fit in that height are visible.
        scrollPanel.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPanel.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPanel.setName("scrollPanel"); // NOI18N

        list.setBackground(resourceMap.getColor("list.background")); // NOI18N
        list.setFont(resourceMap.getFont("list.font")); // NOI18N
        // Single selection lets valueChanged use getSelectedIndex as the one chosen list.
        list.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        list.setFocusable(false);
        list.setName("list"); // NOI18N
        list.setVisibleRowCount(4);
        scrollPanel.setViewportView(list);

        // None of the add buttons is added to a container directly; each is placed only through
        // the GroupLayout of listPanel further down.
        addSourceButton.setText(resourceMap.getString("addSourceButton.text")); // NOI18N
        addSourceButton.setName("addSourceButton"); // NOI18N
        addSourceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addSourceButtonActionPerformed(evt);
            }
        });

        addRepositoryButton.setText(resourceMap.getString("addRepositoryButton.text")); // NOI18N
        addRepositoryButton.setName("addRepositoryButton"); // NOI18N
        addRepositoryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addRepositoryButtonActionPerformed(evt);
            }
        });

        addNoteButton.setText(resourceMap.getString("addNoteButton.text")); // NOI18N
        addNoteButton.setName("addNoteButton"); // NOI18N
        addNoteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNoteButtonActionPerformed(evt);
            }
        });

        mediaButtonsPanel.setName("mediaButtonsPanel"); // NOI18N
        mediaButtonsPanel.setOpaque(false);
        // Two rows and one column with a 6-pixel vertical gap, which stacks the add media button
        // above the add multiple media button.
        mediaButtonsPanel.setLayout(new java.awt.GridLayout(2, 1, 0, 6));

        addMediaButton.setText(resourceMap.getString("addMediaButton.text")); // NOI18N
        addMediaButton.setName("addMediaButton"); // NOI18N
        addMediaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addMediaButtonActionPerformed(evt);
            }
        });
        mediaButtonsPanel.add(addMediaButton);

        addMultipleMediaButton.setText(resourceMap.getString("addMultipleMediaButton.text")); // NOI18N
        addMultipleMediaButton.setName("addMultipleMediaButton"); // NOI18N
        addMultipleMediaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addMultipleMediaButtonActionPerformed(evt);
            }
        });
        mediaButtonsPanel.add(addMultipleMediaButton);

        javax.swing.GroupLayout listPanelLayout = new javax.swing.GroupLayout(listPanel);
        listPanel.setLayout(listPanelLayout);
        // With visibility honoured, hidden add buttons take no space. The one button the
        // controller shows therefore sits directly under the list, with no gaps left by the
        // others.
        listPanelLayout.setHonorsVisibility(true);
        // Horizontally the scroll pane spans the full width. Each add button stretches between the
        // container gaps, since its maximum is Short.MAX_VALUE.
        listPanelLayout.setHorizontalGroup(
            listPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(scrollPanel)
            .addGroup(listPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(listPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(addSourceButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(addRepositoryButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(addNoteButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(mediaButtonsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically the scroll pane is fixed at 100 pixels because its minimum and maximum equal
        // its preferred size. The visible buttons follow it, and a trailing gap that can grow
        // takes up any extra height.
        listPanelLayout.setVerticalGroup(
            listPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(listPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addSourceButton)
                .addComponent(addRepositoryButton)
                .addComponent(addNoteButton)
                .addComponent(mediaButtonsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        leftPanel.add(listPanel, java.awt.BorderLayout.CENTER);

        splitPane.setLeftComponent(leftPanel);

        add(splitPane, java.awt.BorderLayout.CENTER);

        // A one-pixel top border separates the status bar from the split pane above it.
        toolBarPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, resourceMap.getColor("toolBarPanel.border.matteColor"))); // NOI18N
        toolBarPanel.setName("toolBarPanel"); // NOI18N
        toolBarPanel.setPreferredSize(new java.awt.Dimension(400, 25));
        toolBarPanel.setLayout(new java.awt.BorderLayout());

        statusLabel.setFont(resourceMap.getFont("statusLabel.font")); // NOI18N
        statusLabel.setForeground(resourceMap.getColor("statusLabel.foreground")); // NOI18N
        statusLabel.setName("statusLabel"); // NOI18N
        // The label is fixed at 150 pixels wide on the east side; its height comes from the
        // 25-pixel preferred height of the status bar.
        statusLabel.setPreferredSize(new java.awt.Dimension(150, 0));
        toolBarPanel.add(statusLabel, java.awt.BorderLayout.EAST);

        add(toolBarPanel, java.awt.BorderLayout.SOUTH);
    }//GEN-END:initComponents

    private void editButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editButtonActionPerformed
        // Edit and remove act on whatever row the controller last received through
        // onTableRowSelected.
        controller.edit();
    }//GEN-LAST:event_editButtonActionPerformed

    private void removeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed
        controller.remove();
    }//GEN-LAST:event_removeButtonActionPerformed

    private void addSourceButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addSourceButtonActionPerformed
        controller.addSource();
    }//GEN-LAST:event_addSourceButtonActionPerformed

    private void addRepositoryButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addRepositoryButtonActionPerformed
        controller.addRepository();
    }//GEN-LAST:event_addRepositoryButtonActionPerformed

    private void addNoteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addNoteButtonActionPerformed
        controller.addNote();
    }//GEN-LAST:event_addNoteButtonActionPerformed

    private void addMediaButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addMediaButtonActionPerformed
        controller.launchMediaDialog();
    }//GEN-LAST:event_addMediaButtonActionPerformed

    private void addMultipleMediaButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addMultipleMediaButtonActionPerformed
        controller.addMultipleMedia(null);
    }//GEN-LAST:event_addMultipleMediaButtonActionPerformed

    public void valueChanged(ListSelectionEvent e) {
        // While the selection is still being adjusted, events are skipped, so the controller hears
        // each settled change once. The index is -1 when nothing is selected.
        if (!e.getValueIsAdjusting()) {
            controller.setSelectedListIndex(list.getSelectedIndex());
        }
    }

    public void onTableRowSelected(int index, Object object) {
        // Row selection comes from the table the controller inserted on the right; the panel only
        // passes the row on.
        controller.setSelectedObject(index, object);
    }

    public void onTableRowDoubleClicked(int index, Object object) {
        controller.doubleClick(index, object);
    }

    public void onTableRowPopupTriggered(Component invoker, Point point, Object object) {
        // A popup is forwarded only when both the point and the object are present; otherwise the
        // trigger is ignored.
        if (point != null && object != null) {
            controller.popup(invoker, point, object);
        }
    }

    public void onTableDataItemChanged(int number) {
        // Each change in the table's item count rewrites the status text through setStatus.
        setStatus(number);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addMediaButton;
    private javax.swing.JButton addMultipleMediaButton;
    private javax.swing.JButton addNoteButton;
    private javax.swing.JButton addRepositoryButton;
    private javax.swing.JButton addSourceButton;
    private javax.swing.JLabel blankLabel;
    private javax.swing.JButton editButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel leftPanel;
    private javax.swing.JList list;
    /**
     * Empty when it is built; this is the right component of the split pane.
     */
    private javax.swing.JPanel listContainerPanel;
    private javax.swing.JPanel listPanel;
    /**
     * getButtonByType returns this container for "Media", so both media buttons are handled as one
     * unit.
     */
    private javax.swing.JPanel mediaButtonsPanel;
    private javax.swing.JButton removeButton;
    private javax.swing.JScrollPane scrollPanel;
    private javax.swing.JToolBar setupToolBar;
    private javax.swing.JPanel setupToolbarPanel;
    private uk.co.milerix.views.custom.JSplitPaneWithZeroSizeDivider splitPane;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JPanel toolBarPanel;
    // End of variables declaration//GEN-END:variables
    // </editor-fold>

}
