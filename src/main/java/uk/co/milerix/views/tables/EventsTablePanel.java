/*
 * Shows a list of Fact objects in a single-selection, sortable SwingX table with seven columns. It
 * reports row selection, double clicks, popup triggers and row-count changes to registered
 * TableListener objects. The inner model reads the panel's facts list directly, so every
 * replacement or change goes through setModelData or fireModelDataChanged. Those methods sort the
 * list, notify the model, then restore column widths, visibility and horizontal scrolling from a
 * "key=value;" preference string captured just before. Indexes passed to listeners are model
 * indexes into the sorted list.
 */
package uk.co.milerix.views.tables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.table.TableColumnExt;

import uk.co.milerix.entities.Fact;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.custom.CustomTableCellRenderer;

/**
 * Table panel listing facts.
 *
 */
public class EventsTablePanel extends JPanel implements ListSelectionListener, MouseListener {

  // Table variables
  private String[] columnNames = new String[] { "Fact", "Date", "Place", "Notes", "Sources", "Media",
      "Privacy" };
  /**
   * Holds no rows of its own: every getter reads the enclosing panel's facts and columnNames
   * fields.
   */
  private EventsTableModel model;
  /**
   * Held by reference and sorted in place; a row index in the model is an index into this list.
   * May be null, in which case the model reports zero rows.
   */
  private List<Fact> facts;
  /**
   * Null until the first addTableListener call, which is why every notification loop checks for
   * null first.
   */
  private List<TableListener> listeners;
  private TableCellRenderer renderer;
  /**
   * Replaces the sorter that setAutoCreateRowSorter installs; its comparator for column 1 is set
   * again on each setModelData call.
   */
  private TableRowSorter<EventsTableModel> sorter;
  private Color backgroundColour = Color.WHITE;
  private ListSelectionModel listSelectionModel;
  /**
   * Checked by valueChanged, which sets it back to true after every event; while false, the next
   * settled selection would not be reported.
   */
  private boolean requireUpdate = true;
  private JButton noteButton;
  private JButton citationButton;
  private JButton mediaButton;
  /**
   * The last layout string captured by getTablePreference or applied by setTablePreference.
   */
  private String preferences = "";

  /**
   * Creates a new table panel.
   */
  public EventsTablePanel() {
    // Initiate Model
    model = new EventsTableModel();
    // Must run first, because it creates eventsTable and the scroll pane that every following line
    // uses.
    initComponents();
    ((JXTable) eventsTable).setColumnControlVisible(true);
    // The parent is the scroll pane's viewport, set by setViewportView in initComponents.
    eventsTable.getParent().setBackground(backgroundColour);
    eventsTable.setAutoCreateRowSorter(true);

    // Installed after the auto-created sorter, so this instance is the one the table sorts with.
    sorter = new TableRowSorter<EventsTableModel>();
    eventsTable.setRowSorter(sorter);
    sorter.setModel(model);

    // Change cell renderer
    renderer = new CustomTableCellRenderer();
    // AbstractTableModel reports Object.class for every column, so this renderer draws all seven
    // columns.
    eventsTable.setDefaultRenderer(Object.class, renderer);

    // Add table row highlighters
    ((JXTable) eventsTable).addHighlighter(HighlighterFactory.createAlternateStriping(Color.WHITE,
        new Color(242, 246, 251)));

    // Listen for changes in the selection
    listSelectionModel = eventsTable.getSelectionModel();
    // The table keeps the same selection model, so setting it again changes nothing; the listener
    // wiring is what matters.
    listSelectionModel.addListSelectionListener(this);
    eventsTable.setSelectionModel(listSelectionModel);

    // Add mouse listener
    eventsTable.addMouseListener(this);

    // Set maxWidth
    ((JXTable) eventsTable).setHorizontalScrollEnabled(true);
    // Caps the Notes, Sources, Media and Privacy columns at 70 pixels; the indexes are positions
    // in the column model at construction.
    setColumnMaxWidth(6, 70);
    setColumnMaxWidth(3, 70);
    setColumnMaxWidth(4, 70);
    setColumnMaxWidth(5, 70);
  }

