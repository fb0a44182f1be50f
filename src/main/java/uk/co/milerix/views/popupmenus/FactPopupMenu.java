/*
 * Context menu for one fact row offering edit, delete and a privacy toggle whose label reflects
 * the fact's current state. Each click fetches the PeopleController from Config.controllers,
 * passes it the fact and table panel, then clears those references, so the menu serves a single
 * action.
 */
package uk.co.milerix.views.popupmenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Fact;
import uk.co.milerix.views.tables.EventsTablePanel;

public class FactPopupMenu extends JPopupMenu implements ActionListener {

	private Fact fact;
	private EventsTablePanel tablePanel;

	private JMenuItem deleteFactMenuItem;
	private JMenuItem editFactMenuItem;
	private JMenuItem setPrivateFactMenuItem;

	public FactPopupMenu(Fact fact, EventsTablePanel tablePanel) {
		this.fact = fact;
		this.tablePanel = tablePanel;

		editFactMenuItem = new JMenuItem();
		deleteFactMenuItem = new JMenuItem();
		setPrivateFactMenuItem = new JMenuItem();

		setName("factPopupMenu");

		editFactMenuItem.setText("Edit Fact");
		editFactMenuItem.setName("editFactMenuItem");
		editFactMenuItem.addActionListener(this);
		add(editFactMenuItem);

		deleteFactMenuItem.setText("Delete Fact");
		deleteFactMenuItem.setName("deleteFactMenuItem");
		deleteFactMenuItem.addActionListener(this);
		add(deleteFactMenuItem);

		// The private flag is numeric: 0 offers Set Private Fact, any other value offers Unset;
		// the chosen label also picks the branch in actionPerformed.
		if (fact.getPrivate().shortValue() == 0) {
			setPrivateFactMenuItem.setText("Set Private Fact");
		} else {
			setPrivateFactMenuItem.setText("Unset Private Fact");
		}

		setPrivateFactMenuItem.setName("setPrivateFactMenuItem");
		setPrivateFactMenuItem.addActionListener(this);
		add(setPrivateFactMenuItem);
	}

	/**
	 * Processes the selected action from the menu
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Looked up by key when clicked rather than held by the menu.
		PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");

		if ("Edit Fact".equals(command)) {
			// The third argument is always 0 from this menu; the fact and panel are passed as
			// held.
			peopleController.launchEditFactDialog(fact, tablePanel, 0);
			destroy();
		} else if ("Delete Fact".equals(command)) {
			peopleController.deleteFact(fact, tablePanel);
			destroy();
		} else if ("Set Private Fact".equals(command)) {
			// Set and Unset use the same controller call, differing only in the boolean passed.
			peopleController.setPrivateFact(fact, tablePanel, true);
			destroy();
		} else if ("Unset Private Fact".equals(command)) {
			peopleController.setPrivateFact(fact, tablePanel, false);
			destroy();
		}
	}

	/**
	 * Clears the references held by the menu
	 */
	private void destroy() {
		// After this the menu holds no fact, so only the first handled click has any effect.
		fact = null;
		tablePanel = null;
	}
}
