/*
 * Context menu with Cut, Copy and Paste that holds no data of its own. Each click looks up the
 * AppController in Config.controllers, fetches its action by the same name and passes the original
 * event on, so the popup reuses the application's edit actions.
 */
package uk.co.milerix.views.popupmenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.AppController;

public class EditPopupMenu extends JPopupMenu implements ActionListener {

	private JMenuItem CutMenuItem = new JMenuItem();
	private JMenuItem CopyMenuItem = new JMenuItem();
	private JMenuItem PasteMenuItem = new JMenuItem();

	public EditPopupMenu() {

		setName("editpopupmenu");

		// Cut MenuItem
		CutMenuItem.setText("Cut");
		CutMenuItem.setName("CutMenuItem");
		CutMenuItem.addActionListener(this);
		add(CutMenuItem);

		// Copy MenuItem
		CopyMenuItem.setText("Copy");
		CopyMenuItem.setName("CopyMenuItem");
		CopyMenuItem.addActionListener(this);
		add(CopyMenuItem);

		// Paste MenuItem
		PasteMenuItem.setText("Paste");
		PasteMenuItem.setName("PasteMenuItem");
		PasteMenuItem.addActionListener(this);
		add(PasteMenuItem);
	}

	/**
	 * Processes the selected action from the menu
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Fetched on every click; since the menu keeps no references, one instance can be shown
		// repeatedly.
		AppController appController = (AppController) Config.controllers.get("AppController");

		if ("Cut".equals(command)) {
			// The event handed on still has this menu item as its source, not the component the
			// popup was shown over.
			appController.getAction("Cut").actionPerformed(e);
		} else if ("Copy".equals(command)) {
			appController.getAction("Copy").actionPerformed(e);
		} else if ("Paste".equals(command)) {
			appController.getAction("Paste").actionPerformed(e);
		}
	}
}
