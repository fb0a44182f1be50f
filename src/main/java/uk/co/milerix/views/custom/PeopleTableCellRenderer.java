package uk.co.milerix.views.custom;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * People table cell renderer
 */
public class PeopleTableCellRenderer implements TableCellRenderer {
    
    private static final Color SELECTED = new Color(49,106,197);
    
    private Color original = new Color(220,226,233);
    
    private Border paddingBorder = BorderFactory.createEmptyBorder(5,5,5,5);
    
    /**
     * The default table cell renderer
     */
    private DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();
    
    /**
     * Sets a custom original colour
     * 
     * @param		color The custom colour
     */
    public void setOriginalColor(Color color) {
    	original = color;
    }
    
    /**
     * Determines if component should be a component (e.g. button, check box),
     * or a simple label
     * 
     * @param               table The JTable to get the renderer for 
     * @param               value The value object to render. 
     * @param               isSelected True if the component is selected. 
     * @param               hasFocus True if the component has focus.
     * @param               row The row index at which to locate the component. 
     * @param               column The column index at which to locate the component. 
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
    	
        Color foreground, background;
        
        if (isSelected) {
	        foreground = Color.WHITE;
	        background = SELECTED;
        } 
        else {
	        foreground = Color.BLACK;
	        background = original;
        }
        
        if (value instanceof JButton) {
        	JPanel panel = new JPanel();
            JButton button = (JButton) value;
            panel.setForeground(foreground);
            panel.setBackground(background);
            button.setBackground(background);
            panel.add(button);
            return panel;
        } 
        else if (value instanceof ImageIcon) {
        	JLabel label = new JLabel();
            label.setForeground(foreground);
            label.setBackground(background);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setIcon((ImageIcon)value);
        	label.setText(null);
        	label.setToolTipText(null);
        	label.setOpaque(true);  
        	return label;
        }
        else if (value instanceof Boolean) {
        	JPanel panel = new JPanel();
        	panel.setLayout(new GridBagLayout());
        	JCheckBox button = new JCheckBox();
        	if ((Boolean)value)
        		button.setSelected(true);
        	else  
        		button.setSelected(false);
        	panel.setForeground(foreground);
        	panel.setBackground(background);
        	button.setBackground(background);
        	panel.add(button);
        	return panel;
        }
        else {
            JLabel renderer = (JLabel) DEFAULT_RENDERER.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            renderer.setForeground(foreground);
            renderer.setBackground(background);
            renderer.setBorder(paddingBorder);
            if (isSelected) {
            	renderer.setFont(renderer.getFont().deriveFont(Font.BOLD));	
            }
            return renderer;
        }
    }
}
