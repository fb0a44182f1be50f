/*
 * Renders each main-menu entry as a padded, opaque label whose icon is chosen by the prefix of the
 * entry's text, with a selected variant for most sections. One instance is returned for every row,
 * so each call must reset icon, text, tooltip and colours or the previous row's values would show
 * through.
 */
package uk.co.milerix.views.custom;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

import uk.co.milerix.utils.Utils;

/**
 * Renderer for the main application menu list
 */
public class CustomListCellRenderer extends JLabel implements ListCellRenderer {

	/**
	 * Padding for main menu items
	 */
   private static final Border paddingBorder = BorderFactory.createEmptyBorder(4, 15, 4, 10);
   
   /**
    * Used as the text colour of unselected rows, not as a background.
    */
   private Color background = Color.black;
  
   /**
    * Constructor
    */
   public CustomListCellRenderer() {
      setOpaque(true);
      setBorder(paddingBorder);
      setHorizontalAlignment(LEFT);
      setVerticalAlignment(CENTER);
   }

   /**
    * Determines list item icon and colours
    * 
    * @param					list The main JList
    * @param					value A tree menu item
    * @param					index The index of the item
    * @param					isSelected Whether the item is currently selected
    * @param					cellHasFocus Whether the item is focused
    */
   public Component getListCellRendererComponent(JList list, Object value, int index, 
	                                              boolean isSelected,
	                                              boolean cellHasFocus) {
	   // Values must be Strings: anything else fails the cast and null fails at startsWith.
	   // Prefixes are tested in order and the first match wins, e.g. "Notes 3" gets the note icon,
	   // while unmatched text such as "Charts" falls through to the chart icon.
	   if (((String)value).startsWith("Tree List")) {
		   if (isSelected) {
			   setIcon(Utils.TREE_LIST_ICON_SELECTED);
		   }
		   else {
			   setIcon(Utils.TREE_LIST_ICON);		   
		   }
	   }
	   else if (((String)value).startsWith("Home")) {
		   if (isSelected) {
			   // Home and Help use the same icon whether or not the row is selected.
			   setIcon(Utils.HOME_ICON);
		   }
		   else {
			   setIcon(Utils.HOME_ICON);		   
		   }
	   }
	   else if (((String)value).startsWith("Help")) {
		   if (isSelected) {
			   setIcon(Utils.HELP_ICON);
		   }
		   else {
			   setIcon(Utils.HELP_ICON);		   
		   }
	   }
	   else if (((String)value).startsWith("Sources")) {
		   if (isSelected) {
			   setIcon(Utils.SOURCE_ICON_SELECTED);
		   }
		   else {
			   setIcon(Utils.SOURCE_ICON);		   
		   }
	   }
	   else if (((String)value).startsWith("Repositories")) {
		   if (isSelected) {
			   setIcon(Utils.REPOSITORY_ICON_SELECTED);
		   }
		   else {
			   setIcon(Utils.REPOSITORY_ICON);		   
		   }
	   }
	   else if (((String)value).startsWith("Notes")) {
		   if (isSelected) {
			   setIcon(Utils.NOTE_ICON_SELECTED);
		   }
		   else {
			   setIcon(Utils.NOTE_ICON);		   
		   }
	   }
	   else if (((String)value).startsWith("Media")) {
		   if (isSelected) {
			   setIcon(Utils.MEDIA_ICON_SELECTED);
		   }
		   else {
			   setIcon(Utils.MEDIA_ICON);		   
		   }
	   }
	   else {
		   if (isSelected) {
			   setIcon(Utils.CHART_ICON_SELECTED);
		   }
		   else {
			   setIcon(Utils.CHART_ICON);		   
		   }
	   }
      // The two leading spaces put a gap between the icon and the text.
      setText("  " + (String)value);
      setToolTipText(null);
      // Selected rows take the list's own selection colours; others keep the list background with
      // black text.
      if (isSelected) {
         setBackground(list.getSelectionBackground());
         setForeground(list.getSelectionForeground());
      }
      else {
         setBackground(list.getBackground());
         setForeground(background);
      }
      return this;
   }

}
