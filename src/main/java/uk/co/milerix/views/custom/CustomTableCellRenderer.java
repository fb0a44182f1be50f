/*
 * Chooses a rendering component for each cell from the runtime type of its value: component values
 * stored in the model are wrapped in a panel, Booleans become fresh check boxes, icons and dates
 * become labels, FactType values become a label or, once setFactTypes has supplied a list, a combo
 * box, and everything else goes through one shared DefaultTableCellRenderer. Each branch takes the
 * row colours worked out at the top, so selection and striping look the same across value types.
 * Most branches build new components on every call.
 */
package uk.co.milerix.views.custom;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.FactType;
import uk.co.milerix.entities.Media;

/**
 * Renderer for table cells
 */
public class CustomTableCellRenderer implements TableCellRenderer {
    
    private static final Color SELECTED = new Color(49,106,197);
    private static final Color FOCUSED = new Color(175, 205, 249);
    private static final Color EVEN = new Color(242,246,251);
    
    private static final Border paddingBorder = BorderFactory.createEmptyBorder(5,5,5,5);
    
    /**
     * Default cell renderer
     */
    public static final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();
    
    /**
     * List of fact types
     */
    public List<FactType> factTypes; 
    
    /**
     * Determines what type of component should be for this cell. If Button it must be selectable. If not JCheckBox. Last resort default
     * component.
     * 
     * @param		table The table 
     * @param               value The value object to render. 
     * @param               isSelected True if the component is selected. 
     * @param               hasFocus True if the component has focus.
     * @param               row The row index at which to locate the component. 
     * @param               column The column index at which to locate the component. 
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row,
			int column)
    {	
        Color foreground, background;
        
        // Striping counts view rows from zero: row 0 is white, row 1 uses EVEN, row 2 white again;
        // selection overrides both.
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
        
        // The model holds the button itself; it goes into a new panel with the default flow
        // layout, and because adding a component to a container removes it from its previous
        // parent, the same button moves into whichever panel was built last.
        if (value instanceof JButton) {
        	JPanel panel = new JPanel();
            JButton button = (JButton) value;
            panel.setForeground(foreground);
            panel.setBackground(background);
            button.setBackground(background);
            panel.add(button);
            return panel;
        } 
        else if (value instanceof JCheckBox) {
        	JPanel panel = new JPanel();
        	// GridBagLayout with default constraints centres the single check box in the cell.
        	panel.setLayout(new GridBagLayout());
            JCheckBox button = (JCheckBox) value;
            panel.setForeground(foreground);
            panel.setBackground(background);
            button.setBackground(background);
            panel.add(button);
            return panel;
        } 
        else if (value instanceof Boolean) {
        	JPanel panel = new JPanel();
        	panel.setLayout(new GridBagLayout());
        	// A new check box is built on each call and its selected state copied from the
        	// Boolean.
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
        else if (value instanceof ImageIcon) {
        	JLabel label = new JLabel();
        	label.setToolTipText(null);
            label.setForeground(foreground);
            label.setBackground(background);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setIcon((ImageIcon)value);
        	label.setText(null);
        	label.setOpaque(true);  
        	return label;
        }
        else if (value instanceof Icon) {
        	JLabel label = new JLabel();
        	label.setToolTipText(null);
            label.setForeground(foreground);
            label.setBackground(background);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setIcon((Icon)value);
        	label.setText(null);
        	label.setOpaque(true);  
        	return label;
        }
        else if (value instanceof FactType) {
        	// Without a fact-type list the value is shown as its toString text.
        	if (factTypes == null) {
	        	JLabel label = new JLabel();
	        	label.setToolTipText("Click to select a fact type");
	            label.setForeground(foreground);
	            label.setBackground(background);
	            label.setHorizontalAlignment(SwingConstants.CENTER);
	        	label.setText(value.toString());
	        	label.setOpaque(true);  
	        	return label;
        	}
        	else {
        		// The list is copied into a Vector for the combo model on every call, so changes
        		// to factTypes show on the next render.
        		Vector<FactType> vec = new Vector<FactType>(factTypes);
        		JComboBox comboBox = new JComboBox();
        		comboBox.setModel(new DefaultComboBoxModel(vec));
        		comboBox.setSelectedItem(value);	
        		comboBox.setOpaque(true);
        		comboBox.setToolTipText("Click to select a fact type");
        		comboBox.setBackground(background);	
        		return comboBox;
        	}
        }
        else if (value instanceof Fact) {
        	JLabel label = new JLabel();
        	// A recognised-date flag of 1 shows the formatted date; any other value shows the date
        	// as stored text, and the tooltip repeats whichever was chosen.
        	String date = ((Fact)value).getRecognisedDate() == 1 ? ((Fact)value).getFormattedDate() : ((Fact)value).getStringDate();
        	label.setToolTipText(date);
            label.setForeground(foreground);
            label.setBackground(background);
        	label.setText(date);
        	label.setOpaque(true);  
        	return label;
        }
        else if (value instanceof Media) {
        	JLabel label = new JLabel();
        	// Same date choice as for Fact.
        	String date = ((Media)value).getRecognisedDate() == 1 ? ((Media)value).getFormattedDate() : ((Media)value).getStringDate();
        	label.setToolTipText(date);
            label.setForeground(foreground);
            label.setBackground(background);
        	label.setText(date);
        	label.setOpaque(true);  
        	return label;
        }
        else if ((value instanceof String) && ((String)value).startsWith("<html>")){
        	JLabel label = new JLabel();
            label.setForeground(foreground);
            label.setBackground(background);
            label.setText((String)value);
            label.setOpaque(true);  
        	return label;
        } 
        else {
            // The shared default renderer sets text, colours and border from the table; colours
            // and border are then overwritten so striping and padding match the other branches.
            // The cast holds because DefaultTableCellRenderer is a JLabel.
            JLabel renderer = (JLabel) DEFAULT_RENDERER.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            renderer.setForeground(foreground);
            renderer.setBackground(background);
            renderer.setBorder(paddingBorder);
            return renderer;
        }
    }

	/**
	 * Sets the current fact types
	 * 
	 * @param		factTypes The list of current fact types
	 */
	public void setFactTypes(List<FactType> factTypes) {
		// Passing null switches FactType cells back to plain labels.
		this.factTypes = factTypes;
	}
}
