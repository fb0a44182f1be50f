/*
 * Shows a list of Individual objects in a sortable, filterable JXTable with five columns (a
 * selection cell, forename, surname, birth and death) and passes selection and mouse events on to
 * registered TableListeners. The inner PeopleTableModel reads straight from the panel's
 * individuals list, so every change to that list has to be followed by setModelData or one of the
 * fire methods before the table shows it. Row indexes handed to listeners and to getIndividual are
 * model indexes, which are converted from view indexes whenever sorting or filtering could make
 * them differ. The reaction string and the selectionMode field together decide which callbacks
 * fire and whether column 0 acts as an editable checkbox.
 */
package uk.co.milerix.views.tables;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.swingx.JXTable;

import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.IndividualName;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.views.custom.PeopleTableCellRenderer;

public class PeopleTablePanel extends JPanel implements
        ListSelectionListener, MouseListener {

    /**
     * Header names, in model column order; the comparators in setModelData (3 and 4), the regex
     * filter (1 to 4) and the "#", "Birth" and "Death" lookups in setColumnVisible all rely on
     * these positions and texts.
     */
    private String[] columnNames = { "#", "Forename", "Surname", "Birth",
            "Death" }; // track column

    private PeopleTableModel model; // data storage and tools
    private List<Individual> individuals; // model data items
    private java.util.List<TableListener> listeners;
    private TableCellRenderer renderer; // table renderer
    private Color backgroundColour = new java.awt.Color(220, 226, 233);
    private javax.swing.table.TableRowSorter<PeopleTableModel> sorter;
    private javax.swing.ListSelectionModel listSelectionModel;
    /**
     * Set to false by changeSelectedRow around a selection made in code, so that valueChanged
     * skips its listener callbacks; valueChanged sets it back to true at the end of every event.
     */
    private boolean requireUpdate = true; // track list selection changes
    /**
     * Read by valueChanged, mouseClicked and showPopup: "first" and "second" fix the index passed
     * on selection, and only "first" lets double-click and popup callbacks through.
     */
    private String reaction = "first";
    /**
     * Holds each column removed by setColumnVisible, keyed by header text, so the same TableColumn
     * object can be put back later.
     */
    private HashMap<String, TableColumn> columnDictionary = new HashMap<String, TableColumn>(); // track
                                                                                                // column
                                                                                                // data
    private boolean popupMenuEnabled = true; // default to used custom popup
                                             // menu
    private int selectionMode = javax.swing.ListSelectionModel.SINGLE_SELECTION; // default
                                                                                 // to
                                                                                 // single
                                                                                 // select

    private javax.swing.JCheckBoxMenuItem birthCheckBoxMenuItem;
    private javax.swing.JButton columnButton;
    private javax.swing.JPopupMenu columnPopupMenu;
    private javax.swing.JCheckBoxMenuItem deathCheckBoxMenuItem;
    private javax.swing.JCheckBoxMenuItem genderCheckBoxMenuItem;
    private javax.swing.JTable peopleTable;
    private javax.swing.JScrollPane scrollPanel;

    /**
     * Creates a new instance of PeopleTablePanel
     */
    public PeopleTablePanel() {

        // The model must exist before initComponents, which installs it on the table.
        model = new PeopleTableModel();
        initComponents();
        ((org.jdesktop.swingx.JXTable) peopleTable)
                .setColumnControlVisible(true);

        // Has to come after initComponents, because it colours the table's parent, which is the
        // scroll pane viewport only once setViewportView has run.
        setBackgroundColor(backgroundColour);

        peopleTable.setAutoCreateRowSorter(true);
        // Replaces the sorter that setAutoCreateRowSorter created, so that getSorter and the
        // comparators set later refer to the sorter the table really uses.
        sorter = new javax.swing.table.TableRowSorter<PeopleTableModel>();
        peopleTable.setRowSorter(sorter);
        sorter.setModel(model);

        renderer = new PeopleTableCellRenderer();

        // The same renderer serves Boolean cells, which is the class column 0 reports in multiple
        // selection mode.
        peopleTable.setDefaultRenderer(Object.class, renderer);
        peopleTable.setDefaultRenderer(Boolean.class, renderer);

        listSelectionModel = peopleTable.getSelectionModel();
        listSelectionModel.addListSelectionListener(this);
        peopleTable.setSelectionModel(listSelectionModel);
        peopleTable.addMouseListener(this);
    }

    /**
     * The list is created on first use; adding the same listener twice means it receives every
     * callback twice.
     */
    public void addTableListener(TableListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<TableListener>();
        }
        listeners.add(listener);
    }

    public void removeTableListener(TableListener listener) {
        if (listeners != null && !listeners.isEmpty()) {
            listeners.remove(listener);
        }
    }

    /**
     * The index is a position in the table's column model, so once setColumnVisible has removed a
     * column, later indexes point at different columns.
     */
    public void setColumnMaxWidth(int columnIndex, int width) {
        javax.swing.table.TableColumn col = peopleTable.getColumnModel()
                .getColumn(columnIndex);
        col.setMaxWidth(width);
    }

    public void setColumnMinWidth(final int columnIndex, final int width) {
        javax.swing.table.TableColumn col = peopleTable.getColumnModel()
                .getColumn(columnIndex);
        col.setMinWidth(width);
    }

    /**
     * Paints the viewport behind the table, which shows because the table itself is not opaque.
     */
    public void setBackgroundColor(Color color) {
        peopleTable.getParent().setBackground(color);
    }

    public TableCellRenderer getRenderer() {
        return renderer;
    }

    public javax.swing.JTable getTable() {
        return peopleTable;
    }

    public void setPopupMenuEnabled(final boolean state) {
        this.popupMenuEnabled = state;
    }

    public javax.swing.table.TableRowSorter<PeopleTableModel> getSorter() {
        return sorter;
    }

    public PeopleTableModel getModel() {
        return model;
    }

    /**
     * After clearing, every listener receives row -1 with a null individual, the same signal
     * mouseClicked sends for a click outside any row.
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
     * Stores the list by reference, so fireModelDataDeleted and addElement later change the
     * caller's list in place; a null list gives an empty table and no item-count callback.
     */
    public void setModelData(final List<Individual> data) {

        // Clearing first means the selection event it fires finds no selected row, so valueChanged
        // returns early instead of reading a row from the old list.
        listSelectionModel.clearSelection();
        this.individuals = data;

        // In multiple selection mode the checkbox flags are reset to false, so a new list always
        // starts with nothing ticked.
        if (this.individuals != null
                && selectionMode == javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
            for (Individual individual : data) {
                individual.setSelected(new Boolean(false));
            }
        }

        // A structure change makes the table rebuild its columns from the model, which is why the
        // column width and hideable settings below are applied again on each call.
        model.fireTableStructureChanged();
        // Setting the model again resets the sorter, so the comparators and sort keys must be set
        // again after it.
        sorter.setModel(model);

        // Birth column comparator: an identical reference or two nulls give 0, and a null Fact
        // compares greater than any non-null one, so in ascending order missing dates go after
        // known ones; otherwise Fact's own ordering decides.
        sorter.setComparator(3, new Comparator<Fact>() {
            @Override
            public int compare(final Fact f1, final Fact f2) {
                if (f1 == f2) {
                    return 0;
                } else if (f1 == null) {
                    return 1;
                } else if (f2 == null) {
                    return -1;
                } else {
                    return f1.compareTo(f2);
                }
            }
        });
        // Death column comparator, with the same null handling as the birth column.
        sorter.setComparator(4, new Comparator<Fact>() {
            @Override
            public int compare(final Fact f1, final Fact f2) {
                if (f1 == f2) {
                    return 0;
                } else if (f1 == null) {
                    return 1;
                } else if (f2 == null) {
                    return -1;
                } else {
                    return f1.compareTo(f2);
                }
            }
        });
        // Keeps the narrow selection column at 30 pixels at most; the forename column is made
        // impossible to hide from the column control.
        setColumnMaxWidth(0, 30);
        ((JXTable) peopleTable).getColumnExt(1).setHideable(false);

        // Default order is by surname, then by forename, both ascending; for example Smith, Anne
        // comes before Smith, John, and both come after Jones.
        java.util.List<javax.swing.RowSorter.SortKey> newKeys = new ArrayList<javax.swing.RowSorter.SortKey>();
        newKeys.add(new javax.swing.RowSorter.SortKey(2,
                javax.swing.SortOrder.ASCENDING));
        newKeys.add(new javax.swing.RowSorter.SortKey(1,
                javax.swing.SortOrder.ASCENDING));
        peopleTable.getRowSorter().setSortKeys(newKeys);
        sorter.sort();

        // Listeners learn the new row count only when a list was supplied.
        if (data != null) {
            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableDataItemChanged(individuals.size());
                }
            }
        }
    }

    public List<Individual> getModelData() {
        return individuals;
    }

    public void fireModelDataChanged() {
        model.fireTableDataChanged();
    }

    /**
     * Finds the row by id, removes it from the shared list and reloads the whole table; an
     * individual that is not found changes nothing.
     */
    public void fireModelDataDeleted(final Individual individual) {
        int index = this.getIndividualIndex(individual);
        if (index != -1) {
            individuals.remove(index);
            setModelData(individuals);
        }
    }

    /**
     * Ignored until setModelData has supplied a list; otherwise the new individual goes to the end
     * of the list and the table is rebuilt and sorted again.
     */
    public void addElement(final Individual individual) {
        if (individuals != null) {
            individuals.add(individual);
            setModelData(individuals);
        }
    }

    /**
     * Linear search by id that returns the model index of the first match, or -1 when there is no
     * list or no match; the argument must not be null once the list has entries.
     */
    public int getIndividualIndex(final Individual individual) {
        int index = -1;
        int i = 0;
        if (individuals != null) {
            for (Individual indi : individuals) {
                if (indi.getId() == individual.getId()) { // found it
                    index = i;
                    break;
                }
                i++;
            }
        }
        return index;
    }

    /**
     * Takes a model index, not a view index.
     */
    public Individual getIndividual(final int rowIndex) {
        return individuals.get(rowIndex);
    }

    /**
     * Builds a case-insensitive regex filter over forename, surname, birth and death; the match
     * may be anywhere in a cell, so "smi" keeps a row whose surname is Smith.
     */
    public void newFilter(final String regEx) {
        javax.swing.RowFilter<PeopleTableModel, Object> rf = null;

        try {
            rf = javax.swing.RowFilter.<PeopleTableModel, Object> regexFilter(
                    "(?i)" + regEx, 1, 2, 3, 4);
        } catch (java.util.regex.PatternSyntaxException e) {
            // A pattern that does not compile leaves the filter already in place.
            return;
        }

        sorter.setRowFilter(rf);
    }

    /**
     * Turns the individual's model index into a view index; that gives -1 when the row is filtered
     * out, and then the selection is not changed.
     */
    public void changeSelectedRow(final Individual individual) {
        int index = getIndividualIndex(individual);
        if (index != -1) {
            index = peopleTable.convertRowIndexToView(index);
        }

        if (index != -1) {
            // Keeps the callbacks in valueChanged from firing for a selection made in code.
            requireUpdate = false;
            peopleTable.changeSelection(index, 0, false, false);
            requireUpdate = true;
        }
    }

    /**
     * Repaints all rows for changes made in place and sends listeners the current row count, but
     * only when a list has been set.
     */
    public void updateIndividualList() {
        model.fireTableDataChanged();
        if (individuals != null) {
            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableDataItemChanged(individuals.size());
                }
            }
        }
    }

    /**
     * Redraws every cell of the individual's row using its model index; nothing happens when the
     * individual is not in the list.
     */
    public void updateIndividualRow(final Individual individual) {
        int index = getIndividualIndex(individual);
        if (index != -1) {
            for (int i = 0; i < columnNames.length; i++) {
                try {
                    model.fireTableCellUpdated(index, i);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * {@inheritDoc }.
     */
    public void valueChanged(final ListSelectionEvent e) {
        // Reports the selected row to listeners once the selection has settled, turning the view
        // row into a model index first.
        int realIndex = -1;

        // get real row index
        int viewRow = peopleTable.getSelectedRow();
        // A negative row means the selection was cleared or filtered out of view, so no listener
        // is called.
        if (viewRow < 0) {
            //-- Selection got filtered away.
            return;
        } else {
            realIndex = peopleTable.convertRowIndexToModel(viewRow);
        }

        ListSelectionModel lsm = (ListSelectionModel) e.getSource();

        int lastIndex = e.getLastIndex();
        // The event's last index refers to the selection model, which differs from the model row
        // when sorting or filtering is active, so the converted row is used instead.
        if (lastIndex != realIndex) {
            //-- Hidden rows messing with index
            lastIndex = realIndex;
        }

        boolean isAdjusting = e.getValueIsAdjusting();

        if (isAdjusting == false) {
            if (requireUpdate) {
                if (listeners != null) {

                    int index = 0;

                    // "first" always passes index 1 and "second" always passes 2; any other
                    // reaction passes the model row itself. The individual passed is always the
                    // one at the selected model row.
                    if ("first".equals(reaction)) {
                        index = 1;
                    } else if ("second".equals(reaction)) {
                        index = 2;
                    } else {
                        index = lastIndex;
                    }

                    for (TableListener listener : listeners) {
                        listener.onTableRowSelected(index,
                                getIndividual(lastIndex));
                    }
                }
            }
        }
        requireUpdate = true;
    }

    /**
     * Returns null when no row is selected; otherwise the view row is converted to a model row
     * before the lookup.
     */
    public Individual getSelectedIndividual() {
        // get real row index
        int row = peopleTable.getSelectedRow();
        if (row < 0) {
            return null;
        }

        row = peopleTable.convertRowIndexToModel(row);
        return getIndividual(row);
    }

    /**
     * Collects individuals whose checkbox flag is set, which is separate from the table's row
     * selection; it needs setModelData to have supplied a list first.
     */
    public java.util.List<Individual> getSelectedIndividuals() {
        java.util.List<Individual> selectedIndividuals = new ArrayList<Individual>();
        for (Individual individual : individuals) {
            if (individual.getSelected()) {
                selectedIndividuals.add(individual);
            }
        }
        return selectedIndividuals;
    }

    /**
     * Only works in multiple selection mode, where column 0 shows the flags; the data-changed
     * event redraws every checkbox.
     */
    public void setSelectAll() {
        if (individuals != null
                && selectionMode == javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
            for (Individual individual : individuals) {
                individual.setSelected(new Boolean(true));
            }

            fireModelDataChanged();
        }
    }

    public void setDeselectAll() {
        if (individuals != null
                && selectionMode == javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
            for (Individual individual : individuals) {
                individual.setSelected(new Boolean(false));
            }

            fireModelDataChanged();
        }
    }

    /**
     * Only switches to multiple selection; nothing in this class switches back to single
     * selection.
     */
    public void setAllowMultipleSelection() {
        selectionMode = javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
        peopleTable.setSelectionMode(selectionMode);
    }

    /**
     * {@inheritDoc }.
     */
    @Override
    public void mouseClicked(final MouseEvent e) {
        // A click outside any row tells every listener row -1 with a null individual.
        JTable source = (JTable) e.getSource();
        int row = source.rowAtPoint(e.getPoint());

        if (row == -1) {
            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableRowSelected(-1, null);
                }
            }
            return;
        }

        // Uses the table's selected row rather than the row under the pointer; the click has
        // normally already selected that row.
        int viewRow = source.getSelectedRow();
        if (viewRow < 0) {
            //-- Selection got filtered away.
            return;
        } else {
            row = source.convertRowIndexToModel(viewRow);
        }
        // Double clicks go to listeners only when reaction is "first", with the model row and its
        // individual.
        if (e.getClickCount() == 2) {
            if (listeners != null && "first".equals(reaction)) {
                for (TableListener listener : listeners) {
                    listener.onTableRowDoubleClicked(row, getIndividual(row));
                }
            }
        } else if (e.getClickCount() == 1) {
        }
    }

    /**
     * {@inheritDoc }.
     */
    @Override
    public void mousePressed(final MouseEvent e) {
        // Checked on both press and release, because platforms differ in which of the two events
        // is the popup trigger.
        showPopup(e);
    }

    /**
     * Notifies the listeners when the event is a popup trigger on a row.
     */
    public void showPopup(final MouseEvent e) {
        // When disabled, the panel raises no popup callback and leaves popup handling to other
        // code.
        if (!popupMenuEnabled) // defer to custom
        {
            return;
        }

        if (e.isPopupTrigger()) {
            JTable source = (JTable) e.getSource();
            int row = source.rowAtPoint(e.getPoint());
            int column = source.columnAtPoint(e.getPoint());

            // Right-clicking a row that is not selected selects it first, so the individual passed
            // to listeners is the one under the pointer.
            if (!source.isRowSelected(row)) {
                source.changeSelection(row, column, false, false);
            }

            // get real row index
            int viewRow = peopleTable.getSelectedRow();
            if (viewRow < 0) {
                //-- Selection got filtered away.
                return;
            } else {
                row = peopleTable.convertRowIndexToModel(viewRow);
            }

            // The point is in the coordinates of the clicked component, ready for showing a menu
            // over it.
            if (listeners != null && "first".equals(reaction)) {
                for (TableListener listener : listeners) {
                    listener.onTableRowPopupTriggered(e.getComponent(),
                            new java.awt.Point(e.getX(), e.getY()),
                            getIndividual(row));
                }
            }
        }

    }

    /**
     * {@inheritDoc }.
     */
    @Override
    public void mouseReleased(final MouseEvent e) {
        showPopup(e);
    }

    /**
     * {@inheritDoc }.
     */
    @Override
    public void mouseEntered(final MouseEvent e) {
    }

    /**
     * {@inheritDoc }.
     */
    @Override
    public void mouseExited(final MouseEvent e) {
    }

    /**
     * A table model for individuals.
     */
    private class PeopleTableModel extends AbstractTableModel {
        /**
         * {@inheritDoc }.
         */
        public String getColumnName(final int col) {
            // Column names and count come from the panel's shared columnNames array, so the model
            // always has five columns.
            return columnNames[col];
        }

        /**
         * {@inheritDoc }.
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * {@inheritDoc }.
         */
        public int getRowCount() {
            // A null list is shown as zero rows rather than failing.
            int count = 0;
            if (individuals != null) {
                count = individuals.size();
            }

            return count;
        }

        /**
         * {@inheritDoc }.
         */
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            Individual individual = individuals.get(rowIndex);

            if (individual == null) {
                return null;
            }

            java.util.List<IndividualName> altNames = individual
                    .getAlternativeNames();

            switch (columnIndex) {
            case 0:

                // The selection cell holds the individual's Boolean flag only in multiple
                // selection mode; otherwise it is an empty string.
                if (selectionMode == javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
                    return individual.getSelected();
                } else {
                    return "";
                }

            case 1:
                // Adds the non-empty alternative given names in brackets; for example "John" with
                // alternatives "Jack" and "" gives "John (Jack)".
                if (altNames != null && !altNames.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(" (");

                    int i = 0;

                    for (IndividualName altName : altNames) {
                        if (!altName.getGivenName().isEmpty()) {
                            if (i > 0) {
                                builder.append(", ");
                            }
                            builder.append(altName.getGivenName());
                            i++;
                        }

                    }
                    builder.append(")");
                    return individual.getGivenName() + builder.toString();
                } else {
                    return individual.getGivenName();
                }

            case 2:
                // Builds the surname cell from the alternative surnames in the same way as the
                // forename cell.
                if (altNames != null && !altNames.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(" (");

                    int i = 0;
                    for (IndividualName altName : altNames) {
                        if (!altName.getSurname().isEmpty()) {
                            if (i > 0) {
                                builder.append(", ");
                            }
                            builder.append(altName.getSurname());
                            i++;
                        }
                    }
                    builder.append(")");
                    return individual.getSurname() + builder.toString();
                } else {
                    return individual.getSurname();
                }

            // Birth and death are returned as Fact objects, which the sorter compares with the
            // comparators set in setModelData.
            case 3: // birth
                return individual.getBirth();

            case 4: // death
                return individual.getDeath();

            }
            return null;
        }

        /**
         * {@inheritDoc }.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Only the checkbox column is stored; values for the other columns are ignored.
            if (columnIndex == 0) {
                individuals.get(rowIndex).setSelected((Boolean) aValue);
            }
        }

        /**
         * {@inheritDoc }.
         */
        @SuppressWarnings({ "unchecked", "rawtypes" })
        public Class getColumnClass(int c) {
            // Reporting Boolean makes the table show and edit column 0 as a checkbox.
            if (c == 0
                    && selectionMode == javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
                return Boolean.class;
            }
            return super.getColumnClass(c);
        }

        /**
         * {@inheritDoc }.
         */
        @Override
        public boolean isCellEditable(int row, int col) {

            // Only the selection column is editable, and only in multiple
            // selection mode.
            if (col == 0
                    && selectionMode == javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The new string to use in the model to determine what the action is when a
     * row is selected
     * 
     * @param reaction
     *            The new string (first, second or any other)
     */
    public void setReaction(final String reaction) {
        // Any text other than "first" or "second" makes valueChanged pass the model row index and
        // stops double-click and popup callbacks.
        this.reaction = reaction;
    }

    /**
     * Hides or shows the column with the given header name.
     */
    public void setColumnVisible(boolean p_visible, String p_columnHeaderName) {
        // Hiding removes the first column whose header equals the name and stores it in
        // columnDictionary; a name with no matching column does nothing.
        if (!p_visible) {
            for (int index = 0; index < peopleTable.getColumnModel()
                    .getColumnCount(); index++) {

                // get default column
                TableColumn column = peopleTable.getColumnModel()
                        .getColumn(index);

                if (((String) column.getHeaderValue())
                        .equals(p_columnHeaderName)) {
                    columnDictionary.put(p_columnHeaderName, column);
                    peopleTable.getColumnModel().removeColumn(column);
                    break;
                }
            }
        } else {
            // Showing adds the stored column at the end of the column model, so the column returns
            // on the right rather than at its old place.
            if (columnDictionary.containsKey(p_columnHeaderName)) {
                TableColumn column = columnDictionary.get(p_columnHeaderName);
                peopleTable.getColumnModel().addColumn(column);
            }
        }

        // With fewer than three columns left the last one takes up the spare width; otherwise
        // widths stay fixed and the scroll pane scrolls sideways.
        if (peopleTable.getColumnModel().getColumnCount() < 3) {
            peopleTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        } else {
            peopleTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed"
    // desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        columnButton = new javax.swing.JButton();
        columnPopupMenu = new javax.swing.JPopupMenu();
        birthCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        deathCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        genderCheckBoxMenuItem = new javax.swing.JCheckBoxMenuItem();
        scrollPanel = new javax.swing.JScrollPane();
        // Overrides the tooltip so that a cell shows its text when hovered, but only for non-empty
        // String values; Fact cells and checkboxes get no tooltip.
        peopleTable = new org.jdesktop.swingx.JXTable() {
            public String getToolTipText(java.awt.event.MouseEvent e) {
                String tip = null;
                java.awt.Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);

                if (rowIndex >= 0) {
                    Object obj = getValueAt(rowIndex, colIndex);
                    if ((obj != null) && (obj instanceof String)
                            && ((String) obj).isEmpty() == false) {
                        tip = "" + obj;
                    }
                }

                return tip;
            }
        };

        // Button, menu and accessibility texts and the scroll pane colour are looked up by key
        // from the resource map of the application framework for this class.
        ResourceMap resourceMap = Application.getInstance()
                .getContext().getResourceMap(PeopleTablePanel.class);
        columnButton.setText(resourceMap.getString("columnButton.text"));
        columnButton.setName("columnButton");
        columnButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                columnButtonMouseClicked(evt);
            }
        });

        columnPopupMenu.setName("columnPopupMenu");

        // All three menu items start ticked, matching the columns being visible when the table is
        // built.
        birthCheckBoxMenuItem.setSelected(true);
        birthCheckBoxMenuItem.setText(resourceMap
                .getString("birthCheckBoxMenuItem.text"));
        birthCheckBoxMenuItem.setName("birthCheckBoxMenuItem");
        birthCheckBoxMenuItem
                .addItemListener(new java.awt.event.ItemListener() {
                    public void itemStateChanged(java.awt.event.ItemEvent evt) {
                        birthCheckBoxMenuItemItemStateChanged(evt);
                    }
                });

        columnPopupMenu.add(birthCheckBoxMenuItem);

        deathCheckBoxMenuItem.setSelected(true);
        deathCheckBoxMenuItem.setText(resourceMap
                .getString("deathCheckBoxMenuItem.text"));
        deathCheckBoxMenuItem.setName("deathCheckBoxMenuItem");
        deathCheckBoxMenuItem
                .addItemListener(new java.awt.event.ItemListener() {
                    public void itemStateChanged(java.awt.event.ItemEvent evt) {
                        deathCheckBoxMenuItemItemStateChanged(evt);
                    }
                });

        columnPopupMenu.add(deathCheckBoxMenuItem);

        genderCheckBoxMenuItem.setSelected(true);
        genderCheckBoxMenuItem.setText(resourceMap
                .getString("genderCheckBoxMenuItem.text"));
        genderCheckBoxMenuItem.setName("genderCheckBoxMenuItem");
        genderCheckBoxMenuItem
                .addItemListener(new java.awt.event.ItemListener() {
                    public void itemStateChanged(java.awt.event.ItemEvent evt) {
                        genderCheckBoxMenuItemItemStateChanged(evt);
                    }
                });

        columnPopupMenu.add(genderCheckBoxMenuItem);

        setName("Form"); // NOI18N
        setOpaque(false);

        scrollPanel.setBackground(resourceMap.getColor("scrollPanel.background")); // NOI18N
        scrollPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1,
                1, 1));
        scrollPanel.setName("scrollPanel"); // NOI18N
        scrollPanel.setOpaque(false);

        // Single selection and no cell spacing or grid lines at first; setAllowMultipleSelection
        // can change the selection mode later.
        peopleTable.setModel(model);
        peopleTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        peopleTable.setIntercellSpacing(new java.awt.Dimension(0, 0));
        peopleTable.setName("peopleTable"); // NOI18N
        peopleTable.setOpaque(false);
        peopleTable.setRowHeight(20);
        peopleTable
                .setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        peopleTable.setShowHorizontalLines(false);
        peopleTable.setShowVerticalLines(false);
        scrollPanel.setViewportView(peopleTable);
        peopleTable.getAccessibleContext().setAccessibleName(
                resourceMap.getString("peopleTable.AccessibleContext.accessibleName")); // NOI18N

        GroupLayout layout = new GroupLayout(
                this);
        this.setLayout(layout);
        // The scroll pane fills the panel both ways, with preferred sizes of 205 and 359 pixels.
        layout.setHorizontalGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addComponent(scrollPanel,
                GroupLayout.DEFAULT_SIZE, 205,
                Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addComponent(scrollPanel,
                GroupLayout.DEFAULT_SIZE, 359,
                Short.MAX_VALUE));
    }// </editor-fold>//GEN-END:initComponents

    private void columnButtonMouseClicked(java.awt.event.MouseEvent evt)// GEN-FIRST:event_columnButtonMouseClicked
    {// GEN-HEADEREND:event_columnButtonMouseClicked

        // The popup opens at the click point, in the button's own coordinates.
        int x = evt.getX();
        int y = evt.getY();

        columnPopupMenu.show(columnButton, x, y);

    }// GEN-LAST:event_columnButtonMouseClicked

    private void birthCheckBoxMenuItemItemStateChanged(java.awt.event.ItemEvent evt)// GEN-FIRST:event_birthCheckBoxMenuItemItemStateChanged
    {// GEN-HEADEREND:event_birthCheckBoxMenuItemItemStateChanged

        // Ticking shows the Birth column again and unticking hides it.
        this.setColumnVisible(evt.getStateChange() != java.awt.event.ItemEvent.DESELECTED,
                "Birth");

    }// GEN-LAST:event_birthCheckBoxMenuItemItemStateChanged

    private void deathCheckBoxMenuItemItemStateChanged(java.awt.event.ItemEvent evt)// GEN-FIRST:event_deathCheckBoxMenuItemItemStateChanged
    {// GEN-HEADEREND:event_deathCheckBoxMenuItemItemStateChanged

        // Ticking shows the Death column again and unticking hides it.
        this.setColumnVisible(evt.getStateChange() != java.awt.event.ItemEvent.DESELECTED,
                "Death");

    }// GEN-LAST:event_deathCheckBoxMenuItemItemStateChanged

    private void genderCheckBoxMenuItemItemStateChanged(java.awt.event.ItemEvent evt)// GEN-FIRST:event_genderCheckBoxMenuItemItemStateChanged
    {// GEN-HEADEREND:event_genderCheckBoxMenuItemItemStateChanged

        // This item shows or hides the "#" selection column.
        this.setColumnVisible(evt.getStateChange() != java.awt.event.ItemEvent.DESELECTED,
                "#");

    }// GEN-LAST:event_genderCheckBoxMenuItemItemStateChanged
}
