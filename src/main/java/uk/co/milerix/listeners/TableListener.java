/*
 * Table callbacks for a row's data changing, a row being selected or double-clicked, and a popup
 * at a screen point.
 */
package uk.co.milerix.listeners;

import java.awt.Component;
import java.awt.Point;

public interface TableListener {
    void onTableDataItemChanged(int row);
    void onTableRowSelected(int row, Object item);
    void onTableRowDoubleClicked(int row, Object item);
    void onTableRowPopupTriggered(Component component, Point point, Object item);
}