  /**
   * Builds, for each column, a width entry and a visibility entry, then a scroll flag with no
   * trailing semicolon, e.g. "wDate=150;vDate=true;...;scroll=true". The result is stored in
   * preferences as well as returned. A column whose lookup throws ArrayIndexOutOfBoundsException
   * is left out.
   */
  public String getTablePreference() {
    JXTable table = (JXTable) eventsTable;
    StringBuilder result = new StringBuilder();
    for (int index = 0; index < columnNames.length; index++) {
      TableColumnExt col;
      try {
        col = table.getColumnExt(columnNames[index]);
      } catch (ArrayIndexOutOfBoundsException ex) {
        continue;
      }
      // setTablePreference passes the text after the prefix back to getColumnExt, so this title is
      // the lookup key when the layout is restored.
      String title = col.getTitle();

      // Save width to value
      result.append("w").append(title).append("=").append(col.getWidth()).append(";");

      // Save visibility
      result.append("v").append(title).append("=").append(col.isVisible()).append(";");
    }

    // Ensure scroll is correct
    result.append("scroll=").append(table.isHorizontalScrollEnabled());

    preferences = result.toString();
    return preferences;
  }

  /**
   * Splits on ';' and then '='; entries that do not split into exactly two parts are ignored. Keys
   * are tested in order: a leading w sets preferred width, a leading v sets visibility, and scroll
   * sets horizontal scrolling. For example, "wDate=150" becomes column "Date" with preferred width
   * 150. A non-numeric width is swallowed by the empty catch.
   */
  public void setTablePreference(String preferences) {
    this.preferences = preferences;

    JXTable table = (JXTable) eventsTable;
    String[] prefs = preferences.split(";");
    for (int index = 0; index < prefs.length; index++) {
      String pref = prefs[index];
      String[] ps = pref.split("=");
      if (ps.length == 2) {
        String key = ps[0];
        String value = ps[1];

        // Set all column widths
        if (key.startsWith("w")) {
          // The anchored pattern strips only the first character, so a title that itself begins
          // with w stays intact.
          key = key.replaceAll("^w", "");
          TableColumnExt col = table.getColumnExt(key);
          try {
            int v = Integer.parseInt(value);
            col.setPreferredWidth(v);
          }
          catch (Exception e) {

          }
        }

        // Set all column visibilities
        else if (key.startsWith("v")) {
          key = key.replaceAll("^v", "");
          TableColumnExt col = table.getColumnExt(key);
          try {
            boolean enabled = Boolean.parseBoolean(value);
            col.setVisible(enabled);
          }
          catch (Exception e) {

          }
        }

        // Set the horizontal scroll status
        else if (key.startsWith("scroll")) {
          // Boolean.parseBoolean does not throw; it returns true only for "true" in any case, so
          // "scroll=yes" turns scrolling off.
          boolean enabled = true;
          try {
            enabled = Boolean.parseBoolean(value);
          }
          catch (Exception e) {

          }
          finally {
            table.setHorizontalScrollEnabled(enabled);
          }
        }
      }
    }
  }

  /**
   * Duplicates are allowed, so a listener added twice is notified twice for each event.
   */
  public void addTableListener(TableListener listener) {
    if (listeners == null) {
      listeners = new ArrayList<TableListener>();
    }
    listeners.add(listener);
  }

  /**
   * Removes one occurrence; does nothing when no listener has been registered.
   */
  public void removeTableListener(TableListener listener) {
    if (listeners != null && !listeners.isEmpty()) {
      listeners.remove(listener);
    }
  }

  /**
   * columnIndex is a position in the table's column model; an index outside its range fails in
   * getColumn.
   */
  public void setColumnMaxWidth(int columnIndex, int width) {
    TableColumn col = eventsTable.getColumnModel().getColumn(columnIndex);
    col.setMaxWidth(width);
  }

  /**
   * Clearing fires valueChanged, which returns early because no row is selected; listeners are
   * then told explicitly with (-1, null).
   */
  public void clearSelection() {
    listSelectionModel.clearSelection();
    if (listeners != null) {
      for (TableListener listener : listeners) {
        listener.onTableRowSelected(-1, null);
      }
    }
  }

