/*
 * Context menu for one address row, offering edit and delete. Both items call back into
 * actionPerformed, which fetches the PeopleController from the shared Config.controllers map at
 * click time, hands it the address and the table panel, then clears those references so the menu
 * serves a single action.
 */
package uk.co.milerix.views.popupmenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Address;
import uk.co.milerix.views.tables.AddressTablePanel;

public class AddressPopupMenu extends JPopupMenu implements ActionListener {

	private Address address;
	private AddressTablePanel tablePanel;

	private JMenuItem deleteAddressMenuItem;
	private JMenuItem editAddressMenuItem;

	public AddressPopupMenu(Address address, AddressTablePanel tablePanel) {
		// Held until an action runs; destroy then clears both the address and the panel.
		this.address = address;
		this.tablePanel = tablePanel;

		editAddressMenuItem = new JMenuItem();
		deleteAddressMenuItem = new JMenuItem();

		setName("addressPopupMenu");

		editAddressMenuItem.setText("Edit Address");
		editAddressMenuItem.setName("editAddressMenuItem");
		editAddressMenuItem.addActionListener(this);
		add(editAddressMenuItem);

		deleteAddressMenuItem.setText("Delete Address");
		deleteAddressMenuItem.setName("deleteAddressMenuItem");
		deleteAddressMenuItem.addActionListener(this);
		add(deleteAddressMenuItem);
	}

	/**
	 * Processes the selected action from the menu
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Looked up by key on each click rather than stored, so the menu itself never holds the
		// controller.
		PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");

		// No action command is set on the items, so JMenuItem reports its text; changing a label
		// means changing the matching string here.
		if ("Edit Address".equals(command)) {
			peopleController.launchEditAddressDialog("Edit Address", address, 
				tablePanel);
			// Clearing after the call leaves the menu unusable for a second action; a new menu is
			// needed per row.
			destroy();
		} else if ("Delete Address".equals(command)) {
			peopleController.deleteAddress(address, tablePanel);
			destroy();
		}
	}

	/**
	 * Clears the references held by the menu
	 */
	private void destroy() {
		address = null;
		tablePanel = null;
	}
}
