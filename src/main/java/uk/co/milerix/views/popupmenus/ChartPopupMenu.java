/*
 * Context menu for one chart in a list, identified by its index in the controller. Edit, delete
 * and open each call the ChartController with that index, and every handled choice then drops the
 * controller reference, so the menu is single-use.
 */
package uk.co.milerix.views.popupmenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import uk.co.milerix.controllers.ChartController;

public class ChartPopupMenu extends JPopupMenu implements ActionListener {

	private ChartController controller;
	/**
	 * Position of the target chart in the controller's list; kept as given, with no range check
	 * here.
	 */
	private int index;

	private JMenuItem deleteMenuItem;
	private JMenuItem editMenuItem;
	private JMenuItem openMenuItem;
	
	public ChartPopupMenu(ChartController controller, int index) {
		this.controller = controller;
		this.index = index;

		editMenuItem = new JMenuItem();
		deleteMenuItem = new JMenuItem();
		openMenuItem = new JMenuItem();
		
		setName("chartPopupMenu");

		editMenuItem.setText("Edit Chart");
		editMenuItem.setName("editChartMenuItem");
		editMenuItem.addActionListener(this);
		add(editMenuItem);

		deleteMenuItem.setText("Delete Chart");
		deleteMenuItem.setName("deleteChartMenuItem");
		deleteMenuItem.addActionListener(this);
		add(deleteMenuItem);

		openMenuItem.setText("Open Chart");
		openMenuItem.setName("openChartMenuItem");
		openMenuItem.addActionListener(this);
		add(openMenuItem);
	}

	/**
	 * Processes the selected action from the menu
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		// Item text doubles as the action command, since no command is set on the items.
		if ("Edit Chart".equals(command)) {
			// if the chart can't be edited, change the selected chart index first
			if (controller.canEditChart(index) == false) {
				controller.setSelectedListIndex(index);
			}

			// launchEditDialog takes no index, so it acts on whatever chart is selected; the
			// switch above points it at this chart when needed.
			controller.launchEditDialog();

			destroy();
		} else if ("Delete Chart".equals(command)) {
			controller.deleteChart(index);

			destroy();
		} else if ("Open Chart".equals(command)) {
			// Opening is expressed purely as a change of the selected list index.
			controller.setSelectedListIndex(index);

			destroy();
		}
	}

	/**
	 * Clears the reference to the controller
	 */
	private void destroy() {
		// Only the controller is cleared; index is a primitive and keeps its value.
		controller = null;
	}
}