  /**
   * Captures the layout before the structure change, because the table rebuilds its columns from
   * the model and would otherwise lose widths and visibility. A null list is accepted: the table
   * shows no rows and listeners receive no count.
   */
  public void setModelData(List<Fact> facts) {
    // Ensure we retain the view state
    preferences = getTablePreference();
    // Sort out selections
    clearSelection();

    // Now sort
    if (facts != null) {
      // Sorts the caller's own list in place; that same list then becomes the panel's facts.
      Collections.sort(facts, new Comparator<Fact>() {
        @Override
        public int compare(Fact f1, Fact f2) {
          return f1.compareTo(f2);
        }
      });
    }
    this.facts = facts;
    model.fireTableStructureChanged();
    sorter.setModel(model);
    // Column 1 holds the Fact itself, so sorting the Date column uses Fact.compareTo. For f1 null
    // and f2 set, it returns 1, which places nulls last.
    sorter.setComparator(1, new Comparator<Fact>() {
      @Override
      public int compare(Fact f1, Fact f2) {
        // Equal ? Neither is less than the other
        if (f1 == f2) {
          return 0;
        }

        // Nulls sort after everything else
        if (f1 == null) {
          return 1;
        }
        if (f2 == null) {
          return -1;
        }

        return f1.compareTo(f2);
      }
    });

    // Set current view state
    setTablePreference(preferences);

    // Listeners receive the new size, e.g. 0 after an empty list is set.
    if (facts != null && facts.size() >= 0) {
      if (listeners != null) {
        for (TableListener listener : listeners) {
          listener.onTableDataItemChanged(facts.size());
        }
      }
    }
  }

