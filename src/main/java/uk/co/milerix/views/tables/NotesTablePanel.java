/*
 * Shows a list of notes in a sortable, filterable SwingX table with four read-only columns. It
 * turns selection changes, clicks and popup triggers into model row indices and passes them to
 * registered TableListener objects. The panel and its inner model share one notes list by
 * reference. setModelData swaps or refreshes that list and rebuilds the columns. filter narrows
 * the visible rows through the shared row sorter.
 */
package uk.co.milerix.views.tables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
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

import uk.co.milerix.entities.Note;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.custom.CustomTableCellRenderer;

/**
 * The panel listens to its own table for both selection and mouse events, registering itself in
 * the constructor.
 */
public class NotesTablePanel extends JPanel implements ListSelectionListener,
        MouseListener {

    /**
     * Column 0 has a blank header and always renders null; it is held to 20 pixels wide.
     */
    private String[] columnNames = {" ", "#", "Text", "Type"};
    private TableModel model;
    /**
     * Shared by reference with the caller; addElement and fireModelDataDeleted mutate this same
     * list in place.
     */
    private List<Note> notes;
    /**
     * Created lazily on the first addTableListener, so every notification loop checks it for null
     * first.
     */
    private List<TableListener> listeners;
    private TableCellRenderer renderer;
    private Color backgroundColour = Color.WHITE;
    /**
     * Sorting and filtering make view rows differ from model rows, so every handler converts view
     * indices before calling getNote.
     */
    private TableRowSorter<TableModel> sorter;
    private ListSelectionModel listSelectionModel;
    /**
     * Gates listener notification in valueChanged and is reset to true after every selection
     * event.
     */
    private boolean requireUpdate = true;

    /**
     * Creates new form NotesTablePanel
     */
    public NotesTablePanel() {
        // The model must exist before initComponents, which installs it on the table.
        model = new TableModel();
        initComponents();
        ((JXTable) table).setColumnControlVisible(true);
        // After initComponents the table's parent is the scroll pane viewport, so colouring it
        // fills the area below the last row.
        table.getParent().setBackground(backgroundColour);
        table.setAutoCreateRowSorter(true);

        // Replaces the auto-created sorter with one held in a field, so filter can install row
        // filters on it.
        sorter = new TableRowSorter<>(model);
        table.setRowSorter(sorter);
        renderer = new CustomTableCellRenderer();
        table.setDefaultRenderer(Object.class, renderer);
        ((JXTable) table).addHighlighter(
                 HighlighterFactory.createAlternateStriping(Color.WHITE, new Color(242, 246, 251)));
        listSelectionModel = table.getSelectionModel();
        listSelectionModel.addListSelectionListener(this);
        table.setSelectionModel(listSelectionModel);
        table.addMouseListener(this);
        setColumnWidth(0, 20);
    }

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

    public JTable getTable() {
        return table;
    }

    /**
     * Prefixes (?i) for case-insensitive matching. A row stays visible if a match is found in the
     * raw note text or in the type column. A pattern that fails to compile, such as "[", returns
     * early and keeps the current filter.
     */
    public void filter(String text) {
        RowFilter<TableModel, Object> rf = null;
        try {
            final Pattern pattern = Pattern.compile("(?i)" + text); //If current expression doesn't parse, don't update.
            rf = new RowFilter<TableModel, Object>() {
                @Override
                public boolean include(Entry<? extends TableModel, ? extends Object> entry) {
                    // For a TableRowSorter the entry identifier is the model row index, so it
                    // indexes notes directly and skips the HTML wrapping of column 2.
                    String noteText = notes.get((Integer) entry.getIdentifier()).getText();
                    return (noteText != null && pattern.matcher(noteText).find())
                            || pattern.matcher(entry.getStringValue(3)).find();
                }
            };
        } catch (PatternSyntaxException e) {
            return;
        }
        sorter.setRowFilter(rf);
    }

    /**
     * Only the maximum width is set, so the column can shrink but never grow past this width.
     */
    public void setColumnWidth(int columnIndex, int width) {
        TableColumn col = table.getColumnModel().getColumn(columnIndex);
        col.setMaxWidth(width);
    }

    public void setBackgroundColor(Color color) {
        this.backgroundColour = color;
        table.getParent().setBackground(backgroundColour);
    }

    /**
     * Listeners receive (-1, null) whether or not a row was selected.
     */
    public void clearSelection() {
        listSelectionModel.clearSelection();
        if (listeners != null) {
            for (TableListener listener : listeners) {
                listener.onTableRowSelected(-1, null);
            }
        }
    }

    public void setModelData(List<Note> notes) {
        // Clearing first tells listeners about the deselection before the list changes under them.
        clearSelection();
        this.notes = notes;
        // A structure change rebuilds the columns and drops earlier widths, so the widths and the
        // fixed first column are set again below.
        model.fireTableStructureChanged();
                
        setColumnWidth(0, 20);
        setColumnWidth(1, 25);
        ((JXTable) table).getColumnExt(0).setHideable(false);
        
        if (notes != null && notes.size() >= 0) {
            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableDataItemChanged(notes.size());
                }
            }
        }
    }

    /**
     * Linear search comparing ids. With notes whose ids are 5, 7 and 9, searching for id 7 returns
     * 1; an absent id returns -1.
     */
    public int getNoteIndex(Note note) {
        int index = -1;

        for (int i = 0; i < notes.size(); i++) {            
            if(notes.get(i).getId() == note.getId()) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Does nothing until setModelData has supplied a list; otherwise it appends and rebuilds the
     * whole table.
     */
    public void addElement(Note note) {
        if (notes != null) {
            notes.add(note);
            setModelData(notes);
        }
    }

    public void fireModelDataDeleted(Note note) {
        int index = getNoteIndex(note);
        if (index != -1) {
            notes.remove(index);
            setModelData(notes);
        }
    }

    /**
     * Keeps the columns and their widths; only the row contents are refreshed before the selection
     * is cleared.
     */
    public void fireModelDataChanged() {
        model.fireTableDataChanged();
        clearSelection();
    }

    /**
     * Takes a model index, not a view row.
     */
    public Note getNote(int rowIndex) {
        return notes.get(rowIndex);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {

        // Uses the table's current selected row rather than the event's index range. If sorting
        // puts model row 3 at view row 0, listeners receive 3.
        int realIndex = -1;
        
        int viewRow = table.getSelectedRow();
        if (viewRow < 0) {
            //Selection got filtered away.
            return;
        } else {
            realIndex = table.convertRowIndexToModel(viewRow);
        }

        ListSelectionModel lsm
                = (ListSelectionModel) e.getSource();
        int lastIndex = e.getLastIndex();

        if (lastIndex != realIndex) {
            lastIndex = realIndex;
        }

        boolean isAdjusting = e.getValueIsAdjusting();
        // Listeners hear of the selection only once the adjusting sequence has ended.
        if (!isAdjusting && requireUpdate) {
            if (listeners != null) {
                Note note = getNote(lastIndex);
                for (TableListener listener : listeners) {
                    listener.onTableRowSelected(lastIndex, note);
                }
            }
        }

        requireUpdate = true;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

        // A click below the last row gives -1, which is treated as a request to deselect.
        int row = table.rowAtPoint(e.getPoint());

        if (row == -1) {

            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableRowSelected(-1, null);
                }
            }
            table.clearSelection();

            return;
        }

        // The index comes from the current selection rather than the clicked point, converted to a
        // model index.
        JTable source = (JTable) e.getSource();
        int viewRow = source.getSelectedRow();
        if (viewRow < 0) {
            //Selection got filtered away.
            return;
        } else {
            row = source.convertRowIndexToModel(viewRow);
        }

        // Two clicks notify a double click and one click a selection; higher click counts notify
        // nothing. A click that changes the selection may also reach listeners through
        // valueChanged.
        if (e.getClickCount() == 2) {

            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableRowDoubleClicked(row, getNote(row));
                }
            }
        } else if (e.getClickCount() == 1) {
            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableRowSelected(row, getNote(row));
                }
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The popup trigger is checked on both press and release because platforms differ on which
        // event carries it.
        showPopup(e);
    }

    public void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            JTable source = (JTable) e.getSource();
            int row = source.rowAtPoint(e.getPoint());
            int column = source.columnAtPoint(e.getPoint());

            // Right-clicking an unselected row selects it first, so the popup acts on the row
            // under the cursor.
            if (!source.isRowSelected(row)) {
                source.changeSelection(row, column, false, false);
            }

            int viewRow = source.getSelectedRow();
            if (viewRow < 0) {
                //Selection got filtered away.
                return;
            } else {
                row = source.convertRowIndexToModel(viewRow);
            }

            if (listeners != null) {
                for (TableListener listener : listeners) {
                    // The point is in the coordinates of the component that received the event.
                    listener.onTableRowPopupTriggered(e.getComponent(),
                            new Point(e.getX(), e.getY()), getNote(row));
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
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * A read-only view onto the outer notes list; it keeps no rows of its own.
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

            // Returning 0 while notes is null means getValueAt is never asked for a row in that
            // state.
            if (notes == null) {
                return 0;
            } else {
                return notes.size();
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            Note note = notes.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return null;
                case 1:
                    // Only a private value of exactly 1 shows the key image.
                    if (note.getPrivate() == 1) {
                        return Utils.IMAGE_KEY;
                    } else {
                        return null;
                    }
                case 2:
                    // Column 2 values carry 45 characters of markup around the text, and the
                    // tooltip code below relies on this string.
                    return "<html><p style=\"padding-top:3px;\">" + note.getText() + "</p></html>";
                case 3:
                    return note.getType();
                default:
                    return null;
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        scrollPane = new JScrollPane();
        // The anonymous subclass overrides getToolTipText to build tooltips from cell values.
        table = new org.jdesktop.swingx.JXTable() {
            @Override
            public String getToolTipText(MouseEvent e) {

                String tip = null;
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);

                // Abort if the cursor is not over any row.
                if (rowIndex < 0) {
                    return tip;
                }

                // JTable.getValueAt takes view indices and converts them to the model itself.
                Object obj = getValueAt(rowIndex, colIndex);

                if (obj != null) {
                    if ((obj instanceof String) && (!((String) obj).isEmpty())) {
                        // Because of the 45 characters of markup, every text cell in column 2
                        // takes this branch and gets a fixed 400-pixel box so the text wraps.
                        if (colIndex == 2 && ((String) obj).length() >= 40) {
                            tip = "<html><div style=\"width:400px;\">" + obj + "</div></html>";
                        } else {
                            tip = "" + obj;
                        }
                    }
                }

                return tip;
            }
        };

        setName("Form");
        setOpaque(false);
        setLayout(new BorderLayout());

        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        scrollPane.setName("scrollPane");

        table.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        table.setModel(model);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setName("table");
        table.setOpaque(false);
        table.setRowHeight(25);
        // Single selection means getSelectedRow identifies the only selected row used by the
        // handlers above.
        table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);        

        scrollPane.setViewportView(table);

        add(scrollPane, BorderLayout.CENTER);
    }
    /**
     * Assigned in initComponents, which the constructor calls before any other use.
     */
    private JScrollPane scrollPane;
    private JTable table;
}
