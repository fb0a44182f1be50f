/*
 * Shows a list of Tree entities in a sortable, filterable, striped SwingX table inside a scroll
 * pane, and turns selection, mouse, key and popup gestures into calls on registered
 * TableListeners. The inner TableModel reads straight from the trees field, so setModelData and
 * the add/delete helpers replace or change that list and then fire model events to refresh the
 * view. Row indexes handed to listeners are model indexes: each handler converts the selected view
 * row through the row sorter before looking up a Tree. The Meta key state, tracked by the key
 * handlers, lets a plain left press take the popup path.
 */
package uk.co.milerix.views.tables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;

import uk.co.milerix.entities.Tree;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.custom.CustomTableCellRenderer;

/**
 * Acts as its own selection, mouse and key listener; the constructor registers it on the table.
 */
public class TreeTablePanel
        extends JPanel
        implements ListSelectionListener,
        MouseListener,
        KeyListener {

    private final static Logger logger = Logger.getLogger(TreeTablePanel.class.getName());
    /**
     * Header text for the six model columns; these indexes match the cases in
     * TableModel.getValueAt and the columns searched by filter.
     */
    private String[] columnNames = new String[]{" ", "Status", "Tree Name", "File Address", "Created", "Last Modified"};
    private TableModel model;
    /**
     * Backing rows, held by reference: setModelData stores the given list itself, and addElement
     * and fireModelDataDeleted change it in place. While it is null the model reports no rows.
     */
    private List<Tree> trees;
    /**
     * Created on the first addTableListener call and null before that, so every notification loop
     * checks for null.
     */
    private List<TableListener> listeners;
    private TableCellRenderer renderer;
    private TableRowSorter<TableModel> sorter;
    
    private Color backgroundColour = Color.WHITE;
    private ListSelectionModel listSelectionModel;
    private boolean requireUpdate = true;
    
    private boolean popupMenuEnabled = true;
    
    /**
     * True from a Meta key press until its release, letting showPopup treat a left-button press as
     * a popup trigger.
     */
    private boolean commandkey;
    // Custom Made Components
    private JScrollPane scrollPane;
    private JTable table;
    
    public TreeTablePanel() {
        // The model must exist before initComponents, which binds it to the table.
        model = new TableModel();
        initComponents();
        
        ((JXTable) table).setColumnControlVisible(true);
        // After initComponents the table's parent is the scroll pane's viewport, so this colours
        // the area below the last row.
        table.getParent().setBackground(backgroundColour);
        
        table.setAutoCreateRowSorter(true);
        // The sorter is kept in a field so filter can set a row filter on it later.
        sorter = new TableRowSorter<>(model);
        table.setRowSorter(sorter);
        
        renderer = new CustomTableCellRenderer();
        
        table.setDefaultRenderer(Object.class, renderer);
        
        ((JXTable) table).addHighlighter(
                HighlighterFactory.createAlternateStriping(Color.WHITE,
                new Color(242, 246, 251)));
        
        // The selection listener goes on the table's own selection model, which is then set back
        // unchanged.
        listSelectionModel = table.getSelectionModel();
        listSelectionModel.addListSelectionListener(this);
        table.setSelectionModel(listSelectionModel);
        table.addMouseListener(this);
        table.addKeyListener(this);
        
        // Equal minimum and maximum widths pin column 0 at 20 pixels and column 1 at 50.
        setColumnMinWidth(0, 20);
        setColumnWidth(0, 20);
        setColumnMinWidth(1, 50);
        setColumnWidth(1, 50);
        
    }
    
    public void filter(String text) {
        RowFilter<TableModel, Object> rf = null;
        try {
            // The text is used as a case-insensitive regex over columns 2 to 5, not as a literal,
            // so input such as "a(" fails to compile and the previous filter stays in place.
            rf = RowFilter.regexFilter("(?i)" + text, 2, 3, 4, 5);
        } catch (PatternSyntaxException e) {
            return;
        }
        sorter.setRowFilter(rf);
    }
    
    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    public void addTableListener(TableListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeTableListener(TableListener listener) {
        if (listeners != null && !listeners.isEmpty()) {
            listeners.remove(listener);
        }
    }

    public void setColumnWidth(int columnIndex, int width) {
        TableColumn col = table.getColumnModel().getColumn(columnIndex);
        // Sets only the maximum width; paired with setColumnMinWidth at the same value it fixes
        // the column width.
        col.setMaxWidth(width);
    }

    public void setColumnMinWidth(int columnIndex, int width) {
        TableColumn col = table.getColumnModel().getColumn(columnIndex);
        col.setMinWidth(width);
    }

    public void setBackgroundColor(Color color) {
        backgroundColour = color;
        table.getParent().setBackground(backgroundColour);
    }
    
    public void setPopupMenuEnabled(boolean enabled) {
        popupMenuEnabled = enabled;
    }
    
    public void clearSelection() {
        listSelectionModel.clearSelection();
        
        if (listeners != null) {
            for (TableListener listener : listeners) {
                // Row -1 with a null tree is the "nothing selected" signal, the same pair
                // mouseClicked sends for a click on empty space.
                listener.onTableRowSelected(-1, null);
            }
        }
    }

    public void setModelData(List<Tree> trees) {
        // Selection is cleared first so listeners see no selection before the rows change.
        clearSelection();
        
        this.trees = trees;
        // A structure change rebuilds the table columns, which drops the widths and settings
        // applied earlier, so they are set again below.
        model.fireTableStructureChanged();
        
        setColumnMinWidth(0, 20);
        setColumnWidth(0, 20);
        setColumnMinWidth(1, 50);
        setColumnWidth(1, 50);
        
        ((JXTable) table).getColumnExt(0).setHideable(false);
        
        if ((trees != null) && (trees.size() >= 0)) {
            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableDataItemChanged(trees.size());
                }
            }
        }
    }
    
    /**
     * Linear search by id, returning the first match's position or -1; for ids [4, 7, 9] and a
     * tree with id 7 the result is 1. Throws when no list has been set.
     */
    public int getTreeIndex(Tree tree) {
        int index = -1;
        for (int i = 0; i < trees.size(); i++) {
            if (trees.get(i).getId() == tree.getId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    public List<Tree> getModelData() {
        return trees;
    }

    public void addElement(Tree tree) {
        // Ignored until a list has been set; the list must accept additions, and setModelData then
        // refreshes structure, widths and the count sent to listeners.
        if (trees != null) {
            trees.add(tree);
            setModelData(trees);
        }
    }

    public void fireModelDataDeleted(Tree tree) {
        // Matches by id rather than by object identity, then removes that position and refreshes
        // fully.
        int index = getTreeIndex(tree);
        if (index != -1) {
            trees.remove(index);
            setModelData(trees);
        }
    }

    /**
     * Refreshes rows without rebuilding columns, for callers that changed Tree objects or list
     * contents in place; any exception, such as a null list with listeners present, is logged
     * instead of thrown.
     */
    public void fireModelDataChanged() {
        try {
            model.fireTableDataChanged();
            clearSelection();
            
            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableDataItemChanged(trees.size());
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "exception occurred while table data changed", ex);
        }
    }

    /**
     * Takes a model index, not a view index.
     */
    public Tree getTree(int rowIndex) {
        return trees.get(rowIndex);
    }

    /**
     * Interface Methods.
     *
     * @param e The <code>ListSelectionEvent</code>.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        int realIndex = -1;
        //Ignore extra messages.
        int viewRow = table.getSelectedRow();
        // No selected row, for example after clearSelection, so there is nothing to report.
        if (viewRow < 0) {
            return;
        }
        // The event's last index is a view position and may be either end of the changed range, so
        // the converted model index is used instead; sorted by name, view row 0 may be model row
        // 3, and listeners then get 3.
        realIndex = table.convertRowIndexToModel(viewRow);
        
        ListSelectionModel lsm = (ListSelectionModel) e.getSource();
        int lastIndex = e.getLastIndex();
        
        if (lastIndex != realIndex) {
            // Take real list index.
            lastIndex = realIndex;
        }
        
        boolean isAdjusting = e.getValueIsAdjusting();
        // Listeners are notified only once the selection has settled, not during a drag.
        if (!isAdjusting && requireUpdate && listeners != null) {
            // Fire the event.
            Tree tree = getTree(lastIndex);
            for (TableListener listener : listeners) {
                listener.onTableRowSelected(lastIndex, tree);
            }
        }
        
        requireUpdate = true;
    }


    /**
     * Interface Methods.
     *
     * @param e The <code>MouseEvent</code>.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        // A click below the last row: listeners are told nothing is selected and the table
        // selection is cleared.
        if (row == -1) {
            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableRowSelected(-1, null);
                }
            }
            table.clearSelection();
            return;
        }
        JTable source = (JTable) e.getSource();
        //Ignore extra messages.
        int viewRow = source.getSelectedRow();
        if (viewRow < 0) {
            return;
        }
        // Uses the already updated selection rather than the clicked point, converted to a model
        // index.
        row = source.convertRowIndexToModel(viewRow);

        // double click
        if (e.getClickCount() == 2) {
            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableRowDoubleClicked(row, getTree(row));
                }
            }
        } else // single click
        if ((e.getClickCount() == 1) && (listeners != null)) {
            for (TableListener listener : listeners) {
                listener.onTableRowSelected(row, getTree(row));
            }
        }
    }

    /**
     * Interface Methods.
     *
     * @param e The <code>MouseEvent</code>.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Both press and release call showPopup because platforms differ on which event reports
        // isPopupTrigger.
        showPopup(e);
    }

    /**
     * Interface Methods.
     *
     * @param e The <code>MouseEvent</code>.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }
    
    public void showPopup(MouseEvent e) {
        if (!popupMenuEnabled) {
            return;
        }
        
        if (e.isPopupTrigger() || (commandkey && (e.getButton() == MouseEvent.BUTTON1))) {
            JTable source = (JTable) e.getSource();
            int row = source.rowAtPoint(e.getPoint());
            int column = source.columnAtPoint(e.getPoint());

            // Right-clicking an unselected row selects it first, so the popup applies to the row
            // under the pointer.
            if (!source.isRowSelected(row)) {
                source.changeSelection(row, column, false, false);
            }

            int viewRow = source.getSelectedRow();
            if (viewRow < 0) {
                return;
            }
            row = source.convertRowIndexToModel(viewRow);

            if (listeners != null) {
                for (TableListener listener : listeners) {
                    // The point is in the coordinates of the event's component.
                    listener.onTableRowPopupTriggered(e.getComponent(),
                            new Point(e.getX(), e.getY()), getTree(row));
                    // Clears the Meta flag once a listener has received the popup, so a later
                    // plain left press needs Meta pressed again.
                    commandkey = false;
                }
            }
        }
    }

    /**
     * Interface Methods.
     *
     * @param e The <code>MouseEvent</code>.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        
    }

    /**
     * Interface Methods.
     *
     * @param e The <code>MouseEvent</code>.
     */
    @Override
    public void mouseExited(MouseEvent e) {
        
    }

    /**
     * Interface Methods.
     *
     * @param e The <code>KeyEvent</code>.
     */
    @Override
    public void keyTyped(KeyEvent e) {
        
    }

    /**
     * Interface Methods.
     *
     * @param e The <code>KeyEvent</code>.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_META) {
            commandkey = true;
            // Consuming the event keeps the table's own key bindings from acting on the Meta
            // press.
            e.consume();
        }
    }

    /**
     * Interface Methods.
     *
     * @param e The <code>KeyEvent</code>.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_META) {
            commandkey = false;
        }
        
    }
    
    /**
     * Read-only view over the outer trees field, read on each call, so there is no copy to keep in
     * step.
     */
    private class TableModel
            extends AbstractTableModel {
        
        @Override
        public String getColumnName(int col) {
            return (String) columnNames[col];
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public int getRowCount() {
            if (trees == null) {
                return 0;
            }
            return trees.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Tree tree = trees.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    // Column 0 carries no value; column 1 shows the image only when the status is
                    // exactly "Opened".
                    return null;
                case 1:
                    return "Opened".equals(tree.getStatus()) ? Utils.IMAGE_OPENED : null;
                case 2:
                    return tree.getTreeName();
                case 3:
                    return tree.getFileAddress();
                case 4:
                    return tree.createdDate();
                case 5:
                    return tree.getLastOpenTimeString();
                default:
                    return null;
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }

    private void initComponents() {

        scrollPane = new JScrollPane();
        // Shows the cell's text as a tooltip only when the cell holds a non-empty String, so image
        // and empty cells show none; rowAtPoint, columnAtPoint and getValueAt all use view
        // indexes, so sorting and column moves are handled.
        table = new JXTable() {
            @Override
            public String getToolTipText(MouseEvent e) {
                String tip = null;
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);

                if (rowIndex >= 0) {
                    Object obj = getValueAt(rowIndex, colIndex);
                    if (obj != null && obj instanceof String && !((String) obj).isEmpty()) {
                        tip = ((String) obj) + "";
                    }
                }
                return tip;
            }
        };

        setName("Form"); // NOI18N
        setOpaque(false);
        setLayout(new java.awt.BorderLayout());

        scrollPane.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollPane.setName("scrollPane"); // NOI18N

        table.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        table.setModel(model);
        table.setIntercellSpacing(new java.awt.Dimension(0, 0));
        table.setName("table"); // NOI18N
        table.setRowHeight(30);
        // Single selection makes getSelectedRow the only selected row, which every handler above
        // relies on.
        table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);

        scrollPane.setViewportView(table);
        
        add(scrollPane, java.awt.BorderLayout.CENTER);
        
    }
}
