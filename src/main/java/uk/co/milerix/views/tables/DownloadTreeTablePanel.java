package uk.co.milerix.views.tables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;

import uk.co.milerix.entities.Tree;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.views.custom.CustomTableCellRenderer;

/**
 * Table panel listing trees.
 *
 */
public class DownloadTreeTablePanel extends JPanel implements ListSelectionListener, MouseListener {

  // Table variables
  private String[] columnNames = new String[] { " ", "Tree Name", "Last Modified" };
  private TableModel model;
  private List<Tree> trees;
  private List<TableListener> listeners;
  private TableCellRenderer renderer;
  private Color backgroundColour = Color.WHITE;
  private ListSelectionModel listSelectionModel;
  private boolean popupMenuEnabled = false;

  /** Creates a new table panel. */
  public DownloadTreeTablePanel() {
    // Initiate Model
    model = new TableModel();
    initComponents();
    table.getParent().setBackground(backgroundColour);
    table.setAutoCreateRowSorter(true);

    // Change cell renderer
    renderer = new CustomTableCellRenderer();
    table.setDefaultRenderer(Object.class, renderer);

    // Add table row highlighters
    ((JXTable) table).addHighlighter(HighlighterFactory.createAlternateStriping(Color.WHITE,
        new Color(242, 246, 251)));

    // Listen for changes in the selection
    listSelectionModel = table.getSelectionModel();
    listSelectionModel.addListSelectionListener(this);
    table.setSelectionModel(listSelectionModel);

    // Listen for mouse events in the JTable
    table.addMouseListener(this);

    // Set up column width
    setColumnWidth(0, 20);
  }

  public void setColumnWidth(int columnIndex, int width) {
    TableColumn col = table.getColumnModel().getColumn(columnIndex);
    col.setMaxWidth(width);
  }

  public void setBackgroundColor(Color color) {
    backgroundColour = color;
    table.getParent().setBackground(backgroundColour);
  }

  public void clearSelection() {
    listSelectionModel.clearSelection();
    if (listeners != null) {
      for (TableListener listener : listeners) {
        listener.onTableRowSelected(-1, null);
      }
    }
  }

  public void setModelData(List<Tree> trees) {
    // Reset selection
    listSelectionModel.clearSelection();
    this.trees = trees;
    model.fireTableDataChanged();

    // Set up column width
    setColumnWidth(0, 20);
    ((JXTable) table).getColumnExt(0).setHideable(false);

    if (trees != null && trees.size() >= 0) {
      if (listeners != null) {
        for (TableListener listener : listeners) {
          listener.onTableDataItemChanged(trees.size());
        }
      }
    }
  }

