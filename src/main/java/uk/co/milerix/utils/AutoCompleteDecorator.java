package uk.co.milerix.utils;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/*
 * Type-ahead for an editable combo box filled with suggestions, through SwingX.
 */
public class AutoCompleteDecorator
{

    /**
     * Method decorate(JComboBox comboBox, List items)
     * Fills the combo box with "" and the items, keeps it editable (any text may
     * still be typed) and completes what is typed from the items.
     */
    public static void decorate(JComboBox<String> comboBox, List<String> items)
    {
        Vector<String> model = new Vector<String>();
        model.add("");
        model.addAll(items);
        comboBox.setModel(new DefaultComboBoxModel<String>(model));
        comboBox.setEditable(true);
        org.jdesktop.swingx.autocomplete.AutoCompleteDecorator.decorate(comboBox);
    }
}
