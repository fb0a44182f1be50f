/*
 * Renders find-and-replace results with the same selected and striped row colours as the main
 * table renderer, but with only two cases: check box values are wrapped in a centring panel, and
 * every other value is shown as plain text through one shared DefaultTableCellRenderer with any
 * tags removed.
 */
package uk.co.milerix.views.custom;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer for find and replace
 */
public class FindReplaceTableCellRenderer implements TableCellRenderer {
    
    private static final Color SELECTED = new Color(49,106,197);
    private static final Color EVEN = new Color(242,246,251);
    
    private static final Border paddingBorder = BorderFactory.createEmptyBorder(5,5,5,5);
    
    /**
     * Default table cell renderer
     */
    public static final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();
    
    /**
     * Determines what type of component should be for this cell. Currently check boxes and label cells supported
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
    {	
        Color foreground, background;
        
        // Selection overrides striping; unselected rows counted from 0 alternate white for even
        // indices and EVEN for odd ones.
        if (isSelected) {
            foreground = Color.WHITE;
            background = SELECTED;
        } else {
            if (row % 2 == 0) {
                foreground = Color.BLACK;
                background = Color.WHITE;
            } else {
                foreground = Color.BLACK;
                background = EVEN;
            }
        }
        
        if (value instanceof JCheckBox) {
        	JPanel panel = new JPanel();
        	panel.setLayout(new GridBagLayout());
            JCheckBox button = (JCheckBox) value;
            panel.setForeground(foreground);
            panel.setBackground(background);
            button.setBackground(background);
            panel.add(button);
            return panel;
        } 
        else  {
            // Every non-check-box value must be a String or null; other types fail the cast below.
            JLabel renderer = (JLabel) DEFAULT_RENDERER.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            String text = (String)value;
            // strip any markup tags from the text
            text = text == null ? null : text.replaceAll("\\<.*?\\>", "");
            renderer.setText(text);
            // Colours and border are set after the call because the default renderer sets its own
            // from the table's selection state.
            renderer.setForeground(foreground);
            renderer.setBackground(background);
            renderer.setBorder(paddingBorder);
            return renderer;
        }
    }
}