  public int getTreeIndex(Tree tree) {
    int index = -1;
    for (int i = 0; i < trees.size(); i++) {
      if (trees.get(i).getGuid() == tree.getGuid()) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * Gets the tree model data from the table view.
   *
   * @return A list of trees.
   */
  public List<Tree> getModelData() {
    return trees;
  }

  /**
   * Adds a tree to the tree table.
   *
   * @param tree An Tree object.
   */
  public void addElement(Tree tree) {
    if (trees != null) {
      trees.add(tree);
      setModelData(trees);
    }
  }

  /**
   * Deletes a tree from of the tree table.
   *
   * @param tree An Tree object.
   */
  public void fireModelDataDeleted(Tree tree) {
    int index = getTreeIndex(tree);
    // Only if it exists in the list...
    if (index != -1) {
      trees.remove(index);
      setModelData(trees);
    }
  }

  /**
   * Causes the table to be updated.
   */
  public void fireModelDataChanged() {
    model.fireTableDataChanged();
  }

  /**
   * Gets the tree at the specified row.
   *
   * @param rowIndex The row index.
   * @return An Tree object.
   */
  public Tree getTree(int rowIndex) {
    return trees.get(rowIndex);
  }

  /**
   * Gets the currently selected tree.
   *
   * @return An Tree object.
   */
  public Tree getSelectedTree() {
    Tree tree = null;
    int viewRow = table.getSelectedRow();
    if (viewRow >= 0) {
      int realIndex = table.convertRowIndexToModel(viewRow);
      tree = getTree(realIndex);
    }
    return tree;
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    int realIndex = -1;
    int viewRow = table.getSelectedRow();
    if (viewRow < 0) {
      return;
    } else {
      realIndex = table.convertRowIndexToModel(viewRow);
    }

    // Default behaviour is updating the views every time an item is
    // selected in the table
    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
    int lastIndex = e.getLastIndex();
    if (lastIndex != realIndex) {
      lastIndex = realIndex;
    }

    boolean isAdjusting = e.getValueIsAdjusting();
    if (!isAdjusting && lastIndex >= 0) {
      if (listeners != null) {
        Tree tree = getTree(lastIndex);
        for (TableListener listener : listeners) {
          listener.onTableRowSelected(lastIndex, tree);
        }
      }
      firePropertyChange("TreeSelected", false, true);
      firePropertyChange("TreeName", "", getTree(realIndex).getTreeName());
    } else {
      firePropertyChange("TreeSelected", true, false);
    }
  }

  @Override
  public void mouseClicked(MouseEvent e) {

    int row = table.rowAtPoint(e.getPoint());

    // Notify listeners when clicked outside any row
    if (row == -1) {
      if (listeners != null) {
        for (TableListener listener : listeners) {
          listener.onTableRowSelected(-1, null);
        }
      }
      return;
    }
  }

  @Override
  public void mousePressed(MouseEvent e) {
    showPopup(e);
  }

  public void showPopup(MouseEvent e) {
    if (!popupMenuEnabled) {
      return;
    }
    if (e.isPopupTrigger()) {
      JTable source = (JTable) e.getSource();
      int row = source.rowAtPoint(e.getPoint());
      int column = source.columnAtPoint(e.getPoint());

      // Select the row under the cursor if not already selected
      if (!source.isRowSelected(row)) {
        source.changeSelection(row, column, false, false);
      }
      int viewRow = source.getSelectedRow();
      if (viewRow < 0) {
        // Selection got filtered away.
      } else {
        row = source.convertRowIndexToModel(viewRow);
        if (listeners != null) {
          for (TableListener listener : listeners) {
            listener.onTableRowPopupTriggered(e.getComponent(), new java.awt.Point(e.getX(), e.getY()),
                getTree(row));
          }
        }
      }
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    showPopup(e);
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    // Dont care about this
  }

  @Override
  public void mouseExited(MouseEvent e) {
    // Dont care about this
  }

  /**
   * TableModel for this View
   */
  private class TableModel extends AbstractTableModel {

    @Override
    public String getColumnName(int col) {
      return columnNames[col];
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
          return null;
        case 1:
          return tree.getTreeName();
        case 2:
          return tree.getDateTimestamp();
        default:
          return null;
      }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      // We don't need editing capability at present
      return false;
    }
  }

  /**
   * This method is called from within the constructor to initialize the form.
   *
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {//GEN-BEGIN:initComponents

    scrollPane = new javax.swing.JScrollPane();
    table = new JXTable() {
      //Implement table cell tool tips.
      @Override
      public String getToolTipText(java.awt.event.MouseEvent e) {
        String tip = null;
        java.awt.Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        int colIndex = columnAtPoint(p);

        if (rowIndex >= 0) {
          Object obj = getValueAt(rowIndex, colIndex);
          if (obj != null && obj instanceof String && !((String) obj).isEmpty()) {
            tip = "" + obj;
          }
        }

        return tip;
      }
    };

    setName("Form"); // NOI18N
    setOpaque(false);
    setLayout(new java.awt.BorderLayout());

    scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    scrollPane.setName("scrollPane"); // NOI18N

    table.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    table.setModel(model);
    table.setIntercellSpacing(new java.awt.Dimension(0, 0));
    table.setName("table"); // NOI18N
    table.setRowHeight(30);
    table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    table.setShowHorizontalLines(false);
    table.setShowVerticalLines(false);
    scrollPane.setViewportView(table);

    add(scrollPane, java.awt.BorderLayout.CENTER);
  }//GEN-END:initComponents

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JScrollPane scrollPane;
  private javax.swing.JTable table;
  // End of variables declaration//GEN-END:variables

}
