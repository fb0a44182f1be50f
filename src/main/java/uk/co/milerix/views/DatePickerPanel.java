/*
 * A genealogy date field with a calendar popup, kept in sync through one strict "d MMM yyyy"
 * formatter. Pressing the button parses the field text with that formatter, selects and scrolls
 * the month view to the result, or to today when parsing fails, and shows the popup under the
 * panel. Committing a day in the month view hides the popup and writes the day back in the same
 * format. setEditable switches the field and the button together.
 */
package uk.co.milerix.views;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.swingx.JXMonthView;

/**
 * A free-text genealogy date field ("abt 1850", "bet 1850 and 1860", "12 Mar 1850")
 * with a button that opens a calendar. A day picked in the calendar is written into
 * the field as "d MMM yyyy"; the field text is returned exactly as typed.
 */
public class DatePickerPanel extends JPanel {

    /**
     * The English locale keeps month abbreviations such as "Mar" the same whatever the default
     * locale is, and one pattern both parses and formats, so a picked day reopens on itself.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);

    public DatePickerPanel() {
        initComponents();
        // With strict parsing, "31 Feb 1850" fails instead of rolling over to 3 Mar 1850, so the
        // calendar opens on today.
        dateFormat.setLenient(false);
    }

    public String getDateValue() {
        return dateTextField.getText();
    }

    public void setDateValue(String date) {
        dateTextField.setText(date);
        // Putting the caret at the start keeps the beginning of a long date visible.
        dateTextField.setCaretPosition(0);
    }

    public void setEditable(boolean editable) {
        dateTextField.setEditable(editable);
        // The button is disabled as well, so a read-only field cannot be changed through the
        // calendar.
        calendarButton.setEnabled(editable);
    }

    /**
     * Shows the calendar under the field, on the typed date when it is a full date
     */
    private void calendarButtonActionPerformed(ActionEvent evt) {
        Date date;
        try {
            // Parsing reads from the start of the text, so "12 Mar 1850" and "12 Mar 1850 bap"
            // both select 12 Mar 1850, while "abt 1850" fails and falls back to today.
            date = dateFormat.parse(dateTextField.getText().trim());
        } catch (ParseException ex) {
            date = new Date();
        }
        monthView.setSelectionDate(date);
        monthView.ensureDateVisible(date);
        calendarPopup.show(this, 0, getHeight());
    }

    private void monthViewActionPerformed(ActionEvent evt) {
        calendarPopup.setVisible(false);
        // The popup closes whether the action is a commit or a cancel, and only a commit with a
        // selected day changes the text.
        if (JXMonthView.COMMIT_KEY.equals(evt.getActionCommand()) && monthView.getSelectionDate() != null) {
            setDateValue(dateFormat.format(monthView.getSelectionDate()));
            // Focus goes back to the field because the button cannot take it.
            dateTextField.requestFocusInWindow();
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        dateTextField = new JTextField();
        calendarButton = new JButton();
        calendarPopup = new JPopupMenu();
        monthView = new JXMonthView();

        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(DatePickerPanel.class);
        setName("Form"); // NOI18N
        setOpaque(false);
        setLayout(new BorderLayout(4, 0));

        dateTextField.setToolTipText(resourceMap.getString("dateTextField.toolTipText")); // NOI18N
        dateTextField.setName("dateTextField"); // NOI18N
        add(dateTextField, BorderLayout.CENTER);

        calendarButton.setText(resourceMap.getString("calendarButton.text")); // NOI18N
        calendarButton.setToolTipText(resourceMap.getString("calendarButton.toolTipText")); // NOI18N
        calendarButton.setFocusable(false);
        calendarButton.setName("calendarButton"); // NOI18N
        calendarButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                calendarButtonActionPerformed(evt);
            }
        });
        add(calendarButton, BorderLayout.EAST);

        monthView.setName("monthView"); // NOI18N
        monthView.setTraversable(true);
        // Single selection makes getSelectionDate the one day picked.
        monthView.setSelectionMode(org.jdesktop.swingx.calendar.DateSelectionModel.SelectionMode.SINGLE_SELECTION);
        monthView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                monthViewActionPerformed(evt);
            }
        });

        calendarPopup.setName("calendarPopup"); // NOI18N
        calendarPopup.add(monthView);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton calendarButton;
    private javax.swing.JPopupMenu calendarPopup;
    private javax.swing.JTextField dateTextField;
    private org.jdesktop.swingx.JXMonthView monthView;
    // End of variables declaration//GEN-END:variables
}
