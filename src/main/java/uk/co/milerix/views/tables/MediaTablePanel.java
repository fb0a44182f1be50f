/*
 * Shows a list of Media records in a sortable, filterable JXTable with an icon or thumbnail
 * column, and passes selection, click, double-click and popup events to registered TableListener
 * objects. The inner TableModel reads straight from the shared medias list and columnNames array.
 * Callers change the data through setModelData, addElement and fireModelDataDeleted, which refire
 * a structure change and reapply the column widths. Every row index given to listeners is a model
 * index, converted from the view row through the sorter.
 */
package uk.co.milerix.views.tables;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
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

import org.imgscalr.Scalr;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlighterFactory;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.entities.Media;
import uk.co.milerix.listeners.TableListener;
import uk.co.milerix.utils.FileUtil;
import uk.co.milerix.utils.Utils;
import uk.co.milerix.views.custom.CustomTableCellRenderer;

public class MediaTablePanel extends JPanel implements ListSelectionListener,
        MouseListener {

    /**
     * Header labels. Their count is the model's column count, and removeColumn swaps in a shorter
     * array.
     */
    private String[] columnNames = {" ", "#", "Title", "Format",
        "File Location", "Date", "Caption", "Default"};
    private TableModel model;
    private List<Media> medias;
    private List<TableListener> listeners;
    private TableCellRenderer renderer;
    private Color backgroundColour = Color.WHITE;
    private TableRowSorter<TableModel> sorter;
    private ListSelectionModel listSelectionModel;
    /**
     * Gates listener notification in valueChanged and is set back to true after every selection
     * event.
     */
    private boolean requireUpdate = true;
    private boolean popupMenuEnabled = true;
    /**
     * Created lazily, only on Mac, to fetch the system icon for non-image files.
     */
    private JFileChooser chooser;

    /**
     * Creates new form MediaTablePanel
     */
    public MediaTablePanel() {
        // The model must exist before initComponents, because initComponents passes it to
        // table.setModel.
        model = new TableModel();
        initComponents();
        ((JXTable) table).setColumnControlVisible(true);
        // After initComponents the parent is the scroll pane's viewport, so this colours the area
        // below the last row.
        table.getParent().setBackground(backgroundColour);
        table.setAutoCreateRowSorter(true);

        // An explicit sorter replaces the auto-created one so that filter and setModelData can
        // reach it. It has no model until setModelData runs.
        sorter = new TableRowSorter<>();
        table.setRowSorter(sorter);
        renderer = new CustomTableCellRenderer();
        table.setDefaultRenderer(Object.class, renderer);
        ((JXTable) table).addHighlighter(
                 HighlighterFactory.createAlternateStriping(Color.WHITE, new Color(242, 246, 251)));
        // The panel listens to the table's own selection model; setting it back on the table keeps
        // the same instance.
        listSelectionModel = table.getSelectionModel();
        listSelectionModel.addListSelectionListener(this);
        table.setSelectionModel(listSelectionModel);
        table.addMouseListener(this);
        
        // Only maximum widths are capped, which keeps the blank column and the 35-pixel icon
        // column narrow.
        setColumnWidth(0, 20);
        setColumnWidth(1, 35);
    }

    public void addTableListener(TableListener listener) {
        // The list is created on first use. Duplicates are kept, so a listener added twice is
        // notified twice.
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

    public void hideDefaultColumn() {
        model.removeColumn(7);
    }
    
    public JTable getTable() {
        return table;
    }

    public void filter(String text) {
        RowFilter<TableModel, Object> rf = null;
        try {
            // "(?i)" makes the match case-insensitive, and it may match anywhere in the text of
            // columns 2 to 7. For example, "mp4" keeps any row whose format, location or caption
            // contains "MP4". A half-typed pattern such as "(" throws, and the previous filter
            // stays in place.
            rf = RowFilter.regexFilter("(?i)" + text, 2, 3, 4, 5, 6, 7); //If current expression doesn't parse, don't update.
        } catch (PatternSyntaxException e) {
            return;
        }
        sorter.setRowFilter(rf);
    }

    public void setColumnWidth(int columnIndex, int width) {
        // The index is a view column position in the column model, not a model index.
        TableColumn col = table.getColumnModel().getColumn(columnIndex);
        col.setMaxWidth(width);
    }

    public void setBackgroundColor(Color color) {
        this.backgroundColour = color;
        table.getParent().setBackground(backgroundColour);
    }

    public void setPopupMenuEnabled(boolean enabled) {
        this.popupMenuEnabled = enabled;
    }

    public void clearSelection() {
        listSelectionModel.clearSelection();
        // Listeners get -1 with a null media to mean "nothing selected".
        if (listeners != null) {
            for (TableListener listener : listeners) {
                listener.onTableRowSelected(-1, null);
            }
        }
    }

    public void setModelData(List<Media> medias) {
        // Clearing first means listeners drop any selection that pointed into the old list.
        clearSelection();
        // The list object itself is kept, so later addElement and delete calls change the caller's
        // list.
        this.medias = medias;
        // A structure change makes the table rebuild its columns, which throws away earlier
        // widths. That is why the widths and the non-hideable first column are set again below.
        model.fireTableStructureChanged();
        
        sorter.setModel(model);
        // Column 5 holds the Media object itself, so Date sorting uses Media.compareTo rather than
        // text order.
        sorter.setComparator(5, new Comparator<Media>() {
            @Override
            public int compare(Media m1, Media m2) {
                return m1.compareTo(m2);
            }
        });
        
        setColumnWidth(0, 20);
        setColumnWidth(1, 35);
        ((JXTable) table).getColumnExt(0).setHideable(false);
        
        // Listeners are told the new row count only when a list was given.
        if (medias != null && medias.size() >= 0) {
            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableDataItemChanged(medias.size());
                }
            }
        }
    }

    public int getMediaIndex(Media media) {
        int index = -1;

        // Finds the first model position whose id matches, or -1. The list must already be set.
        for (int i = 0; i < medias.size(); i++) {            
            if(medias.get(i).getId() == media.getId()) {
                index = i;
                break;
            }
        }

        return index;
    }

    public List<Media> getModelData() {
        return this.medias;
    }

    public void addElement(Media media) {
        // Does nothing until setModelData has supplied a list.
        if (medias != null) {
            medias.add(media);
            setModelData(medias);
        }
    }

    public void fireModelDataDeleted(Media media) {
        // Matches by id rather than by reference, then reloads the table so row indices stay in
        // line with the list.
        int index = getMediaIndex(media);
        if (index != -1) {
            medias.remove(index);
            setModelData(medias);
        }
    }

    public void fireModelDataChanged() {
        // The rows change but the columns do not, so widths are kept; the selection is cleared and
        // listeners get -1.
        model.fireTableDataChanged();
        clearSelection();
    }

    public Media getMedia(int rowIndex) {
        // Expects a model index; a view index from a sorted or filtered table would pick the wrong
        // record.
        return medias.get(rowIndex);
    }

    public Media getSelectedMedia() {
        Media media = null;
        int viewRow = table.getSelectedRow();
        
        if (viewRow >= 0) {        
            // For example, with Title sorted descending, view row 0 may be model row 4.
            int realIndex = table.convertRowIndexToModel(viewRow);
            media = getMedia(realIndex);
        }
        
        return media;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {

        int realIndex = -1;
        
        // Uses the table's current selection rather than the event's range. With single selection
        // this is the one chosen row.
        int viewRow = table.getSelectedRow();
        if (viewRow < 0) {
            //Selection got filtered away.
            return;
        } else {
            realIndex = table.convertRowIndexToModel(viewRow);
        }

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        int lastIndex = e.getLastIndex();

        if (lastIndex != realIndex) {
            // The event's index is always replaced by the converted model index.
            lastIndex = realIndex;
        }

        boolean isAdjusting = e.getValueIsAdjusting();
        // Nothing is sent while a drag is still changing the selection; only the final row is
        // reported.
        if (!isAdjusting && requireUpdate) {
            if (listeners != null) {
                Media media = getMedia(lastIndex);
                for (TableListener listener : listeners) {
                    listener.onTableRowSelected(lastIndex, media);
                }
            }
        }

        requireUpdate = true;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // This flag also stops click and double-click notifications, not just popups.
        if (!popupMenuEnabled) {
            return;
        }
        
        int row = table.rowAtPoint(e.getPoint());

        // A click below the last row reports no selection and clears the table selection.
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
        // Uses the selected row, which the mouse press has already updated, and converts it to a
        // model index.
        int viewRow = source.getSelectedRow();
        if (viewRow < 0) {
            //Selection got filtered away.
            return;
        } else {
            row = source.convertRowIndexToModel(viewRow);
        }

        // A double-click sends only a double-click event. A single click reports the row again
        // even though valueChanged may already have done so. Higher click counts send nothing.
        if (e.getClickCount() == 2) {

            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableRowDoubleClicked(row, getMedia(row));
                }
            }
        } else if (e.getClickCount() == 1) {
            if (listeners != null) {
                for (TableListener listener : listeners) {
                    listener.onTableRowSelected(row, getMedia(row));
                }
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Popup triggers come on press on some platforms and on release on others, so both
        // handlers check.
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

            // Right-clicking an unselected row first selects it, so the popup acts on that row.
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
                            new Point(e.getX(), e.getY()), getMedia(row));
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
     * Read-only view over the outer medias and columnNames; there is no row data of its own.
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

            if (medias == null) {
                return 0;
            } else {
                return medias.size();
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            Media media = medias.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    // Column 0 is a blank, narrow, non-hideable column.
                    return null;
                case 1:
                    ImageIcon icon = null;
                    File file = new File(media.getAddress());
                     
                    // A non-image file that exists uses a file-based icon: on Windows, the image
                    // read from the file itself; on Mac, the system icon. Other systems, image
                    // files and missing files fall through to the thumbnail. The file system is
                    // checked on every call.
                    if(file.exists()) {
                        
                        boolean isImage = FileUtil.isImage(new File(media.getAddress()));
                        
                        if(!isImage) {
                            
                            if(!Config.isMac && Config.os.toLowerCase().startsWith("windows")) {
                                
                                BufferedImage img = FileUtil.getImage(file, null);
                                icon = new ImageIcon(img);
                                
                                return icon;
                            }
                            else if(Config.isMac) {
                                if(chooser == null) {
                                    chooser = new JFileChooser();
                                }
                                 
                                Icon i = chooser.getIcon(file);
                                return i;
                            }
                        }
                    }
                    
                    file = new File(media.getThumbAddress());
                    if(file.exists()) {
                        BufferedImage img = FileUtil.getImage(file, null);
                        
                        if(img != null) {
                            // Scales along the longer side to 35 pixels. For example, a 200×100
                            // thumbnail is fitted to width, giving 35×17 or 35×18.
                            img = Scalr.resize(img, 
                                    Scalr.Method.QUALITY, img.getHeight() > img.getWidth() ?  
                                    Scalr.Mode.FIT_TO_HEIGHT : Scalr.Mode.FIT_TO_WIDTH,
                                    35, 35, Scalr.OP_ANTIALIAS); 
                            icon = new ImageIcon(img);
                        }
                        else {
                            icon = new ImageIcon(Utils.IMAGE_UNKNOWN.getScaledInstance(35, 35, Image.SCALE_FAST));
                        }
                    }
                    else {
                        // Uses the same 35×35 unknown image when the thumbnail file is missing or
                        // could not be read.
                        icon = new ImageIcon(Utils.IMAGE_UNKNOWN.getScaledInstance(35, 35, Image.SCALE_FAST));
                    }
                    
                    return icon;
                case 2:
                    return media.getTitle();
                case 3:
                    return media.getFormat();
                case 4:
                    return media.getAddress();
                case 5:
                    // Returns the Media itself so that the column 5 comparator receives Media
                    // objects.
                    return media;
                case 6:
                    return media.getDetails();
                case 7:
                    // Shows "Yes" only for a non-null, non-zero default; null leaves the cell
                    // blank.
                    return ((media.getDefault() != null) && (media.getDefault() != 0)) ? "Yes" : null;
                default:
                    return null;
            }
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        public void removeColumn(int column) {
            List<String> list = new ArrayList<>(Arrays.asList(columnNames));
            // Removing index 7 leaves seven names, so getColumnCount drops to 7 and the Default
            // column disappears once the table rebuilds its columns.
            list.remove(column);
            columnNames = list.toArray(new String[0]);
            fireTableStructureChanged();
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
                // A tooltip appears only for non-empty String values; icons, Media objects and
                // blanks show none. The indices here are view indices, as the table's getValueAt
                // expects.
                String tip = null;
                Point p = e.getPoint();
                int rowIndex = rowAtPoint(p);
                int colIndex = columnAtPoint(p);

                if(rowIndex >= 0) {
                    Object obj = getValueAt(rowIndex, colIndex);
                    if (obj != null) {
                        if ((obj instanceof String) && (!((String) obj).isEmpty())) {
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

        table.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        table.setModel(model);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setName("table");
        // Rows are 40 pixels tall so the 35-pixel icons fit.
        table.setRowHeight(40);
        // Single selection makes getSelectedRow identify the one row that listeners are told
        // about.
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
