/*
 * Shows repositories in a sortable, filterable, striped SwingX table and reports row selection,
 * double-clicks, popup triggers and data counts to registered TableListener objects. The inner
 * TableModel reads the repositories list directly and fetches each row's Address from AddressDao
 * for columns 2 to 5. Selection events arrive in view order, so every handler converts the view
 * row to a model index before calling getRepository. Callers replace the list through setModelData
 * or change it through addElement and fireModelDataDeleted; each of these clears the selection and
 * rebuilds the columns.
 */
package uk.co.milerix.views.tables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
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

import uk.co.milerix.database.daos.AddressDao;
import uk.co.milerix.entities.Address;
import uk.co.milerix.entities.Repository;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.utils.NetworkUtils;
import uk.co.milerix.views.custom.CustomTableCellRenderer;

/**
 * Table panel listing repositories.
 */
public class RepositoriesTablePanel extends JPanel implements ListSelectionListener,
        MouseListener {

    private static final Logger logger = Logger.getLogger(RepositoriesTablePanel.class.getName());
    /**
     * Column 0 has an empty heading and always renders null; it is kept to 20 pixels wide and left
     * out of text filtering.
     */
    private String[] columnNames = {" ", "Name", "Address", "Phone", "Email", "Website"};
    private TableModel model;
    /**
     * Held by reference: addElement and fireModelDataDeleted change the caller's list in place.
     */
    private List<Repository> repositories;
    /**
     * Created on the first addTableListener; null means no listener was ever added, which every
     * notifier checks.
     */
    private List<TableListener> listeners;
    private TableCellRenderer renderer;
    private Color backgroundColour = Color.WHITE;
    private TableRowSorter<TableModel> sorter;
    private ListSelectionModel listSelectionModel;

    /**
     * Creates new form RepositoriesTablePanel
     */
    public RepositoriesTablePanel() {
        // The model must exist before initComponents, which hands it to the table.
        model = new TableModel();
        initComponents();
        ((JXTable) table).setColumnControlVisible(true);
        // After initComponents the table's parent is the scroll pane's viewport, so this colours
        // the area below the last row.
        table.getParent().setBackground(backgroundColour);
        table.setAutoCreateRowSorter(true);

        // The sorter is kept in a field so filter can swap its RowFilter later.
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
     * Matches text as a case-insensitive regular expression against columns 1 to 5, so a row stays
     * visible when its name, address, phone, email or website contains it; for example "lib" keeps
     * a repository named "City Library". Text that is not a valid pattern, such as "(", leaves the
     * previous filter in place.
     */
    public void filter(String text) {
        RowFilter<TableModel, Object> rf = null;
        try {
            rf = RowFilter.regexFilter("(?i)" + text, 1, 2, 3, 4, 5); //If current expression doesn't parse, don't update.
        } catch (PatternSyntaxException e) {
            return;
        }
        sorter.setRowFilter(rf);
    }

    public void setColumnWidth(int columnIndex, int width) {
        TableColumn col = table.getColumnModel().getColumn(columnIndex);
        // Only the maximum width is set, so the column may still shrink below it.
        col.setMaxWidth(width);
    }

    public void setBackgroundColor(Color color) {
        this.backgroundColour = color;
        table.getParent().setBackground(backgroundColour);
    }

    public void clearSelection() {
        // Listeners receive -1 and null, the same signal sent when a click lands outside any row.
        listSelectionModel.clearSelection();
        if (listeners != null) {
            for (TableListener listener : listeners) {
                listener.onTableRowSelected(-1, null);
            }
        }
    }

    public void setModelData(List<Repository> repositories) {
        // Clearing first tells listeners that nothing is selected before the row indices change
        // meaning.
        clearSelection();
        this.repositories = repositories;
        // A structure change makes the table rebuild its columns, which drops the earlier width
        // and hideable settings; the two calls below apply them again.
        model.fireTableStructureChanged();

        setColumnWidth(0, 20);
        ((JXTable) table).getColumnExt(0).setHideable(false);

        // With a null list the table shows no rows and listeners get no count.
        if (repositories != null) {
            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableDataItemChanged(repositories.size());
                }
            }
        }
    }

    /**
     * Returns the model index of the first entry whose id equals the given repository's id, or -1
     * when none does; repositories must already be set.
     */
    public int getRepositoryIndex(Repository repository) {
        int index = -1;

        for (int i = 0; i < repositories.size(); i++) {
            if (repositories.get(i).getId() == repository.getId()) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Ignored until setModelData has supplied a list; the new entry goes at the end of the model
     * order.
     */
    public void addElement(Repository repository) {
        if (repositories != null) {
            repositories.add(repository);
            setModelData(repositories);
        }
    }

    /**
     * Removal is by id, so a different object with the same id also removes the row.
     */
    public void fireModelDataDeleted(Repository repository) {
        int index = getRepositoryIndex(repository);
        if (index != -1) {
            repositories.remove(index);
            setModelData(repositories);
        }
    }

    /**
     * Repaints all rows without rebuilding the columns, then clears the selection and notifies
     * listeners.
     */
    public void fireModelDataChanged() {
        model.fireTableDataChanged();
        clearSelection();
    }

    /**
     * Takes a model index, not a view index; callers convert with convertRowIndexToModel first.
     */
    public Repository getRepository(int rowIndex) {
        return repositories.get(rowIndex);
    }

    /**
     * Gets the address of a repository (the DAO caches it).
     */
    private Address getAddress(Repository repository) {
        // An address id of zero or below means the repository has no address.
        if (repository.getAddressId() <= 0) {
            return null;
        }
        try {
            return AddressDao.getInstance().getRecordById(repository.getAddressId());
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "sql exception occurred", ex);
            // A database failure is logged and reported, and the null result makes the address
            // cells show empty strings.
            NetworkUtils.reportError(ex, false);
            return null;
        }
    }

    /**
     * Joins the non-blank parts in street, city, province, postcode, country order, trimmed and
     * separated by commas; for example " 1 High St ", "York", null, "" and "UK" give "1 High St,
     * York, UK".
     */
    private String joinAddress(Address address) {
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{address.getStreetAddress(), address.getCity(),
                address.getProvince(), address.getPostcode(), address.getCountry()}) {
            if (part != null && !part.trim().isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // The selected row is in view order, after sorting and filtering.
        int viewRow = table.getSelectedRow();
        if (viewRow < 0) {
            //Selection got filtered away.
            return;
        }
        int realIndex = table.convertRowIndexToModel(viewRow);

        // Skips the intermediate events of a drag, so listeners hear only the final selection.
        if (!e.getValueIsAdjusting() && listeners != null) {
            Repository repository = getRepository(realIndex);
            for (TableListener listener : listeners) {
                listener.onTableRowSelected(realIndex, repository);
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {

        int row = table.rowAtPoint(e.getPoint());

        // A click outside any row clears the selection and tells listeners that nothing is
        // selected.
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
        // Reads the selection the table set on the press rather than the clicked row, then
        // converts it to a model index.
        int viewRow = source.getSelectedRow();
        if (viewRow < 0) {
            //Selection got filtered away.
            return;
        } else {
            row = source.convertRowIndexToModel(viewRow);
        }

        // Click counts above two fall through without notifying anyone.
        if (e.getClickCount() == 2) {

            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableRowDoubleClicked(row, getRepository(row));
                }
            }
        } else if (e.getClickCount() == 1) {
            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableRowSelected(row, getRepository(row));
                }
            }
        }
    }

    /**
     * Popup triggers arrive on press on some platforms and on release on others, so both handlers
     * check.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    public void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            JTable source = (JTable) e.getSource();
            int row = source.rowAtPoint(e.getPoint());
            int column = source.columnAtPoint(e.getPoint());

            // Right-clicking an unselected row selects it first, so the popup acts on the row
            // under the pointer.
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
                    // The point is in the table's own coordinates, for showing the popup over it.
                    listener.onTableRowPopupTriggered(e.getComponent(),
                            new Point(e.getX(), e.getY()), getRepository(row));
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

            // Until setModelData is first called, the table has no rows.
            if (repositories == null) {
                return 0;
            } else {
                return repositories.size();
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            Repository repository = repositories.get(rowIndex);
            // The address is looked up only for the address, phone, email and website columns,
            // since the name needs none.
            Address address = columnIndex > 1 ? getAddress(repository) : null;

            switch (columnIndex) {
                case 0:
                    return null;
                case 1:
                    return repository.getName();
                case 2:
                    return address == null ? "" : joinAddress(address);
                case 3:
                    return address == null ? "" : address.getPhone();
                case 4:
                    return address == null ? "" : address.getEmail();
                case 5:
                    return address == null ? "" : address.getWebsite();
                default:
                    return null;
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Rows are read-only in the table itself.
            return false;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        scrollPane = new JScrollPane();
        table = new org.jdesktop.swingx.JXTable() {
            @Override
            public String getToolTipText(MouseEvent e) {

                String tip = null;
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);

                if (rowIndex >= 0) {
                    // The table's getValueAt takes view indices, so the tooltip shows the text
                    // under the pointer even when sorted or filtered.
                    Object obj = getValueAt(rowIndex, colIndex);
                    if ((obj instanceof String) && (!((String) obj).isEmpty())) {
                        // Strings of 40 characters or more are wrapped in an HTML block 400 pixels
                        // wide, so the tooltip breaks into lines; empty or non-string values give
                        // no tooltip.
                        if (((String) obj).length() >= 40) {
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
        // Single selection lets every handler rely on getSelectedRow alone.
        table.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        table.setShowHorizontalLines(false);
        table.setShowVerticalLines(false);

        scrollPane.setViewportView(table);

        add(scrollPane, BorderLayout.CENTER);
    }
    private JScrollPane scrollPane;
    private JTable table;
}
