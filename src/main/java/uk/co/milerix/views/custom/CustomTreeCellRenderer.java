package uk.co.milerix.views.custom;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import uk.co.milerix.entities.Fact;
import uk.co.milerix.entities.GeoLocation;
import uk.co.milerix.entities.Individual;
import uk.co.milerix.entities.PersonGeoLocation;
import uk.co.milerix.entities.PlaceName;
import uk.co.milerix.utils.Utils;

/**
 * Cell renderer for report tree view
 */
public class CustomTreeCellRenderer extends DefaultTreeCellRenderer {
	
	/**
	 * Sets the default for the tree
	 */
	public CustomTreeCellRenderer() {
		setOpaque(false);
		setBackgroundNonSelectionColor(new Color(0,0,0,0));
	}
	
	/**
	 * Determines the appropriate icon and text for the node
	 * 
	 * @param				tree The tree
	 * @param				value The node value
	 * @param				sel Whether the node is currently selected
	 * @param				expanded Whether the node is expanded
	 * @param				leaf Whether the node is a leaf
	 * @param				row The row of the node
	 * @param				hasFocus Whether the node has focus
	 * @return			the current node component
	 */
	public Component getTreeCellRendererComponent(JTree tree,
	    Object value,
	    boolean sel,
	    boolean expanded,
	    boolean leaf,
	    int row,
	    boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				
		// find out what is this node containing
		Object obj= ((DefaultMutableTreeNode)value).getUserObject();
		if (obj instanceof Individual) {
				super.setIcon(Utils.PERSON_ICON);
				setText(((Individual)obj).getNewName());
				setToolTipText(((Individual)obj).getNewName());
				
		}
		else if(obj instanceof Fact) {
			String text = "";
			if (((Fact)obj).getFactTypeId() == 0) {
				text = ((Fact)obj).getCustomType() + ": ";
				text += ((Fact)obj).getRecognisedDate() == 1 ? ((Fact)obj).getFormattedDate() : ((Fact)obj).getStringDate();
			}
			else {
				text = ((Fact)obj).getFactType().getFtype() + ": ";
				text += ((Fact)obj).getRecognisedDate() == 1 ? ((Fact)obj).getFormattedDate() : ((Fact)obj).getStringDate();
			}
			setText(text);
								
		}
		else if (obj instanceof GeoLocation) {
			super.setIcon(Utils.LOCATION_ICON);
			setText(((GeoLocation)obj).getPlaceName());
			setToolTipText(((GeoLocation)obj).getPlaceName());
		}
		else if (obj instanceof PlaceName) {
			super.setIcon(Utils.LOCATION_ICON);
			setText(((PlaceName)obj).getName());
			setToolTipText(((PlaceName)obj).getName());
		}
		else if((obj instanceof PersonGeoLocation)){
			
			super.setIcon(Utils.LOCATION_ICON);
			setText(((PersonGeoLocation)obj).getPlaceName());
			setToolTipText(((PersonGeoLocation)obj).getPlaceName());
		}
		else if(obj instanceof String){
			if ("Location list".equals((String)obj)) {
				super.setIcon(Utils.TREE_ICON);
				setText((String)obj);
				setToolTipText((String)obj);
			}
			else if ("People list".equals((String)obj)){
				super.setIcon(Utils.PERSON_ICON);
				setText((String)obj);
				setToolTipText((String)obj);
			}
		}
		
		if (sel) {
			super.setBackground(this.getBackgroundSelectionColor());
			setForeground(this.getTextSelectionColor());
			setBorderSelectionColor(null);
    	}
    	else {
			super.setBackground(this.getBackgroundNonSelectionColor());
			setForeground(this.getTextNonSelectionColor());
    		setBorderSelectionColor(null);
    	}
		
		return this;
	}

}