  /**
   * Linear scan that compares ids with == and returns the first matching model index, or -1.
   * Requires facts to be non-null.
   */
  public int getFactIndex(Fact fact) {
    int index = -1;
    for (int i = 0; i < facts.size(); i++) {
      if (facts.get(i).getId() == fact.getId()) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * Gets the fact at the specified row.
   *
   * @param rowIndex The row index.
   * @return A Fact object.
   */
  public Fact getFact(int rowIndex) {
    // rowIndex is a model index; callers in this class convert view rows before calling.
    return facts.get(rowIndex);
  }

  /**
   * Adds a fact to the events table.
   *
   * @param fact An Fact object.
   */
  public void addElement(Fact fact) {
    // Ignored until a list has been set; setModelData re-sorts, so the new fact need not end up in
    // the last row.
    if (facts != null) {
      facts.add(fact);
      setModelData(facts);
    }
  }

  /**
   * Finds the fact by id, removes it, and refreshes the table without a structure change; if no id
   * matches, nothing happens.
   */
  public void fireModelDataDeleted(Fact fact) {
    int index = getFactIndex(fact);
    if (index != -1) {
      facts.remove(index);
      preferences = getTablePreference();
      fireModelDataChanged();
      clearSelection();
      setTablePreference(preferences);
    }
  }

  /**
   * For in-place changes: re-sorts so model indexes follow natural order again. A data change
   * keeps the existing columns, and clearing the selection prevents listeners from holding a stale
   * index.
   */
  public void fireModelDataChanged() {
    if (facts != null) {
      Collections.sort(facts, new Comparator<Fact>() {
        @Override
        public int compare(Fact f1, Fact f2) {
          return f1.compareTo(f2);
        }
      });
    }
    preferences = getTablePreference();
    model.fireTableDataChanged();
    clearSelection();
    setTablePreference(preferences);
  }

  /**
   * Method to handle mouse click events on the table.
   *
   * @param e A mouse event
   */
  @Override
  public void mouseClicked(MouseEvent e) {

    JTable source = (JTable) e.getSource();
    // rowAtPoint gives a view row, or -1 when the click lands below the last row.
    int row = source.rowAtPoint(e.getPoint());

    // Deselect if clicked outside
    if (row == -1) {
      if (listeners != null) {
        for (TableListener listener : listeners) {
          listener.onTableRowSelected(-1, null);
        }
      }
      source.clearSelection();
      return;
    }

    // Uses the table's selected row rather than the row under the pointer, converted to a model
    // index for the listeners.
    if (e.getClickCount() == 2) {
      int viewRow = source.getSelectedRow();
      if (viewRow < 0) {
        // Selection got filtered away.
        return;
      } else {
        row = source.convertRowIndexToModel(viewRow);

        if (listeners != null) {
          for (TableListener listener : listeners) {
            listener.onTableRowDoubleClicked(row, getFact(row));
          }
        }
      }
    } else if (e.getClickCount() == 1) {

      // JTable.getValueAt takes view coordinates, so viewRow and this column index are used
      // unconverted.
      int column = source.columnAtPoint(e.getPoint());

      int viewRow = eventsTable.getSelectedRow();
      if (viewRow < 0) {
        // Selection got filtered away.
        return;
      } else {
        row = eventsTable.convertRowIndexToModel(viewRow);
        Object value = source.getValueAt(viewRow, column);

        // Perform click if the object was a button
        if (value instanceof JButton) {
          ((JButton) value).doClick();
          return;
        }
      }
    }
  }

  /**
   * Method to handle mouse press events on the table.
   *
   * @param e A mouse event
   */
  @Override
  public void mousePressed(MouseEvent e) {
    showPopup(e);
  }

  /**
   * Called from both press and release, because platforms differ in which of the two events is the
   * popup trigger.
   */
  public void showPopup(MouseEvent e) {
    if (e.isPopupTrigger()) {
      JTable source = (JTable) e.getSource();
      int row = source.rowAtPoint(e.getPoint());
      int column = source.columnAtPoint(e.getPoint());

      // Select the row under the cursor if not already selected
      if (!source.isRowSelected(row)) {
        // Right-clicking an unselected row selects it first, so the popup applies to the row under
        // the pointer.
        source.changeSelection(row, column, false, false);
      }
      int viewRow = source.getSelectedRow();
      if (viewRow < 0) {
        // Selection got filtered away.
      } else {
        row = source.convertRowIndexToModel(viewRow);
        if (listeners != null) {
          for (TableListener listener : listeners) {
            // The point is in the coordinates of the event's component, which is what a popup
            // shown on that component needs.
            listener.onTableRowPopupTriggered(e.getComponent(), new java.awt.Point(e.getX(), e.getY()),
                getFact(row));
          }
        }
      }
    }
  }

  /**
   * Method to handle mouse release events on the table.
   *
   * @param e A mouse event
   */
  @Override
  public void mouseReleased(MouseEvent e) {
    showPopup(e);
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    // Don't care about this
  }

  @Override
  public void mouseExited(MouseEvent e) {
    // Don't care about this
  }

  /**
   * Method to handle list selection on the table.
   *
   * @param e A List selection event
   */
  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Ensure a valid selection was made
    int realIndex = -1;
    // Reads the table's single selected row rather than the event's index range, which can include
    // the row being deselected.
    int viewRow = eventsTable.getSelectedRow();
    if (viewRow < 0) {
      return;
    } else {
      realIndex = eventsTable.convertRowIndexToModel(viewRow);
    }

    // Default behaviour is updating the views every time an item is
    // selected in the table
    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
    // The event index is always replaced by the converted model index; e.g. view row 2 showing
    // model row 5 reports 5 with facts.get(5).
    int lastIndex = e.getLastIndex();
    if (lastIndex != realIndex) {
      lastIndex = realIndex;
    }
    boolean isAdjusting = e.getValueIsAdjusting();
    // Skipping adjusting events means a drag across rows yields one notification, sent when the
    // selection settles.
    if (!isAdjusting && requireUpdate) {
      Fact fact = getFact(lastIndex);
      if (listeners != null) {
        for (TableListener listener : listeners) {
          listener.onTableRowSelected(lastIndex, fact);
        }
      }
    }
    requireUpdate = true;
  }

  /**
   * TableModel for this View
   */
  private class EventsTableModel extends AbstractTableModel {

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
      if (facts == null) {
        return 0;
      }
      return facts.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // rowIndex is a model index into the sorted facts list.
      Fact fact = facts.get(rowIndex);
      switch (columnIndex) {
        case 0:
          // Shows the fact type's getFtype value when a type is set, otherwise the custom type
          // text.
          if (fact.getFactType() != null) {
            return fact.getFactType().getFtype();
          } else {
            return fact.getCustomType();
          }
        case 1:
          // Returns the whole Fact so the row sorter's column-1 comparator and the custom renderer
          // both receive it.
          return fact;
        case 2:
          return fact.getPlace();
        case 3:
          // Every row with notes returns the same button instance; rows without notes give null
          // and render empty.
          return (fact.hasNotes() ? createNoteButton() : null);
        case 4:
          return (fact.hasCitations() ? createCitationButton() : null);
        case 5:
          return (fact.hasMedia() ? createMediaButton() : null);
        case 6:
          // getPrivate must not be null; only the value 1 shows the key image.
          return fact.getPrivate().shortValue() == 1 ? Utils.IMAGE_KEY : null;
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
   * Built once and shared by all rows, so a listener fires for a click on any row's note cell.
   */
  private JButton createNoteButton() {
    if (noteButton == null) {
      noteButton = new JButton();
      noteButton.setIcon(Utils.IMAGE_CHECKED);
      noteButton.setToolTipText(null);
      noteButton.setPreferredSize(new Dimension(20, 20));
    }
    return noteButton;
  }

  /**
   * Each call adds another listener; earlier ones stay registered.
   */
  public void setNoteButtonActionListener(ActionListener listener) {
    createNoteButton().addActionListener(listener);
  }

  /**
   * Same shared-instance rule as the note button, for the Sources column.
   */
  private JButton createCitationButton() {
    if (citationButton == null) {
      citationButton = new JButton();
      citationButton.setIcon(Utils.IMAGE_CHECKED);
      citationButton.setToolTipText(null);
      citationButton.setPreferredSize(new Dimension(20, 20));
    }
    return citationButton;
  }

  public void setCitationButtonActionListener(ActionListener listener) {
    createCitationButton().addActionListener(listener);
  }

  /**
   * Same shared-instance rule as the note button, for the Media column.
   */
  private JButton createMediaButton() {
    if (mediaButton == null) {
      mediaButton = new JButton();
      mediaButton.setIcon(Utils.IMAGE_CHECKED);
      mediaButton.setToolTipText(null);
      mediaButton.setPreferredSize(new Dimension(20, 20));
    }
    return mediaButton;
  }

  public void setMediaButtonActionListener(ActionListener listener) {
    createMediaButton().addActionListener(listener);
  }

  /**
   * This method is called from within the constructor to initialize the form.
   *
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {//GEN-BEGIN:initComponents

    eventsScrollPane = new javax.swing.JScrollPane();
    // The constructor casts eventsTable to JXTable, which holds because this anonymous subclass is
    // the only instance created.
    eventsTable = new JXTable() {
      //Implement table cell tool tips.
      @Override
      public String getToolTipText(java.awt.event.MouseEvent e) {
        String tip = null;
        java.awt.Point p = e.getPoint();
        int rowIndex = rowAtPoint(p);
        int colIndex = columnAtPoint(p);

        // Only non-empty String values give a tooltip, so button, icon and Fact cells show none;
        // pointer positions outside any row give null.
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

    eventsScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    eventsScrollPane.setName("eventsScrollPane"); // NOI18N

    eventsTable.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    // The model is attached here, before the constructor installs its own sorter on it.
    eventsTable.setModel(model);
    eventsTable.setIntercellSpacing(new java.awt.Dimension(0, 0));
    eventsTable.setName("eventsTable"); // NOI18N
    eventsTable.setOpaque(false);
    eventsTable.setRowHeight(25);
    // Single selection lets getSelectedRow stand for the whole selection throughout the panel.
    eventsTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    eventsTable.setShowHorizontalLines(false);
    eventsTable.setShowVerticalLines(false);
    eventsScrollPane.setViewportView(eventsTable);

    add(eventsScrollPane, java.awt.BorderLayout.CENTER);
  }//GEN-END:initComponents

  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JScrollPane eventsScrollPane;
  /**
   * Declared as JTable, so each JXTable feature is reached through a cast.
   */
  private javax.swing.JTable eventsTable;
  // End of variables declaration//GEN-END:variables

}
