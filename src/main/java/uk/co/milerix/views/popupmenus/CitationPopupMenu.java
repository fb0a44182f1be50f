/*
 * Context menu for one citation row offering edit, edit source and delete. The source item is only
 * built when the citation has a source. Each click fetches the PeopleController from
 * Config.controllers, passes it the citation or its source with the table panel, then clears the
 * references, so the menu handles one action.
 */
package uk.co.milerix.views.popupmenus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import uk.co.milerix.application.config.Config;
import uk.co.milerix.controllers.PeopleController;
import uk.co.milerix.entities.Citation;
import uk.co.milerix.views.tables.CitationsTablePanel;

public class CitationPopupMenu extends JPopupMenu implements ActionListener {

	private Citation citation;
	private CitationsTablePanel tablePanel;

	private JMenuItem deleteCitationMenuItem;
	private JMenuItem editCitationMenuItem;
	private JMenuItem editSourceMenuItem;

	public CitationPopupMenu(Citation citation, CitationsTablePanel tablePanel) {
		this.citation = citation;
		this.tablePanel = tablePanel;

		editCitationMenuItem = new JMenuItem();
		editSourceMenuItem = new JMenuItem();
		deleteCitationMenuItem = new JMenuItem();

		setName("citationPopupMenu");

		editCitationMenuItem.setText("Edit Citation");
		editCitationMenuItem.setName("editCitationMenuItem");
		editCitationMenuItem.addActionListener(this);
		add(editCitationMenuItem);

		// Edit Source is added only when the citation has a source at build time, so the handler
		// below normally gets a non-null source to edit.
		if (citation.getSource() != null) {
			editSourceMenuItem.setText("Edit Source");
			editSourceMenuItem.setName("editSourceMenuItem");
			editSourceMenuItem.addActionListener(this);
			add(editSourceMenuItem);
		}

		deleteCitationMenuItem.setText("Delete Citation");
		deleteCitationMenuItem.setName("deleteCitationMenuItem");
		deleteCitationMenuItem.addActionListener(this);
		add(deleteCitationMenuItem);
	}

	/**
	 * Processes the selected action from the menu
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Fetched by key on every click; the menu never stores the controller.
		PeopleController peopleController = (PeopleController) Config.controllers.get("PeopleController");

		// Item text is the action command, so these strings must equal the labels set above.
		if ("Edit Citation".equals(command)) {
			peopleController.launchEditCitationDialog("Edit Citation",
				citation, tablePanel);
			destroy();
		} else if ("Edit Source".equals(command)) {
			// The source is read from the citation at click time, not captured when the menu was
			// built.
			peopleController.launchEditSourceDialog("Edit Source",
				citation.getSource(), tablePanel);
			destroy();
		} else if ("Delete Citation".equals(command)) {
			peopleController.deleteCitation(citation, tablePanel);
			// Like the edits, deletion clears the references afterwards, so the menu cannot act
			// twice.
			destroy();
		}
	}

	/**
	 * Clears the references held by the menu
	 */
	private void destroy() {
		citation = null;
		tablePanel = null;
	}
}
